/*
 * Lists downloaded books, each row showing a numbered title and a delete control that removes that
 * book's files. A delete click goes through the host StreamActivity to delete the book directory,
 * resets the book's download status in shared storage to YET_TO_BE, and then asks the
 * MemoryManageFragment to reload its list. The fragment must therefore be a MemoryManageFragment,
 * and it must be attached to a StreamActivity.
 */
package com.braletra.smacx.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velbevel.bulbul.MemoryManageFragment;
import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SMACxApplication;
import com.braletra.smacx.app.model.MemoryManageDO;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.home.StreamActivity;

import java.util.ArrayList;

public class MemoryManageAdapter extends BaseAdapter {

	private ArrayList<MemoryManageDO> list;

	private Fragment fragment;

	private SMACxApplication application;

	/**
	 * The fragment must already be attached, because its activity is read here to cache the
	 * application object.
	 */
	public MemoryManageAdapter(Fragment fragment, ArrayList<MemoryManageDO> list) {
		super();
		this.fragment = fragment;
		application = ((SMACxApplication) fragment.getActivity()
				.getApplication());
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemoryManageDO manageDO = list.get(position);

		if (convertView == null) {
			LayoutInflater inflater = fragment.getActivity()
					.getLayoutInflater();

			// Inflated without a parent, so the row layout's own layout params are not applied
			// against the list.
			convertView = inflater.inflate(R.layout.memory_manage_item, null);

		}
		TextView tvBookName = (TextView) convertView
				.findViewById(R.id.tvBookName);
		TextView tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
		// Positions are zero-based, so the numbering is shifted: position 0 with title "Maths"
		// shows "1 Maths".
		tvBookName.setText((position + 1) + " " + manageDO.bookTitle);
		// The listener reads the book from the view's tag rather than capturing it, so a recycled
		// row always acts on the book it currently shows.
		tvDelete.setTag(manageDO);
		tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MemoryManageDO obj = (MemoryManageDO) v.getTag();
				((StreamActivity) fragment.getActivity()).deleteBookDirectory(
						obj.bookId, true);
				// Resetting the stored status after deletion keeps the book from still being
				// treated as downloaded once the fragment reloads.
				application.setSharedInteger(obj.bookId,
						Constants.ZipDownloadStatus.YET_TO_BE.getStatus());
				((MemoryManageFragment)fragment).loadDownloadedBooks();
			}

		});

		return convertView;
	}
}
