package com.braletra.smacx.app.util.factory;

import android.os.Vibrator;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Accelerometer-driven ball physics. All instances share the static LOCK, so reads and writes of
 * state take it.
 */
public class BouncingModel 
{

    /**
     * This object is locked when updating physics state or when changing any of the variables
     * which are read when updating state. 
     */
    public final static Object LOCK = new Object(); 
    
    /** 
     * We simulate the laws of motion as if 10 pixels on the screen are equal 
     * to one meter. We just need some scale like this to tell it how big the ball is relative
     * to the screen size, etc.
     */
    private static final float PIXELSPERMETER = 10f;

    /** The minimum velocity before we stop bouncing and just let the ball roll */
    private static final float STOP_BOUNCING_VELOCITY = 2f;
        
    /** The ball's position in pixels. */
    private float ballPixelX = 0f;
    /** The ball's position in pixels. */
    private float ballPixelY = 0f;
    /** The ball's velocity in meters per second. */
    private float velocityX, velocityY;
    /** The accelerometer reading . */
    private float accelX, accelY;
    /** The dimensions of the surface we bounce on. */
    private int pixelWidth, pixelHeight;
    /** Rebound, 1 perfectly elastic, 0 stone. */
    private float rebound = 0.6f;
    /**
     * Half the image size; the ball centre is kept at least this far from each edge.
     */
    private int imageHalfWidth;
    private int imageHalfHeight;
    
    /** Last system time we calculated physics for, or -1 */
    private volatile long lastTimeMs = -1L;

    /**
     * Empty until setVibrator is called; then bounces are silent.
     */
    private AtomicReference<Vibrator> vibratorRef = new AtomicReference<Vibrator>();
    /**
     * Sets the pixel size of the view we bounce on.
     * @param w
     * @param h
     */
    public void setSize(int w, int h) 
    {
    	
        synchronized(LOCK) 
        {
            pixelWidth = w;
            pixelHeight = h;
        }
    }
    
    /**
     * Integer halves: a width of 41 gives 20.
     */
    public void setImageDimentions(int w, int h){
    	imageHalfWidth = w / 2;
    	imageHalfHeight = h /2;
    }
    
    /**
     * Moves the ball to the given position and stops it.
     * @param x
     * @param y
     */
    public void moveBall(int x, int y) 
    {
        synchronized(LOCK) 
        {
            this.ballPixelX = x;
            this.ballPixelY = y;

            this.velocityX = 0;
            this.velocityY = 0;
        }
    }

    /**
     * Takes the full image size. The surface size stays 0 until setSize, so updatePhysics returns
     * early.
     */
    public BouncingModel(int width, int height){
    	this.imageHalfWidth = width / 2;
    	this.imageHalfHeight = height / 2;
    }
    
    /** Sets the accelerometer reading */
    public void setAccel(float x, float y) 
    {
        synchronized(LOCK) 
        {
            this.accelX = x;
            this.accelY = y;
        }
    }

