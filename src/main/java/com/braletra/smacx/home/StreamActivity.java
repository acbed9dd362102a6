/*
 * Hosts the main screen: a navigation drawer plus one fragment container, where screens are
 * swapped through replaceFragment. replaceFragment also locks or unlocks the drawer and names each
 * back-stack entry after the fragment class. The activity keeps the stream list and a map of
 * updated streams, which fragments read and write through accessors. Book downloads go from
 * downloadBook through the limit and subscription checks to the application's download manager;
 * progress comes back by local broadcast, a finished zip is extracted by UnZipTask, and openBook
 * or handleBookExtractionFailure records the final stored status. It also routes login and signup
 * callbacks, shows subscription expiry with Paytm renewal, handles Branch referral credits and
 * sharing, the rating prompt, logout behind a parental check, and screens requested by
 * notification intents.
 */
package com.braletra.smacx.home;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.LoginFragment;
import com.velbevel.bulbul.MemoryManageFragment;
import com.velbevel.bulbul.PageActivity;
import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SMACxApplication;
import com.velbevel.bulbul.SingleBookSubscription;
import com.velbevel.bulbul.TermesOfUseFragment;
import com.velbevel.bulbul.VideosFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gcm.GCMRegistrar;
import com.kidoz.sdk.api.FeedButton;
import com.kidoz.sdk.api.FeedView;
import com.kidoz.sdk.api.interfaces.IOnFeedViewEventListener;
import com.braletra.smacx.app.analytics.AnalyticsHelper;
import com.braletra.smacx.app.analytics.FbAnalyticsHelper;
import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.StreamType;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.assets.fragments.AssetsFragment;
import com.braletra.smacx.cues.CardViewPagerFragment;
import com.braletra.smacx.cues.ViewPagerFragment;
import com.braletra.smacx.cues.comments.ShowAllCommentsFragment;
import com.braletra.smacx.cues.fragments.CuesFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;
import com.braletra.smacx.cues.pollcreation.CreationFragmentActivity;
import com.braletra.smacx.cues.pollcreation.tasks.SaveImageFromURI;
import com.braletra.smacx.feed.fragments.MyFeedFragment;
import com.braletra.smacx.feed.handlers.SubscribePromoCodeHandler;
import com.braletra.smacx.feed.tasks.SubscribePromoCodeThread;
import com.braletra.smacx.feed.util.CustomProgressDialogue;
import com.braletra.smacx.home.adapters.CustomDrawerAdapter;
import com.braletra.smacx.home.adapters.DrawerItem;
import com.braletra.smacx.http.DelegatesResponse;
import com.braletra.smacx.http.DownloadZipWithManager;
import com.braletra.smacx.http.SubscriptionAsynTask;
import com.braletra.smacx.http.UnZipTask;
import com.braletra.smacx.imageloader.CircleTransform;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.listeners.OnRegistrationListener;
import com.braletra.smacx.listeners.ParentalCheckInterface;
import com.braletra.smacx.listeners.dialogs.ParentalCheckDialog;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.settings.FeedbackActivity;
import com.braletra.smacx.settings.fragments.SettingsFragment;
import com.braletra.smacx.subscribe.fragments.SubscribeTab;
import com.braletra.smacx.user.fragments.FragmentHelpCenter;
import com.braletra.smacx.user.fragments.FragmentRedeem;
import com.braletra.smacx.user.fragments.LaunguagesFragment;
import com.braletra.smacx.user.fragments.MemoryManageFragmentNew;
import com.braletra.smacx.user.fragments.ProfileTab;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.io.File;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main Activity which hosts the app's fragments such as StreamDetailsFragment,
 * AssetsFragment, ProfileTab and LoginFragment, together with the navigation
 * drawer.
 * 
 * @see StreamDetailsFragment
 * @see AssetsFragment
 */
