/*
 * Gates an action behind a full-screen puzzle in which four randomly drawn digits are shown as
 * words and typed back through an on-screen number pad into four fields. show reports success at
 * once when a verified flag is already stored, and otherwise refreshes the puzzle and displays it.
 * Pad clicks write into the focused field, move focus forward and then validate, and key releases
 * also validate. Once all four fields hold text, the entries are turned back into words and
 * compared with the shown words; the result is stored and sent to the listener, and the dialog
 * closes either way.
 */
package com.braletra.smacx.listeners.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.MixpannelAnalyticsHelper;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.listeners.ParentalCheckInterface;

import java.util.Random;

/**
 * Acts as its own click listener for all ten number keys, so onClick tells them apart by view id.
 */
public class ParentalCheckDialog extends Dialog implements View.OnClickListener {

    /**
     * Member variables.
     */
    private TextView   mFirstDigitWord;

    private TextView   mSecondDigitWord;

    private TextView   mThirdDigitWord;

    private TextView   mFourthDigitWord;

    /**
     * Entry fields are filled in order, and a pad press replaces the focused field's text rather
     * than appending, so after pad input each holds one key's string.
     */
    private EditText   mFirstDigitEntered;

    private EditText   mSecondDigitEntered;

    private EditText   mThirdDigitEntered;

    private EditText   mFourthDigitEntered;

    private Context    mContext;

    /**
     * One key per digit; their ids are the case labels in onClick.
     */
    private ImageView  mZeroView;

    private ImageView  mOneView;

    private ImageView  mTwoView;

    private ImageView  mThreeView;

    private ImageView  mFourView;

    private ImageView  mFiveView;

    private ImageView  mSixView;

    private ImageView  mSevenView;

    private ImageView  mEightView;

    private ImageView  mNineView;

    /**
     * Receives the verification result; it may be null, in which case results are only stored
     * through AppPropertiesUtil.
     */
    private ParentalCheckInterface mListener;

    private MixpannelAnalyticsHelper mMixPanel;



    /**
     * Constructor to create the dialog.
     *
     * @param context {@link Context}.
     *
     */
    public ParentalCheckDialog(Context context, ParentalCheckInterface listener) {
        // The layout must be set before initializeViews, because findViewById searches the content
        // view.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.parentalcheck_dialog);
        // The soft keyboard is kept hidden so digits come from the dialog's own number pad.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mContext = context;
        mListener = listener;
        // The later string lookups also check mContext and skip their step when it is null.
        if (mContext != null) {
            mMixPanel = new MixpannelAnalyticsHelper(mContext);
        }
        // keyListener is already set here though it is declared lower in the class, because
        // instance field initializers run before the constructor body.
        initializeViews();
    }

    /**
     * This method will initialize the UI components and set the listener.
     */
    private void initializeViews() {
        mFirstDigitWord = (TextView) findViewById(R.id.firstDigit);
        mSecondDigitWord = (TextView) findViewById(R.id.secondDigit);
        mThirdDigitWord = (TextView) findViewById(R.id.thirdDigit);
        mFourthDigitWord = (TextView) findViewById(R.id.fourthDigit);

        mFirstDigitEntered = (EditText) findViewById(R.id.firstNumber);
        mSecondDigitEntered = (EditText) findViewById(R.id.secondNumber);
        mThirdDigitEntered = (EditText) findViewById(R.id.thirdNumber);
        mFourthDigitEntered = (EditText) findViewById(R.id.fourthNumber);


        // Key releases in any field also trigger validation, covering text entered through key
        // events rather than the pad.
        mFirstDigitEntered.setOnKeyListener(keyListener);
        mSecondDigitEntered.setOnKeyListener(keyListener);
        mThirdDigitEntered.setOnKeyListener(keyListener);
        mFourthDigitEntered.setOnKeyListener(keyListener);

        mZeroView = (ImageView) findViewById(R.id.numberZero);
        mOneView = (ImageView) findViewById(R.id.numberOne);
        mTwoView = (ImageView) findViewById(R.id.numberTwo);
        mThreeView = (ImageView) findViewById(R.id.numberThree);
        mFourView = (ImageView) findViewById(R.id.numberFour);
        mFiveView = (ImageView) findViewById(R.id.numberFive);
        mSixView = (ImageView) findViewById(R.id.numberSix);
        mSevenView = (ImageView) findViewById(R.id.numberSeven);
        mEightView = (ImageView) findViewById(R.id.numberEight);
        mNineView = (ImageView) findViewById(R.id.numberNine);

        mZeroView.setOnClickListener(this);
        mOneView.setOnClickListener(this);
        mTwoView.setOnClickListener(this);
        mThreeView.setOnClickListener(this);
        mFourView.setOnClickListener(this);
        mFiveView.setOnClickListener(this);
        mSixView.setOnClickListener(this);
        mSevenView.setOnClickListener(this);
        mEightView.setOnClickListener(this);
        mNineView.setOnClickListener(this);

        // A touch that no child view consumes reaches this listener and closes the dialog without
        // calling the listener, so nothing is stored; returning true consumes it.
        RelativeLayout parentCheckDialogLayout = (RelativeLayout) findViewById(R.id.parentalcheck_dialog);
        parentCheckDialogLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
    }

