/*
 * Builds a text layer from page data. The JSON constructor reads the Frame and Text, setters store
 * font, colour, style and background choices, and addToLayer applies them to an inner TextView and
 * adds it to the layer. The font, colour and bold/italic/underline setters only take effect if
 * called before addToLayer, which reads them once. setBackgroundType applies its drawable at once,
 * but only when a Frame is already set. getPageFx reads an onload page action and keeps the whole
 * event JSON as voiceUrl when the action is "audio".
 */
package com.braletra.smacx.app.util.factory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.logging.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstracts a text box on the layer
 * 
 */
public class TextBox extends Layer {

    /**
     * Text shown by addToLayer; while it is null the TextView gets no text or styling, only layout
     * and position.
     */
    String text;

    String mFontType = null;
    /**
     * -1 means unset; any positive value switches addToLayer to a density-based text appearance.
     */
    int mFontSize = -1;
    String mTextColor = null;
    Context mContext;
    private Frame mFrame;
    private TextView mTextBox;

    /**
     * Last value passed to setBackgroundType; the default 1 matches no drawable in setTextBoxBg.
     */
    private int mBackgroundType = 1;
    private boolean mIsBold = false, mIsItalic = false, mIsUnderline = false;
    private boolean hasAppearEffect;
    /**
     * Action name compared in getPageFx to decide whether the onload event is kept as voiceUrl.
     */
    private String audio = "audio";
    private String voiceUrl;
    private String mTextBGColor;
    private final double TEXTSIZE_OFFSET = 0.035416667;

    public TextBox(Context context) {
        super(context);
        mContext = context;
        mTextBox = new TextView(context);
        Logger.info("scalling factor is " + Constants.getScallingFactor());
        float defaultTextSizeFactor = (float) (Constants.getScallingFactor() / 1.18);
    }

    /**
     * A missing Frame or Text key is logged and leaves that field null, along with any field not
     * yet read; a Frame read before a failing Text key is kept.
     */
    public TextBox(Context context, int zIndex, JSONObject layerObj,
            String pageId) {
        super(context, zIndex);
        mContext = context;
        this.setpageId(pageId);
        mTextBox = new TextView(mContext);

        if (layerObj != null)
            try {

                Logger.info("IN FRAME " + layerObj);

                mFrame = new Frame(layerObj.getJSONObject("Frame"));

                text = layerObj.getString("Text");
            } catch (JSONException e) {
                Logger.logStackTrace(e);
            }
    }

    public boolean hasAppearEffect() {
        return hasAppearEffect;
    }

