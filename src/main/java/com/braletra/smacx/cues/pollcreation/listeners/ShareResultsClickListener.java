package com.braletra.smacx.cues.pollcreation.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.braletra.smacx.app.model.ShareAppInfo;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.dialogs.WhatsayDialogsUtil;
import com.braletra.smacx.app.util.share.ShareUtil;
import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;

import java.util.List;

/**
 * The share button of a detail page: shows the share dialog for the page's poll with its link,
 * its title and its results. The dialog thanks for the vote when the user has voted.
 */
public class ShareResultsClickListener implements View.OnClickListener {

	private Fragment fragment;

	public ShareResultsClickListener(Fragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment == null || fragment.getActivity() == null) {
			return;
		}
		StreamBean bean = null;
		if (fragment instanceof StreamDetailsFragment) {
			bean = ((StreamDetailsFragment) fragment).getmCueBean();
		} else if (fragment instanceof CardDetailFragment) {
			bean = ((CardDetailFragment) fragment).getmCueBean();
		}
		if (bean == null || TextUtils.isEmpty(bean.getCueId())) {
			return;
		}
		Activity activity = fragment.getActivity();
		String url = bean.getShareUrl();
		if (TextUtils.isEmpty(url)) {
			// The poll link the app opens (DisplayWebContentActivity): the cue id in base64.
			url = "http://smacx-server.example/poll/"
					+ Base64.encodeToString(bean.getCueId().getBytes(), Base64.NO_WRAP);
		}
		String title = bean.getCueMessage();
		if (TextUtils.isEmpty(title)) {
			title = bean.getBookName();
		}
		List<ShareAppInfo> apps = ShareUtil.getLinkShareAppsList(activity, false, true);
		// No image path (a link share), "poll" as the message so the link is sent, and the
		// background for Pinterest.
		Dialog dialog = WhatsayDialogsUtil.shareDialog(activity, null, title, apps, "poll", url,
				bean.getCueId(), title, bean.getmPollresultsList(),
				!TextUtils.isEmpty(bean.getPolledID()), bean.getBackgroundURL());
		dialog.show();
	}
}
