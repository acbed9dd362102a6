/*
 * Builds a sprite layer from one page element's JSON. It reads the frame, the page-load action,
 * the tap handler and the sprite settings, then finds the sheet file under the book's download
 * folder and decodes it. Missing cell sizes are filled in from the sheet or, failing that, from
 * the frame. The result is a single SpriteImageView sized to the frame and offset by the frame
 * position through this layer's padding. Parse errors are logged and defaults are used, so a
 * broken element still yields a view rather than an exception. clearElements stops and releases
 * that view.
 */
package com.braletra.smacx.app.util.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.RelativeLayout;

import com.velbevel.bulbul.PageActivity;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.app.util.constants.JSONConstants;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.listeners.CustomEventListener;
import com.braletra.smacx.logging.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ImageBoxArray element with a "sprite" action: a layer holding one SpriteImageView that plays
 * the cells of a sprite sheet. The sheet is the file "spritename" (else "ImageName") in the page
 * folder; "spritecount" cells of "width" x "height" pixels, "loop" to repeat. The keys are read
 * from the element, else from the sprite action's "data". pagefx.onload.action becomes the page
 * action; touchfx.tap gets a CustomEventListener on the SpriteImageView.
 */
public class SpriteImageBox extends Layer {

	private PageActivity mContext;
	private Frame mFrame;
	private SpriteImageView mSpriteView;

