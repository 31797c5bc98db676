/*
 * Compound date input that shows the chosen date as text under a label and opens a
 * DatePickerDialog when tapped. Its child views are looked up in onFinishInflate, so the view has
 * to be inflated from a layout holding the label and textview ids before any setter that touches
 * them is used. A picked date goes through onDateSetListener, which stores it with setDate and
 * then notifies the optional DateSetListener.
 */
package com.zalribex.ismygym.partials;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateField extends LinearLayout {

    private SimpleDateFormat mDateFormatter;
    private TextView mLabel;
    private TextView mTextView;

    private Date mCurrentDate;

    private DateSetListener dateSetListener;

    public DateField(Context context) {
        super(context);
    }

    public DateField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLabel = (TextView) findViewById(R.id.label);
        mTextView = (TextView) findViewById(R.id.textview);
        // init runs here rather than in the constructors because it needs mTextView, which exists
        // only after inflation.
        init();
    }

    private void init() {
        mDateFormatter = AppUtils.getSpanishDateFormatter();
        AppUtils.setHintTypeface(getContext(), mTextView);
        AppUtils.addFontTextWatcher(getContext(), mTextView);
        // Starting on today means getDate and getFormattedDate return a value until setDate(null)
        // is called.
        setDate(new Date());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    public void setDate(Date date) {
        mCurrentDate = date;
        // Null clears the text instead of formatting it, and the stored date becomes null as well.
        mTextView.setText(date != null ? mDateFormatter.format(date) : "");
    }

    public Date getDate() {
        return mCurrentDate;
    }

    public String getFormattedDate(){
        // Unlike setDate, this has no null check, so it only works while a date is set.
        return mDateFormatter.format(mCurrentDate);
    }

    public void setLabel(String label) {
        mLabel.setText(label);
    }

    public String getLabel() {
        return mLabel.getText().toString();
    }

    public void setHint(String hint) {
        mTextView.setHint(hint);
    }

    public void setDateFormatter(SimpleDateFormat dateFormatter) {
        // Changing the formatter does not redraw the current text; it takes effect on the next
        // setDate.
        this.mDateFormatter = dateFormatter;
    }

    public SimpleDateFormat getDateFormatter() {
        return mDateFormatter;
    }

    public void setDateSetListener(DateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    private final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            // Calendar months are zero-based, as the picker reports them, so they pass through
            // unchanged; the time of day stays at the current clock time from getInstance.
            c.set(year, month, day);
            setDate(c.getTime());
            if (dateSetListener != null) {
                // The listener gets the date only after it has been stored and displayed.
                dateSetListener.onDateSet(mCurrentDate);
            }
        }
    };

    private void showDatePicker() {
        // The picker opens on the stored date, or on today without one
        final Calendar c = Calendar.getInstance();
        if (mCurrentDate != null) {
            c.setTime(mCurrentDate);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getContext(), onDateSetListener, year, month, day);
        dpd.show();
    }

    public interface DateSetListener {
        void onDateSet(Date date);
    }
}
