/*
 * Base for drawable objects with a float position, plus random helpers shared by all sprites
 * through one Random.
 */
package app.dandelion.petals;

import android.graphics.Canvas;

import java.util.Random;

public abstract class Sprite {
	float x,y;
	int width,height;
	static private final Random random=new Random();
	boolean active=true;
	
	abstract public void draw(Canvas canvas);
	
	public final float getX(){
		return x;
	}
	
	public final float getY(){
		return y;
	}
	
	public void setPosition(final float x,final float y){
		this.x=x;
		this.y=y;
	}
	
	public static int randomInt(final int div){
		int rnd=random.nextInt();
		// Mapping a negative n to -(n+1) avoids overflow at Integer.MIN_VALUE. The result runs
		// from 0 to div-1, and div must be positive.
		rnd=rnd<0?-(rnd+1):rnd;
		return rnd % div;
	}
	
	public static int randomRange(final int min,final int max){
		// Rounding makes both min and max reachable, but each end is half as likely as an inner
		// value.
		return (int)Math.round(Math.random()*(max-min)+min);
	}
}
