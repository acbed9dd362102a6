/*
 * Builds one image layer of a page from a JSON description. It reads the frame, scale and offset,
 * the image file name, and any tap, page-load or shake effects. It then shows the image from a
 * per-book, per-page folder under the download root. When that file is missing, a worker thread
 * downloads it from the "Image" URL while a loading dialog runs on the UI thread, then decodes it
 * back on the UI thread. Decoding first subsamples by a power of two and then stretches to the
 * frame size; the frame also sets the view size and, through padding, its position.
 */
package com.braletra.smacx.app.util.factory;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.bulbul.PageActivity;
import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.listeners.CustomEventListener;
import com.braletra.smacx.listeners.ShakeEventListener;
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

/**
 * Parses the Imagebox data specified in JSONObject and creates the Imagebox
 * with specified attributes and image
 */

public class ImageBox extends Layer {

	/**
	 * Set only when the JSON has an "Image" key, and read from "ImageName"; while it stays null or
	 * empty no image is loaded.
	 */
	private String imageName;
	/**
	 * Action value that, for tap or shake, starts the gone animation with fill-after, so the view
	 * stays in its end state until another animation runs.
	 */
	private String appear = "appear";
	/**
	 * Onload action value that makes getPageFx keep the whole onload object's JSON text in
	 * voiceUrl.
	 */
	private String audio = "audio";

	private String	voiceUrl;
	/**
	 * Used for resources and for posting work to the UI thread from the download thread.
	 */
	private PageActivity mContext;
	/**
	 * Stays null when "Frame" is missing or malformed; then no layout size, padding or scaling is
	 * applied, and getScaledBitmap returns null so no bitmap is set.
	 */
	private Frame mFrame;
	private AnimImageView mImageBox;
	private int scale;
	private int offsetX;
	private int offsetY;
	private String audioUrl;
	/**
	 * Created and shown on the UI thread by DownloadFromUrl and dismissed from its finally block,
	 * so it is shared between the worker and UI threads.
	 */
	private Dialog mDialog;
	private TextView message;

