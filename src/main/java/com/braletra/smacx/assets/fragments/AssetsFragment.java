/*
 * Builds the book list. On creation it shows the cached stream from assets.txt at once, then
 * starts background fetches of the stream and of the categories. Both results come back through
 * handlers to onFetchSuccess and onSuccessCategoriesFetch, and each one calls setBooks again.
 * setBooks regroups the last fetched books against the current categories into the books list the
 * adapter draws. A local broadcast receiver passes download percentages to the adapter; it is
 * registered in onCreateView and unregistered in onDestroyView. Errors show the empty-state text
 * and a toast only when no books are on screen.
 */
package com.braletra.smacx.assets.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.CategoryBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.parsers.AssetsParser;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.assets.BooksListAdapter;
import com.braletra.smacx.assets.handlers.GetAssetsHandler;
import com.braletra.smacx.assets.tasks.GetAssetsThread;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.home.handlers.GetCategoriesHandler;
import com.braletra.smacx.home.tasks.GetCategoriesThread;
import com.braletra.smacx.listeners.FetchStreamListener;
import com.braletra.smacx.logging.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * The home screen: the books of the story stream (GetAssetsThread, cached in assets.txt), grouped
 * under their categories (the first book of each category carries the header), in rows drawn by
 * BooksListAdapter. Download progress broadcasts redraw the rows.
 */
public class AssetsFragment extends Fragment implements FetchStreamListener {

	/** LocalBroadcast action asking for the next page of assets (CardViewPagerFragment). */
	public static String ASSETS_UPDATE_NEXT_PAGE_RECEIVER = "com.velbevel.bulbul.ASSETS_UPDATE_NEXT_PAGE_RECEIVER";

	/**
	 * Name of the cache file that getBooksFromLocalFile reads.
	 */
	private static final String ASSETS_FILE = "assets.txt";

	private View view;
	private ListView lvBooks;
	private ProgressBar progressBar;
	private TextView tvNoBooks;
	private BooksListAdapter adapter;

	/** The books as fetched, before grouping. */
	private ArrayList<StreamBean> fetchedBooks = new ArrayList<StreamBean>();
	/** The books as shown, grouped by category. */
	private ArrayList<StreamBean> books = new ArrayList<StreamBean>();
	/**
	 * Empty until the category fetch succeeds; until then setBooks groups purely in the order
	 * categories first appear among the books.
	 */
	private ArrayList<CategoryBean> categories = new ArrayList<CategoryBean>();

