package com.zalribex.ismygym.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalribex.ismygym.R;

/**
 * The app's dialog: a title, a message and up to two buttons. Its
 * views exist once show() has been called.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
    }

    public void setDialogTitle(String title) {
        TextView view = findViewById(R.id.textDialogTitle);
        view.setText(title);
        view.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setDialogMessage(String message) {
        ((TextView) findViewById(R.id.textDialogMessage)).setText(message);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setupButton(R.id.btnDialogPositive, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setupButton(R.id.btnDialogNegative, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * A dialog with additional buttons shows them one under another in place of the positive and
     * negative ones.
     */
    public void hasAdditionalButtons(boolean additionalButtons) {
        findViewById(R.id.containerAdditionalButtons).setVisibility(additionalButtons ? View.VISIBLE : View.GONE);
        findViewById(R.id.containerButtons).setVisibility(additionalButtons ? View.GONE : View.VISIBLE);
    }

    /**
     * Adds a button under the previous ones; it dismisses the dialog after its listener, if any.
     */
    public void addButton(String text, final View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(view -> {
            if (listener != null) listener.onClick(view);
            dismiss();
        });
        ((LinearLayout) findViewById(R.id.containerAdditionalButtons)).addView(button);
    }

    /**
     * A button dismisses the dialog unless its listener does something else with it first.
     */
    private void setupButton(int buttonId, String text, final DialogInterface.OnClickListener listener, final int which) {
        Button button = findViewById(buttonId);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(view -> {
            if (listener != null) listener.onClick(CustomDialog.this, which);
            dismiss();
        });
    }
}