	/**
	 * 
	 * @param context
	 *            context
	 * @param jObj
	 *            Image box data
	 * @param bookid
	 *            Current Book ID
	 * @param pageId
	 *            Current Page ID
	 */
	public ImageBox(PageActivity context, final JSONObject jObj,
			String bookid, String pageId) {

		super(context);
		mContext = context;
		mImageBox = new AnimImageView(mContext);
		setpageId(pageId);

		if (jObj != null) {
			try {
				// A missing or malformed "Frame" throws here and also skips the scale and offset
				// parsing, which then keep their default of 0.
				mFrame = new Frame(jObj.getJSONObject("Frame"));
				
				if(jObj.has("scale")){
					scale = jObj.getInt("scale");
				}else{
					scale =1;
				}
				// An offset of "12,4.5" gives offsetX 12, and offsetY 4, because "4.5" fails
				// integer parsing and the float fallback is truncated.
				if(jObj.has("offset")){
					String offset = jObj.getString("offset");
					setOffsetX(offset);
					setOffsetY(offset);
				}else{
					offsetX =0;
					offsetY =0;
				}
				
			} catch (JSONException e1) {
				Logger.logStackTrace(e1);
			}
			
			//Get the name of the image file
			try {

				if (jObj.has("Image")) {
					imageName =  jObj.getString("ImageName");
					Logger.info("IMAGEBOX:::::::::::::::::::::::::"+ imageName);
				}
			} catch (JSONException e1) {
				Logger.logStackTrace(e1);
			}

			//Check for any related effects
			try {

				// All three effects share one try block, so an exception in touchfx skips pagefx
				// and accelerometerfx.
				if (jObj.has("touchfx")) {
					getTouchFx(context, jObj, pageId);
				}

				if (jObj.has("pagefx")) {
					getPageFx(jObj);
				}

				if (jObj.has("accelerometerfx")) {
					getAccelerometerFx(context, jObj);
				}
			} catch (Exception e) {
				Logger.logStackTrace(e);

			}
		}

		//Load the image from the SD card, downloading it first if the file is missing
		if (imageName != null && !imageName.equals("")) {

			// Images live at downloadRoot + bookid + "/" + pageId + "/" + imageName.
			String folderPath = Constants.getDownloadRoot() + bookid
					+ "/" + getpageId() + "/";
			final String imagePath = folderPath + imageName;
			// Canonical paths catch names such as "../x.png" that resolve outside the page folder;
			// such images are neither downloaded nor read.
			if (!isInsideFolder(new File(folderPath), new File(imagePath))) {
				Logger.info("Image Not found so setting default image");
			} else if(!new File(imagePath).exists()){	
				if (jObj != null) {
					if (jObj.has("Image")) {

						String imageUrl = null;
						try {
							// The download runs on a worker thread. The file is then decoded on
							// the UI thread as if it had been on disk.
							imageUrl = jObj.getString("Image");
						}
						catch (JSONException e1) {
							Logger.logStackTrace(e1);
						}
						final String downloadUrl = imageUrl;
					
						// The constructor returns at once and the image view is added empty; the
						// bitmap is set later. Decoding is posted back with runOnUiThread because
						// the ImageView may only be changed on the UI thread. If the download
						// failed, decodeFile logs the missing file and returns null, so the view
						// stays blank.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (downloadUrl != null) {
									writeImageData(downloadUrl, imagePath);
								}
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
						try{
							Logger.info("ImagePath is:" + imagePath);
							Bitmap bmp =null;
							bmp = getScaledBitmap(decodeFile(new File(imagePath),256));
							if(mImageBox != null){
								mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);
								if (bmp != null) {
									mImageBox.setImageBitmap(bmp);
									Logger.info("Resized Image Name :"+imageName+"bmp size is "+ bmp.getWidth()+"--,--"+bmp.getHeight());
								}
							}
						}catch (Exception e) {
							Logger.logStackTrace(e);
							Logger.info("ImageBox --- Caught an exception setting default image");
						}catch (OutOfMemoryError e) {
							Logger.logStackTrace(e);
						}
									}
								});
							}
						}).start();
					}
				}
			}else{
				
				// A file already on disk is decoded synchronously on the thread running the
				// constructor.
				Bitmap bp = null;
				try{
					if(imagePath != null && imagePath.length() > 0){
						bp = decodeFile(new File(imagePath),256);
					}
					Bitmap bmp = getScaledBitmap(bp);			
					if(mImageBox != null){
						mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);
						if (bmp != null ) {
							mImageBox.setImageBitmap(bmp);
						}
					}
				}catch(Exception e){
					Logger.logStackTrace(e);
				}catch (OutOfMemoryError e) {
					Logger.logStackTrace(e);
				}
			}
			
		} else {
			Logger.info("Image Not found so setting default image");

		}
		if (mFrame != null)
			Logger.info("imageview framesize is "+ mFrame.getFrameSizeX() +"--,--"+mFrame.getFrameSizeY());
		// apply frame to view
		if (mFrame != null) {

			if(mImageBox != null){
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
						mFrame.getFrameSizeX(), mFrame.getFrameSizeY());
				mImageBox.setLayoutParams(lp2);
			}
			
			int padLeft = (int) Math.floor(mFrame.getFramePositionX());
			int padTop = Math.round(mFrame.getFramePositionY());
			setPadding(padLeft, padTop, 0, 0);
		}
		
		// Added whether or not a bitmap was set, so the layer always holds exactly this one child.
		addView(mImageBox);

	}
	
	

	/**
	 * Appending the separator stops "/a/b" from matching "/a/bc/file". An IOException while
	 * resolving paths counts as outside.
	 */
	static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			Logger.logStackTrace(e);
			return false;
		}
	}

	/**
	 * Takes the second comma-separated part of the offset. It tries integer parsing first; on
	 * NumberFormatException it parses a float and truncates toward zero.
	 */
	private void setOffsetY(String offset)
	{
		try{
			offsetY = Utils.parseInt(offset.split(",")[1].trim());
		}catch(NumberFormatException e){
			offsetY = (int) Utils.parseFloat(offset.split(",")[1].trim());
		}
	}
	
	/**
	 * Same as setOffsetY, but for the first comma-separated part.
	 */
	private void setOffsetX(String offset)
	{
		try{
			offsetX = Utils.parseInt(offset.split(",")[0].trim());
		}catch(NumberFormatException e){
			offsetX = (int) Utils.parseFloat(offset.split(",")[0].trim());
		}
	}



	/**
	 * 
	 * Scales the bitmap with the frame values
	 * 
	 * @param bp
	 * @return Bitmap Scaled bitmap based on the FrameSize
	 */
	private Bitmap getScaledBitmap(Bitmap bp) {

		Bitmap bmp = null;
		// Returns null unless there is a bitmap and a frame of positive size. The stretch ignores
		// aspect ratio, so a 500x300 bitmap in a 300x300 frame comes out 300x300.
		if (bp != null && mFrame != null && mFrame.getFrameSizeX() > 0 && mFrame.getFrameSizeY() >0){
			bmp = Bitmap.createScaledBitmap(bp, mFrame.getFrameSizeX() , mFrame.getFrameSizeY(), true);
		}

		return bmp;
	}

	/**
	 * Marks the layer as having an effect and adds it to ShakeEventListener's static view list so
	 * shake handling can reach it. An "appear" action hides the whole layer first with the gone
	 * animation.
	 */
	private void getAccelerometerFx(PageActivity context, JSONObject jObj)
			throws JSONException {

		setHasEffect(true);

		String action = null;
		JSONObject accelerometerfxObject;

		accelerometerfxObject = jObj.getJSONObject("accelerometerfx");
		Logger.info("Shake event set for image");

		if (accelerometerfxObject.has("shake")) {
			JSONObject shakeObject = accelerometerfxObject.getJSONObject("shake");

			if (shakeObject.has("action")) {
				setAction(action);
				action = shakeObject.getString("action");

				if(action.equals(appear)){

					Animation gone = AnimationUtils.loadAnimation(context,R.anim.gone);
					gone.setFillEnabled(true);
					gone.setFillAfter(true);
					startAnimation(gone);
				}

				if (action != null)
					setAction(action);
			}

			Logger.info("Shake event set for image");
			Log.e("CustomeEventListener", "Added CustomeEventListener listener");
			ShakeEventListener.getViews().add(this);

		}
	}

	/**
	 * Stores the onload action as the page action. For "audio" it keeps the whole onload object as
	 * a JSON string in voiceUrl.
	 */
	private void getPageFx(JSONObject jObj) throws JSONException {

		setHasEffect(true);


		String action = null;
		JSONObject pagefxObject;

		pagefxObject = jObj.getJSONObject("pagefx");
		Logger.info("Page event set for image");

		if (pagefxObject.has("onload")) {

			JSONObject onloadObject = pagefxObject.getJSONObject("onload");

			if (onloadObject.has("action")) {

				action = onloadObject.getString("action");

			}

			Logger.info("float event set for image");
			Log.e("CustomeEventListener", "Added CustomeEventListener listener");

			if(audio.equals(action)){

				voiceUrl = onloadObject.toString();

			}

			if (action != null)
				setPageAction(action);
		}
	}

	/**
	 * A tap with an action attaches a CustomEventListener built from type, action and data to the
	 * image view; type and data may be null. "appear" plays the gone animation on the image view
	 * only, not on the layer.
	 */
	private void getTouchFx(PageActivity context, JSONObject jObj, String pageId)
			throws JSONException {

		setHasEffect(true);
		String data = null;
		String action = null;
		String type = null;
		JSONObject touchfxObject;

		touchfxObject = jObj.getJSONObject("touchfx");

		if (touchfxObject.has("tap")) {

			JSONObject tapObject = touchfxObject.getJSONObject("tap");

			if (tapObject.has("type")) {
				type = tapObject.getString("type");
			}
			if (tapObject.has("action")) {
				action = tapObject.getString("action");

				// added a animation to remove the layer

				if(action.equals(appear)){

					if(mImageBox != null){
						Animation gone = AnimationUtils.loadAnimation(context,R.anim.gone);
						gone.setFillEnabled(true);
						gone.setFillAfter(true);
						mImageBox.startAnimation(gone);
					}
				}
			}
			if (tapObject.has("data")) {
				data = tapObject.getString("data");
			}
			if (action != null) {
				setAction(action);
				CustomEventListener listener = new CustomEventListener(type, action, data, context, pageId);
				if(mImageBox != null){
					mImageBox.setOnTouchListener(listener);
				}
				if (action != null)
					setAction(action);
				
				Log.e("CustomeEventListener",
						"Added CustomeEventListener listener for ImageBox");

			}
		}
	}

	private void writeImageData(String imageData,String filePath) {
		DownloadFromUrl(imageData, filePath);
	}

	public String getAudioUrl()
	{
		return audioUrl;
	}

	public void setAudioUrl(String url)
	{
		audioUrl = url;
	}

	/**
	 * Runs on the caller's thread, here the worker. The dialog is only queued to the UI thread, so
	 * the download can begin before it appears. Bytes are read one at a time into a buffer that
	 * starts at 50 bytes and grows. The file is written only after the whole response is read.
	 * Errors are logged, and the finally block always queues dismissal.
	 */
	public void DownloadFromUrl(String imageURL, String filePath) {
		try {
			if (mContext != null) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
				mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

				mDialog.setContentView(R.layout.loading_dialog);
				final ImageView img = (ImageView) mDialog.findViewById(R.id.loading);
				img.setBackgroundResource(R.drawable.loading_animation);

				// Starting the frame animation is posted to the view's queue so it runs after the
				// dialog's views are set up.
				img.post(new Runnable() {

					@Override
					public void run() {

						AnimationDrawable frameAnimation =
								(AnimationDrawable) img.getBackground();
						frameAnimation.start();
					}
				});
				message = (TextView) mDialog.findViewById(R.id.message);
				message.setText(mContext.getResources().getString(R.string.downloading_missing_image));

				mDialog.setCancelable(false);
				mDialog.show();
					}
				});
			}
			Logger.info("ImageBox --- DownloadFromUrl --- Download Start");
			// Spaces in the URL are sent as "+".
			imageURL = imageURL.replace(" ", "+");
			URL url = new URL(imageURL);
			
			File file = new File(filePath);
			long startTime = System.currentTimeMillis();
			Logger.info("ImageBox --- download begining");
			Logger.info("ImageBox --- download url:" + url);
			Logger.info("ImageBox --- downloaded file name:" + filePath);

			/*
			 * Open a connection to that URL.
			 */
			URLConnection ucon = url.openConnection();

			/*
			 * Define InputStreams to read from the URLConnection.
			 */
			InputStream is = ucon.getInputStream();

			BufferedInputStream bis = new BufferedInputStream(is);

			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			if (baf != null) {
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			}

			/* Write the bytes read to the file. */
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.close();
			Logger.info("ImageBox --- download ready in"
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ " sec");

		} catch (IOException e) {
			Logger.logStackTrace(e);
			Log.d("ImageManager", "Error: " + e);
		}catch (Exception e) {
			Logger.logStackTrace(e);

		}finally{

			if (mContext != null) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Show and dismiss are both queued to the UI thread from the same worker,
						// in that order, so the dialog has been shown by the time this runs. The
						// check only guards against a failed show.
						if(mDialog != null && mDialog.isShowing()){
							mDialog.dismiss();
							Logger.info("ImageBox --- DownloadFromUrl --- Download End");
						}
					}
				});
			}

		}

	}

	/**
	 * Decodes in two passes. The first reads only the bounds. The loop doubles the sample size
	 * while both halved dimensions stay at least requiredSize. For 2000x1200 with 256: scale 1
	 * gives 1000,600, so scale becomes 2; that gives 500,300, so scale becomes 4; that gives 250,
	 * which is below 256, so it stops. The result is decoded at 500x300. An image under 512 pixels
	 * on either side decodes at full size. Any failure returns null.
	 */
	private Bitmap decodeFile(File f, int requiredSize){
		Bitmap bitmap = null;
		try {

			// decode image size

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			o.inScaled = true;
			o.inDither = false;                     //Disable Dithering mode
			o.inPreferredConfig = Bitmap.Config.RGB_565;
			o.inPreferQualityOverSpeed = false;
			o.inPurgeable = true;
			o.inInputShareable = true; 

			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;

			while (true) {
				if (width_tmp / scale / 2 < requiredSize|| height_tmp / scale / 2 < requiredSize) {
					break;
				}
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);

		} catch (FileNotFoundException e) {
			Logger.logStackTrace(e);
		}catch (Exception e) {
			Logger.logStackTrace(e);
		}catch (OutOfMemoryError e) {
			Logger.logStackTrace(e);
		}
		return bitmap;

	}


	/**
	 * Clear all the views/Resources used
	 */
	public void clearElements() {
		// Detaches the children first, then lets the image view release its own resources.
		removeAllViews();
		if(mImageBox != null){
			mImageBox.clearElements();
		}
	}

}
