/*
 * Form field whose value is a link, shown in an underlined EditText. In edit mode a tap focuses
 * the text and raises the keyboard. Otherwise a tap runs the listener given through setLink. init
 * colours the text and loads the stored value, and setEditable switches the click listeners
 * between the two modes.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.UserDataDto;
import com.zalribex.ismygym.utils.PreferenceUtils;

public class UserDataLink extends UserDataParent {
    private EditText mEditText;
    private OnClickListener mOpenLinkListener;

    public UserDataLink(Context context) {
        super(context);
    }

    public UserDataLink(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserDataLink(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLabel = (TextView) findViewById(R.id.label);
        mEditText = (EditText) findViewById(R.id.urlEditText);
    }

    /**
     * The text takes the selected center's secondary colour only when a center is stored and the
     * colour is non-empty. Color.parseColor throws IllegalArgumentException on a string it cannot
     * parse. The underline flag is added with OR, so other paint flags are kept.
     */
    @Override
    public void init(UserDataDto data) {
        super.init(data);
        CenterDto selectedCenter = PreferenceUtils.getSelectedCenter();
        if (selectedCenter != null) {
            if (!TextUtils.isEmpty(selectedCenter.getSecondaryColor())) {
                int color = Color.parseColor(selectedCenter.getSecondaryColor());
                mEditText.setTextColor(color);
            }
        }
        mEditText.setPaintFlags(mEditText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        setValue(data.getValue());
    }

    /**
     * Focusability follows editable, so the EditText takes typing only in edit mode. In read mode
     * both the container and the EditText get mOpenLinkListener, which stays null until setLink
     * has been called.
     */
    @Override
    public void setEditable(boolean editable) {
        mEditable = editable;
        mEditText.setFocusable(editable);
        mEditText.setFocusableInTouchMode(editable);
        setLabel();
        if (editable) {
            setOnClickListener(mShowKeyboardListener);
            mEditText.setOnClickListener(null);
        } else {
            setOnClickListener(mOpenLinkListener);
            mEditText.setOnClickListener(mOpenLinkListener);
        }
    }

    /**
     * Focus is requested before showSoftInput so the keyboard is attached to this EditText. The
     * caret is then moved to the end of the existing text.
     */
    private OnClickListener mShowKeyboardListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mEditText.requestFocus();

            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                inputMethodManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            } catch (NullPointerException e) {
                Log.e(MainApplication.getInstance().getTagDebug(), e.getMessage(), e);
            }
            mEditText.setSelection(mEditText.getText().length());
        }
    };

    @Override
    public Object getValue() {
        return mEditText.getText().toString();
    }

    /**
     * Null or empty values leave the current text in place.
     */
    @Override
    protected void setValue(Object value) {
        if (value != null) {
            String valueString = String.valueOf(value);
            if (valueString != null && !TextUtils.isEmpty(valueString)) {
                mEditText.setText(valueString);
            }
        }
    }

    /**
     * The listener is attached to both views at once, whatever the current mode, and a later
     * setEditable(false) keeps it.
     */
    public void setLink(OnClickListener openLinkListener) {
        mOpenLinkListener = openLinkListener;
        setOnClickListener(mOpenLinkListener);
        mEditText.setOnClickListener(mOpenLinkListener);
    }
}
