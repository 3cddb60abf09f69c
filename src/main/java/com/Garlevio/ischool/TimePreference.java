package com.Garlevio.ischool;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * Dialog preference that edits a time of day. It opens on the stored "H:mm" value, "16:00" when
 * nothing is stored, and the positive button stores the picked time back in the same form, which
 * MainActivity.onStop splits on ":" to set the reminder alarm.
 */
public class TimePreference extends DialogPreference {

    private TimePicker picker;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set the text buttons
        setPositiveButtonText(MainActivity.getC().getString(R.string.set));
        setNegativeButtonText(MainActivity.getC().getString(R.string.cancel));
    }

    @Override
    protected View onCreateDialogView() {
        // Create the time picker
        picker = new TimePicker(getContext());

        // Return the time picker to be set as this Dialog's view
        return (picker);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Set the picker to the stored time
        String[] parts = getPersistedString("16:00").split(":");
        picker.setCurrentHour(Integer.parseInt(parts[0]));
        picker.setCurrentMinute(Integer.parseInt(parts[1]));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // If the positive button was clicked, record the state of the picker as "H:mm"
        if (positiveResult) {
            int minute = picker.getCurrentMinute();
            String time = picker.getCurrentHour() + ":" + (minute < 10 ? "0" : "") + minute;
            if (callChangeListener(time)) {
                persistString(time);
            }
        }
    }
}
