/*
 * Handles a tap on an entry in a share-app list backed by ShareWhatsayImageAdapter, turning the
 * chosen package into a share of either an image file or a poll. With an empty title only the
 * image is sent. Otherwise the Facebook package goes through the SDK ShareDialog, a fixed set of
 * packages get text built from the poll fields, Pinterest polls open a web pin-builder URL, and
 * any other package gets the title as plain text. Each click overwrites appPackage and
 * shareAppInfo, and the dialog is dismissed once a click on the expected adapter has been handled.
 */
package com.braletra.smacx.share.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.braletra.smacx.app.model.PollResultsBean;
import com.braletra.smacx.app.model.ShareAppInfo;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.share.adapters.ShareWhatsayImageAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ShareImageAppItemOnClickImpl implements AdapterView.OnItemClickListener {

	public final static String PERMISSION = "publish_actions";
	private static final String TAG = "ShareImageAppItemClickImpl";

	private Activity activity = null;
	private String imagePath = null;
	private Dialog dialog = null;
	private String title = null;
	private String intentMessage = null;
	private String url = null;
	private String cueId = null;
	private String cueTitle = null;
	/**
	 * Supplies the option descriptions used in the numbered message text and in the email option
	 * list.
	 */
	public ArrayList<PollResultsBean> pollResults;
	private String appPackage;
	private ShareAppInfo shareAppInfo;
	private String backgroundURL = null;

	public ShareImageAppItemOnClickImpl(Activity activity, Dialog dialog, String imgpath, String title, String intentMessage, String url, String cueId, String cueTitle, ArrayList<PollResultsBean> pollResults, String backgroundURL) {
		this.activity = activity;
		this.imagePath = imgpath;
		this.dialog = dialog;
		this.title = title;
		this.intentMessage = intentMessage;
		this.url = url;
		this.cueId = cueId;
		this.cueTitle = cueTitle;
		this.pollResults = pollResults;
		this.backgroundURL = backgroundURL;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Clicks from any other adapter are only logged, and the dialog is left open.
		if (parent.getAdapter() instanceof ShareWhatsayImageAdapter) {
			ShareWhatsayImageAdapter shareAdapter = (ShareWhatsayImageAdapter) parent.getAdapter();
			// If the row has no app_item layout, nothing is launched, but the dialog is still
			// dismissed below.
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.app_item);
			if (layout != null) {
				shareAppInfo = shareAdapter.getItem(position);
				appPackage = shareAppInfo.getApp_package();
				Intent imageSend = new Intent();
				imageSend.setAction(Intent.ACTION_SEND);
				// A non-empty title selects the text and poll path. An empty title falls through
				// to an image-only send.
				if (!TextUtils.isEmpty(title)) {

					if (appPackage.equals("com.facebook.katana")) {
						// If the SDK is not initialized, it is initialized once with the activity
						// and the dialog is retried. If it is still not ready, or there is no
						// activity, nothing is shown.
						if (FacebookSdk.isInitialized()) {
							initFacebookShareDialog();
						} else if (activity != null) {
							Toast.makeText(activity, "Facebook SDK not intialized, Retrying...", Toast.LENGTH_SHORT).show();
							FacebookSdk.sdkInitialize(activity);
							if (FacebookSdk.isInitialized()) {
								initFacebookShareDialog();
							}
						}
					} else {

						// These values are the defaults. A package outside the list below keeps
						// them unchanged and is launched directly.
						imageSend.setType("text/plain");
						imageSend.putExtra(Intent.EXTRA_TEXT, title);
						if (appPackage.equals("com.whatsapp") || appPackage.equals("com.android.email") || appPackage.equals("com.google.android.gm") || appPackage.equals("com.twitter.android") || appPackage.equals("com.linkedin.android")
							 || appPackage.equals("com.pinterest")) {
							// Only the two mail packages take intentMessage as the subject.
							if(appPackage.equals("com.android.email") || appPackage.equals("com.google.android.gm"))
							{
								imageSend.putExtra(Intent.EXTRA_SUBJECT, intentMessage);
							}
							String shareText = "";
							if(activity!=null){
								// An intentMessage of "Whatsay", in any case, marks an image
								// share. Any other value is treated as a poll, whose text becomes
								// poll_share_text followed by "\n vote here: " and the url.
								if (intentMessage.equalsIgnoreCase("Whatsay")) {
									shareText = shareText + activity.getString(R.string.share_text);
								} else {
									shareText = shareText + activity.getString(R.string.poll_share_text) +"\n vote here: " + url;
								}
							}
							// A Twitter poll replaces the text with cueTitle and the url on
							// separate lines.
							if (appPackage.equals("com.twitter.android") && !intentMessage.equalsIgnoreCase("Whatsay")) {
								shareText = cueTitle + "\n" + url;
							}
							// Gmail gets the HTML body when getEmailText could build one.
							// Otherwise it falls back to the plain shareText.
							if (appPackage.equals("com.google.android.gm")) {
								String emailText = getEmailText();
								if (!TextUtils.isEmpty(emailText)) {
									imageSend.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailText));
								} else {
									imageSend.putExtra(Intent.EXTRA_TEXT, shareText);
								}

							} else {
								imageSend.putExtra(Intent.EXTRA_TEXT, shareText);
							}

							if (intentMessage.equalsIgnoreCase("Whatsay")) {
								imageSend.setType("image/*");
								imageSend.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
							} else {
								imageSend.setType("text/plain");
							}

							// WhatsApp and LinkedIn polls overwrite the text with the numbered
							// option list from getWhatsappText.
							if (appPackage.equals("com.whatsapp") && !intentMessage.equalsIgnoreCase("Whatsay")) {

								imageSend.setType("text/plain");
								String text = getWhatsappText();
								imageSend.putExtra(Intent.EXTRA_TEXT, text);

							}
							
							if (appPackage.equals("com.linkedin.android") && !intentMessage.equalsIgnoreCase("Whatsay")) {

								imageSend.setType("text/plain");
								String text = getWhatsappText();
								imageSend.putExtra(Intent.EXTRA_TEXT, text);

							}
							
							// Pinterest polls are shared through the web pin builder instead of ACTION_SEND
							if (appPackage.equals("com.pinterest") && !intentMessage.equalsIgnoreCase("Whatsay")) {

								// The poll path segment is cueId encoded as UTF-8 and then Base64.
								// trim() removes the trailing newline that Base64.DEFAULT appends.
								byte[] data = null;
								try {
									data = cueId.getBytes("UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								String base64 = Base64.encodeToString(data, Base64.DEFAULT);
								String shareurl = "http://smacx-server.example/poll/" + base64.trim();
								doPinteresrShare(appPackage, shareurl, backgroundURL);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								// The return skips the ACTION_SEND launch and the shared dismissal
								// below, which is why the dialog is dismissed just above it.
								return;

							}

						}
						// setPackage sends the intent straight to the chosen app instead of
						// showing a chooser.
						imageSend.setPackage(appPackage);
						activity.startActivity(imageSend);
					}

				} else {
					// With no title, only the image file is shared.
					imageSend.setType("image/*");
					imageSend.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
					imageSend.setPackage(appPackage);
					activity.startActivity(imageSend);
				}

			} else {
				Logger.warn(TAG, "layout is null");
			}

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} else {
			Logger.warn(TAG, "Invalid adapter");
		}
	}

	/**
	 * Returns null unless url, cueId and cueTitle are all non-empty. The HTML holds the title, the
	 * option list, a vote link and an iframe embed snippet whose brackets are escaped so it reads
	 * as text. The caller renders it with Html.fromHtml.
	 */
	private String getEmailText() {
		String emailText = null;
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cueId) && !TextUtils.isEmpty(cueTitle)) {
			byte[] data = null;
			try {
				data = cueId.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String cueId_base64 = Base64.encodeToString(data, Base64.DEFAULT);
			if (!TextUtils.isEmpty(cueId_base64.trim())) {
				emailText = "<html><body><h1>" + cueTitle + "<ul>" + getoptionsText()
				+ "</ul></h1><p><b><a href=" + url + ">Click here</a> to vote.</b></p>" 
				+"<br><br><p>You can embed this poll on your blog/website by simply copying and pasting the following code</p><div><font face=\"courier\" ><span>&lt;</span><span>iframe</span> <span>id=</span><span>\"<em>poll<em>\"</span> <span>width=</span><span>\"<em>100%<em>\"</span> </span>height=</span><span>\"<em>315<em>\"</span> </span>src=</span><span>\"<em>http://smacx-server.example/poll/"+ cueId_base64.trim()+ "/style/1<em>\"</span><span> frameborder=</span><span>\"<em>0<em>\"</span><span> scrolling=</span><span>\"<em>no<em>\"</span></span>><span>&lt;</span><span>/iframe</span><span>&gt;</span></font></div></body></html>";
			}
		}
		return emailText;
	}

	/**
	 * Numbering starts at 1. For example, title "Best?" with options A and B gives "Best?\n \n1.
	 * A\n2. B\n\nvote here:  " followed by the url.
	 */
	private String getWhatsappText() {
		String shareText = cueTitle + "\n \n";
		int i = 0;
		for (PollResultsBean result : pollResults) {
			i++;
			shareText = shareText + i + ". " + result.getDescription() + "\n";
		}
		return shareText + "\nvote here:  " + url;
	}

	/**
	 * Returns an empty string when there are no results, which leaves the email list empty.
	 */
	private String getoptionsText() {

		String optionsText = "";

		if (pollResults != null && pollResults.size() > 0) {
			for (PollResultsBean result : pollResults) {
				optionsText = optionsText + "<li>- " + result.getDescription() + "</li><br/>";
			}
		}

		return optionsText;
	}

	/**
	 * Shares only the url as link content, with no text or image.
	 */
	public void initFacebookShareDialog() {

		ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();

		ShareDialog.show(activity, content);
	}

	/**
	 * The local url shadows the field. shareurl and imageURL are URL-encoded, while the
	 * description is fixed, and the intent is limited to packagename through ACTION_VIEW.
	 */
	public void doPinteresrShare(String packagename, String shareurl, String imageURL) {

		String description = "Whatsay poll";
		String url = String.format("https://www.pinterest.com/pin/create/button/?url=%s&media=%s&description=%s", urlEncode(shareurl), urlEncode(imageURL), description);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.setPackage(packagename);
		activity.startActivity(i);
	}

	/**
	 * UTF-8 is a standard Java charset, so the catch branch that returns "" is not expected to
	 * run. Spaces are encoded as '+'.
	 */
	public static String urlEncode(String string) {
		String encoded = "";
		try {
			encoded = URLEncoder.encode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return encoded;
	}

	/**
	 * shareurl and title are concatenated into the tweet intent URL as given, and the intent is
	 * limited to packagename.
	 */
	public void doTwitterShare(String packagename, String shareurl, String title) {

		String url = "http://www.twitter.com/intent/tweet?url=" + shareurl + "&text=" + title;
		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		i.setPackage(packagename);
		activity.startActivity(i);
	}
}