    /**
     * On clicking numbers in number pad, this method will be called.
     * 
     * @param v the clicked number view
     */
    public void onClick(final View v) {
        // Looked up before the switch so the key's string goes into the field focused at click
        // time; when no field has focus it is null and no text is written.
        final EditText focusedEditText = getFocusedEditeText();

        // Each case writes the matching digit string resource into the focused field, replacing
        // any earlier text.
        switch (v.getId()) {
        case R.id.numberZero:
            if (focusedEditText != null && mContext != null) {
                focusedEditText.setText(mContext.getResources().getString(R.string.zero_num));
            }
            break;
        case R.id.numberOne:
            if (focusedEditText != null && mContext != null) {
                focusedEditText.setText(mContext.getResources().getString(R.string.one_num));
            }
            break;
        case R.id.numberTwo:
            if (focusedEditText != null && mContext != null) {
                focusedEditText.setText(mContext.getResources().getString(R.string.two_num));
            }
            break;
        case R.id.numberThree:
            if (focusedEditText != null && mContext != null) {
                focusedEditText.setText(mContext.getResources().getString(R.string.three_num));
            }
            break;
        case R.id.numberFour:
            if (focusedEditText != null && mContext != null) {
                focusedEditText.setText(mContext.getResources().getString(R.string.four_num));
            }
            break;
        case R.id.numberFive:
            if (focusedEditText != null && mContext != null) {
                focusedEditText.setText(mContext.getResources().getString(R.string.five_num));
            }
            break;
        case R.id.numberSix:
            if (focusedEditText != null && mContext != null) {
                focusedEditText.setText(mContext.getResources().getString(R.string.six_num));
            }
            break;
        case R.id.numberSeven:
            if (focusedEditText != null && mContext != null) {
                focusedEditText.setText(mContext.getResources().getString(R.string.seven_num));
            }
            break;
        case R.id.numberEight:
            if (focusedEditText != null && mContext != null) {
                focusedEditText.setText(mContext.getResources().getString(R.string.eight_num));
            }
            break;
        case R.id.numberNine:
            if (focusedEditText != null && mContext != null) {
                focusedEditText.setText(mContext.getResources().getString(R.string.nine_num));
            }
            break;
        default:
            break;
        }
        // Focus moves before validation runs; a press in the fourth field leaves focus there, and
        // that press is the one that lets validation see all four fields filled, e.g. pressing 4,
        // 0, 7, 1 fills fields one to four and the fourth press triggers the check.
        shiftFocus();
        validateAndDismiss();
    }

    /**
     * Get the edittext which is having focus.
     * 
     * @return {@link EditText}
     */
    private EditText getFocusedEditeText() {
        // Fields are tested first to fourth, so the first focused one wins; null when none has
        // focus.
        EditText focusedEditText = null;
        if (mFirstDigitEntered != null && mFirstDigitEntered.hasFocus()) {
            focusedEditText = mFirstDigitEntered;
        } else if (mSecondDigitEntered != null && mSecondDigitEntered.hasFocus()) {
            focusedEditText = mSecondDigitEntered;
        } else if (mThirdDigitEntered != null && mThirdDigitEntered.hasFocus()) {
            focusedEditText = mThirdDigitEntered;
        } else if (mFourthDigitEntered != null && mFourthDigitEntered.hasFocus()) {
            focusedEditText = mFourthDigitEntered;
        }
        return focusedEditText;
    }

