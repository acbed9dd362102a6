/*
 * Builds the poll-sharing dialog. It inflates the share layout, fills its list with the given apps
 * through an adapter, and routes item clicks to a listener that gets the dialog and every share
 * value. The window is made transparent and undimmed and given a fixed size. Its position and
 * heading depend on whether the user has just voted. The dialog is returned without being shown,
 * so the caller must call show().
 */
package com.braletra.smacx.app.util.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.PollResultsBean;
import com.braletra.smacx.app.model.ShareAppInfo;
import com.braletra.smacx.share.adapters.ShareWhatsayImageAdapter;
import com.braletra.smacx.share.listeners.ShareImageAppItemOnClickImpl;

import java.util.ArrayList;
import java.util.List;

public class WhatsayDialogsUtil {
	public static Dialog shareDialog(final Activity activity,
			final String appBG, final String letGo, List<ShareAppInfo> appsList,
			String shareMessage, final String cueImage, final String cueID,
			final String cueTitle, ArrayList<PollResultsBean> poll,
			boolean isVoted, String iconType) {

		LayoutInflater inflater = LayoutInflater.from(activity);
		View dialog_layout_share = inflater.inflate(
				R.layout.social_share_dialog, null);
		Dialog dialog = new Dialog(activity, R.style.DialogSlideAnim);

		ListView share_image_apps_list = (ListView) dialog_layout_share
				.findViewById(R.id.share_image_apps_list);
		TextView invite_heading = (TextView) dialog_layout_share
				.findViewById(R.id.invite_friends_heading);

		Window window = dialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
        // The size is in raw pixels, so the dialog takes 600 by 400 pixels on every screen
        // density.
        dialog.getWindow().setLayout(600, 400);
        // After a vote the dialog is centered with a thank-you heading; otherwise it sits at the
        // bottom with a short heading.
        if(isVoted){
        	dialog.getWindow().setGravity(Gravity.CENTER);
        	invite_heading.setText("Thanks for voting! \n Share this poll with your friends.");
        }else{
        	dialog.getWindow().setGravity(Gravity.BOTTOM);
        	invite_heading.setText("Share poll");
        }
        
		ShareWhatsayImageAdapter imageAdapter = new ShareWhatsayImageAdapter(
				activity, appsList);
		share_image_apps_list.setAdapter(imageAdapter);

		// The listener gets the same dialog instance and share data passed to this method, so a
		// tap on any app item acts on this dialog and this poll.
		ShareImageAppItemOnClickImpl shareImageAppItemOnClickImpl = new ShareImageAppItemOnClickImpl(
				activity, dialog, appBG, letGo, shareMessage, cueImage, cueID,
				cueTitle, poll, iconType);
		share_image_apps_list
				.setOnItemClickListener(shareImageAppItemOnClickImpl);
		// Android requires window features to be requested before content is set, so this call has
		// to come before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(dialog_layout_share);

		return dialog;

	}
}
