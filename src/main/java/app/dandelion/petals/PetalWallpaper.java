/*
 * A live wallpaper engine that draws a background and PETAL_COUNT petals every
 * DisplayState.getTimeStep() ms while the wallpaper is visible. onCreate reads the preferences,
 * registers them with DisplayState, puts a SwipeDetector into AppState and decodes the petal
 * picture. onSurfaceChanged stores the screen size in AppState before it builds the background and
 * petals, which read that size. Each drawFrame posts the next frame, so the loop runs until the
 * wallpaper is hidden or destroyed. Touch events go to the shared SwipeDetector.
 */
package app.dandelion.petals;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public final class PetalWallpaper extends WallpaperService{
	
	static final int PETAL_COUNT=15;
	
	@Override
	public Engine onCreateEngine(){
		return new PetalEngine();
	}
	
	final class PetalEngine extends Engine{
		final Handler handler=new Handler();
		final List<Petal> petals=new ArrayList<Petal>();
		BackgroundRenderer background;
		SharedPreferences preferences;
		Bitmap petalBitmap;
		boolean visible;
		final Runnable frame=new Runnable(){
			public void run(){
				drawFrame();
			}
		};
		
		@Override
		public void onCreate(final SurfaceHolder surfaceHolder){
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			preferences=PreferenceManager.getDefaultSharedPreferences(PetalWallpaper.this);
			cmm.data.DisplayState.setPreferences(preferences);
			cmm.data.AppState.swipeDetector=new SwipeDetector(0,PetalWallpaper.this);
			petalBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.petal);
		}
		
		@Override
		public void onSurfaceChanged(final SurfaceHolder holder,final int format,final int width,final int height){
			super.onSurfaceChanged(holder,format,width,height);
			cmm.data.AppState.screenWidth=width;
			cmm.data.AppState.screenHeight=height;
			background=new BackgroundRenderer(PetalWallpaper.this);
			makePetals();
			drawFrame();
		}
		
		@Override
		public void onVisibilityChanged(final boolean visible){
			this.visible=visible;
			if(visible){
				background.refresh();
				makePetals();
				drawFrame();
			}else
				handler.removeCallbacks(frame);
		}
		
		@Override
		public void onDestroy(){
			super.onDestroy();
			visible=false;
			handler.removeCallbacks(frame);
		}
		
		@Override
		public void onTouchEvent(final MotionEvent event){
			cmm.data.AppState.swipeDetector.detector.onTouchEvent(event);
		}
		
		void makePetals(){
			// Wind mode is read again each time the petals are rebuilt, so a changed setting takes
			// effect at the next visibility change.
			cmm.data.AppState.windMode=preferences.getBoolean("windmode",false);
			petals.clear();
			for(int i=0;i<PETAL_COUNT;i++)
				petals.add(newPetal());
		}
		
		Petal newPetal(){
			final Petal petal=new Petal(petalBitmap);
			petal.initPosition(cmm.data.AppState.screenWidth,cmm.data.AppState.screenHeight);
			return petal;
		}
		
		// the background, then each petal; a petal that has left the screen gives way to a new one
		void draw(final Canvas canvas){
			background.draw(canvas);
			for(int i=0;i<petals.size();i++){
				final Petal petal=petals.get(i);
				petal.draw(canvas);
				// A petal is replaced once it lies more than its own size outside the screen; on a
				// 480 wide screen with a 40 wide petal that means x below -40 or above 520.
				if(petal.getX()<-petal.width||petal.getX()>cmm.data.AppState.screenWidth+petal.width||petal.getY()<-petal.height||petal.getY()>cmm.data.AppState.screenHeight+petal.height)
					petals.set(i,newPetal());
			}
		}
		
		void drawFrame(){
			final SurfaceHolder holder=getSurfaceHolder();
			final Canvas canvas=holder.lockCanvas();
			if(canvas!=null){
				draw(canvas);
				holder.unlockCanvasAndPost(canvas);
			}
			// Removing any pending frame before posting keeps only one frame queued, even when
			// lifecycle callbacks call drawFrame as well.
			handler.removeCallbacks(frame);
			if(visible)
				handler.postDelayed(frame,cmm.data.DisplayState.getTimeStep());
		}
	}
}
