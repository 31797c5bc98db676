/*
 * A dialog without a title that shows a member's avatar at full size above the member's name;
 * tapping the large image dismisses it. setAvatarUrl and setUserName look up views in the
 * dialog_avatar layout, which exists only once onCreate has set it.
 */
package com.zalribex.ismygym.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalribex.ismygym.R;

/**
 * Shows a member's avatar large, with the member's name. Its views exist once show() has run.
 */
public class AvatarDialog extends Dialog {

    public AvatarDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because the platform rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_avatar);
        findViewById(R.id.imageAvatarLarge).setOnClickListener(view -> dismiss());
    }

    public void setAvatarUrl(String avatarUrl) {
        // Loads through Glide with the person placeholder shown while the image loads.
        Glide.with(getContext()).load(avatarUrl).apply(new RequestOptions().placeholder(R.drawable.person_placeholder))
                .into((ImageView) findViewById(R.id.imageAvatarLarge));
    }

    public void setUserName(String userName) {
        ((TextView) findViewById(R.id.textAvatarName)).setText(userName);
    }
}
