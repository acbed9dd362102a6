/*
 * Shows the help center screen and sends each tap on its three rows and its close icon through one
 * click handler, which logs an analytics event and then opens the matching destination. Terms of
 * use replaces this screen inside the hosting StreamActivity. The privacy policy opens as a web
 * page through an ACTION_VIEW intent, and About Us starts a separate activity. Views are looked up
 * once after inflation, so initUI must run after rootView is set.
 */
package com.braletra.smacx.user.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.TermesOfUseFragment;
import com.braletra.smacx.app.analytics.FbAnalyticsHelper;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.settings.AboutUsActivity;

public class FragmentHelpCenter extends Fragment implements View.OnClickListener {

    private static final String TAG = "FragmentHelpCenter";

    private View rootView;
    private ImageView mCancel;
    private RelativeLayout mTermesofuse,mPrivacypolicy,mAboutus;

    private FbAnalyticsHelper fbAnalytics;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_help_center, null);
        // The analytics helper is built before initUI wires the listeners, because every click
        // path calls it.
        fbAnalytics = new FbAnalyticsHelper(getActivity());
        initUI();
        return rootView;
    }

    private void initUI(){
        mTermesofuse = (RelativeLayout)rootView.findViewById(R.id.rltermsofuse);
        mPrivacypolicy = (RelativeLayout)rootView.findViewById(R.id.rlPrivacypolicy);
        mAboutus = (RelativeLayout)rootView.findViewById(R.id.rlaboutus);
        mCancel = (ImageView)rootView.findViewById(R.id.cancel);


        mTermesofuse.setOnClickListener(this);
        mPrivacypolicy.setOnClickListener(this);
        mAboutus.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    /**
     * One listener serves all four views, and the case is chosen by view id. The close case pops
     * the fragment back stack before logging. The terms case casts the host activity to
     * StreamActivity, so it assumes the host is one.
     */
    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.cancel:
                getFragmentManager().popBackStack();
                fbAnalytics.sendEventFB("HelpCenterPage_Hit_Back");
                break;

            case R.id.rltermsofuse:
                fbAnalytics.sendEventFB("HelpCenterPage_TermsofUse_Opened");
                ((StreamActivity)getActivity()).replaceFragment(new TermesOfUseFragment(), true);
                break;

            case R.id.rlPrivacypolicy:
                fbAnalytics.sendEventFB("HelpCenterPage_PrivacyPolicy_Opened");
                privacyPolicyAction();
                break;

            case R.id.rlaboutus:
                // The About Us path runs only while the fragment is attached, because
                // aboutUsAction starts the new screen from the activity.
                if (getActivity() != null) {
                    fbAnalytics.sendEventFB("HelpCenterPage_AboutUs_Opened");
                    aboutUsAction();
                }
                break;
        }
    }

    private void privacyPolicyAction() {
        Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW).
                setData(Uri.parse("http://www.kidsbooks.example/#!privacy/cvd5"));
        getActivity().startActivity(privacyPolicyIntent);
    }

    private void aboutUsAction() {
        try {
            Intent aboutUsIntent = new Intent(getActivity(), AboutUsActivity.class);
            // This is started from the activity, not the fragment, so a result with request code
            // 111 goes to the host activity's onActivityResult. Any exception while starting is
            // only logged as a warning, and the user stays on this screen.
            getActivity().startActivityForResult(aboutUsIntent, 111);
        } catch(ActivityNotFoundException anfe) {
            Logger.warn(TAG, "Activity not found : " + anfe.getLocalizedMessage());
        } catch(Exception e) {
            Logger.warn(TAG, "Unknown Exception : " + e.getLocalizedMessage());
        }
    }

}
