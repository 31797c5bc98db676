/*
 * A profile field backed by one EditText that switches between a read-only display and an editable
 * raw value. init sets the keyboard type from the field's type and then calls the base init, which
 * calls setEditable(false) and so writes the formatted value. setEditable(true) restores the raw
 * value and shows the suffix as the hint. The views are looked up in onFinishInflate, so init has
 * to come after inflation.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.activities.SeeUserDataActivity;
import com.zalribex.ismygym.dto.UserDataDto;
import com.zalribex.ismygym.enums.UserDataType;

/**
 * Text field of the profile (string, long string or number). Read-only it shows the value with
 * its suffix; editable it holds the raw value, and each change asks the delegate to rebind the
 * social icons.
 */
public class UserDataString extends UserDataParent {
    private EditText mEditText;
    private SeeUserDataActivity.RefreshSocialNetworks mDelegate;

    public UserDataString(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLabel = (TextView) findViewById(R.id.label);
        mEditText = (EditText) findViewById(R.id.editText);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The mEditable check skips the text change that setEditable(false) makes itself,
                // because the flag is cleared before the text is rewritten.
                if (mDelegate != null && mEditable) {
                    mDelegate.refreshSocialNetworks();
                }
            }
        });
    }

    @Override
    public void init(UserDataDto data) {
        // Plain string fields keep the input type set in the layout.
        if (data.getType() == UserDataType.NUMBER) {
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (data.getType() == UserDataType.LONG_STRING) {
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }
        // Called last because the base init stores mData and then calls setEditable(false), which
        // reads mData.
        super.init(data);
    }

    public void setDelegate(SeeUserDataActivity.RefreshSocialNetworks delegate) {
        mDelegate = delegate;
    }

    @Override
    protected void setValue(Object value) {
        // A null value leaves the box empty instead of showing "null".
        mEditText.setText(value != null ? String.valueOf(value) : "");
    }

    @Override
    public String getValue() {
        return mEditText.getText().toString();
    }

    @Override
    public void setEditable(boolean editable) {
        mEditable = editable;
        mEditText.setEnabled(editable);
        mEditText.setFocusable(editable);
        mEditText.setFocusableInTouchMode(editable);
        setLabel();
        if (editable) {
            // Example: a weight of "80" with the suffix "kg" shows "80 kg" when read-only, but
            // "80" here, with "kg" as the hint.
            setValue(mData.getValue());
            mEditText.setHint(TextUtils.isEmpty(mData.getSuffix()) ? "" : mData.getSuffix());
        } else {
            mEditText.setText(getFormattedValue());
        }
    }
}
