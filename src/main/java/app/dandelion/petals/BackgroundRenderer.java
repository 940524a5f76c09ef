/*
 * Holds the wallpaper background bitmap and the matrix used to draw it. The constructor makes sure
 * a shared AdManager exists and starts its configuration load. It then records the current
 * custom-background flag and path and loads the image. loadImage either decodes the user's file
 * downscaled, rotated by its EXIF orientation and scaled to the screen, or loads a masked asset;
 * applyScale then resets the matrix to stretch the result to screenWidth*widthScale by
 * screenHeight. draw moves the matrix toward the swipe offset each frame, and refresh reloads
 * whenever the flag or path has changed.
 */
package app.dandelion.petals;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class BackgroundRenderer {
		
		public BackgroundRenderer(final Context context){
			this.context=context;
			assets=context.getAssets();
			try{
				if(cmm.data.AppState.adManager==null)
					cmm.data.AppState.adManager=new AdManager();
				// Type 20 matches neither branch of the AdManager handler, so this call only loads
				// the configuration.
				cmm.data.AppState.adManager.loadAdAsync(20,context);
				wasCustomBackground=cmm.data.DisplayState.isCustomBackground();
				lastPath=cmm.data.DisplayState.getBackgroundPath();
				loadImage();
			}catch(final Exception ex){
				// When any step fails it is only logged, and currentBitmap may stay null; draw
				// then paints nothing.
				Log.e("tag",String.valueOf(ex.getMessage()));
			}
		}
		
		BitmapFactory.Options decodeOptions=new BitmapFactory.Options();
		InputStream stream=null;
		
		public void draw(final Canvas canvas){
			if(currentBitmap!=null){
				// slide the background towards the swipe offset in steps of 4 pixels
				if(cmm.data.AppState.backgroundOffset!=cmm.data.AppState.swipeDetector.offset)
					if(cmm.data.AppState.backgroundOffset<=(cmm.data.AppState.swipeDetector.offset-4) ){
						cmm.data.AppState.backgroundOffset+=4;
						matrix.postTranslate(4,0);
					}else if(cmm.data.AppState.backgroundOffset>=(cmm.data.AppState.swipeDetector.offset+4) ){
						cmm.data.AppState.backgroundOffset-=4;
						matrix.postTranslate(-4,0);
					}
				canvas.drawBitmap(currentBitmap,matrix,null);
			}
		}
		
		private boolean wasCustomBackground=false;
		/**
		 * "-" stands for no custom path, both here and in loadImage and refresh.
		 */
		private String lastPath="-";
		
		public void refresh(){
			try{
				if((wasCustomBackground!=cmm.data.DisplayState.isCustomBackground()||lastPath!=cmm.data.DisplayState.getBackgroundPath())){
					// A custom background that has no path yet is skipped without recording the
					// state, so the check repeats on the next call.
					if(cmm.data.DisplayState.isCustomBackground()&&cmm.data.DisplayState.getBackgroundPath().equals("-"))
						return;
					if(loadedBitmap!=null&&!loadedBitmap.isRecycled()){
						loadedBitmap.recycle();
						System.gc();
					}
					loadImage();
					// After a reload the slide starts again from zero, and moveOneStep moves the
					// target one 40 px step left when the width bound allows it.
					cmm.data.AppState.swipeDetector.offset=0;
					cmm.data.AppState.backgroundOffset=0;
					cmm.data.AppState.swipeDetector.moveOneStep();
					wasCustomBackground=cmm.data.DisplayState.isCustomBackground();
					lastPath=cmm.data.DisplayState.getBackgroundPath();
				}
			}catch(final IOException e){
				e.printStackTrace();
			}
		}
			
		public float scaleX;
		public float scaleY;
		private Bitmap loadedBitmap,currentBitmap;
		private Matrix matrix=new Matrix();
		private Context context;
		AssetManager assets;
		
		private void loadImage() throws IOException{
			if(cmm.data.DisplayState.isCustomBackground()&&!cmm.data.DisplayState.getBackgroundPath().equals("-")){
				loadedBitmap=decodeScaled(new File(cmm.data.DisplayState.getBackgroundPath()),cmm.data.AppState.screenWidth,cmm.data.AppState.screenHeight);
				if(loadedBitmap!=null){
					final Bitmap image=loadedBitmap;
					matrix.reset();
					int envWidth=cmm.data.AppState.screenWidth;
					final int envHeight=cmm.data.AppState.screenHeight;
					final int rotation=readOrientation(cmm.data.DisplayState.getBackgroundPath());
					final int bufferWidth=image.getWidth();
					final int bufferHeight=image.getHeight();
					// A 90 or 270 degree rotation swaps the bitmap's sides, so width is scaled
					// against bufferHeight. Without rotation, for a 1080x1920 screen, widthScale 2
					// and a 1000x2000 bitmap: scaleX = 2160/1000 = 2.16 and scaleY = 1920/2000 =
					// 0.96.
					if(rotation==90||rotation==270){
						envWidth=cmm.data.AppState.screenWidth;
						scaleX=(float)Math.floor(envWidth*cmm.data.AppState.widthScale)/(float)bufferHeight;
						scaleY=(float)envHeight/(float)bufferWidth;
					}else{
						envWidth=cmm.data.AppState.screenWidth;
						scaleX=(float)Math.floor(envWidth*cmm.data.AppState.widthScale)/(float)bufferWidth;
						scaleY=(float)envHeight/(float)bufferHeight;
					}
					matrix.preRotate(rotation,image.getWidth()/2,image.getHeight()/2);
					matrix.postScale(scaleX,scaleY);
					// The rotation and scale are baked into the new bitmap. When applyScale then
					// runs on it, its 2160x1920 size gives scales of 1 and 1.
					loadedBitmap=Bitmap.createBitmap(image,0,0,image.getWidth(),image.getHeight(),matrix,true);
					currentBitmap=loadedBitmap;
				}else
					loadDefaultBackground();
			}else
				loadDefaultBackground();
			// applyScale needs a non-null bitmap; a null from either load path makes getWidth
			// throw.
			applyScale(loadedBitmap);
		}
		
		private String assetPath="";
		
		private void loadDefaultBackground(){
			// A screen wider than tall picks the landscape asset.
			if(cmm.data.AppState.screenWidth>cmm.data.AppState.screenHeight)
				assetPath="xml/lbg.xml";
			else
				assetPath="xml/bg.xml";
			loadedBitmap=AssetBitmapLoader.loadAssetBitmap(context,assetPath);
			currentBitmap=loadedBitmap;
		}
		
		public void applyScale(final Bitmap bm){
			final int envWidth=cmm.data.AppState.screenWidth;
			final int envHeight=cmm.data.AppState.screenHeight;
			final int bufferWidth=bm.getWidth();
			final int bufferHeight=bm.getHeight();
			scaleX=(float)Math.floor(envWidth*cmm.data.AppState.widthScale)/(float)bufferWidth;
			scaleY=(float)envHeight/(float)bufferHeight;
			matrix.reset();
			matrix.preScale(scaleX,scaleY);
		}
		
		/**
		 * Returns null for a missing file or an OutOfMemoryError. With a non-positive target size
		 * it decodes at full size. Otherwise a bounds-only pass reads the width first. For
		 * example, 2000 px wide on a 1080 px screen gives (int)1.85+1 = 2, so every second pixel
		 * is kept.
		 */
		private static Bitmap decodeScaled(final File file,int width,int height){
			if(file==null||!file.exists()){
				return null;
			}else{
				BitmapFactory.Options bo=null;
				if(width<=0||height<=0)
					bo=null;
				else{
					bo=new BitmapFactory.Options();
					bo.inJustDecodeBounds=true;
					BitmapFactory.decodeFile(file.getPath(),bo);
					bo.inSampleSize=((int)((float)bo.outWidth/cmm.data.AppState.screenWidth)+1);
					bo.inJustDecodeBounds=false;
				}
				Bitmap retVal=null;
				try{
					retVal=BitmapFactory.decodeFile(file.getPath(),bo);
				}catch(final OutOfMemoryError e){
					e.printStackTrace();
				}
				return retVal;
			}
		}
		
		/**
		 * Only the four plain EXIF orientations map to degrees. Flipped or transposed values, and
		 * read errors, give 0.
		 */
		private static int readOrientation(final String imageFilePath){
			int degree=0;
			try{
				final ExifInterface exif=new ExifInterface(imageFilePath);
				final int rot=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
				degree=0;
				switch(rot){
				case ExifInterface.ORIENTATION_NORMAL:
					degree=0;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree=90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree=180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree=270;
					break;
				}
			}catch(final IOException e){
				e.printStackTrace();
			}
			return degree;
		}
		
		public Bitmap getBitmap(){
			return currentBitmap;
		}
	}
