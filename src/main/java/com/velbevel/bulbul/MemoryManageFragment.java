/*
 * Lists the books found under the download root and shows how many there are and how much space
 * they use. onCreateView binds the views and calls loadDownloadedBooks, which clears the totals
 * and starts GetDownloadedBooksTask. The task's background step adds up each book's bookSize and
 * fills in fields from that book's JSON file via readBookDetails. Its UI step shows the count and
 * size and attaches the list adapter. The nav menu button opens the drawer of a StreamActivity
 * host.
 */
package com.velbevel.bulbul;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletra.smacx.adapter.MemoryManageAdapter;
import com.braletra.smacx.app.model.MemoryManageDO;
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

import org.json.JSONObject;

public class MemoryManageFragment extends Fragment implements View.OnClickListener{
	View view;
	TextView tvNoOfBooksDownloaded,tvBooksOccupied;
	ListView lvDownloadedBooks;
	/**
	 * Running sum in bytes, written by the background task and read when the task finishes.
	 */
	private long totalBooksSize = 0;
	ProgressBar progressBar;
	private  Activity mActivity;
	
	
	private ArrayList<MemoryManageDO> listDownloadedBooks;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.memory_manage_fragment, null);
		view.setMinimumHeight(Constants.getDeviceHeight());
		mActivity = getActivity();
		tvNoOfBooksDownloaded = (TextView) view.findViewById(R.id.tvNoOfBooksDownloaded);
		tvBooksOccupied = (TextView) view.findViewById(R.id.tvBooksOccupied);
		lvDownloadedBooks = (ListView) view.findViewById(R.id.lvBooksDownloaded);
		progressBar =(ProgressBar) view.findViewById(R.id.pbMemMng);
		view.findViewById(R.id.nav_menu).setOnClickListener(this);
		loadDownloadedBooks();
		return view;
	}

	public void loadDownloadedBooks() {
		// Reset here so a repeated load does not add onto the previous sum.
		totalBooksSize = 0;
		listDownloadedBooks = new ArrayList<MemoryManageDO>();
		progressBar.setVisibility(View.VISIBLE);
		new GetDownloadedBooksTask().execute();
	}
	
	class GetDownloadedBooksTask extends AsyncTask<Void, Void, ArrayList<MemoryManageDO>>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected ArrayList<MemoryManageDO> doInBackground(Void... params) {
			// This replaces the list created in loadDownloadedBooks. onPostExecute reads the count
			// from this field.
			listDownloadedBooks = Utils.getDownloadedBokksJsons(Constants.getDownloadRoot());
			// An empty list skips the loop and is returned as is, so the screen shows zero books
			// and zero space.
			if(listDownloadedBooks.size()>0){
				for (MemoryManageDO manageDO : listDownloadedBooks) {
					totalBooksSize += (manageDO.bookSize);
					// Reads the book's file at its bookURL, which can overwrite bookURL with the
					// imageData value.
					readBookDetails(manageDO);
				}
			}
			return listDownloadedBooks;
		}
		@Override
		protected void onPostExecute(ArrayList<MemoryManageDO> result) {
			super.onPostExecute(result);
			// The scan can end after the screen has left its activity, when getString would throw.
			if (!isAdded()) {
				return;
			}
			progressBar.setVisibility(View.GONE);
			// Integer division truncates to whole megabytes. For example, 3,500,000 bytes /
			// 1,048,576 gives 3.
			tvBooksOccupied.setText(String.format(getString(R.string.Books_Occupied, (totalBooksSize/(1024*1024)))));
			tvNoOfBooksDownloaded.setText(String.format(getString(R.string.No_Of_books_downloaded,listDownloadedBooks.size())));
			lvDownloadedBooks.setAdapter(new MemoryManageAdapter(MemoryManageFragment.this, result));
		}
	}

	/**
	 * Joins the file's lines without line breaks and parses them as one JSON object. It copies
	 * _id, imageData and title only when present. Any read or parse error is logged, and the item
	 * keeps its earlier values.
	 */
	private void readBookDetails(MemoryManageDO manageDO) {
		String jsonString = "";
		FileInputStream fstream = null;
		try {
		    fstream = new FileInputStream(new File(manageDO.bookURL));
		    DataInputStream in = new DataInputStream(fstream);
		    BufferedReader br = new BufferedReader(new InputStreamReader(in));
		    String strLine;
		    while ((strLine = br.readLine()) != null) {
		    	jsonString += strLine;
		    }
			JSONObject jsonObj = new JSONObject(jsonString);
				if(jsonObj.has("_id")){
					manageDO.bookId=jsonObj.getString("_id");
				}
				if(jsonObj.has("imageData")){
					// After this, bookURL holds the image data rather than the path of the file
					// just read.
					manageDO.bookURL = jsonObj.getString("imageData");
				}
				if(jsonObj.has("title")){
					manageDO.bookTitle = jsonObj.getString("title");
				}
		} catch (FileNotFoundException e) {
			Logger.logStackTrace(e);
		} catch (IOException e) {
			Logger.logStackTrace(e);
		} catch (Exception e) {
			Logger.logStackTrace(e);
		} finally {
			// Closing the file stream releases the file handle whether parsing succeeded or
			// failed.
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
		switch(v.getId()){
		case R.id.nav_menu:
			if(mActivity!=null) {
                // The drawer opens only when the host is a StreamActivity. Otherwise the tap does
                // nothing.
                if(mActivity instanceof StreamActivity) {
                    ((StreamActivity) mActivity).openDrawer();
                }
            }
			break;
		default:
			break;
		}
	}
}
