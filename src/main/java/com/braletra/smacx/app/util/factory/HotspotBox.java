/*
 * Builds a page hotspot from a JSON description: a small point image plus a callout holding an
 * optional picture and text. The constructor reads the frame, text and image name, and attaches
 * touch effects through CustomEventListener and shake effects through ShakeEventListener. It then
 * loads the picture from the page's download folder, or, if the file is missing, downloads it on a
 * worker thread through DownloadFromUrl and decodes it back on the UI thread. decodeFile
 * subsamples the picture before it is scaled to 250 by 150, and the frame position decides whether
 * the callout sits above or below the point and to its left or right. clearElements releases the
 * downloaded bitmap and removes the views.
 */
package com.braletra.smacx.app.util.factory;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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
 * Lays out as a Layer whose padding places the hotspot at its frame position; it holds one
 * FrameLayout containing the callout and the 40 by 40 point.
 */
public class HotspotBox extends Layer {
	private TextView mTextBox;
	private TextView message;
	private ImageView mImageBox;
	private ImageView mTransparentImage;
	private PageActivity mContext;
	private LinearLayout mCallOutLayout;
	private FrameLayout mHotSpotLayout;
	private String mCalloutText;
	private int offsetX, offsetY;
	private Frame mFrame;
	private int scale;
	private String imageName;
	/**
	 * Tap and shake actions are compared against this value; an "appear" action means its target
	 * must start hidden.
	 */
	private String appear = "appear";
	/**
	 * Loading dialog created and shown by DownloadFromUrl on the UI thread and dismissed in its
	 * finally block; it is only touched inside UI-thread runnables.
	 */
	private Dialog mDialog;

	/**
	 * Set only on the download path, from the UI thread, and recycled by clearElements; the
	 * direct-load path keeps its bitmap in a local variable.
	 */
	private Bitmap mImageBoxBitmap;
	
