/*
 * Ad that is shown from a context alone, without a layout.
 */
package cmm.ani.ad;

import android.content.Context;

public interface MediaAd{
	void show(Context context);
}
