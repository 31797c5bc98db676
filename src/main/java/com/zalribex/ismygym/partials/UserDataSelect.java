/*
 * Form field that lets the user pick one of the options in a UserDataDto from a Spinner. When the
 * data has a suffix, the suffix is added as an extra last option that serves only as a hint. The
 * adapter hides it from the count, and getValue turns that position into "". init rebuilds the
 * options, and the adapter also records the selection. setEditable turns the spinner and its arrow
 * background on or off.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.UserDataDto;
import com.zalribex.ismygym.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDataSelect extends UserDataParent {
    private Spinner mSpinner;
    private Adapter mAdapter;
    private Drawable mArrow;
    /**
     * Null until the spinner reports a selection through the adapter's listener.
     */
    private Integer mSelectedItemIndex;
    private List<String> mOptions;
    private List<String> mReadOptions;
    private boolean mHasSuffix;

    public UserDataSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSpinner = (Spinner) findViewById(R.id.spinnerSelectUnits);
        mLabel = (TextView) findViewById(R.id.textview);
        mOptions = new ArrayList<>();
        mReadOptions = new ArrayList<>();
        // The spinner's original background is kept so setEditable can put it back after clearing
        // it.
        mArrow = mSpinner.getBackground();
    }

    @Override
    public void init(UserDataDto data) {
        super.init(data);
        setOptions();
    }

    /**
     * Selection is not driven by setValue. It is set from the data inside setOptions.
     */
    @Override
    protected void setValue(Object value) {}

    /**
     * Read mode removes the background and the container click, so the field looks like plain
     * text. Edit mode makes a tap on the container open the spinner through performClick.
     */
    @Override
    public void setEditable(boolean editable) {
        mEditable = editable;
        mSpinner.setEnabled(editable);
        setLabel();
        if (editable) {
            setOnClickListener(mOpenSpinnerListener);
            mSpinner.setBackground(mArrow);
        } else {
            setOnClickListener(null);
            mSpinner.setBackground(null);
        }
    }

    private View.OnClickListener mOpenSpinnerListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mSpinner.performClick();
        }
    };

    @Override
    public Object getValue() {
        // Only indexes of visible options return an option. The hint position gives "".
        if (mSelectedItemIndex != null && mSelectedItemIndex < mAdapter.getCount()) {
            return mOptions.get(mSelectedItemIndex);
        }
        return "";
    }

    // When there is a suffix, it is the last option, shown only as a hint and hidden from the list
    private class Adapter extends ArrayAdapter<String> implements AdapterView.OnItemSelectedListener {
        Adapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        /**
         * With a suffix, one less than the list size, so the last entry, the suffix, is never
         * offered in the drop-down.
         */
        @Override
        public int getCount() {
            return super.getCount() - (mHasSuffix ? 1 : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            if (position == getCount()) {
                tv.setText("");
                tv.setHint(getItem(getCount()));
                AppUtils.setHintTypeface(mContext, tv);
            } else {
                AppUtils.setEditTypeface(mContext, tv);
            }
            return view;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mSelectedItemIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }

    /**
     * A fresh list is built on each call so the data's own options list is never added to. For
     * options [A, B] with suffix S, mOptions becomes [A, B, S] and mHasSuffix is true.
     */
    private void setOptions() {
        String value = mData.getValue();
        String suffix = mData.getSuffix();
        mOptions = new ArrayList<>();
        mOptions.addAll(mData.getOptions());
        mHasSuffix = suffix != null;
        if (mHasSuffix) {
            mOptions.add(suffix);
        }
        mAdapter = new Adapter(getContext(), R.layout.spinner_custom, mOptions);
        mAdapter.setDropDownViewResource(R.layout.spinner_custom_dropdown);
        mSpinner.setAdapter(mAdapter);
        mSpinner.setOnItemSelectedListener(mAdapter);
        // A missing or unknown value selects the hint position, or the first option when there is
        // no suffix.
        mSpinner.setSelection(getIndexOfValue(value));
    }

    /**
     * A matching value returns its index in mOptions. For [A, B, S], no value gives
     * mAdapter.getCount() = 2, the hint. Without a suffix the fallback is 0, so the first option
     * is selected.
     */
    private int getIndexOfValue(String value) {
        if (value != null && !TextUtils.isEmpty(value)) {
            int index = mOptions.indexOf(value);
            if (index >= 0) {
                return index;
            }
        }
        return mHasSuffix ? mAdapter.getCount() : 0;
    }
}
