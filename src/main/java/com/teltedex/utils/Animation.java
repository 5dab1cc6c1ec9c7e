/*
 * Plays a bitmap frame sequence at a fixed point. setImage must supply the frames before draw
 * shows anything. update moves one frame per call, backward when reversed, and draw renders the
 * current frame rotated about its centre and clipped to its box. Callers poll done: draw sets it
 * when no frames are loaded, and update sets it past the last frame unless maxRepeatCount is -1.
 */
package com.teltedex.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Animation {
	public float x = 0;
	public float y = 0;
	public boolean done = false;
	public int maxAnimFrame = 0;
	public int animFrame = 0;
	public int repeatCount = 0;
	public int maxRepeatCount = 0;
	public float rotation = 0;
	public int halfWidth = 0;
	public int halfHeight = 0;
	public boolean reverseAnim = false;
	public Bitmap image[] = null;
	// Constructors
	public Animation(float nx,float ny,int repeat,boolean rotate) {
		init(nx,ny,repeat,rotate,false);
	}
	public Animation(float nx,float ny,int repeat,boolean rotate,boolean reverse) {
		init(nx,ny,repeat,rotate,reverse);
	}
	public void init(float nx,float ny,int repeat,boolean rotate,boolean reverse) {
		x = nx;
		y = ny;
		maxRepeatCount = repeat;
		if(rotate) {
			rotation = 360.0f*(float)Math.random();
		}
		reverseAnim = reverse;
	}
	public void draw(Canvas canvas) {
		if(image != null) {
			canvas.save();
			canvas.rotate(rotation,x,y);
			canvas.clipRect(x-halfWidth,y-halfHeight,x+halfWidth,y+halfHeight);
			canvas.drawBitmap(image[animFrame],x-halfWidth,y-halfHeight,null);
			canvas.restore();
		}
		else done = true;
	}
	public void setImage(Bitmap[] img,int width,int height) {
		image = img;
		if(image != null) {
			maxAnimFrame = img.length-1;
			halfWidth = width/2;
			halfHeight = height/2;
			if(reverseAnim) animFrame = maxAnimFrame;
		}
	}
	public void update() {
		if(reverseAnim) {
			--animFrame;
			if(animFrame < 0) {
				animFrame = 0;
				if(maxRepeatCount != -1) done = true;
			}
		}
		else {
			++animFrame;
			if(animFrame > maxAnimFrame) {
				animFrame = maxAnimFrame;
				if(maxRepeatCount != -1) done = true;
			}
		}
		// Restarts a finished run while repeats remain. For example, repeat 2 gives three passes:
		// done resets at repeatCount 0 and 1, then stays set once repeatCount reaches 2.
		if(done && repeatCount < maxRepeatCount) {
			done = false;
			animFrame = (reverseAnim)?maxAnimFrame:0;
			++repeatCount;
		}
	}
};
