/*
 * Shows a user's profile screen: name, location, picture, status, a follow or edit button, and a
 * pager of poll and follower tabs. onCreateView works out which user to show from the constructor
 * argument, saved state or the signed-in user. For the signed-in user's own profile it fills in
 * stored values first, then starts a background UserProfileTask with a handler that holds this
 * fragment, while onSuccessfulProfileFetch takes a fetched UserBean to build tab titles and load
 * the picture through Glide. For another user a FollowCheckTask sets up the follow button, and
 * follow actions report back through onFollowStarted, onFollowSuccessful and onFollowFailed.
 * Picture changes go through selectImage, whose result reaches the host activity, then
 * uploadProfilePicture and one of the two update callbacks, which share the pending bitmap field.
 */
package com.braletra.smacx.user.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SMACxApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.ImageUtil;
import com.braletra.smacx.app.util.StreamType;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.customcontrol.ToolbarColorizeHelper;
import com.braletra.smacx.discovery.handlers.FollowCheckHandler;
import com.braletra.smacx.discovery.tasks.FollowCheckTask;
import com.braletra.smacx.discovery.tasks.helpers.FollowFriendsHelper;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.imageloader.CircleTransform;
import com.braletra.smacx.user.UserInfoPagerAdapter;
import com.braletra.smacx.user.handlers.ChangeProfilePicHandler;
import com.braletra.smacx.user.handlers.UserProfileHandler;
import com.braletra.smacx.user.listeners.ProfileFragmentOnClickListener;
import com.braletra.smacx.user.tasks.ChangeProfilePicThread;
import com.braletra.smacx.user.tasks.UserProfileTask;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.util.ArrayList;

/**
 * Every view field is null until initializAllViews runs inside onCreateView, so callbacks that
 * touch views rely on the fragment having a view.
 */
public class ProfileFragment extends Fragment {

	private Activity parent = null;
	private UserBean user = null;
	/**
	 * Null or empty means the signed-in user; onCreateView replaces it with that user's id, and it
	 * is kept across re-creation under USER_ID_KEY.
	 */
	private String userID = null;
	private TextView name = null;
	private TextView location = null;
	private TextView status = null;
	private ImageView picture = null;
	private ProgressBar mProfilePicProgressBar = null;
	private ViewPager pager = null;
	/**
	 * Tab titles that constructTitle builds and onSuccessfulProfileFetch hands to the adapter.
	 */
	private ArrayList<String> titles = null;
	/**
	 * Starts true and is turned off in onCreateView when the shown profile is the signed-in
	 * user's, so only other users get a follow check.
	 */
	private boolean checkFollowStatus = true;
	private TextView followText = null;
	private TextView editProfile = null;
	private FrameLayout followLayout = null;
	private ProgressBar followCheck = null;
	
	private Typeface bolTypeface;
	private Typeface normalTypeface;
		
	private StreamType streamType;

	private UserInfoPagerAdapter adapter = null;
	private String screen_name = null;

	private ProgressBar mProfileLoadingProgressBar = null;	
	/**
	 * Bitmap being uploaded; the success callback saves and then recycles it, and the failure
	 * callback recycles it.
	 */
	private Bitmap mNewProfilePicBitmap = null;
	private Toolbar toolbar;
	
	private ImageView ivNavmenu;
	/**
	 * Both URLs are set in onSuccessfulProfileFetch; the stored one is null for any profile but
	 * the user's own.
	 */
	private String localProfilePicUrl;
	private String serverURL;

	private static final int CIRCULAR_IMAGE_OUTLINE_DP = 2;
	private static final String TAG = "ProfileFragment";
	private static final String USER_ID_KEY = "user_id";



	/* CONSTRUCTORS */
	public ProfileFragment() {
		// The system uses this constructor when it re-creates the fragment, so userID starts null
		// here and comes from saved state.
		titles = new ArrayList<String>();
	}

	/**
	 * 
	 * @param userID
	 *            User ID of profile to be shown. If null, will find user from preferences.
	 */
	public ProfileFragment(String userID) {
		// The id lives only in this field, so onSaveInstanceState is what carries it through
		// re-creation.
		this.userID = userID;
		titles = new ArrayList<String>();
	}

