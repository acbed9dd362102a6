/*
 * Holds a frame's integer size and float position. A Frame is built either from plain numbers or
 * from a JSON object whose "FrameSize" and "FramePosition" strings hold two comma-separated
 * numbers inside one enclosing character at each end. After parsing, when Constants.isResolution()
 * is true, each pair is rescaled through Constants.getScalledPoint, with false for the size and
 * true for the position. A key that is absent leaves that pair at zero.
 */
package com.braletra.smacx.app.util.factory;

import android.graphics.Point;

import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Frame {
	private int frameSizeX;
	private int frameSizeY;
	private float framePositionX;
	private float framePositionY;
	
	/**
	 * Positions come in as ints and widen to float fields.
	 */
	public Frame(int sizeX, int sizeY, int framePositionX, int framePositionY){
		
		setFrameSizeX(sizeX);
		setFrameSizeY(sizeY);
		setFramePositionX(framePositionX);
		setFramePositionY(framePositionY);
	}
	
	public Frame(JSONObject frameObj){
		String frameSize = null;
		String framePosition = null;
		if(frameObj != null){
			try{
				Logger.info(frameObj.toString());
				if(frameObj.has("FrameSize")){
					frameSize  = frameObj.getString("FrameSize");
					// Strip the enclosing brackets
					frameSize = frameSize.substring(1, frameSize.length() -1);
					// Both calls read the same stripped string: X takes the part before the comma
					// and Y the part after, e.g. "[120, 80]" gives 120 and 80.
					setFrameSizeX(frameSize);
					setFrameSizeY(frameSize);
			
					if(Constants.isResolution()){
						// The scaled Point holds ints, so the scaled size replaces the parsed
						// values.
						Point pt = Constants.getScalledPoint(getFrameSizeX(), getFrameSizeY(),false);
						setFrameSizeX(pt.x);
						setFrameSizeY(pt.y);
					}
				}
				if(frameObj.has("FramePosition")){
					framePosition = frameObj.getString("FramePosition");
					framePosition = framePosition.substring(1, framePosition.length() -1 );
					
					setFramePosition(framePosition);
					Logger.info("GlobalClass.resolution" + Constants.isResolution());
					if(Constants.isResolution()){
						// Because Point stores ints, a scaled position loses any fraction.
						Point pt = Constants.getScalledPoint(getFramePositionX(), getFramePositionY(), true);
						setFramePositionX(pt.x);
						setFramePositionY(pt.y);
					}
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
				Logger.logStackTrace(e);
			}
		}
	}

	/**
	 * X keeps its fraction but Y is cast to int, so "[10.7, 20.9]" gives x 10.7 and y 20.0. Any
	 * exception is only logged, leaving values already set in place.
	 */
	private void setFramePosition(String framePosition) {
    	try{
    		setFramePositionX(Utils.parseFloat(framePosition.split(",")[0].trim()));
    		setFramePositionY((int)Utils.parseFloat(framePosition.split(",")[1].trim()));
    		
    	}catch(Exception e){
    		Logger.logStackTrace(e);
    	}
	}

	/**
	 * A NumberFormatException from the integer parse leads to a float parse that is then
	 * truncated, e.g. 80.9 becomes 80.
	 */
	private void setFrameSizeY(String frameSize) {
    	try{
    		frameSizeY = Utils.parseInt(frameSize.split(",")[1].trim());
    	}catch(NumberFormatException e){
    		frameSizeY = (int)Utils.parseFloat(frameSize.split(",")[1].trim());
    	}
    	
	}


	/**
	 * Same fallback as for Y, using the part before the comma.
	 */
	private void setFrameSizeX(String frameSize) {
    	try{
    		frameSizeX = Utils.parseInt(frameSize.split(",")[0].trim());
    	}catch(NumberFormatException e){
    		frameSizeX = (int)Utils.parseFloat(frameSize.split(",")[0].trim());
    	}
	}
	
	public void setFrameSize(int x, int y){
		setFrameSizeX(x);
		setFrameSizeY(y);
	}
	
	public void setFramePosition(float x, float y){
		setFramePositionX(x);
		setFramePositionY(y);
	}
	/**
	 * @return the frameSizeX
	 */
	public int getFrameSizeX() {
		return frameSizeX;
	}

	/**
	 * @param frameSizeX the frameSizeX to set
	 */
	public void setFrameSizeX(int frameSizeX) {
		this.frameSizeX = frameSizeX;
	}

	/**
	 * @return the frameSizeY
	 */
	public int getFrameSizeY() {
		return frameSizeY;
	}

	/**
	 * @param frameSizeY the frameSizeY to set
	 */
	public void setFrameSizeY(int frameSizeY) {
		this.frameSizeY = frameSizeY;
	}

	/**
	 * @return the framePositionX
	 */
	public float getFramePositionX() {
		return framePositionX;
	}

	/**
	 * @param framePositionX the framePositionX to set
	 */
	public void setFramePositionX(float framePositionX) {
		this.framePositionX = framePositionX;
	}

	/**
	 * @return the framePositionY
	 */
	public float getFramePositionY() {
		return framePositionY;
	}

	/**
	 * @param framePositionY the framePositionY to set
	 */
	public void setFramePositionY(float framePositionY) {
		this.framePositionY = framePositionY;
	}
	
}
