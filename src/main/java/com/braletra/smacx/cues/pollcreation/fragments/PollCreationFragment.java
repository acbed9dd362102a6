/*
 * Runs the first poll-creation screen, where the user types a question and a description, picks a
 * category from a spinner and picks a background image. onCreateView restores the poll bean from
 * saved state and inflates the layout once. initUI then wires the input fields, the length-limit
 * warnings, the fonts, the click listeners and a category list parsed from a local JSON file.
 * Picking a category loads that category's background. The two public image loaders share the
 * drawable field as Glide's placeholder and record selectedImagePath and thumbnailUrl. Other
 * classes read the user's choices through the getters, and handleGoogleImageSelection hands the
 * poll bean, with the chosen category, to the hosting activity.
 */
package com.braletra.smacx.cues.pollcreation.fragments;

import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.braletra.smacx.app.analytics.AnalyticsHelper;
import com.braletra.smacx.app.model.CategoryBean;
import com.braletra.smacx.app.model.PollBean;
import com.braletra.smacx.app.model.StreamAssetBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.DeviceInfoUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.cues.listeners.BackOnClickListener;
import com.braletra.smacx.cues.pollcreation.CreationFragmentActivity;
import com.braletra.smacx.cues.pollcreation.listeners.PollCreationNextOnClickListener;
import com.braletra.smacx.cues.pollcreation.listeners.PollCreationOnClickListener;
import com.braletra.smacx.home.adapters.CategorySpinnerAdapter;
import com.braletra.smacx.home.parsers.CategoriesParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PollCreationFragment extends Fragment {

    /**
     * Root view inflated on the first onCreateView and reused on later calls for this instance, so
     * the widget fields set in initUI keep pointing at the views on screen.
     */
    private View view;
    private LinearLayout categoriesLayout;
    private EditText mQuestionEditText, descriptionEditText;
    private Button nextButton;
    private ArrayList<CategoryBean> mCategoriesList;
    private Spinner mCategoriesSpinner;
    private ImageView backgroundImageView;
    private RelativeLayout animationLayout;
    /**
     * selectedImagePath holds the URL or path most recently given to a background load.
     * thumbnailUrl is set by setBackGroundImage or setThumbnailUrl and cleared whenever a category
     * is picked.
     */
    private String selectedImagePath, thumbnailUrl;
    /**
     * Starts as the default banner and is then replaced by each image Glide delivers. It serves as
     * the placeholder for the next load, so the current background stays visible until the new
     * image is ready.
     */
    private Drawable drawable;
    private ProgressBar progressBar;
    private CategoryBean selectedCategory;
    private PollBean pollBean;
    private Toast titltToast, descriptionToast;
    /**
     * The two toast flags mean the limit warning has already shown for the current overflow.
     * Without them a toast would appear on every keystroke past the limit. isNextClicked is only
     * stored and returned in this class.
     */
    private boolean isTitleToastShowing = false, isdesToastShowing, isNextClicked;
    /**
     * Bundle key under which onSaveInstanceState writes pollBean and onCreateView reads it back.
     */
    private final String POLL_BEAN = "poll_bean";

    public PollCreationFragment() {
    }

    /**
     * The system re-creates the fragment through the no-argument constructor; onSaveInstanceState
     * and onCreateView carry pollBean across.
     */
    public PollCreationFragment(PollBean bean) {
        this.pollBean = bean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This must run before initUI, because initUI passes pollBean to the next-button listener.
        // After the system re-creates the fragment through the no-argument constructor, this is
        // the only source of the bean.
        if (savedInstanceState != null && savedInstanceState.containsKey(POLL_BEAN)) {
            pollBean = savedInstanceState.getParcelable(POLL_BEAN);
        }
        // The inflated view is kept across onCreateView calls. When it is reused while still
        // attached, it must first be detached from its old parent, because a view can have only
        // one parent and adding it again would throw.
        if (view == null) {
            view = inflater.inflate(R.layout.poll_creation, container,
                    false);
            initUI(view);
        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    private void initUI(View view) {
        if (view != null) {
            // Read before the spinner is filled below. It is null when the file is empty or fails
            // to parse, and initUI then leaves the spinner without an adapter.
            mCategoriesList = getCatogoriesFromLocalFile();
            mQuestionEditText = (EditText) view.findViewById(R.id.poll_question);
            descriptionEditText = (EditText) view.findViewById(R.id.description_text);
            backgroundImageView = (ImageView) view.findViewById(R.id.background_image);
            mCategoriesSpinner = (Spinner) view.findViewById(R.id.categories_spinner);
            animationLayout = (RelativeLayout) view.findViewById(R.id.animation_layout);
            categoriesLayout = (LinearLayout) view.findViewById(R.id.categories_layout);
            final Button cameraView = (Button) view.findViewById(R.id.camera_view);
            final Button galleryView = (Button) view.findViewById(R.id.gallery_view);
            final Button googleView = (Button) view.findViewById(
                    R.id.google_view);
            final LinearLayout backView = (LinearLayout) view.findViewById(
                    R.id.poll_creation_back);
            final Button animationButton = (Button) view.findViewById(
                    R.id.animation_button);
            nextButton = (Button) view.findViewById(R.id.next_button);
            progressBar = (ProgressBar) view.findViewById(R.id.image_progress);
            final TextView title = (TextView) view.findViewById(R.id.title_text);
            final LinearLayout animationButtonLayout = (LinearLayout) view.findViewById(
                    R.id.animation_button_layout);
            mQuestionEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // The toast fires once, when the length first reaches 59. Typing up to 60 or
                    // 61 shows nothing more; deleting back to 58 clears the flag, so reaching 59
                    // again warns again. Any previous toast is cancelled first so warnings do not
                    // queue up.
                    if (!isTitleToastShowing && s.length() >= 59) {

                        if (titltToast != null) {
                            titltToast.cancel();
                        }
                        titltToast = Toast.makeText(
                                getActivity(),
                                "You have reached maximum limit",
                                Toast.LENGTH_SHORT);
                        titltToast.show();
                        isTitleToastShowing = true;

                    } else if (s.length() < 59) {

                        isTitleToastShowing = false;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            descriptionEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Same once-per-overflow rule as the question field, with a threshold of 1024
                    // characters.
                    if (!isdesToastShowing && s.length() >= 1024) {

                        if (descriptionToast != null) {
                            descriptionToast.cancel();
                        }
                        descriptionToast = Toast.makeText(
                                getActivity(),
                                "You have reached maximum limit",
                                Toast.LENGTH_SHORT);
                        descriptionToast.show();
                        isdesToastShowing = true;

                    } else if (s.length() < 1024) {

                        isdesToastShowing = false;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            if (getActivity() != null) {
                // Each typeface is applied only if it loaded, so the layout's default fonts remain
                // when a lookup returns null.
                Typeface boldTypeFace = AppPropertiesUtil.getBoldTTF(getActivity());
                Typeface normalTypeFace = AppPropertiesUtil.getNormalTTF(getActivity());
                if (boldTypeFace != null) {
                    title.setTypeface(boldTypeFace);
                    nextButton.setTypeface(boldTypeFace);
                }
                if (normalTypeFace != null) {
                    mQuestionEditText.setTypeface(normalTypeFace);
                    descriptionEditText.setTypeface(normalTypeFace);
                }
            }
            // A single listener instance, built with this fragment, serves the camera, gallery and
            // google buttons.
            final PollCreationOnClickListener pollCreationOnClickListener = new PollCreationOnClickListener(
                    this);
            cameraView.setOnClickListener(pollCreationOnClickListener);
            galleryView.setOnClickListener(pollCreationOnClickListener);
            googleView.setOnClickListener(pollCreationOnClickListener);
            backView.setOnClickListener(new BackOnClickListener(this));
            // Makes the cursor visible once the question field is tapped; nothing in this class
            // hides it again.
            mQuestionEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mQuestionEditText.setCursorVisible(true);
                }
            });
            if (mCategoriesList != null) {

                // Since mCategoriesList is non-null here, the helper returns a non-null list that
                // keeps only the entries with both a name and an id. If no entry survives, the
                // spinner gets no adapter and mCategoriesList keeps the unfiltered list.
                ArrayList<CategoryBean> categoryList = new ArrayList<>(getCatogoriesListFromBean(mCategoriesList));
                if (categoryList != null && categoryList.size() > 0) {
                    // mCategoriesList becomes the same list object that setCategoriesAdapter
                    // prefixes with the prompt entry. Spinner positions therefore index
                    // mCategoriesList directly. For example, filtered [A, B] becomes [prompt, A,
                    // B], and position 2 selects B.
                    mCategoriesList = categoryList;
                    setCategoriesAdapter(categoryList);
                }
                // Spinner.setDropDownWidth exists only from API 16 (Jelly Bean). It is used here
                // to make the dropdown as wide as the screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    Point size = DeviceInfoUtil.getScreenSize(getActivity(), false);
                    if (size != null) {
                        mCategoriesSpinner.setDropDownWidth(size.x);
                    }
                }
            }
            // The listener receives the pollBean reference as it stands at this point, which is
            // after any restore from saved state.
            nextButton.setOnClickListener(new PollCreationNextOnClickListener(this,pollBean));
            mCategoriesSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
            animationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAnimation(animationButtonLayout);
                }
            });
            if (getActivity() != null) {
                new AnalyticsHelper(getActivity());
            }
        }
    }


    /**
     * Returns null only for null input; otherwise it returns a new list that may be empty. For
     * input [{name "Sports", id 3}, {name "", id 4}, {name "News", id null}], only the first entry
     * is kept.
     */
    private List<CategoryBean> getCatogoriesListFromBean(ArrayList<CategoryBean> mCategoriesList) {
        List<CategoryBean> catogoriesNamesList = null;
        if (mCategoriesList != null) {
            catogoriesNamesList = new ArrayList<>();
            if (mCategoriesList.size() > 0) {

                for (int i = 0; i < mCategoriesList.size(); i++) {

                    if (!TextUtils.isEmpty(mCategoriesList.get(i).getName()) && mCategoriesList.get(i).getId() != null) {
                        catogoriesNamesList.add(mCategoriesList.get(i));
                    }

                }
            }
        }
        return catogoriesNamesList;
    }

    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
           // When offline, only a toast is shown: selectedCategory and the background keep their
           // previous values.
           if (Util.isOnline(getActivity())) {

               if (position >= 0 && mCategoriesList != null
                       && mCategoriesList.size() > 0) {

                   try {
                       // The position lines up with mCategoriesList because of the prompt entry at
                       // index 0 (see initUI).
                       selectedCategory = mCategoriesList.get(position);
                   } catch (Exception e) {
                   }
                   if (selectedCategory != null) {
                       // A category background replaces any asset chosen earlier, so its thumbnail
                       // URL no longer describes the current image.
                       thumbnailUrl = null;
                       // isPath is false, so the URL goes through the network branch of
                       // setBackgroundImage; showProgress is true, so the spinner is visible while
                       // it loads.
                       setBackgroundImage(selectedCategory.getBackgroundUrl(), false, true);
                   }

               }
           } else {

               Toast.makeText(getActivity(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();
           }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Toast.makeText(getActivity(),
                    "Please select a category",
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Parses the bundled categories file with CategoriesParser. It returns null when there is no
     * activity, when the file text is empty or when parsing throws.
     */
    private ArrayList<CategoryBean> getCatogoriesFromLocalFile() {
        String jsonArrayString;
        ArrayList<CategoryBean> mBeanList = null;
        if (getActivity() != null) {
            jsonArrayString = Util.getJsonStringFromFile(getActivity(),
                    "categories_list.txt", false);
            if (!TextUtils.isEmpty(jsonArrayString)) {
                try {
                    CategoriesParser categoriesParser = new CategoriesParser(
                            jsonArrayString);
                    mBeanList = categoriesParser.parse();
                } catch (Exception e) {
                }

            }
        }
        return mBeanList;
    }

    /**
     * Sets the background from a stream asset in two stages: the thumbnail first, then the full
     * snap. It does nothing unless the asset has a non-empty thumbnail URL. selectedImagePath
     * changes only when the asset also has a snap URL; otherwise it keeps its previous value.
     */
    public void setBackGroundImage(final StreamAssetBean bean) {

        if (getActivity() != null && backgroundImageView != null && bean != null && !TextUtils.isEmpty(bean.getAssetThumbnailURL())) {
          thumbnailUrl = bean.getAssetThumbnailURL();
            if (!TextUtils.isEmpty(bean.getAssetSnapURL())) {
                selectedImagePath = bean.getAssetSnapURL();
            }

            // The progress bar is hidden when the thumbnail arrives. The snap load that follows
            // passes showProgress as false, so it loads silently behind the visible thumbnail.
            showProgressBar();
            if (drawable == null) {
                drawable = getResources().getDrawable(R.drawable.default_poll_banner);
            }
            if (Util.isOnline(getActivity())) {

                // Load the thumbnail first, then the full-size snap once it is shown
                Glide.with(getActivity()).load(bean.getAssetThumbnailURL())
                        .placeholder(drawable)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(new GlideDrawableImageViewTarget(backgroundImageView) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                super.onResourceReady(resource, animation);
                                hideProgressBar();
                                // Storing the thumbnail as the placeholder keeps it on screen
                                // while the snap loads, instead of flashing back to the banner.
                                drawable = resource;
                                if (!TextUtils.isEmpty(bean.getAssetSnapURL())) {
                                    setBackgroundImage(bean.getAssetSnapURL(), false, false);
                                }
                            }
                        });
            } else {

               Toast.makeText(getActivity(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads path into the background view and records it as selectedImagePath before the load
     * starts. When isPath is true the load skips the network check. When it is false, the load
     * needs a connection and otherwise shows a toast. Empty paths are ignored.
     */
    public void setBackgroundImage(String path, boolean isPath, boolean showProgress) {
        if (backgroundImageView != null && getActivity() != null && !TextUtils.isEmpty(path)) {
            selectedImagePath = path;
            if (showProgress) {
                showProgressBar();
            }
            if (drawable == null) {
                drawable = getResources().getDrawable(R.drawable.default_poll_banner);
            }
            if (isPath) {
                Glide.with(getActivity()).load(path)
                        .placeholder(drawable)
                        .signature(new StringSignature(UUID.randomUUID().toString()))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(new GlideDrawableImageViewTarget(backgroundImageView) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                super.onResourceReady(resource, animation);
                                hideProgressBar();
                                // The loaded image becomes the placeholder for the next background
                                // change.
                                drawable = resource;
                            }
                        });

            } else {
                if (Util.isOnline(getActivity())) {
                    Glide.with(getActivity()).load(path)
                            .placeholder(drawable).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(new GlideDrawableImageViewTarget(backgroundImageView) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                    super.onResourceReady(resource, animation);
                                    hideProgressBar();
                                    drawable = resource;
                                }
                            });

                } else {

                    Toast.makeText(getActivity(), getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void startAnimation(final View view) {

        // With RELATIVE_TO_SELF units, the Y delta of -5 moves the view up by five times its own
        // height. A 100 px tall layout travels 500 px upward over 500 ms.
        TranslateAnimation yTransAnime = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -5);
        yTransAnime.setDuration(500);
        // fillAfter keeps the view at its end position until onAnimationEnd clears the animation.
        yTransAnime.setFillAfter(true);
        yTransAnime.setFillEnabled(true);

        yTransAnime.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (view != null) {
                    view.clearAnimation();
                }
                // Ending the animation swaps the animation area for the category area.
                if (animationLayout != null) {

                    animationLayout.setVisibility(View.GONE);
                }

                if (categoriesLayout != null && mCategoriesSpinner != null) {
                    categoriesLayout.setVisibility(View.VISIBLE);
                    // Opening the spinner right away lets the user choose a category at the end of
                    // the animation.
                    mCategoriesSpinner.performClick();
                }
            }
        });

        if (view != null) {
            view.startAnimation(yTransAnime);
        }

    }

    public EditText getQuestionEditText() {
        return mQuestionEditText;
    }

    public CategoryBean getSelectedCategory() {
        return selectedCategory;
    }

    public String getSelectedImagePath() {
        return selectedImagePath;
    }

    public EditText getDescriptionEditText() {
        return descriptionEditText;
    }

    /**
     * Inserts a nameless-id prompt bean at index 0 of the given list, which changes the caller's
     * list. initUI relies on this so that spinner positions match mCategoriesList.
     */
    private void setCategoriesAdapter(ArrayList<CategoryBean> mList) {

        if (mList != null && mCategoriesSpinner != null) {
            // Prompt entry shown first in the spinner
            CategoryBean defaultBean = new CategoryBean();
            defaultBean.setName(getResources().getString(R.string.select_category));
            mList.add(0, defaultBean);
            CategorySpinnerAdapter mCategorySpinnerAdapter = new CategorySpinnerAdapter(mList, mCategoriesSpinner, this);
            mCategoriesSpinner.setAdapter(mCategorySpinnerAdapter);
        }
    }

    public boolean isNextClicked() {
        return isNextClicked;
    }

    public void setNextClicked(boolean isNextClicked) {
        this.isNextClicked = isNextClicked;
    }

    public void showProgressBar() {

        // Both progress helpers check the current visibility, so repeated calls are harmless
        // no-ops.
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {

        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key is written only when there is a bean, which matches the containsKey check in
        // onCreateView.
        if (pollBean != null) {
            outState.putParcelable(POLL_BEAN, pollBean);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {

        // Cancelling the pending limit toasts keeps them from staying on screen after the fragment
        // is destroyed.
        if (titltToast != null) {
            titltToast.cancel();
        }
        if (descriptionToast != null) {
            descriptionToast.cancel();
        }
        super.onDestroy();
    }

    public void handleGoogleImageSelection() {

        if (getActivity() != null) {
            if(Util.isOnline(getActivity())) {
                // The current selectedCategory, which may be null, is copied into pollBean before
                // the activity is asked to show the google fragment. Nothing happens if there is
                // no bean or if the host is not a CreationFragmentActivity.
                if (pollBean != null && getActivity() instanceof CreationFragmentActivity) {
                    pollBean.setCategory(selectedCategory);
                    ((CreationFragmentActivity) getActivity()).showGoogleFragment(pollBean);
                }
            }else {
                Toast.makeText(getActivity(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            }
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
