// Stand-in for an ad network's media ad: a Toast.
package standin;

import android.content.Context;
import android.widget.Toast;

import cmm.ani.ad.MediaAd;

public final class MediaAdStandIn implements MediaAd{
	
	public void show(final Context context){
		Toast.makeText(context,"Media ad",Toast.LENGTH_SHORT).show();
	}
}
