/*
 * Settings screen fragment that hooks its rows to one shared click listener, styles the toolbar
 * and status bar, and runs the logout and rate-the-app flows. Logout goes through several steps in
 * order: logOut opens a parental check with mParentalCheckAction set to LOGOUT, and
 * parentalCheckStatus(true) shows a confirmation dialog. Its yes button starts a background logout
 * thread, and logoutComplete then clears the stored user fields, signs out of push and Facebook,
 * wipes local files, the database and preferences, and asks StreamActivity to show the login
 * screen. The rate-the-app dialog is built once per fragment and reused, while its inner layouts
 * sit in static fields. Most methods use parent or getActivity() without a check, so they expect
 * the fragment to be attached, and many expect a StreamActivity host.
 */
package com.braletra.smacx.settings.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gcm.GCMRegistrar;
import com.braletra.smacx.app.database.WhatSayDBHelper;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.MixpannelAnalyticsHelper;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.app.util.customcontrol.ToolbarColorizeHelper;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.home.handlers.LogoutHandler;
import com.braletra.smacx.home.tasks.LogoutThread;
import com.braletra.smacx.listeners.ParentalCheckInterface;
import com.braletra.smacx.listeners.dialogs.ParentalCheckDialog;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.settings.FeedbackActivity;
import com.braletra.smacx.settings.FlaggedItemsFragment;
import com.braletra.smacx.settings.listeners.SettingsOnClickListener;

import java.io.File;
import java.util.List;

/**
 * Implements ParentalCheckInterface so that a ParentalCheckDialog created with this fragment can
 * report its outcome back through parentalCheckStatus.
 */
public class SettingsFragment extends Fragment implements ParentalCheckInterface {
    /**
     * Tag passed to Logger for every message written from this fragment.
     */
    private String TAG = "SettingsFragment";
    private Typeface normalTypeface;
    /**
     * Host activity, captured in onCreateView; until then it is null, so logOut, showLogoutDialog
     * and logoutComplete need the view to have been created first.
     */
    private Activity parent;
    private ImageView ivNavmenu;
    /**
     * Only read in logoutFailed, where the null check means it is dismissed only if some caller
     * has set it.
     */
    private ProgressDialog mLogoutProgressDialog;
    /**
     * Created lazily by checkAndLaunchRateTheAppDialog on first use and reused for every later
     * call on the same fragment instance.
     */
    private Dialog mRateTheAppDialog;
    private MixpannelAnalyticsHelper mixpannel;
    private Toolbar toolbar;
    /**
     * Static, so these views are shared by all instances and are replaced each time
     * rateTheAppDialog inflates a new layout; checkAndLaunchRateTheAppDialog resets their
     * visibility before showing.
     */
    private static LinearLayout ratemeThankyouLayout;
    private static LinearLayout ratemeLayout;
    private static FrameLayout ratemeDialogLayout;

    /**
     * Records which action a pending parental check unlocks; set just before the check dialog is
     * shown and cleared once a passed check has been handled.
     */
    private Constants.ParentalCheckAction mParentalCheckAction;

