/*
 * A static holder that the wallpaper reads. setPreferences must run before any settings getter,
 * and each getter reads the preferences again on every call, with a fixed default. The touch
 * values are plain static fields that are set one at a time.
 */
package cmm.data;

import android.content.SharedPreferences;

// the wallpaper's settings and the last touch on it
public final class DisplayState{
	private static SharedPreferences preferences;
	private static boolean touched;
	private static int touchX;
	private static int touchY;
	private static long touchTime;
	
	public static void setPreferences(final SharedPreferences preferences){
		DisplayState.preferences=preferences;
	}
	
	public static boolean isCustomBackground(){
		return preferences.getBoolean("custombackground",false);
	}
	
	public static String getBackgroundPath(){
		return preferences.getString("backgroundpath","-");
	}
	
	public static int getFlowDirection(){
		// The list setting is stored as a string, so it is parsed here; a value that is not a
		// number throws NumberFormatException.
		return Integer.parseInt(preferences.getString("flowdirection","0"));
	}
	
	// the time between two frames in ms
	public static int getTimeStep(){
		return 40;
	}
	
	public static boolean isTouched(){
		return touched;
	}
	
	public static int getTouchX(){
		return touchX;
	}
	
	public static int getTouchY(){
		return touchY;
	}
	
	public static long getTouchTime(){
		return touchTime;
	}
	
	public static void setTouchX(final int x){
		touchX=x;
	}
	
	public static void setTouchY(final int y){
		touchY=y;
	}
	
	public static void setTouchTime(final long time){
		touchTime=time;
		touched=true;
	}
}
