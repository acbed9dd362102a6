/*
 * Builds the text-answer step of poll creation: editable answer rows over a background image,
 * which are gathered into a PollBean before a background create is started. Rows are inflated into
 * optionsLayout and tracked in the parallel optionsViews list. addPollOptions and deletePollOption
 * then refresh the delete icons, shown only above two rows, and the add button, hidden at six.
 * createTextPoll validates every row into the bean's titles, then createPoll shows a progress
 * dialog and starts a CreatePollThread. handlePollCreateSuccess and handlePollCreateError close
 * the dialog and clear the in-progress flag; on success the activity result is set and the details
 * screen opens.
 */
package com.braletra.smacx.cues.pollcreation.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.braletra.smacx.app.model.PollBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.customcontrol.AutoResizeTextView;
import com.braletra.smacx.cues.listeners.BackOnClickListener;
import com.braletra.smacx.cues.pollcreation.CreationFragmentActivity;
import com.braletra.smacx.cues.pollcreation.handlers.CreatePollHandler;
import com.braletra.smacx.cues.pollcreation.listeners.AddPollsNextOnClickListener;
import com.braletra.smacx.cues.pollcreation.listeners.DeletePollOptionOnClickListener;
import com.braletra.smacx.cues.pollcreation.listeners.EditNextPollOptionsListener;
import com.braletra.smacx.cues.pollcreation.tasks.CreatePollThread;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public class AddTextOptionsFragment extends Fragment {

	/**
	 * Each row's root view, in the order added to optionsLayout; deletePollOption removes a row
	 * from both, and validation, focus and icon toggling read only this list.
	 */
	private ArrayList<View> optionsViews;
	private ImageView backgroundImageView;
    private Typeface boldTypeface;
    private ProgressDialog dialog;
	private ImageView mAddImageView;
    private Button mNext;
    /**
     * Placeholder for background loads. It starts as the default banner and becomes the thumbnail
     * once Glide delivers it, so a later initUI on the same instance uses that thumbnail while
     * waiting.
     */
    private Drawable drawable;
    private Random randomGenerator;
    private String backgroundImagePath, thumnailurl;
    /**
     * isCreateInProgress blocks a second CreatePollThread until a success or error callback clears
     * it; nearBy is passed to showDetailsFragment.
     */
    private boolean isCreateInProgress, nearBy;
    /**
     * Name of the color list picked at random in initUI; each row's background color is looked up
     * in it by the row's index.
     */
    private String colorStringArrayName;
    private TextView noInternetTextView;
    private LinearLayout optionsLayout;
    private Toast optionsToast;
    private PollBean pollBean;
    /**
     * Set once the length toast has fired, so it is not shown again until a change under 30
     * characters resets it.
     */
    private boolean isOptionsToastShowing;
    private final String POLL_BEAN = "poll_bean";
    private final String BACKGROUND_IMAGE_PATH = "background_image_path";
    private final String THUMBNAIL_URL = "thumbnail_url";

    public AddTextOptionsFragment() {

    }

    /**
     * The system re-creates the fragment through the empty constructor; onSaveInstanceState and
     * onCreateView carry these values across. Without a pollBean, initUI skips the background,
     * the title, the starting rows and both click listeners.
     */
    public AddTextOptionsFragment(PollBean pollBean,
                                  String backgroundImagePath,
                                  String backGroundImageUrl)
    {
        this();
        this.pollBean = pollBean;
        this.backgroundImagePath = backgroundImagePath;
        this.thumnailurl = backGroundImageUrl;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restores the constructor's arguments after re-creation. onSaveInstanceState writes all
		// three only when pollBean was set, so containsKey(POLL_BEAN) tells whether any were
		// saved.
		if (savedInstanceState != null && savedInstanceState.containsKey(POLL_BEAN)) {
			pollBean = savedInstanceState.getParcelable(POLL_BEAN);
			backgroundImagePath = savedInstanceState.getString(BACKGROUND_IMAGE_PATH);
			thumnailurl = savedInstanceState.getString(THUMBNAIL_URL);
		}
		View rootView = inflater.inflate(R.layout.add_text_poll, container, false);
        // Created before initUI because the random color list pick there draws from it.
        randomGenerator = new Random();
		initUI(rootView);
		return rootView;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (pollBean != null) {
            outState.putParcelable(POLL_BEAN, pollBean);
            outState.putString(BACKGROUND_IMAGE_PATH, backgroundImagePath);
            outState.putString(THUMBNAIL_URL, thumnailurl);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds the views and builds the non-cancelable progress dialog that createPoll reuses. The
     * back button is wired whether or not a pollBean exists. The bold face is applied to the next
     * button and title only when it could be loaded.
     */
    private void initUI(View view) {
    	if(view != null){
			if(getActivity() != null){
				boldTypeface = AppPropertiesUtil.getBoldTTF(getActivity());
			}

            colorStringArrayName = AppPropertiesUtil.getPollItemColorList(getActivity(), randomGenerator);

			mNext = (Button) view.findViewById(R.id.next_button);
			AutoResizeTextView pollTitleText = (AutoResizeTextView) view.findViewById(R.id.title_text);
			backgroundImageView = (ImageView) view.findViewById(R.id.background_image);
			mAddImageView = (ImageView) view.findViewById(R.id.add_button);
            noInternetTextView = (TextView) view.findViewById(R.id.no_internet_text);
            optionsLayout = (LinearLayout) view.findViewById(R.id.options_layout);

			LinearLayout backView = (LinearLayout) view.findViewById(R.id.add_text_options_back);

            dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
			dialog.setMessage(getResources().getString(R.string.creating_poll));
			dialog.setCancelable(false);

			backView.setOnClickListener(new BackOnClickListener(AddTextOptionsFragment.this));
            if(pollBean != null){

                if(backgroundImageView != null && getActivity() != null){
                    if(drawable == null){
                        drawable = getResources().getDrawable(R.drawable.default_poll_banner);
                    }
                    // The thumbnail URL loads first; when it is ready, it replaces the placeholder
                    // field. An image path or category URL below then starts another load into the
                    // same ImageView.
                    if(!TextUtils.isEmpty(thumnailurl)){
                        Glide.with(getActivity()).load(thumnailurl).placeholder(drawable).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new GlideDrawableImageViewTarget(backgroundImageView){
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                super.onResourceReady(resource, glideAnimation);
                                drawable = resource;
                            }
                        });
                    }
                    if(!TextUtils.isEmpty(backgroundImagePath)){
                        if(backgroundImagePath.contains("http://")){
                            Glide.with(getActivity())
                                    .load(backgroundImagePath)
                                    .placeholder(drawable)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(backgroundImageView);
                        }
                        else{
                            Glide.with(getActivity())
                                    .load(backgroundImagePath)
                                    .placeholder(drawable)
                                    .signature(new StringSignature(UUID.randomUUID().toString()))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(backgroundImageView);
                        }
                    }
                    else if(pollBean.getCategory() != null && !TextUtils.isEmpty(pollBean.getCategory().getBackgroundUrl())){
                        // The category's background is used only when no image path was given.
                        Glide.with(getActivity())
                                .load(pollBean.getCategory().getBackgroundUrl())
                                .placeholder(drawable)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(backgroundImageView);
                    }
                }

                if(pollBean.getCueBean() != null &&
                        !TextUtils.isEmpty(pollBean.getCueBean().getCueMessage()))
                {
                    pollTitleText.setText(pollBean.getCueBean().getCueMessage());
                }

                // Every poll starts with two answer rows; at two, handleDeleteViews hides both
                // delete icons.
                addPollOptions(2);

                mAddImageView.setOnClickListener(new AddEditTextOnClickListener());
                mNext.setOnClickListener(new AddPollsNextOnClickListener(AddTextOptionsFragment.this,pollBean));
            }

			if(getActivity() != null){
				new AnalyticsHelper(getActivity());
			}

            if(boldTypeface != null)
            {
                mNext.setTypeface(boldTypeface);
                pollTitleText.setTypeface(boldTypeface);
            }
    	}
    }

    /**
     * Appends numberOptions rows when fewer than six exist, checking that limit once against the
     * count before the loop. Each row gets a length-toast watcher, Next as its keyboard action,
     * and its index value = size + i for its color and delete listener. Delete icons and the add
     * button are refreshed afterwards. Example: with 3 rows, addPollOptions(1) inflates the row
     * with value 3 and focuses it.
     */
    public void addPollOptions(int numberOptions){
        if(getActivity() != null && isAdded() && optionsLayout != null && numberOptions > 0){

            if(optionsViews == null){
                optionsViews = new ArrayList<View>();
            }

            int size = optionsViews.size();

            if(numberOptions > 0 && size < 6){
                for(int i = 0; i < numberOptions; i++){
                    int value = size + i;
                    // Inflated without a parent, so the row root's own layout attributes are not
                    // applied and optionsLayout gives it default params in addView.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_text_poll_item, null);
                    RelativeLayout parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
                    EditText editText = (EditText) view.findViewById(R.id.poll_option);
                    // Focus goes to the first of the two starting rows, or to the single row added
                    // by the add button.
                    if(numberOptions == 2 && i==0 ||numberOptions==1)
                    {
                        editText.requestFocus();
                    }
                    if(boldTypeface != null)
                    {
                        editText.setTypeface(boldTypeface);
                    }
                    editText.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // count is the number of characters this one change inserted, not the
                            // field's length. The toast fires when a single change, such as a
                            // paste, adds 30 or more characters, and any smaller change re-arms
                            // it.
                            if(!isOptionsToastShowing && count >= 30){
                                if(optionsToast != null){
                                    optionsToast.cancel();
                                }
                                optionsToast = Toast.makeText(getActivity(), "You have reached maximum limit", Toast.LENGTH_SHORT);
                                optionsToast.show();
                                isOptionsToastShowing = true;
                            }
                            else if(count < 30){
                                isOptionsToastShowing = false;
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });

                    ImageView deleteView = (ImageView) view.findViewById(R.id.delete_view);
                    // The editor listener gets the loop index i and the shared optionsViews list.
                    editText.setOnEditorActionListener(new EditNextPollOptionsListener(AddTextOptionsFragment.this,i,optionsViews));
                    if(!TextUtils.isEmpty(colorStringArrayName)){
                        // The color is chosen by value, the row's position in the list when it was
                        // created.
                        String colorString = AppPropertiesUtil.getPollOptionColor(getActivity(), colorStringArrayName, value);
                        if(!TextUtils.isEmpty(colorString)){
                            parentLayout.setBackgroundColor(Color.parseColor(colorString));
                        }
                    }

                    deleteView.setOnClickListener(new DeletePollOptionOnClickListener(AddTextOptionsFragment.this,view,value));

                    optionsViews.add(view);

                    optionsLayout.addView(view);

                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }

                handleDeleteViews();
            }
        }
    }

    /**
     * Returns true only when every row has non-blank text; it returns false at the first blank row
     * and also when there are no rows. Trimmed titles and their count are written to pollBean
     * after each row. A false result can therefore leave the titles of the rows before the blank
     * one in pollBean. Example: rows "Yes" and "  No " give titles [Yes, No] and count 2.
     */
    private boolean CheckIfAllFieldsAreFilled(){
        boolean result = false;
        if(pollBean != null){
            int pollCount = 0;
            ArrayList<String> pollTitles = new ArrayList<String>();
            if(optionsViews != null && optionsViews.size() > 0){
                for(int i=0;i<optionsViews.size();i++){
                    View view = optionsViews.get(i);
                    if(view != null){
                        EditText editText = getEditTextFromOptionView(view);
                        if(editText != null){
                            String title = null;
                            if(editText != null && !TextUtils.isEmpty(editText.getText())){
                                title = editText.getText().toString();
                            }

                            if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())){
                                pollTitles.add(title.trim());
                                pollCount ++;
                                result = true;
                            }
                            else{
                                return false;
                            }

                        }

                        pollBean.setPollTitles(pollTitles);
                        pollBean.setPollCount(pollCount);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Removes a row only while more than two exist, so deletion never drops below two. Then it
     * focuses the new last row and refreshes the delete icons and the add button.
     */
    public void deletePollOption(View view){
        if(optionsViews != null && optionsViews.size() > 2){
            if(optionsLayout != null){
                optionsLayout.removeView(view);
            }

            if(optionsViews != null && optionsViews.contains(view)){
                optionsViews.remove(view);
            }

            handleEditTextViews();

            handleDeleteViews();
        }
    }

    /**
     * Puts focus on the last row, so after a delete the keyboard stays on an existing field.
     */
    private void handleEditTextViews(){
        if(optionsViews != null && optionsViews.size() > 0){
            View view = optionsViews.get(optionsViews.size()-1);
            if(view != null){
                EditText editText = getEditTextFromOptionView(view);
                if(editText != null){
                    editText.requestFocus();
                }
            }
        }
    }

    /**
     * Shows every delete icon above two rows and hides them at exactly two, matching
     * deletePollOption's minimum. It first updates the add button.
     */
    private void handleDeleteViews(){
        if(optionsViews != null){

            handleAddImage();

            if(optionsViews.size() > 2){
                for(int i=0;i<optionsViews.size();i++){
                    View view = optionsViews.get(i);
                    if(view != null){
                        ImageView deleteView = getDeleteViewFromOptionView(view);
                        if(deleteView != null && deleteView.getVisibility() != View.VISIBLE){
                            deleteView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            else if(optionsViews.size() == 2){
                for(int i=0;i<optionsViews.size();i++){
                    View view = optionsViews.get(i);
                    if(view != null){
                        ImageView deleteView = getDeleteViewFromOptionView(view);
                        if(deleteView != null && deleteView.getVisibility() == View.VISIBLE){
                            deleteView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans only the row root's direct children and returns the first EditText. It returns null
     * when the root is not a RelativeLayout or holds none, so the row layout must keep its text
     * field as a direct child.
     */
    public EditText getEditTextFromOptionView(View view){
        if(view != null && view instanceof RelativeLayout){
            RelativeLayout relativeLayout = (RelativeLayout) view;
            int childSize = relativeLayout.getChildCount();
            for(int i=0; i<childSize; i++){
                if(relativeLayout.getChildAt(i) instanceof EditText){
                    return (EditText) relativeLayout.getChildAt(i);
                }
            }
        }

        return null;
    }

    /**
     * Returns the first direct ImageView child, so the delete icon must be the first ImageView
     * among the row root's children.
     */
    public ImageView getDeleteViewFromOptionView(View view){
        if(view != null && view instanceof RelativeLayout){
            RelativeLayout relativeLayout = (RelativeLayout) view;
            int childSize = relativeLayout.getChildCount();
            for(int i=0; i<childSize; i++){
                if(relativeLayout.getChildAt(i) instanceof ImageView){
                    return (ImageView) relativeLayout.getChildAt(i);
                }
            }
        }

        return null;
    }

    /**
     * Hides the add button at exactly six rows and shows it below that; with no rows it changes
     * nothing.
     */
    private void handleAddImage(){
        if(optionsViews != null && optionsViews.size() > 0){
            if(optionsViews.size() == 6){
                if(mAddImageView != null){
                    mAddImageView.setVisibility(View.GONE);
                }
            }
            else if(optionsViews.size() < 6){
                if(mAddImageView != null){
                    mAddImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Closes the dialog and re-enables creation. Only with a cue id, a CreationFragmentActivity
     * host and a pollBean does it set the result and open the details screen.
     */
    public void handlePollCreateSuccess(StreamBean cue){
        if(getActivity() != null && isAdded()){

            hideProgressDialog();

            isCreateInProgress = false;

            if(getActivity() != null){

            }

            if(cue != null && !TextUtils.isEmpty(cue.getCueId()) && getActivity() instanceof CreationFragmentActivity && pollBean != null){
                if(!pollBean.isNational()) {
                    nearBy = true;
                }
                // Kept for when this activity is left: the caller (StreamActivity) lists the new
                // poll and opens its details.
                getActivity().setResult(android.app.Activity.RESULT_OK, new android.content.Intent()
                        .putExtra("com.velbevel.bulbul.opendetailscreen", true).putExtra("com.velbevel.bulbul.bean.object", cue));
                ((CreationFragmentActivity) getActivity()).showDetailsFragment(cue,nearBy);
            }
        }
    }

    /**
     * Re-enables creation so the user can retry, closes the dialog and shows a generic failure
     * toast.
     */
    public void handlePollCreateError(){
        if(getActivity() != null && isAdded()){

            isCreateInProgress = false;

            hideProgressDialog();

            if(getActivity() != null){

            }

            Toast.makeText(getActivity(), getResources().getString(R.string.unable_process),Toast.LENGTH_SHORT).show();

        }
    }

    private class AddEditTextOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            addPollOptions(1);
        }
    }

    /**
     * When offline, shows the no-internet banner instead of starting anything. It also does
     * nothing while a create is running. The flag stays true until handlePollCreateSuccess or
     * handlePollCreateError resets it, so repeated taps start one thread.
     */
    private void createPoll(){
        if(getActivity() != null){
            if(Util.isOnline(getActivity())){

                hideNoInternetView();

                if(!isCreateInProgress){
                    isCreateInProgress = true;
                    if(pollBean != null){

                        // The dialog from initUI is normally present; this one covers a null field
                        // and, unlike that one, is cancelable.
                        if(dialog == null)
                        {
                            dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
                            dialog.setCancelable(true);
                        }

                        dialog.setMessage(getResources().getString(R.string.creating_poll));

                        showProgressDialog();

                        if(getActivity() != null){

                        }

                        CreatePollHandler handler = new CreatePollHandler(this);

                        // With an image path the thread also receives the path; otherwise it gets
                        // only the bean, whose cue may carry the category URL set in
                        // createTextPoll.
                        if(!TextUtils.isEmpty(backgroundImagePath)){
                            CreatePollThread thread = new CreatePollThread(getActivity(), handler, pollBean, backgroundImagePath);
                            thread.start();
                        }
                        else{
                            CreatePollThread thread = new CreatePollThread(getActivity(), handler, pollBean);
                            thread.start();
                        }
                    }
                }
            }
            else{
                showNoInternetView();
            }
        }

    }

    /**
     * Validates the rows into pollBean. When no image path was chosen, it copies the category
     * background URL into the cue as its wide background before creating the poll. Any blank row
     * shows a toast instead.
     */
    public void createTextPoll(){
        if(CheckIfAllFieldsAreFilled()){
            if(pollBean != null){

                if(TextUtils.isEmpty(backgroundImagePath) && pollBean.getCategory() != null && !TextUtils.isEmpty(pollBean.getCategory().getBackgroundUrl())
                			&& pollBean != null && pollBean.getCueBean() != null){
                        pollBean.getCueBean().setBackgroundURLWide(pollBean.getCategory().getBackgroundUrl());
                }

                createPoll();
            }
        }
        else{
            Toast.makeText(getActivity(), "Please fill all the fields",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the progress dialog
     */
    private void showProgressDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Hides the progress dialog
     */
    private void hideProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showNoInternetView(){
        if(noInternetTextView != null && noInternetTextView.getVisibility() != View.VISIBLE){
            noInternetTextView.setVisibility(View.VISIBLE);

            // Brought to front so the banner draws over the answer rows.
            noInternetTextView.bringToFront();
        }
    }

    public void hideNoInternetView(){
        if(noInternetTextView != null && noInternetTextView.getVisibility() == View.VISIBLE){
            // INVISIBLE keeps the banner's space in the layout.
            noInternetTextView.setVisibility(View.INVISIBLE);
        }
    }

    public ArrayList<View> getOptionsViews() {
        return optionsViews;
    }

    /**
     * Replaces the list without touching optionsLayout, so the caller must keep the two in step.
     */
    public void setOptionsViews(ArrayList<View> optionsViews) {
        this.optionsViews = optionsViews;
    }

    /**
     * Cancels a length toast still on screen so it does not outlive this fragment.
     */
    @Override
    public void onDestroy() {
        if(optionsToast != null){
            optionsToast.cancel();
        }
        super.onDestroy();
    }
}
