package cmm.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.dandelion.petals.AdManager;
import app.dandelion.petals.SwipeDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide static state shared by the activity, wallpaper and ad loader; tests restore it with
 * Fixtures.reset.
 */
public final class AppState{
	public static Map<String,String> settings=new HashMap<String,String>();
	public static List<Activity> activities=new ArrayList<Activity>();
	// Base64 of the configuration server's address, of the package name and of the bundled configuration
	public static String encodedConfigUrl="aHR0cDovL2xvY2FsaG9zdDo4NjQyL2NvbmZpZw==";
	public static String encodedPackageName="YXBwLmRhbmRlbGlvbi5wZXRhbHM=";
	public static String defaultConfigData="cGdtYS1hcHAuZGFuZGVsaW9uLnBldGFscw==";
	public static String configData;
	public static String feePackage;
	public static String marketDeveloper;
	public static ImageView fullAdView;
	public static Bitmap fullAdBitmap;
	public static AdManager adManager;
	public static SwipeDetector swipeDetector;
	/**
	 * This follows swipeDetector.offset a step per frame: with a target of -40, it is -4 after one
	 * frame.
	 */
	public static int backgroundOffset;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * 0 for this package; -1 when the configuration's pgma names another, and then no petal is
	 * drawn.
	 */
	public static int licenseState;
	// the background is this many screens wide, so a swipe can scroll it
	public static float widthScale=1.5f;
	public static boolean windMode;
}