	public SpriteImageBox(PageActivity context, JSONObject jObj, String bookid, String pageId) {
		super(context);
		mContext = context;
		setpageId(pageId);

		String spriteName = null;
		int spriteCount = 1;
		int cellWidth = 0;
		int cellHeight = 0;
		boolean loop = false;
		String tapType = null, tapAction = null, tapData = null;

		if (jObj != null) {
			try {
				// A missing or bad frame is only logged here; the Frame(0, 0, 0, 0) default below
				// covers it, which gives a zero-sized view.
				mFrame = new Frame(jObj.getJSONObject(JSONConstants.FRAME));
			} catch (JSONException e) {
				Logger.logStackTrace(e);
			}
			// All the remaining keys share one try block, so the first failure leaves every later
			// value at its default (one cell, size 0, no loop).
			try {
				if (jObj.has("pagefx") && jObj.getJSONObject("pagefx").has("onload")) {
					JSONObject onload = jObj.getJSONObject("pagefx").getJSONObject("onload");
					if (onload.has("action")) {
						setHasEffect(true);
						setPageAction(onload.getString("action"));
					}
				}
				if (jObj.has(JSONConstants.TOUCH_FX) && jObj.getJSONObject(JSONConstants.TOUCH_FX).has(JSONConstants.TAP)) {
					JSONObject tap = jObj.getJSONObject(JSONConstants.TOUCH_FX).getJSONObject(JSONConstants.TAP);
					// optString with a null fallback leaves tapAction null when the key is absent,
					// and tapAction alone later decides whether a touch listener is attached.
					tapType = tap.optString("type", null);
					tapAction = tap.optString("action", null);
					tapData = tap.optString("data", null);
				}
				spriteName = getSpriteValue(jObj, JSONConstants.SPRITE_NAME);
				if (spriteName == null) {
					spriteName = jObj.optString("ImageName", null);
				}
				String count = getSpriteValue(jObj, JSONConstants.SPRITE_COUNT);
				if (count != null) {
					spriteCount = Utils.parseInt(count);
				}
				String width = getSpriteValue(jObj, JSONConstants.WIDTH);
				if (width != null) {
					cellWidth = Utils.parseInt(width);
				}
				String height = getSpriteValue(jObj, JSONConstants.HEIGHT);
				if (height != null) {
					cellHeight = Utils.parseInt(height);
				}
				String loopValue = getSpriteValue(jObj, JSONConstants.LOOP);
				// Only "true" in any case, or "1", turns looping on; a missing key gives null and
				// so false.
				loop = "true".equalsIgnoreCase(loopValue) || "1".equals(loopValue);
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
		}
		if (mFrame == null) {
			mFrame = new Frame(0, 0, 0, 0);
		}

		Bitmap sheet = null;
		if (spriteName != null && spriteName.length() > 0) {
			// For example bookid "b1" and pageId "p2" give the download root followed by "b1/p2/".
			String folderPath = Constants.getDownloadRoot() + bookid + "/" + pageId + "/";
			File sheetFile = new File(folderPath + spriteName);
			// The sheet is decoded only when ImageBox.isInsideFolder accepts the file for the page
			// folder and the file exists; otherwise sheet stays null and the cell sizes come from
			// the frame.
			if (ImageBox.isInsideFolder(new File(folderPath), sheetFile) && sheetFile.exists()) {
				try {
					sheet = BitmapFactory.decodeFile(sheetFile.getAbsolutePath());
				} catch (OutOfMemoryError e) {
					Logger.logStackTrace(e);
				}
			}
		}
		// Clamped so that the width division below never divides by zero or a negative count.
		if (spriteCount < 1) {
			spriteCount = 1;
		}
		// Without cell sizes the sheet is taken as one row of spritecount cells.
		if (cellWidth <= 0) {
			// A 600x100 sheet with spritecount 6 gives 100x100 cells; with no sheet, a 200x150
			// frame gives 200x150 cells. Math.max keeps each size at least 1.
			cellWidth = sheet != null ? Math.max(1, sheet.getWidth() / spriteCount) : Math.max(1, mFrame.getFrameSizeX());
		}
		if (cellHeight <= 0) {
			cellHeight = sheet != null ? Math.max(1, sheet.getHeight()) : Math.max(1, mFrame.getFrameSizeY());
		}

		mSpriteView = new SpriteImageView(sheet, context, loop, spriteCount, cellWidth, cellHeight, mFrame);
		mSpriteView.setLayoutParams(new RelativeLayout.LayoutParams(mFrame.getFrameSizeX(), mFrame.getFrameSizeY()));
		// Only a tap action turns on the effect and the listener; a tap type or data without an
		// action is ignored.
		if (tapAction != null) {
			setHasEffect(true);
			setAction(tapAction);
			mSpriteView.setOnTouchListener(new CustomEventListener(tapType, tapAction, tapData, context, pageId));
			Log.e("CustomeEventListener", "Added CustomeEventListener listener for SpriteImageBox");
		}
		// The left offset is floored and the top offset rounded, so a position of (10.7, 20.6)
		// gives padding of 10 and 21.
		setPadding((int) Math.floor(mFrame.getFramePositionX()), Math.round(mFrame.getFramePositionY()), 0, 0);
		// Child 0 must be the SpriteImageView: PageActivity starts it from there.
		addView(mSpriteView);
	}

	/**
	 * A sprite key from the element itself, else from the data of its sprite action.
	 */
	private static String getSpriteValue(JSONObject jObj, String key) throws JSONException {
		// The element's own key wins. Otherwise touchfx.tap.data is checked before
		// pagefx.onload.data, and the first that holds the key is used. Values come back through
		// getString, so numbers arrive as text for Utils.parseInt.
		if (jObj.has(key)) {
			return jObj.getString(key);
		}
		String[][] places = { { JSONConstants.TOUCH_FX, JSONConstants.TAP }, { "pagefx", "onload" } };
		for (String[] place : places) {
			JSONObject fx = jObj.optJSONObject(place[0]);
			JSONObject event = fx != null ? fx.optJSONObject(place[1]) : null;
			JSONObject data = event != null ? event.optJSONObject("data") : null;
			if (data != null && data.has(key)) {
				return data.getString(key);
			}
		}
		return null;
	}

	/**
	 * Clear all the views/Resources used
	 */
	public void clearElements() {
		// The views are detached first; then the sprite view's animation is stopped and its
		// resources cleared.
		removeAllViews();
		if (mSpriteView != null) {
			mSpriteView.stopAnimation();
			mSpriteView.clearElements();
		}
	}
}
