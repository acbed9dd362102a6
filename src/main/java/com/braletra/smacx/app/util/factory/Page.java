package com.braletra.smacx.app.util.factory;

import android.content.Context;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.velbevel.bulbul.PageActivity;
import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.PageBean;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.listeners.CustomEventListener;
import com.braletra.smacx.listeners.ShakeEventListener;
import com.braletra.smacx.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page extends FrameLayout {

	private PageActivity context;
	private PageBean pageBean = null;
	/**
	 * Action names from the effect JSON; getBounceEffect, tapEffect and acceleratorEffect compare
	 * them with equals, so the match is exact and case-sensitive.
	 */
	private String sfloat = "float";

	private String bounce = "bounce";
	private String audio = "audio";
	private String sprite = "sprite";
	private String appear = "appear";

	private String bookID;

	private static final String TAG = Page.class.getSimpleName();

	private int pageNumber = 0;

	/**
	 * Keeps the last JSON passed to getPageBean, so it holds the same object the page was built
	 * from.
	 */
	JSONObject pageJsonObj = null;

	private Locale current = getResources().getConfiguration().locale;
	/**
	 * Holds the JSON of the text box being built; each getTextBox call overwrites it.
	 */
	private JSONObject textBoxObject;

	private String audioUrl;
	private List<String> voiceUrls;
	/** This page's views with a shake effect; PageActivity hands them to the shake listener when the page shows. */
	private List<View> shakeViews = new ArrayList<View>();
	/**
	 * Effect codes that getBounceEffect returns and the add* switches act on; MDEFAULT means no
	 * float, bounce or sprite action was found.
	 */
	private final static int MDEFAULT = -1;
	private final static int MFLOAT = 0;
	private final static int MBOUNCE = 1;
	private final static int MSPRITE = 2;


	int x;

	/**
	 * The steps must run in this order: the shake list is swapped during parsing, the bean is
	 * sorted before any view is added, and addViewsToPage reads the sorted bean.
	 */
	public Page(PageActivity context, JSONObject pageJsonObject, String bookID, int pageNo) {
		super(context);
		this.context = context;
		this.bookID=bookID;
		voiceUrls = new ArrayList<String>();
		// Saves the list of the page now on screen before getPageBean replaces it, so that
		// building a page ahead of time does not take over the shake handling of the visible page.
		List<View> shownPageShakeViews = ShakeEventListener.getViews();
		this.pageBean = getPageBean(pageJsonObject);
		ShakeEventListener.setViews(shownPageShakeViews);
		this.pageBean = sortLayers(pageBean);
		pageNumber = pageNo;
		addViewsToPage(this.pageBean);
		Log.i("PAGE", "Page FrameLayout -Constructor-" + pageNumber);
	}

	// Returns a copy of the bean with its layers ordered by ascending zIndex
	private PageBean sortLayers(PageBean sourceBean) {
		// Stays null when sourceBean is null, and the constructor then adds no views.
		PageBean newSortedPageBean =null;
		if(sourceBean != null){
			newSortedPageBean = new PageBean();
			newSortedPageBean.setId(sourceBean.getId());
			Logger.info("Before sorting layers "+ sourceBean.getLayers().size());
			int[] zIndexArray = new int[sourceBean.getLayers().size()];
			Logger.info("zIndex before Sorting ");
			for (int i = 0; i < sourceBean.getLayers().size(); i++) {
				zIndexArray[i] = sourceBean.getLayers().get(i).getzIndex();
				Logger.info("layer number "+ zIndexArray[i]);
			}
			// Example: layers with zIndex 3, 1 and 2 give the array [3,1,2], which sorts to
			// [1,2,3]; each value is then looked up in the source bean, and the matching layers
			// are appended in that order.
			zIndexArray = bubbleSrt(zIndexArray, zIndexArray.length);
			for (int i = 0; i < zIndexArray.length; i++) {
				Logger.info("getting layer with zIndex "+ zIndexArray[i]);
				Layer layer = sourceBean.getLayerWithZindex(zIndexArray[i]);
				// A zIndex with no matching layer is skipped rather than adding null.
				if(layer !=null){
					newSortedPageBean.getLayers().add(layer);
				}
			}

			Logger.info("After sorting layers"+ newSortedPageBean.getLayers().size());
		}
		return newSortedPageBean;
	}

	/**
	 * Sorts the first range entries of array in place, in ascending order, and returns the same
	 * array. Each outer pass moves the largest remaining value to the end. Example: [3,1,2]
	 * becomes [1,3,2] and then [1,2,3] in the first pass. With range 0 or 1 the array comes back
	 * unchanged.
	 */
	public static int[] bubbleSrt (int[] array, int range) {
		for(int i = 0; i < range; i++ )
			for(int j = 1; j < (range - i); j++ )
				if( array[j-1] > array[j] ) {
					int temp   = array[j-1];
					array[j-1] = array[j];
					array[j]   = temp;
				}
		return array;
	}

	private void addViewsToPage(PageBean pageBean) {
		// Clears any existing children first, so calling this again rebuilds the page rather than
		// stacking views.
		removeAllViews();
		if(pageBean != null){
			Logger.info("layer size is "+pageBean.getLayers().size());
			for (int i = 0; i < pageBean.getLayers().size(); i++) {          
				try {
					// FrameLayout draws its children in the order they were added, so the layer
					// with the highest zIndex, added last, is drawn on top.
					addView(pageBean.getLayers().get(i));
				} catch (Exception e) {
					// A layer that fails to attach is logged and skipped; the remaining layers are
					// still added.
					Logger.logStackTrace(e);
				}

			}
		}



	}

	private PageBean getPageBean(JSONObject pageJsonObject) {
		pageJsonObj = pageJsonObject;
		PageBean pageBeanResult = null;
		// While parsing, the shared shake list is this page's own list, because getSimulateBox and
		// acceleratorEffect add to it; the constructor then puts back the shown page's list.
		ShakeEventListener.setViews(shakeViews);
		if (pageJsonObject != null) {
			pageBeanResult = new PageBean();

			// The page id set here is passed to every box as its id, so it has to be read before
			// any layer is built.
			if (pageJsonObject.has("id")) {
				try {
					pageBeanResult.setId(pageJsonObject.getString("id"));
				} catch (NumberFormatException e) {
					Logger.logStackTrace(e);
				} catch (JSONException e) {
					Logger.logStackTrace(e);
				}
			}

			// For each kind of box, the single-object key wins over the array key; a page carrying
			// both uses only the single object. The categories are read in the order text, image,
			// hotspot, YouTube, but sortLayers reorders them afterwards.
			if (pageJsonObject.has("TextBox")) {
				addTextBox(pageJsonObject, pageBeanResult);
			} else if (pageJsonObject.has("TextBoxArray")) {
				addTextBoxArray(pageJsonObject, pageBeanResult);
			}

			if (pageJsonObject.has("ImageBox")) {
				addImageBox(pageJsonObject, pageBeanResult);
			} else if (pageJsonObject.has("ImageBoxArray")) {
				addImageBoxArray(pageJsonObject, pageBeanResult);
			}

			if (pageJsonObject.has("HotspotBox")) {
				try {
					JSONObject imageBoxJson = pageJsonObject.getJSONObject("HotspotBox");
					pageBeanResult.getLayers().add(getHotspotBox(
							pageBeanResult.getId(),
							imageBoxJson));
				} catch (JSONException e) {
					Logger.logStackTrace(e);
				}
			} else if (pageJsonObject.has("HotspotBoxArray")) {
				try {
					JSONArray jsonArray = pageJsonObject
							.getJSONArray("HotspotBoxArray");
					for (int i = 0; i < jsonArray.length(); i++) {
						pageBeanResult.getLayers().add(getHotspotBox(
								pageBeanResult.getId(),
								jsonArray.getJSONObject(i)));
					}
				} catch (JSONException e) {
					Logger.logStackTrace(e);
				}
			}
			if (pageJsonObject.has("YoutubeBox")) {
				addYoutubeBox(pageJsonObject, pageBeanResult);
			} else if (pageJsonObject.has("YoutubeBoxArray")) {
				addYoutTubeBoxArray(pageJsonObject, pageBeanResult);
			}


		}
		return pageBeanResult;
	}

	/**
	 * Float and bounce actions become sensor-driven GravityBox layers, a sprite action adds
	 * nothing, and anything else becomes a YoutubeBox. A JSONException stops the loop, so the
	 * elements after the bad one are dropped.
	 */
	private void addYoutTubeBoxArray(JSONObject pageJsonObject, PageBean pageBean) {
		try {
			JSONArray jsonArray = pageJsonObject
					.getJSONArray("YoutubeBoxArray");
			for (int i = 0; i < jsonArray.length(); i++) {
				int bounceEffect = getBounceEffect(jsonArray.getJSONObject(i));
				switch (bounceEffect) {
				case MFLOAT:
					pageBean.getLayers().add(
							getSimulateBox(pageBean.getId(),
									jsonArray.getJSONObject(i), MFLOAT));
					break;
				case MBOUNCE:
					pageBean.getLayers().add(
							getSimulateBox(pageBean.getId(),
									jsonArray.getJSONObject(i), MBOUNCE));
					break;
				case MSPRITE:
					break;
				case MDEFAULT:
					pageBean.getLayers().add(getYoutubeBox(
							pageBean.getId(),
							jsonArray.getJSONObject(i)));
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			Logger.logStackTrace(e);
		}
	}

	private void addYoutubeBox(JSONObject pageJsonObject, PageBean pageBean) {
		try {
			JSONObject imageBoxJson = pageJsonObject
					.getJSONObject("YoutubeBox");
			int bounceEffect = getBounceEffect(imageBoxJson);
			// Same dispatch as the array form; a sprite action on the single object adds no layer.
			switch (bounceEffect) {
			case MFLOAT:
				pageBean.getLayers().add(
						getSimulateBox(pageBean.getId(), imageBoxJson, MFLOAT));
				break;
			case MBOUNCE:
				pageBean.getLayers().add(
						getSimulateBox(pageBean.getId(), imageBoxJson, MBOUNCE));
				break;
			case MSPRITE:
				break;
			case MDEFAULT:
				pageBean.getLayers().add(
						getYoutubeBox(pageBean.getId(), imageBoxJson));
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			Logger.logStackTrace(e);
		}
	}

	/**
	 * The only path that builds sprite layers: a sprite action here becomes a SpriteImageBox,
	 * while the single ImageBox form drops it.
	 */
	private void addImageBoxArray(JSONObject pageJsonObject, PageBean pageBean) {
		try {
			JSONArray jsonArray = pageJsonObject
					.getJSONArray("ImageBoxArray");
			
			Log.i("ImageBoxArray --->  ", "ImageBoxArray ---->"+jsonArray);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				int bounceEffect = getBounceEffect(jsonArray.getJSONObject(i));
				switch (bounceEffect) {
				case MFLOAT:
					Log.i("  --->  ", "FLOAT");
					pageBean.getLayers().add(
							getSimulateBox(pageBean.getId(),
									jsonArray.getJSONObject(i), MFLOAT));
					break;
				case MBOUNCE:
					Log.i("  --->  ", "BOUNCE");
					pageBean.getLayers().add(
							getSimulateBox(pageBean.getId(),
									jsonArray.getJSONObject(i), MBOUNCE));
					break;
				case MSPRITE:
					Logger.info("SPRITE r added");
					pageBean.getLayers().add(
							getSpriteBox(pageBean.getId(),
									jsonArray.getJSONObject(i)));
					break;
				case MDEFAULT:
					Log.i("  --->  ", "DEFAULT");
					pageBean.getLayers().add(
							getImageBox(pageBean.getId(),
									jsonArray.getJSONObject(i)));
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			Logger.logStackTrace(e);
		}
	}

	private void addImageBox(JSONObject pageJsonObject, PageBean pageBean) {
		try {
			JSONObject imageBoxJson = pageJsonObject
					.getJSONObject("ImageBox");
			int bounceEffect = getBounceEffect(imageBoxJson);
			switch (bounceEffect) {
			case MFLOAT:
				pageBean.getLayers().add(
						getSimulateBox(pageBean.getId(), imageBoxJson, MFLOAT));
				break;
			case MBOUNCE:
				pageBean.getLayers().add(
						getSimulateBox(pageBean.getId(), imageBoxJson, MBOUNCE));
				break;
			case MSPRITE:
				break;
			case MDEFAULT:
				pageBean.getLayers().add(
						getImageBox(pageBean.getId(), imageBoxJson));
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			Logger.logStackTrace(e);
		}
	}

	private void addTextBoxArray(JSONObject pageJsonObject, PageBean pageBean) {
		try {
			JSONArray jsonArray = pageJsonObject
					.getJSONArray("TextBoxArray");
			for (int i = 0; i < jsonArray.length(); i++) {
				// called for its side effect of collecting audio urls
				getBounceEffect(jsonArray.getJSONObject(i));
				pageBean.getLayers().add(
						getTextBox(pageBean.getId(), jsonArray.getJSONObject(i)));

			}
		} catch (JSONException e) {
			Logger.logStackTrace(e);
		}
	}

	private void addTextBox(JSONObject pageJsonObject, PageBean pageBean) {
		try {
			pageBean.getLayers().add(
					getTextBox(pageBean.getId(), pageJsonObject
							.getJSONObject("TextBox")));
		} catch (JSONException e) {
			Logger.logStackTrace(e);
		}
	}

	public PageBean getPageBean() {
		return pageBean;
	}

	public List<View> getShakeViews() {
		return shakeViews;
	}

	// Determines the layer's effect type and records any audio effect it declares
	private int getBounceEffect(JSONObject imageBoxJson) {
		try {
			if (imageBoxJson.has("accelerometerfx")) {
				JSONObject accelerometerfxObject = imageBoxJson
						.getJSONObject("accelerometerfx");
				Logger.info("Shake event set for image");
				if (accelerometerfxObject.has("shake")) {
					JSONObject shake = accelerometerfxObject
							.getJSONObject("shake");
					if (shake.has("action")) {
						String action = shake.getString("action");
						// Only the float and bounce actions count under shake; a sprite here falls
						// through to MDEFAULT.
						if (action.equals(sfloat)) {
							return MFLOAT;
						} else if (action.equals(bounce)) {
							return MBOUNCE;
						}
					}
				}
			} else if (imageBoxJson.has("pagefx")
					|| imageBoxJson.has("touchfx")) {
				JSONObject pagfx = null;
				JSONObject tapObject = null;
				if (imageBoxJson.has("touchfx"))
					pagfx = imageBoxJson.getJSONObject("touchfx");
				else if (imageBoxJson.has("pagefx"))
					pagfx = imageBoxJson.getJSONObject("pagefx");
				if (pagfx != null) {
					if (pagfx.has("tap"))
						tapObject = pagfx.getJSONObject("tap");
					else if (pagfx.has("onload"))
						tapObject = pagfx.getJSONObject("onload");
					if (tapObject.has("action")) {
						String action = tapObject.getString("action");
						Logger.info("action" + tapObject);
						if (action.equals(audio)) {
							if (!pagfx.has("tap")) {
								voiceUrls.add(pagfx.toString());
							} else {
								audioUrl = pagfx.toString();
							}
						}
						if (action.equals(sfloat)) {
							return MFLOAT;
						} else if (action.equals(bounce)) {
							return MBOUNCE;
						} else if (action.equals(sprite)) {
							return MSPRITE;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);

		}
		return MDEFAULT;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String url) {
		this.audioUrl = url;
	}

	public List<String> getVoiceUrls() {
		return voiceUrls;
	}

	public void setVoiceUrl(List<String> voiceUrls) {
		this.voiceUrls = voiceUrls;
	}

	/**
	 * Every get*Box helper reads zIndex from additionalInfo.zIndex as a string; a missing key or
	 * any parse exception sets zIndex to 0, which places the box at the bottom after sorting.
	 */
	private Layer getImageBox(final String id, JSONObject imageBoxJson) {
		final Layer imageBox = new ImageBox(context, imageBoxJson,bookID,id);
		try {
			String zIndex = imageBoxJson.getJSONObject("additionalInfo").getString("zIndex");
			imageBox.setzIndex(Utils.parseInt(zIndex));
		} catch (Exception e) {
			Logger.logStackTrace(e);
			imageBox.setzIndex(0);
		}
		return imageBox;
	}

	private Layer getSpriteBox(String id, JSONObject imageBoxJson) {
		Layer spriteBox = new SpriteImageBox(context, imageBoxJson,bookID,id);

		if(spriteBox !=null){

			try {
				String zIndex = imageBoxJson.getJSONObject("additionalInfo").getString("zIndex");
				spriteBox.setzIndex(Utils.parseInt(zIndex));
			} catch (Exception e) {
				spriteBox.setzIndex(0);
				Logger.logStackTrace(e);
			}

		}

		return spriteBox;
	}

	private Layer getHotspotBox(String id,JSONObject imageBoxJson) {
		Layer hotspot = new HotspotBox(context, imageBoxJson, bookID, id);
		try {
			String zIndex = imageBoxJson.getJSONObject(
					"additionalInfo").getString("zIndex");
			hotspot.setzIndex(Utils.parseInt(zIndex));
		} catch (Exception e) {
			Logger.logStackTrace(e);
			hotspot.setzIndex(0);
		}
		return hotspot;
	}

	private Layer getYoutubeBox(String id,JSONObject youtubeBoxJson) {
		Layer youtubeBox = new YoutubeBox(context, youtubeBoxJson, bookID, id);
		try {
			String zIndex = youtubeBoxJson.getJSONObject(
					"additionalInfo").getString("zIndex");
			youtubeBox.setzIndex(Utils.parseInt(zIndex));
		} catch (Exception e) {
			Logger.logStackTrace(e);
			youtubeBox.setzIndex(0);

		}
		return youtubeBox;
	}

	/**
	 * MFLOAT pairs the GravityBox with a SimulateView and MBOUNCE with a BounceView; both get the
	 * sensor service and the default display. Any other type leaves gravityBox null.
	 */
	private Layer getSimulateBox(String id, JSONObject imageBox, int simulateType) {
		GravityBox gravityBox = null;
		WindowManager window = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = window.getDefaultDisplay();

		// simulateType matches the effect codes.
		switch (simulateType) {
		case MFLOAT:
			gravityBox = new GravityBox(context, imageBox,
					new SimulateView(context,
							(SensorManager) context
							.getSystemService(Context.SENSOR_SERVICE),disp),
							bookID
							,
							id);
			break;
		case MBOUNCE:
			gravityBox = new GravityBox(context, imageBox,
					new BounceView(context,
							(SensorManager) context
							.getSystemService(Context.SENSOR_SERVICE),
							disp), bookID, id);
			break;

		default:
			break;
		}

		if(gravityBox !=null){
			try {
				String zIndex = imageBox.getJSONObject("additionalInfo").
						getString("zIndex");
				gravityBox.setzIndex(Utils.parseInt(zIndex));
			} catch (Exception e) {
				gravityBox.setzIndex(0);
				Logger.logStackTrace(e);
			}
		}

		// Registers the box in whichever list the listener currently holds; during getPageBean
		// that is this page's shakeViews.
		ShakeEventListener.getViews().add(gravityBox);
		return gravityBox;
	}

	/**
	 * Returns null for null JSON. The text is chosen as "Text-" plus the stored language, falling
	 * back to "Text-EN". The style, frame, zIndex and background type are applied only when their
	 * keys are present, then the pagefx, touch and shake effects are wired, and addToLayer runs
	 * last, after all configuration.
	 */
	private Layer getTextBox(String id, JSONObject pageJsonObject) {

		if (pageJsonObject == null) {
			return null;
		} else {
			TextBox textBox = null;
			if (context != null) {
				textBox = new TextBox(context);
			}

			Log.i(TAG, "Detected Textbox");
			try {
				textBoxObject = pageJsonObject;
				String lang;
				if (textBox != null) {
					lang = getLang();
					if (textBoxObject.has("Text-"+lang)) {
						textBox.setText(textBoxObject.getString("Text-"+lang));
					}else{
						if(textBoxObject.has("Text-EN")){
							textBox.setText(textBoxObject.getString("Text-EN"));	
						}
					}
					if (textBoxObject.has("color")) {
						// Font name, size, bold and the other style keys are read only when
						// "color" is present; without it they are ignored.
						setStyleToTextBox(textBox, textBoxObject);
					}
					if (textBoxObject.has("Frame")) {    
						textBox.setmFrame(new Frame(pageJsonObject
								.getJSONObject("Frame")));
					}
					if (textBoxObject.has("additionalInfo")) {
						JSONObject addtionalInfoObject;
						addtionalInfoObject = pageJsonObject
								.getJSONObject("additionalInfo");
						if (addtionalInfoObject.has("zIndex")) {
							textBox.setzIndex(Utils.parseInt(addtionalInfoObject
									.getString("zIndex")));
						}
					}
					if(textBoxObject.has("type")){
						textBox.setBackgroundType(Utils.parseInt(textBoxObject.getString("type")));
					}
				}

				if (textBoxObject.has("pagefx")) {
					textBox.getPageFx(textBoxObject);
				}
				if (textBoxObject.has("touchfx")) {
					textBox.setHasEffect(true);
					JSONObject touchfxObject;
					touchfxObject = pageJsonObject.getJSONObject("touchfx");
					if (touchfxObject.has("tap")){
						tapEffect(id, textBox, touchfxObject);
					}
				}
				if (textBoxObject.has("accelerometerfx")) {
					acceleratorEffect(pageJsonObject, textBox);
				}
				if(textBox!=null){
					textBox.addToLayer();
				}

			} catch (JSONException e) {
				Logger.logStackTrace(e);
			}
			return textBox;
		}
	}

	/**
	 * Reads the "Language" entry from the "LANGUAGE" preferences in mode 0; the result forms the
	 * suffix of the text key in getTextBox.
	 */
	private String getLang() {
		context.getSharedPreferences("LANGUAGE", 0);

		return context.getSharedPreferences("LANGUAGE", 0).getString("Language","");

	}


	/**
	 * An "appear" action starts the gone animation with fill-after, so the text view stays hidden
	 * until the tap action shows it; hasAppearEffect then keeps startAnim from animating it back
	 * in. The CustomEventListener gets type, action, data and the page id, where type and data may
	 * be null if absent.
	 */
	private void tapEffect(String id, TextBox textBox,
			JSONObject touchfxObject) throws JSONException {
		String action = null;
		JSONObject tapObject = touchfxObject.getJSONObject("tap");
		String type = null;
		String data = null;
		if (tapObject.has("type")) {
			type = tapObject.getString("type");
		}
		if (tapObject.has("action")) {
			action = tapObject.getString("action");
			if(action.equals(appear)){
				Animation gone = AnimationUtils.loadAnimation(context, R.anim.gone);
				gone.setFillEnabled(true);
				gone.setFillAfter(true);
				textBox.getTextView().startAnimation(gone);
				textBox.setHasAppearEffect(true);
			}
		}
		if (tapObject.has("data")) {
			data = tapObject.getString("data");
		}
		if(action!=null){
			textBox.setAction(action);
			CustomEventListener listener = new CustomEventListener(type, action, data, context, id);
			// adding listener for touch event
			if(textBox!=null){
				textBox.getTextView().setOnTouchListener(listener);
			}
			Log.e("CustomeEventListener",
					"Added CustomeEventListener listener");
		}
	}


	/**
	 * Marks the box as having an effect even when no shake entry follows. An "appear" action hides
	 * the whole box instead of only its text view, and any shake action adds the box to the
	 * current shake list, which is this page's list during parsing.
	 */
	private void acceleratorEffect(JSONObject pageJsonObject, TextBox textBox)
			throws JSONException {
		textBox.setHasEffect(true);
		JSONObject accelerometerfxObject = pageJsonObject
				.getJSONObject("accelerometerfx");
		if (accelerometerfxObject.has("shake")) {
			String action = null;
			JSONObject shakeObject = accelerometerfxObject
					.getJSONObject("shake");
			if (shakeObject.has("action")) {
				action = shakeObject.getString("action");
				if(action.equals(appear)){
					Animation gone = AnimationUtils.loadAnimation(context, R.anim.gone);
					gone.setFillEnabled(true);
					gone.setFillAfter(true);
					textBox.startAnimation(gone);
					textBox.setHasAppearEffect(true);
				}
			}
			if(action!=null){
				textBox.setAction(action);
				Logger.info("Shake event set for textbox");
				ShakeEventListener.getViews().add(textBox);
				Log.e("CustomeEventListener",
						"Added CustomeEventListener listener");	
			}
		}
	}

	private void setStyleToTextBox(TextBox textBox, JSONObject textBoxObject)
			throws JSONException {

		if (textBoxObject.has("name")) {
			textBox.setFontType(textBoxObject.getString("name"));
		}
		if (textBoxObject.has("size")) {
			textBox.setFontSize(textBoxObject.getInt("size"));
		}
		if (textBoxObject.has("color")) {
			textBox.setTextColor(textBoxObject.getString("color"));
		}
		if (textBoxObject.has("bold")) {
			textBox.setTextBold(Utils.parseInt(textBoxObject.getString("bold")));
		}
		if (textBoxObject.has("italic")) {
			textBox.setTextItalics(Utils.parseInt(textBoxObject.getString("italic")));
		}
		if (textBoxObject.has("underline")) {
			textBox.setTextUnderline(Utils.parseInt(textBoxObject.getString("underline")));
		}
		if (textBoxObject.has("bgcolor")) {
			textBox.setTextBGColor(textBoxObject.getString("bgcolor"));
		}
	}

	/**
	 * Builds a single AnimationSet shared by all text boxes: the given fade resource plus a
	 * one-second slide from a random offset of 0 to 99 pixels up and left back to the box's place.
	 * The offsets are drawn once per call, so every box slides the same way. Boxes with an appear
	 * effect are skipped so that they stay hidden.
	 */
	public void startAnim(int fadeIn){

		AnimationSet animationSet = new AnimationSet(true);
		Animation anim = AnimationUtils.loadAnimation(context,fadeIn);
		animationSet.addAnimation(anim);
		TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, -new Random().nextInt(100),
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -new Random().nextInt(100), Animation.ABSOLUTE,
				0);
		animation.setDuration(1000);
		animation.setStartOffset(0);
		animationSet.addAnimation(animation);
		if(this.pageBean != null){
			for (int i = 0; i < pageBean.getLayers().size(); i++) {
				if(pageBean.getLayers().get(i) instanceof TextBox){
					if(!((TextBox)pageBean.getLayers().get(i)).hasAppearEffect()){
						this.pageBean.getLayers().get(i).startAnimation(animationSet);
					}
				}

			}
		}
	}

	/**
	 * Stops at the first layer that reports an effect; a page with no bean returns false.
	 */
	public boolean hasEffect(){
		if(this.pageBean != null){
			for (int i = 0; i < pageBean.getLayers().size(); i++) {
				if(pageBean.getLayers().get(i).hasEffect()){
					return true;
				}
			}	
		}

		return false;
	}

	public void clearElements() {
		if(this.pageBean != null){
			List<Layer> layers=pageBean.getLayers();
			if(layers!=null)
			{
				for (int i = 0; i < layers.size(); i++) {
					Layer layer=layers.get(i);
					if(layer!=null)
					{
						// SpriteImageBox is tested before ImageBox, so a layer of both types gets
						// the sprite cleanup. Text and YouTube layers are not cleared here.
						if(layer instanceof SpriteImageBox){
							((SpriteImageBox)layer).clearElements();						
						}else if(layer instanceof ImageBox){
							((ImageBox)layer).clearElements();	
							
						}else if(layer instanceof HotspotBox){
							((HotspotBox)layer).clearElements();	
						}
					}

				}
			}

			
		}
		
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only logs the detach; layer cleanup is left to clearElements.
		Log.i("PAGE","Page FrameLayout -Detached-" + pageNumber);
		super.onDetachedFromWindow();
		
	}
}
