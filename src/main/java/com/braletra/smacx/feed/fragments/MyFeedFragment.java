/*
 * onCreateView builds a RecyclerView over FeedRowAdapter, which wraps MyFeedAdapter, and attaches
 * a RecyclerViewScrollListener that calls back into fetchNextBatch. Each batch is fetched and
 * parsed on a new thread and posted to the main thread. There it is appended through setFeedList
 * or ends paging through setFeedListEmpty, and the listener's load-more flag is set from the
 * result. The announcement path calls constructAnnouncementContentView,
 * showAnnouncementContentDialog and fetchAnnouncementContentFromServer in that order. The fetch's
 * result goes through showAnnouncementContent into the views the construct step stored in fields.
 */
package com.braletra.smacx.feed.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.MyFeedBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.app.util.constants.ServerConstants;
import com.braletra.smacx.feed.adapters.MyFeedAdapter;
import com.braletra.smacx.feed.listeners.NextBatchFetchListener;
import com.braletra.smacx.feed.listeners.RecyclerViewScrollListener;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.http.FeedDelegatesResponse;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The notifications feed: the user's feed items from the server, 20 at a time, shown through
 * MyFeedAdapter. An announcement (drawer or notification tap) opens a dialog whose content comes
 * from the server's announcement list.
 */
public class MyFeedFragment extends Fragment implements NextBatchFetchListener, FeedDelegatesResponse {

	private static final String TAG = "MyFeedFragment";
	private static final String BASE_URL = "https://feed-server.example/api/v1";
	/**
	 * The count for the first request. A later batch shorter than the count it asked for switches
	 * paging off.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Set only by the two-argument constructor and cleared once the dialog has been shown.
	 */
	private String mAnnouncementId;
	private String mAnnouncementMessage;

	private View mView;
	private RecyclerView mRecyclerView;
	private ProgressBar mProgressBar;
	private TextView mEmptyText;
	/**
	 * The list only grows by appending, and it is handed to MyFeedAdapter on each update. Being a
	 * field, it outlives a rebuilt view, so a rebuild with items already loaded skips the first
	 * fetch.
	 */
	private ArrayList<MyFeedBean> mFeedList = new ArrayList<MyFeedBean>();
	private MyFeedAdapter mFeedAdapter;
	private FeedRowAdapter mRowAdapter;
	private RecyclerViewScrollListener mScrollListener;
	/**
	 * True from the start of a request until its result is handled on the main thread. A second
	 * fetchNextBatch made meanwhile is dropped.
	 */
	private boolean mFetching;

	private Dialog mAnnouncementDialog;
	private TextView mAnnouncementText;
	private ProgressBar mAnnouncementProgress;

