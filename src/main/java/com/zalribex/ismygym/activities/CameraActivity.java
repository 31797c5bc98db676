package com.zalribex.ismygym.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.application.MainApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a picture with the "cameraActivityBackground" drawable laid over the preview as a guide,
 * saves it to a temporary file and returns its path under "imagePath". The picture is drawn from
 * the preview frame itself, not taken with the device's camera.
 */
public class CameraActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        int background = getIntent().getIntExtra("cameraActivityBackground", 0);
        if (background != 0) {
            aq.id(R.id.imageBackground).image(background);
        }

        aq.id(R.id.btnTakePicture).clicked(v -> takePicture());
    }

    private void takePicture() {
        View preview = findViewById(R.id.layoutPreview);
        Bitmap picture = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(picture));

        try {
            File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();

            Intent data = new Intent();
            data.putExtra("imagePath", file.getAbsolutePath());
            setResult(RESULT_OK, data);
        } catch (Exception ex) {
            Log.d(MainApplication.getInstance().getTagDebug(), ex.getMessage(), ex);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
