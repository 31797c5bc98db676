/*
 * Lets the user crop and rotate an image whose URI arrives as an intent extra, and returns the
 * cropped file's path to the caller. Extras set the screen title, an optional exact crop size and
 * whether the aspect ratio is fixed. Tapping complete starts an asynchronous crop; its listener
 * scales the bitmap, saves it to a temporary file, sets RESULT_OK with the path and closes the
 * screen.
 */
package com.zalribex.ismygym.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.zs.utils.ZSFileUtils;
import com.zalribex.zs.utils.ZSImageUtils;

import java.io.File;
import java.io.IOException;

public class CropAvatarImageActivity extends ParentActivity {
    /**
     * Result extra key; the caller reads the saved file's absolute path under it.
     */
    public static String RESULT_IMAGE_PATH = "imagePath";

    /**
     * Assigned in setupCropImageView, which onCreate runs before the buttons that use it are
     * wired.
     */
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_avatar_image);

        setupActionBar();

        setupCropImageView();

        setupButtons();

    }

    @Override
    protected void onPause() {
        super.onPause();



    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    /*
    ACTIONBAR

    Configurar Action Bar
     */
    private void setupActionBar() {
        String extraScreenTitle = getIntent().getStringExtra("extraScreenTitle");
        // Without a title extra the default cropping title is used.
        setNavBarTitle(TextUtils.isEmpty(extraScreenTitle) ? AppUtils.getString("recorta_tu_imagen") : extraScreenTitle);
        hideNotifications();
        showBackButton();
    }

    private void setupCropImageView() {

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        int cropX = getIntent().getIntExtra("extraCropSizeX", 0);
        int cropY = getIntent().getIntExtra("extraCropSizeY", 0);
        boolean fixedRatio = getIntent().getBooleanExtra("extraCropFixedRatio", false);
        // Two positive sizes lock the ratio to them, for example 400 by 300 gives 4:3; with only
        // the fixed flag the ratio is locked to whatever the view already has.
        if (cropX > 0 && cropY > 0) {
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(cropX, cropY);
        } else if (fixedRatio) {
            cropImageView.setFixedAspectRatio(true);
        }
        cropImageView.setMaxZoom(2);
        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {

            @Override
            public void onCropImageComplete(CropImageView cropImageView, CropImageView.CropResult cropResult) {
                try {
                    Bitmap croppedBitmap = cropResult.getBitmap();
                    // The target size is the requested size or 1024 per side; with no size extras
                    // the bitmap is fitted to 1024 by 1024, with 400 by 300 to 400 by 300.
                    Bitmap adjustedBitmap = ZSImageUtils.adjustToSize(croppedBitmap, cropX > 0 ? cropX : 1024, cropY > 0 ? cropY : 1024);
                    File tempAvatarFile = ZSFileUtils.saveTempBitmap(adjustedBitmap);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(RESULT_IMAGE_PATH, tempAvatarFile.getAbsolutePath());
                    setResult(RESULT_OK, returnIntent);
                } catch (IOException e) {
                    // On a save failure no result is set, so the caller receives the default
                    // RESULT_CANCELED; the screen still closes below.
                    Log.e(Constants.TAG_DEBUG, "Error saving/uploading cropped avatar image", e);
                }

                // Hides the loading indicator shown when the crop was requested and closes the
                // screen whether or not saving succeeded.
                hideLoading();
                finish();
            }

        });

        // Cargar imagen desde Uri
        try {
            // Any exception while parsing the URI or starting the load is logged and the screen
            // closes without a result.
            Uri uri = Uri.parse(getIntent().getStringExtra("extraImageUriString"));
            cropImageView.setImageUriAsync(uri);
        } catch (Exception ex) {
            Log.e(Constants.TAG_DEBUG, "Error configuring image crop view.", ex);
            finish();
        }

    }

    private void setupButtons() {

        // AQuery invokes these handlers by method name through reflection, so the three methods
        // must stay public and keep these exact names.
        aq.id(R.id.btnGirarIzquierda).clicked(this, "btnGirarIzquierdaClicked");
        aq.id(R.id.btnGirarDerecha).clicked(this, "btnGirarDerechaClicked");
        aq.id(R.id.btnCompletarRecorte).clicked(this, "btnCompletarRecorteClicked");

    }

    /*
    EVENTOS

    Botón Girar izquierda
     */
    public void btnGirarIzquierdaClicked() {
        // Negative degrees rotate the image counterclockwise, a quarter turn per tap.
        cropImageView.rotateImage(-90);
    }

    /**
     * Botón Girar derecha
     */
    public void btnGirarDerechaClicked() {
        cropImageView.rotateImage(90);
    }

    /**
     * Botón Completar recorte
     */
    public void btnCompletarRecorteClicked() {
        showLoading();
        // The cropped bitmap is delivered to the listener set in setupCropImageView, which
        // finishes the flow.
        cropImageView.getCroppedImageAsync();
    }
}
