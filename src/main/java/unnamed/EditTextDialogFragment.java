/*
 * Shows a text entry dialog; the caller passes the starting text and an update flag through
 * newInstance and gets the result back through TextPickerListener. onCreate reads those arguments
 * and the screen density. onCreateView and onViewCreated bind the views, prefill the field only in
 * update mode and pick the clear button's icon from showList. On OK the text goes to the listener
 * either as typed or, when the auto paragraph box is checked, after fitText has inserted line
 * breaks measured with the EditText's own paint and width. The clear button either empties the
 * field or opens a quote picker whose result refills the field in onActivityResult.
 */
package unnamed;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.digitalvideobusinesscardmakes.R;
import com.ui.activity.BaseFragmentActivity;

import java.util.Arrays;
import java.util.List;

public class EditTextDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static String ARG_TEXT = "ip_text";
    public static String ARG_IS_UPDATE = "is_update";
    private static String TAG = "EditTextDialogFragment";
    /**
     * Keep these defaults when no arguments bundle is present, so the field then starts empty.
     */
    boolean isUpdate = false;
    String text = "";
    private EditText inputText;
    private ImageView btnOk, btnClose, btnClear;
    private CheckBox autoParagraphCheckBox;
    private TextView autoParagraphLabel;
    private EditTextDialogFragment.TextPickerListener listener;
    /**
     * Read once when the view is bound, to choose the icon, and again on each click, so it must be
     * set before the dialog's view is created for the icon and the behaviour to match.
     */
    private boolean showList = false;

    public EditTextDialogFragment() {
    }

    /**
     * The arguments bundle is kept when the fragment is re-created. The listener and showList are
     * plain fields and are not kept, so a re-created instance has no listener until setListener is
     * called again.
     */
    public static EditTextDialogFragment newInstance(String text, boolean isUpdate) {
        EditTextDialogFragment fragment = new EditTextDialogFragment();
        Bundle arg = new Bundle();
        arg.putString(ARG_TEXT, text);
        arg.putBoolean(ARG_IS_UPDATE, isUpdate);
        fragment.setArguments(arg);
        return fragment;
    }

    public void setListener(EditTextDialogFragment.TextPickerListener listener) {
        this.listener = listener;
    }

    /**
     * true turns the clear button into the quote list button (BaseFragmentActivity{8}).
     */
    public void setShowList(boolean showList) {
        this.showList = showList;
    }

    /**
     * The dialog only frames the view made in onCreateView.
     */
    @Override
    protected Dialog createDialog(Context context) {
        return new Dialog(context, getTheme());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dispatchClick(dialog, which, null);
    }

    /**
     * Pixels per dp, used by isTextTooLarge for a 12 dp margin; it stays 0, and so gives no
     * margin, if the activity was not alive in onCreate.
     */
    float density = 0f;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            text = bundle.getString(ARG_TEXT);
            isUpdate = bundle.getBoolean(ARG_IS_UPDATE);
        }

        Log.i(TAG, "is_update: " + isUpdate + "\ttext: " + text);

        if (AppUtils2.isContextAlive(getActivity())) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            density = displayMetrics.density;
            Log.i(TAG, "onCreate: density : " + density);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_dialog_edit_text_picker, container, false);
        inputText = view.findViewById(R.id.ipText);
        btnOk = view.findViewById(R.id.btnOk);
        btnClear = view.findViewById(R.id.btnClear);
        btnClose = view.findViewById(R.id.btnClose);
        autoParagraphCheckBox = view.findViewById(R.id.isAutoParagraph);
        autoParagraphLabel = view.findViewById(R.id.txtAutoParagraph);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputText.requestFocus();
        // The text is shown only in update mode; a new entry always starts with an empty field
        // even if text was passed.
        if (isUpdate) inputText.setText(text);
        Log.e(TAG, "isShowList: " + showList);
        if (showList) {
            btnClear.setImageResource(R.drawable.ic_quote_list);
        } else {
            btnClear.setImageResource(R.drawable.obgallerylib_ic_delete);
        }
        btnOk.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        autoParagraphLabel.setOnClickListener(this);
    }

    @Override
    public void show(FragmentManager manager, String s) {
        Log.i(TAG, "show: ");
        // Commits the add directly instead of calling the base show; any throwable from the
        // transaction, such as one raised after the state was saved, is swallowed and reported
        // through AppUtils2.logException.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, s);
            ft.commit();
        } catch (Throwable e) {
            AppUtils2.logException(
                    new Throwable("Can not perform this action after onSaveInstanceState : Issue Resolve"));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.black_70_per)));
                // Keeps the keyboard open together with the focus requested in onViewCreated, so
                // typing can start at once.
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String finalMessage = "";
        switch (id) {
            case R.id.txtAutoParagraph:
                autoParagraphCheckBox.setChecked(!autoParagraphCheckBox.isChecked());
                break;
            case R.id.btnClose:
                // The listener hears about the cancel before the dialog is dismissed.
                if (listener != null) listener.onCancel();
                try {
                    if (getDialog() != null && getDialog().isShowing()) {
                        getDialog().dismiss();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            case R.id.btnOk:
                // The listener is told only when the field is not empty, but the dialog is
                // dismissed in every case, so an empty OK acts like a silent close.
                if (listener != null && inputText.getText().length() > 0) {
                    if (autoParagraphCheckBox.isChecked()) {
                        finalMessage = fitText(inputText, inputText.getText().toString());
                    } else {
                        finalMessage = inputText.getText().toString();
                    }

                    Log.i(TAG, "onClick: formated String" + finalMessage);
                    listener.onTextPicked(isUpdate, finalMessage);
                }
                try {
                    if (getDialog() != null && getDialog().isShowing()) {
                        getDialog().dismiss();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            case R.id.btnClear:
                // In list mode the quote picker opens with request code 523, which
                // onActivityResult matches; otherwise the field is just emptied.
                if (showList) {
                    if (AppUtils2.isContextAlive(getActivity())) {

                        Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
                        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 8);
                        startActivityForResult(intent, 523);
                    }
                } else {
                    inputText.setText("");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted here as long as data is present, so the field is replaced
        // with whatever the selected_quote extra holds.
        if (requestCode == 523) {
            if (data != null) {
                inputText.setText(data.getStringExtra("selected_quote"));
                Log.i(TAG, "Result Quote :" + data.getStringExtra("selected_quote"));
            }
        }
    }


    // Inserts line breaks so that every line fits the width of the given EditText.
    private String fitText(EditText editText, String message) {
        Log.i(TAG, "fitString: Default String : " + message);
        StringBuilder finalMessage = new StringBuilder();
        // Text that already fits in one line is returned unchanged. For example, with a 600 px
        // wide field and density 2, anything narrower than 576 px skips all the splitting below.
        if (isTextTooLarge(editText, message)) {
            Log.i(TAG, "fitString: isTooLarge 1 : true");
            // String.split drops trailing empty entries, so line breaks at the very end of the
            // message produce no entries here.
            List<String> stringList = Arrays.asList(message.split("\n"));
            Log.i(TAG, "fitString: stringList" + stringList);

            if (stringList == null || stringList.size() <= 0) {
                Log.e(TAG, "fitString: stringList is Null or Empty.");
                return finalMessage.append("").toString();
            }

            for (int i = 0; i < stringList.size(); i++) {
                // An empty line is kept as a blank line by the else branch, which appends only a
                // line break.
                if (stringList.get(i) != null && !stringList.get(i).isEmpty()) {
                    if (isTextTooLarge(editText, stringList.get(i))) {
                        Log.i(TAG, "fitString: isTooLarge 2 : " + stringList.get(i) + " == true");
                        // Only lines too wide for the field are broken at spaces; lines that fit
                        // are copied whole, with a line break after every line except the last.
                        List<String> wordList = Arrays.asList(stringList.get(i).split(" "));
                        Log.i(TAG, "fitString: wordList" + wordList);

                        if (wordList == null || wordList.size() <= 0) {
                            Log.e(TAG, "fitString: wordList is Null or Empty.");
                            continue;
                        }

                        Log.i(TAG, "fitString: wordList : " + wordList.size());
                        StringBuilder temp = new StringBuilder();
                        for (int j = 0; j < wordList.size(); j++) {
                            if (wordList.get(j) != null && !wordList.get(j).isEmpty()) {

                                // A single word wider than the field is cut into pieces by
                                // splitWordToFit. If words are already pending on the current
                                // line, that line is closed first so the pieces start on a fresh
                                // line.
                                if (isTextTooLarge(editText, wordList.get(j))) {
                                    Log.i(TAG, "fitString: isTooLarge 3 : " + wordList.get(j) + " == true");
                                    String fitCharacter = splitWordToFit(editText, wordList.get(j));
                                    if (temp.length() > 0) {
                                        finalMessage.append("\n");
                                        temp.setLength(0);
                                    }

                                    Log.i(TAG, "fitString: fitCharacter == " + fitCharacter);
                                    // No line break is added after the very last word of the last
                                    // line, so the result never ends with an extra break.
                                    if (j == wordList.size() - 1 && i == stringList.size() - 1) {
                                        finalMessage.append(fitCharacter);
                                    } else {
                                        finalMessage.append("" + fitCharacter + "\n");
                                    }
                                } else {
                                    // temp holds the current output line as it would be measured,
                                    // including the space before each word but the first.
                                    String word = (j == 0) ? wordList.get(j) : " " + wordList.get(j);
                                    temp.append(word);
                                    Log.i(TAG, "fitString: temp : " + temp);
                                    Log.i(TAG, "fitString: lastWord : " + word);
                                    // When the word makes the line too wide, a new line is started
                                    // with just that word. For example, if "hello world" fits but
                                    // "hello world again" does not, the words are appended as
                                    // "hello", " world" and then "\nagain".
                                    if (isTextTooLarge(editText, temp.toString())) {
                                        temp.setLength(0);
                                        temp.append(word);
                                        if (j == wordList.size() - 1 && i != stringList.size() - 1) {
                                            Log.i(TAG, "fitString: ###### 1");
                                            finalMessage.append("\n" + word.trim() + "\n");
                                        } else {
                                            Log.i(TAG, "fitString: ###### 2");
                                            finalMessage.append("\n" + word.trim());
                                        }
                                    } else {
                                        // The last word of any line but the last gets a trailing
                                        // break so the next source line starts on its own line.
                                        if (j == wordList.size() - 1 && i != stringList.size() - 1) {
                                            Log.i(TAG, "fitString: ###### 3");
                                            finalMessage.append(word + "\n");
                                        } else {
                                            Log.i(TAG, "fitString: ###### 4");
                                            finalMessage.append(word);
                                        }
                                    }
                                    Log.i(TAG, "fitString: finalMessage : " + finalMessage);
                                }
                            } else {
                                // Runs of spaces yield empty words; each one is kept as a single
                                // space.
                                Log.e(TAG, "fitString: Word is Null or Empty.");
                                finalMessage.append(" ");
                            }
                        }
                    } else {
                        Log.i(TAG, "fitString: isTooLarge 2 : " + stringList.get(i) + " == false");
                        if (i == stringList.size() - 1) {
                            finalMessage.append(stringList.get(i));
                        } else {
                            finalMessage.append(stringList.get(i) + "\n");
                        }
                    }
                } else {
                    Log.e(TAG, "fitString: Line is Null or Empty.");
                    finalMessage.append(stringList.get(i) + "\n");
                }
            }
        } else {
            Log.i(TAG, "fitString: isTooLarge : false");
            // The early return covers only the case where nothing needed splitting.
            finalMessage.append(message);
            return finalMessage.toString();
        }
        return finalMessage.toString();
    }

    // Breaks a single word that is wider than the EditText into several lines.
    public String splitWordToFit(EditText editText, String message) {
        Log.i(TAG, "fitCharacter2: Default Word : " + message);
        StringBuilder result = new StringBuilder();
        int startIndex = 0;
        int endIndex = 1;
        while (true) {
            // The message must be non-empty, because the first substring takes one character;
            // fitText only passes non-empty words.
            String tempSplitWord = message.substring(startIndex, endIndex);
            Log.i(TAG, "fitCharacter2: startIndex : " + startIndex + " endIndex : " + endIndex + " tempSplitWord : " + tempSplitWord);
            // A span of one character is never counted as too large, so a single character wider
            // than the field still forms a piece and the loop always moves forward.
            if (endIndex - startIndex > 1 && isTextTooLarge(editText, tempSplitWord)) {
                endIndex--;
                String splitWord = message.substring(startIndex, endIndex);
                Log.i(TAG, "ELSE fitCharacter2: startIndex : " + startIndex + " endIndex : " + endIndex + " splitWord : " + splitWord);
                // Stepping back one character gives the longest span found to fit. For example, if
                // three characters fit, "ABCDEFG" becomes "ABC\nDEF\nG".
                if (endIndex - startIndex == 1 || !isTextTooLarge(editText, splitWord)) {
                    result.append(splitWord + "\n");
                }
                startIndex = endIndex;
                endIndex++;
                Log.i(TAG, "ELSE fitCharacter2: startIndex : " + startIndex + " endIndex : " + endIndex);
            } else {
                // The span grows one character at a time until it overflows or reaches the end,
                // where the remainder is appended without a trailing break.
                if (endIndex < message.length()) {
                    endIndex++;
                    Log.i(TAG, "IF fitCharacter2: endIndex < message.length() " + endIndex + " < " + message.length());
                } else {
                    result.append(tempSplitWord);
                    Log.i(TAG, "IF RETURN RESULT : " + result.toString());
                    return result.toString();
                }
            }
        }
    }

    private boolean isTextTooLarge(EditText editText, String newText) {
        if (editText != null && editText.getPaint() != null) {
            float textWidth = editText.getPaint().measureText(newText);
            Log.i(TAG, "isTooLarge:newText : " + newText + " textWidth : " + textWidth + " EditText Width : " + editText.getMeasuredWidth());
            // A string counts as too large once its width reaches the measured width minus 12 dp;
            // with width 600 and density 2 the limit is 576 px. Before the view is measured the
            // width is 0, so every string counts as too large. A missing view or paint counts as
            // fitting.
            return textWidth >= (editText.getMeasuredWidth() - (density * 12));
        }
        return false;
    }


    /**
     * The first parameter of onTextPicked receives the isUpdate flag from the dialog's arguments.
     */
    public interface TextPickerListener {
        void onTextPicked(boolean id, String text);

        void onCancel();
    }
}
