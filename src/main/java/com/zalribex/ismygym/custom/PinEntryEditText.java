package com.zalribex.ismygym.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * One box of a code entry. Delete pressed in an empty box is handed to the delete listener, so
 * focus can step back to the previous box.
 */
public class PinEntryEditText extends AppCompatEditText {

    private OnClickListener onDeleteClickListener;

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && getText().length() == 0 && onDeleteClickListener != null) {
                onDeleteClickListener.onClick(this);
                return true;
            }
            return false;
        });
    }

    public void setOnDeleteClickListener(OnClickListener listener) {
        onDeleteClickListener = listener;
    }
}
