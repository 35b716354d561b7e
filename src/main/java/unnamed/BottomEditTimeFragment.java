/*
 * Bottom sheet for editing a start and an end time as hour, minute and second fields.
 * onCreateDialog fills the fields from the START_TIME, END_TIME and END_DURATION millisecond
 * arguments and keeps the sheet from being hidden. Pressing OK, or the keyboard's done action on
 * the last field, runs submitTimes, which rebuilds both times in milliseconds and checks them with
 * validateTimes against the duration. Only on success are the times reported to the callback and
 * the sheet dismissed; a failed check shows a toast and leaves the sheet open.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.reflect.Field;

public class BottomEditTimeFragment extends BaseBottomSheetDialogFragment
    implements View.OnClickListener {
  private Button okButton;
  private EditText startMinuteField, startSecondField;
  private EditText endMinuteField, endSecondField;
  private EditText startHoursField, endHoursField;
  /**
   * Upper limit in milliseconds for both times, taken from END_DURATION; without arguments it
   * stays 0, so any positive end time then fails validation.
   */
  private long duration;
  private FileOperationListener callback;

  public void setCallback(FileOperationListener callback) {
    this.callback = callback;
  }

  @Override public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
    View contentView =
        View.inflate(getContext(), R.layout.obaudiopicker_layout_adjustment_time, null);

    dialog.setContentView(contentView);
    startMinuteField = ((EditText) contentView.findViewById(R.id.editStartMinute));
    startSecondField = ((EditText) contentView.findViewById(R.id.editStartSecond));
    endMinuteField = ((EditText) contentView.findViewById(R.id.editEndMinute));
    endSecondField = ((EditText) contentView.findViewById(R.id.editEndSecond));
    startHoursField = ((EditText) contentView.findViewById(R.id.editStartHours));
    endHoursField = ((EditText) contentView.findViewById(R.id.editEndHours));
    okButton = ((Button) contentView.findViewById(R.id.btnOk));
    okButton.setOnClickListener(this);

    if (getArguments() != null) {
      long start_time = getArguments().getLong("START_TIME");
      Log.i("BottomEditTimeFragment", "[onCreateDialog] start_time_millisecond " + start_time);
      duration = getArguments().getLong("END_DURATION");
      Log.i("BottomEditTimeFragment", "[onCreateDialog]duration" + duration);
      // Milliseconds are split into whole hours, minutes within the hour and seconds within the
      // minute; for example, 3725500 ms gives 3725 s, then 1 h, 62 % 60 = 2 min and 5 s, with the
      // leftover 500 ms dropped.
      long start_seconds = start_time / 1000;
      int start_hours = (int) (start_seconds / 3600);
      int start_minute = (int) ((start_seconds / 60) % 60);
      int start_second = (int) (start_seconds % 60);
      Log.i("BottomEditTimeFragment",
          "onCreateDialog() hours: " + start_hours + "\t minute:" + start_minute + "\tsecond:"
              + start_second);
      startHoursField.setText(String.format(getString(R.string.obaudiopicker_format_time),
          start_hours));
      startMinuteField.setText(String.format(getString(R.string.obaudiopicker_format_time),
          start_minute));
      startSecondField.setText(String.format(getString(R.string.obaudiopicker_format_time),
          start_second));

      long end_time = getArguments().getLong("END_TIME");
      Log.i("BottomEditTimeFragment", "[onCreateDialog] endTime:" + end_time);
      long end_seconds = end_time / 1000;
      int end_hours = (int) (end_seconds / 3600);
      int end_minute = (int) ((end_seconds / 60) % 60);
      int end_second = (int) (end_seconds % 60);
      endHoursField.setText(String.format(getString(R.string.obaudiopicker_format_time),
          end_hours));
      endMinuteField.setText(String.format(getString(R.string.obaudiopicker_format_time),
          end_minute));
      endSecondField.setText(String.format(getString(R.string.obaudiopicker_format_time),
          end_second));
      Log.i("BottomEditTimeFragment",
          "onCreateDialog() hours: " + end_hours + " minute:" + end_minute + "second:" + end_second);
    }

    try {
      Log.i("BottomEditTimeFragment", "dragging()");
      // The dialog's BottomSheetBehavior is read by reflection from a declared field named
      // "behavior", and setHideable(false) stops the sheet from being dragged away. If the field
      // is not found or cannot be read, the exception is only printed and the sheet keeps its
      // default behavior.
      Field mBehaviorField = dialog.getClass().getDeclaredField("behavior");
      mBehaviorField.setAccessible(true);
      BottomSheetBehavior<FrameLayout> behavior =
          (BottomSheetBehavior<FrameLayout>) mBehaviorField.get(dialog);
      behavior.setHideable(false);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    // Done on the end-second field, the last of the six, submits the same way the OK button does.
    endSecondField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          submitTimes();
          return true;
        }
        return false;
      }
    });
    return dialog;
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.btnOk) {
      Log.i("BottomEditTimeFragment", "onClick()");
      submitTimes();
    }
  }

  /**
   * Does nothing, not even validation, when no callback is set. Each time is built from its three
   * field texts with MediaUtils and converted to milliseconds before the comparison.
   */
  private void submitTimes() {
    if (callback != null) {
      String start_time =
          MediaUtils.joinWithColons(startHoursField.getText().toString(), startMinuteField.getText().toString(),
              startSecondField.getText().toString());
      Log.i("BottomEditTimeFragment", "[performActionDone] Start_time:" + start_time);
      long start_duration = MediaUtils.parseTimeToMillis(start_time);

      String end_time = MediaUtils.joinWithColons(endHoursField.getText().toString(),
          endMinuteField.getText().toString(), endSecondField.getText().toString());
      long end_duration = MediaUtils.parseTimeToMillis(end_time);
      Log.i("BottomEditTimeFragment", "[performActionDone] End_time:" + end_time);

      if (validateTimes(start_duration, end_duration, this.duration)) {
        Log.i("BottomEditTimeFragment",
            "performActionDone()--> end duration>" + end_duration + " start duration>"
                + start_duration);
        // Allowing state loss lets the sheet close even after its state has already been saved.
        callback.onProgress(start_duration, end_duration);
        dismissAllowingStateLoss();
      }
    }
  }

  /**
   * The checks run in this order and stop at the first failure: equal times, then either time
   * beyond the duration, then an end before the start. With a 60000 ms duration, start 10000 and
   * end 10000 fails the first check, end 70000 fails the second, and start 30000 with end 20000
   * fails the third.
   */
  private boolean validateTimes(long start_duration, long end_duration, long duration) {
    Log.i("BottomEditTimeFragment",
        "validateTimeFormat(): ends-> " + end_duration + " starts-> " + start_duration
            + " duration->"
            + duration);
    // The formatted duration is inserted into the out-of-range message.
    String d = MediaUtils.formatDurationMillis(duration);
    String msg = "";
    long diff_time = end_duration - start_duration;
    if (diff_time == 0) {
      Log.i("BottomEditTimeFragment", "validateTimeFormat()" + diff_time);
      msg = getString(R.string.obaudiopicker_err_time_enter);
      Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
      return false;
    }
    if (end_duration > duration || start_duration > duration) {
      Toast.makeText(context,
          String.format(getString(R.string.obaudiopicker_err_time_end_song_duration), d),
          Toast.LENGTH_SHORT).show();
      return false;
    }
    if (end_duration < start_duration) {
      msg = getString(R.string.obaudiopicker_err_time_enter);
      Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
      return false;
    }
    return true;
  }
}
