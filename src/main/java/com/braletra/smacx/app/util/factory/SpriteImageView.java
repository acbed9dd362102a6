/*
 * Plays a sprite-sheet animation inside an ImageView. The sheet is split into a grid of frameWidth
 * by frameHeight cells. A background thread steps sourceRect through the cells row by row, and
 * onDraw copies the current cell onto the canvas, scaled to the Frame's size. The thread and
 * onDraw share sourceRect and destRect, and init must run before drawing so both rects hold the
 * first cell.
 */
package com.braletra.smacx.app.util.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

import com.braletra.smacx.app.util.MixpannelAnalyticsHelper;
import com.braletra.smacx.logging.Logger;

public class SpriteImageView extends ImageView {
	
	Bitmap spriteSheet;
	int rows, cols;
	private MixpannelAnalyticsHelper mixpanel;
	Frame mFrame;
	
	Rect sourceRect = new Rect();
	Rect destRect = new Rect();
	boolean isRunning=false;
	boolean isLoop=false;
	int spriteCount;
	SpriteThread spriteThread;
	private int frameWidth;
	private int frameHeight;
	/**
	 * mFrame must be non-null, and frameWidth and frameHeight must be nonzero when a sheet is
	 * given, since init divides by them and reads the frame size.
	 */
	public SpriteImageView(Bitmap spriteSheet, Context context, boolean isLoop, int spriteCount, int frameWidth, int frameHeight, Frame mFrame) {
		super(context);
		this.spriteSheet = spriteSheet;
		this.isLoop = isLoop;
		Logger.info("loop----"+isLoop);
		this.spriteCount = spriteCount;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.mFrame =mFrame;
		init();
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap is ignored, so the current sheet and grid stay as they were.
		if(bm != null)
		{	spriteSheet = bm;
			init();
		}
	}
	


	private void init() { 
		if(spriteSheet != null)
		{
			// Integer division drops partial cells: a 400x250 sheet with 100x100 cells gives 4
			// columns and 2 rows. A sheet smaller than one cell gives 0, which is raised to 1
			// below.
			this.cols = spriteSheet.getWidth()/frameWidth;
			this.rows = spriteSheet.getHeight()/frameHeight;
		}
		if(cols == 0)
			cols=1;
		if(rows == 0)
			rows = 1;
		Logger.info("rows" + rows +" ,cols:" +cols);
		sourceRect.left = 0*frameWidth;
		sourceRect.top = 0*frameHeight;
		sourceRect.right = sourceRect.left+frameWidth;
		sourceRect.bottom = sourceRect.top+frameHeight;
		
		destRect.left = 0;
		destRect.top = 0;
		destRect.right = destRect.left+mFrame.getFrameSizeX();
		destRect.bottom = destRect.top+mFrame.getFrameSizeY();
	}
	
	public void startAnimation() 
	{
		spriteThread = new SpriteThread();
		spriteThread.start();
	}
	
	public void stopAnimation()
	{
		this.isLoop = false;
		if(spriteThread != null && spriteThread.isAlive())
		{
			spriteThread.interrupt();
		}
	}
	
	
	@Override
	protected void onDetachedFromWindow() {
		 stopAnimation();
		setImageDrawable(null);
		setImageBitmap(null);
		super.onDetachedFromWindow();
	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if((spriteSheet != null))
		{
			canvas.drawBitmap(spriteSheet, sourceRect, destRect, null);
		}
	}



	public class SpriteThread extends Thread
	{
		@Override
		public void run() {
			// A thread that finds isRunning already set returns at once without playing; the flag
			// is cleared again when the loop ends.
			if(!isRunning)
			{
				isRunning = true;
				do
				{ 
					int count = 0;
					// stop the whole pass once the last frame is reached
					frames:
					for (int i = 0; i < rows; i++) 
					{  
						for (int j = 0; j < cols; j++) 
						{ 
							sourceRect.left = j*frameWidth;
							sourceRect.top = i*frameHeight;
							sourceRect.right = sourceRect.left+frameWidth;
							sourceRect.bottom = sourceRect.top+frameHeight;
							destRect.left = 0;
							destRect.top = 0;
							destRect.right = destRect.left+mFrame.getFrameSizeX();
							destRect.bottom = destRect.top+mFrame.getFrameSizeY();
							count++;
							
							// postInvalidate asks the UI thread to redraw from this worker thread,
							// so each cell shows for about 30 ms.
							postInvalidate();
							try {
								Thread.sleep(30);
							} catch (InterruptedException e) {
								Logger.logStackTrace(e);
							}
							// With spriteCount 5, cells 1 to 5 are posted; later cells are not played.
							if(count == spriteCount)
							{
								break frames;
							}
						}
					}
				}
				while(isLoop);
				isRunning = false;
			}
		}
	}
	
	public void clearElements()
	{
		if(spriteSheet != null && !spriteSheet.isRecycled())
		{
			spriteSheet.recycle();
			spriteSheet = null;
		}
		
		setImageDrawable(null);
		setImageBitmap(null);
		System.gc();
	}

}