    public SettingsFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // When hosted by StreamActivity the fragment adds no items to the options menu.
        if (getActivity() instanceof StreamActivity) {
            setHasOptionsMenu(false);

        }
        // Stored before initUI so the click listeners and logout methods can use the host through
        // parent.
        parent = getActivity();
        mixpannel = new MixpannelAnalyticsHelper(parent);
        View view = inflater.inflate(R.layout.settings_fragment, container,
                false);
        initUI(view);
        // Applied on every view creation; on API levels below 21 changeStatusBarColor does
        // nothing.
        changeStatusBarColor(getResources().getColor(R.color.status_bar_color));
        return view;

    }

    private void initUI(View view) {

        // The typeface is only loaded while attached; if it stays null the rows keep their layout
        // fonts.
        if (getActivity() != null) {
            normalTypeface = AppPropertiesUtil.getNormalTTF(getActivity());
        }

        TextView tvProfile = (TextView) view.findViewById(R.id.tvProfile);
        TextView aboutUsText = (TextView) view.findViewById(R.id.about_us_text);
        TextView privacyPolicyText = (TextView) view
                .findViewById(R.id.privacy_policy_text);
        TextView feedbackText = (TextView) view.findViewById(R.id.feedback_text);
        TextView rateAppText = (TextView) view.findViewById(R.id.rate_app_text);

        TextView language = (TextView) view.findViewById(R.id.lang_app_text);

        RelativeLayout rlProfile = (RelativeLayout) view
                .findViewById(R.id.rlProfile);
        RelativeLayout rlaboutUsText = (RelativeLayout) view
                .findViewById(R.id.rlAboutUs);
        RelativeLayout rlprivacyPolicyText = (RelativeLayout) view
                .findViewById(R.id.rlPrivacyPolicy);
        RelativeLayout rlfeedbackText = (RelativeLayout) view
                .findViewById(R.id.rlFeedBack);
        RelativeLayout rlrateAppText = (RelativeLayout) view
                .findViewById(R.id.rlRateTheApp);

        RelativeLayout rlLanguage = (RelativeLayout) view
                .findViewById(R.id.rlLanguage);


        if (normalTypeface != null) {
            aboutUsText.setTypeface(normalTypeface);
            privacyPolicyText.setTypeface(normalTypeface);
            feedbackText.setTypeface(normalTypeface);
            rateAppText.setTypeface(normalTypeface);
            tvProfile.setTypeface(normalTypeface);
            language.setTypeface(normalTypeface);
        }

        //toolbar initialization
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        //Code to get custom font from the assets folder and applying it to the header textview
        try {
            TextView headerTextView = (TextView) view.findViewById(R.id.toolbar_header_textview);
            // A missing asset or header view throws, and the empty catch leaves the header in its
            // default font instead of failing view creation.
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Pacifico.ttf");
            headerTextView.setTypeface(typeface);
        } catch (Exception e) {
        }


        // One listener instance serves every settings row and is given this fragment, so it can
        // call back into public methods such as logOut or showFlaggedItems.
        SettingsOnClickListener listener = new SettingsOnClickListener(this);
        ivNavmenu = (ImageView) view.findViewById(R.id.nav_menu);
        ivNavmenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The drawer exists only on StreamActivity, so under any other host the menu icon
                // does nothing.
                if (parent != null && parent instanceof StreamActivity) {
                    ((StreamActivity) parent).openDrawer();
                }
            }
        });
        rlProfile.setOnClickListener(listener);
        rlaboutUsText.setOnClickListener(listener);
        rlprivacyPolicyText.setOnClickListener(listener);
        rlfeedbackText.setOnClickListener(listener);
        rlrateAppText.setOnClickListener(listener);
        rlLanguage.setOnClickListener(listener);
        view.findViewById(R.id.rlFlaggedItems).setOnClickListener(listener);

        // The toolbar becomes the support action bar with an empty title, so only the custom
        // header text view shows a heading.
        if (toolbar != null && parent instanceof StreamActivity) {
            StreamActivity streamActivity = (StreamActivity) parent;
            streamActivity.setSupportActionBar(toolbar);
            streamActivity.getSupportActionBar().setShowHideAnimationEnabled(true);
            streamActivity.getSupportActionBar().setTitle("");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Colorized on each resume, not only at creation, so the toolbar icons are white again
        // whenever the screen comes back.
        if (toolbar != null) {
            ToolbarColorizeHelper.colorizeToolbar(toolbar, getResources().getColor(R.color.white), getActivity());
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void launchTour() {
        Toast.makeText(getActivity(), "Yet to implement Launch Tour",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a new full-screen translucent confirmation dialog on each call; when the fragment is
     * detached the call does nothing.
     */
    public void showLogoutDialog() {
        if (getActivity() != null) {
            LayoutInflater eulaInflater = (LayoutInflater) parent
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View eulaView = eulaInflater.inflate(R.layout.logout_dialog, null);

            final Dialog dialog = new Dialog(parent,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            Button yesButton = (Button) eulaView.findViewById(R.id.yes_button);
            Button noButton = (Button) eulaView.findViewById(R.id.no_button);
            LinearLayout messageDialogBox = (LinearLayout) eulaView.findViewById(R.id.message_dialog_box);
            messageDialogBox.setVisibility(View.VISIBLE);
            TextView tvLogoutMsg = (TextView) eulaView.findViewById(R.id.empty_doodle_message);
            tvLogoutMsg.setText(getResources().getString(R.string.are_you_sure_you_want_to_logout_));
            noButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            yesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Connectivity is checked again at tap time; with no connection only a toast
                    // appears, and in both branches the dialog is dismissed.
                    if (Constants.checkConnectivity(parent.getApplicationContext())) {
                        mixpannel.sendEvent("Settings_Logout", null);
                        SettingsFragment.this.performServerLogout();
                    } else
                        Util.showToast(parent,
                                getResources().getString(
                                        R.string.internet_connection_fail));

                    dialog.dismiss();

                }
            });
            dialog.setContentView(eulaView);
            dialog.show();

        }

    }

    /**
     * Entry point for logout. With a connection it asks for a parental check first and remembers
     * LOGOUT so that parentalCheckStatus knows what to do afterwards.
     */
    public void logOut() {
        if (Constants.checkConnectivity(parent.getApplicationContext())) {

            ParentalCheckDialog dialog = new ParentalCheckDialog(parent, SettingsFragment.this);
            if (dialog != null) {
                mParentalCheckAction = Constants.ParentalCheckAction.LOGOUT;
                dialog.show();
            }

        } else {
            Util.showToast(parent, getResources().getString(R.string.internet_connection_fail));
        }
    }

    // The server ends the session; LogoutHandler then calls logoutComplete() or logoutFailed().
    private void performServerLogout() {
        // The thread gets the application context, so it does not hold the activity; its result
        // comes back through LogoutHandler, which wraps this fragment.
        new LogoutThread(parent.getApplicationContext(), new LogoutHandler(this)).start();
    }

    /**
     * Local sign-out in a fixed order: drop the push registration, make sure the Facebook SDK is
     * initialized, log out of it, then wipe local data.
     */
    private void performLogout() {

        GCMRegistrar.unregister(getActivity());

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(parent.getApplicationContext());
        }
        callFacebookLogout(getActivity());
        cleanDevice();
    }

    /**
     * Removes the app directory, the internal files directory and the database, then empties the
     * shared preferences, so none of the user's local data survives logout.
     */
    private void cleanDevice() {

        //Delete Smacx Directory
        Util.deleteFile(new File(AppPropertiesUtil.getAppDirectory(getActivity())));

        //Delete files directory of the app
        Util.deleteFile(new File(getActivity().getFilesDir().getAbsolutePath()));

        //Deleting the DB file
        WhatSayDBHelper dbhelper = new WhatSayDBHelper(getActivity());
        // A failed database delete is only logged; the remaining steps still run.
        if (dbhelper.deleteDB(getActivity())) {
            Logger.info(TAG, "Deleted entire Whatsay data on mobile");
        } else
            Logger.warn(TAG, "Failed to delete Whatsay data");


        // Mode 0 is Context.MODE_PRIVATE. commit writes at once, so the cleared preferences are on
        // disk before the login screen is shown.
        SharedPreferences preference = getActivity().getSharedPreferences("com.velbevel.bulbul", 0);
        SharedPreferences.Editor prefEditor = preference.edit();
        prefEditor.clear();
        prefEditor.commit();
    }

    /**
     * Static so it can be called with any Context and no fragment instance; it initializes the SDK
     * first, if needed, before calling LoginManager.
     */
    public static void callFacebookLogout(Context context) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }
        LoginManager.getInstance().logOut();
    }

    private void launchLoginScreen() {
    }

    /**
     * Success callback of the logout thread. The local cleanup runs only if a connection is still
     * present; otherwise this method changes nothing and the screen stays as it is.
     */
    public void logoutComplete() {
        if (Constants.checkConnectivity(parent.getApplicationContext())) {
            AppPropertiesUtil.setUserID(parent, null);
            AppPropertiesUtil.setIsUserSubscribed(parent, false);
            AppPropertiesUtil.setUserName(parent, null);
            AppPropertiesUtil.setUserID(parent, null);
            AppPropertiesUtil.setProfilePic(parent, null);
            AppPropertiesUtil.setIsUserSubscribed(parent, false);
            // Both expiry date and status are reset to zero, matching the cleared subscription
            // flag.
            AppPropertiesUtil.setSubscrionExpiryDateAndStatus(parent, 0L,
                    0);
            // Runs after the setters above. cleanDevice then clears the whole
            // "com.velbevel.bulbul" preferences file, including the rate-the-app flag.
            performLogout();
            ((StreamActivity) parent).loadProfilePictureInProfileScreen();
            // After the cleanup the host reloads the profile picture, pops this fragment and shows
            // the login fragment with arguments 0 and false.
            GCMRegistrar.unregister(getActivity());
            ((StreamActivity) parent).removeTopFragment(true);
            ((StreamActivity) parent).showLoginFragment(0,false);
        }
    }

    /**
     * Failure callback of the logout thread; stored user data is left untouched and only a toast
     * is shown.
     */
    public void logoutFailed() {
        if (mLogoutProgressDialog != null) {
            mLogoutProgressDialog.dismiss();
        }
        Toast.makeText(getActivity(),
                "Failed to logout. Please try after sometime..",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Status bar colouring exists only from API 21 (Lollipop). The window must draw system bar
     * backgrounds and must not be translucent for setStatusBarColor to take effect.
     */
    private void changeStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= 21) {

            Window window = getActivity().getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(color);
        }
    }

    /**
     * Shows the rate-the-app dialog only when flag is true; with false the call has no effect.
     */
    public void checkAndLaunchRateTheAppDialog(boolean flag) {


        SharedPreferences pref = getActivity().getSharedPreferences("com.velbevel.bulbul", 0);
        if (pref != null && flag == true) {

            // Built only once. The dismiss listener has an empty body, so closing the dialog
            // triggers nothing else.
            if (mRateTheAppDialog == null) {
                mRateTheAppDialog = rateTheAppDialog(getActivity());
                mRateTheAppDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {

                    }
                });
            }

            // Put the dialog back on the rating view, as the thank-you view may be visible from an
            // earlier showing.
            if (ratemeLayout != null)
                ratemeLayout.setVisibility(View.VISIBLE);
            if (ratemeThankyouLayout != null)
                ratemeThankyouLayout.setVisibility(View.INVISIBLE);
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    "com.velbevel.bulbul", 0);
            boolean hasRateTheAppDialogShownBefore = prefs
                    .getBoolean(
                            "com.velbevel.bulbul.hasRateTheAppShownOnce",
                            false);
            // Since flag is true inside this branch the inner test passes, so the dialog is shown
            // whenever it is not already visible, and the shown-once preference is set to true
            // each time.
            if (mRateTheAppDialog != null && !mRateTheAppDialog.isShowing()) {
                if (hasRateTheAppDialogShownBefore == false || flag == true) {
                    SharedPreferences.Editor prefsEditor = getActivity().getSharedPreferences(
                            "com.velbevel.bulbul", 0).edit();
                    prefsEditor
                            .putBoolean(
                                    "com.velbevel.bulbul.hasRateTheAppShownOnce",
                                    true);
                    prefsEditor.commit();
                    mRateTheAppDialog.show();


                }
            }


        }
    }

    /**
     * Inflates the rate dialog and wires its buttons; returns null if activity is null.
     */
    private Dialog rateTheAppDialog(Activity activity) {
        Dialog dialog = null;
        // Final copy of the dialog so the anonymous click listeners below can dismiss it.
        final Dialog d;
        if (activity != null) {
            Typeface normalTypeface = AppPropertiesUtil.getNormalTTF(activity);
            LayoutInflater rateMeDialogInlfater = (LayoutInflater) activity
                    .getApplicationContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            View rateMeView = rateMeDialogInlfater.inflate(
                    R.layout.rate_me_dialog, null);

            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            ratemeDialogLayout = (FrameLayout) rateMeView
                    .findViewById(R.id.rate_me_dialog);

            d = dialog;
            // Tapping the outer frame around the card dismisses the dialog.
            ratemeDialogLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (d != null)
                        d.dismiss();
                }
            });
            ratemeLayout = (LinearLayout) rateMeView
                    .findViewById(R.id.rate_me_layout);
            ratemeThankyouLayout = (LinearLayout) rateMeView
                    .findViewById(R.id.rate_me_thankyou_layout);
            ratemeLayout.setVisibility(View.VISIBLE);
            ratemeThankyouLayout.setVisibility(View.INVISIBLE);
            TextView thankYou = (TextView) rateMeView
                    .findViewById(R.id.thank_you);
            TextView rateMe = (TextView) rateMeView
                    .findViewById(R.id.rate_me_thankyou);
            TextView rateMeMessage = (TextView) rateMeView
                    .findViewById(R.id.rate_me_message1);
            TextView giveFeedBack = (TextView) rateMeView
                    .findViewById(R.id.give_us_feedback);
            TextView rateUs = (TextView) rateMeView.findViewById(R.id.rate_us);

            if (normalTypeface != null) {
                thankYou.setTypeface(normalTypeface);
                rateMe.setTypeface(normalTypeface);
                rateMeMessage.setTypeface(normalTypeface);
                giveFeedBack.setTypeface(normalTypeface);
            }

            // Only the rate-us label uses the bold font; the other texts use the normal one.
            Typeface boldTypeface = AppPropertiesUtil.getBoldTTF(activity);

            if (boldTypeface != null) {
                rateUs.setTypeface(boldTypeface);
            }
            LinearLayout rateus = (LinearLayout) rateMeView
                    .findViewById(R.id.rateusongoogleplay);
            rateus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opening the store leaves the dialog open, unlike the feedback button, which
                    // dismisses it.
                    launchRatingsActivity();
                }
            });
            LinearLayout giveusfeedback = (LinearLayout) rateMeView
                    .findViewById(R.id.giveusfeedback);
            giveusfeedback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts the feedback screen first and then closes the dialog.
                    feedbackAction();
                    d.dismiss();

                }
            });
            dialog.setContentView(rateMeView);
        }
        return dialog;
    }

    /**
     * launches feedback
     */
    private void feedbackAction() {
        try {

            Intent feedbackIntent = new Intent(getActivity(),
                    FeedbackActivity.class);
            // Request code 111; onActivityResult only calls super, so the result is not acted on
            // here.
            startActivityForResult(feedbackIntent, 111);

        } catch (ActivityNotFoundException anfe) {
            Logger.warn(
                    TAG,
                    "Activity not found : "
                            + anfe.getLocalizedMessage());

        } catch (Exception e) {
            Logger.warn(TAG,
                    "Unknown Exception : " + e.getLocalizedMessage());


        }
    }

    public void launchRatingsActivity() {

        Uri uri = Uri.parse("market://details?id="
                + getActivity().getApplicationContext().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // Verify it resolves
        final PackageManager packageManager = getActivity()
                .getPackageManager();
        List<ResolveInfo> activities = packageManager
                .queryIntentActivities(myAppLinkToMarket, 0);
        // The intent starts only if at least one activity can handle it; with none installed the
        // tap does nothing and shows no message.
        boolean isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
            try {
                // Request code 410; as with feedback, no result is handled, and exceptions are
                // dropped.
                startActivityForResult(myAppLinkToMarket, 410);
            } catch (ActivityNotFoundException anfe) {
            } catch (Exception e) {

            }
        }
    }

    /**
     * Only a StreamActivity host can swap in the flagged items screen; the true argument is passed
     * on to replaceFragment.
     */
    public void showFlaggedItems() {
        if (getActivity() != null && getActivity() instanceof StreamActivity) {
            ((StreamActivity) getActivity()).replaceFragment(new FlaggedItemsFragment(), true);
        }
    }

    /**
     * A failed check leaves mParentalCheckAction set. A passed check runs the pending action,
     * where only LOGOUT leads anywhere, and then clears it so a later check cannot repeat it.
     */
    @Override
    public void parentalCheckStatus(boolean status) {
        if (status) {
            if (mParentalCheckAction != null) {
                switch (mParentalCheckAction) {
                    case LOGOUT:
                        showLogoutDialog();
                        break;
                    default:
                        break;
                }
            }
            mParentalCheckAction = null;
        }
    }

}
