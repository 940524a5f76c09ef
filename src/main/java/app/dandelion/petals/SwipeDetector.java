/*
 * Turns fling gestures into a horizontal background offset that moves in 40 px steps. It also
 * records each touch-down position and time in DisplayState, where petals read them. A rightward
 * fling raises the offset toward 0; a leftward fling lowers it until its size would exceed
 * screenWidth*(widthScale-1). The detector reports only the MotionEvents passed to it. The
 * constructor compares a decoded package name with the running one and sets mismatch when they
 * differ.
 */
package app.dandelion.petals;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class SwipeDetector{
	
	public SwipeDetector(final int i,final Context context){
		offset=0;
		detector=new GestureDetector(context,gestureListener);
		// flags a package name other than the expected one
		final boolean valid=new String(cmm.codec.ByteCodec.decode(cmm.data.AppState.encodedPackageName.getBytes(),0,cmm.data.AppState.encodedPackageName.length(),0)).equals(context.getPackageName());
		if(!valid)
			mismatch=true;
	}
	
	final int leftIndex=0;
	final int rightIndex=1;
	double bound;
	
	public void onSwipe(final int direction){
		switch(direction){
		case(rightIndex):
			moveOneStep();
			break;
		case(leftIndex):
			// The offset never rises above 0.
			final int nextOffset=offset+40;
			if(nextOffset<=0)
				offset+=40;
			break;
		}
	}
	
	public void moveOneStep(){
		bound=(float)Math.floor(cmm.data.AppState.screenWidth*cmm.data.AppState.widthScale);
		// For example, with a 1080 px screen and widthScale 1.5, minOffset is -540. The offset can
		// step down to -520 after 13 steps; the next step, to -560, is refused.
		final float minOffset=-1*(cmm.data.AppState.screenWidth*(cmm.data.AppState.widthScale-1));
		final int nextOffset=offset-40;
		if(Math.abs(nextOffset)<=Math.abs(minOffset))
			offset-=40;
	}
	
	GestureDetector detector;
	int offset=-100;
	private boolean mismatch=false;
	private GestureDetector.OnGestureListener gestureListener=new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onFling(final MotionEvent e1,final MotionEvent e2,final float vx,final float vy){
			final float dx=e2.getX()-e1.getX();
			if(dx>0)
				onSwipe(leftIndex);
			else if(dx<0)
				onSwipe(rightIndex);
			// Returning true marks the fling as handled.
			return true;
		}
		
		@Override
		public boolean onDown(final MotionEvent e){
			cmm.data.DisplayState.setTouchX((int)e.getX());
			cmm.data.DisplayState.setTouchY((int)e.getY());
			cmm.data.DisplayState.setTouchTime(System.currentTimeMillis());
			return true;
		}
	};
	
	public boolean isMismatch(){
		return mismatch;
	}
}
