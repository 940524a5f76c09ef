/*
 * A petal sprite that moves on its own until a nearby touch flings it away. The constructor draws
 * random spin, fling and scale values, lets wind mode swap horizontal acceleration and gravity,
 * and pre-scales the bitmap. initPosition places the petal on an edge chosen by the flow direction
 * and gives it a starting velocity. draw runs only while licenseState is 0. Each frame it checks
 * for a recent touch, moves the petal by either the fling formula or its velocity, advances the
 * spin and paints it.
 */
package app.dandelion.petals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class Petal extends Sprite
{
	public Petal(final Bitmap b) 
	{	
		
		this.bitmap=b;

		
		if(cmm.data.AppState.windMode){
			accelX=0.3f;
			gravity=0.1f;
		}else{
			accelX=0.1f;
			gravity=0.3f;

		}
		height = bitmap.getHeight();
		width = bitmap.getWidth();
		matrix =new Matrix();
		// Ranges: driftRate 0.01 to 0.10, speed 30 to 87, flingAccel 0.001 to 0.010, and spinSpeed
		// 2 to 10.
		driftRate=(float) ((randomInt(10)+1)*0.01);
		clockwise=randomInt(2)!=0;
		randomInt(3);
		speed=(randomInt(20)+10)*3;	
		flingAccel = (float) ((randomInt(10)+1)*0.001);
		// randomRange(4,7) gives 4 to 7, so scale runs from 0.7 to 1.0.
		scale = (float) (0.3 + randomRange(4, 7) * 0.1);
		spinSpeed=randomInt(9)+2;
		matrix.postScale(scale, scale);
		fallLimit=250;	 
		if(bitmap.getWidth()>0&&bitmap.getHeight()>0)
			scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);		

	}
	
	int spin = 1;
	int rotation = 360;
	boolean clockwise = true;
	int spinSpeed = 1;
	Bitmap bitmap;
	Bitmap scaledBitmap;
	Matrix matrix;
	Paint paint =new Paint();
	float fallLimit = 0.0f;
	boolean swaying = true;
	private float scale=2.0f;
	boolean enabled = true;
	private boolean touched = false; 
	private boolean flung = false;	
	@Override
	public void draw(final Canvas c) 
	{	
		if (c.getMatrix() != null) 
			matrix=c.getMatrix();
		if(cmm.data.AppState.licenseState==0){
			// The matrix is rebuilt from identity every frame. The translate comes first and
			// preRotate goes before it, so the petal spins about its own centre and then moves to
			// (x, y).
			matrix.reset();
			boolean touched = cmm.data.DisplayState.isTouched();
			long lastTouchTime = cmm.data.DisplayState.getTouchTime();
			int downX=cmm.data.DisplayState.getTouchX();
			int downY=cmm.data.DisplayState.getTouchY();
			if(touched){			
				
				long timeDiff = System.currentTimeMillis() - lastTouchTime;
				// a recent touch close to the petal blows it away
				if(!flung && timeDiff <= 300){				
					double distance = Math.sqrt((downX-this.x)*(downX-this.x) + (downY-this.y)*(downY-this.y) );
					// A touch exactly on the petal's origin, at distance 0, does not fling it.
					if(distance <= 220 && distance > 0 ){
						flung = true;						
						this.lastTouchTime = lastTouchTime;
						startX = downX;
						startY = downY;
					}
				}
			}	
			if(flung){
				long timeDiff = System.currentTimeMillis() - this.lastTouchTime;
				float distanceX = startX - this.x;
				float distanceY = startY - this.y;
				// steps counts the time steps since the touch. The displacement 0.5*a*steps² is
				// added on each frame, so the push keeps growing. With flingAccel 0.005 and 10
				// steps it is 0.25 px per frame, directed away from the touch point.
				long steps= timeDiff/cmm.data.DisplayState.getTimeStep();
				if(distanceX < 0){
					this.x += (float)(0.5*flingAccel*steps*steps);
				}else{
					this.x -= (float)(0.5*flingAccel*steps*steps);
				}				

				// Vertical acceleration is scaled by |dy/dx|, so the petal roughly follows the
				// line from the touch point, with a random factor of 0.1 to 1.0.
				float flingAccelY= (float) (flingAccel*Math.abs((distanceY*1.0)/(distanceX*1.0)));
				if( distanceY < 0){
					this.y += (float)(0.5*flingAccelY*(randomInt(10)+1)*0.1*steps*steps);
				}else{
					this.y -= (float)(0.5*flingAccelY*(randomInt(10)+1)*0.1*steps*steps);
				}				
				// While flung, the spin speeds up by one degree per frame.
				spinSpeed+=1;


			}
			if(!flung){
				x += xSpeed;				
				y += ySpeed;
				xSpeed += accelX;
				// For example, with ySpeed 3 and gravity 0.3, ySpeed reaches 0 after 10 frames and
				// then turns negative.
				ySpeed -= gravity;
			}
			spin = (spin + spinSpeed) % 360;	
			if (clockwise) {				
					rotation = spin;
			} else {						
					// Counter-clockwise petals mirror the spin angle.
					rotation = 360 - spin;	
			}

			if (scaledBitmap!= null) {
				matrix.postTranslate(x, y);	
				matrix.preRotate(rotation, scaledBitmap.getWidth()/2, scaledBitmap.getHeight()/2); 
				// Alpha 200 out of 255 draws the petal slightly transparent.
				paint.setAlpha(200);
				c.drawBitmap(scaledBitmap, matrix, paint);				
			}	
		}
	}
	float xSpeed = 1.0f;
	float ySpeed = 1.0f;
	float speed = 1.0f;
	float gravity = 1.0f;
	float accelX = 1.0f;
	private float driftRate = 0.01f;
	private float flingAccel = 0.05f;

	private int startX = 0;
	private int startY = 0;
	private int maxDistance = 200;

	/**
	 * Direction 4 starts in the left 20% of the width, between 55% and 80% of the height, moving
	 * right and up. Direction 0 starts on the top edge, where only petals in the left 15% drift
	 * sideways. Directions 1, 2 and 3 start on the bottom, left and right edges and move away from
	 * them. Any other value leaves the position and speeds as they were.
	 */
	public void initPosition(final int width, final int height) {		
		if(cmm.data.DisplayState.getFlowDirection()==4){				
			super.setPosition(randomRange(0, (int)Math.round(width*0.2)), randomRange((int)Math.round(height*0.55),(int)Math.round(height*0.8)));
			xSpeed = (randomInt(6)+1);
			ySpeed = -(randomInt(3)+1);

	
		}else if(cmm.data.DisplayState.getFlowDirection()==0){
			final float x = randomRange(0,width);
			super.setPosition(x, 0);	
			if(x <= width*0.15 ){
				xSpeed = (randomInt(2)+2);				
			}else{
				xSpeed=0;
			}
			ySpeed = (randomInt(4)+2);	
		}else if(cmm.data.DisplayState.getFlowDirection()==1){
			super.setPosition(randomRange(0, width), height);
			xSpeed = 0;				
			ySpeed = -(randomInt(4) + 2);
		}else if(cmm.data.DisplayState.getFlowDirection()==2){			
			super.setPosition(0, randomRange(0, height));
			xSpeed = (randomInt(4)+2);				
			ySpeed = 0;
		}else if(cmm.data.DisplayState.getFlowDirection()==3){
			super.setPosition(width, randomRange(0, height));
			xSpeed = -(randomInt(4)+2);			
			ySpeed = 0;
		}
	}

	@Override
	public void setPosition(final float x, final float y){		
		super.setPosition(x, y);
	}
	private Long lastTouchTime;
	
}
