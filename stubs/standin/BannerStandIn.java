// Stand-in for an ad network's banner: a plain visible view put into the layout that the app hands it.
package standin;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmm.ani.ad.BannerAd;

public final class BannerStandIn implements BannerAd{
	
	public void showTop(final Context context,final LinearLayout layout){
		show(context,layout,"Top banner ad");
	}
	
	public void showBottom(final Context context,final LinearLayout layout){
		show(context,layout,"Bottom banner ad");
	}
	
	private static void show(final Context context,final LinearLayout layout,final String text){
		final TextView banner=new TextView(context);
		banner.setText(text);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.rgb(0,90,160));
		banner.setPadding(24,24,24,24);
		layout.addView(banner);
	}
}
