/*
 * Form field for a date value. A tap anywhere on the view opens a DatePickerDialog, and the chosen
 * day is written into the text view as dd/MM/yyyy. That text is exactly what getValue returns.
 * onFinishInflate must run before init or setEditable, because those use the text view it finds.
 * The field states in the parent class are reused here.
 */
package com.zalribex.ismygym.partials;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.UserDataDto;
import com.zalribex.ismygym.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UserDataDate extends UserDataParent {
    private TextView mTextViewDate;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * The dialog's month is zero-based like Calendar's, so it is passed to Calendar.set unchanged.
     * The formatted text goes through setValue, which means it passes the same null and empty
     * checks as a stored value.
     */
    private final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            mYear = year;
            mMonth = month;
            mDay = dayOfMonth;
            Calendar c = Calendar.getInstance();
            c.set(year, month, dayOfMonth);
            String selectedDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
            setValue(selectedDate);
        }
    };

    private final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showDatePicker();
        }
    };

    public UserDataDate(Context context) {
        super(context);
        mContext = context;
    }

    public UserDataDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public UserDataDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextViewDate = (TextView) findViewById(R.id.textview);
        mLabel = (TextView) findViewById(R.id.label);

        AppUtils.setHintTypeface(mContext, mTextViewDate);
        AppUtils.addFontTextWatcher(mContext, mTextViewDate);

        // The listener is placed on the whole field, so the label area also opens the picker.
        setOnClickListener(onClickListener);
    }

    @Override
    public void init(UserDataDto data) {
        super.init(data);
        setHint(data.getSuffix());
    }

    /**
     * A null value or empty text leaves whatever is already displayed, so a missing stored value
     * keeps the hint visible.
     */
    @Override
    protected void setValue(Object value) {
        if (value != null) {
            String valueString = String.valueOf(value);
            if (!TextUtils.isEmpty(valueString)) {
                mTextViewDate.setText(valueString);
            }
        }
    }

    @Override
    public Object getValue() {
        return mTextViewDate.getText().toString();
    }

    /**
     * In edit mode the raw stored value is shown. Otherwise the text is replaced with the parent's
     * formatted value, so getValue returns that formatted text while the field is not editable.
     */
    @Override
    public void setEditable(boolean editable) {
        mEditable = editable;
        setEnabled(editable);
        setLabel();
        if (editable) {
            setValue(mData.getValue());
        } else {
            mTextViewDate.setText(getFormattedValue());
        }
    }

    /**
     * The dialog always starts at today's date, not at the date currently shown.
     */
    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(mContext, onDateSetListener, year, month, day);
        dialog.show();
    }

    private void setHint(String hint) {
        mTextViewDate.setHint(hint);
    }
}
