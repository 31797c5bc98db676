package com.zalribex.ismygym.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.zalribex.ismygym.GlideApp;
import com.zalribex.ismygym.R;

/**
 * A group message's image at full size; a tap closes it. Its views exist once show() has been
 * called.
 */
public class GroupImageDialog extends Dialog {

    public GroupImageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_group_image);
        findViewById(R.id.imageView).setOnClickListener(v -> dismiss());
    }

    public void setAvatarUrl(String url) {
        GlideApp.with(getContext())
                .load(url)
                .into((ImageView) findViewById(R.id.imageView));
    }
}
