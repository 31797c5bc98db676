package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalribex.ismygym.R;

/**
 * Yes/no field of the profile. The value is "1" or "true" when on; getValue gives a Boolean.
 */
public class UserDataSwitch extends UserDataParent {
    private CompoundButton mSwitch;

    public UserDataSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLabel = (TextView) findViewById(R.id.label);
        mSwitch = (CompoundButton) findViewById(R.id.switchValue);
    }

    @Override
    protected void setValue(Object value) {
        String valueString = String.valueOf(value);
        mSwitch.setChecked("1".equals(valueString) || "true".equalsIgnoreCase(valueString));
    }

    @Override
    public Object getValue() {
        return mSwitch.isChecked();
    }

    /**
     * Both modes show the stored value; only an editable switch can be flipped.
     */
    @Override
    public void setEditable(boolean editable) {
        mEditable = editable;
        mSwitch.setEnabled(editable);
        setLabel();
        setValue(mData.getValue());
    }
}
