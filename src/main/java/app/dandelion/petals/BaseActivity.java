/*
 * Keeps the shared activity list in step with the activity lifecycle: each activity is added on
 * creation unless an equal entry is already there, and removed on destruction. Null entries are
 * skipped during the check.
 */
package app.dandelion.petals;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity{
	
	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		boolean registered=false;
		for(int i=0;i<cmm.data.AppState.activities.size();i++){
			if(cmm.data.AppState.activities.get(i)!=null){
				if(cmm.data.AppState.activities.get(i).equals(this))
					registered=true;
			}
		}
		if(!registered)
			cmm.data.AppState.activities.add(this);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		cmm.data.AppState.activities.remove(this);
	}
}
