/*
 * Backs the downloaded-books list, with one row per MemoryManageDO showing a cover, a numbered
 * title and a delete icon. The delete icon opens a confirmation dialog. Confirming it deletes the
 * book directory through StreamActivity, resets the book's download status, and logs an event. It
 * then either goes back or asks the owning fragment to reload the list. The owning fragment must
 * be a MemoryManageFragmentNew hosted in StreamActivity, because both are cast to those types.
 */
package com.braletra.smacx.user.fragments;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SMACxApplication;
import com.bumptech.glide.Glide;
import com.braletra.smacx.app.analytics.FbAnalyticsHelper;
import com.braletra.smacx.app.model.MemoryManageDO;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.home.StreamActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MemoryManageAdapterNew extends BaseAdapter{
	private SMACxApplication application;
	private  HashMap<String, StreamBean> bookInfo;
	private Fragment fragment;
	private ArrayList<MemoryManageDO> list;
    private FbAnalyticsHelper fbAnalytics;
	public MemoryManageAdapterNew(Fragment fragment,ArrayList<MemoryManageDO> list,
                                  HashMap<String, StreamBean> bookInfo){
		this.fragment = fragment;
        fbAnalytics = new FbAnalyticsHelper(fragment.getActivity());
		// The application is cached so a confirmed delete can reset the book's stored download
		// status.
		application = (SMACxApplication) fragment.getActivity().getApplication();
		// The list and map are held by reference; the fragment builds a new adapter after each
		// reload instead of changing this one.
		this.list = list;
		this.bookInfo=bookInfo;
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
		// The id is just the position, since items carry no separate numeric key.
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MemoryManageDO manageDO = list.get(position);
		// Recycled rows are reused, and every view is rebound below, so a reused row shows nothing
		// from its old item.
		if(convertView == null){
			convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.memory_management_item_one, null);
		}
		TextView tvBookName = (TextView) convertView.findViewById(R.id.tvBookName);
		ImageView imagDelete = (ImageView) convertView.findViewById(R.id.tvDelete);
		ImageView img_memory = (ImageView) convertView.findViewById(R.id.img_memory_management);

		// bookURL holds the imageData value when the book JSON had one; otherwise it is still the
		// JSON file path.
		Glide.with(fragment)
                .load(manageDO.bookURL)
                .into(img_memory);

        String bookName = "";
        // The catalog entry keyed by bookId supplies the title when present; otherwise the title
        // read from the book's own JSON is used.
        if (bookInfo != null && bookInfo.get(manageDO.bookId) != null)
            bookName = bookInfo.get(manageDO.bookId).getBookName();
        else
            bookName = manageDO.bookTitle;
        // The number is added first, so position 0 with title "X" shows "1 X".
        tvBookName.setText(position+1+" "+bookName);
		// The item is stored as the icon's tag so the dialog reads the book of the clicked row,
		// and recycled rows are retagged on each bind.
		imagDelete.setTag(manageDO);
		imagDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConformationDialog(v);
			}
		});		
		return convertView;
	}
	
	private void  showConformationDialog(final View view) {
		LayoutInflater inflater = (LayoutInflater) fragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View eulaDialog = inflater.inflate(R.layout.logout_dialog, null);
		final Dialog dialog = new Dialog(fragment.getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
		Button yesButton = (Button) eulaDialog.findViewById(R.id.yes_button);
		Button noButton= (Button) eulaDialog.findViewById(R.id.no_button);
		LinearLayout messageDialogBox = (LinearLayout) eulaDialog.findViewById(R.id.message_dialog_box);
		// The shared logout_dialog layout is reused, with its message box shown and its title and
		// text replaced by book-deletion wording.
		messageDialogBox.setVisibility(View.VISIBLE);

		TextView tvLogoutMsg= (TextView)eulaDialog.findViewById(R.id.empty_doodle_message);
		TextView tvTitle = (TextView) eulaDialog.findViewById(R.id.empty_doodle_title);

		tvTitle.setText(fragment.getResources().getString(R.string.Confirmation));
		tvLogoutMsg.setText(fragment.getResources().getString(R.string.BookDeleteConfMsg));
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();


			}
		});

		yesButton.setOnClickListener(new View.OnClickListener() {



			@Override
			public void onClick(View v) {
				// The book is read from the tag when the user confirms, so it is always the row
				// whose icon opened the dialog.
				MemoryManageDO obj =(MemoryManageDO) view.getTag();

				((StreamActivity)fragment.getActivity()).deleteBookDirectory(obj.bookId, true);
				// After the directory is deleted, the stored status for this bookId is reset to
				// YET_TO_BE.
				application.setSharedInteger(obj.bookId, Constants.ZipDownloadStatus.YET_TO_BE.getStatus());
                fbAnalytics.sendEventFB("MyLibraryPage_Book_Returned=" + obj.bookTitle);

                // When the screen was opened with book_limit_exceed set, freeing one book returns
                // to the previous screen; otherwise the fragment rescans and rebuilds the list.
                if (fragment.getArguments() != null && fragment.getArguments().getBoolean("book_limit_exceed")) {
                      ((StreamActivity)fragment.getActivity()).onBackPressed();
                    } else {
                       ((MemoryManageFragmentNew)fragment).loadDownloadedBooks();
                    }
				// The dialog is closed after navigation or the reload has been started.
				dialog.dismiss();

			}
		});
		dialog.setContentView(eulaDialog);
		dialog.show();
	}
}
