/*
 * Lets the user edit a poll's options as rows, each with a text field and a delete icon, built
 * from a PollBean. Each row has an integer key that is set when the row is created and never
 * renumbered. The key maps to its field in editTextsHashMap and to its icon in deleteViewsHashMap.
 * Deleting a row leaves a gap in the keys, and added rows take keys above the highest one.
 * areAllFieldsFilled copies the non-blank texts back into the bean. onAttach must have stored the
 * CreationFragmentActivity before onCreateView, because initUI reads its pollType.
 */
package com.braletra.smacx.cues.pollcreation.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.PollBean;
import com.braletra.smacx.cues.pollcreation.CreationFragmentActivity;
import com.braletra.smacx.cues.pollcreation.listeners.AddPollsNextOnClickListener;
import com.braletra.smacx.cues.pollcreation.listeners.DeletePollOptionOnClickListener;
import com.braletra.smacx.cues.pollcreation.listeners.OptionsTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class AddPollsFragment extends Fragment {

    private TextView                  mNext;
    private ImageView                 mAddImageView;
    /**
     * Set only when the attached activity is a CreationFragmentActivity; initUI dereferences it
     * without a null check.
     */
    private CreationFragmentActivity            parent;
    private LinearLayout              optionsLayout;
    /**
     * Both maps hold the same keys, one entry per visible row.
     */
    private HashMap<Integer, EditText> editTextsHashMap;
    private HashMap<Integer, ImageView> deleteViewsHashMap;
    /**
     * Caches the last result of setTitles.
     */
    private boolean                     areAllFieldsFilled;
    private PollBean                    pollBean;

    private CheckBox                    autoSelectionCheck;
    /**
     * Key under which the bean is kept in the saved-instance bundle.
     */
    private final String                POLL_BEAN = "poll_bean";

    public AddPollsFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CreationFragmentActivity) {
            parent = (CreationFragmentActivity) activity;
        }
    }

    /**
     * Used when creating the fragment directly with a poll to edit.
     */
    public AddPollsFragment(PollBean pollBean) {
        this();
        this.pollBean = pollBean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // The system re-creates the fragment through the empty constructor; the poll comes back
        // from the saved state.
        if (savedInstanceState != null && savedInstanceState.containsKey(POLL_BEAN)) {
            pollBean = savedInstanceState.getParcelable(POLL_BEAN);
        }
        View view = inflater.inflate(R.layout.add_polls, container, false);
        // The rows are rebuilt from the poll bean, so rows of an earlier view are forgotten.
        editTextsHashMap = null;
        deleteViewsHashMap = null;
        initUI(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved without a bean, so a re-created fragment then builds no rows.
        if (pollBean != null) {
            outState.putParcelable(POLL_BEAN, pollBean);
        }
        super.onSaveInstanceState(outState);
    }

    private void initUI(View view) {
        if (view != null) {
            mNext = (TextView) view.findViewById(R.id.next_text);
            TextView pollTitle = (TextView) view.findViewById(R.id.title_text);
            mAddImageView = (ImageView) view.findViewById(R.id.add_button);
            autoSelectionCheck = (CheckBox) view.findViewById(R.id.auto_selection_check);
            optionsLayout = (LinearLayout) view.findViewById(R.id.options_layout);

            // IMAGE shows the auto-selection box checked and TEXT hides it unchecked; any other
            // poll type leaves the layout's defaults.
            if (parent.pollType.equalsIgnoreCase("IMAGE")) {
                autoSelectionCheck.setVisibility(View.VISIBLE);
                autoSelectionCheck.setChecked(true);
            }
            if (parent.pollType.equalsIgnoreCase("TEXT")) {
                autoSelectionCheck.setVisibility(View.GONE);
                autoSelectionCheck.setChecked(false);
            }

            // Without a bean, no rows are built and neither the add button nor the next button
            // gets a listener.
            if (pollBean != null) {
                if (pollBean.getCueBean() != null
                                && !TextUtils.isEmpty(pollBean.getCueBean().getCueMessage())) {
                    pollTitle.setText(pollBean.getCueBean().getCueMessage());
                }
                addPollOptions();

                mAddImageView.setOnClickListener(new AddEditTextOnClickListener());
                mNext.setOnClickListener(new AddPollsNextOnClickListener(this, autoSelectionCheck, pollBean));
            }

        }
    }

    /**
     * When the poll count is positive, builds one pre-filled row per stored title, keyed 0, 1, 2
     * and so on in title order. A positive count with no titles adds nothing. A count of zero or
     * less adds two empty rows.
     */
    private void addPollOptions() {

        if (optionsLayout != null && pollBean != null) {

            if (pollBean.getPollCount() > 0) {
                if (pollBean.getPollTitles() != null && pollBean.getPollTitles().size() > 0) {
                    if (editTextsHashMap == null)
                        editTextsHashMap = new HashMap<Integer, EditText>();
                    if (deleteViewsHashMap == null)
                        deleteViewsHashMap = new HashMap<Integer, ImageView>();

                    for (int i = 0; i < pollBean.getPollTitles().size(); i++) {
                        View viewInLayout = LayoutInflater.from(getActivity()).inflate(
                                        R.layout.add_text_poll_item, null);

                        EditText optionText = (EditText) viewInLayout.findViewById(R.id.poll_option);
                        ImageView deleteView = (ImageView) viewInLayout
                                        .findViewById(R.id.delete_view);
                        // Rows built from stored titles get an OptionsTextWatcher bound to this
                        // fragment.
                        OptionsTextWatcher optionsTextWatcher = new OptionsTextWatcher(this);
                        optionText.addTextChangedListener(optionsTextWatcher);

                        // The listener carries the row's key, not its place in the layout, so
                        // deleting a row later still removes the right map entries.
                        deleteView.setOnClickListener(new DeletePollOptionOnClickListener(this, viewInLayout, i));
                        int pollOptionsCount = pollBean.getPollTitles().size();
                        if (pollOptionsCount >= 0) {
                            optionText.setText(pollBean.getPollTitles().get(i));
                        }
                        editTextsHashMap.put(
                                        i,
                                        optionText);
                        deleteViewsHashMap.put(
                                        i,
                                        deleteView);

                        optionsLayout.addView(viewInLayout);
                    }

                    // Called once after all rows exist, so the icon rule sees the final row count.
                    handleDeleteViews();
                }
            } else {
                addPollOptions(2);
            }

        }
    }

    /**
     * New rows take keys after the highest existing key. For example, with keys 0 and 1 present, adding
     * one row gives it key 2. A count of zero or less adds nothing.
     */
    private void addPollOptions(int count) {

        if (optionsLayout != null && count > 0) {
            if (editTextsHashMap == null)
                editTextsHashMap = new HashMap<Integer, EditText>();
            if (deleteViewsHashMap == null)
                deleteViewsHashMap = new HashMap<Integer, ImageView>();

            // Scanning only deleteViewsHashMap is enough because both maps share their keys; an
            // empty map starts new keys at 0.
            int existingPollOptions = 0;
            for (Integer key : deleteViewsHashMap.keySet()) {
                existingPollOptions = Math.max(existingPollOptions, key + 1);
            }

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    View viewInLayout = LayoutInflater.from(getActivity()).inflate(
                                    R.layout.add_text_poll_item, null);
                    EditText optionText = (EditText) viewInLayout.findViewById(R.id.poll_option);
                    ImageView deleteView = (ImageView) viewInLayout.findViewById(R.id.delete_view);
                    deleteView.setOnClickListener(new DeletePollOptionOnClickListener(this, viewInLayout, existingPollOptions+i));
                    editTextsHashMap.put(
                                    existingPollOptions+i,
                                    optionText);

                    deleteViewsHashMap.put(existingPollOptions+i, deleteView);

                    optionsLayout.addView(viewInLayout);
                }

                // For example, going from two rows to three makes both hidden icons visible again.
                handleDeleteViews();
            }
        }

    }

    /**
     * Each tap on the add button adds one empty row.
     */
    private class AddEditTextOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            addPollOptions(1);
        }
    }

    /**
     * Copies every non-blank option into the bean in ascending key order and sets the poll count
     * to how many were kept. For example, three fields with one left blank give two titles and a
     * count of 2. Returns false when there is no bean or no field.
     */
    private boolean setTitles() {
        boolean isAllFieldsFilled = false;
        if (pollBean != null) {

            int pollCounter = 0;

            ArrayList<String> pollTitleArray = new ArrayList<String>();

            if (editTextsHashMap != null && editTextsHashMap.size() > 0) {
                // HashMap order is unspecified, so the keys are sorted so that titles follow row
                // creation order even after deletions.
                for (Integer i : new TreeSet<Integer>(editTextsHashMap.keySet())) {
                    EditText editText = editTextsHashMap.get(i);
                    String pollTitle = null;
                    if (editText != null && !TextUtils.isEmpty(editText.getText())) {
                        pollTitle = editText.getText().toString();
                    }
                    // An option made only of whitespace counts as blank and is dropped.
                    if (!TextUtils.isEmpty(pollTitle) && !TextUtils.isEmpty(pollTitle.trim())) {
                        pollTitleArray.add(pollTitle);
                        isAllFieldsFilled = true;
                        pollCounter++;
                    } else {
                        isAllFieldsFilled = false;
                    }
                }

                // Replaces the per-field flag set in the loop: the result is true only when no
                // field was blank.
                isAllFieldsFilled = pollCounter == editTextsHashMap.size();
                // The bean is overwritten even when some fields were blank, so it then holds only
                // the filled options.
                pollBean.setPollTitles(pollTitleArray);
                pollBean.setPollCount(pollCounter);
            }

        }
        return isAllFieldsFilled;
    }

    /**
     * The position is the row's key, not its index in the layout; keys absent from the maps are
     * skipped without error.
     */
    public void deletePollOption(View pollView, int position) {

        if (optionsLayout != null) {
            optionsLayout.removeView(pollView);
        }

        if (editTextsHashMap != null
                        && editTextsHashMap.containsKey(position)) {
            editTextsHashMap.remove(position);
        }

        if (deleteViewsHashMap != null && deleteViewsHashMap.containsKey(position)) {
            deleteViewsHashMap.remove(position);
        }

        handleDeleteViews();
    }

    /**
     * More than two rows shows every delete icon, and exactly two rows hides them. INVISIBLE keeps
     * the icon's space in the row, and an invisible view takes no clicks. This stops the delete
     * buttons from bringing a poll below two options. Fewer than two rows leaves the icons as they
     * are.
     */
    private void handleDeleteViews() {
        if (deleteViewsHashMap != null) {
            if (deleteViewsHashMap.size() > 2) {
                for (ImageView deleteImage : deleteViewsHashMap.values()) {
                    if (deleteImage != null && deleteImage.getVisibility() != View.VISIBLE) {
                        deleteImage.setVisibility(View.VISIBLE);
                    }
                }
            } else if (deleteViewsHashMap.size() == 2) {
                for (ImageView deleteImage : deleteViewsHashMap.values()) {
                    if (deleteImage != null && deleteImage.getVisibility() == View.VISIBLE) {
                        deleteImage.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Has a side effect: it rewrites the bean's titles and count, so call it before reading the
     * bean.
     */
    public boolean areAllFieldsFilled() {
        areAllFieldsFilled = setTitles();
        return areAllFieldsFilled;
    }

    /**
     * Only overwrites the cached flag; the next areAllFieldsFilled call recomputes it from the
     * fields.
     */
    public void setAreAllFieldsFilled(boolean areAllFieldsFilled) {
        this.areAllFieldsFilled = areAllFieldsFilled;
    }
}
