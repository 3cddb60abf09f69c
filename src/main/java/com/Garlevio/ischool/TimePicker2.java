package com.Garlevio.ischool;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tests' reminder time ("t_time"); it works as TimePreference does for the homework one.
 */
public class TimePicker2 extends TimePreference {

    public TimePicker2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
