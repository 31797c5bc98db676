/*
 * A vertical form field that inflates a label above an EditText into itself and exposes the edit
 * box through setters and getters. Both constructors run the same init, so a field built in code
 * is set up the same way as one built from XML. linkWithTextView mirrors every edit into another
 * TextView.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalribex.ismygym.R;

/**
 * Form field: a label above an EditText (R.id.editText).
 */
public class TextField extends LinearLayout {

    private TextView mLabel;
    private EditText mEditText;

    public TextField(Context context) {
        super(context);
        init(context);
    }

    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Attaching to this view makes the layout's views its children, and the two findViewById
        // calls below depend on that.
        LayoutInflater.from(context).inflate(R.layout._text_field, this, true);
        mLabel = (TextView) findViewById(R.id.label);
        mEditText = (EditText) findViewById(R.id.editText);
    }

    public void setLabel(String label) {
        mLabel.setText(label);
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setInput(int inputType) {
        mEditText.setInputType(inputType);
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * An empty field returns an empty string.
     */
    public String getText() {
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void setEditable(boolean editable) {
        // All three flags are switched together, so a read-only field is neither enabled nor
        // focusable by touch or by keys.
        mEditText.setEnabled(editable);
        mEditText.setFocusable(editable);
        mEditText.setFocusableInTouchMode(editable);
    }

    /**
     * Every change of the field's text is copied into textView.
     */
    public void linkWithTextView(final TextView textView) {
        // Each call adds another watcher and none is ever removed, so linking twice copies the
        // text twice.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                textView.setText(s.toString());
            }
        });
    }
}
