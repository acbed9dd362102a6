/*
 * Lets a signed-in user redeem a promo code for a subscription and shows how long the current
 * subscription has left. The redeem button checks for a stored user id and a non-empty code, shows
 * a blocking progress dialog, and runs SubscribePromoCodeThread on a new thread with a
 * SubscribePromoCodeHandler that holds this fragment. The outcome arrives through
 * setSubscriptionStatus or setSubscriptionStatusFailed, and both close the dialog. The first also
 * stores the new expiry and status, then checkSubExp redraws the expiry message and decides
 * whether the code entry area is shown. Without a user id, the button sends the user to login
 * instead.
 */
package com.braletra.smacx.user.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.TermesOfUseFragment;
import com.braletra.smacx.app.analytics.FbAnalyticsHelper;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.feed.handlers.SubscribePromoCodeHandler;
import com.braletra.smacx.feed.tasks.SubscribePromoCodeThread;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.logging.Logger;

import java.util.Date;

import org.json.JSONObject;

public class FragmentRedeem extends Fragment{


    private View rootView;
    /**
     * Host activity, cached in onCreateView and used as the context for stored properties, toasts
     * and the progress dialog.
     */
    private Activity activity;
    private EditText mRedeem;
    private Button mBtnReadeem;
    private TextView mTermsText;
    private ProgressDialog progressDialog;
    private ImageView mBack;
    private FbAnalyticsHelper fbAnalytics;
    private TextView mSubExpMsg;
    private RelativeLayout redeemLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_redeem, null);
        fbAnalytics = new FbAnalyticsHelper(getActivity());
        mTermsText = (TextView) rootView.findViewById(R.id.txtTermCondition);
        mRedeem = (EditText)rootView.findViewById(R.id.edtPromeCode);
        mBtnReadeem =(Button) rootView.findViewById(R.id.btn_readeem);
        mBack = (ImageView)rootView.findViewById(R.id.txt_cancel);

        mSubExpMsg = (TextView)rootView.findViewById(R.id.subText);
        redeemLayout = (RelativeLayout)rootView.findViewById(R.id.rtl_redeem);

        // A stored expiry above zero hides the code entry area; otherwise the expiry message view
        // is made visible. checkSubExp, at the end of this method, sets both views again.
        if(AppPropertiesUtil.getSubscrionExpiryDate(activity)>0){
            redeemLayout.setVisibility(View.GONE);
        }else {
            mSubExpMsg.setVisibility(View.VISIBLE);
        }
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getFragmentManager().popBackStack();
                fbAnalytics.sendEventFB("RedeemPage_Hit_Back");
            }
        });
        activity = getActivity();
        SpannableString ss = new SpannableString(getResources().getString(R.string.txt_term_condition));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                ((StreamActivity)getActivity()).replaceFragment(new TermesOfUseFragment(), true);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The call to super keeps the default link drawing, and then the underline is
                // turned off.
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                privacyPolicyAction();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Spans are placed at fixed character offsets in the terms string, with the end index
        // exclusive. Characters 30 to 47 open the terms screen and characters 75 to 88 open the
        // privacy page. Rewording the string resource means moving these offsets, and an offset
        // past the text length makes setSpan throw.
        ss.setSpan(clickableSpan, 30, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan2, 75, 89, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTermsText.setText(ss);
        //call this to make it clickable just after setting the text
        mTermsText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped span from being painted with a selection
        // colour.
        mTermsText.setHighlightColor(Color.TRANSPARENT);
        mBtnReadeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fbAnalytics.sendEventFB("RedeemPage_Redeem_Tapped");
                // Only a present user id with a non-empty code reaches verifyCouponCode. An empty
                // code does nothing here and shows no message.
                if(AppPropertiesUtil.getUserID(activity) != null){
                    if(mRedeem.getText().toString().length() !=0){

                        fbAnalytics.sendEventFB("RedeemPage_RedeemCode_Entered");
                        verifyCouponCode();
                    }
                }
                else{

                    // Without a user id, removing the top fragment and showing the login screen
                    // are posted 100 ms later on the current thread's looper, so they run after
                    // this click has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            ((StreamActivity) getActivity()).removeTopFragment(true);
                            ((StreamActivity) getActivity()).showLoginFragment(R.string.Notifications_Login_Msg, false);

                        }
                    }, 100);
                }
            }
        });
        checkSubExp();
        return rootView;
    }

    private void privacyPolicyAction() {
        Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW).
                setData(Uri.parse("http://www.kidsbooks.example/privacy/"));
        getActivity().startActivity(privacyPolicyIntent);
    }

    private void verifyCouponCode() {

        String promoCode = mRedeem.getText().toString();
        if(!TextUtils.isEmpty(promoCode)){
            doPromoCodeSubscription();
        }else{
            Toast.makeText(activity, getResources().getString(R.string.invalid_promo_code), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The code text is read again at call time and passed to the task with the user id and the
     * application context. The work runs off the main thread, so its result has to come back
     * through the handler.
     */
    private void doPromoCodeSubscription() {
        showProgressDialog();
        String userId = AppPropertiesUtil.getUserID(activity);
        SubscribePromoCodeHandler handler = new SubscribePromoCodeHandler(this);
        SubscribePromoCodeThread task = new SubscribePromoCodeThread(activity.getApplicationContext(),
                userId, mRedeem.getText().toString(), handler);
        Thread t = new Thread(task);
        t.start();

    }


    private void showProgressDialog() {
        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
        // The dialog is not cancelable, so it stays until one of the two status methods dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // The guard makes a second dismissal, or one before any dialog was shown, do nothing.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Expects a JSON body with an integer statusCode. On 200, the user is marked subscribed and
     * result.expiring_ts is stored with status 1; any other code shows a failure toast. A
     * malformed body or a missing key is only logged, with no toast, and checkSubExp still runs so
     * the views reflect whatever was stored.
     */
    public void setSubscriptionStatus(String response) {
        dismissProgressDialog();
        try {
            JSONObject jsonResponse = new JSONObject(response);
            int statusCode;
            statusCode = jsonResponse.getInt("statusCode");
            if(statusCode==200) {
                AppPropertiesUtil.setIsUserSubscribed(activity, true);
                JSONObject resultObject = jsonResponse.getJSONObject("result");
                AppPropertiesUtil.setSubscrionExpiryDateAndStatus(activity,
                        resultObject.getLong("expiring_ts"),
                        1);
                String message = getString(R.string.Promo_code_Subscription_Success);
                Util.showToast(activity, message);
            }
            else {
                String message = getString(R.string.Promo_code_Subscription_Fail);
                Util.showToast(activity, message);
            }
        } catch(Exception e) {
            Logger.logStackTrace(e);
        }
        checkSubExp();
    }


    /**
     * Used when the request itself fails. It shows the invalid code message and leaves the stored
     * subscription state unchanged.
     */
    public void setSubscriptionStatusFailed() {
        dismissProgressDialog();
        String message = getString(R.string.invalid_promo_code);
        Util.showToast(activity, message);

    }


    /**
     * Decides the screen from the stored user id and expiry timestamp. With no user, or an expiry
     * of zero or less, the entry area is shown and the message cleared. With a stored expiry, the
     * entry area stays hidden and the message shows either the days remaining or that the
     * subscription has expired.
     */
    void checkSubExp(){
        if(AppPropertiesUtil.getUserID(activity) != null){
            if(AppPropertiesUtil.getSubscrionExpiryDate(activity)>0){

                if(AppPropertiesUtil.getSubscrionExpiryDate(activity)>0){

                    redeemLayout.setVisibility(View.GONE);
                    mSubExpMsg.setVisibility(View.VISIBLE);

                }else {

                    redeemLayout.setVisibility(View.VISIBLE);
                    mSubExpMsg.setVisibility(View.GONE);
                }



                Date date = new Date();
                // The expiry is compared in seconds, hence the current millisecond time divided by
                // 1000.
                if(AppPropertiesUtil.getSubscrionExpiryDate(activity)>date.getTime()/1000){
                    // Whole days left are rounded down: an expiry 200000 seconds ahead gives
                    // 200000 / 86400 = 2. Less than one full day gives 0, which shows the renew
                    // message instead of a count.
                    int numOfDays =(int) ((AppPropertiesUtil.getSubscrionExpiryDate(activity)-date.getTime()/1000)/(60*60*24));
                    if(numOfDays>0){
                        mSubExpMsg.setText(" "+String.format(getString(R.string.Subscription_Exp_msg), numOfDays));
                    }else {
                        mSubExpMsg.setText(" "+ getString(R.string.Subscription_Exprd_Renew));
                    }

                }
                else {
                    // subscription has run out: mark an active status as expired
                    if(AppPropertiesUtil.getSubscrionStatusValue(activity) == 1){
                        AppPropertiesUtil.setSubscrionStatusValue(activity, 2);
                        AppPropertiesUtil.setIsUserSubscribed(activity, false);
                    }
                    // An expired subscription still hides the code entry area and shows only the
                    // expired text.
                    mSubExpMsg.setVisibility(View.VISIBLE);
                    redeemLayout.setVisibility(View.GONE);
                    mSubExpMsg.setText(" "+ getString(R.string.Subscription_Exprd_msg));
                    mSubExpMsg.setTag(false);
                }

            }else{
                mSubExpMsg.setTag(false);
                mSubExpMsg.setVisibility(View.GONE);
                redeemLayout.setVisibility(View.VISIBLE);
                mSubExpMsg.setText("");
            }
        }else{
            mSubExpMsg.setTag(false);
            mSubExpMsg.setVisibility(View.GONE);
            redeemLayout.setVisibility(View.VISIBLE);
            mSubExpMsg.setText("");
        }

    }

}