    public void setHasAppearEffect(boolean hasAppearEffect) {
        this.hasAppearEffect = hasAppearEffect;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Frame getmFrame() {
        return mFrame;
    }

    public void setmFrame(Frame mFrame) {
        this.mFrame = mFrame;
    }

    /**
     * Requires a pagefx object in layerObj, otherwise a JSONException is thrown after
     * setHasEffect(true) has already run. Without onload nothing else changes, and an onload with
     * no action leaves the page action unset.
     */
    public void getPageFx(JSONObject layerObj) throws JSONException {
        setHasEffect(true);

        JSONObject itemPageFXObject = layerObj.getJSONObject("pagefx");

        Logger.info("Page event set for image");

        if (itemPageFXObject.has("onload")) {

            JSONObject itemPageEvent = itemPageFXObject.getJSONObject("onload");

            String action = null;

            if (itemPageEvent.has("action"))
                action = itemPageEvent.getString("action");

            Logger.info("float event set for image");

            Log.e("CustomeEventListener", "Added CustomeEventListener listener");

            // Calling equals on the constant keeps a null action from throwing.
            if (audio.equals(action)) {
                voiceUrl = itemPageEvent.toString();
            }
            if (action != null)
                setPageAction(action);
        }

    }

    /**
     * mFrame is set first, from the JSON constructor or setmFrame; without one the box keeps the
     * layer's own position.
     */
    public void addToLayer() {

        if (mTextBox != null) {

            if (text != null) {
                mTextBox.setText(text);

                // Example: a scaling factor of 1.18 gives a factor of 1, so the fallback size
                // below is 16 - 1 = 15 sp.
                float defaultTextSizeFactor = (float) (Constants
                        .getScallingFactor() / 1.18);

                if (mFontSize > 0) {

                    int mTextAppearance = 0;

                    DisplayMetrics dm = getResources().getDisplayMetrics();

                    // Low and medium densities get Small, high and unlisted densities get Medium,
                    // and xhigh and xxhigh get Large.
                    switch (dm.densityDpi) {
                        case DisplayMetrics.DENSITY_LOW:
                            mTextAppearance = android.R.style.TextAppearance_DeviceDefault_Small;
                            break;

                        case DisplayMetrics.DENSITY_MEDIUM:
                            mTextAppearance = android.R.style.TextAppearance_DeviceDefault_Small;
                            break;

                        case DisplayMetrics.DENSITY_HIGH:
                            mTextAppearance = android.R.style.TextAppearance_DeviceDefault_Medium;
                            break;

                        case DisplayMetrics.DENSITY_XHIGH:
                        case DisplayMetrics.DENSITY_XXHIGH:
                            mTextAppearance = android.R.style.TextAppearance_DeviceDefault_Large;
                            break;

                        default:
                            mTextAppearance = android.R.style.TextAppearance_DeviceDefault_Medium;
                            break;
                    }

                    mTextBox.setTextAppearance(mContext, mTextAppearance);
                } else
                    mTextBox.setTextSize((float) (16 * defaultTextSizeFactor) - 1);

                // The colour string must be one Color.parseColor accepts, such as #RRGGBB;
                // otherwise it throws IllegalArgumentException.
                if (mTextColor != null)
                    mTextBox.setTextColor(Color.parseColor(mTextColor));
                else
                    mTextBox.setTextColor(Color.BLACK);

                // Setting a background colour also centres the text in the box.
                if (mTextBGColor != null) {
                    mTextBox.setBackgroundColor(Color.parseColor(mTextBGColor));
                    mTextBox.setGravity(Gravity.CENTER);

                } else {
                    mTextBox.setBackgroundColor(Color.TRANSPARENT);
                }

                if (mFontType != null) {

                    // The font name is appended directly to the download root, so it must carry
                    // any path separator itself. If the file is missing or cannot be loaded, no
                    // typeface and no bold, italic or underline styling is applied.
                    File fontFile = new File(Constants.getDownloadRoot()
                            + mFontType);

                    if (fontFile.exists()) {
                        try {
                            Typeface mTypeface = Typeface
                                    .createFromFile(fontFile);
                            applyBoldItalicUnderline(mTypeface);
                        } catch (Exception e) {
                            Logger.logStackTrace(e);
                        }
                    }

                } else {
                    // A null typeface lets setTypeface pick the default family in the chosen
                    // style.
                    applyBoldItalicUnderline(null);
                }

                Logger.info("Textbox addToLayer --- TextFont -- End");
            }
            // Full parent width with wrapped height; this and the positioning below run even when
            // text is null.
            mTextBox.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        if (mFrame != null)
            setPosition(mFrame.getFramePositionX(), mFrame.getFramePositionY());

        addView(mTextBox);
    }

    public void setFontType(String fontType) {
        mFontType = fontType;
    }

    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
    }

    public void setTextColor(String textColor) {
        mTextColor = textColor;
    }

    public TextView getTextView() {
        return mTextBox;
    }

    /**
     * Only the value 1 turns the style on and any other value turns it off; the same holds for
     * italics and underline.
     */
    public void setTextBold(int textBold) {
        mIsBold = (textBold == 1) ? true : false;
    }

    public void setTextItalics(int textItalic) {
        mIsItalic = (textItalic == 1) ? true : false;
    }

    public void setTextUnderline(int textUnderline) {
        mIsUnderline = (textUnderline == 1) ? true : false;
    }

    public void setTextBGColor(String textBGColor) {
        mTextBGColor = textBGColor;
    }

    /**
     * The drawable and padding are applied now only if both the TextView and a Frame exist;
     * otherwise the value is only stored.
     */
    public void setBackgroundType(int backgroundType) {
        mBackgroundType = backgroundType;

        if (mTextBox != null && mFrame != null)
            setTextBoxBg(backgroundType);
    }

    private void setTextBoxBg(int backgroundType) {

        // Padding is a fraction of the Frame size, truncated to int: for a 200x100 frame, type 3
        // gives left 4, top 5 and bottom 30. Right padding is always 0, and types outside 2 to 10
        // keep the current background and set all padding to 0.
        int paddingTop = 0, paddingBottom = 0, paddingLeft = 0, paddingRight = 0;

        if (mTextBox != null && mFrame != null) {

            if (backgroundType == 2) {
                mTextBox.setBackgroundResource(R.drawable.type2);
                paddingLeft = (int) (mFrame.getFrameSizeX() * 0.02);
                paddingTop = (int) (mFrame.getFrameSizeY() * 0.05);
            } else if (backgroundType == 3) {
                mTextBox.setBackgroundResource(R.drawable.type3);
                paddingLeft = (int) (mFrame.getFrameSizeX() * 0.02);
                paddingTop = (int) (mFrame.getFrameSizeY() * 0.05);
                paddingBottom = (int) (mFrame.getFrameSizeY() * 0.30);
            } else if (backgroundType == 4) {
                mTextBox.setBackgroundResource(R.drawable.type4);
                paddingLeft = (int) (mFrame.getFrameSizeX() * 0.02);
                paddingTop = (int) (mFrame.getFrameSizeY() * 0.05);
                paddingBottom = (int) (mFrame.getFrameSizeY() * 0.35);
            } else if (backgroundType == 5) {
                mTextBox.setBackgroundResource(R.drawable.type5);
                paddingLeft = (int) (mFrame.getFrameSizeX() * 0.02);
                paddingTop = (int) (mFrame.getFrameSizeY() * 0.30);
                paddingBottom = (int) (mFrame.getFrameSizeY() * 0.05);
            } else if (backgroundType == 6) {
                mTextBox.setBackgroundResource(R.drawable.type6);
                paddingLeft = (int) (mFrame.getFrameSizeX() * 0.02);
                paddingTop = (int) (mFrame.getFrameSizeY() * 0.30);
                paddingBottom = (int) (mFrame.getFrameSizeY() * 0.05);
            } else if (backgroundType == 7) {
                // Types 7 to 10 leave left padding at 0 and pad only the top and bottom.
                mTextBox.setBackgroundResource(R.drawable.type7);
                paddingTop = (int) (mFrame.getFrameSizeY() * 0.07);
                paddingBottom = (int) (mFrame.getFrameSizeY() * 0.30);
            } else if (backgroundType == 8) {
                mTextBox.setBackgroundResource(R.drawable.type8);
                paddingTop = (int) (mFrame.getFrameSizeY() * 0.07);
                paddingBottom = (int) (mFrame.getFrameSizeY() * 0.30);
            } else if (backgroundType == 9) {
                mTextBox.setBackgroundResource(R.drawable.type9);
                paddingTop = (int) (mFrame.getFrameSizeY() * 0.30);
                paddingBottom = (int) (mFrame.getFrameSizeY() * 0.07);
            } else if (backgroundType == 10) {
                mTextBox.setBackgroundResource(R.drawable.type10);
                paddingTop = (int) (mFrame.getFrameSizeY() * 0.27);
                paddingBottom = (int) (mFrame.getFrameSizeY() * 0.09);
            }

            mTextBox.setPadding(paddingLeft, paddingTop, paddingRight,
                    paddingBottom);
        }
    }

    private void applyBoldItalicUnderline(Typeface type) {

        if (mTextBox != null) {
            // The underline span replaces the plain text set in addToLayer; with empty text the
            // span is skipped.
            if (mIsUnderline && text != null && text.length() > 0) {
                SpannableString content = new SpannableString(text);
                content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                mTextBox.setText(content);
            }

            // Bold and italic together map to BOLD_ITALIC, and neither leaves NORMAL.
            int typeface = Typeface.NORMAL;

            if (mIsBold && mIsItalic)
                typeface = Typeface.BOLD_ITALIC;
            else if (mIsBold)
                typeface = Typeface.BOLD;
            else if (mIsItalic)
                typeface = Typeface.ITALIC;

            mTextBox.setTypeface(type, typeface);
        }
    }
}