@SuppressLint("NewApi")
public class StreamActivity extends ActionBarActivity implements
		DelegatesResponse, OnRegistrationListener,ParentalCheckInterface {

	/**
	 * Log tag used by the drawer click listener and the feedback launcher's warnings.
	 */
	String TAG = "BACK_STACK";

	// Category and sorting options.
	public ArrayList<String> categories = new ArrayList<String>();
	public ArrayList<String> sorting = new ArrayList<String>();
	/**
	 * Set once by getMyCurrentLocation; a provider that throws while being queried leaves its flag
	 * false.
	 */
	private boolean gps_enabled, network_enabled;
	/**
	 * Stays 0.0 when neither the enabled providers nor the all-provider scan yields a fix, so the
	 * geocoder lookup then runs on those default coordinates.
	 */
	private double MyLat;
	private double MyLong;
	private Location location;

	/** Context of StreamActivity */
	private Context mContext;

	/**
	 * {@link LinearLayout} which holds the whole content fragment.
	 */
	public LinearLayout llFragmentContainer;
	/**
	 * Root fragment created in onCreate or showAssetsfragment; onActivityResult checks it for
	 * request 1009 to refresh nearby data on a CuesFragment.
	 */
	private Fragment fragment;

	/** 'Streams' will appear here. */
	private ArrayList<StreamBean> mCues;

	/**
	 * private variable of {@link HashMap<String, StreamBean>} which holds the
	 * updates on the streams.
	 */
	private HashMap<String, StreamBean> updatedCues;

	/**
	 * private variable of {@link StreamType} which holds the current feed type
	 */
	private StreamType streamType;

	/**
	 * Request code for CreationFragmentActivity; its result carries a new StreamBean that is put
	 * at the head of mCues.
	 */
	private static final int OPEN_CRATION_ACTIVITY = 500;
	/**
	 * Same private preferences file that setNavDrawerItemsNormal and loadProfilePicAndName reopen
	 * by name to read the profile picture URL; getSharedInteger reads download states from it.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * private variable to hold alert message
	 */
	private String alertMessage;
	/**
	 * Created in onCreate and deactivated in onDestroy, so it must not be used before onCreate
	 * runs.
	 */
	private FbAnalyticsHelper fbAnalytics;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The order matters: the layout must be set before any findViewById, and device size and
		// location are read before the drawer and fragments are built.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stream_layout);
		mContext = this;
		getDeviceDimensions();
		// Done first so the country property is stored before subscription renewal code reads it
		// through AppPropertiesUtil.getCountry.
		getMyCurrentLocation();
		FacebookSdk.sdkInitialize(getApplicationContext());

		// Branch init
		if (Branch.isAutoDeepLinkLaunch(this)) {
			// When the app was opened by a Branch deep link, the referred object is reused;
			// otherwise a new object gets the referral title and description that shareMyMonster
			// later puts in its share text.
			myMonsterObject = BranchUniversalObject
					.getReferredBranchUniversalObject();
		} else {
			myMonsterObject = new BranchUniversalObject();
			myMonsterObject.setTitle(getString(R.string.refar_title));
			myMonsterObject.setContentDescription(getString(R.string.refar_des));
		}

		// Registers this myMonsterObject as the opened counterpart for your deeplinks.
		myMonsterObject.registerView();
		// Registering the view and listing on search both use whichever object was chosen above.
		myMonsterObject.listOnGoogleSearch(this);

		// Marks the app as active for Facebook analytics; onDestroy calls deactivateApp on the
		// same helper.
		fbAnalytics = new FbAnalyticsHelper(mContext);
		fbAnalytics.activateApp();
		
		// Sdk initializing for Facebook.
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize( mContext.getApplicationContext());
		}
		

		// The editor is taken once and kept as a field; writes through it still need a commit or
		// apply to reach storage.
		sharedPreferences = getSharedPreferences(
				"fabula_preferences", Context.MODE_PRIVATE);
		prefsEditor = sharedPreferences.edit();

		application = (SMACxApplication) getApplication();
		// The stream type is fixed to ASSET here and pushed to the application, so the branch
		// below makes AssetsFragment the root screen.
		streamType = StreamType.ASSET;
		SMACxApplication.setStreamType(streamType);

		// store the user id for analytics
		String uid = AppPropertiesUtil.getUserID(this);
		// The analytics user id is stored only when a user id is saved, that is, when someone is
		// logged in.
		if (!TextUtils.isEmpty(uid)) {
			AnalyticsHelper analyticsHelper = new AnalyticsHelper(this);
			analyticsHelper.storeUserId(uid);
		}
		IntentFilter filter = new IntentFilter(
				Constants.ANNOUNCEMENT_RECEIVER);

		llFragmentContainer = (LinearLayout) findViewById(R.id.fragment_container);

		// Drawer rows by adapter position: 0 is the profile header, 1 language, 2 notifications, 3
		// redeem, 4 help center, 5 share, 6 the Kidoz store. DrawerItemClickListener and the
		// refresh methods depend on these indexes.
		dataList = new ArrayList<DrawerItem>();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		dataList.add(new DrawerItem(true));
		dataList.add(new DrawerItem(
				getString(R.string.language),
				R.drawable.book));
		dataList.add(new DrawerItem(
				getString(R.string.Notifications),
				R.drawable.book));
		dataList.add(new DrawerItem(getString(R.string.redeem),R.drawable.book));
		dataList.add(new DrawerItem(
				getString(R.string.help_center),
				R.drawable.book));
		dataList.add(new DrawerItem(
				getString(R.string.share),
				R.drawable.book));
		dataList.add(new DrawerItem(getString(R.string.Kidoz_store),
				R.drawable.kidoz_icon));

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		// The footer holds the subscription expiry text and the logout button. Because it is a
		// footer, the list count is one more than dataList, and the click listener uses that to
		// ignore footer taps.
		View emptyFooterView = inflater.inflate(
				R.layout.subscription_expire_view, null, false);
		tvSubscriptionExpiry = (TextView) emptyFooterView
				.findViewById(R.id.tvSubscriptionExpiry);
		tvLogout = (TextView) emptyFooterView.findViewById(R.id.txt_logout);
		tvLogout.setVisibility(View.VISIBLE);
		// The footer must be added before setAdapter; on older ListView versions adding a footer
		// after the adapter is set throws.
		mDrawerList.addFooterView(emptyFooterView);
		tvLogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
				logOut();
			}
		});

		adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item,
				dataList);
		mDrawerList.setAdapter(adapter);

		// Fills the footer for the current login and subscription state before the drawer is first
		// shown.
		updateSubscriptionExpiry(tvSubscriptionExpiry);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		// The toggle only reacts to the drawer opening; closing leaves the highlight as it is.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				// Each time the drawer opens, all rows are reset to their normal style, the
				// selected row is highlighted again, and the notification count on row 2 is
				// hidden.
				setNavDrawerItemsNormal();
				refreshNavDrawerListItemView(mDrawerList, mSelectedPosition);
				refreshNavDrawerNotificationItem(mDrawerList, 2);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// With no saved language, the language picker is the first screen and is not put on the
		// back stack, so back from it finishes the activity.
		if (AppPropertiesUtil.getLangauge(this) == null) {
				showLanguagesFragment(false);
		} else if (streamType != null) {
			if (streamType == StreamType.CUE) {
				fragment = new CuesFragment();
				replaceFragment(fragment, false);
			} else if (streamType == StreamType.ASSET) {
				fragment = new AssetsFragment();
				replaceFragment(fragment, false);
			}
		} 

		// -1 marks no drawer selection; refreshNavDrawerListItemView then does nothing because -1
		// is never inside the visible range.
		mPreviousPosition = -1;
		mSelectedPosition = -1;
		setNavDrawerItemsNormal();
		refreshNavDrawerListItemView(mDrawerList, mSelectedPosition);
		// Runs after the root fragment is placed, so any details or polls screen it opens is
		// pushed above the root on the back stack.
		createFragmentBasedOnIntentValues();

		// The launch counter is bumped first, so the prompt shows on launches 5, 10, 15 and so on.
		// For example, a count of 10 gives 10 % 5 == 0, and the dialog shows if the user has not
		// rated yet.
		AppPropertiesUtil.setLaunchCount(mContext);
		if (AppPropertiesUtil.getLaunchCount(mContext)%5==0 && !AppPropertiesUtil.isRated(mContext) && mContext != null) {
			rateTheAppDialog().show();
		}

		// The three local receivers registered here are unregistered in onDestroy; they cover
		// download failure, network restore and download progress.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mNetworkConnectionFail,
				new IntentFilter(
						"com.velbevel.bulbul.ACTION_GET_NETWORK_FAILUER"));
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(
						mInternetConnected,
						new IntentFilter(
								"com.velbevel.bulbul.ACTION_INTERNET_CONNECTED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mDownloadProgressReceiver,
				new IntentFilter(
						"com.velbevel.bulbul.ACTION_BOOK_DOWNLOAD_PROGRESS"));

		// A notification tap only sets the free-asset flag. An announcement is shown only when a
		// user id is saved, and only when the notification-click extra is absent.
		if (getIntent().hasExtra("IS_NOTIFICATION_CLICKED")) {
			Constants.setFreeAsert(true);
		} else if (getIntent().hasExtra("announcement_id") && AppPropertiesUtil.getUserID(mContext)!=null) {
			showAnnouncement(
					getIntent().getStringExtra("announcement_id"),
					getIntent().getStringExtra("announcement_message"));
		}
		// The Kidoz feed view must exist before drawer row 6 is tapped, because that row calls
		// mFeedView.showView().
		initFeedView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read by startUnZiping so the extraction progress dialog is shown only while the activity
		// is in the foreground.
		isActivityForeGround = true;
		SMACxApplication.activityResumed();
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Ends the Facebook analytics session started in onCreate and tells the application this
		// activity is gone.
		fbAnalytics.deactivateApp();
		SMACxApplication.activityDestroyed();

		// Exceptions are swallowed, so a receiver that was never registered does not stop
		// teardown.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadProgressReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetConnected);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mNetworkConnectionFail);
		} catch (Exception e) {

		}
	}

	/**
	 * The Fragment which you want to display and the flag for adding to Back
	 * Stack as arguments to this function.
	 * 
	 * @param {@link
	 *            Fragment} fragment provides the Fragment to display
	 * @param {@link
	 *            Boolean} addToBackstack indicated whether to add it to back
	 *            stack
	 */

	public void replaceFragment(Fragment fragment, boolean addToBackstack) {

		// A null fragment is ignored. Otherwise the drawer lock mode is set for the new fragment
		// before the transaction, and the back-stack entry is named after the fragment's class.
		// onBackPressed and updateViewPagerFragment rely on that name.
		if (fragment != null) {
			// get the fragmentmanager and start a transaction
			handleNavDrawer(fragment);
			// For example, a LoginFragment is stored under its full class name, so
			// updateViewPagerFragment can compare the top entry against
			// ViewPagerFragment.class.getName().
			String backStateName = fragment.getClass().getName();
			mFragmentManager = getSupportFragmentManager();

			mFragmentTransaction = mFragmentManager.beginTransaction();

			mFragmentTransaction.replace(R.id.fragment_container, fragment);
			if (addToBackstack)
				mFragmentTransaction.addToBackStack(backStateName);
			// commit is asynchronous, so the new fragment is not yet findable by findFragmentById
			// right after this returns.
			mFragmentTransaction.commit();
		}

	}

	/**
	 * Shows the subscribe screen.
	 */

	public void showSubscibeScreen(boolean isFrindInvite) {
		// The subscribe screen goes on the back stack; onBackPressed resets the drawer selection
		// to 1 when it leaves.
		replaceFragment(new SubscribeTab(isFrindInvite), true);
	}

	/**
	 * The manager is fetched lazily because this can run before replaceFragment has set the field.
	 * The pop is asynchronous, and the selection is reset to 0 only if the container holds a
	 * fragment. The isOnBackPressed flag is not read.
	 */
	public void removeTopFragment(boolean isOnBackPressed) {
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		Fragment currentFragment = mFragmentManager.findFragmentById(R.id.fragment_container);
		if (currentFragment != null) {
			mFragmentManager.popBackStack();
			mSelectedPosition = 0;
			mPreviousPosition = 0;
		}
	}

	public void removeAllTopFragments() {
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry synchronously, which leaves
		// only the root fragment that was added without a back-stack entry.
		mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Highlights one drawer row with the theme color and the bold font when one is available. Row
	 * 0, the header, gets neither.
	 */
	private void refreshNavDrawerListItemView(ListView listview, int position) {
		// Only rows currently on screen can be styled. The upper bound excludes the last visible
		// row; with the whole list shown, that row is the footer.
		if (listview != null
				&& position >= listview.getFirstVisiblePosition()
				&& position <= listview.getLastVisiblePosition() - 1) {

			// ListView children are indexed from the first visible row. For example, with
			// firstVisible 1, position 3 is child 2.
			View listitem = listview.getChildAt(position
					- listview.getFirstVisiblePosition());
			ImageView icon = (ImageView) listitem
					.findViewById(R.id.drawer_icon);
			TextView name = (TextView) listitem
					.findViewById(R.id.drawer_itemName);
			Typeface boldTypeface = AppPropertiesUtil.getBoldTTF(this);
			if (position > 0) {
				name.setTextColor(getResources().getColor(R.color.theme_color));
				if (boldTypeface != null) {
					name.setTypeface(boldTypeface);
				}
			}

			switch (position) {

			case 0:
				break;

			case 1:
				icon.setImageResource(R.drawable.book);
				break;
			case 2:
				icon.setImageResource(R.drawable.book);
				break;
			case 3:
				icon.setImageResource(R.drawable.book);
				break;
			case 4:
				icon.setImageResource(R.drawable.book);
				break;
			case 5:
				icon.setImageResource(R.drawable.book);
				break;
			case 6:
				icon.setImageResource(R.drawable.kidoz_icon);
				break;
			case 7:
				icon.setImageResource(R.drawable.ic_terms);
				break;
			}

		}
	}

	/**
	 * Hides the notification counter on the given row, here always called with row 2. It uses the
	 * same visible-range test as above, except that the last visible row is included.
	 */
	private void refreshNavDrawerNotificationItem(ListView listview, int position) {
		if (listview != null
				&& position >= listview.getFirstVisiblePosition()
				&& position <= listview.getLastVisiblePosition()) {

			View listitem = listview.getChildAt(position
					- listview.getFirstVisiblePosition());
			TextView notificationCount = null;
			if (listitem != null) {
				notificationCount = (TextView) listitem
						.findViewById(R.id.notification_count);
			}

			// Hide notification count
			notificationCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets every visible row to its normal look. The loop index i is a child index, which equals
	 * the adapter position only while the list is scrolled to the top.
	 */
	public void setNavDrawerItemsNormal() {

		for (int i = 0; i < mDrawerList.getChildCount(); i++) {
			View v = mDrawerList.getChildAt(i);
			ImageView icon = null;
			// Child 0 is the header, whose image view has a different id and whose name text is
			// left untouched.
			if (i == 0) {
				icon = (ImageView) v.findViewById(R.id.picture);
			} else {
				TextView name = (TextView) v
						.findViewById(R.id.drawer_itemName);
				icon = (ImageView) v.findViewById(R.id.drawer_icon);
				Typeface normalTypeface = AppPropertiesUtil.getNormalTTF(this);
				if (name != null) {
					if (normalTypeface != null) {
						name.setTypeface(normalTypeface);
					}
					name.setTextColor(getResources().getColor(
							R.color.theme_color));
				}
			}
			switch (i) {
			case 0:
				if (icon != null) {
					// A non-empty stored URL is loaded through Glide with the circle transform; an
					// empty one falls back to the default avatar.
					String profilePicUrl = getSharedPreferences(
							"fabula_preferences",
							Context.MODE_PRIVATE).getString(
							"user_profile_pic", "");
					if (!TextUtils.isEmpty(profilePicUrl)) {
						Glide.with(this)
								.load(profilePicUrl)
								.transform(
										new BitmapTransformation[] { new CircleTransform(
												this) }).into(icon);

					} else {
						icon.setImageResource(R.drawable.me);
					}
				}
				break;
			case 1:
				if (icon != null) {
					icon.setImageResource(R.drawable.book);
				}
				break;
			case 2:
				if (icon != null) {
					icon.setImageResource(R.drawable.book);
				}
				break;
			case 3:
				if (icon != null) {
					icon.setImageResource(R.drawable.book);
				}
				break;

			case 4:
				if (icon != null) {
					icon.setImageResource(R.drawable.book);
				}
				break;
			case 5:
				if (icon != null) {
					icon.setImageResource(R.drawable.book);
				}
				break;
			case 6:
				if (icon != null) {
					icon.setImageResource(R.drawable.kidoz_icon);
				}
				break;
			case 7:
				if (icon != null) {
					icon.setImageResource(R.drawable.ic_terms);
				}
				break;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Successful results are routed by request code: 1 is a gallery pick, 2 a camera shot, and
		// OPEN_CRATION_ACTIVITY a newly created stream. Non-OK results are handled in the else
		// block.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			// The path helper can fail for content URIs. When it gives no path, SaveImageFromURI
			// copies the image from the URI instead of decoding it from a file.
			if (data != null && requestCode == 1) {

				Uri selectedImageUri = data.getData();

				String selectedImagePath = null;
				try {
					selectedImagePath = Util.getPath(selectedImageUri,this);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (selectedImagePath == null) {
					
					new SaveImageFromURI(this, selectedImageUri).execute();
				} else {
					uploadProfilePicture(BitmapFactory.decodeFile(selectedImagePath));
				}

			} 

			else if (data != null && requestCode == 2) {

				// A camera intent without an output file returns a small thumbnail bitmap in the
				// "data" extra; that bitmap is what gets uploaded.
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				uploadProfilePicture(photo);

			} else if (data != null && requestCode == OPEN_CRATION_ACTIVITY) {

				// The creation screen reports whether the new stream's details screen should open;
				// the bean is always put first in mCues, but details open only when that flag is
				// set and the bean has an asset type.
				boolean result = data
						.getBooleanExtra(
								"com.velbevel.bulbul.opendetailscreen",
								false);
				StreamBean bean = (StreamBean) data.getExtras().get(
						"com.velbevel.bulbul.bean.object");

				if (bean != null) {
					if (mCues == null) {
						mCues = new ArrayList<StreamBean>();
					}
					mCues.add(0, bean);
					if (result && bean != null && bean.getAssetType() != null) {
						showDetailsFragment(bean, false);
					}
				}
			}

			// Request code 0 is forwarded to a visible LoginFragment. The generic forwarding below
			// can deliver the same result to it too.
			if (requestCode == 0) {
				Fragment frag = getVisibleFragment();
				if (frag != null && frag.isVisible()
						&& frag instanceof LoginFragment) {
					frag.onActivityResult(requestCode, resultCode, data);
				}
			}

			// Login, subscription and single-book purchase flows start activities through the
			// host, so their results are passed on to whichever of those fragments is visible.
			Fragment frag = getVisibleFragment();
			if (frag != null
					&& (frag instanceof LoginFragment
							|| frag instanceof SubscribeTab || frag instanceof SingleBookSubscription)) {
				frag.onActivityResult(requestCode, resultCode, data);
			}

		} else {
			// 411 is the invite share intent. When it comes back without OK, the drawer highlight
			// returns to the row that was selected before.
			if (requestCode == 411) {
				mSelectedPosition = mPreviousPosition;
				setNavDrawerItemsNormal();
				refreshNavDrawerListItemView(mDrawerList, mSelectedPosition);
			}
			if (requestCode == 1009 && fragment != null
					&& fragment instanceof CuesFragment) {
				((CuesFragment) fragment).updateNearByData();
			}
			// 121 results that are not OK still go to a visible SubscribeTab.
			if(requestCode == 121){
				
				Fragment frag = getVisibleFragment();
				if ( frag  != null && frag.isVisible()
						&& frag instanceof SubscribeTab) {
					frag.onActivityResult(requestCode, resultCode, data);
				}
			}
			// A visible LoginFragment receives every non-OK result.
			Fragment frag = getVisibleFragment();
			if (frag  != null && frag.isVisible()
					&& frag instanceof LoginFragment) {
				frag.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	/**
	 * Returns the first visible fragment in the manager's list order, or null when none is
	 * visible.
	 */
	public Fragment getVisibleFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.isVisible())
				return fragment;
		}
		return null;
	}

	private void inviteFriends() {
		AnalyticsHelper analyticsHelper = new AnalyticsHelper(this);
		analyticsHelper
				.sendEvent("Profile_Invite_Friends");

		Intent inviteIntent = new Intent(Intent.ACTION_SEND);
		inviteIntent.setType("text/plain");
		inviteIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.invite_subject));
		inviteIntent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.invite_message));
		// Uses request code 411 so that onActivityResult can restore the drawer highlight when the
		// share intent comes back without OK.
		startActivityForResult(inviteIntent, 411);
	}

	/**
	 * An empty announcement id does nothing. If MyFeedFragment is already showing, it shows the
	 * announcement dialog and fetches the content itself; otherwise a new feed screen is pushed
	 * with the id and message, and drawer row 2 is highlighted.
	 */
	private void showAnnouncement(String announcementId,
			String announcementMessage) {
		if (!TextUtils.isEmpty(announcementId)) {

			if (mFragmentManager == null) {
				mFragmentManager = getSupportFragmentManager();
			}
			Fragment currentFragment = mFragmentManager
					.findFragmentById(R.id.fragment_container);
			if (currentFragment != null
					&& currentFragment instanceof MyFeedFragment) {
				MyFeedFragment fragment = ((MyFeedFragment) currentFragment);
				View announcementView = fragment
						.constructAnnouncementContentView();
				fragment.showAnnouncementContentDialog(announcementView);
				fragment.fetchAnnouncementContentFromServer(announcementId);
			} else {
				// The top entry is popped before the feed screen is pushed, so the feed replaces
				// the current screen instead of stacking above it.
				removeTopFragment(false);
				replaceFragment(new MyFeedFragment(announcementId,
						announcementMessage), true);
				mPreviousPosition = mSelectedPosition;
				mSelectedPosition = 2;
				setNavDrawerItemsNormal();
				refreshNavDrawerListItemView(mDrawerList, mSelectedPosition);
			}
		}

	}

	/**
	 * Does nothing unless the fragment in the container is a ProfileFragment.
	 */
	public void uploadProfilePicture(Bitmap bitmap) {
		// The camera was started by the shown ProfileFragment (request 2); it uploads the photo.
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (current instanceof com.braletra.smacx.user.fragments.ProfileFragment) {
			((com.braletra.smacx.user.fragments.ProfileFragment) current).uploadProfilePicture(bitmap);
		}
	}

	/**
	 * After the login state changes, this redraws the drawer rows, including the header picture,
	 * and refreshes the subscription footer.
	 */
	public void loadProfilePictureInProfileScreen() {
		mFragmentManager.findFragmentById(R.id.fragment_container);
		adapter.notifyDataSetChanged();
		updateSubscriptionExpiry(tvSubscriptionExpiry);

	}



	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	/**
	 * Returns true only when the profile picture file exists under the app directory and decodes
	 * to a bitmap. Any exception leaves the result false.
	 */
	public boolean loadProfilePictureFromStoredFile(ImageView picture) {
		boolean isLoaded = false;
		if (picture != null) {
			try {

				String appDirectory = AppPropertiesUtil.getAppDirectory(this);

				if (!TextUtils.isEmpty(appDirectory)) {
					File imageFile = new File(appDirectory
							+ getString(R.string.profile_pic_folder), getString(R.string.profile_picture_image_name));

					if (imageFile != null && imageFile.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
						if (bitmap != null && picture != null) {
							picture.setImageBitmap(bitmap);
							isLoaded = true;
						}
					}
				}

			} catch (Exception e) {
			}
		}
		return isLoaded;
	}

	CustomDrawerAdapter adapter;
	/**
	 * Drawer row shown before the last selection; onActivityResult for request 411 restores it.
	 */
	private int mPreviousPosition;
	/**
	 * Drawer row currently highlighted, or -1 when none is.
	 */
	private int mSelectedPosition;

	List<DrawerItem> dataList;
	public DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private TextView tvLogout;

	private TextView tvSubscriptionExpiry;

	/**
	 * Assigned lazily by replaceFragment and the removal helpers; showAssetsfragment and
	 * loadProfilePictureInProfileScreen use it without fetching it first.
	 */
	FragmentManager mFragmentManager;
	FragmentTransaction mFragmentTransaction;

	/**
	 * Builds the rating prompt, but does not show it. Tapping the translucent background or "maybe
	 * later" only closes it, so the prompt can return on a later fifth launch. Rating or sending
	 * feedback also sets the rated flag, which stops future prompts.
	 */
	private Dialog rateTheAppDialog() {
		Typeface normalTypeface = AppPropertiesUtil.getNormalTTF(mContext);
		Dialog dialog;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View rateMeDialog = inflater.inflate(R.layout.rate_me_dialog, null);
		dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);

		final Dialog d = dialog;
		
		FrameLayout ratemeDialogLayout = (FrameLayout) rateMeDialog.findViewById(R.id.rate_me_dialog);
		// The outer frame fills the translucent dialog, so a tap outside the inner layout
		// dismisses it.
		ratemeDialogLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (d != null) {
					d.dismiss();
				}
			}
		});

		LinearLayout ratemeLayout = (LinearLayout) rateMeDialog.findViewById(R.id.rate_me_layout);
		LinearLayout ratemeThankyouLayout = (LinearLayout) rateMeDialog.findViewById(R.id.rate_me_thankyou_layout);
		ratemeLayout.setVisibility(View.VISIBLE);
		ratemeThankyouLayout.setVisibility(View.INVISIBLE);
		TextView thankYou = (TextView) rateMeDialog.findViewById(R.id.thank_you);
		TextView rateMe = (TextView) rateMeDialog.findViewById(R.id.rate_me_thankyou);
		TextView rateMeMessage = (TextView) rateMeDialog.findViewById(R.id.rate_me_message1);
		TextView giveFeedBack = (TextView) rateMeDialog.findViewById(R.id.give_us_feedback);
		TextView rateUs = (TextView) rateMeDialog.findViewById(R.id.rate_us);


		if (normalTypeface != null) {
			thankYou.setTypeface(normalTypeface);
			rateMe.setTypeface(normalTypeface);
			rateMeMessage.setTypeface(normalTypeface);
			giveFeedBack.setTypeface(normalTypeface);
		}
		Typeface boldTypeface = AppPropertiesUtil.getBoldTTF(mContext);
		if (boldTypeface != null) {
			rateUs.setTypeface(boldTypeface);
		}
		LinearLayout rateus = (LinearLayout) rateMeDialog.findViewById(R.id.rateusongoogleplay);
		rateus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rated flag is set even if no store app handles the link.
				launchRatingsActivity();
				AppPropertiesUtil.setRated(mContext);
				d.dismiss();
			}
		});

		LinearLayout giveusfeedback = (LinearLayout) rateMeDialog.findViewById(R.id.giveusfeedback);
		giveusfeedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				feedbackAction();
				AppPropertiesUtil.setRated(mContext);	
				d.dismiss();
			}
		});

		LinearLayout maybeLater = (LinearLayout) rateMeDialog.findViewById(R.id.may_be_later);
		maybeLater.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		
		d.setContentView(rateMeDialog);
		return d;
	}
	
	/**
	 * Opens the feedback screen with request code 111. Failures are only logged.
	 */
	private void feedbackAction() {
        try {
            Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
            startActivityForResult(feedbackIntent, 111);
        } catch (ActivityNotFoundException anfe) {
            Logger.warn(TAG, "Activity not found : " + anfe.getLocalizedMessage());
        } catch (Exception e) {
            Logger.warn(TAG, "Unknown Exception : " + e.getLocalizedMessage());
        }
    }
	
	/**
	 * Opens the store page for this package through a market URI, and only when some activity can
	 * resolve the intent. Otherwise the call does nothing.
	 */
	public void launchRatingsActivity() {
		Uri uri = Uri.parse("market://details?id="
				+ getApplicationContext().getPackageName());
		Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

		if (getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
			try {
				startActivity(rateAppIntent);
			} catch (ActivityNotFoundException e) {
				// Do nothing
			} catch (Exception e) {
				// Do nothing
			}
		}
	}

	/**
	 * Pushes the comments screen for a stream, with its already loaded comments, onto the back
	 * stack.
	 */
	public void showAllCommentsFragment(StreamBean cueBean,
			ArrayList<CommentBean> comments) {
		Fragment f = new ShowAllCommentsFragment(cueBean, comments);
		replaceFragment(f, true);

	}
	/**
	 * Refreshes the footer each time the drawer is opened from code.
	 */
	public void openDrawer(){
		if(mDrawerLayout!=null){
			mDrawerLayout.openDrawer(GravityCompat.START);
			updateSubscriptionExpiry(tvSubscriptionExpiry);
		}
	}

	/**
	 * Simulates a tap on a drawer row: a fresh row view and the item id are passed to
	 * performItemClick, which calls DrawerItemClickListener just as a real tap would.
	 */
	public void handleSelectedItem(int position) {
		if (mDrawerList != null && mDrawerList.getAdapter() != null) {
			mDrawerList.performItemClick(
					mDrawerList.getAdapter().getView(position, null, null),
					position, mDrawerList.getAdapter().getItemId(position));
		}
	}

	/**
	 * Handles clicks on the navigation drawer items.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {

			// The count includes the footer, so the footer row is ignored. With 7 items plus the
			// footer, count is 8 and positions 0 to 6 are handled.
			if (position < parent.getCount() - 1) {

				Log.d(TAG, "selected postion:" + position + ","
						+ mSelectedPosition);

				// Row 0 is tested in its own if, not in the else-if chain below; no later branch
				// matches 0, so only the profile screen opens.
				if (position == 0) {
					showProfileFragment();
					fbAnalytics.sendEventFB("Menu_SignUp_Tapped");
				}

				// Most rows first pop the current top entry and then push their screen, so
				// choosing from the drawer swaps the top screen instead of stacking screens. The
				// language row only pushes.
				if (position == 1) {
					replaceFragment(new LaunguagesFragment(), true);
					fbAnalytics.sendEventFB("Menu_LanguageOption_Tapped");

				} else if (position == 2) {
					fbAnalytics.sendEventFB("NotificationPage_Notification_Tapped");
					removeTopFragment(false);
					replaceFragment(new MyFeedFragment(), true);

				} else if (position == 6) {
					mFeedView.showView();
				} else if (position == 3) {
					fbAnalytics.sendEventFB("RedeemPage_Redeem_Tapped");
					removeTopFragment(false);
					replaceFragment(new FragmentRedeem(), true);
				}else if (position == 4) {
					fbAnalytics.sendEventFB("Menu_HelpCenter_Tapped");
					removeTopFragment(false);
					replaceFragment(new FragmentHelpCenter(), true);
				} else if (position == 5) {
					// Logged-out users are sent to login instead of sharing
					if(AppPropertiesUtil.getUserID(StreamActivity.this)!=null){
						shareMyMonster();
					}else{
						// The 100 ms delay gives the drawer time to start closing before the pop
						// and the login push.
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
						    @Override
						    public void run() {
								removeTopFragment(true);
								showLoginFragment(R.string.Notifications_Login_Msg, false);
						    }
						}, 100);
						
					}
					
				} else if (position == 6) {
					removeTopFragment(false);
					replaceFragment(new MemoryManageFragmentNew(), true);
				}else if ( position == 7){
					removeTopFragment(false);
					replaceFragment(new TermesOfUseFragment(), true);
				}

				// Runs for every handled row, including the Kidoz and share rows, which open no
				// fragment: the highlight moves to the tapped row and the drawer closes.
				mPreviousPosition = mSelectedPosition;
				mSelectedPosition = position;
				setNavDrawerItemsNormal();
				refreshNavDrawerListItemView(mDrawerList, mSelectedPosition);
				if (mDrawerLayout != null) {
					mDrawerLayout.closeDrawer(GravityCompat.START);
				}
			}
		}
	}

	/**
	 * Opens the screen requested by the extras of the launching intent.
	 */

	private void createFragmentBasedOnIntentValues() {
		// Chooses a screen from the launching intent's extras. A stream extra opens a details
		// screen, SHOW_POLLS opens the polls pager, and the other cases change nothing.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("pollingScreen")
					&& extras.containsKey("cueObject")) {
				StreamBean cue = (StreamBean) extras.getParcelable("cueObject");
				if (cue != null) {
					// A notification open decrements the stored unread count but never below zero;
					// for example, 1 becomes 0, and 0 stays 0.
					if (extras.containsKey("isFromNotification")
							&& extras.getBoolean("isFromNotification")) {
						int notificationsCount = AppPropertiesUtil.getNotificationsCount(this);
						if (notificationsCount > 0) {
							notificationsCount--;
						}
						AppPropertiesUtil.setNotificationsCount(this, notificationsCount);
					}

					if (extras.containsKey("poll_of_day")
							&& extras.getBoolean("poll_of_day")) {
						// move the last update time ten minutes back
						long lastUpdateTime = AppPropertiesUtil.getLastUpdateTime(this);
						// For example, a stored value of 1,000,000 ms becomes 400,000 and is
						// saved. A stored value under 600,000 ms would become zero or negative and
						// is not saved.
						lastUpdateTime -= 10 * 60 * 1000L;
						if (lastUpdateTime > 0) {
							AppPropertiesUtil.setLastUpdateTime(this, lastUpdateTime);
						}
					}

					// The notification id is cancelled only when it is positive, so a missing id,
					// which reads as 0, cancels nothing.
					if (extras.containsKey("notification_id")
							&& extras.getInt("notification_id") > 0) {
						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(extras.getInt("notification_id", -1));
					}

					boolean openKeyboard = false;
					boolean isRejected = false;
					boolean isBlocked = false;
					if (extras.containsKey("open_keyboard")) {
						openKeyboard = extras.getBoolean("open_keyboard");
					}
					if (extras.containsKey("CUE_REJECTED")) {
						isRejected = extras.getBoolean("CUE_REJECTED");
					}
					if (extras.containsKey("CUE_BLOCKED")) {
						isBlocked = extras.getBoolean("CUE_BLOCKED");
					}
					if (extras.containsKey("alert_message")) {
						alertMessage = extras.getString("alert_message");
					}

					// Precedence is rejected, then blocked, then a non-empty asset_id, then the
					// plain details screen, which may open the keyboard.
					if (isRejected) {
						showDetailsFragment(cue, isRejected, false, alertMessage);
					} else if (isBlocked) {
						showDetailsFragment(cue, false, isBlocked, alertMessage);
					} else if (extras.containsKey("asset_id")) {
						String assetId = extras.getString("asset_id");
						if (!TextUtils.isEmpty(assetId)) {
							showDetailsFragment(cue, assetId);
						} else {
							showDetailsFragment(cue, openKeyboard);
						}
					} else {
						showDetailsFragment(cue, openKeyboard);
					}

					// The screen opens even offline; the toast only warns that content may not
					// load.
					if (!Util.isOnline(this)) {
						Toast.makeText(this,
								getResources().getString(R.string.no_network),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (extras.containsKey("SHOW_POLLS")
					&& extras.getBoolean("SHOW_POLLS")) {
				// mCues is still null in onCreate unless something set it before this point, and
				// showPollsFragment ignores a null or empty list.
				if (extras.containsKey("poll_position")) {
					int position = extras.getInt("poll_position", 0);
					showPollsFragment(position, mCues);
				}
			} else if (extras.containsKey("user_id")) {
				String userId = extras.getString("user_id");
				if (!TextUtils.isEmpty(userId)) {
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button finishes the activity instead of popping the fragment back stack.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * To show the details of a stream which was rejected or blocked.
	 */

	public void showDetailsFragment(StreamBean cue, boolean isRejected,
			boolean isBlocked, String alertMessage) {
		// Details screen for a stream with its rejected or blocked state and the alert message
		// from the intent.
		Fragment fragment = new StreamDetailsFragment(cue, isRejected,
				isBlocked, alertMessage);
		replaceFragment(fragment, true);
	}

	/**
	 * To show the details of a stream.
	 */

	public void showDetailsFragment(StreamBean cue, boolean openKeyboard) {
		// Details screen that may open the keyboard on arrival.
		Fragment fragment = new StreamDetailsFragment(openKeyboard, cue);
		replaceFragment(fragment, true);
	}

	/**
	 * To show the details of a stream for the given asset id.
	 */

	public void showDetailsFragment(StreamBean cue, String assetId) {
		if (cue != null) {
			// The asset id is stored on the bean as its polled id before the details screen is
			// built, so that screen gets it through the bean. A null bean does nothing.
			cue.setPolledID(assetId);
			Fragment fragment = new StreamDetailsFragment(cue, true);
			replaceFragment(fragment, true);
		}
	}

	/**
	 * To show the Profile Fragment
	 */

	public void showProfileFragment() {

		// Pushes the profile tab; handleNavDrawer locks the drawer closed while it shows.
		Fragment fragment = new ProfileTab();
		replaceFragment(fragment, true);

	}

	/**
	 * To show the LaunguagesFragment
	 */

	public void showLanguagesFragment(boolean backTrack) {

		// The caller decides whether the picker can be backed out of; onCreate passes false on
		// first launch.
		Fragment fragment = new LaunguagesFragment();
		replaceFragment(fragment, backTrack);

	}

	/**
	 * To show the PollsFragment {@link ViewPagerFragment}
	 */

	public void showPollsFragment(int position, ArrayList<StreamBean> cues) {

		// Uses ViewPagerFragment and does not store the list. The overload below uses
		// CardViewPagerFragment and keeps the list in mCues.
		if (cues != null && cues.size() > 0) {
			replaceFragment(ViewPagerFragment.newInstance(cues, position), true);
		}
	}

	/**
	 * To show the {@link LoginFragment}
	 */

	public void showLoginFragment(int msg, boolean isComingFromRootView) {
		// The message resource and the root-view flag are passed to the login screen; logout
		// passes 0 for the message.
		replaceFragment(new LoginFragment(msg, isComingFromRootView), true);

	}

	/**
	 * To show the {@link AssetsFragment}
	 */

	public void showAssetsfragment() {
		// Clears the whole back stack synchronously before placing a new AssetsFragment as the
		// root without a back-stack entry, and also stores it in the fragment field.
		mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		replaceFragment(fragment = new AssetsFragment(), false);

	}

	/**
	 * To show the PollsFragment {@link CardViewPagerFragment}
	 */

	public void showPollsFragment(final ArrayList<StreamBean> cues,
			final int position) {

		// The list given here becomes mCues, so later deleteBean and updateViewPagerFragment calls
		// act on the same list the pager shows.
		if (cues != null && cues.size() > 0) {
			mCues = cues;
			replaceFragment(new CardViewPagerFragment(cues, position), true);
		}
	}

	/**
	 * Loads the profile picture and profile name of the current user.
	 * 
	 * @param ivProfPic
	 * @param tvName
	 */

	public void loadProfilePicAndName(ImageView ivProfPic, TextView tvName) {
		// With no stored user name, the name is cleared and the default picture is shown. With a
		// name and a non-empty picture URL, the picture loads through Glide as a circle. With a
		// name but no URL, the image view is left unchanged.
		String profilePicUrl = getSharedPreferences(
				"fabula_preferences", Context.MODE_PRIVATE)
				.getString("user_profile_pic", "");

		if (!TextUtils.isEmpty(AppPropertiesUtil.getUserName(mContext))) {
			tvName.setText(AppPropertiesUtil.getUserName(mContext));

			if (!TextUtils.isEmpty(profilePicUrl)) {

				Glide.with(this)
						.load(profilePicUrl)
						.transform(
								new BitmapTransformation[] { new CircleTransform(
										this) }).into(ivProfPic);

			}

		} else {
			tvName.setText("");
			ivProfPic.setImageResource(R.drawable.userpic);
		}
	}

	/**
	 * To delete the bean {@link StreamBean} from the given position from the
	 * list.
	 * 
	 * @param position
	 *            indicates the position of the bean need to be deleted.
	 */

	public void deleteBean(int position) {
		// Removes only an index that exists and whose stream has a non-empty cue id; for example,
		// with 3 streams, position 3 is ignored.
		if (mCues != null && mCues.size() > position
				&& !TextUtils.isEmpty(mCues.get(position).getCueId())) {
			mCues.remove(position);
		}
	}

	public void deleteBean(StreamBean streamBean) {
		// Removes the first element equal to the bean, so the result depends on StreamBean's
		// equals.
		if (mCues != null && mCues.size() > 0 && streamBean != null && mCues.contains(streamBean)) {
			mCues.remove(streamBean);
		}
	}

	/**
	 * Hands the current mCues to the visible pager only when the top back-stack entry is named
	 * after ViewPagerFragment and the container really holds one. The name check relies on
	 * replaceFragment naming entries by class.
	 */
	public void updateViewPagerFragment() {
		if (mCues != null && mCues.size() > 0) {

			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager != null) {
				String fragmentTag = fragmentManager.getBackStackEntryAt(
						(fragmentManager.getBackStackEntryCount() - 1))
						.getName();
				if (!TextUtils.isEmpty(fragmentTag)) {
					Fragment fragment = fragmentManager
							.findFragmentById(R.id.fragment_container);
					if (fragmentTag.equals(ViewPagerFragment.class.getName())
							&& fragment != null
							&& fragment instanceof ViewPagerFragment) {
						((ViewPagerFragment) fragment).updateCues(mCues);
					}
				}
			}
		}
	}

	/**
	 * {@inheritDoc}. It is used to handle the back press. It closes the
	 * Stream activity when the back stack is empty.
	 */

	@Override
	public void onBackPressed() {
		// An open drawer takes the back press first. After that, the back stack is unwound one
		// entry at a time, and when it is empty the activity finishes.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {

			FragmentManager fragmentManager = getSupportFragmentManager();
			int backStackCount = fragmentManager.getBackStackEntryCount();
			if (backStackCount > 0) {
				String fragmentTag = fragmentManager.getBackStackEntryAt(
						backStackCount - 1).getName();
				// Every entry pushed by replaceFragment has a non-empty class name. An entry
				// without a name makes the back press do nothing.
				if (!TextUtils.isEmpty(fragmentTag)) {
					Fragment fragment = fragmentManager
							.findFragmentById(R.id.fragment_container);
					if (fragment != null) {
						if (fragment instanceof AssetsFragment) {
						} else if (fragment instanceof SettingsFragment
								|| fragment instanceof SubscribeTab
								|| fragment instanceof VideosFragment
								|| fragment instanceof CuesFragment
								|| fragment instanceof MemoryManageFragment) {
							// Leaving one of these screens moves both selection fields to row 1.
							mSelectedPosition = 1;
							mPreviousPosition = 1;
						}
					}
					setNavDrawerItemsNormal();
					refreshNavDrawerListItemView(mDrawerList, mSelectedPosition);

					// The container fragment is removed in its own transaction and then the entry
					// is popped; both are asynchronous and run in that order.
					FragmentTransaction trans = fragmentManager
							.beginTransaction();
					trans.remove(fragment);
					trans.commit();

					fragmentManager.popBackStack();

					// The drawer is unlocked after leaving any screen except the root-style ones
					// listed. The fragment shown after the pop gets no lock update here.
					if (mDrawerLayout != null
							&& (!(fragment instanceof SettingsFragment))
							&& (!(fragment instanceof SubscribeTab))
							&& (!(fragment instanceof CuesFragment))
							&& (!(fragment instanceof AssetsFragment))
							&& (!(fragment instanceof VideosFragment) )
							&& (!(fragment instanceof MemoryManageFragment)) ) {
						mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					}
				}

			} else {
				// With no back-stack entries left, back leaves the activity.
				finish();
			}
		}
	}

	/**
	 * To add updated bean into <code>HashMap<String, StreamBean></code>.
	 * 
	 * @param cueBean
	 *            {@link StreamBean} which need to add.
	 */

	public void addUpdatedCueBean(StreamBean cueBean) {
		// Beans without a cue id are ignored. A later update for the same id replaces the earlier
		// one, so the map keeps one latest bean per stream.
		if (cueBean != null && !TextUtils.isEmpty(cueBean.getCueId())) {
			if (updatedCues == null) {
				updatedCues = new HashMap<String, StreamBean>();
			}
			updatedCues.put(cueBean.getCueId(), cueBean);
		}

	}

	/**
	 * The list is shared, not copied, so changes made by callers also change the activity's list.
	 */
	public ArrayList<StreamBean> getmCues() {
		return mCues;
	}

	public void setmCues(ArrayList<StreamBean> mCues) {
		this.mCues = mCues;
	}

	public HashMap<String, StreamBean> getUpdatedCues() {
		return updatedCues;
	}

	public void setUpdatedCues(HashMap<String, StreamBean> updatedCues) {
		this.updatedCues = updatedCues;
	}

	/**
	 * To clear the {@link HashMap<String, StreamBean>} of updatedCues.
	 */
	public void clearUpdatedCues() {
		// Only a map that already exists is emptied; none is created here.
		if (updatedCues != null) {
			updatedCues.clear();
		}
	}

	/**
	 * Only SettingsFragment, CuesFragment, AssetsFragment, SubscribeTab and MemoryManageFragment
	 * leave the drawer unlocked; any other fragment locks it closed, so the swipe gesture cannot
	 * open it.
	 */
	private void handleNavDrawer(Fragment fragment) {
		if (fragment != null && mDrawerLayout != null) {
			if (!((fragment instanceof SettingsFragment)
					|| (fragment instanceof CuesFragment) || (fragment instanceof AssetsFragment) || (fragment instanceof SubscribeTab) ||(fragment instanceof MemoryManageFragment ))) {

				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			} else {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

		}

	}

	/**
	 * The result is handled in onActivityResult under OPEN_CRATION_ACTIVITY.
	 */
	public void OpenCreationActivity() {

		Intent intent = new Intent(StreamActivity.this,
				CreationFragmentActivity.class);
		startActivityForResult(intent, OPEN_CRATION_ACTIVITY);
	}

	/**
	 * Maps the stored integer for an item id to a download status: 0 YET_TO_BE, 1 DOWNLOADING, 2
	 * DOWNLOADED, 3 READY_2_USE. A missing key or any other value also gives YET_TO_BE; for
	 * example, 7 gives YET_TO_BE.
	 */
	public Constants.ZipDownloadStatus getSharedInteger(String itemId) {

		Constants.ZipDownloadStatus zipDownloadStatus;

		if (sharedPreferences.contains(itemId)) {

			int sharedInteger = sharedPreferences.getInt(itemId, 0);
			Log.i("", "sharedPreferences key  " + itemId + "    "
					+ sharedInteger);
			switch (sharedInteger) {
			case 0:
				zipDownloadStatus = Constants.ZipDownloadStatus.YET_TO_BE;
				break;
			case 1:
				zipDownloadStatus = Constants.ZipDownloadStatus.DOWNLOADING;
				break;
			case 2:
				zipDownloadStatus = Constants.ZipDownloadStatus.DOWNLOADED;
				break;
			case 3:
				zipDownloadStatus = Constants.ZipDownloadStatus.READY_2_USE;
				break;
			default:
				zipDownloadStatus = Constants.ZipDownloadStatus.YET_TO_BE;
				break;
			}

		} else {
			zipDownloadStatus = Constants.ZipDownloadStatus.YET_TO_BE;
		}

		return zipDownloadStatus;
	}

	/**
	 * Runs on the network-failure broadcast. It acts only while downloads are in progress: it
	 * shows a toast, resets every downloading book to YET_TO_BE, clears the manager's id list, and
	 * broadcasts 100 percent. Any exception is only logged.
	 */
	private void networkFailuercallBack(Context context) {

		try {
			if (application != null) {
				if (application.getDownloadZipManagerInstance()
						.getCurrentDownloadsCount() > 0) {
					Utils.showToast(
							this,
							context.getString(R.string.failed_to_download_book));
					// Set books status as yet to be
					if (application != null) {
						// Statuses are reset before the ids are cleared, because the id list is
						// where this code gets the books to reset.
						ArrayList<String> bookIds = application
								.getDownloadZipManagerInstance()
								.getAllDownloadingBookIds();
						if (bookIds != null) {
							for (int i = 0; i < bookIds.size(); i++) {
								application
										.setSharedInteger(
												bookIds.get(i),
												Constants.ZipDownloadStatus.YET_TO_BE
														.getStatus());
							}
						}
						try {
							application.getDownloadZipManagerInstance()
									.removeAllBookIdsFromDownloadIds();
						} catch (Exception e) {

						}
					}

					// Send broadcast to notify change status
					LocalBroadcastManager lbm = LocalBroadcastManager
							.getInstance(context);
					// The broadcast has no bookId extra, only 100 percent, so listeners that do
					// not filter by id refresh their whole view.
					Intent broadcast = new Intent(
							"com.velbevel.bulbul.ACTION_GET_DOWNLOADPERCENTAGE");
					broadcast.putExtra("downloadPer", 100);
					lbm.sendBroadcast(broadcast);
				}
			}

		} catch (Exception e) {
			Logger.logStackTrace(e);
		}

	}

	/**
	 * On completion the status moves from DOWNLOADING to DOWNLOADED only if it was still
	 * DOWNLOADING, and extraction starts regardless. Otherwise the progress value is passed
	 * through as text for setDataProgress to parse.
	 */
	private void updateBookdDownloadProgress(String bookId, int progress,
			boolean isDownloaded) {

		if (isDownloaded) {

			setDataProgress("100", bookId);
			// application is used before its null check on the next line, so the check cannot keep
			// this call from running.
			Constants.ZipDownloadStatus zipDownloadStatus = application.getSharedInteger(bookId);

			if (application != null &&zipDownloadStatus == Constants.ZipDownloadStatus.DOWNLOADING) {
				application.setSharedInteger(bookId,
						Constants.ZipDownloadStatus.DOWNLOADED.getStatus());
			}
			startUnZiping(bookId);

		} else {

			setDataProgress(progress + "", bookId);
		}
	}

	/**
	 * Books currently being extracted, keyed by id. A concurrent map is used because UnZipTask
	 * runs on a thread pool, and the progress dialog is dismissed in openBook only when this map
	 * is empty.
	 */
	private ConcurrentHashMap<String, String> unZippingBooks = new ConcurrentHashMap<String, String>();

	/**
	 * An empty id does nothing. Otherwise the id is recorded and an UnZipTask runs on the thread
	 * pool, so several books can be extracted in parallel.
	 */
	@Override
	public void startUnZiping(String bookId) {

		if (!TextUtils.isEmpty(bookId)) {
			unZippingBooks.put(bookId, bookId);

			// The dialog is created once and reused for all later extractions.
			if (progressDialog == null) {
				progressDialog = CustomProgressDialogue.getProgressDialogue(this, getResources().getString(R.string.extracting_book));
			}

			// In the background the dialog is not shown, but extraction still starts.
			if (!progressDialog.isShowing() && isActivityForeGround) {
				progressDialog.show();
			}

			new UnZipTask(this, this)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookId);
		}

	}

	/**
	 * A DOWNLOADED book is extracted first. Any non-empty id goes to the offline path, which opens
	 * only READY_2_USE books, and an empty id goes to readyToUse.
	 */
	public void readBook(String bookId, int position, String bookName)
			throws BookNotFoundException {

		if (application.getSharedInteger(bookId) == Constants.ZipDownloadStatus.DOWNLOADED) {
			startUnZiping(bookId);
		} else if (bookId.length() > 0) {
			readyToUseWhenoffLine(bookId, position, bookName);
		} else {
			readyToUse(position, bookId, bookName);
		}
	}

	/**
	 * Marks the book READY_2_USE before checking its files. If the JSON file or folder content is
	 * missing, clearCacheBook resets the status and throws BookNotFoundException to the caller.
	 */
	private void readyToUse(int position, String id, String bookName)
			throws BookNotFoundException {
	

		Intent intent = new Intent(this, PageActivity.class);
		intent.putExtra("bookId", id);
		intent.putExtra("bookName", bookName);
		application.setSharedInteger(id,
				Constants.ZipDownloadStatus.READY_2_USE.getStatus());

		String jsonPath = Utils.getJsonFile(Constants.getDownloadRoot() + id);

		long fileSize = Utils.getFolderSize(new File(Constants.getDownloadRoot()
				+ id));
		Logger.info("readyToUse: File size>>>" + fileSize);

		// A folder size of zero bytes, or no JSON file under the book folder, counts as missing.
		if (TextUtils.isEmpty(jsonPath) || fileSize <= 0) {
			clearCacheBook(id);

			Toast.makeText(this, R.string.books_is_not_available_in_cache,
					Toast.LENGTH_SHORT).show();
		} else {

			// The read flag key is the book id followed by an underscore; clearCacheBook clears
			// the same key.
			application.setBookRead(id + "_", true);
			intent.putExtra("jsonpath", jsonPath);
			startActivity(intent);
		}
	}

	/**
	 * clearApplicationUserData exists only from API 19 (KitKat), so on older devices this does
	 * nothing.
	 */
	public void clearApplicationData() {
		if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
			ActivityManager myManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			myManager.clearApplicationUserData();

		}
	}

	/**
	 * Opens the book only when its stored status is READY_2_USE; any other status returns without
	 * action. Both branches of the lookup call the same getSharedInteger.
	 */
	private void readyToUseWhenoffLine(String bookId, int position,
			String bookName) throws BookNotFoundException {

		Constants.ZipDownloadStatus downloadStatus = Constants.ZipDownloadStatus.YET_TO_BE;

		if (bookId != null && !bookId.isEmpty()) {
			if (application != null) {
				downloadStatus = application.getSharedInteger(bookId);
			}
		} else if (application != null) {
			downloadStatus = application.getSharedInteger(bookId);
		}

		if (downloadStatus == Constants.ZipDownloadStatus.READY_2_USE) {


			Intent intent = new Intent(this, PageActivity.class);
			intent.putExtra("bookId", bookId);
			intent.putExtra("bookName", bookName);
			if (application != null)
				application.setSharedInteger(bookId,
						Constants.ZipDownloadStatus.READY_2_USE.getStatus());
			String jsonPath = Utils.getJsonFile(Constants.getDownloadRoot()
					+ bookId);
			// The time taken by the folder-size scan is only logged; it does not change what
			// happens next.
			long prev = System.currentTimeMillis();
			long fileSize = Utils.getFolderSize(new File(Constants.getDownloadRoot() + bookId));
			long diff = System.currentTimeMillis() - prev;
			Logger.info("readyToUseWhenoffLine: Calculating file size time diff>>>"+diff);
			Logger.info("readyToUseWhenoffLine: File size>>>"+fileSize);

			// Same missing-content rule as readyToUse: clearCacheBook resets the book and throws
			// to the caller.
			if (TextUtils.isEmpty(jsonPath) || fileSize <= 0) {

				clearCacheBook(bookId);

				Toast.makeText(this, R.string.books_is_not_available_in_cache, Toast.LENGTH_SHORT).show();

			} else {
				application.setBookRead(bookId + "_", true);
				intent.putExtra("jsonpath", jsonPath);
				startActivity(intent);
			}
		}
	}

	/**
	 * Deletes the book folder under the download root, clears the read flag, sets the status to
	 * YET_TO_BE, and then always throws BookNotFoundException, so the caller must handle or pass
	 * on the exception.
	 */
	private void clearCacheBook(String bookId) throws BookNotFoundException {

		deleteBookDirectory(bookId, true); // clear books cache if not exists

		application.setBookRead(bookId + "_", false);
		application.setSharedInteger(bookId,
				Constants.ZipDownloadStatus.YET_TO_BE.getStatus());

		throw new BookNotFoundException(
				"Book is not found cache. Required to download it again");
	}

	/**
	 * Turns the progress text into an int and sends it, with the book id, on the
	 * download-percentage broadcast that the book views listen to.
	 */
	@Override
	public void setDataProgress(String downloadProgressValue, String bookId) {

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		Intent broadcast = new Intent("com.velbevel.bulbul.ACTION_GET_DOWNLOADPERCENTAGE");
		broadcast.putExtra("bookId", bookId);
		broadcast.putExtra("downloadPer", Utils.parseInt(downloadProgressValue));
		lbm.sendBroadcast(broadcast);
	}

	@Override
	public void setData(String responseData, String requestType,
			int responseCode) {

	}

	@Override
	public void setBooks(List<StreamBean> Books) {

	}

	/**
	 * Extraction finished. The id leaves the in-progress map, the dialog closes only when no other
	 * book is still extracting, the status becomes READY_2_USE, listeners get 100 percent, and the
	 * zip file is deleted.
	 */
	@Override
	public void openBook(String filePath, String bookId) {

		unZippingBooks.remove(bookId);

		if (progressDialog != null && progressDialog.isShowing()
				&& unZippingBooks.size() == 0) {
			progressDialog.dismiss();
		}

		if (application != null) {
			application.setSharedInteger(bookId,
					Constants.ZipDownloadStatus.READY_2_USE.getStatus());
		}

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		Intent broadcast = new Intent("com.velbevel.bulbul.ACTION_GET_DOWNLOADPERCENTAGE");
		broadcast.putExtra("bookId", bookId);
		broadcast.putExtra("downloadPer", 100);
		lbm.sendBroadcast(broadcast);

		if (!TextUtils.isEmpty(bookId)) {
			// Only the zip file is deleted; the extracted folder at the download root without
			// ".zip" is kept.
			File file = new File(Constants.getDownloadRoot() + bookId + ".zip");
			deleteDirectory(file);
		}
	}

	/**
	 * A path whose text contains ".zip" is deleted first. Any directory is then emptied
	 * recursively, and the return value is the result of the final delete.
	 */
	public boolean deleteDirectory(File path) {
		if (path.toString().contains(".zip")) {

			path.delete();
		}

		// listFiles returns null for a plain file or an unreadable folder, and that case returns
		// true without a final delete.
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}

		return (path.delete());
	}

	/**
	 * On the first call the path is a book id relative to the download root; recursive calls pass
	 * absolute paths with isFirstTime false. Directories are emptied depth-first, then the given
	 * path itself is deleted.
	 */
	public boolean deleteBookDirectory(String path, boolean isFirstTime) {
		File file = null;
		if (isFirstTime) {
			file = new File(Constants.getDownloadRoot() + path);
		} else {
			file = new File(path);
		}

		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteBookDirectory(files[i].getAbsolutePath(), false);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return (file.delete());
	}

	/**
	 * Extraction failed. The id leaves the map, the zip is deleted so the next try downloads a
	 * fresh copy, the status goes back to YET_TO_BE, the dialog closes even if other books are
	 * still extracting, and a 100 percent broadcast without a book id refreshes listeners.
	 */
	@Override
	public void handleBookExtractionFailure(String bookId) {
		unZippingBooks.remove(bookId);

		File file = new File(Constants.getDownloadRoot() + bookId + ".zip");
		deleteDirectory(file);

		application.setSharedInteger(bookId,
				Constants.ZipDownloadStatus.YET_TO_BE.getStatus());
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		Intent broadcast = new Intent("com.velbevel.bulbul.ACTION_GET_DOWNLOADPERCENTAGE");
		broadcast.putExtra("downloadPer", 100);
		lbm.sendBroadcast(broadcast);
	}

	@Override
	public void forgotPasswordStatus(boolean flag, String mesage) {

	}

	@Override
	public void resendVerificationStatus(boolean flag, String mesage) {

	}

	/**
	 * The user's id, name and picture are stored only when the bean has a non-empty user id. The
	 * result is still passed to a visible LoginFragment either way, and the drawer and footer are
	 * refreshed.
	 */
	@Override
	public void onLoginSuccess(UserBean userbean) {
		if (userbean != null&& !TextUtils.isEmpty(userbean.getUserId())) {
			AppPropertiesUtil.setUserID(this, userbean.getUserId());
			AppPropertiesUtil.setUserName(this, userbean.getName());
			AppPropertiesUtil.setProfilePicUrl(this,
					userbean.getProfilePicURL());
			AppPropertiesUtil.setUserProfileComplete(this, true);
			AppPropertiesUtil.setProfilePic(this, userbean.getProfilePicURL());
		}
		Fragment frag = getVisibleFragment();
		if (frag != null && frag.isVisible()
				&& frag instanceof LoginFragment) {
			((LoginFragment) frag).onLoginSuccess(userbean);
		}
		adapter.notifyDataSetChanged();
		updateSubscriptionExpiry(tvSubscriptionExpiry);
	}

	/**
	 * Errors go only to a visible LoginFragment; if another screen is showing, the reason is
	 * dropped.
	 */
	@Override
	public void onLoginError(String reason) {
		Fragment frag = getVisibleFragment();
		if (frag != null && frag.isVisible()
				&& frag instanceof LoginFragment) {
			((LoginFragment) frag).onLoginError(reason);
		}
	}

	/**
	 * Same storage and refresh steps as onLoginSuccess, for a new account.
	 */
	@Override
	public void onSignupSuccess(UserBean userbean) {

		if (userbean != null
				&& !TextUtils.isEmpty(userbean.getUserId())) {
			AppPropertiesUtil.setUserID(this, userbean.getUserId());
			AppPropertiesUtil.setUserName(this, userbean.getName());
			AppPropertiesUtil.setProfilePicUrl(this,
					userbean.getProfilePicURL());
			AppPropertiesUtil.setUserProfileComplete(this, true);
			AppPropertiesUtil.setProfilePic(this, userbean.getProfilePicURL());
		}
		Fragment frag = getVisibleFragment();
		if (frag != null && frag.isVisible()
				&& frag instanceof LoginFragment) {
			((LoginFragment) frag).onSignupSuccess(userbean);
		}
		adapter.notifyDataSetChanged();
		updateSubscriptionExpiry(tvSubscriptionExpiry);

	}

	/**
	 * Signup errors are handled like login errors.
	 */
	@Override
	public void onSignupError(String reason) {
		Fragment frag = getVisibleFragment();
		if (frag != null && frag.isVisible()
				&& frag instanceof LoginFragment) {
			((LoginFragment) frag).onSignupError(reason);
		}

	}

	/**
	 * Registered in onCreate for the download-failure action and unregistered in onDestroy.
	 */
	final BroadcastReceiver mNetworkConnectionFail = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			networkFailuercallBack(context);
		}
	};

	final BroadcastReceiver mInternetConnected = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!TextUtils.isEmpty(AppPropertiesUtil.getUserID(StreamActivity.this))) {
			}
		}
	};

	/**
	 * Reads one progress update from the download service broadcast. When the success flag is set,
	 * the book is treated as finished whatever the progress value is.
	 */
	final BroadcastReceiver mDownloadProgressReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String bookId = extras.getString("bookId", null);
				// -1 means the extra was absent; it would be sent on as a percent of -1.
				int progress = extras.getInt("bookProgress", -1);
				boolean isBookDownloaded = extras
						.getBoolean("isDownloadSuccess");
				updateBookdDownloadProgress(bookId, progress, isBookDownloaded);
			}
		}
	};

	/**
	 * The purchased flag is overridden by the bean's "true" or "false" text when that text is set.
	 * With no network, only a toast appears. The concurrency limit and the subscriber limit are
	 * checked next; if neither is hit, the view shows download progress and yetToBeDownload
	 * continues.
	 */
	public void downloadBook(int position, View v, StreamBean streamBean, boolean isBookPurchased,boolean isUserSubscribed,ProgressBar fullScreenProgressBar,View birdAnimation) {

		try {
			
			StreamBean bean = streamBean;
			if (bean != null && !TextUtils.isEmpty(bean.getBookPurchased())) {

				if (streamBean.getBookPurchased().equalsIgnoreCase("true")) {
					isBookPurchased = true;
				} else {
					isBookPurchased = false;
				}
			}

			if (!Constants.checkConnectivity(this)) {
				Utils.showToast(
						this,
						getResources().getString(
								R.string.internet_connection_fail));
			} else {

				// If the application or manager is unavailable, the count stays 0 and the download
				// goes ahead.
				int currentDownlodsCount = 0;
				try {
					SMACxApplication velbeVel = (SMACxApplication) getApplication();
					DownloadZipWithManager dzManager = velbeVel
							.getDownloadZipManagerInstance();
					if (dzManager != null) {
						currentDownlodsCount = dzManager
								.getCurrentDownloadsCount();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Books already downloaded are counted by their JSON files under the download
				// root.
				int downloaded = Utils.getDownloadedBokksJsons(Constants.getDownloadRoot()).size();
				boolean exceededMaxBookLimit = false;
				// Subscribed users may have at most 6 books downloaded plus in progress. For
				// example, 4 downloaded and 2 in progress gives 6, and the limit dialog is shown.
				if (AppPropertiesUtil.getIsUserSubscribed(StreamActivity.this)) {
					if (downloaded + currentDownlodsCount >= 6) {
						exceededMaxBookLimit  = true;
					}
				}
				// Three downloads at once is the concurrency cap. For a paid book, the dialog
				// appears only for subscribers; others get no message here.
				if (currentDownlodsCount == 3) {
					
					
					if (streamBean.getBookType().equalsIgnoreCase("Free")) {
						
						showDialog(
								getResources().getString(
										R.string.maximum_books_downloading));
					} else {
						if (isUserSubscribed) {
							showDialog(
									getResources().getString(
											R.string.maximum_books_downloading));
						}
					}
				} else if (exceededMaxBookLimit){
					showDownloadDialogLimit();
				}else {
					// A paid book the user neither subscribed to nor bought skips the progress UI.
					// It still reaches yetToBeDownload, which sends it to the purchase screen.
					if (streamBean.getBookType().equalsIgnoreCase("Paid")
							&& !isUserSubscribed && !isBookPurchased) {

					} else {
						if (v != null) {
							((ImageView) v)
									.setImageResource(R.drawable.cancel_button);
							((ImageView) v)
									.setTag(R.drawable.cancel_button);
						}

						if (fullScreenProgressBar != null) {
							fullScreenProgressBar.setVisibility(View.VISIBLE);
							fullScreenProgressBar.setProgress(0);
						}

						if (birdAnimation != null) {
							birdDownloadAnimation(birdAnimation);
							birdAnimation.setVisibility(View.VISIBLE);
						}

					}

					// The book's cue id is used as its download id throughout the download and
					// status code.
					yetToBeDownload(streamBean.getCueId(), position, streamBean, isBookPurchased, isUserSubscribed, fullScreenProgressBar, birdAnimation,v);

					if(streamBean.getBookType().equalsIgnoreCase("Paid")
								&& !AppPropertiesUtil.getIsUserSubscribed(StreamActivity.this)){
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Explains the subscriber download limit. Its single button opens the storage manager with
	 * book_limit_exceed set, so that screen knows why it was opened.
	 */
	private void showDownloadDialogLimit() {
		View eulaDialog = null;

		LayoutInflater inflater = (LayoutInflater) StreamActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		eulaDialog = inflater.inflate( R.layout.warning_max_download_dialog,
				null);

		final Dialog dialog = new Dialog(StreamActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		Button yesButton = (Button) eulaDialog.findViewById(R.id.yes_button);
		TextView tvLogoutMsg = (TextView) eulaDialog.findViewById(R.id.empty_doodle_message);
		Typeface typeface = Typeface.createFromAsset(
				StreamActivity.this.getAssets(), "kbplanetearth.ttf");
		yesButton.setTypeface(typeface);
		tvLogoutMsg.setTypeface(typeface);
		
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment fragment = new MemoryManageFragmentNew();
				Bundle bundle = new Bundle();
				bundle.putBoolean("book_limit_exceed", true);
				fragment.setArguments(bundle);
				
				replaceFragment(fragment, true);
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(eulaDialog);
		dialog.show();
	}
	
	/**
	 * A new looping animation is built on each call and set as the view's background.
	 */
	public void birdDownloadAnimation(View birdAnimation) {
		if (birdAnimation != null) {
			AnimationDrawable anim = getDownloadAnimation();
           birdAnimation.setBackgroundDrawable(anim);
         anim.start();
       }

	}
	
	/**
	 * Eight frames looping for 500+1000+1300+1100+500+1100+1100+1000 = 7600 ms per cycle.
	 */
	private AnimationDrawable getDownloadAnimation(){
		
        AnimationDrawable  animation = new AnimationDrawable();
       
        animation.addFrame(getResources().getDrawable(R.drawable.download_0), 500);
        animation.addFrame(getResources().getDrawable(R.drawable.download_1), 1000);
        animation.addFrame(getResources().getDrawable(R.drawable.download_2), 1300); 
        animation.addFrame(getResources().getDrawable(R.drawable.download_3), 1100); 
        animation.addFrame(getResources().getDrawable(R.drawable.download_4), 500); 
       
        animation.addFrame(getResources().getDrawable(R.drawable.download_5), 1100); 
        animation.addFrame(getResources().getDrawable(R.drawable.download_6), 1100); 
        animation.addFrame(getResources().getDrawable(R.drawable.download_7), 1000); 
        animation.setOneShot(false);
     
		return animation;
	}
	
	/**
	 * Does nothing offline. Otherwise it re-reads the purchased flag from the bean, shows the
	 * concurrency dialog if needed, and then decides between paying and downloading.
	 */
	public void yetToBeDownload(String bookId, int position,
			StreamBean streamBean,
			boolean isBookPurchased,
			boolean isUserSubscribed,
			ProgressBar fullScreenProgressBar,
			View birdAnimation,
			View v) {
		
		if (Constants.checkConnectivity(getApplicationContext())) {

			if (!TextUtils.isEmpty(streamBean.getBookPurchased())) {
				if (streamBean.getBookPurchased().equalsIgnoreCase("true")) {
					isBookPurchased = true;
				} else {
					isBookPurchased = false;
				}

			}

			// This may show the maximum-downloads dialog; the next call still runs, but it starts
			// no download at the cap.
			handleBooksDownloadsLimit(position,streamBean, isUserSubscribed);
			checkBookTypeAndMovetoPaymentorDownload(bookId, position,
					streamBean, isUserSubscribed,isBookPurchased,fullScreenProgressBar,
					birdAnimation,v);
		}
	}

	public void handleBooksDownloadsLimit(int position,
			StreamBean streamBean, boolean isUserSubscribed) {
		
		// The stored subscription flag is used here; the isUserSubscribed parameter is not read.
		boolean isUserSubscribed1 = AppPropertiesUtil
				.getIsUserSubscribed(StreamActivity.this);
		Logger.info("isUserSubscribed**-->" + isUserSubscribed1);

		// -1 stands for an unknown count, so no dialog is shown when the manager cannot be read.
		int count = -1;
		SMACxApplication velbeVel;
		try {
			velbeVel = (SMACxApplication) getApplication();
			DownloadZipWithManager dzManager = velbeVel
					.getDownloadZipManagerInstance();
			if (dzManager != null) {
				count = dzManager.getCurrentDownloadsCount();
			}

		} catch (Exception e) {

		}

		if (streamBean.getBookType().equalsIgnoreCase("Free")) {
			// Free book: show dialog when the download limit of 3 is reached
			if (count == 3) {
				showDialog(getResources().getString(R.string.maximum_books_downloading));
			}
		} else {// Paid
			if (count == 3) {
				if (isUserSubscribed1) {
					showDialog(
							getResources().getString(
									R.string.maximum_books_downloading));
				}
			}
		}
	}

	/**
	 * Generic one-button message dialog; the header view is hidden and OK only dismisses it.
	 */
	public void showDialog(String message) {

		View eulaDialog = null;
		LayoutInflater inflater = (LayoutInflater) StreamActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		eulaDialog = inflater.inflate(
				R.layout.message_dialog_layout, null);

		final Dialog freeBookDialog = new Dialog(StreamActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		Button yesButton = (Button) eulaDialog.findViewById(R.id.yes_button);
		View v = eulaDialog.findViewById(R.id.header);
		v.setVisibility(View.GONE);
		TextView msg = (TextView) eulaDialog.findViewById(R.id.message);
		msg.setText(message);
		yesButton.setText(getResources().getString(R.string.ok));
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				freeBookDialog.dismiss();
			}
		});
		freeBookDialog.setContentView(eulaDialog);
		freeBookDialog.show();

	}

	public void checkBookTypeAndMovetoPaymentorDownload(
			String bookId, int position, StreamBean streamBean,
			boolean isUserSubscribed,
			boolean isBookPurchased,
			ProgressBar fullScreenProgressBar,
			View birdAnimation,
			View v) {
		
		// The stored subscription flag decides here too. A paid book is one with a non-empty
		// amount other than "0"; for example, "49" is paid, while "0" or an empty amount is free.
		boolean isUserSubscribed1 = AppPropertiesUtil.getIsUserSubscribed(StreamActivity.this);
		String bookAmount = streamBean.getBookAmount();
		
		if (!TextUtils.isEmpty(bookAmount) && !bookAmount.equalsIgnoreCase("0")) {

			// Paid books download only for subscribers or buyers; everyone else is sent to the
			// single-book purchase screen.
			if (isUserSubscribed1 || isBookPurchased) {

				// At three downloads in progress, nothing starts here; showDialog has already told
				// the user.
				if (application.getDownloadZipManagerInstance()
						.getCurrentDownloadsCount() < 3) {
					application
							.setSharedInteger(bookId,
									Constants.ZipDownloadStatus.DOWNLOADING
											.getStatus());
					streamBean.setmIsBookDownloaded(Constants.ZipDownloadStatus.DOWNLOADING);
					
					if (v != null) {
						((ImageView) v)
								.setImageResource(R.drawable.cancel_button);
						((ImageView) v)
								.setTag(R.drawable.cancel_button);
					}
					
					if (fullScreenProgressBar != null) {
						fullScreenProgressBar.setVisibility(View.VISIBLE);
						fullScreenProgressBar.setProgress(0);
					}
					
					if (birdAnimation != null) {
						birdDownloadAnimation(birdAnimation);
						birdAnimation.setVisibility(View.VISIBLE);
					}
					
					// The download needs mounted external storage; otherwise a toast asks for an
					// SD card and the status stays DOWNLOADING.
					if (Environment
							.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED)) {
						downloadAndShowBook(position, streamBean);
					} else {
						Utils.showToast(this,
								getString(R.string.please_insert_sd_card_));
					}
				}

			} else {

				checkSubscriptionAndLogin(bookId, position,streamBean);
			}

		} else {
			// Free books
			
			if (application.getDownloadZipManagerInstance()
					.getCurrentDownloadsCount() < 3) {
				// Free books go straight to download under the same cap of three; the drawer
				// adapter is refreshed instead of the row views.
				application
						.setSharedInteger(bookId,
								Constants.ZipDownloadStatus.DOWNLOADING
										.getStatus());
				streamBean.setmIsBookDownloaded(Constants.ZipDownloadStatus.DOWNLOADING);
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					downloadAndShowBook(position, streamBean);
				} else {
					Utils.showToast(this,getString(R.string.please_insert_sd_card_));
				}
			}
		}

	}

	/**
	 * A negative list position does nothing. Otherwise the global one-book-downloading flag is
	 * set, the book is marked DOWNLOADING under its cue id, and the manager downloads from the
	 * book's image bean URL.
	 */
	public void downloadAndShowBook(int position, StreamBean streamBean) {

		if (position >= 0) {
			Constants.setOneBookDownloading(true);
			Logger.info(" Book selected for Download: " + streamBean.getBookName());
			application.setSharedInteger(streamBean.getCueId(),
					Constants.ZipDownloadStatus.DOWNLOADING.getStatus());

			SMACxApplication velbeVel;
			if (getApplication() instanceof SMACxApplication) {
				velbeVel = (SMACxApplication) getApplication();
				if (velbeVel != null) {
					JSONObject mixProperties = new JSONObject();
					try {
						mixProperties.put("BookName", streamBean.getBookName());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					DownloadZipWithManager downloadManager = velbeVel
							.getDownloadZipManagerInstance();
					if (downloadManager != null) {
						downloadManager.startDownload(streamBean.getCueId(),streamBean.getImageBean().getUrl());
					}
				}
			}
		}
	}

	/**
	 * Stores the book name globally and opens the purchase screen with the book's id, list
	 * position, thumbnail and bean.
	 */
	public void checkSubscriptionAndLogin(String bookId, int position ,StreamBean streamBean) {
		Constants.setBookName(streamBean.getBookName());
		replaceFragment(new SingleBookSubscription(bookId, streamBean.getBookName(), position,streamBean.getImageBean().getThumbnailUrl(),streamBean),
				true);
	}

	/*********** Check Subscription Expiry ************/

	public void updateSubscriptionExpiry(TextView tvSubscriptionExpiry) {
		// A null argument falls back to the drawer footer's text view.
		if(tvSubscriptionExpiry == null){
			tvSubscriptionExpiry = this.tvSubscriptionExpiry;
		}
		// Logged in with an expiry timestamp: the footer shows days left or an expired message.
		// Logged in without a timestamp: it shows expired or not subscribed, based on the stored
		// status value. Logged out: it is cleared and the logout button hidden.
		if (AppPropertiesUtil.getUserID(mContext) != null && AppPropertiesUtil.getSubscrionExpiryDate(mContext) > 0) {
			tvLogout.setVisibility(View.VISIBLE);
			Date date = new Date();
			// Expiry is compared in seconds, so the current millisecond time is divided by 1000.
			if (AppPropertiesUtil.getSubscrionExpiryDate(mContext)> date.getTime() / 1000) {
				// The tag is true only while the subscription is active; other code can read it
				// from the view.
				tvSubscriptionExpiry.setTag(true);
				tvSubscriptionExpiry.setVisibility(View.VISIBLE);
				
				// expiry date is in seconds
				int daysLeft = (int) ((AppPropertiesUtil.getSubscrionExpiryDate(mContext) - date
						.getTime() / 1000) / (60 * 60 * 24));

				// Days are counted with integer division. For example, 200,000 seconds left gives
				// 200000 / 86400 = 2 days, while 50,000 seconds gives 0, which shows the renew
				// text and tries a Paytm renewal.
				if (daysLeft > 0) {
					tvSubscriptionExpiry.setText(" "+ String.format(
							getString(R.string.Subscription_Exp_msg), daysLeft));
				} else {
					tvSubscriptionExpiry.setText(" "+ getString(R.string.Subscription_Exprd_Renew));
					checkSubScribtionIfPaytm();

				}
			} else {
				// Once the expiry time has passed, a stored status of 1 becomes 2 and the
				// subscribed flag is cleared, so this happens only once.
				if (AppPropertiesUtil.getSubscrionStatusValue(mContext) == 1) {
					AppPropertiesUtil.setSubscrionStatusValue(mContext, 2);
					AppPropertiesUtil.setIsUserSubscribed(mContext, false);
				}

				tvLogout.setVisibility(View.VISIBLE);
				tvSubscriptionExpiry.setVisibility(View.VISIBLE);
				tvSubscriptionExpiry.setText(" "+ getString(R.string.Subscription_Exprd_msg));
				tvSubscriptionExpiry.setTag(false);
			}

		} else if (AppPropertiesUtil.getUserID(mContext) != null) {
			// Status 2, set by the expiry branch above, shows the expired text and tries renewal;
			// any other status shows the user's name with the not-subscribed text.
			tvSubscriptionExpiry.setVisibility(View.VISIBLE);
			tvLogout.setVisibility(View.VISIBLE);
			if(AppPropertiesUtil.getSubscrionStatusValue(mContext)==2){
				tvSubscriptionExpiry.setTag(false);
				tvSubscriptionExpiry.setText(" "+ getString(R.string.Subscription_Exprd_msg));
				checkSubScribtionIfPaytm();
			}else{
				tvSubscriptionExpiry.setTag(false);
				tvSubscriptionExpiry.setText(" "+ AppPropertiesUtil.getUserName(mContext) +getString(R.string.Subscription_not_yet_msg));
			}
			
		} else {
			tvSubscriptionExpiry.setTag(false);
			tvSubscriptionExpiry.setVisibility(View.GONE);
			tvLogout.setVisibility(View.GONE);
			tvSubscriptionExpiry.setText("");
		}
		// The footer text ends up hidden whichever branch ran; only its text, tag and the logout
		// button's visibility are left set.
		tvSubscriptionExpiry.setVisibility(View.GONE);

	}
	
	private void checkSubScribtionIfPaytm() {
		
		// renew the Paytm subscription when a subscription id is stored
			if (AppPropertiesUtil.getSubscriptionID(StreamActivity.this)!= null) {
				
				// The renewal amount depends on the stored country: 50 when it matches the India
				// string resource, 0.99 otherwise.
				if (AppPropertiesUtil.getCountry(StreamActivity.this).equalsIgnoreCase(getString(R.string.India))) {
					BigDecimal monthlySubscriptionValue = BigDecimal.valueOf(50);
					onStartTransaction(monthlySubscriptionValue,
							getResources().getString(R.string.monthly_subscription));
				} else {
					final BigDecimal monthlySubscriptionValue = BigDecimal.valueOf(0.99);
					onStartTransaction(monthlySubscriptionValue,
							getResources().getString(R.string.monthly_subscription));
				}
			}
		
	}
	
	/**
	 * Starts a Paytm production payment for the given amount as a monthly renewal of the stored
	 * subscription id. Success calls subscriptionForMonthly; failure shows a toast, and the other
	 * callbacks only log or do nothing.
	 */
	public void onStartTransaction(BigDecimal amount, String title) {
		PaytmPGService Service = PaytmPGService.getProductionService();

		Map<String, String> paramMap = new HashMap<String,String>();

		SecureRandom r = new SecureRandom();
		 // nextInt(2) gives 0 or 1 and nextInt(10000) gives 0 to 9999, so order ids range from
		 // 10000 to 29999. For example, 1 and 42 give 2 * 10000 + 42 = 20042.
		 int orderId = (1 + r.nextInt(2)) * 10000
                 + r.nextInt(10000);
		
		// The customer id is the telephony device id, which needs the phone-state permission on
		// the device.
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		paramMap.put("ORDER_ID",  String.valueOf(orderId));
		paramMap.put("CUST_ID", telephonyManager.getDeviceId());
		paramMap.put("TXN_AMOUNT", (amount).toString());
		paramMap.put("REQUEST_TYPE", "RENEW_SUBSCRIPTION");
		paramMap.put("CALLBACK_URL","https://payments.example/api/v1/paytm/verifyChecksum");
		paramMap.put("SUBS_ID", AppPropertiesUtil.getSubscriptionID(StreamActivity.this));
		paramMap.put("MID", "YOUR_PAYTM_MERCHANT_ID");
		paramMap.put("SUBS_AMOUNT_TYPE","FIX");
		paramMap.put("SUBS_FREQUENCY","1");
		paramMap.put("SUBS_FREQUENCY_UNIT","MONTH");

		
		// The order and merchant objects are handed to the service before startPaymentTransaction,
		// which needs them to build and verify the request checksum.
		PaytmOrder Order = new PaytmOrder(paramMap);
		PaytmMerchant Merchant = new PaytmMerchant(
				"https://payments.example/api/v1/paytm/genChecksum",
				"https://payments.example/api/v1/paytm/verifyChecksum");
		Service.initialize(Order, Merchant, null);

		Service.startPaymentTransaction(this, true, true,
				new PaytmPaymentTransactionCallback() {

					@Override
					public void someUIErrorOccurred(String inErrorMessage) {
					}

					@Override
					public void onTransactionSuccess(Bundle inResponse) {
						// Only a successful payment tells the server to extend the subscription.
						subscriptionForMonthly();
					}

					@Override
					public void onTransactionFailure(String inErrorMessage,
							Bundle inResponse) {
						Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
						Toast.makeText(StreamActivity.this, "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
					}

					@Override
					public void networkNotAvailable() {
					}

					@Override
					public void clientAuthenticationFailed(String inErrorMessage) {
						Log.d("Paytm AuthenticationFailed", "Paytm Responce:" + inErrorMessage);
					}

					@Override
					public void onErrorLoadingWebPage(int iniErrorCode,
							String inErrorMessage, String inFailingUrl) {
						Log.d("Paytm LoadingWebPage", "Paytm Responce:" + inErrorMessage);
					}

					@Override
					public void onBackPressedCancelTransaction() {
					}

				});
	}
	
	/**
	 * Fills MyLat and MyLong from GPS, then network, then any provider. Then it stores the
	 * country, using the SIM network's ISO code first and the geocoded country code only when that
	 * comes out empty.
	 */
	private void getMyCurrentLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}

		try {
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// GPS is tried first; the network provider is read only when GPS gave no fix.
		if (gps_enabled)
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (network_enabled && location == null)
			location = lm
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (location != null) {
			MyLat = location.getLatitude();
			MyLong = location.getLongitude();
		} else {
			// When both direct lookups fail, every provider is scanned, so a passive or other
			// provider's fix can still be used.
			Location lastKnownLocation = getLastKnownLocation(this);
			if (lastKnownLocation != null) {
				MyLat = lastKnownLocation.getLatitude();
				MyLong = lastKnownLocation.getLongitude();
			}

		}
		try {
			Geocoder geocoder = new Geocoder(this,	Locale.getDefault());
			// Runs even when no fix was found, in which case it looks up the default 0.0
			// coordinates. Any failure, such as an empty address list, is caught and only printed.
			List<Address> addresses = geocoder.getFromLocation(MyLat, MyLong,1);
			TelephonyManager teleMgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (teleMgr != null) {
				// The network ISO code is always stored when telephony is available, so the
				// geocoder result is used only when that code is empty.
				String countryISOCode = teleMgr.getNetworkCountryIso();
				AppPropertiesUtil.setCountry(mContext, countryISOCode);
			}
			if (AppPropertiesUtil.getCountry(mContext).equals("")) {
				AppPropertiesUtil.setCountry(mContext, addresses.get(0).getCountryCode());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Last known location across all providers
	public static Location getLastKnownLocation(Context context) {
		Location bestLocation = null;

		LocationManager locationmanager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationmanager.getAllProviders();
		// Once the chosen fix came from an enabled provider, disabled providers are skipped for
		// the rest of the scan.
		boolean bestProviderEnabled = false;
		Iterator<String> iterator = providers.iterator();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			String provider = iterator.next();
			if (bestProviderEnabled && !locationmanager.isProviderEnabled(provider)) {
				continue;
			}
			Location location = locationmanager.getLastKnownLocation(provider);
			if (location == null) {
				continue;
			}
			// The first non-null fix is taken as the starting best.
			if (bestLocation == null) {
				bestLocation = location;
				bestProviderEnabled = locationmanager.isProviderEnabled(provider);
				continue;
			}
			// A candidate is skipped when its accuracy radius is no larger than the best one's and
			// it is at most ten minutes newer. For example, best 20 m and candidate 10 m five
			// minutes later keeps the best; a candidate of 50 m replaces it.
			if (bestLocation.getAccuracy() >= location.getAccuracy()
					&& location.getTime() - bestLocation.getTime() <= 10 * 60 * 1000) {
				continue;
			}

			bestLocation = location;
			bestProviderEnabled = locationmanager.isProviderEnabled(provider);

		} while (true);

		return bestLocation;
	}
	
	 /**
	  * Screen size in pixels is stored globally for use elsewhere.
	  */
	 private void getDeviceDimensions() {
		 DisplayMetrics metrics = getResources().getDisplayMetrics();
		Constants.setDeviceWidth(metrics.widthPixels);
		Constants.setDeviceHeight(metrics.heightPixels);
	}
	 
	 private void initFeedView() {

	        // The Kidoz feed view is built once here; drawer row 6 calls showView on it, and its
	        // event callbacks are left empty.
	        mFeedView = new FeedView.Builder(this)
	                .build();

	        mFeedView.setOnFeedViewEventListener(new IOnFeedViewEventListener() {

	            @Override
	            public void onViewReady() {

	            }

	            @Override
	            public void onReadyToShow() {

	            }

	            @Override
	            public void onDismissView() {

	            }
	        });

	        // The feed button from the layout is sized to 60 dp but hidden, so the drawer row is
	        // the only way to open the feed shown here.
	        FeedButton mFeedButton = (FeedButton) findViewById(R.id.btn_kidoz_feed);
	        mFeedButton.setFeedButtonSizeDp(60);
	        mFeedButton.setVisibility(View.GONE);
	    }
	 
	 @Override
	    protected void onPause() {
	        super.onPause();
	        
	        // From here until onResume, startUnZiping starts extraction without showing its
	        // dialog.
	        isActivityForeGround = false;
	    }
	 
	 /**
	  * Starts true so extraction started before the first onResume can still show its dialog.
	  */
	 private boolean isActivityForeGround=true;
	 private SMACxApplication application;
	 /**
	  * Shared progress dialog for all extractions; see unZippingBooks for when it closes.
	  */
	 protected Dialog progressDialog;
	 
	 private FeedView mFeedView ;
	 /**
	  * Records which action the parental check was started for; logOut sets it to LOGOUT before
	  * the dialog shows.
	  */
	 private Constants.ParentalCheckAction mParentalCheckAction;
	 
	 /**
	  * Logout starts only online. It first shows the parental check, and parentalCheckStatus opens
	  * the confirmation only after a pass.
	  */
	 private void logOut() {
		if (Constants.checkConnectivity(getApplicationContext())) {
			ParentalCheckDialog parentalCheckDialog = new ParentalCheckDialog( this, this);
			 if (parentalCheckDialog != null) {
				 mParentalCheckAction = Constants.ParentalCheckAction.LOGOUT;
				 parentalCheckDialog.show();
			 }
		} else {
			Util.showToast(this,getResources().getString(R.string.internet_connection_fail));
		}
	}
	 /**
	  * Asks for confirmation. On yes, if still online, it clears the stored user data and
	  * subscription, logs out of Facebook, unregisters from GCM, and swaps the top screen for
	  * login.
	  */
	 private void showLogoutDialog() {
		 	View eulaDialog = null;
			LayoutInflater inflater = (LayoutInflater) this .getSystemService(LAYOUT_INFLATER_SERVICE);
			eulaDialog = inflater.inflate(R.layout.logout_dialog, null);
			final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			Button yesButton = (Button) eulaDialog.findViewById(R.id.yes_button);
			Button noButton = (Button) eulaDialog.findViewById(R.id.no_button);
			LinearLayout messageBakcground = (LinearLayout) eulaDialog.findViewById(R.id.message_dialog_box);
			messageBakcground.setVisibility(View.VISIBLE);
			TextView tvLogoutMsg = (TextView) eulaDialog.findViewById(R.id.empty_doodle_message);
			tvLogoutMsg.setText(getResources().getString(R.string.are_you_sure_you_want_to_logout_));
			noButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			yesButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Constants.checkConnectivity(StreamActivity.this)) {
						// The user id is cleared first because updateSubscriptionExpiry, called
						// through loadProfilePictureInProfileScreen, checks it to pick the
						// logged-out footer.
						AppPropertiesUtil.setUserID(StreamActivity.this, null);
						AppPropertiesUtil.setIsUserSubscribed(StreamActivity.this, false);
						AppPropertiesUtil.setUserName(StreamActivity.this, null);
						AppPropertiesUtil.setUserName(StreamActivity.this, null);
						AppPropertiesUtil.setProfilePic(StreamActivity.this, null);
						AppPropertiesUtil.setSubscrionExpiryDateAndStatus( StreamActivity.this, 0, 0);
						// clear facebook login values
						if (!FacebookSdk.isInitialized()) {
						FacebookSdk.sdkInitialize(StreamActivity.this.getApplicationContext());
						}
						
						// Redraws the drawer header and footer with the cleared values before the
						// login screen appears.
						loadProfilePictureInProfileScreen();
						
						LoginManager.getInstance().logOut();
						// Unregistering stops push messages meant for the account that just logged
						// out.
						GCMRegistrar.unregister(StreamActivity.this);
						removeTopFragment(false);
						showLoginFragment( 0, false);
					} else {
						Util.showToast(StreamActivity.this,getResources().getString(R.string.internet_connection_fail));
					}
					dialog.dismiss();
				}
			});

			dialog.setContentView(eulaDialog);
			dialog.show();
		}
	 
	    @Override
		public void parentalCheckStatus(boolean finalResult) {
			// A failed check does nothing, so the user stays logged in.
			if (finalResult) showLogoutDialog();
		}
	    
	    //BRANCH
	    BranchUniversalObject myMonsterObject;
	    /**
	     * Each start opens a Branch session with the intent's link data, logging referral data
	     * only on success, and then checks referral credits.
	     */
	    @Override
	    protected void onStart() {
	        super.onStart();
	        Branch branch = Branch.getInstance();
	        // Branch init
	        branch.initSession(new Branch.BranchReferralInitListener() {
	            @Override
	            public void onInitFinished(JSONObject referringParams, BranchError error) {
	                if (error == null) {
	                    Log.i("BranchConfigTest", "deep link data: " + referringParams.toString());
	                }
	            }
	        }, this.getIntent().getData(), this);
	        
	        // The credit check runs on every start, so a balance of exactly 50 starts the promo
	        // subscription each time until the credits are redeemed.
	        checkCredits();
	    }

	    /**
	     * Shows the Branch share sheet for the referral object, with preferred channels and a
	     * fixed share message. The listener callbacks are empty, so the result of the share is not
	     * used.
	     */
	    private void shareMyMonster() {
	        LinkProperties linkProperties = new LinkProperties()
	                .addTag("myMonsterTag1")
	                .setFeature("myMonsterSharefeature1")
	                .setStage("1")
	                .addControlParameter("$android_deeplink_path", "monster/view/*")
	                .addControlParameter("$ios_url", "http://example.com/ios");

	        // The title comes from the referral object chosen in onCreate, either the deep-link
	        // object or the one with the referral title.
	        String monsterName = myMonsterObject.getTitle();
	        String shareTitle = "Check out my Branchster named " + monsterName;
	        String shareMessage = getString(R.string.Friend_Invite_Text_No_Promocode);
	        String s = "Save " + monsterName + " url";
	        String s1 = "Added " + monsterName + " url to clipboard";
	        ShareSheetStyle shareSheetStyle = new ShareSheetStyle(StreamActivity.this, shareTitle, shareMessage)
	                .setMoreOptionStyle(getResources().getDrawable(
	                        android.R.drawable.ic_menu_search), "More options")
	                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
	                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
	                .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
	                .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
	                .addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER);

	        // The link properties set the deep link path that the link opens in the app.
	        myMonsterObject.showShareSheet(this, linkProperties,
	                shareSheetStyle, new Branch.BranchLinkShareListener() {
	                    @Override
	                    public void onShareLinkDialogLaunched() {
	                    }
	                    @Override
	                    public void onShareLinkDialogDismissed() {
	                    }
	                    @Override
	                    public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
	                    }
	                    @Override
	                    public void onChannelSelected(String channelName) {
	                    }
	                });
	    }
	    
	    /**
	     * Loads the Branch reward balance; a balance of exactly 50 starts the promo-code
	     * subscription. Any other amount, including more than 50, does nothing.
	     */
	    private void checkCredits() {
	    	 Branch.getInstance(getApplicationContext()).loadRewards(new Branch.BranchReferralStateChangedListener() {
				@Override
				public void onStateChanged(boolean changed, BranchError error) {
				  // The balance is read in the callback after loading, even when the load reported
				  // an error.
				  int credits = Branch.getInstance().getCredits();

				  	Logger.info("credits in account"+credits);
				  	if (credits != 0) {
				  		if (credits == 50) {
				  			doPromoCodeSubscription();
				  		}
				  	}
				  
				}
			    });
	    }
	    
	    /**
	     * Runs the promo-code request on a plain thread with the stored user id; the handler
	     * carries the result back to this activity.
	     */
	    private void doPromoCodeSubscription(){
	    	 
	    	String userId = AppPropertiesUtil.getUserID(this);
	    	SubscribePromoCodeHandler handler = new SubscribePromoCodeHandler(this);
	    	SubscribePromoCodeThread task = new SubscribePromoCodeThread(this.getApplicationContext(), userId, "FRBLBL", handler);
	    	Thread t = new Thread(task);
	    	t.start();
	    }
	    
	    /**
	     * Parses the server reply. Status 200 marks the user subscribed, stores expiring_ts as the
	     * expiry with status 1, redeems the 50 credits so the start-up check does not repeat, and
	     * resets the screens to the asset list. Any other status shows the failure toast.
	     */
	    public void setSubscriptionStatus( String response) {
	    	try {
	    		JSONObject responseObj = new JSONObject(response);
	    		int statusCode = responseObj.getInt("statusCode");
	    		// A reply without statusCode or result throws JSONException, which is caught and
	    		// only logged, so the user sees no toast.
	    		if (statusCode == 200) {
	    			AppPropertiesUtil.setIsUserSubscribed(this, true);
	    			
	    			JSONObject subscriptionResult = responseObj.getJSONObject("result");
	    			AppPropertiesUtil.setSubscrionExpiryDateAndStatus(this, subscriptionResult.getLong("expiring_ts"), 1);
	    			Util.showToast(this, getString(R.string.Promo_code_Subscription_Success));
	    			Branch.getInstance(getApplicationContext()).redeemRewards(50);
	    			// The back stack is cleared here and again inside showAssetsfragment, so the
	    			// new asset list is the only screen left.
	    			removeAllTopFragments();
	    			showAssetsfragment();
	    			
	    		}else {
	    			Util.showToast(this, getString(R.string.Promo_code_Subscription_Fail));
	    		}
	    	}catch (Exception e) {
	    		Logger.logStackTrace(e);
			}
	    }
	    
	    /**
	     * Shown when the promo-code request itself fails, as opposed to a non-200 reply.
	     */
	    public void setSubscriptionStatusFailed() {
			Util.showToast(this, getString(R.string.invalid_promo_code));
	    }

		/**
		 * Tells the server about a successful monthly Paytm renewal; this activity is passed as
		 * both the context and the response delegate, with an empty request body.
		 */
		private void subscriptionForMonthly() {

			SubscriptionAsynTask subscriptionStoresSercverCall = new SubscriptionAsynTask(
					this, this,
					SubscriptionAsynTask.SERVER_CALL_TYPE.SUBSCRIPTION_MONTHLY);

			subscriptionStoresSercverCall.formateJsonRequest("");
			subscriptionStoresSercverCall.execute();

		}

}
