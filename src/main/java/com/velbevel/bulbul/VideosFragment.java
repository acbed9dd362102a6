/*
 * Shows video assets in a grid. onCreateView builds the adapter over the shared videos list and
 * starts fetchVideos. fetchVideos answers from VideoLruCache when the same label, user and
 * language were fetched before, and otherwise calls the REST service. Both paths end in
 * showVideos, which rebuilds the list from the reply's JSON through AssetsParser and shows the
 * empty text when nothing parsed. Only successful replies are cached, so a failure is fetched
 * again next time.
 */
package com.velbevel.bulbul;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletra.smacx.adapter.VideosAdapter;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.parsers.AssetsParser;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.logging.Logger;
import com.velbevel.bulbul.api.RestApi;
import com.velbevel.bulbul.model.video.VideoLruCache;
import com.velbevel.bulbul.model.video.VideoRequestBody;
import com.velbevel.bulbul.model.video.VideoResponse;

import java.util.ArrayList;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the video assets from RestService.getVideos (POST /search/asset) as VideosAdapter cards; a
 * card opens YoutubePlayer. Replies are kept in VideoLruCache per request.
 */
public class VideosFragment extends Fragment {

	private View view;
	private GridView gvVideos;
	private ProgressBar progressBar;
	private TextView tvEmpty;
	private VideosAdapter adapter;
	private ArrayList<StreamBean> videos = new ArrayList<StreamBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.videos_fragment, container, false);
		gvVideos = (GridView) view.findViewById(R.id.gvVideos);
		progressBar = (ProgressBar) view.findViewById(R.id.pbVideos);
		tvEmpty = (TextView) view.findViewById(R.id.tvNoVideos);
		// Cards get a minimum height of half the screen width, as on the home list.
		int cardHeight = getResources().getDisplayMetrics().widthPixels * 50 / 100;
		// Card height is half the screen width: a 1080-pixel-wide screen gives 540, and integer
		// division drops any fraction.
		adapter = new VideosAdapter(getActivity(), videos, cardHeight);
		gvVideos.setAdapter(adapter);
		fetchVideos();
		return view;
	}

	private void fetchVideos() {
		final Activity activity = getActivity();
		// A fragment not attached to an activity fetches nothing.
		if (activity == null) {
			return;
		}
		final VideoRequestBody body = new VideoRequestBody(AppPropertiesUtil.getUserID(activity),
				AppPropertiesUtil.getLangauge(activity));
		VideoResponse cached = VideoLruCache.getInstance().get(body.getCacheKey());
		if (cached != null) {
			showVideos(cached);
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		// The callback can arrive after the user has left; showVideos checks isAdded before
		// touching any view.
		RestApi.get().getRestService().getVideos(body, new Callback<VideoResponse>() {
			@Override
			public void success(VideoResponse videoResponse, Response response) {
				if (videoResponse != null && videoResponse.isSuccess()) {
					VideoLruCache.getInstance().put(body.getCacheKey(), videoResponse);
				}
				// An unsuccessful or null reply still goes to showVideos, which then shows the
				// empty text.
				showVideos(videoResponse);
			}

			@Override
			public void failure(RetrofitError error) {
				Logger.logStackTrace(error);
				showVideos(null);
			}
		});
	}

	private void showVideos(VideoResponse videoResponse) {
		if (!isAdded() || getActivity() == null) {
			return;
		}
		progressBar.setVisibility(View.GONE);
		// Clearing first makes each reply replace the shown videos rather than add to them. A
		// parse error therefore leaves the list empty.
		videos.clear();
		if (videoResponse != null && videoResponse.isSuccess() && videoResponse.getResult() != null) {
			try {
				// The Gson array is turned into text and reparsed as an org.json array, the type
				// AssetsParser takes.
				ArrayList<StreamBean> beans = AssetsParser.parseAssetsJSONArray(
						new JSONArray(videoResponse.getResult().toString()), null, getActivity());
				if (beans != null) {
					videos.addAll(beans);
				}
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
		}
		adapter.updateAdapter(videos);
		tvEmpty.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