	/**
	 * jObj may be null: then no frame or image is read, the view gets no padding and the callout
	 * uses the below-right layout. bookid and pageId form the image folder path.
	 */
	public HotspotBox(PageActivity context, JSONObject jObj, String bookid, String pageId) {
		super(context);
		this.setpageId(pageId);
		this.mContext = context;
		mTextBox = new TextView(mContext);
		mImageBox = new ImageView(mContext);
		mTransparentImage = new ImageView(mContext);
		mCallOutLayout = new LinearLayout(mContext);
		mHotSpotLayout = new FrameLayout(mContext);
		mCalloutText = "";

		// reading frame element: required
		if (jObj != null) {
			try {
				// A missing or malformed "Frame" throws here and skips scale and offset too,
				// leaving mFrame null, which later routes layout to the no-padding case.
				mFrame = new Frame(jObj.getJSONObject("Frame"));
				if (jObj.has("scale"))
					scale = jObj.getInt("scale");
				else {
					scale = 1;
				}

				if (jObj.has("offset")) {
					String offset = jObj.getString("offset");// "x,y"
					// Both setters split the same string: the first part is x and the second is y.
					setOffsetX(offset);
					setOffsetY(offset);
					offsetX = 0;
					offsetY = 0;
				}
			} catch (JSONException e) {
				Logger.logStackTrace(e);
			}

			try {
				if (jObj.has("ImageName")) {
					imageName = jObj.getString("ImageName");
				}
				if (jObj.has("Text")) {
					mCalloutText = jObj.getString("Text");
				}
			} catch (JSONException e) {
				Logger.logStackTrace(e);
			}

			// default callout listener, used when no touch effect is defined
			try {

				// Default wiring: the callout gets a "gone" animation with fill-after so it stays
				// in its hidden end state, and is handed to a listener whose action is "appear".
				if (mTransparentImage != null) {
					CustomEventListener calloutListener = new CustomEventListener("", "appear", "", context, pageId);
					if (mCallOutLayout != null) {
						Animation gone = AnimationUtils.loadAnimation(context, R.anim.gone);
						gone.setFillEnabled(true);
						gone.setFillAfter(true);
						mCallOutLayout.startAnimation(gone);
						calloutListener.setCallOut(mCallOutLayout);
					}
					mTransparentImage.setOnTouchListener(calloutListener);
				}

				// A tap effect replaces the default listener, but only when the tap object has an
				// action; type and data may stay null.
				if (jObj.has("touchfx")) {

					setHasEffect(true);
					JSONObject touchfxObject = jObj.getJSONObject("touchfx");
					if (touchfxObject.has("tap")) {

						String data = null, action = null, type = null;
						JSONObject tapObject = touchfxObject.getJSONObject("tap");
						if (tapObject.has("type")) {
							type = tapObject.getString("type");

						}

						if (tapObject.has("action")) {
							action = tapObject.getString("action");
							if (action.equals(appear)) {
								Animation gone = AnimationUtils.loadAnimation(context, R.anim.gone);
								gone.setFillEnabled(true);
								gone.setFillAfter(true);
								if (mCallOutLayout != null)
									mCallOutLayout.startAnimation(gone);
							}

						}
						if (tapObject.has("data")) {
							data = tapObject.getString("data");

						}
						if (action != null) {
							// check for callout touch effect
							CustomEventListener listener = new CustomEventListener(type, action, data, context, pageId);
							if (mTransparentImage != null) {
								if (mCallOutLayout != null) {
									listener.setCallOut(mCallOutLayout);
								}
								mTransparentImage.setOnTouchListener(listener);
							}

							Log.e("CustomeEventListener", "Added CustomeEventListener listener for HotSpot");
						}

					}

				}
				// Shake effects act on this whole view rather than the callout: an "appear" action
				// hides the view with the same fill-after animation, and the view joins
				// ShakeEventListener's shared list.
				if (jObj.has("accelerometerfx")) {

					setHasEffect(true);
					JSONObject accelerometerfxObject = jObj.getJSONObject("accelerometerfx");
					Logger.info("Shake event set for image");
					if (accelerometerfxObject.has("shake")) {
						String action = null;
						JSONObject shakeObject = accelerometerfxObject.getJSONObject("shake");

						if (shakeObject.has("action")) {
							action = shakeObject.getString("action");
							if (action.equals(appear)) {
								Animation gone = AnimationUtils.loadAnimation(context, R.anim.gone);
								gone.setFillEnabled(true);
								gone.setFillAfter(true);
								this.startAnimation(gone);
							}

						}
						Logger.info("Shake event set for image");
						Log.e("CustomeEventListener", "Added CustomeEventListener listener");
						if (action != null) {
							// attach the action to this view instead of the whole screen
							this.setAction(action);
						}

						// adding view to the sensor event list
						ShakeEventListener.getViews().add(this);

					}

				}

			} catch (Exception e) {
				// Any failure in the effect parsing is only logged, and whatever listener was set
				// before the failure stays in place.
				Logger.logStackTrace(e);
			}

		}
		String imagePath;
		String empty = "";

		// Without an image name the callout shows only text.
		if ((imageName == null) || imageName.equals(empty)) {
			Logger.info("Image Not found so setting default image");
		} else {

			// Example: root ".../books/", bookid "b1", page "p3" and name "a.png" give
			// ".../books/b1/p3/a.png".
			imagePath = Constants.getDownloadRoot() + bookid + "/" + this.getpageId() + "/" + imageName;
			final String hotspotImagePath = imagePath;
			File hotSpotimageFile = new File(imagePath);

			// Checked before any read or download, so a name such as "../x.png" that resolves
			// outside the page folder is skipped.
			if (!isInsideFolder(new File(Constants.getDownloadRoot() + bookid + "/" + this.getpageId()), hotSpotimageFile)) {
				Logger.info("Image name points outside the page folder: " + imageName);
			} else if (!hotSpotimageFile.exists()) {

				if (jObj != null) {
					if (jObj.has("Image")) {
						String imageUrl = null;
						try {
							// The "Image" value is used as the URL that the missing file is
							// downloaded from, on a worker thread; the file is then decoded on
							// the UI thread.
							imageUrl = jObj.getString("Image");
						} catch (JSONException e) {
							Logger.logStackTrace(e);
						}
						final String downloadUrl = imageUrl;

						// Network and file writes run off the UI thread; decoding and setting the
						// view are posted back with runOnUiThread after writeImageData returns,
						// whether or not it succeeded.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (downloadUrl != null) {
									writeImageData(downloadUrl, hotspotImagePath);
								}
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
						try {
							Logger.info("ImagePath is:" + hotspotImagePath);

							// If the download failed the file is absent, decodeFile logs and
							// returns null, and the image box stays empty.
							Bitmap bp = decodeFile(new File(hotspotImagePath), 256);
							mImageBoxBitmap = null;
							if (bp != null) {
								// The output is always 250 by 150 regardless of aspect ratio;
								// decodeFile's subsampling only keeps the intermediate bitmap
								// small.
								mImageBoxBitmap = Bitmap.createScaledBitmap(bp, 250, 150, true);
							}
							if (mImageBox != null) {
								mImageBox.setScaleType(ScaleType.CENTER);
								if (mImageBoxBitmap != null) {
									mImageBox.setImageBitmap(mImageBoxBitmap);
									Logger.info("bmp size is " + mImageBoxBitmap.getWidth() + "--,--" + mImageBoxBitmap.getHeight());
								}
							}
						} catch (Exception e) {
							Logger.logStackTrace(e);
							Logger.info("HotSpot --- Caught an exception setting default image");
						} catch (OutOfMemoryError ex) {
							Logger.logStackTrace(ex);
						}
									}
								});
							}
						}).start();
					}
				}

			} else {
				// File already present: it is decoded synchronously with the same 256 target and
				// 250 by 150 scaling; bmp may be null, which leaves the image view without a
				// bitmap.
				Bitmap bp = null;
				Bitmap bmp = null;
				try {
					if ((imagePath != null) && (imagePath.length() > 0)) {
						bp = decodeFile(new File(imagePath), 256);

					}
					if (bp != null) {
						bmp = Bitmap.createScaledBitmap(bp, 250, 150, true);
					}
					if (mImageBox != null) {
						mImageBox.setScaleType(ScaleType.CENTER);
						mImageBox.setImageBitmap(bmp);
					}

				} catch (Exception e) {
					Logger.logStackTrace(e);
				}

				catch (OutOfMemoryError ex) {
					Logger.logStackTrace(ex);
				}

			}
		}

		if (mTextBox != null) {
			if (mCalloutText != null)
				mTextBox.setText(mCalloutText);
			mTextBox.setTextColor(Color.BLACK);
			// Example: a scaling factor of 2.36 gives textFactor 2.0 and a text size of 31; a
			// factor of 1.18 gives 15.
			float textFactor = (float) (Constants.getScallingFactor() / 1.18);
			mTextBox.setTextSize((textFactor*16) - 1 );
		}
		// The -1 default sends a missing frame into the lower branch.
		float positionY = -1;
		if (mFrame != null)
			positionY = mFrame.getFramePositionY() - 210;
		int calloutSelection;
		// The callout goes above the point when the frame is at least 210 pixels from the top: top
		// padding becomes y minus 210 and the point is pinned to the bottom of the hotspot layout.
		if (positionY >= 0) {

			// If 350 pixels fit right of x within Constants.getResultX(), the callout extends
			// right; otherwise padding starts 350 to the left. Example: x 500 and width 800 give
			// 850 > 800, so left padding 150 and selection -1.
			if ((mFrame.getFramePositionX() + 350) <= Constants.getResultX()) {
				this.setPadding((int) Math.floor(mFrame.getFramePositionX()), Math.round(mFrame.getFramePositionY()) - 210, 0, 0);

				calloutSelection = 1;
			} else {
				this.setPadding((int) Math.floor(mFrame.getFramePositionX()) - 350, Math.round(mFrame.getFramePositionY()) - 210, 0, 0);
				calloutSelection = -1;
			}

			if (mTextBox != null) {
				mTextBox.setGravity(Gravity.CENTER);
				mTextBox.setPadding(20, 0, 20, 10);
				mTextBox.setWidth(300);

			}
			if (mImageBox != null) {

				mImageBox.setPadding(0, 10, 0, 0);
			}
			if (mContext != null)
				if (mCallOutLayout != null) {
					mCallOutLayout.setOrientation(LinearLayout.VERTICAL);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(40, 40);

					// The point's gravity mirrors the callout: it sits in the bottom corner on the
					// side where x lies, so bottom-left when the callout extends right.
					if (calloutSelection == 1) {
						mCallOutLayout.setBackgroundResource(R.drawable.toprightcallout);
						params.gravity = Gravity.BOTTOM | Gravity.LEFT;
					} else if (calloutSelection == -1) {
						mCallOutLayout.setBackgroundResource(R.drawable.topleftcallout);
						params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
					}
					// Image first, then text, in the vertical callout; the point is added after
					// the callout, so the FrameLayout draws it on top.
					mCallOutLayout.addView(mImageBox, 0);
					mCallOutLayout.addView(mTextBox, 1);
					mTransparentImage.setImageResource(R.drawable.hotspot_point);
					mHotSpotLayout.addView(mCallOutLayout);
					mHotSpotLayout.addView(mTransparentImage, params);
					this.addView(mHotSpotLayout);

				}

		} else {
			// With no frame there is no padding and the right-extending, below layout is used.
			if (mFrame == null) {
				calloutSelection = 1;
			} else if ((mFrame.getFramePositionX() + 350) <= Constants.getResultX()) {
				this.setPadding((int) Math.floor(mFrame.getFramePositionX()), Math.round(mFrame.getFramePositionY()), 0, 0);

				calloutSelection = 1;
			} else {
				this.setPadding((int) Math.floor(mFrame.getFramePositionX() - 350), Math.round(mFrame.getFramePositionY()), 0, 0);
				calloutSelection = -1;
			}

			if (mTextBox != null) {
				mTextBox.setGravity(Gravity.CENTER);
				mTextBox.setPadding(20, 0, 20, 10);
				mTextBox.setWidth(300);

			}
			if (mImageBox != null) {

				mImageBox.setPadding(0, 10, 0, 0);
			}
			if (mContext != null) {

				if (mCallOutLayout != null) {
					mCallOutLayout.setOrientation(LinearLayout.VERTICAL);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(40, 40);

					// Below the point the mirror image applies: the point sits in the top corner
					// on x's side.
					if (calloutSelection == 1) {
						mCallOutLayout.setBackgroundResource(R.drawable.bottomrightcallout);
						params.gravity = Gravity.TOP | Gravity.LEFT;
					} else if (calloutSelection == -1) {
						mCallOutLayout.setBackgroundResource(R.drawable.bottomleftcallout);
						params.gravity = Gravity.TOP | Gravity.RIGHT;
					}
					mCallOutLayout.addView(mImageBox, 0);
					mCallOutLayout.addView(mTextBox, 1);
					mTransparentImage.setImageResource(R.drawable.hotspot_point);

					mHotSpotLayout.addView(mCallOutLayout);
					mHotSpotLayout.addView(mTransparentImage, params);
					this.addView(mHotSpotLayout);

				}

			}

		}

	}

	/**
	 * Parses the second comma-separated part; if the integer parse throws NumberFormatException it
	 * retries as a float and truncates, so "10, 4.8" gives 4.
	 */
	private void setOffsetY(String offset) {
		try {
			offsetY = Utils.parseInt(offset.split(",")[1].trim());
		} catch (NumberFormatException e) {
			offsetY = (int) Utils.parseFloat(offset.split(",")[1].trim());
		}
	}

	/**
	 * Same rule for the first part: "12.9,3" gives 12.
	 */
	private void setOffsetX(String offset) {
		try {
			offsetX = Utils.parseInt(offset.split(",")[0].trim());
		} catch (NumberFormatException e) {
			offsetX = (int) Utils.parseFloat(offset.split(",")[0].trim());
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links; the trailing separator keeps a sibling such
	 * as "p30" from matching base "p3". Returns false when canonicalisation throws.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			Logger.logStackTrace(e);
			return false;
		}
	}

	private void writeImageData(String imageData, String fileName) {
		DownloadFromUrl(imageData, fileName);
	}

	/**
	 * Shows a loading dialog on the UI thread, reads the whole response into memory, then writes it to
	 * fileName. The finally block always dismisses the dialog, even if the download fails.
	 */
	public void DownloadFromUrl(String imageURL, String fileName) {
		try {

			// Runs on the worker thread, so the dialog is posted to the UI thread and the download
			// does not wait for it to appear.
			if (mContext != null) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
				mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				mDialog.setContentView(R.layout.loading_dialog);
				final ImageView img = (ImageView) mDialog.findViewById(R.id.loading);
				img.setBackgroundResource(R.drawable.loading_animation);

				// Posted through img.post so the frame animation starts from the view's queue
				// after show has run in this same runnable.
				img.post(new Runnable() {
					@Override
					public void run() {
						AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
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

			Logger.info("HotSpot --- DownloadFromUrl --- Download Start");
			URL url = new URL(imageURL);

			File file = new File(fileName);

			long startTime = System.currentTimeMillis();
			Logger.info("HotSpot --- download begining");
			Logger.info("HotSpot --- download url:" + url);
			Logger.info("HotSpot --- downloaded file name:" + fileName);

			/* Open a connection to that URL. */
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
			// The whole body is held in memory before the file is opened, so a failed read creates
			// no file.
			if (baf != null) {
				int current = 0;
				// One byte per call; BufferedInputStream keeps these reads from hitting the
				// connection each time.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			}

			/* Write the bytes read to the file. */
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.close();
			// Integer division: 1999 ms is logged as 1 sec.
			Logger.info("HotSpot --- download ready in" + ((System.currentTimeMillis() - startTime) / 1000) + " sec");

		} catch (IOException e) {
			Logger.logStackTrace(e);
			Log.d("ImageManager", "Error: " + e);
		} 		catch (Exception e) {
			Logger.logStackTrace(e);
		} 		finally {
			// Show and dismiss are both posted from this thread to the UI queue, so dismiss runs
			// after show; the null and isShowing checks cover a dialog that was never created.
			if (mContext != null) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
							Logger.info("HotSpot --- DownloadFromUrl --- Download End");
						}
					}
				});
			}
		}

	}

	/**
	 * Returns null if the file cannot be opened or decoded or memory runs out; errors are only
	 * logged.
	 */
	private Bitmap decodeFile(File f, int maxSize) {
		Bitmap bitmap = null;
		try {

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// First pass reads only the dimensions into o, allocating no pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);
			int scaleValue = 1;

			// Doubles scaleValue while both halved sampled sides stay at least maxSize. Example:
			// 2000 by 1200 with 256: 1000,600 gives 2; 500,300 gives 4; 250 < 256 stops, so
			// inSampleSize 4 yields about 500 by 300.
			while (true) {
				if (((o.outWidth / scaleValue) / 2 < maxSize) || ((o.outHeight / scaleValue) / 2 < maxSize))

					break;

				scaleValue *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// Non-positive bounds from a failed first pass stop the loop at once, leaving
			// inSampleSize 1.
			o2.inSampleSize = scaleValue;
			bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);

		} catch (FileNotFoundException e) {
			Logger.logStackTrace(e);
		} 		catch (Exception e) {
			Logger.logStackTrace(e);
		} 		catch (OutOfMemoryError error) {
			Logger.logStackTrace(error);
		}
		return bitmap;
	}

	/**
	 * Recycles only the downloaded bitmap and nulls the field, so a second call skips it; then
	 * detaches all child views and requests garbage collection.
	 */
	public void clearElements() {
		if (mImageBoxBitmap != null && !mImageBoxBitmap.isRecycled()) {
			mImageBoxBitmap.recycle();
			mImageBoxBitmap = null;
		}

		this.removeAllViews();
		System.gc();
	}
}
