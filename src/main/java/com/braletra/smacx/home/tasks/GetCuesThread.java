/*
 * Background thread that fetches a page of cues through GetCuesHelper, reports the list or a
 * failure message to a GetCuesHandler, then prunes the cached cue thumbnails. The constructor
 * chosen decides the query: the one taking lat and lon sets nearBy, which makes run use the
 * location-based helper, while the others pass cueId and sortOrder instead. Thumbnail cleanup runs
 * after the handler callback, on the same thread, and uses the fetched list to decide which files
 * to keep.
 */
package com.braletra.smacx.home.tasks;

import android.content.Context;
import android.os.RecoverySystem;
import android.text.TextUtils;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.Coverage;
import com.braletra.smacx.home.handlers.GetCuesHandler;
import com.braletra.smacx.home.helpers.GetCuesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class GetCuesThread extends Thread implements RecoverySystem.ProgressListener {

	private Context context;
	private GetCuesHandler handler;
	private Coverage cueType;
	private int startIndex;
	private String category;
	private String cueId;
	/**
	 * Only the coordinate constructor sets this true; run uses it to choose which GetCuesHelper
	 * constructor to call.
	 */
	private boolean nearBy = false;
	private double lat;
	private double lon;
	private String sortOrder;
	private String userId;

	public GetCuesThread(Context context, GetCuesHandler handler,
			Coverage cueType, int startIndex, String category, String userId) {
		this.context = context;
		this.handler = handler;
		this.cueType = cueType;
		this.startIndex = startIndex;
		this.category = category;
		this.userId = userId;
	}

	public GetCuesThread(Context context, GetCuesHandler handler,
			Coverage cueType, int startIndex, String category,
			String sort_order, double lat, double lon, String userId) {
		this.context = context;
		this.handler = handler;
		this.cueType = cueType;
		this.startIndex = startIndex;
		this.category = category;
		this.lat = lat;
		this.lon = lon;
		this.sortOrder = sort_order;
		this.nearBy = true;
		this.userId = userId;
	}

	public GetCuesThread(Context context, GetCuesHandler handler,
			Coverage cueType, int startIndex, String category, String cueId,
			String sortOrder, String userId) {
		// Shared fields come from the first constructor; cueId and sortOrder are assigned only
		// when non-null and otherwise keep their default null.
		this(context, handler, cueType, startIndex, category, userId);
		if (cueId != null)
			this.cueId = cueId;
		if (sortOrder != null)
			this.sortOrder = sortOrder;
	}

	@Override
	public void run() {
		// The current local hour of day, 0 to 23, is passed to the helper with every request.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		GetCuesHelper helper = null;
		if (nearBy) {
			helper = new GetCuesHelper(context, userId, calendar.get(Calendar.HOUR_OF_DAY),
					cueType, startIndex, category, sortOrder, lat, lon);
		} else {
			helper = new GetCuesHelper(context, userId, calendar.get(Calendar.HOUR_OF_DAY),
					cueType, startIndex, category, cueId, sortOrder);
		}
		ArrayList<StreamBean> cuesList = helper.execute();
		if (handler != null) {
			if (cuesList != null) {
				handler.didFetchComplete(cuesList);
			} else {
				// context must be non-null here to load the failure string.
				handler.didFail(context.getString(R.string.unable_process));
			}
		}
		// Cleanup runs whether or not a handler is set; a null or empty list leaves all cached
		// thumbnails in place.
		deleteUnusedCuesThumbnails(cuesList);
		super.run();
	}

	@Override
	public void onProgress(int progressValue) {
		System.out.println("the progress" + progressValue);
	}

	/**
	 * Deletes each file in the app's files/cues directory whose name matches no cue's thumbnail
	 * name, which is the background URL's String hashCode followed by ".jpeg"; a URL hashing to
	 * 12345 keeps "12345.jpeg". Cues with an empty background URL protect no file.
	 */
	private void deleteUnusedCuesThumbnails(ArrayList<StreamBean> cuesList) {
		if (cuesList != null && cuesList.size() > 0) {
			File dir = new File(context.getFilesDir().getAbsolutePath() + "/"
					+ "cues");
			if (dir != null && dir.exists() && dir.isDirectory()) {
				String thumnailFileName;
				boolean toBeDeleted;

				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					toBeDeleted = true;
					thumnailFileName = children[i];
					for (int j = 0; j < cuesList.size(); j++) {
						if (!TextUtils
								.isEmpty(cuesList.get(j).getBackgroundURL())) {
							if (!TextUtils
									.isEmpty(cuesList
											.get(j)
											.getBackgroundURL()
											.hashCode()
											+ ".jpeg")
									&& thumnailFileName
											.equals(cuesList
													.get(j)
													.getBackgroundURL()
													.hashCode() + ".jpeg")) {
								toBeDeleted = false;
								break;
							}
						}
					}
					// The file matched no cue in this list, so it is treated as stale.
					if (toBeDeleted) {
						File fileToBeDeleted = new File(dir, children[i]);

						if (fileToBeDeleted != null
								&& fileToBeDeleted.exists()) {
							fileToBeDeleted.delete();
						}
					}
				}
			}
		}
	}
}
