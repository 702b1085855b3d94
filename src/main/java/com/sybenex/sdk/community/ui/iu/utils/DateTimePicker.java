/*
 * Lets the user pick a date and then a time in two successive dialogs, starting from a given time
 * in milliseconds, and reports the combined result as a Date through a callback. One Calendar is
 * shared by all steps: showDialog loads it, the date listener writes year, month and day and opens
 * the time step, and setTime writes hour and minute and fires the callback. On API 23 the time
 * step is an AlertDialog holding a TimePicker; on other levels it is a TimePickerDialog. release
 * dismisses the tracked dialogs and drops the callback.
 */
package com.sybenex.sdk.community.ui.iu.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker {
    public interface ResultCallback<Result>{
        void onResult(Result result);
    }
    private DatePickerDialog datePickerDialog;
    private ResultCallback<Date> dateResultCallback;

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Only API level 23 (M) takes the AlertDialog route; every other level uses
            // TimePickerDialog, both with the date picker's context.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                showTimePicker(datePicker.getContext());
            } else {
                timePicker(datePicker.getContext());
            }
        }
    };

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            setTime(hour, minute);
        }
    };

    private TimePickerDialog timePickerDialog;

    /**
     * Holds the value being edited; getTime reads it back at any point, including before the user
     * finishes both steps.
     */
    private final Calendar calendar = Calendar.getInstance();

    private void closeDialogs(){
        if(datePickerDialog != null){
            datePickerDialog.dismiss();
            datePickerDialog = null;
        }

        if(timePickerDialog != null){
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
    }

    public ResultCallback<Date> getDateResultCallback() {
        return dateResultCallback;
    }

    public void setDateResultCallback(ResultCallback<Date> dateResultCallback) {
        this.dateResultCallback = dateResultCallback;
    }

    /**
     * True for Samsung devices on API 24 and 25 (N and N_MR1); showDatePicker then wraps the
     * context in a Holo Light dialog theme before building the date dialog.
     */
    private static boolean isBrokenSamsungDevice() {
        return (Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1);
    }

    /**
     * Only hour and minute are replaced, so seconds and milliseconds stay as they were in the time
     * passed to showDialog; for example 10:15:42 changed to 09:30 reports 09:30:42.
     */
    private void setTime(int hourOfDay, int minute){
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        if(dateResultCallback != null) {
            dateResultCallback.onResult(calendar.getTime());
        }
    }

    private void showDatePicker(Context context){
        if(isBrokenSamsungDevice()) {
            context = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
        }
        datePickerDialog = new DatePickerDialog(context, dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void showTimePicker(Context context){
        // This route starts the picker at the current clock time rather than the calendar's time
        // and follows the device's 24-hour setting; cancel just dismisses and fires no callback.
        final Calendar now = Calendar.getInstance();
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(now.get(Calendar.MINUTE));

        new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setView(timePicker)
                .show();
    }

    /**
     * Starts at the calendar's hour and minute in a 12-hour view, since the last argument is
     * false.
     */
    private void timePicker(Context context){
        timePickerDialog = new TimePickerDialog(context, timeSetListener,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        timePickerDialog.show();
    }

    public long getTime(){
        return calendar.getTimeInMillis();
    }

    /**
     * Dialogs tracked from an earlier call are dismissed before the new date dialog opens, so a
     * repeated call does not stack a second date dialog on the first.
     */
    public void showDialog(Context context, long time){
        calendar.setTimeInMillis(time);

        closeDialogs();

        showDatePicker(context);
    }

    /**
     * With the callback cleared, setTime still updates the calendar but reports nothing.
     */
    public void release(){
        closeDialogs();
        dateResultCallback = null;
    }
}