    /**
     * Shift focus from one edittext to another edittext.
     */
    private void shiftFocus() {
        // Each branch moves focus one field forward; with the fourth field or no field focused,
        // focus stays where it is.
        if (mFirstDigitEntered != null && mFirstDigitEntered.hasFocus()) {
            mSecondDigitEntered.requestFocus();
        } else if (mSecondDigitEntered != null && mSecondDigitEntered.hasFocus()) {
            mThirdDigitEntered.requestFocus();
        } else if (mThirdDigitEntered != null && mThirdDigitEntered.hasFocus()) {
            mFourthDigitEntered.requestFocus();
        } else if (mFourthDigitEntered != null && mFourthDigitEntered.hasFocus()) {

        }
    }

    /**
     * Show parentalcheck dialog.
     */
    public void show() {
        // A stored verified flag short-circuits the check: the listener hears true at once and the
        // dialog is not shown. A failed check stores false, after which show displays the dialog
        // again.
        if (AppPropertiesUtil.isParentalCheckVerified()) {
            if (mListener != null) {
                mListener.parentalCheckStatus(true);
            }
        } else {
            // The puzzle is regenerated and the fields emptied before each display, so every
            // showing asks for freshly drawn digits.
            resetViews();
            super.show();
        }
    }

    /**
     * Upon everytime of show dialog, reset the dialog.
     */
    private void resetViews() {
        generateDigitsAndFillWithWords();
        resetEditTextsForEnteringDigits();
    }

    /**
     * Generate random digits and fill the textviews with the equivalent words.
     */
    private void generateDigitsAndFillWithWords() {
        // A new Random per call, with four independent draws, so repeated digits are possible.
        Random generator = new Random();
        int randomDigit;
        String randomDigitAsWord;
        // nextInt(9) returns a value from 0 through 8.
        randomDigit = generator.nextInt(9);
        randomDigitAsWord = getWord(randomDigit);
        // If no word comes back, as when mContext is null, the label keeps whatever text it had.
        if (randomDigitAsWord != null && mFirstDigitWord != null) {
            mFirstDigitWord.setText(randomDigitAsWord);
        }

        randomDigit = generator.nextInt(9);
        randomDigitAsWord = getWord(randomDigit);
        if (randomDigitAsWord != null && mSecondDigitWord != null) {
            mSecondDigitWord.setText(randomDigitAsWord);
        }

        randomDigit = generator.nextInt(9);
        randomDigitAsWord = getWord(randomDigit);
        if (randomDigitAsWord != null && mThirdDigitWord != null) {
            mThirdDigitWord.setText(randomDigitAsWord);
        }

        randomDigit = generator.nextInt(9);
        randomDigitAsWord = getWord(randomDigit);
        if (randomDigitAsWord != null && mFourthDigitWord != null) {
            mFourthDigitWord.setText(randomDigitAsWord);
        }
    }

    /**
     * Get the equivalent word for the input digit.
     * 
     * @param digit
     * @return {@link String}.
     */
    private String getWord(final int digit) {
        // Maps 0 to 9 to their word string resources; any other value, or a null context, gives
        // null. validateAndDismiss applies the same mapping to the entered digits, so both sides
        // of the comparison are resource strings.
        String word = null;
        switch (digit) {
        case 0:
            if (mContext != null) {
                word = mContext.getResources().getString(R.string.zero);
            }
            break;
        case 1:
            if (mContext != null) {
                word = mContext.getResources().getString(R.string.one_txt);
            }
            break;
        case 2:
            if (mContext != null) {
                word = mContext.getResources().getString(R.string.two_txt);
            }
            break;
        case 3:
            if (mContext != null) {
                word = mContext.getResources().getString(R.string.three_txt);
            }
            break;
        case 4:
            if (mContext != null) {
                word = mContext.getResources().getString(R.string.four_txt);
            }
            break;
        case 5:
            if (mContext != null) {
                word = mContext.getResources().getString(R.string.five_txt);
            }
            break;
        case 6:
            if (mContext != null) {
                word = mContext.getResources().getString(R.string.six_txt);
            }
            break;
        case 7:
            if (mContext != null) {
                word = mContext.getResources().getString(R.string.seven_txt);
            }
            break;
        case 8:
            if (mContext != null) {
                word = mContext.getResources().getString(R.string.eight_txt);
            }
            break;
        case 9:
            if (mContext != null) {
                word = mContext.getResources().getString(R.string.nine_txt);
            }
            break;
        default:
            break;
        }
        return word;
    }

