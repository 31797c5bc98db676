package com.zalribex.ismygym.interfaces;

import android.widget.ImageView;

import com.zalribex.ismygym.dto.GroupMessageDto;

/**
 * Taps on a group message's author or photo.
 */
public interface GroupDetailListener {
    void onAuthorClicked(GroupMessageDto item);

    void onPhotoClicked(ImageView sender, GroupMessageDto item);
}
