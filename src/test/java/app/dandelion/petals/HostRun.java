/*
 * Runs the app in Robolectric against ConfigServer, serving stubs/server. It builds the main
 * activity, joins its ad thread, idles the main looper for 100 ms and draws the main and settings
 * screens to PNG. It then drives the wallpaper engine through its lifecycle at 480 by 800 and
 * draws frames into an offscreen bitmap, with two touches in between. Finally it hides and
 * destroys the engine, and the server is stopped even if a step fails.
 */
package app.dandelion.petals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.ConfigServer;

// The start: plays the system's part (mvn test -Dtest=HostRun) and writes target/main.png, settings.png and wallpaper.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRun{
	
	@Test
	public void run() throws Exception{
		// This port is fixed, whereas the tests let Fixtures pick a free port and point AppState
		// at it.
		final HttpServer server=ConfigServer.start(8642,new File("stubs/server"));
		try{
			final Activity main=Robolectric.buildActivity(MainActivity.class).setup().get();
			cmm.data.AppState.adManager.adThread.join();
			idle(100);
			save(main.getWindow().getDecorView(),"main");
			save(Robolectric.buildActivity(SettingsActivity.class).setup().get().getWindow().getDecorView(),"settings");
			
			final PetalWallpaper.PetalEngine engine=(PetalWallpaper.PetalEngine)Robolectric.setupService(PetalWallpaper.class).onCreateEngine();
			engine.onCreate(engine.getSurfaceHolder());
			engine.onSurfaceChanged(engine.getSurfaceHolder(),PixelFormat.RGBA_8888,480,800);
			engine.onVisibilityChanged(true);
			idle(400);
			final Bitmap screen=Bitmap.createBitmap(480,800,Bitmap.Config.ARGB_8888);
			final Canvas canvas=new Canvas(screen);
			// Frames are drawn straight onto this bitmap so the saved PNG shows what the surface
			// would show.
			frames(engine,canvas,10);
			touch(engine,240,60,240,60);
			// First a tap at (240,60), then a 300 px drag to the left: the same travel as
			// PetalWallpaperTest's fling, which it expects to scroll the background.
			touch(engine,400,400,100,400);
			frames(engine,canvas,20);
			screen.compress(Bitmap.CompressFormat.PNG,100,new FileOutputStream("target/wallpaper.png"));
			engine.onVisibilityChanged(false);
			engine.onDestroy();
		}finally{
			server.stop(0);
		}
	}
	
	private static void idle(final long millis){
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
	
	// the frames that the surface would show, DisplayState.getTimeStep() ms apart
	private static void frames(final PetalWallpaper.PetalEngine engine,final Canvas canvas,final int count){
		for(int i=0;i<count;i++){
			// Idling first lets any frame or handler work posted for that interval run before the
			// next drawing by hand.
			idle(cmm.data.DisplayState.getTimeStep());
			engine.draw(canvas);
		}
	}
	
	// a press at (x1,y1) let go at (x2,y2) 50 ms later
	private static void touch(final PetalWallpaper.PetalEngine engine,final float x1,final float y1,final float x2,final float y2){
		final long time=SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(time,time,MotionEvent.ACTION_DOWN,x1,y1,0));
		engine.onTouchEvent(MotionEvent.obtain(time,time+25,MotionEvent.ACTION_MOVE,(x1+x2)/2,(y1+y2)/2,0));
		engine.onTouchEvent(MotionEvent.obtain(time,time+50,MotionEvent.ACTION_UP,x2,y2,0));
	}
	
	private static void save(final View view,final String name) throws Exception{
		final Bitmap bitmap=Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		bitmap.compress(Bitmap.CompressFormat.PNG,100,new FileOutputStream("target/"+name+".png"));
	}
}
