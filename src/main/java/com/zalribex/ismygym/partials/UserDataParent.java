package com.zalribex.ismygym.partials;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalribex.ismygym.dto.UserDataDto;

/**
 * Base of the profile field views: keeps the field's data, its label and whether it is being
 * edited. A new field starts read-only.
 */
public abstract class UserDataParent extends LinearLayout {
    protected Context mContext;
    protected TextView mLabel;
    protected UserDataDto mData;
    protected boolean mEditable;

    public UserDataParent(Context context) {
        super(context);
        mContext = context;
    }

    public UserDataParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public UserDataParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void init(UserDataDto data) {
        mData = data;
        setEditable(false);
    }

    public UserDataDto getData() {
        return mData;
    }

    protected abstract void setValue(Object value);

    public abstract Object getValue();

    public abstract void setEditable(boolean editable);

    /**
     * The field's label; a required field is marked with " *" while it is being edited.
     */
    protected void setLabel() {
        if (mLabel != null && mData != null) {
            mLabel.setText(mEditable && mData.isRequired() ? mData.getLabel() + " *" : mData.getLabel());
        }
    }

    /**
     * The stored value followed by the suffix (e.g. "80 kg"), as shown while not editing.
     */
    protected String getFormattedValue() {
        String value = mData.getValue();
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(mData.getSuffix())) {
            return value + " " + mData.getSuffix();
        }
        return value;
    }
}