    /**
     * Reset the edittexts which is used to enter digits.
     */
    private void resetEditTextsForEnteringDigits() {
        if (mFirstDigitEntered != null) {
            mFirstDigitEntered.setText("");
        }
        if (mSecondDigitEntered != null) {
            mSecondDigitEntered.setText("");
        }
        if (mThirdDigitEntered != null) {
            mThirdDigitEntered.setText("");
        }
        if (mFourthDigitEntered != null) {
            mFourthDigitEntered.setText("");
        }
        // Focus returns to the first field so the next pad press fills it and shiftFocus walks
        // forward from there.
        if (mFirstDigitEntered != null) {
            mFirstDigitEntered.requestFocus();
        }
    }

    /**
     * This method will check whether the input numbers and the equivalent words are correct or not.
     * 
     */
    private void validateAndDismiss() {
        try {
            String firstEnteredDigitAsWord;
            String secondEnteredDigitAsWord;
            String thirdEnteredDigitAsWord;
            String fourthEnteredDigitAsWord;
            int digit;
            boolean isCorrect = false;
            // The nested checks make this return without effect until all four fields hold text;
            // it runs after every pad click and key release, so partial entry does nothing.
            if (mFirstDigitEntered != null && mFirstDigitEntered.getText().toString().length() > 0) {
                if (mSecondDigitEntered != null && mSecondDigitEntered.getText().toString().length() > 0) {
                    if (mThirdDigitEntered != null && mThirdDigitEntered.getText().toString().length() > 0) {
                        if (mFourthDigitEntered != null && mFourthDigitEntered.getText().toString().length() > 0) {

                            // Each entry is parsed with Utils.intValueOf and mapped through
                            // getWord, so the check is word against word: a shown word drawn from
                            // digit 3 matches an entry that parses to 3.
                            digit = Utils.intValueOf(mFirstDigitEntered.getText().toString());
                            firstEnteredDigitAsWord = getWord(digit);
                            digit = Utils.intValueOf(mSecondDigitEntered.getText().toString());
                            secondEnteredDigitAsWord = getWord(digit);
                            digit = Utils.intValueOf(mThirdDigitEntered.getText().toString());
                            thirdEnteredDigitAsWord = getWord(digit);
                            digit = Utils.intValueOf(mFourthDigitEntered.getText().toString());
                            fourthEnteredDigitAsWord = getWord(digit);

                            if (mFirstDigitWord != null && mSecondDigitWord != null && mThirdDigitWord != null
                                    && mFourthDigitWord != null) {
                                if (mFirstDigitWord.getText().toString() != null
                                        && mSecondDigitWord.getText().toString() != null
                                        && mThirdDigitWord.getText().toString() != null
                                        && mFourthDigitWord.getText().toString() != null) {
                                    // All four positions must match in order, so a correct digit
                                    // in the wrong field fails the check.
                                    if (mFirstDigitWord.getText().toString().equals(firstEnteredDigitAsWord)
                                            && mSecondDigitWord.getText().toString().equals(secondEnteredDigitAsWord)
                                            && mThirdDigitWord.getText().toString().equals(thirdEnteredDigitAsWord)
                                            && mFourthDigitWord.getText().toString().equals(fourthEnteredDigitAsWord)) {
                                        // Success is reported to the listener, then stored so
                                        // later show calls skip the dialog, and then the dialog
                                        // closes.
                                        isCorrect = true;
                                        if (mListener != null) {
                                            mListener.parentalCheckStatus(isCorrect);
                                        }
                                        AppPropertiesUtil.setParentalCheckVerified(true);

                                        dismiss();

                                    } else {
                                        // A mismatch shows a short toast, reports false, stores
                                        // false and closes the dialog; the next show draws new
                                        // digits.
                                        isCorrect = false;
                                        if (mContext != null) {
                                            Toast.makeText(mContext,
                                                           mContext.getResources().getString(R.string.verification_failed),
                                                           Toast.LENGTH_SHORT).show();
                                        }
                                        if (mListener != null) {
                                            mListener.parentalCheckStatus(isCorrect);
                                        }
                                        AppPropertiesUtil.setParentalCheckVerified(false);
                                        dismiss();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * On back-pressing, perform the normal operation.
     */
    @Override
    public void onBackPressed() {
        // Uses Dialog's default back handling; the listener is not called here and the stored flag
        // is unchanged.
        super.onBackPressed();
    }

    /**
     * Validates the entered digits whenever a key is released.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        // Validation runs on key release only, so one key press triggers one check rather than
        // two.
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                validateAndDismiss();
            }
            // Returning false leaves the key to the field's own handling.
            return false;
        }
    };

}
