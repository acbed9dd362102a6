package com.braletra.smacx.app.util.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.velbevel.bulbul.R;
import com.braletra.smacx.logging.Logger;

/**
 * Draws a ball bitmap that the accelerometer moves through BouncingModel, redrawing every frame.
 */
public class BounceView extends View implements SensorEventListener{

    /** Our model locked when updating physics */
    private final BouncingModel model;
    
    /** Keep ball bitmap. */
    private Bitmap mBitmap;
    
    /** Keep paint object used for drawing the ball. */
    private Paint ballPaint;
    
    /** Sensor manager. */
    private SensorManager mSensorManager;
    
    /** Device accelerometer. */
    private Sensor mAccelerometer;
    
    /** Display object for details. */
    private Display mDisplay;
    
    /**
     * Moves the ball but keeps its current velocity, unlike BouncingModel.moveBall.
     */
    public void setInitialPosition(float x, float y){
    	Logger.info("Set Initial position");
    	if(model != null){
    		model.setBallPixelX(x);
    		model.setBallPixelY(y);
    	}
    }

    /**
     * sensorManager and mDisplay may be null. Without a manager no sensor events arrive; without a
     * display the model size stays 0 until onSizeChanged, and physics does nothing until then.
     */
    public BounceView(Context context, SensorManager sensorManager, Display mDisplay) {
        super(context);

        Logger.info("BounceView constructor --- Begin");

        // Set up a paint object
        ballPaint = new Paint();
        ballPaint.setColor(Color.RED);
        ballPaint.setAntiAlias(true); 
        mSensorManager = sensorManager;
        this.mDisplay = mDisplay;
        
        if(mSensorManager != null){
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        
        DisplayMetrics metrics = new DisplayMetrics();
        if(mDisplay != null){
        	mDisplay.getMetrics(metrics);
        }
        
        // Load the image
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ball);
        
        // Create our physics model
        model = new BouncingModel(mBitmap.getWidth(), mBitmap.getHeight());
        if(mDisplay != null){
        	// Uses the display size as a first guess; onSizeChanged replaces it with the real view
        	// size.
        	model.setSize(mDisplay.getWidth(), mDisplay.getHeight());
        }

        Logger.info("BounceView constructor --- End");
    }

    /* 
     * Called when the view is resized. This also happens when the device is rotated.
     * 
     * (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    	if(model != null){
    		model.setSize(width, height);
    	}
    }
    
    /*
     * Called from Android OS when sensor changes 
     * 
     * (non-Javadoc)
     * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
     */
    public void onSensorChanged(SensorEvent event) {
    	// If it is the accellerometer:
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && model != null) {
            // Call the model
            model.setAccel(event.values[1], -event.values[0]);
        }
    }

    /*
     * Called when sensor changes accuarcy. Not used.
     * 
     * (non-Javadoc)
     * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Ignore
    }
    
    /** Called to draw this. Causes internal model to update */
    protected void onDraw(Canvas canvas) {
        // Model x follows sensor y, and model y follows negated sensor x. The model negates y
        // again, so net y is sensor x.
        canvas.drawColor(Color.TRANSPARENT);

        // Tell the model to change based on elapsed time, bounces, etc.
        if(model != null){
        	model.updatePhysics();
        }
        
        // Draw the ball
        Bitmap bitmap = mBitmap;
        
        // Without a model the ball stays at 0,0.
        float lBallX = 0;
        float lBallY = 0;
        if(model != null){
        	 // Both coordinates are read under one lock, so x and y come from the same physics
        	 // step.
        	 synchronized(BouncingModel.LOCK) {
                 // Get access to data values.
                 lBallX = model.getBallPixelX();
                 lBallY = model.getBallPixelY();
             }
        }
       
        if(bitmap != null){
        	// The bitmap is centred on the ball position: a 40 px wide ball at x=100 has its left
        	// edge at 60.
        	canvas.drawBitmap(bitmap, lBallX - (bitmap.getWidth()/2), lBallY -(bitmap.getHeight()/2), null);
        }
        
        // Turn around and do it again so the ball bounces around
        invalidate();
    }
    
    /** Starts listening to the accelerometer. */
    public void startSimulation() {
    	Logger.info("BounceView --- Start Simulation");
        if(mSensorManager != null){
        	// Each start must be matched by stopSimulation, or the sensor stays registered.
        	mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }
    
    /** Stops listening to the accelerometer. */
    public void stopSimulation() {
    	Logger.info("BounceView --- Stop Simulation");
        if(mSensorManager != null){
        	mSensorManager.unregisterListener(this);
        }
    }

	/**
	 * Also updates the half sizes the model uses for wall collisions, so a new image size is kept
	 * inside the bounds.
	 */
	public void setImage(Bitmap mulBitmap) {
		Logger.info("BounceView --- Set Image");
    	mBitmap = mulBitmap;
    	if(model != null && mBitmap != null){
    		model.setImageDimentions(mBitmap.getWidth(), mBitmap.getHeight());
    	}
    }
    
}