	/**
	 * Bound to the main looper, so results from the worker threads touch views only on the UI
	 * thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public MyFeedFragment() {
	}

	public MyFeedFragment(String announcementId, String announcementMessage) {
		this.mAnnouncementId = announcementId;
		this.mAnnouncementMessage = announcementMessage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_my_feed, container, false);
		mRecyclerView = (RecyclerView) mView.findViewById(R.id.my_feed_list);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.my_feed_progress);
		mEmptyText = (TextView) mView.findViewById(R.id.my_feed_empty);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		mFeedAdapter = new MyFeedAdapter(this, mFeedList, null, getActivity());
		// The RecyclerView needs a RecyclerView.Adapter, so MyFeedAdapter's rows are shown through
		// this wrapper.
		mRowAdapter = new FeedRowAdapter(mFeedAdapter);
		mRecyclerView.setAdapter(mRowAdapter);
		mScrollListener = new RecyclerViewScrollListener(this, layoutManager);
		mRecyclerView.addOnScrollListener(mScrollListener);

		// A logged-out user gets the login message, and paging is switched off so scrolling never
		// fetches.
		if (AppPropertiesUtil.getUserID(getActivity()) == null) {
			mEmptyText.setText(R.string.Notifications_Login_Msg);
			mEmptyText.setVisibility(View.VISIBLE);
			mScrollListener.setShouldLoadMoreFlag(false);
		} else if (mFeedList.isEmpty()) {
			fetchNextBatch(0, PAGE_SIZE, true);
		}

		// The view is built before the fetch starts, so the fetch result has a text view to write
		// into. Until then the dialog shows the constructor's message.
		if (!TextUtils.isEmpty(mAnnouncementId)) {
			View announcementView = constructAnnouncementContentView();
			showAnnouncementContentDialog(announcementView);
			fetchAnnouncementContentFromServer(mAnnouncementId);
			// shown once; a later return to this screen does not open it again
			mAnnouncementId = null;
		}
		return mView;
	}

	/**
	 * Loads count feed items from offset; the result ends in setFeedList or setFeedListEmpty.
	 */
	@Override
	public void fetchNextBatch(final int offset, final int count, boolean showLoadingProgress) {
		final FragmentActivity activity = getActivity();
		// Skips a new request while one is running, or once the fragment is detached.
		if (activity == null || mFetching) {
			return;
		}
		final String userId = AppPropertiesUtil.getUserID(activity);
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		// When offline, the load-more flag is set to true again, so a later scroll can retry.
		if (!Util.isOnline(activity)) {
			Toast.makeText(activity, R.string.feed_no_network, Toast.LENGTH_SHORT).show();
			if (mScrollListener != null) {
				mScrollListener.setShouldLoadMoreFlag(true);
			}
			return;
		}
		mFetching = true;
		if (showLoadingProgress && mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		// For example, offset 20 and count 20 end the URL with "?offset=20&count=20".
		final String url = BASE_URL + ServerConstants.MYFEED_URL + userId + "?offset=" + offset
				+ "&count=" + count;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String body = performGet(activity, url);
				final ArrayList<MyFeedBean> items = parseFeed(body);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Cleared before the isAdded check, so a fragment that came back is not
						// stuck with mFetching true.
						mFetching = false;
						if (mProgressBar != null) {
							mProgressBar.setVisibility(View.GONE);
						}
						if (!isAdded()) {
							return;
						}
						// Null means the request failed or the body was unreadable. An empty list
						// means the server has no more items.
						if (items == null) {
							Toast.makeText(activity, R.string.feed_load_failed, Toast.LENGTH_SHORT).show();
							// A failure on the first page shows the empty state. A later failure
							// keeps the rows and re-arms paging.
							if (mFeedList.isEmpty()) {
								setFeedListEmpty();
							} else if (mScrollListener != null) {
								mScrollListener.setShouldLoadMoreFlag(true);
							}
						} else if (items.isEmpty()) {
							setFeedListEmpty();
						} else {
							setFeedList(items);
							if (mScrollListener != null) {
								// With count 20, a full batch of 20 keeps paging on; 13 items mark
								// the last page.
								mScrollListener.setShouldLoadMoreFlag(items.size() >= count);
							}
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void setFeedList(List<MyFeedBean> feedDataList) {
		// A null list adds nothing but still refreshes the empty text and the adapters.
		if (feedDataList != null) {
			mFeedList.addAll(feedDataList);
		}
		if (mEmptyText != null) {
			mEmptyText.setVisibility(mFeedList.isEmpty() ? View.VISIBLE : View.GONE);
		}
		mFeedAdapter.updateAdapter(mFeedList);
		// The RecyclerView reads rows through FeedRowAdapter, so that adapter is notified as well
		// as MyFeedAdapter.
		mRowAdapter.notifyDataSetChanged();
	}

	@Override
	public void setFeedListEmpty() {
		if (mScrollListener != null) {
			mScrollListener.setShouldLoadMoreFlag(false);
		}
		// The empty message replaces nothing on screen: an empty later batch only stops paging.
		if (mFeedList.isEmpty() && mEmptyText != null) {
			mEmptyText.setText(R.string.feed_empty);
			mEmptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The announcement dialog's content: a text and a progress bar until the content arrives.
	 */
	public View constructAnnouncementContentView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.feed_announcement_dialog, null);
		mAnnouncementText = (TextView) view.findViewById(R.id.feed_announcement_text);
		mAnnouncementProgress = (ProgressBar) view.findViewById(R.id.feed_announcement_progress);
		// The constructor's message shows at once. showAnnouncementContent replaces it when the
		// server has a message.
		if (!TextUtils.isEmpty(mAnnouncementMessage)) {
			mAnnouncementText.setText(mAnnouncementMessage);
		}
		return view;
	}

	public void showAnnouncementContentDialog(View view) {
		if (getActivity() == null || view == null) {
			return;
		}
		// Only one announcement dialog is open at a time, and the field always holds the latest
		// one.
		if (mAnnouncementDialog != null && mAnnouncementDialog.isShowing()) {
			mAnnouncementDialog.dismiss();
		}
		final Dialog dialog = new Dialog(getActivity());
		dialog.setTitle(R.string.feed_announcement_title);
		// The OK button is looked up in the passed view, so the view must come from the
		// feed_announcement_dialog layout.
		Button okButton = (Button) view.findViewById(R.id.feed_announcement_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
		mAnnouncementDialog = dialog;
	}

	/**
	 * Looks the announcement up in the server's announcement list and shows its message in the
	 * dialog.
	 */
	public void fetchAnnouncementContentFromServer(final String announcementId) {
		final FragmentActivity activity = getActivity();
		if (activity == null || TextUtils.isEmpty(announcementId)) {
			return;
		}
		// Offline, the progress bar is hidden and the placeholder is kept, or the unavailable text
		// is shown when the text is empty.
		if (!Util.isOnline(activity)) {
			showAnnouncementContent(null);
			return;
		}
		if (mAnnouncementProgress != null) {
			mAnnouncementProgress.setVisibility(View.VISIBLE);
		}
		final String url = BASE_URL + ServerConstants.GET_ANNOUCEMENT_LIST;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String message = null;
				String body = performGet(activity, url);
				try {
					if (!TextUtils.isEmpty(body)) {
						// A missing "result" array throws here; the exception is caught and the
						// message stays null.
						JSONArray announcements = new JSONObject(body).getJSONArray("result");
						for (int i = 0; i < announcements.length(); i++) {
							JSONObject announcement = announcements.getJSONObject(i);
							// The id is read from "announcement_id", falling back to "id". The
							// first entry whose id matches exactly wins.
							String id = announcement.optString("announcement_id",
									announcement.optString("id"));
							if (announcementId.equals(id)) {
								message = announcement.optString("message", null);
								break;
							}
						}
					}
				} catch (Exception e) {
					Logger.logStackTrace(e);
				}
				final String content = message;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						showAnnouncementContent(content);
					}
				});
			}
		}).start();
	}

	private void showAnnouncementContent(String content) {
		if (mAnnouncementProgress != null) {
			mAnnouncementProgress.setVisibility(View.GONE);
		}
		if (mAnnouncementText == null) {
			return;
		}
		// A null result over an empty text shows the unavailable string. A null result over the
		// constructor's message leaves that message in place.
		if (!TextUtils.isEmpty(content)) {
			mAnnouncementText.setText(content);
		} else if (TextUtils.isEmpty(mAnnouncementText.getText())) {
			mAnnouncementText.setText(R.string.feed_announcement_unavailable);
		}
	}

	/**
	 * CUE_REJECTED opens the details with the first flag set and CUE_BLOCKED with the second; any
	 * other type uses the two-argument call. A null cue, or a host that is not a StreamActivity,
	 * shows the failure toast instead.
	 */
	public void fetchingCuePollDetailsSuccess(StreamBean cue, String type, String alertMessage) {
		if (cue == null || !(getActivity() instanceof StreamActivity)) {
			fetchingCuePollDetailsFailed();
			return;
		}
		StreamActivity activity = (StreamActivity) getActivity();
		if ("CUE_REJECTED".equals(type)) {
			activity.showDetailsFragment(cue, true, false, alertMessage);
		} else if ("CUE_BLOCKED".equals(type)) {
			activity.showDetailsFragment(cue, false, true, alertMessage);
		} else {
			activity.showDetailsFragment(cue, false);
		}
	}

	public void fetchingCuePollDetailsFailed() {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), R.string.feed_load_failed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroyView() {
		// The dialog is dismissed before the view goes, so it does not stay on the activity's
		// window.
		if (mAnnouncementDialog != null && mAnnouncementDialog.isShowing()) {
			mAnnouncementDialog.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * GET with the session cookie as the other helpers send it; the body of a 200 reply, else null.
	 */
	private static String performGet(android.content.Context context, String url) {
		// Declared outside the try, so the finally block can release the connections on every
		// path.
		HttpRequestWrapper http = null;
		try {
			Logger.info(TAG, url);
			http = new HttpRequestWrapper();
			http.setServerUrl(url);
			http.setConnectionTimeout(60000);
			http.setRequestType("Get");
			// The session cookie is sent only when sessions are enabled.
			if (Constants.IS_SESSION_ENABLED) {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", "sessionId=" + AppPropertiesUtil.getSessionId(context));
				http.setHttpRequestHeaderArray(headers);
			}
			HttpResponse response = http.perform();
			// A non-200 reply is logged and gives null, and so does a 200 reply without an entity.
			if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					return Util.convertingInputToString(entity.getContent());
				}
			} else if (response != null) {
				Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		} finally {
			if (http != null) {
				http.releaseConnections();
			}
		}
		return null;
	}

	/**
	 * The items of {"result":[...]}; null when the reply is missing or unreadable.
	 */
	private static ArrayList<MyFeedBean> parseFeed(String body) {
		// Null, not an empty list, so that fetchNextBatch can tell a failure from the end of the
		// feed.
		if (TextUtils.isEmpty(body)) {
			return null;
		}
		try {
			JSONObject response = new JSONObject(body);
			JSONArray items = response.optJSONArray("result");
			ArrayList<MyFeedBean> feed = new ArrayList<MyFeedBean>();
			// A reply without a "result" array counts as an empty page, which ends paging.
			if (items == null) {
				return feed;
			}
			for (int i = 0; i < items.length(); i++) {
				// An element that is not an object throws, and the whole batch becomes null.
				JSONObject item = items.getJSONObject(i);
				MyFeedBean bean = new MyFeedBean();
				// Missing fields become null on the bean.
				bean.setType(item.optString("type", null));
				bean.setMessage(item.optString("message", null));
				bean.setTs(item.optString("ts", null));
				bean.setIconUrl(item.optString("icon_url", null));
				bean.setSnapUrl(item.optString("snap_url", null));
				bean.setProfilePicture(item.optString("profile_picture", null));
				bean.setAssetId(item.optString("asset_id", null));
				bean.setAnnouncementId(item.optString("announcement_id", null));
				feed.add(bean);
			}
			return feed;
		} catch (Exception e) {
			Logger.logStackTrace(e);
			return null;
		}
	}

	/**
	 * Lets the RecyclerView (and so the paging listener) show MyFeedAdapter's rows: each holder
	 * keeps the row view that MyFeedAdapter made and gives it back to getView to rebind.
	 */
	private static class FeedRowAdapter extends RecyclerView.Adapter<FeedRowAdapter.RowHolder> {
		private final MyFeedAdapter mAdapter;

		FeedRowAdapter(MyFeedAdapter adapter) {
			mAdapter = adapter;
		}

		static class RowHolder extends RecyclerView.ViewHolder {
			final FrameLayout frame;

			RowHolder(FrameLayout frame) {
				super(frame);
				this.frame = frame;
			}
		}

		@Override
		public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			FrameLayout frame = new FrameLayout(parent.getContext());
			frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return new RowHolder(frame);
		}

		@Override
		public void onBindViewHolder(RowHolder holder, int position) {
			// The frame's current child is passed back as the convertView. It is replaced only
			// when getView returns a different view.
			View old = holder.frame.getChildCount() > 0 ? holder.frame.getChildAt(0) : null;
			View row = mAdapter.getView(position, old, holder.frame);
			if (row != old) {
				holder.frame.removeAllViews();
				holder.frame.addView(row);
			}
		}

		@Override
		public int getItemCount() {
			return mAdapter.getCount();
		}
	}
}