	/**
	 * The extras name the book and its percentage; a missing percentage counts as 0.
	 */
	private BroadcastReceiver mDownloadProgressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null) {
				adapter.setProgress(intent.getIntExtra("downloadPer", 0), intent.getStringExtra("bookId"));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.assets_list_fragment, container, false);
		lvBooks = (ListView) view.findViewById(R.id.lvBooks);
		progressBar = (ProgressBar) view.findViewById(R.id.pbBooks);
		tvNoBooks = (TextView) view.findViewById(R.id.tvNoBooks);
		view.findViewById(R.id.nav_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof StreamActivity) {
					((StreamActivity) getActivity()).openDrawer();
				}
			}
		});

		// Rows are a quarter of the screen width high.
		int minCardHeight = getResources().getDisplayMetrics().widthPixels / 4;
		// The adapter gets the same books list that setBooks later clears and refills. On a 1080
		// px wide screen, minCardHeight is 270.
		adapter = new BooksListAdapter(getActivity(), books, minCardHeight);
		lvBooks.setAdapter(adapter);

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDownloadProgressReceiver,
				new IntentFilter("com.velbevel.bulbul.ACTION_GET_DOWNLOADPERCENTAGE"));

		// The cache is loaded before fetchBooks because fetchBooks checks books.isEmpty(). With
		// cached books on screen, a refresh shows no spinner, and being offline shows no toast.
		setBooks(getBooksFromLocalFile());
		fetchBooks();
		fetchCategories();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Download states may have changed elsewhere (reader, memory management).
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDownloadProgressReceiver);
		}
	}

	/**
	 * The last stream saved by GetAssetsThread, so the list shows offline too.
	 */
	private ArrayList<StreamBean> getBooksFromLocalFile() {
		ArrayList<StreamBean> list = null;
		try {
			// Null, empty or unreadable content leaves the result null, which setBooks ignores.
			String json = Util.getJsonStringFromFile(getActivity(), ASSETS_FILE, false);
			if (!TextUtils.isEmpty(json)) {
				list = AssetsParser.parseAssetsJSONArray(new JSONObject(json).getJSONArray("result"), null, getActivity());
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
		return list;
	}

	private void fetchBooks() {
		if (getActivity() == null) {
			return;
		}
		if (Constants.checkConnectivity(getActivity())) {
			// The spinner shows only when there is nothing to show; a refresh over cached books
			// runs silently.
			if (books.isEmpty()) {
				progressBar.setVisibility(View.VISIBLE);
			}
			Context context = getActivity().getApplicationContext();
			new GetAssetsThread(context, new GetAssetsHandler(this), AppPropertiesUtil.getUserID(context),
					null, AppPropertiesUtil.getLangauge(context)).start();
		} else if (books.isEmpty()) {
			Toast.makeText(getActivity(), getString(R.string.internet_connection_fail), Toast.LENGTH_SHORT).show();
			tvNoBooks.setVisibility(View.VISIBLE);
		}
	}

	private void fetchCategories() {
		if (getActivity() != null && Constants.checkConnectivity(getActivity())) {
			GetCategoriesThread categoriesThread = new GetCategoriesThread(getActivity().getApplicationContext(),
					new GetCategoriesHandler(this));
			// GetCategoriesThread is run inside a plain Thread here, while GetAssetsThread is
			// started directly.
			new Thread(categoriesThread).start();
		}
	}

	@Override
	public void onFetchSuccess(ArrayList<StreamBean> assets) {
		// The list is copied and regrouped even when the fragment is no longer added; only the
		// view updates inside setBooks wait for isAdded.
		setBooks(assets);
	}

	@Override
	public void onFetchError(String message) {
		// getString throws on a detached fragment, so a late error callback returns here.
		if (!isAdded() || getActivity() == null) {
			return;
		}
		progressBar.setVisibility(View.GONE);
		Logger.info("AssetsFragment: " + message);
		if (books.isEmpty()) {
			tvNoBooks.setVisibility(View.VISIBLE);
			Toast.makeText(getActivity(), getString(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
		}
	}

	public void onSuccessCategoriesFetch(ArrayList<CategoryBean> list) {
		if (list != null && list.size() > 0) {
			// A null or empty category list keeps the previous categories. A new list regroups the
			// books already fetched, without fetching them again.
			categories = list;
			setBooks(fetchedBooks);
		}
	}

	public void onError(String errorMsg) {
		// getString throws on a detached fragment, so a late callback shows nothing.
		if (getActivity() != null && isAdded()) {
			if (!TextUtils.isEmpty(errorMsg)) {
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The book list has no "new posts" button; nothing to hide (called by SGScrollListener).
	 */
	public void hideNewPollsView() {
	}

	/**
	 * Groups the books by category: the fetched categories' order first, then any other category
	 * in the order of its first book. The first book of each group is the header row.
	 */
	private void setBooks(ArrayList<StreamBean> list) {
		if (list == null || view == null) {
			return;
		}
		// After a category fetch the list passed in is fetchedBooks itself, so it is not copied
		// onto itself. Any other list is copied, so later changes to the caller's list do not
		// affect grouping.
		if (list != fetchedBooks) {
			fetchedBooks = new ArrayList<StreamBean>(list);
		}
		// Insertion order puts known categories first, in fetched order, then new ones as first
		// met; books without a category go under "". Categories [Science, Art] with books Art1,
		// Misc1, Science1, Art2 give Science1, Art1, Art2, Misc1, with Science1, Art1 and Misc1 as
		// headers. Categories with no books add nothing.
		LinkedHashMap<String, ArrayList<StreamBean>> groups = new LinkedHashMap<String, ArrayList<StreamBean>>();
		for (CategoryBean category : categories) {
			if (category != null && category.getName() != null) {
				groups.put(category.getName(), new ArrayList<StreamBean>());
			}
		}
		for (StreamBean book : fetchedBooks) {
			String category = book.getCategory() != null ? book.getCategory() : "";
			ArrayList<StreamBean> group = groups.get(category);
			if (group == null) {
				group = new ArrayList<StreamBean>();
				groups.put(category, group);
			}
			group.add(book);
		}
		books.clear();
		for (ArrayList<StreamBean> group : groups.values()) {
			for (int i = 0; i < group.size(); i++) {
				// isHeader is written on the beans themselves and reset on every regroup, so a
				// book that headed its group before can lose the flag.
				group.get(i).isHeader = (i == 0);
				books.add(group.get(i));
			}
		}
		// The data is regrouped even when detached, but the views and the adapter are touched only
		// while the fragment is added.
		if (isAdded()) {
			progressBar.setVisibility(View.GONE);
			tvNoBooks.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
			adapter.updateAdapter(books);
		}
	}
}
