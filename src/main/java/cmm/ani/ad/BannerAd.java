/*
 * Banner ad that fills a given top or bottom layout.
 */
package cmm.ani.ad;

import android.content.Context;
import android.widget.LinearLayout;

public interface BannerAd{
	void showTop(Context context,LinearLayout layout);
	void showBottom(Context context,LinearLayout layout);
}
