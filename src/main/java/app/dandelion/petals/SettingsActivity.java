/*
 * Shows the preference screen from R.xml.settings; its values go to the default SharedPreferences
 * that DisplayState reads.
 */
package app.dandelion.petals;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public final class SettingsActivity extends PreferenceActivity{
	
	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
