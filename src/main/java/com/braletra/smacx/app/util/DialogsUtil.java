/*
 * Builds two kinds of Dialog from inflated layouts: a full-screen list of comments backed by a
 * RecyclerView, and a popup with a single button. getAllCommentsDialog only assembles the dialog
 * and returns it, so the caller must show it. showDialog shows its popup itself and uses string
 * resources when the header or message text is empty. Neither method keeps any state between
 * calls.
 */
package com.braletra.smacx.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.cues.comments.adapters.ShowAllCommentsAdapter;

import java.util.ArrayList;

public class DialogsUtil {

  /**
   * Needs a fragment that is attached to an activity, because getActivity() is dereferenced at
   * once. With a null or empty comment list no adapter is set, so the list stays blank.
   */
  public static Dialog getAllCommentsDialog(Fragment fragment,
      StreamBean mCueBean, ArrayList<CommentBean> alCommentBean) {

    LayoutInflater li = (LayoutInflater) fragment.getActivity()
        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    View layout = li.inflate(R.layout.show_all_comments, null);
    final Dialog dialog = new Dialog(fragment.getActivity());

    RecyclerView mRecyclerView = (RecyclerView) layout
        .findViewById(R.id.recycler_view);

    // use this setting to improve performance if you know that changes
    // in content do not change the layout size of the RecyclerView
    mRecyclerView.setHasFixedSize(true);

    // use a linear layout manager
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(
        fragment.getActivity());
    mRecyclerView.setLayoutManager(mLayoutManager);

    if (alCommentBean != null && alCommentBean.size() > 0) {
      ShowAllCommentsAdapter mAdapter = new ShowAllCommentsAdapter(
          fragment, mCueBean, alCommentBean);
      mRecyclerView.setAdapter(mAdapter);
    }
    // The listener returns true for every key, so it consumes all key events while the dialog has
    // focus. Back dismisses the dialog, and any other key does nothing.
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

      @Override
      public boolean onKey(DialogInterface arg0, int keyCode,
          KeyEvent event) {

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          dialog.dismiss();
        }
        return true;
      }
    });
    // This must run before setContentView, because Android rejects window features requested after
    // content has been added.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // This sizes the host activity's window, not the dialog's own window.
    fragment.getActivity().getWindow()
        .setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT);
    dialog.setContentView(layout);
    return dialog;
  }

  /**
   * A Dialog shown from a context that is not an Activity has no window token, so both guards
   * return early and show nothing.
   */
  public static void showDialog(final Context context, String headerText, String message) {
    if (context == null) {
      return;
    }
    if (!(context instanceof Activity)) {
      return;
    }
    LayoutInflater layoutInflater = (LayoutInflater) context
        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    View imageDialogLayout = layoutInflater.inflate(
        R.layout.message_dialog_layout, null);
    // Uses the platform's translucent theme with no title bar, so only the inflated layout is
    // drawn and the screen behind it stays visible.
    final Dialog reloadImageDialog = new Dialog(context,
        android.R.style.Theme_Translucent_NoTitleBar);
    Button yesButton = (Button) imageDialogLayout
        .findViewById(R.id.yes_button);
    TextView title = (TextView) imageDialogLayout
        .findViewById(R.id.header);
    // TextUtils.isEmpty treats null and "" alike, so either one falls back to a string resource;
    // the message below follows the same rule.
    if (!TextUtils.isEmpty(headerText)) {
      title.setText(headerText);
    } else {
      title.setText(context.getResources().getString(R.string.oops));
    }
    TextView content = (TextView) imageDialogLayout
        .findViewById(R.id.message);
    content.setGravity(Gravity.CENTER_HORIZONTAL);
    if (!TextUtils.isEmpty(message)) {
      content.setText(message);
    } else {
      content.setText(context.getResources().getString(
          R.string.something_wentwrong_please_try_again_after_sometime));
    }
    yesButton.setText(context.getResources().getString(R.string.ok));
    yesButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reloadImageDialog.dismiss();
      }
    });
    reloadImageDialog.setContentView(imageDialogLayout);
    // Unlike getAllCommentsDialog, this method shows the dialog and returns nothing, so a caller
    // holds no reference it could use to dismiss it.
    reloadImageDialog.show();
  }
}