	/* LIFECYCLE EVENTS */

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof StreamActivity) {
			parent = activity;
		} else {
			parent = activity;
		}
		// The fragment adds no options menu items.
		setHasOptionsMenu(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(USER_ID_KEY, userID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.profile, container, false);
		if(getActivity() instanceof StreamActivity) {
			setHasOptionsMenu(false);
		}

		// Read once per view; constructTitle checks it to leave out poll tabs for ASSET streams.
		streamType = SMACxApplication.getStreamType();

		// A fragment re-created by the system comes through the empty constructor; the shown
		// user's id comes back from the saved state.
		if (savedInstanceState != null) {
			userID = savedInstanceState.getString(USER_ID_KEY);
		}

		// An empty id means the user's own profile, which needs no follow check; an id equal to
		// the signed-in one turns the check off too.
		if (TextUtils.isEmpty(userID)) {
			userID = AppPropertiesUtil.getUserID(this.getActivity());
			checkFollowStatus = false;
		} else {
			if (TextUtils.equals(userID, AppPropertiesUtil.getUserID(this.getActivity()))) {
				checkFollowStatus = false;
			}
		}
		// After the id is known, since the listener and the pager adapter keep it.
		initializAllViews(v);
		// Has an effect only on Lollipop and later; see changeStatusBarColor.
		changeStatusBarColor(getResources().getColor(R.color.status_bar_color));

		// Stored values fill the screen before the fetch, so the own profile still shows them
		// offline; an empty stored value leaves the layout's text.
		if(TextUtils.equals(userID, AppPropertiesUtil.getUserID(this.getActivity()))) { // If userID is mine, load name, loc, picture, status from storage
			if(name != null) {
				String nameValue = AppPropertiesUtil.getUserName(this.getActivity());
				if(!TextUtils.isEmpty(nameValue)){
					name.setText(nameValue);
				}
			}
			if(location != null) {
				String locationValue = AppPropertiesUtil.getUserLocation(this.getActivity());
				if(!TextUtils.isEmpty(locationValue)){
					location.setText(locationValue);
				}
			}
			loadProfilePictureFromStoredFile();
			if(status != null) {
				status.setText(getResources().getString(R.string.status));
			}
		}
		// When offline, the only feedback is a toast; the loading spinner is hidden and nothing is
		// fetched.
		if (getActivity() != null && Util.isOnline(getActivity())) {
			if (!TextUtils.isEmpty(userID)) { // Passed user Id not null

				if (mProfileLoadingProgressBar != null) mProfileLoadingProgressBar.setVisibility(View.VISIBLE); // show progress bar while the profile loads

				String myUserId = AppPropertiesUtil.getUserID(this.getActivity());
				// The picture spinner is only shown for other users. Their picture has no stored
				// copy and only arrives through the Glide load in onSuccessfulProfileFetch, which
				// hides the spinner (at once when the profile has no picture).
				if (TextUtils.isEmpty(myUserId) || !myUserId.equals(userID)) { //Showing someone else, so set loading pic
					if (mProfilePicProgressBar != null) mProfilePicProgressBar.setVisibility(View.VISIBLE); //Politeness: loading profile pic while loading rest
				}

				// The handler gets the page spinner along with this fragment; the task runs on a
				// plain new thread with the application context.
				UserProfileHandler handler = new UserProfileHandler(this,mProfileLoadingProgressBar);
				UserProfileTask task = new UserProfileTask(this.getActivity().getApplicationContext(), handler,userID);
				Thread t = new Thread(task);
				t.start();
			}

		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.NoNetworkmsg),
					Toast.LENGTH_SHORT).show();
			if (mProfileLoadingProgressBar != null) mProfileLoadingProgressBar.setVisibility(View.GONE);
		}

		// The follow area ends up in one of three states: a follow check for another user, the
		// edit label for the own profile, or hidden when no id could be found at all.
		if (checkFollowStatus) {
			checkFollowStatus();
		} else {
			if (!TextUtils.isEmpty(userID)&& userID.equals(AppPropertiesUtil.getUserID(this.getActivity()))) {

				followText.setVisibility(View.GONE);
				followCheck.setVisibility(View.GONE);
				editProfile.setVisibility(View.VISIBLE);
				followLayout.setBackgroundResource(R.color.theme_color);

			} else {
				followLayout.setVisibility(View.GONE);
			}
		}

		return v;
	}

	private void initializAllViews (View v) {

		toolbar = (Toolbar)v.findViewById(R.id.toolbar);



		// If the asset font cannot be loaded, the exception is swallowed and the header keeps its
		// default typeface.
		try {
			TextView tv = (TextView)v.findViewById(R.id.toolbar_header_textview);
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"Pacifico.ttf");
			tv.setTypeface(tf);
		} catch(Exception e){

		}

		name = (TextView)v.findViewById(R.id.name); 
		location = (TextView)v.findViewById(R.id.location);
		status = (TextView)v.findViewById(R.id.status);
		followLayout = (FrameLayout)v.findViewById(R.id.follow);
		followCheck = (ProgressBar)v.findViewById(R.id.follow_check);
		editProfile = (TextView) v.findViewById(R.id.edit_profile);
		followText = (TextView) v.findViewById(R.id.follow_text);


		ivNavmenu = (ImageView) v.findViewById(R.id.nav_menu);
		// The nav icon acts as back by popping this fragment's back stack entry.
		ivNavmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		// Either typeface may stay null, for example with no activity, and a null one is simply
		// not applied.
		if (getActivity() != null) {
			bolTypeface = AppPropertiesUtil.getBoldTTF(getActivity());
			normalTypeface = AppPropertiesUtil.getNormalTTF(getActivity());
		}
		if(bolTypeface != null) {
			name.setTypeface(bolTypeface);
		}
		if(normalTypeface != null) {
			location.setTypeface(normalTypeface);
			status.setTypeface(normalTypeface);
			editProfile.setTypeface(normalTypeface);
			followText.setTypeface(normalTypeface);
		}
		// The follow label and the edit label share one listener instance.
		ProfileFragmentOnClickListener followListener = new ProfileFragmentOnClickListener(this, followText, userID);
		followText.setOnClickListener(followListener);
		editProfile.setOnClickListener(followListener);
		mProfileLoadingProgressBar = (ProgressBar)v.findViewById(R.id.progressBar);

		
		picture = (ImageView) v.findViewById(R.id.picture);
		mProfilePicProgressBar = (ProgressBar)v.findViewById(R.id.profile_pic_progress);
				
		pager = (ViewPager) v.findViewById(R.id.pager);
		// The adapter starts with null titles; onSuccessfulProfileFetch supplies them once the
		// profile arrives.
		adapter = new UserInfoPagerAdapter(getChildFragmentManager(), null,userID, this);
		pager.setAdapter(adapter);

		TitlePageIndicator indicator = (TitlePageIndicator)v.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// A separate listener instance receives the pager's page changes.
		indicator.setOnPageChangeListener(new ProfileFragmentOnClickListener(this, followText, userID));
		// Density turns dp into pixels; at density 2.0 the footer line is 2px and the indicator
		// 4px.
		final float density = getResources().getDisplayMetrics().density;

		indicator.setBackgroundColor(0xFFFFFF);
		indicator.setFooterColor(0xFF23648E);
		indicator.setFooterLineHeight(1.0f * density); // 1dp
		indicator.setFooterIndicatorHeight(2.0f * density); // 2dp
		indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
		indicator.setTextColor(0xFF585858);
		indicator.setSelectedColor(0xFF23648E);
		indicator.setSelectedBold(true);
		indicator.notifyDataSetChanged();
		if(normalTypeface != null) {
			indicator.setTypeface(normalTypeface);
		}

		// When hosted by StreamActivity, the toolbar becomes its support action bar with an empty
		// title and show or hide animation.
		if(toolbar!=null) {
			if( parent instanceof StreamActivity) {
				StreamActivity mActivity = (StreamActivity) parent;
				mActivity.setSupportActionBar(toolbar);
				mActivity.getSupportActionBar().setShowHideAnimationEnabled(true);
				mActivity.getSupportActionBar().setTitle("");
			} else if (parent instanceof StreamActivity) {
				StreamActivity mActivity =(StreamActivity)parent;
				mActivity.setSupportActionBar(toolbar);
				ivNavmenu.setImageDrawable(parent.getResources().getDrawable(R.drawable.back));
				mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
			}
		}
	}

	/* OVERRIDDEN METHODS */

	@Override
	public void onResume() {
		super.onResume();
		if (toolbar != null) {
			// The toolbar is recolored on every resume.
			ToolbarColorizeHelper.colorizeToolbar(toolbar,  getResources().getColor(R.color.white), getActivity());
		}
	}
	
	/**
	 * Ignored when detached or given null; otherwise the user is kept for getUser and for the
	 * names in the follow toasts.
	 */
	public void onSuccessfulProfileFetch(UserBean u) {
		if(isAdded() && getActivity() != null && u!= null) {
			user = u;
			// constructTitle appends to the titles list, so the tabs of an earlier view go first.
			titles.clear();
			constructTitle(u);
			adapter.setTitles(titles);
			adapter.notifyDataSetChanged();
			if(!TextUtils.isEmpty(u.getName())){
				name.setText(u.getName());
			}

			Log.i("","============user progfinel=================="+u.getProfilePicURL());
			// With no parent, both URLs keep whatever values they had before.
			if(parent!=null){
				// Only my own profile has a stored picture URL (and file); another user's has none.
				localProfilePicUrl = TextUtils.equals(userID, AppPropertiesUtil.getUserID(parent)) ? AppPropertiesUtil.getProfilePicUrl(parent) : null;
				serverURL = u.getProfilePicURL();
			}
			// The server picture is loaded if it is non-empty and differs, ignoring case, from the
			// stored URL. Otherwise the picture already set from the stored file stays.
			if(!TextUtils.isEmpty(u.getProfilePicURL())){
				if (!u.getProfilePicURL().equalsIgnoreCase(localProfilePicUrl)) {
					// Glide shows the userpic placeholder, crops the image into a circle, and
					// hides the picture spinner once the image is ready.
					Glide.with(parent).load(u.getProfilePicURL())
							.placeholder(R.drawable.userpic)
							.transform(new CircleTransform(parent))
							.into(new GlideDrawableImageViewTarget(picture) {
								@Override
								public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
									super.onResourceReady(resource, animation);
									if (mProfilePicProgressBar != null) mProfilePicProgressBar.setVisibility(View.GONE);
								}
							});

				}

			} else if (mProfilePicProgressBar != null) {
				// No picture to load: the spinner shown while the profile loads stops here.
				mProfilePicProgressBar.setVisibility(View.GONE);
			}



			// An empty server location leaves whatever text the field already holds.
			String locationValue = u.getLocation();
			if(location != null && !TextUtils.isEmpty(locationValue)) {
				location.setText(locationValue);
			}
			
			if(status != null) {
				status.setText(getResources().getString(R.string.status));
			}
		}
	}

	public void onError(String err) {
	}
	
	/* PRIVATE METHODS */

	private void constructTitle(UserBean u) {
		
		// Example: own profile with 1 draft, 0 rejected and 2 private polls gives Draft Polls,
		// Private Polls, Public Polls, Following, Followers; another user gives Polls, Following,
		// Followers; an ASSET stream gives only Following, Followers.
		if(getActivity() != null && u != null && titles!= null) {
			
			String myUserId = AppPropertiesUtil.getUserID(this.getActivity());
			
			if (streamType != null && streamType == StreamType.ASSET) {
				// Asset streams show no poll tabs

			} else {
				// Both ids must be non-empty to count as another user's profile; an empty
				// signed-in id falls into the own-profile branch.
				if(!(TextUtils.isEmpty(myUserId)) && !(TextUtils.isEmpty(userID)) && !(userID.equals(myUserId))) {
					titles.add("Polls");
				} else {// Showing my own profile, so all types of polls are shown
					if(u.getDraftPollsCount() > 0) {
						titles.add("Draft Polls");
					}
					if(u.getRejectedPollsCount() > 0) {
						titles.add("Rejected Polls");
					}
					if(u.getPrivatePollsCount() > 0) {
						titles.add("Private Polls");
						titles.add("Public Polls");
					} else {
						titles.add("Polls");
					}
				}
			}
			
			
			titles.add("Following");
			titles.add("Followers");
		}
	}
	
	/**
	 * Null until a profile fetch has succeeded.
	 */
	public UserBean getUser() { return user; }
	
	/**
	 * The check runs on its own thread. onStart disables the button and shows the spinner until
	 * onSuccess or onError restores it.
	 */
	private void checkFollowStatus() {
		// The listener's callbacks drive the button through loading, result and error states; only
		// onSuccess and onError check that the fragment is still attached.
		FollowCheckHandler handler = new FollowCheckHandler(new FollowCheckHandler.FollowCheckListener(){

			@Override
			public void onSuccess(boolean following, String status) {
				if(isAdded() && getActivity() != null) {

					followLayout.setClickable(true);
					followText.setVisibility(View.VISIBLE);
					followCheck.setVisibility(View.GONE);
					editProfile.setVisibility(View.GONE);

					if(following){// Already following this user
						followText.setText(getString(R.string.following_text));
						followLayout.setBackgroundResource(R.color.green);
					}else{ // Not following this user. Will show "follow"
						// A pending request such as "requested" matches without regard to case,
						// shows the status text itself, and leaves the button unclickable.
						if (!TextUtils.isEmpty(status)
								&& status.equalsIgnoreCase("REQUESTED")) { // Followed: Pending
							followText.setText(status);
							followLayout.setClickable(false);
						} else {

							followText.setText(getString(R.string.follow));
						}
						followLayout.setBackgroundResource(R.color.theme_color);
					}

				}
			}

			@Override
			public void onStart() {
				followLayout.setClickable(false);
				followText.setVisibility(View.GONE);
				editProfile.setVisibility(View.GONE);
				followCheck.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(String error) {
				// onStart hid the label and disabled the button; they come back unchanged.
				if(isAdded() && getActivity() != null) {
					followLayout.setClickable(true);
					followText.setVisibility(View.VISIBLE);
					followCheck.setVisibility(View.GONE);
				}
			}
		});

		// The task compares the signed-in id with the shown id.
		FollowCheckTask task = new FollowCheckTask(this.getActivity(), AppPropertiesUtil.getUserID(this.getActivity()), userID, handler);
		Thread t = new Thread(task);
		t.start();
	}
	
	/**
	 * Flips the button according to its current label; the type only decides which toast appears,
	 * and a null type shows none.
	 */
	public void onFollowSuccessful(FollowFriendsHelper.Type type) {
		if(isAdded() && getActivity() != null) {

			followLayout.setClickable(true);
			followText.setVisibility(View.VISIBLE);
			editProfile.setVisibility(View.GONE);
			followCheck.setVisibility(View.GONE);
			// The direction of the flip depends on the label being exactly the literal "Follow";
			// any other text, including the following text, switches the button back to follow.
			if(TextUtils.equals(followText.getText(), "Follow")){
				followText.setText(getString(R.string.following_text));
				followLayout.setBackgroundResource(R.color.green);

			}else{
				followText.setText(getString(R.string.follow));
				followLayout.setBackgroundResource(R.color.theme_color);
			}
			// The profile may not have been fetched yet
			String name = user != null ? user.getName() : null;
			if(type != null) {
				if(type.equals(FollowFriendsHelper.Type.FOLLOW)) {
					
					if(TextUtils.isEmpty(name)) {
						Toast.makeText(getActivity(), "Following now", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "Following "+name+" now", Toast.LENGTH_SHORT).show();
					}
					
				} else {
					
					if(TextUtils.isEmpty(name)) {
						Toast.makeText(getActivity(), "Unfollowed", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "Unfollowed "+name, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	/**
	 * The button stays disabled and the spinner shows until onFollowSuccessful or onFollowFailed
	 * re-enables it.
	 */
	public void onFollowStarted() {
		// Ignored when detached.
		if(isAdded()) {

			followLayout.setClickable(false);
			followText.setVisibility(View.GONE);
			editProfile.setVisibility(View.GONE);
			followCheck.setVisibility(View.VISIBLE);
			followLayout.setClickable(false);

		}
	}
	
	/**
	 * The button comes back as it was before onFollowStarted. An empty error message shows no
	 * toast.
	 */
	public void onFollowFailed(String err) {
		if(isAdded()) {
			followLayout.setClickable(true);
			followText.setVisibility(View.VISIBLE);
			followCheck.setVisibility(View.GONE);
		}
		// The toast needs both a non-empty message and an attached fragment.
		if(!TextUtils.isEmpty(err)) {
			if(isAdded()) {
				Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void setUserStream() {
	}


	public String getScreenName() {
		return screen_name;
	}

	/**
	 * After onCreateView this is the resolved id, so it is never empty once a signed-in id exists.
	 */
	public String getUserId() {
		return userID;
	}


	/**
	 * The window must draw system bar backgrounds and lose the translucent flag for
	 * setStatusBarColor to take effect.
	 */
	private void changeStatusBarColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(color);
		}

	}

	/**
	 * Request code 2 is the camera and 1 is the gallery; both start from the activity, so the
	 * activity's onActivityResult receives the result, not this fragment's.
	 */
	public void selectImage() {
		final CharSequence[] options = { "Take a Photo",
				"Choose from Gallery" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(options, new DialogInterface.OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Options are matched by their label text, so a changed label must also be changed
				// in these comparisons.
				if (options[item].equals("Take a Photo")) {
					Intent cameraIntent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					getActivity().startActivityForResult(cameraIntent,
							2);

				} else if (options[item].equals("Choose from Gallery")) {
					// setType clears the data URI and setAction replaces ACTION_PICK, so what is
					// sent is a GET_CONTENT request for openable, local-only images.
					Intent pickPhoto = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					pickPhoto.setType("image/*");
					pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
					pickPhoto.addCategory(Intent.CATEGORY_OPENABLE);
					pickPhoto.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
					getActivity().startActivityForResult(pickPhoto,
							1);
				}
			}
		});
		builder.show();
	}
	
	
	/**
	 * Does nothing when the app directory is empty, the file is missing or decoding fails, leaving
	 * the current picture.
	 */
	public void loadProfilePictureFromStoredFile() {
		String filePath = AppPropertiesUtil.getAppDirectory(getActivity());
		if (!TextUtils.isEmpty(filePath)) {

			// The folder string is joined directly onto the directory string, so any separator
			// between them has to come from those strings.
			File imageFile = new File(
					filePath
							+ getActivity()
							.getString(
									R.string.profile_pic_folder),
					getActivity().getString(
							R.string.profile_picture_image_name));
			if (imageFile != null && imageFile.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(imageFile
						.getAbsolutePath());
				if (bitmap != null && picture != null) {
					picture.setImageBitmap(bitmap);
					picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		}
	}
	
	/**
	 * A null bitmap is ignored. Otherwise the picture spinner is tinted and shown, and the follow
	 * button is disabled until one of the update callbacks re-enables it.
	 */
	public void uploadProfilePicture (Bitmap bmp) {
		if (bmp != null) {
			mNewProfilePicBitmap = bmp;
			if (mProfilePicProgressBar != null) {
				mProfilePicProgressBar.getIndeterminateDrawable().setColorFilter(
						getResources().getColor(R.color.theme_color), android.graphics.PorterDuff.Mode.SRC_IN);
				mProfilePicProgressBar.setVisibility(View.VISIBLE);
			}
			
			if (followLayout != null) {
				followLayout.setClickable(false);
			}
			
			ChangeProfilePicHandler handler = new ChangeProfilePicHandler(this);
			ChangeProfilePicThread thread = new ChangeProfilePicThread (getActivity(), handler, bmp);
			thread.start();
		}
	}

	/**
	 * Ignored when detached. A non-empty new URL is stored under both keys, so later fetches count
	 * the server picture as the stored one and skip Glide.
	 */
	public void profilePictureUpdateSuccess (String profilePicURL) {
		if(isAdded() && getActivity() != null) {
			if (!TextUtils.isEmpty(profilePicURL)) {
				// Update Profile picture for User as new
				AppPropertiesUtil.setProfilePicUrl(getActivity(), profilePicURL);
				// My account (ProfileTab) and the drawer read the picture URL from this key.
				AppPropertiesUtil.setProfilePic(getActivity(), profilePicURL);
			}
			if((mNewProfilePicBitmap != null)) {
				// Save new profile pic bitmap
				if (ImageUtil.saveProfilePicturebitmap(getActivity(), mNewProfilePicBitmap)) {
					// Load profile Pic from storage
					loadProfilePictureFromStoredFile();
				}
				// The picture now shows a bitmap freshly decoded from the saved file, so recycling
				// the uploaded one does not affect what is displayed.
				mNewProfilePicBitmap.recycle();
				mNewProfilePicBitmap = null;
			}
				if (mProfilePicProgressBar != null) {
					mProfilePicProgressBar.setVisibility(View.INVISIBLE);
				}
				if (followLayout != null) {
					followLayout.setClickable(true);
				}
		}
	}
	
	/**
	 * Frees the pending bitmap, restores the spinner and the button, and tells the user with a
	 * toast.
	 */
	public void profilePictureUpdateFailed () {
		if(isAdded() && getActivity() != null) {
			// Clean up new bitmap
			if ((mNewProfilePicBitmap != null) && !mNewProfilePicBitmap.isRecycled()) {
				mNewProfilePicBitmap.recycle();
				mNewProfilePicBitmap = null;
			}
			
			if (mProfilePicProgressBar != null) {
				mProfilePicProgressBar.setVisibility(View.INVISIBLE);
			}
			
			if (followLayout != null) {
				followLayout.setClickable(true);
			}
			
			
		Toast.makeText(getActivity(), "Failed to update profile picture. Please try again after sometime", Toast.LENGTH_SHORT).show();
		}
	}

	

	
}
