/*
 * Drives PetalEngine by hand in Robolectric's native graphics mode and checks its state and the
 * pixels it draws. start builds an engine at the given size, waits for AppState's ad thread before
 * showing the engine, and makes a bitmap of the same size. frames moves the clock on one time step
 * before each engine.draw into that bitmap. Any pixel that differs from the plain background
 * colour counts as a petal pixel.
 */
package app.dandelion.petals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import cmm.data.AppState;
import cmm.data.DisplayState;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetalWallpaperTest{
	/**
	 * Expected colours of the default background in portrait and in landscape, checked at its
	 * bottom-left pixel.
	 */
	private static final int PORTRAIT=0xff87ceeb;
	private static final int LANDSCAPE=0xff2e8b57;
	private final SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private PetalWallpaper.PetalEngine engine;
	private Bitmap screen;
	
	@Before
	public void setUp(){
		Fixtures.reset();
	}
	
	private void start(final int width,final int height) throws InterruptedException{
		engine=(PetalWallpaper.PetalEngine)Robolectric.setupService(PetalWallpaper.class).onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(),PixelFormat.RGBA_8888,width,height);
		AppState.adManager.adThread.join();
		engine.onVisibilityChanged(true);
		screen=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
	}
	
	// frames DisplayState.getTimeStep() ms apart
	private void frames(final int count){
		for(int i=0;i<count;i++){
			SystemClock.setCurrentTimeMillis(System.currentTimeMillis()+DisplayState.getTimeStep());
			engine.draw(new Canvas(screen));
		}
	}
	
	private int petalPixels(final int background){
		int count=0;
		for(int x=0;x<screen.getWidth();x++)
			for(int y=0;y<screen.getHeight();y++)
				if(screen.getPixel(x,y)!=background)
					count++;
		return count;
	}
	
	private void touch(final int action,final long time,final float x,final float y){
		engine.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis()+time,action,x,y,0));
	}
	
	private void fling(final float fromX,final float toX){
		touch(MotionEvent.ACTION_DOWN,0,fromX,400);
		touch(MotionEvent.ACTION_MOVE,20,(fromX+toX)/2,400);
		touch(MotionEvent.ACTION_UP,40,toX,400);
	}
	
	@Test
	public void framesMovePetalsOverTheDefaultBackground() throws Exception{
		start(480,800);
		assertTrue(engine.handler.hasCallbacks(engine.frame));
		final Petal first=engine.petals.get(0);
		final float y=first.getY();
		frames(1);
		assertEquals(PORTRAIT,screen.getPixel(0,799));
		assertTrue(petalPixels(PORTRAIT)>0);
		// After one frame the first petal must have moved. After 100 more it must have been
		// replaced by draw's off-screen rule, and every petal must stay within one petal height of
		// the screen vertically.
		assertTrue(first.getY()!=y);
		frames(100);
		assertNotSame(first,engine.petals.get(0));
		for(final Petal petal:engine.petals)
			assertTrue(petal.getY()>=-petal.height&&petal.getY()<=800+petal.height);
		engine.onVisibilityChanged(false);
		assertFalse(engine.handler.hasCallbacks(engine.frame));
		start(800,480);
		frames(1);
		assertEquals(LANDSCAPE,screen.getPixel(0,479));
	}
	
	@Test
	public void flingsScrollTheBackgroundWithinBounds() throws Exception{
		start(480,800);
		fling(400,100);
		// A 300 px fling to the left sets the swipe offset to -40; the first frame moves
		// backgroundOffset to -4, and 20 more frames bring it to -40.
		assertEquals(-40,AppState.swipeDetector.offset);
		frames(1);
		assertEquals(-4,AppState.backgroundOffset);
		frames(20);
		assertEquals(-40,AppState.backgroundOffset);
		for(int i=0;i<10;i++)
			fling(400,100);
		// Ten more left flings stop at -240, which is 480 minus the 720 px background (1.5 screens
		// wide). Ten right flings bring the offset back to 0.
		assertEquals(-240,AppState.swipeDetector.offset);
		for(int i=0;i<10;i++)
			fling(100,400);
		assertEquals(0,AppState.swipeDetector.offset);
		// two pixels off the offset: no step takes the background farther away
		AppState.backgroundOffset=-2;
		frames(2);
		assertTrue(Math.abs(AppState.backgroundOffset)<=2);
	}
	
	@Test
	public void touchFlingsNearbyPetalsAway() throws Exception{
		// Direction 1 starts petals on the bottom edge (y 800, as the flow test below checks) and
		// is set before start so the new engine reads it.
		preferences.edit().putString("flowdirection","1").commit();
		start(480,800);
		final Petal near=engine.petals.get(0);
		final Petal far=engine.petals.get(1);
		near.setPosition(200,400);
		far.setPosition(200,700);
		// The press is 50 px right of the near petal and 300 px below the far one; only the near
		// petal is expected to be pushed left of x 200.
		touch(MotionEvent.ACTION_DOWN,0,250,400);
		frames(20);
		assertTrue(near.getX()<200);
		assertTrue(far.getX()>200);
	}
	
	@Test
	public void flowDirectionAndWindModeSetThePetalsGoing() throws Exception{
		start(480,800);
		for(int direction=0;direction<5;direction++){
			preferences.edit().putString("flowdirection",String.valueOf(direction)).commit();
			engine.onVisibilityChanged(true);
			for(final Petal petal:engine.petals){
				final float x=petal.getX();
				final float y=petal.getY();
				// Directions 0 to 3 put every petal on the top, bottom, left or right edge.
				// Direction 4 puts them at x up to 96 and y from 440 to 640: one fifth of the
				// width, and 55 to 80 percent of the height, on 480 by 800.
				assertTrue(direction==0?y==0:direction==1?y==800:direction==2?x==0:direction==3?x==480:x<=96&&y>=440&&y<=640);
			}
		}
		preferences.edit().putString("flowdirection","1").commit();
		for(final boolean wind:new boolean[]{false,true}){
			preferences.edit().putBoolean("windmode",wind).commit();
			engine.onVisibilityChanged(true);
			final Petal petal=engine.petals.get(0);
			final float x=petal.getX();
			frames(2);
			// Over two frames a petal is expected to move 0.1 px sideways without wind and 0.3 px
			// with wind.
			assertEquals(wind?0.3f:0.1f,petal.getX()-x,0.001f);
		}
	}
	
	@Test
	public void customBackgroundIsTurnedScaledAndRefreshed() throws Exception{
		// left half red, right half blue, stored as taken with the camera turned by 90 degrees
		final int[] pixels=new int[60*30];
		for(int i=0;i<pixels.length;i++)
			pixels[i]=i%60<30?Color.RED:Color.BLUE;
		final File photo=File.createTempFile("photo",".jpg");
		Bitmap.createBitmap(pixels,60,30,Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG,100,new FileOutputStream(photo));
		final ExifInterface exif=new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION,String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		preferences.edit().putBoolean("custombackground",true).putString("backgroundpath",photo.getPath()).commit();
		start(480,800);
		final Bitmap background=engine.background.getBitmap();
		// The EXIF tag turns the 60 by 30 photo upright to 30 by 60, so the red half ends up on
		// top. It is then scaled to 1.5 screen widths by the screen height: 720 by 800 on a 480 by
		// 800 screen.
		assertEquals(720,background.getWidth());
		assertEquals(800,background.getHeight());
		assertTrue(Color.red(background.getPixel(360,100))>200);
		assertTrue(Color.blue(background.getPixel(360,700))>200);
		final File plain=File.createTempFile("plain",".png");
		Bitmap.createBitmap(pixels,60,30,Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG,100,new FileOutputStream(plain));
		preferences.edit().putString("backgroundpath",plain.getPath()).commit();
		// Showing the engine again reads the new path; the PNG has no EXIF turn, so red stays on
		// the left and blue on the right.
		engine.onVisibilityChanged(true);
		assertTrue(Color.red(engine.background.getBitmap().getPixel(100,400))>200);
		assertTrue(Color.blue(engine.background.getBitmap().getPixel(600,400))>200);
	}
	
	@Test
	public void noPetalIsDrawnForAnotherPackage() throws Exception{
		start(480,800);
		// -1 is the licenseState that ConfigLoaderTest gets for another package; with it, no pixel
		// may differ from the background.
		AppState.licenseState=-1;
		frames(10);
		assertEquals(0,petalPixels(PORTRAIT));
	}
	
	@Test
	public void settingsScreenReachesDisplayState() throws Exception{
		start(480,800);
		final SettingsActivity settings=Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((ListPreference)settings.findPreference("flowdirection")).setValue("3");
		// The list value is written to the default preferences as the string "3", and DisplayState
		// parses it back to 3.
		assertEquals(3,DisplayState.getFlowDirection());
	}
}