    /**
     * Call this to do physics calculations. This moves the ball around the 
     * screen and tell the vibrator to vibrate if it hits a wall.
     * 
     * <p>If you are using the accelerometer, you'd call setAccel() before calling this.</p>
     */
    public void updatePhysics()
    {
        // Local variables for performance reasons
        float lWidth, lHeight;
        float lBallX, lBallY;
        float lVx, lVy;
        float lAx, lAy;

        // Synchronize on sensor values
        synchronized(LOCK) 
        {
            // Copies state under the lock so the math below runs without holding it.
            lWidth = pixelWidth;
            lHeight = pixelHeight;
            lBallX = ballPixelX;
            lBallY = ballPixelY;
            lVx = velocityX;
            lVy = velocityY;
            lAx = accelX;
            // Screen y grows downwards, so the y reading is inverted.
            lAy = -accelY;
        }
        
        // Ignore zero size surface, means we are not layed out yet.
        if((lWidth <= 0) || (lHeight <= 0)) return;
        
        boolean lBounceX = false;
        boolean lBounceY = false;
        
        // Get elapsed time since last physics update in milliseconds.
        long curTime_ms = System.currentTimeMillis();
        // The early return above comes before this, so timing starts only once the surface has a
        // size. The first timed call only records the clock, so it produces no jump.
        if(lastTimeMs < 0) 
        {
            lastTimeMs = curTime_ms;
        } 
        else
        {
            long elapsedTime_ms = curTime_ms - lastTimeMs;
            lastTimeMs = curTime_ms;
            
        
            // Velocity is in meter/second. Meter is 10 pixels here.
            lVx += (PIXELSPERMETER * (lAx * ((float)elapsedTime_ms / 1000f)));
            // Velocity is updated first and the new value moves the ball. With a=9.8 and a 16 ms
            // frame, v grows by 10*9.8*0.016=1.568 and x moves 10*1.568*0.016≈0.25 px.
            lVy += (PIXELSPERMETER * (lAy * ((float)elapsedTime_ms / 1000f)));
            // This uses Euler's formula v(t) = a*t +  v  (t = elapsedTime, 
            // b = initial velocity.
    
            
            // s = v(t)*t, no friction
            lBallX += (PIXELSPERMETER * (lVx * ((float)elapsedTime_ms / 1000.0f)));  
            lBallY += (PIXELSPERMETER * (lVy * ((float)elapsedTime_ms / 1000.0f)));  
        
    
            /* Bounce on the dimension boundaries of the view. */            
                

            /* Our "ball" is the image, which is +-imageHalfWidth/Height*/
            if (lBallY - imageHalfHeight < 0) {
            	// Clamps to the wall and reverses with rebound 0.6: a speed of 10 becomes -6.
            	lBallY = imageHalfHeight;
            	lVy = -(lVy*rebound);
                lBounceY = true;
            } else if ( lBallY + imageHalfHeight > lHeight) {
            	lBallY = lHeight - imageHalfHeight;
                lVy = - (lVy*rebound);
                lBounceY = true;
            }
           
            if (lBounceY) { //check if velocity is low enough to stop
        		// After a bounce, speeds under 2 are zeroed and the bounce flag cleared, so
        		// resting on a wall does not vibrate every frame.
        		if (Math.abs(lVy)<STOP_BOUNCING_VELOCITY) {
        			lVy = 0;
        			lBounceY = false;
        		}
        	}
            
            /* Our "ball" is the image, which is +-imageHalfWidth/Height*/
            if (lBallX - imageHalfWidth < 0) {
                lBallX = imageHalfWidth; 
                lVx = -(lVx*rebound);
                lBounceX = true;
            } else if (lBallX + imageHalfWidth > lWidth) {
                lBallX = lWidth - imageHalfWidth;
                lVx = -(lVx*rebound);
                lBounceX = true;
            }
            if (lBounceX) {
        		if (Math.abs(lVx)<STOP_BOUNCING_VELOCITY) {
        			lVx = 0;
        			lBounceX = false;
        		}
        	}
            
          
            // Synchronize on sensor values
            synchronized(BouncingModel.LOCK) 
            {
                // Results are written back under the lock so onDraw never sees a half-updated
                // position.
                this.ballPixelX = lBallX;
                this.ballPixelY = lBallY;
                this.velocityX = lVx;
                this.velocityY = lVy;
            }
            // If we have bounced, then vibrate the device.
            if(lBounceX || lBounceY)
            {

                // Vibrate device
                if(vibratorRef != null)
                {
                    Vibrator v = vibratorRef.get();
                    if(v != null)
                    {
                        // A 20 ms pulse for each frame that had a bounce on either axis.
                        v.vibrate(20);
                    } 
                } // else ignore, user does not have a vibrator.
            } 
        } // else first time physics is called, ignore.
        
    }

    /**
     * Set the object that controls vibration of the device. Get this from your
     * Activity with:
     * 
     *  Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
     *  
     * and you may need to include the VIBRATE permission in your manifest.
     *  
     * @param v
     */
    public void setVibrator(Vibrator v)
    {
        if(vibratorRef != null)
        {
            vibratorRef.set(v);        
        }
    }

	/**
	 * @return the ballPixelX
	 */
	public float getBallPixelX() {
		// Unlocked read; callers needing a consistent x/y pair hold LOCK, as BounceView.onDraw
		// does.
		return ballPixelX;
	}

	/**
	 * @param ballPixelX the ballPixelX to set
	 */
	public void setBallPixelX(float ballPixelX) {
		// Leaves velocity unchanged.
		this.ballPixelX = ballPixelX;
	}

	/**
	 * @return the ballPixelY
	 */
	public float getBallPixelY() {
		return ballPixelY;
	}

	/**
	 * @param ballPixelY the ballPixelY to set
	 */
	public void setBallPixelY(float ballPixelY) {
		this.ballPixelY = ballPixelY;
	}
}
