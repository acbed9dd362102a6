/*
 * Builds lists of share targets for an ACTION_SEND intent. Each method asks the package manager
 * for the activities that accept the intent and wraps each one as a ShareAppInfo with its label,
 * icon and package name. It records in the static index fields where known packages sit in that
 * full list. It then builds a second list from those indices in a fixed order and returns it.
 */
package com.braletra.smacx.app.util.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.braletra.smacx.app.model.ShareAppInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareUtil {
	/**
	 * Indices into the list built by the most recent call that found each package; -1 means not
	 * found. Both methods reset them to -1 first, and linkedIN is only read here.
	 */
	public static int fbId = -1;
	public static int twitterId = -1;
	public static int gmailId = -1;
	public static int whatsappId = -1;
	public static int doodly_doo_Id = -1;
	public static int pintrestAppId = -1;
	public static int linkedIN = -1;
	public static int messagingAppId = -1;

	/**
	 * Returns only the preferred apps, not the full list: Facebook, Twitter, Gmail, Pinterest and
	 * linkedIN in that order when present, WhatsApp inserted second, and Facebook dropped unless
	 * isPoll is true. For example, with Facebook, Gmail and WhatsApp found and isPoll false, the
	 * list goes from [Facebook, Gmail] to [Facebook, WhatsApp, Gmail] to [WhatsApp, Gmail].
	 */
	public static List<ShareAppInfo> getLinkShareAppsList(Context context,
			boolean isOnlyImageShare, boolean isPoll) {
		List<ShareAppInfo> preferredImageAppsList = null;
		// The reset leaves doodly_doo_Id and linkedIN unchanged, so they keep whatever value they
		// held before the call.
		fbId = twitterId = gmailId = whatsappId = pintrestAppId = messagingAppId = -1;
		try {
			Intent linkIntent = new Intent(Intent.ACTION_SEND);
			// The MIME type decides which activities the query returns: image receivers for
			// image-only shares, text receivers otherwise.
			if (isOnlyImageShare)
				linkIntent.setType("image/*");
			else
				linkIntent.setType("text/plain");
			List<ResolveInfo> resInfo = context.getPackageManager()
					.queryIntentActivities(linkIntent, 0);
			ResolveInfo shareImageinfo = null;
			List<ShareAppInfo> shareImageAppsList = null;
			PackageManager pm = context.getPackageManager();
			preferredImageAppsList = new ArrayList<ShareAppInfo>();
			shareImageAppsList = new ArrayList<ShareAppInfo>();
			// With no matching activities, every index set below stays -1.
			if (!resInfo.isEmpty()) {
				for (Iterator<ResolveInfo> iterator = resInfo.iterator(); iterator
						.hasNext();) {
					shareImageinfo = iterator.next();
					String appName = String.valueOf(shareImageinfo.loadLabel(pm));
					Drawable appIcon = shareImageinfo.loadIcon(pm);
					String appPackage = shareImageinfo.activityInfo.packageName;
					ShareAppInfo shareImageInfo = new ShareAppInfo(appName,
							appIcon, appPackage);
					shareImageAppsList.add(shareImageInfo);
					// The package checks are independent, so when a package has several share
					// activities, the last one seen sets its index.
					if (appPackage.equals(
							"com.facebook.katana")) {
						fbId = shareImageAppsList.indexOf(shareImageInfo);
					}
					if (appPackage.equals(
							"com.android.mms")) {
						messagingAppId = shareImageAppsList
								.indexOf(shareImageInfo);
					}
					if (appPackage.equals(
							"com.whatsapp")) {
						whatsappId = shareImageAppsList
								.indexOf(shareImageInfo);
					}
					if (appPackage.equals(
							"com.twitter.android")) {
						twitterId = shareImageAppsList.indexOf(shareImageInfo);
					}
					if (appPackage.equals(
							"com.google.android.gm")) {
						gmailId = shareImageAppsList.indexOf(shareImageInfo);
					}
					if (appPackage.equals(
							"com.pinterest")) {
						pintrestAppId = shareImageAppsList.indexOf(shareImageInfo);
					}

				}
			}
			// i counts the entries inserted so far, so each app found is appended after the
			// previous ones.
			int i = 0;
			if (fbId >= 0) {
				preferredImageAppsList.add(i++, shareImageAppsList
						.get(fbId));
			}
			if (twitterId >= 0) {
				preferredImageAppsList.add(i++, shareImageAppsList
						.get(twitterId));
			}
			if (gmailId >= 0) {
				preferredImageAppsList.add(i++, shareImageAppsList
						.get(gmailId));
			}
			if (pintrestAppId >= 0) {
				preferredImageAppsList.add(i++, shareImageAppsList
						.get(pintrestAppId));
			}
			if (linkedIN >= 0) {
				preferredImageAppsList.add(i++, shareImageAppsList
						.get(linkedIN));
			}
			int size = shareImageAppsList.size();
			for (i = 0; i < size; i++) {
				if (i != fbId && i != messagingAppId && i != twitterId && i != whatsappId && i == gmailId) {
				}
			}
			// Index 1 puts WhatsApp after whichever app ended up first, or first when it is the only
			// one.
			if (whatsappId >= 0) {
				preferredImageAppsList.add(Math.min(1, preferredImageAppsList.size()), shareImageAppsList
						.get(whatsappId));
			}
			if (preferredImageAppsList.contains(shareImageAppsList.get(fbId))) {
				if (!isPoll) {
					preferredImageAppsList.remove(shareImageAppsList
							.get(fbId));
				}
			}

		} catch (Exception e) {
			// A return inside finally discards the rethrown exception, so any failure returns the
			// list built so far, or null if the failure came before that list was created.
			try {
				throw e;
			} finally {
				return preferredImageAppsList;
			}
		}

		return preferredImageAppsList;
	}

	/**
	 * Always queries text/plain whatever isOnlyImageShare says, and returns Facebook, Twitter and
	 * Gmail when present, then an entry for the calling app, with WhatsApp placed first. For
	 * example, with Twitter and WhatsApp found the result is [WhatsApp, Twitter, calling app].
	 */
	public static List<ShareAppInfo> getLinkPreferredAppsList0(Context context,
			boolean isOnlyImageShare) {

		fbId = twitterId = gmailId = whatsappId = -1;
		Intent linkIntent = new Intent(Intent.ACTION_SEND);
		linkIntent.setType("text/plain");

		List<ResolveInfo> resInfo = context.getPackageManager()
				.queryIntentActivities(linkIntent, 0);

		ResolveInfo shareImageinfo = null;
		List<ShareAppInfo> shareImageAppsList = null;
		PackageManager pm = context.getPackageManager();
		List<ShareAppInfo> preferredAppsList = new ArrayList<ShareAppInfo>();
		shareImageAppsList = new ArrayList<ShareAppInfo>();
		if (!resInfo.isEmpty()) {
			for (Iterator<ResolveInfo> iterator = resInfo.iterator(); iterator
					.hasNext();) {
				shareImageinfo = iterator.next();

				String appName = String.valueOf(shareImageinfo.loadLabel(pm));
				Drawable appIcon = shareImageinfo.loadIcon(pm);
				String appPackage = shareImageinfo.activityInfo.packageName;
				ShareAppInfo shareImageInfo = new ShareAppInfo(appName, appIcon, appPackage);
				shareImageAppsList.add(shareImageInfo);
				if (appPackage.equals("com.facebook.katana")) {
					fbId = shareImageAppsList.indexOf(shareImageInfo);
				}
				if (appPackage.equals("com.whatsapp")) {
					whatsappId = shareImageAppsList.indexOf(shareImageInfo);
				}
				if (appPackage.equals("com.twitter.android")) {
					twitterId = shareImageAppsList.indexOf(shareImageInfo);
				}
				if (appPackage.equals("com.google.android.gm")) {
					gmailId = shareImageAppsList.indexOf(shareImageInfo);
				}

			}
		}
		int i = 0;
		if (fbId >= 0) {
			preferredAppsList.add(i++, shareImageAppsList.get(fbId));
		}
		if (twitterId >= 0) {
			preferredAppsList.add(i++, shareImageAppsList.get(twitterId));
		}
		if (gmailId >= 0) {
			preferredAppsList.add(i++, shareImageAppsList.get(gmailId));
		}
		try {
			// This entry uses the calling app's own icon and package name; if the icon lookup
			// fails, the entry is skipped and the other apps remain.
			preferredAppsList.add(i++, new ShareAppInfo("whatsay", pm.getApplicationIcon(context.getPackageName()), context.getPackageName()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (whatsappId >= 0) {
			preferredAppsList.add(0, shareImageAppsList.get(whatsappId));
		}
		return preferredAppsList;
	}

}
