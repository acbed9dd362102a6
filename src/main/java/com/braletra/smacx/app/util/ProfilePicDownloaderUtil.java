/*
 * A Runnable that fetches a bitmap from a URL, passes it to ImageUtil's circular resize with the
 * bubble radius as both width and height, saves the result, and then sets a flag through
 * AppPropertiesUtil. It returns early on a null context, an empty URL or a failed fetch. Any
 * exception in the later steps is swallowed.
 */
package com.braletra.smacx.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

public class ProfilePicDownloaderUtil implements Runnable {
  private String mProfilePicUrl;
  private Context mContext;

  public ProfilePicDownloaderUtil(Context context, String name) {
    mContext = context;
    mProfilePicUrl = name;
  }

  /**
   * Downloads profile pic url, converts to circular image, saves it in the phone
   * memory, and sets the profile-pic-downloaded-after-login flag.
   * */
  @Override
  public void run() {
    if (mContext == null || TextUtils.isEmpty(mProfilePicUrl)) {
      return;
    }

    Bitmap bitmap = Util.getBitmapFromURL(mProfilePicUrl);
    if (null == bitmap) {
      return;
    }
    try {
      int radius = ImageUtil.getBubbleRadius(mContext);
      bitmap = ImageUtil.getCircularBitmapResizeTo(mContext,
          bitmap, radius, radius);
      ImageUtil.saveProfileImage(mContext, bitmap);
      // This runs last, so the flag becomes true only when the resize and the save finished
      // without throwing.
      AppPropertiesUtil.setProfilePicDownloadAfterLoginFlag(
          mContext, true);
    } catch (Exception e) {
    }
  }

}
