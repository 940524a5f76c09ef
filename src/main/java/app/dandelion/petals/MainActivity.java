/*
 * Builds the main screen and passes its top and bottom layouts, fee button and full-ad picture
 * view to the AdManager held in AppState. It then starts that manager's asynchronous ad load,
 * whose adThread the tests join.
 */
package app.dandelion.petals;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class MainActivity extends BaseActivity{
	
	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The AdManager lives in AppState, so it outlives activity restarts; a new one is made
		// only when none exists yet.
		if(cmm.data.AppState.adManager==null)
			cmm.data.AppState.adManager=new AdManager();
		cmm.data.AppState.adManager.setViews(this,(LinearLayout)findViewById(R.id.top),(LinearLayout)findViewById(R.id.bottom));
		cmm.data.AppState.adManager.button=(Button)findViewById(R.id.fee);
		cmm.data.AppState.adManager.button.setOnClickListener(new View.OnClickListener(){
			public void onClick(final View v){
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+cmm.data.AppState.feePackage)));
			}
		});
		cmm.data.AppState.fullAdView=(ImageView)findViewById(R.id.fullad);
		cmm.data.AppState.adManager.loadAdAsync(1,this);
	}
}
