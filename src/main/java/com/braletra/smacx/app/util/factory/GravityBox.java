/*
 * Wraps one animated image view, either a SimulateView or a BounceView, in a Layer for a book
 * page. Each constructor reads the optional Frame (start position and size), an onload page action
 * and an image from the JSON, then adds the view as its child. The image is taken from the page
 * folder under the download root, or first downloaded from the JSON "Image" URL. It is then
 * decoded at reduced size and scaled to the frame size. startSimulation and stopSimulation forward
 * to whichever view was supplied.
 */
package com.braletra.smacx.app.util.factory;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.bulbul.PageActivity;
import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.logging.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class GravityBox extends Layer
{
	private TextView message;
	private Dialog mDialog;
	/**
	 * Each constructor sets only one of mSimulateView and mBounceView; the other stays null, and
	 * the start and stop methods use that to pick the target.
	 */
	private SimulateView mSimulateView;
	private BounceView mBounceView;
	/**
	 * Stays null when the JSON has no "Frame" or it fails to parse; getImageBitmap then returns
	 * null because scaling needs the frame size.
	 */
	private Frame mFrame;
	private PageActivity mContext;
	private Bitmap imageBitmap;
	private String bookid;

	public GravityBox(Context context, JSONObject simulateJSON , SimulateView mSimulateView, String bookid, String pageId)
	{
		super(context);
		setpageId(pageId);
		this.mSimulateView = mSimulateView;
		this.bookid = bookid;
		mContext = (PageActivity)context; 
		try	{
			if (simulateJSON.has("Frame"))	{
				// The frame must be parsed before getImageBitmap runs, since the bitmap is only
				// produced when mFrame is set.
				mFrame = new Frame(simulateJSON.getJSONObject("Frame"));
				mSimulateView.setInitialPosition(mFrame.getFramePositionX(), mFrame.getFramePositionY());
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}	
		// The bitmap, which may be null, is passed to the view in any case.
		imageBitmap = getImageBitmap(simulateJSON);
		mSimulateView.setImage(imageBitmap);
		readOnLoadPageAction(simulateJSON);
		addView(mSimulateView);
	}
	
	public GravityBox(Context context, JSONObject simulateJSON , BounceView mBounceView, String bookid, String pageId)
	{
		super(context);
		setpageId(pageId);
		mContext = (PageActivity)context; 
		this.bookid = bookid;
		this.mBounceView = mBounceView;
		try	{
			if (simulateJSON.has("Frame"))	{
				mFrame = new Frame(simulateJSON.getJSONObject("Frame"));
				mBounceView.setInitialPosition(mFrame.getFramePositionX(), mFrame.getFramePositionY());
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}	
		imageBitmap = getImageBitmap(simulateJSON);
		mBounceView.setImage(imageBitmap);
		readOnLoadPageAction(simulateJSON);
		addView(mBounceView);
	}
	
	/**
	 * Follows pagefx, then onload, then action, and passes the string to setPageAction; if any key
	 * is absent nothing is set, and JSON errors are only logged.
	 */
	private void readOnLoadPageAction(JSONObject json){
		try {
			if ((json != null) && json.has("pagefx")) {
				JSONObject pagefx = json.getJSONObject("pagefx");
				if (pagefx.has("onload")) {
					JSONObject onload = pagefx.getJSONObject("onload");
					if (onload.has("action")) {
						String actionSTR = onload.getString("action");
						if (actionSTR != null){
							setPageAction(actionSTR);
							
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.logStackTrace(e);
		}
		catch (Exception e) {
			Logger.logStackTrace(e);
		}
	}

	/**
	 * Returns null when "ImageName" is absent, empty or unreadable, when it resolves outside the
	 * page folder, when the file is missing and no "Image" URL is given, or when decoding or
	 * scaling yields nothing.
	 */
	private Bitmap getImageBitmap(JSONObject simulateJSON){

		String imageName = null;
		try {
			if (simulateJSON.has("ImageName")) {
				imageName = simulateJSON.getString("ImageName");
			}
			else
				return null;
		} catch (JSONException e) {
			Logger.logStackTrace(e); 
		}

		// get image name and load it to bitmap. If the image is not stored yet, download it from the URL given in the json object


		if(imageName != null && !imageName.equals("")){
			// Files are laid out as downloadRoot + bookid/pageId/imageName.
			String pageFolder = Constants.getDownloadRoot() + bookid + "/" + getpageId();
			String imagePath = pageFolder + "/" + imageName;
			// Rejects names that climb out of the page folder, such as "../x.png".
			if (!isInsideFolder(new File(pageFolder), new File(imagePath))) {
				Logger.info("GravityBox --- image name outside page folder: " + imageName);
				return null;
			}
			if (!( new File(imagePath)).exists())	{
				
				if ((simulateJSON != null) && simulateJSON.has("Image")) {
					try {
						// Downloads synchronously into imagePath; if the download fails,
						// decodeFile below finds no file, logs it and returns null.
						writeImageData(simulateJSON.getString("Image"), imagePath);
					} catch (JSONException e) {
						Logger.logStackTrace(e); 
					}
					File file = new File(imagePath);
					Bitmap bp = null;
					Bitmap bmp = null;
					try 
					{
						bp = decodeFile(file, 256);
						if((bp != null) && (mFrame != null)){
							bmp = getScaledBitmap(bp);
						}
					}	catch (Exception e) {
						Logger.logStackTrace(e);
						Logger.info("ImageBox --- Caught an exception setting default image");
					}	catch (OutOfMemoryError err) {
						Logger.logStackTrace(err);
					}

					return bmp;
				}
			} else {
				// the image is already stored, decode it
				File file = new File(imagePath);
				Bitmap bp = null;
				Bitmap bmp = null;
				try 
				{
					if(imagePath != null && imagePath.length() > 0){
						bp = decodeFile(file, 256);
					}

					if((bp != null) && (mFrame != null)){
						bmp = getScaledBitmap(bp);
					}
				}	catch (Exception e) {
					Logger.logStackTrace(e);
				}	catch (OutOfMemoryError e) {
					Logger.logStackTrace(e);
				}
				return bmp;
			}
		}
		return null;
	}

	/**
	 * Compares canonical paths, so "." and ".." segments are resolved first. Adding a trailing
	 * separator to the base stops "/root/b/p2/x" from matching base "/root/b/p".
	 */
	private boolean isInsideFolder(File base, File target)
	{
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			Logger.logStackTrace(e);
			return false;
		}
	}

	private Bitmap getScaledBitmap(Bitmap bp) 
	{
		Bitmap bitmap=null;
		// A zero or negative frame width or height yields null rather than an exception from
		// createScaledBitmap.
		if (mFrame.getFrameSizeX() > 0 && mFrame.getFrameSizeY() > 0)	{
			bitmap = Bitmap.createScaledBitmap(bp, mFrame.getFrameSizeX(), mFrame.getFrameSizeY(), true);
		}
		return bitmap;
	}

	private void writeImageData(String imageData, String filePath)	{
		//have to get image from internet and write in external storage
		DownloadFromUrl(imageData,filePath);
	}

	/**
	 * Shows a full-screen, non-cancelable loading dialog when a PageActivity context exists. It
	 * then copies the URL's bytes into fileName and closes the dialog in finally, whether the
	 * download worked or not.
	 */
	public void DownloadFromUrl(String imageURL, String fileName) {
		try {
			
			if(mContext != null){
				mDialog = new Dialog(mContext,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				mDialog.setContentView(R.layout.loading_dialog);

				final ImageView img = (ImageView)mDialog.findViewById(R.id.loading);
				img.setBackgroundResource(R.drawable.loading_animation);
				// The animation is started from a posted Runnable so it runs after the view has
				// been attached and laid out.
				img.post(new Runnable() {
					@Override
					public void run() {
						AnimationDrawable frameAnimation = (AnimationDrawable)img.getBackground();
						frameAnimation.start();
					}
				});

				message = (TextView)mDialog.findViewById(R.id.message);
				message.setText("Downloading missing image...");
				mDialog.setCancelable(false);
				mDialog.show();
			}

			URL url = new URL(imageURL);
			File file = new File(fileName);

			long startTime = System.currentTimeMillis();
			Logger.info("GravityBox --- download begining");
			Logger.info("GravityBox --- download url:" + url);
			Logger.info("GravityBox --- downloaded file name:" + fileName);

			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			// 50 is only the starting capacity; the buffer grows as bytes are appended one at a
			// time.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			if(baf != null)		{
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			}
			// The file is created only after the whole response has been read, so a read error
			// leaves no partial file behind.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.close();
			Logger.info("GravityBox --- download ready in"
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ " sec");

		} catch (IOException e) {
			Logger.logStackTrace(e);
			Log.d("ImageManager", "Error: " + e);
		}
		catch (Exception e) {
			Logger.logStackTrace(e);
		}
		finally {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}

	/**
	 * Reads only the image bounds first, then decodes with the largest power-of-two sample size
	 * that keeps both sides at or above requiredSize. For example, a 1000x800 image with 256 gives
	 * scale 2 (1000/4 = 250 < 256), so it decodes to 500x400.
	 */
	private Bitmap decodeFile(File f,int requiredSize)
	{
		Bitmap bitmap=null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f),null,o);
			
			int scale=1;
			// Each doubling is kept only while both halved dimensions still reach requiredSize, so
			// the loop stops as soon as either side would drop below it.
			while(o.outWidth/scale/2>=requiredSize && o.outHeight/scale/2>=requiredSize) 
				scale*=2;
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize=scale;
			bitmap=BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
			Logger.logStackTrace(e);
		}
		catch (Exception e) {
			Logger.logStackTrace(e);
		}
		return bitmap;
	}
	
	/*******************************************************************************************************
	 * Function startSimulation() is used to start simulation. 
	 ******************************************************************************************************/
	
	public void startSimulation(){
		// If both fields were set, SimulateView would take precedence; when neither is set,
		// nothing happens.
		if(mSimulateView!=null)
			mSimulateView.startSimulation();
		else if (mBounceView!=null)
			mBounceView.startSimulation();
	}
	
	
	/*******************************************************************************************************
	 * Function stopSimulation() is used to stop simulation. 
	 ******************************************************************************************************/
	
	public void stopSimulation(){
		if(mSimulateView!=null)
			mSimulateView.stopSimulation();
		else if (mBounceView!=null)
			mBounceView.stopSimulation();
	}


	/**
	 * Holds whatever setAction stores, separately from the page action that readOnLoadPageAction
	 * sets.
	 */
	private String action;
	
	@Override
	public String getAction() {
		return action;
	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}



}
