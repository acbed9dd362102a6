package com.braletra.smacx.app.util.factory;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.velbevel.bulbul.PageActivity;
import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.listeners.CustomEventListener;
import com.braletra.smacx.logging.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: Layer holding a youtube video view
 * and a play-button to start the video.
 */


public class YoutubeBox extends Layer
{
    private PageActivity mContext;
    private VideoView mYoutubeBox;
    private ImageView mButton;
    private String mVideoID;
    private Frame mFrame;
    private Dialog mDialog;
    private String mVideoTitle;
    private int scale;
    private int offsetX, offsetY;
    private TextView message;

    /**
     * The constructor of the class containing two layouts:
     * 1. One for the thumbnail image contained in mYoutubeBox.
     * 2. Other for the button and mYoutubeBox combine to form
     * the youtube box.
     *
     * @param context Activity context
     * @param jObj    element from which to make the guiElement
     * @param bookid  and
     * @param pageId  together define where to find the resources
     */
    public YoutubeBox(PageActivity context, JSONObject jObj, String bookid, final String pageId)
    {
        super(context);
        mContext = context;
        setpageId(pageId);

        mYoutubeBox = new VideoView(mContext);
        mButton = new ImageView(mContext);
        mButton.setBackgroundResource(R.drawable.youtube_playicon);

        if (jObj != null)
        {

            // Fields not reached before a JSONException keep Java defaults, so scale stays 0
            // rather than 1.
            try
            {
                //get the frame size and position
                mFrame = new Frame(jObj.getJSONObject("Frame"));

                if (jObj.has("scale"))
                    scale = jObj.getInt("scale");
                else
                    scale = 1;
                // Offset is "x,y". Each part is trimmed and parsed on its own.
                if (jObj.has("offset"))
                {
                    String offset = jObj.getString("offset");
                    setOffsetX(offset);
                    setOffsetY(offset);
                }
                else
                {
                    offsetX = 0;
                    offsetY = 0;
                }
            } catch (JSONException e)
            {
                Logger.logStackTrace(e);
            }

            // A separate try, so a bad frame or offset does not lose the title and ID.
            try
            {
                // Get the video title and ID
                if (jObj.has("videoTitle"))
                    mVideoTitle = jObj.getString("videoTitle");

                if (jObj.has("videoID"))
                    mVideoID = jObj.getString("videoID");
            } catch (JSONException e)
            {
                Logger.logStackTrace(e);
            }

            String action = "youtube";

            // The listener captures mVideoID now, so the ID must be parsed above this point. A
            // missing "videoID" key leaves it null.
            CustomEventListener listener =
                    new CustomEventListener(null, action, mVideoID, context, pageId);

            if (mYoutubeBox != null && mButton != null)
            {
                mButton.setOnTouchListener(listener);
            }
        }

        //==============setting the Image=========================

        if (mVideoTitle != null && !mVideoTitle.equals("")
                && isInsideFolder(Constants.getDownloadRoot() + bookid + File.separator
                + getpageId(), mVideoTitle))
        {
            String videoThumbnailPath = Constants.getDownloadRoot() + bookid + File.separator
                    + getpageId() + File.separator + mVideoTitle;
            File videoFile = new File(videoThumbnailPath);

            // When the file is missing it is downloaded, but this pass still shows the bundled
            // icon. A later construction finds the file and takes the other branch.
            if (!videoFile.exists())
            {
                // Without a "videoThumbnail" key nothing is downloaded and no background is set.
                if (jObj != null && jObj.has("videoThumbnail"))
                {
                    // download the video thumbnail and write it to the thumbnail path
                    // on the device
                    try
                    {
                        writeVideoData(jObj.getString("videoThumbnail"), videoThumbnailPath);
                    } catch (JSONException e)
                    {
                        Logger.logStackTrace(e);
                    }
                    // Set the default image as background
                    try
                    {
                        Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

                        Logger.info("VideoThumbnailPath is:" + videoThumbnailPath);
                        Bitmap bmp = getScaledBitmap(bp);

                        if (mYoutubeBox != null)
                        {
                            if (bmp != null)
                            {
                                Drawable bmpDrawable = new BitmapDrawable(bmp);
                                mYoutubeBox.setBackgroundDrawable(bmpDrawable);
                            } else
                                //here it might fail because the resources are too large!!
                                mYoutubeBox.setBackgroundResource(R.drawable.icon);
                            Logger.info("bmp size is " + bmp.getWidth() + "--,--"
                                    + bmp.getHeight());
                        }
                    } catch (Exception e)
                    {
                        Logger.logStackTrace(e);
                        Logger.info("VideoBox --- Caught an exception setting default image");
                    } catch (OutOfMemoryError e)
                    {
                        Logger.logStackTrace(e);
                    }
                }
            } else
            {
                //    Thumbnail does exist, so we show it as the background of the
                // video
                Bitmap bp = null;
                try
                {
                    if (videoThumbnailPath != null && videoThumbnailPath.length() > 0)
                    {
                        // 256 is the minimum edge decodeFile keeps when subsampling, before the
                        // result is rescaled to the frame.
                        bp = decodeFile(new File(videoThumbnailPath), 256);
                    }
                    Bitmap bmp = getScaledBitmap(bp);
                    if (mYoutubeBox != null)
                    {
                        if (bmp != null)
                        {
                            Drawable bmpDrawable = new BitmapDrawable(bmp);
                            mYoutubeBox.setBackgroundDrawable(bmpDrawable);
                        } else
                            mYoutubeBox.setBackgroundResource(R.drawable.icon);
                    }
                } catch (Exception e)
                {
                    Logger.logStackTrace(e);
                } catch (OutOfMemoryError e)
                {
                    Logger.logStackTrace(e);
                }
            }
        } else
        {
            Logger.info("Image Not found so setting default image");
        }

        if (mFrame != null)
            Logger.info("imageview framesize is " + mFrame.getFrameSizeX() + "--,--"
                    + mFrame.getFrameSizeY());
        if (mYoutubeBox != null)
        {

            if (mFrame != null)
            {
                Logger.info("imageview framesize is " + mFrame.getFrameSizeX() + "--,--"
                        + mFrame.getFrameSizeY());
                // The frame position becomes this layer's left and top padding, floored to whole
                // pixels, e.g. 10.8 gives 10.
                this.setPadding((int) Math.floor(mFrame.getFramePositionX()), (int) Math.floor
                        (mFrame.getFramePositionY()),
                        0, 0);
            }

            RelativeLayout youtube = new RelativeLayout(mContext);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, //width, is the inner layout where the image and button go
                    RelativeLayout.LayoutParams.WRAP_CONTENT); //height
            youtube.setLayoutParams(params);

            // The video view takes the frame size, or wraps its content without a frame. The play
            // button is a fixed 50x50 pixels centred over it.
            RelativeLayout.LayoutParams youtubeParam = mFrame != null
                    ? new RelativeLayout.LayoutParams(mFrame.getFrameSizeX(), mFrame.getFrameSizeY())
                    : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams
                    (50, 50);

            buttonParam.addRule(RelativeLayout.CENTER_IN_PARENT);

            youtube.addView(mYoutubeBox, youtubeParam);

            if (mButton != null)
                youtube.addView(mButton, buttonParam);

            this.addView(youtube);
        }
    }

    private static boolean isInsideFolder(String folderPath, String name)
    {
        try
        {
            String base = new File(folderPath).getCanonicalPath();
            String target = new File(folderPath, name).getCanonicalPath();
            // Canonical paths resolve ".." and symbolic links before comparing. The added
            // separator stops a sibling such as "page12" from matching base "page1", and a name
            // resolving to the folder itself fails too.
            return target.startsWith(base + File.separator);
        } catch (IOException e)
        {
            Logger.logStackTrace(e);
            // An unresolvable path counts as outside, so no thumbnail is shown.
            return false;
        }
    }

    private void setOffsetY(String offset)
    {
        try
        {
            offsetY = Utils.parseInt(offset.split(",")[1].trim());
        } catch (NumberFormatException e)
        {
            offsetY = (int) Utils.parseFloat(offset.split(",")[1].trim());
        }

    }

    private void setOffsetX(String offset)
    {
        try
        {
            // Integer parse is tried first. A decimal falls back to a float cast toward zero, e.g.
            // "12.7, 3" gives 12.
            offsetX = Utils.parseInt(offset.split(",")[0].trim());
        } catch (NumberFormatException e)
        {
            offsetX = (int) Utils.parseFloat(offset.split(",")[0].trim());
        }
    }

    /**
     * @param bp the bitmap to scale to the frame size.
     *
     * @return Bitmap
     *         the scaled bitmap, or null if it cannot be scaled.
     *         It is called before the bitmap is set as background.
     */
    private Bitmap getScaledBitmap(Bitmap bp)
    {
        // Returns null for a null bitmap, no frame, or a frame size of zero or less. Callers then
        // fall back to the icon resource.
        Bitmap bmp = null;
        if (bp != null && mFrame != null && mFrame.getFrameSizeX() > 0
                && mFrame.getFrameSizeY() > 0)
        {
            bmp = Bitmap.createScaledBitmap(bp, mFrame.getFrameSizeX(),
                    mFrame.getFrameSizeY(), true);
        }
        return bmp;
    }

    /**
     * @param videoData the URL of the
     * @param filePath  thumbnail of the video, and the file to write it to.
     */
    private void writeVideoData(String videoData, String filePath)
    {
        DownloadFromUrl(videoData, filePath);
    }

    /**
     * @param imageURL, the URL of the image to download.
     * @param fileName  , the file for writing the downloaded data
     */
    public void DownloadFromUrl(final String imageURL, final String fileName)
    { //this is the downloader method
        // Shows the dialog on the caller's thread and downloads on a background thread.
        try
        {
            if (mContext != null)
            {
                mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                mDialog.setContentView(R.layout.loading_dialog);
                final ImageView img = (ImageView) mDialog.findViewById(R.id.loading);
                img.setBackgroundResource(R.drawable.loading_animation);
                // Posted so the animation starts only after the view is attached to the window.
                img.post(new Runnable()
                {
                    public void run()
                    {
                        final AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
                        frameAnimation.start();
                    }
                });
                message = (TextView) mDialog.findViewById(R.id.message);
                message.setText(mContext.getResources().getString(R.string.downloading_missing_image));
                // The user cannot dismiss the dialog while the download runs. The finally block
                // closes it on success and on failure.
                mDialog.setCancelable(false);
                mDialog.show();
            }
        } catch (Exception exception)
        {
            Logger.logStackTrace(exception);
        }
        new Thread(new Runnable()
        {
            public void run()
            {
        try
        {
            Logger.info("VideoBox --- DownloadFromUrl --- Download Start");
            URL url = new URL(imageURL);
            File file = new File(fileName);

            long startTime = System.currentTimeMillis();
            Logger.info("VideoBox --- download begining");
            Logger.info("VideoBox --- download url:" + url);
            Logger.info("VideoBox --- downloaded file name:" + fileName);
            /* Open a connection to that URL. */
            URLConnection ucon = url.openConnection();

            /*
             * Define InputStreams to read from the URLConnection.
             */
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            /*
             * Read bytes to the Buffer until there is nothing more to read(-1).
             */
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            if (baf != null)
            {
                int current = 0;
                while ((current = bis.read()) != -1)
                {
                    baf.append((byte) current);
                }
            }

            /* Write the bytes read to the file. */
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baf.toByteArray());
            fos.close();
            // Integer division gives whole seconds, e.g. 1999 ms logs as 1.
            Logger.info("VideoBox --- download ready in"
                    + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
        } catch (IOException e)
        {
            Logger.logStackTrace(e);
            Log.d("VideoManager", "Error: " + e);
        } catch (Exception exception)
        {
            Logger.logStackTrace(exception);
        } finally
        {
            if (mDialog != null)
            {
                if (mDialog.isShowing())
                {
                    mDialog.dismiss();
                    Logger.info("VideoBox --- DownloadFromUrl --- Download End");
                }
            }
        }
            }
        }).start();
    }

    private Bitmap decodeFile(File f, int maxSize)
    {
        Bitmap bitmap = null;
        try
        {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions without allocating pixels. The stream is
            // then used up, so a second one is opened below.
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);

            // Find the correct scale value. It should be the power of 2.
            int scaleValue = 1;
            while (true)
            {
                // Doubles the sample size while both halved dimensions stay at or above maxSize.
                // For 1024x768 and 256: at 1, 512x384 passes; at 2, the height gives 192 and
                // stops, so 2 is used and a 512x384 bitmap results. If the bounds decode fails,
                // the dimensions are negative and the size stays 1.
                if ((o.outWidth / scaleValue / 2 < maxSize)
                        || (o.outHeight / scaleValue / 2 < maxSize))
                {
                    break;
                }
                scaleValue *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scaleValue;
            FileInputStream stream2 = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(stream2, null, o2);
        } catch (FileNotFoundException e)
        {
            Logger.logStackTrace(e);
        } catch (Exception e)
        {
            Logger.logStackTrace(e);
        } catch (OutOfMemoryError error)
        {
            Logger.logStackTrace(error);
        }
        return bitmap;
    }
}
