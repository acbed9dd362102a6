/*
 * Shows the books downloaded to the device, their total size, and controls to delete one book or
 * all of them. onCreateView first loads the asset catalog into mbookInfo, keyed by cue id, then
 * starts GetDownloadedBooksTask. That task scans the download root in the background, sums the
 * sizes, and reads each book's JSON for its id, cover and title. On the main thread it then shows
 * the total in MB, toggles the delete-all button and sets a new adapter. Every delete path ends in
 * another loadDownloadedBooks, unless the screen was opened with book_limit_exceed, in which case
 * it goes back.
 */
package com.braletra.smacx.user.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SMACxApplication;
import com.braletra.smacx.app.analytics.FbAnalyticsHelper;
import com.braletra.smacx.app.model.MemoryManageDO;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.parsers.AssetsParser;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.logging.Logger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemoryManageFragmentNew extends Fragment implements OnClickListener{
	private View view;
	private TextView mTotalSize;
	private Activity mActivity;
	private ArrayList<StreamBean> mAssets = new ArrayList<>();
    /**
     * The catalog map is looked up by the adapter with each book's bookId to choose the title
     * shown.
     */
    private  HashMap<String, StreamBean> mbookInfo = new HashMap<>();
	private ListView lvDownloadedBooks;
	/**
	 * This list is replaced by the background task, and delete-all iterates whatever the last load
	 * produced.
	 */
	private ArrayList<MemoryManageDO> listDownloadedBooks; 
	/**
	 * The total is kept in bytes and converted to MB only for display.
	 */
	private long totalBooksSize;

	private SMACxApplication application;

	private ImageView mBack;
	private TextView nav_memory_delete_all;
	private ProgressBar progressBar;
	private FbAnalyticsHelper fbAnalytics;


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.memory_manage_fragment_one, null);
		view.setMinimumHeight(Constants.getDeviceHeight());
		mActivity = getActivity();
        fbAnalytics = new FbAnalyticsHelper(mActivity);
		application = ((SMACxApplication) getActivity().getApplication());
		mTotalSize = (TextView) view.findViewById(R.id.txt_size);
		mBack = (ImageView) view.findViewById(R.id.nav_memory_cancel);
		nav_memory_delete_all = (TextView) view.findViewById(R.id.nav_memory_delete_all);
		lvDownloadedBooks  = (ListView) view.findViewById(R.id.lvBooksDownloaded);
        progressBar = (ProgressBar) view.findViewById(R.id.pbMemMng);

		// The catalog is read synchronously first, so mbookInfo is filled before onPostExecute
		// builds the adapter.
		fetchAssetsFromLocallyStoredFile();
		loadDownloadedBooks();
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();

			}
		});
		
		nav_memory_delete_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listDownloadedBooks != null)
					showConformationDialog();
			}
		});
		return view;
	}

	public void loadDownloadedBooks(){
		// The total and the list are reset before each load so repeated reloads do not add sizes
		// twice.
		totalBooksSize = 0;
		listDownloadedBooks = new ArrayList<MemoryManageDO>();
		// The progress bar stays visible until onPostExecute hides it.
		progressBar.setVisibility(View.VISIBLE);
		new GetDownloadedBooksTask().execute();
	}
	
	class GetDownloadedBooksTask extends AsyncTask<Void, Void, ArrayList<MemoryManageDO>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected ArrayList<MemoryManageDO> doInBackground(Void... params) {
			// This runs off the main thread; it reassigns the field and returns the same list to
			// onPostExecute.
			listDownloadedBooks = Utils.getDownloadedBokksJsons(Constants.getDownloadRoot());
			if (listDownloadedBooks.size() > 0){
				for(MemoryManageDO book : listDownloadedBooks){
					// Sizes are summed from the scan values; getBookJson changes only id, image
					// and title.
					totalBooksSize += book.bookSize;
					getBookJson(book);
				}
			}
			return listDownloadedBooks;
		}
		
		@Override
		protected void onPostExecute(ArrayList<MemoryManageDO> result) {
			super.onPostExecute(result);
            // Delete-all is offered only when at least one book was found.
            if (listDownloadedBooks != null && listDownloadedBooks.size() > 0) {
                nav_memory_delete_all.setVisibility(View.VISIBLE);
            }
            else
            {
                nav_memory_delete_all.setVisibility(View.GONE);
            }
			progressBar.setVisibility(View.GONE);
			// Integer division by 1048576 (1024 × 1024) rounds down, so 3,500,000 bytes shows "3
			// MB" and anything under 1 MB shows "0 MB".
			mTotalSize.setText(Long.toString(totalBooksSize/1048576)+ " MB");
			lvDownloadedBooks.setAdapter(new MemoryManageAdapterNew(MemoryManageFragmentNew.this, result,mbookInfo));
		}
		
	}
	
	private void getBookJson(MemoryManageDO memoryManageDO) {
		 String bookJsonPath = "";
		 // bookURL starts as the path of the book's JSON file and is overwritten below with
		 // imageData, which the adapter then loads as the cover.
		 bookJsonPath = memoryManageDO.bookURL;
		 
		 String jsonString = "";
		 FileInputStream fstream = null;
		 try {

				fstream = new FileInputStream(new File(bookJsonPath));

				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;

				// Lines are joined without newline characters, which the JSON parser does not need
				// between tokens.
				while ((strLine = br.readLine()) != null) {
					jsonString += strLine;
				}
				JSONObject jsonObj = new JSONObject(jsonString);

				// Each field is overwritten only when its key is present, so a missing key keeps
				// the value from the scan.
				if( jsonObj.has("_id"))
					memoryManageDO.bookId = jsonObj.getString("_id");
				if( jsonObj.has("imageData"))
					memoryManageDO.bookURL =  jsonObj.getString("imageData");
				if( jsonObj.has("title"))
					memoryManageDO.bookTitle =  jsonObj.getString("title");
			} catch (FileNotFoundException e) {
				Logger.logStackTrace(e);
			} catch (IOException e) {
				Logger.logStackTrace(e);
			}catch (Exception e) {
				Logger.logStackTrace(e);
			} finally {
				// Only the file stream is closed, because the reader wrappers hold no resources of
				// their own.
				if (fstream != null) {
					try {
						fstream.close();
					} catch (IOException e) {
						Logger.logStackTrace(e);
					}
				}
			}
	}


	@Override
	public void onClick(View v) {
		// No view id is handled, so every click falls through to default.
		switch (v.getId()) {		
		
		default:
			break;
		}
	}
	
	private void  showConformationDialog() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View eulaDialog = inflater.inflate(R.layout.logout_dialog, null);
		final Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
		Button yesButton = (Button) eulaDialog.findViewById(R.id.yes_button);
		Button noButton= (Button) eulaDialog.findViewById(R.id.no_button);
		LinearLayout messageDialogBox = (LinearLayout) eulaDialog.findViewById(R.id.message_dialog_box);
		messageDialogBox.setVisibility(View.VISIBLE);
		TextView tvLogoutMsg= (TextView)eulaDialog.findViewById(R.id.empty_doodle_message);
		TextView tvTitle = (TextView) eulaDialog.findViewById(R.id.empty_doodle_title);
		tvTitle.setText(getResources().getString(R.string.Confirmation));
		tvLogoutMsg.setText(getResources().getString(R.string.BookDeleteConfMsg_All));
		noButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		yesButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every book from the last load is deleted by bookId through StreamActivity, and
				// its stored status is reset to YET_TO_BE.
				for(int i=0;i<listDownloadedBooks.size();i++){
					MemoryManageDO obj = listDownloadedBooks.get(i);
					((StreamActivity)getActivity()).deleteBookDirectory(obj.bookId, true);
					application.setSharedInteger(obj.bookId, Constants.ZipDownloadStatus.YET_TO_BE.getStatus());
				}
				dialog.dismiss();
                // This follows the same rule as a single delete: go back when opened with
                // book_limit_exceed, otherwise rescan.
                if (getArguments() != null && getArguments().getBoolean("book_limit_exceed")) {
                    ((StreamActivity)getActivity()).onBackPressed();
                } else {
                    loadDownloadedBooks();
                }
			}
		});
		dialog.setContentView(eulaDialog);
		dialog.show();
	}

	private void fetchAssetsFromLocallyStoredFile() {
		String jsonArrayString;
		JSONArray assetsJsonArray;
		JSONObject jsonObject;
		// The catalog is taken from assets.txt in the app's files directory, or from
		// freebookslist_production.txt when that file does not exist.
		File destinationFile = new File(getActivity().getFilesDir().getAbsolutePath(), "assets.txt");

		if (!destinationFile.exists()) {
			jsonArrayString = Util.getJsonStringFromFile(getActivity(), "freebookslist_production.txt", true);
		}
		else {
			jsonArrayString = Util.getJsonStringFromFile(getActivity(), "assets.txt", false);
		}
		// A null or empty string leaves mbookInfo empty, so the adapter falls back to the titles
		// from each book's JSON.
		if (!TextUtils.isEmpty(jsonArrayString)) {
			try {
				jsonObject = new JSONObject(jsonArrayString);
				if (jsonObject != null) {
					// The catalog must be an object with a "result" array.
					assetsJsonArray = jsonObject.getJSONArray("result");
					mAssets = AssetsParser.parseAssetsJSONArray(
							assetsJsonArray, null, getActivity());
					if (mAssets != null && mAssets.size() > 0) {
						for (StreamBean stream : mAssets) {
							// Entries are keyed by cue id, so a later entry with the same id
							// replaces an earlier one.
							mbookInfo.put(stream.getCueId(), stream);
						}
					}
				}
			} catch (Exception e) {
				// A parse failure is printed and the map is left as it was.
				e.printStackTrace();
			}
		}
	}

}
