/*
 * Previews a photo and sends it to the group with an optional caption. onCreate closes the screen
 * unless both a group and an existing image file are available. The right header button opens a
 * cropping screen, and a new image arriving through onImageSelected replaces both the preview and
 * the path that is sent. Once the parent reports a sent message, the message is passed back to the
 * caller with RESULT_OK and the screen closes.
 */
package com.zalribex.ismygym.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;

import com.zalribex.ismygym.GlideApp;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.activities.base.GroupParentActivity;
import com.zalribex.ismygym.dto.GroupMessageDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;

import java.io.File;

public class GroupSendImage extends GroupParentActivity {
	public static final String EXTRA_IMAGE_URI_STRING = "extraImageUriString";

	/**
	 * imagePath is the file received in the intent, and croppedImagePath is what is shown and
	 * sent. loadImage sets croppedImagePath before checking it, so even a failed load replaces it.
	 */
	private String imagePath, croppedImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_send_image);

		if (!loadGroupFromIntent()) {
			finish();
			return;
		}

		imagePath = getIntent().getStringExtra(EXTRA_IMAGE_URI_STRING);
		if (!loadImage(imagePath)) {
			finish();
			return;
		}

		setupView();

		// Added after setupView because setupView hides the right button.
		getNavBar().showBtnRight(R.drawable.ic_edit, v -> onCropImage());
	}

	@Override
	protected void onMessageSent(GroupMessageDto item) {
		super.onMessageSent(item);

		// Volver a la vista anterior
		Bundle args = new Bundle();
		Intent data = new Intent();

		// Uses the key GroupDetailActivity.onActivityResult reads the new message from.
		putRemoteDtoToExtras(args, "extraGroupMessageString", item);

		data.putExtras(args);

		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onImageSelected(String absolutePath) {
		super.onImageSelected(absolutePath);

		// The result is ignored, so a missing file leaves the old preview on screen.
		loadImage(absolutePath);
	}

	private void setupView() {
		// Navigation bar
		setNavBarTitle(group.getName());
		getNavBar().showBtnLeft(R.drawable.ic_arrow_left, v -> finish());
		getNavBar().hideBtnRight();

		// Styles
		aq.id(R.id.editNewMessage).getEditText().getBackground()
				.setColorFilter(AppUtils.getSecondaryColor(this), android.graphics.PorterDuff.Mode.SRC_ATOP);
		aq.id(R.id.editNewMessage).getEditText().setHint(AppUtils.getString("escribe_mensaje"));

		// Events
		aq.id(R.id.btnSendMessage).clicked(v -> onSendMessageClicked());
		((ImageButton) aq.id(R.id.btnSendMessage).getView()).setColorFilter(
				AppUtils.getSecondaryColor(this), android.graphics.PorterDuff.Mode.SRC_ATOP);
	}

	// Métodos
	private boolean loadImage(String absolutePath) {
		croppedImagePath = absolutePath;
		if (croppedImagePath == null) return false;

		File croppedImageFile = new File(croppedImagePath);
		if (!croppedImageFile.exists()) return false;

		GlideApp.with(this)
				.load(croppedImageFile)
				.into(aq.id(R.id.imagePhoto).getImageView());

		return true;
	}

	// Callbacks
	private void onSendMessageClicked() {
		sendMessage(aq.id(R.id.editNewMessage).getEditText().getText().toString(), croppedImagePath);
	}

	// Editar imagen
	private void onCropImage() {
		Intent intent = new Intent(this, CropAvatarImageActivity.class);
		Bundle args = new Bundle();
		// Cropping always starts from the original intent image, not from a previously cropped
		// one.
		args.putString("extraImageUriString", Uri.fromFile(new File(imagePath)).toString());
		intent.putExtras(args);
		startActivityForResult(intent, Constants.REQUEST_CODE_AVATAR_IMAGE);
	}
}
