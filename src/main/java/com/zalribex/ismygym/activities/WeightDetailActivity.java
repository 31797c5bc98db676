/*
 * Shows one weight-control record in one of two modes, chosen by the "extraWeight" intent extra.
 * With a non-negative id it fetches the record from the server and shows read-only values, size
 * labels placed over a body image and a photo grid, and the button deletes the record. Otherwise
 * it builds an entry form whose size fields are linked to the same labels, and the button posts
 * the data. A photo goes through the adapter's take-photo callback, which records the pending
 * ImageType, then CameraActivity and onActivityResult, then onImageSelected, which stores a File
 * in the shared ImagesWrapper. getInsertedUserData later base64-encodes exactly those files. After
 * a successful send or delete, a "wightsUpdated" notification is posted and the activity finishes
 * once the user dismisses the message.
 */
package com.zalribex.ismygym.activities;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.adapter.WeightDetailAdapter;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.dto.WeightDetailDto;
import com.zalribex.ismygym.partials.DateField;
import com.zalribex.ismygym.partials.TextField;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.ZSFileProvider;
import com.zalribex.zs.utils.ZSImageUtils;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen for viewing or entering a weight-control record, with body photos and graphs held in the
 * nested ImagesWrapper.
 */
public class WeightDetailActivity extends MenuNotificationsParentActivity
{
    /**
     * Crop size in pixels handed to CropAvatarImageActivity in onPhotoReturned, width then height.
     */
    public static final int IMAGE_SIZE_X = 1024;
    public static final int IMAGE_SIZE_Y = 1773;

    /**
     * The record fetched from the server in view mode; setEditMode replaces it with a blank DTO,
     * so it is never null when setupRecyclerView runs.
     */
    private WeightDetailDto mWeightDetail;
    private RecyclerView mRecyclerView;
    /**
     * Stays -1 when the extra is missing; its sign alone decides between view mode and edit mode.
     */
    private int mWeightId;

    /**
     * Stays null until the first take-photo click. It holds, in capture order, only the side types
     * that received a File, and getInsertedUserData skips all images while it is null. A retaken
     * side appears twice, but both entries read the current File for that side.
     */
    private List<ImagesWrapper.ImageType> imagesTaken;
    /**
     * Set before the image-source dialog opens, and read again both when the camera is launched
     * and when its result arrives, so it must stay unchanged between those steps.
     */
    private ImagesWrapper.ImageType imageTypeBeingTaken;

    /**
     * Anchor modes for setTextInImageViewAtRelativePosition. TO_START puts the label's right edge
     * on the point, CENTER centres the label on it, and TO_END (or any other value) starts the
     * label at the point.
     */
    private final int TO_START = 0, CENTER = 1, TO_END = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_detail);

        // Female users get the female body image; otherwise the image set in the layout stays.
        if (MainApplication.getInstance().getUsuarioAutenticado().getGender() == UsuarioDto.Gender.FEMALE)
        {
            aq.id(R.id.imageBody).image(R.drawable.female_body_sizes);
        }

        mWeightId = getIntent().getIntExtra("extraWeight", -1);

        // View mode: the record loads asynchronously, the input layout is hidden, and the send
        // button is turned into a red rounded delete button.
        if (mWeightId >= 0)
        {
            requestWeightDetail();

            aq.id(R.id.layoutBodySizes).gone();
            aq.id(R.id.textInsertYourData).text(AppUtils.getString("tus_datos"));
            aq.id(R.id.btnSend).
                    clicked(deleteButtonClickListener).
                    text(AppUtils.getString("eliminar")).getButton().setBackground(AppUtils.generateRoundedBoxWithColor(this, getResources().getColor(R.color.red_not_available),
                            getResources().getDimension(R.dimen.dimen5)));
        }
        else
        {
            // Edit mode aligns the labels right away, because there is no server response to wait
            // for; view mode aligns them at the end of setupWeightDetail.
            setEditMode();

            aq.id(R.id.btnSend).
                    clicked(sendButtonClickListener).
                    text(AppUtils.getString("enviar"));

            aq.id(R.id.textInsertYourData).text(AppUtils.getString("introduce_tus_datos"));

            alignTextViews();
        }

        aq.id(R.id.textImagesTitle).text(AppUtils.getString("imagenes"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 12356 is the request code that launchCamera uses. A result without data is ignored, and
        // a photo is accepted only with RESULT_OK and a non-empty "imagePath" extra.
        if (requestCode == 12356)
        {
            if (data == null)
            {
                return;
            }

            String imagePath = data.getStringExtra("imagePath");

            if (resultCode == RESULT_OK && !TextUtils.isEmpty(imagePath))
            {
                onImageSelected(imagePath);
            }
        }
    }

    @Override
    protected void onPhotoReturned(File newFile)
    {
        // A photo from another source is sent to the crop screen at the fixed IMAGE_SIZE_X by
        // IMAGE_SIZE_Y size. Its result arrives under Constants.REQUEST_CODE_AVATAR_IMAGE, which
        // this class passes on to super.onActivityResult without handling it.
        String imageUriString = Uri.fromFile(newFile).toString();

        if (!TextUtils.isEmpty(imageUriString))
        {
            Intent intent = new Intent(WeightDetailActivity.this, CropAvatarImageActivity.class);
            intent.putExtra("extraImageUriString", imageUriString);
            intent.putExtra("extraCropSizeX", IMAGE_SIZE_X);
            intent.putExtra("extraCropSizeY", IMAGE_SIZE_Y);

            startActivityForResult(intent, Constants.REQUEST_CODE_AVATAR_IMAGE);
        }
    }

    @Override
    public void launchCamera()
    {
        // Picks the outline shown behind the camera preview by side and gender; frontal and back
        // use the same outline. For GRAPH or a null type no background extra is added.
        UsuarioDto.Gender gender = MainApplication.getInstance().getUsuarioAutenticado().getGender();

        Intent intent = new Intent(this, CameraActivity.class);

        if (imageTypeBeingTaken == ImagesWrapper.ImageType.FRONTAL)
        {
            intent.putExtra("cameraActivityBackground", (gender == UsuarioDto.Gender.FEMALE) ? R.drawable.female_body_frontal_back_side :
                    R.drawable.male_body_frontal_back_side);
        }
        else if (imageTypeBeingTaken == ImagesWrapper.ImageType.LEFT_SIDE)
        {
            intent.putExtra("cameraActivityBackground", (gender == UsuarioDto.Gender.FEMALE) ? R.drawable.female_body_left_side :
                    R.drawable.male_body_left_side);
        }
        else if (imageTypeBeingTaken == ImagesWrapper.ImageType.RIGHT_SIDE)
        {
            intent.putExtra("cameraActivityBackground", (gender == UsuarioDto.Gender.FEMALE) ? R.drawable.female_body_right_side :
                    R.drawable.male_body_right_side);
        }
        else if (imageTypeBeingTaken == ImagesWrapper.ImageType.BACK)
        {
            intent.putExtra("cameraActivityBackground", (gender == UsuarioDto.Gender.FEMALE) ? R.drawable.female_body_frontal_back_side :
                    R.drawable.male_body_frontal_back_side);
        }

        startActivityForResult(intent, 12356);
    }

    @Override
    protected void onImageSelected(String imagePath)
    {
        super.onImageSelected(imagePath);

        // The adapter's data is the ImagesWrapper built in setupRecyclerView. The type is appended
        // first and removed again if it is not one of the four body sides, so imagesTaken only
        // lists sides that now hold a File, which is what the cast in getInsertedUserData relies
        // on.
        WeightDetailAdapter adapter = (WeightDetailAdapter) mRecyclerView.getAdapter();
        ImagesWrapper imagesWrapper = adapter.getData();

        imagesTaken.add(imageTypeBeingTaken);

        if (imageTypeBeingTaken == ImagesWrapper.ImageType.FRONTAL)
        {
            imagesWrapper.setFrontalImage(new File(imagePath));
        }
        else if (imageTypeBeingTaken == ImagesWrapper.ImageType.LEFT_SIDE)
        {
            imagesWrapper.setLeftSideImage(new File(imagePath));
        }
        else if (imageTypeBeingTaken == ImagesWrapper.ImageType.RIGHT_SIDE)
        {
            imagesWrapper.setRightSideImage(new File(imagePath));
        }
        else if (imageTypeBeingTaken == ImagesWrapper.ImageType.BACK)
        {
            imagesWrapper.setBackImage(new File(imagePath));
        }
        else
        {
            imagesTaken.remove(imagesTaken.size() - 1);
        }

        // Redraws the grid so the captured File replaces the placeholder.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getActionBarTitle()
    {
        return AppUtils.getString("control_peso");
    }

    private void requestWeightDetail()
    {
        // Only the first returned item is used. An empty response shows a generic error, and a
        // server error shows its details, both through showFinishingErrorDialog.
        showLoading();

        new WeightDetailDto().get(String.format("socio/detalleControlPeso?id=%d", mWeightId), WeightDetailDto.class, new ZSRemoteDto.RemoteDtoResponseListener()
        {
            @Override
            public void remoteDtoServerFinish(List<Object> items, int statusCode, String message, String total, JSONObject fullJSONData)
            {
                hideLoading();

                if (items != null && items.size() > 0)
                {
                    mWeightDetail = (WeightDetailDto) items.get(0);
                    setupWeightDetail();
                }
                else
                {
                    showFinishingErrorDialog(AppUtils.getString("error_descripcion"));
                }
            }

            @Override
            public void remoteDtoServerError(String status, int errorId, String details)
            {
                hideLoading();
                showFinishingErrorDialog(details);
            }
        });
    }

    private void setupWeightDetail()
    {
        if (mWeightDetail != null)
        {
            // Runs only once the fetched record is in mWeightDetail, which the null check guards.
            aq.id(R.id.textDate).text(AppUtils.getSpanishDateFormatter().format(mWeightDetail.getDate()));

            setupRecyclerView(false);

            // Plain values show 0 to 2 decimals in the device locale: 72.5 gives "72.5" and 72.0
            // gives "72". The diff pattern always shows a sign: 1.5 gives "+1.5", -0.25 gives
            // "-0.25" and 0 gives "+0".
            NumberFormat numberFormatter = NumberFormat.getInstance();
            numberFormatter.setMinimumFractionDigits(0);
            numberFormatter.setMaximumFractionDigits(2);

            NumberFormat numberDiffFormatter = new DecimalFormat("+0.##;-0.##");
            numberDiffFormatter.setMinimumFractionDigits(0);
            numberDiffFormatter.setMaximumFractionDigits(2);

            String sizeUnit = AppUtils.getString("socio_estatura_suffix");
            String porcentageUnit = AppUtils.getString("simbolo_porcentaje");

            // For example, a size of 95 with a diff of -2 becomes "95" + sizeUnit + " (-2)".
            String SIZES_FORMAT = "%s" + sizeUnit + " (%s)";

            TextField tmpTextField = (TextField) aq.id(R.id.fieldWeight).getView();
            tmpTextField.setLabel(AppUtils.getString("socio_peso_label"));
            // For example, weight 80.25 with diff -1.5 becomes "80.25" + weight suffix + "
            // (-1.5)".
            tmpTextField.setText(String.format("%s%s (%s)", numberFormatter.format(mWeightDetail.getWeight()),
                    AppUtils.getString("socio_peso_suffix"), numberDiffFormatter.format(mWeightDetail.getWeightDiff())));
            tmpTextField.setHint(AppUtils.getString("socio_peso_suffix"));
            tmpTextField.setEditable(false);

            // A non-positive value counts as not measured, and its field is hidden; the same rule
            // applies to IMC, fat, muscle and water below.
            if (mWeightDetail.getWeight() <= 0)
            {
                tmpTextField.setVisibility(View.GONE);
            }

            tmpTextField = (TextField) aq.id(R.id.fieldIMC).getView();
            tmpTextField.setLabel(AppUtils.getString("imc"));

            // The server's optional IMC text is appended in parentheses only when it is non-empty.
            if (TextUtils.isEmpty(mWeightDetail.getImcText()))
            {
                tmpTextField.setText(numberFormatter.format(mWeightDetail.getImc()));
            }
            else
            {
                tmpTextField.setText(String.format("%s (%s)", numberFormatter.format(mWeightDetail.getImc()), mWeightDetail.getImcText()));
            }

            tmpTextField.setHint(AppUtils.getString("imc_hint"));
            tmpTextField.setEditable(false);

            if (mWeightDetail.getImc() <= 0)
            {
                tmpTextField.setVisibility(View.GONE);
            }

            tmpTextField = (TextField) aq.id(R.id.fieldFat).getView();
            tmpTextField.setLabel(AppUtils.getString("grasa"));
            tmpTextField.setText(String.format("%s%s (%s)", numberFormatter.format(mWeightDetail.getFat()),
                    porcentageUnit, numberDiffFormatter.format(mWeightDetail.getFatDiff())));
            tmpTextField.setHint(porcentageUnit);
            tmpTextField.setEditable(false);

            if (mWeightDetail.getFat() <= 0)
            {
                tmpTextField.setVisibility(View.GONE);
            }

            tmpTextField = (TextField) aq.id(R.id.fieldMuscle).getView();
            tmpTextField.setLabel(AppUtils.getString("musculo"));
            tmpTextField.setText(String.format("%s%s (%s)", numberFormatter.format(mWeightDetail.getMuscle()),
                    porcentageUnit, numberDiffFormatter.format(mWeightDetail.getMuscleDiff())));
            tmpTextField.setHint(porcentageUnit);
            tmpTextField.setEditable(false);

            if (mWeightDetail.getMuscle() <= 0)
            {
                tmpTextField.setVisibility(View.GONE);
            }

            tmpTextField = (TextField) aq.id(R.id.fieldWater).getView();
            tmpTextField.setLabel(AppUtils.getString("agua"));
            tmpTextField.setText(String.format("%s%s (%s)", numberFormatter.format(mWeightDetail.getWater()),
                    porcentageUnit, numberDiffFormatter.format(mWeightDetail.getWaterDiff())));
            tmpTextField.setHint(porcentageUnit);
            tmpTextField.setEditable(false);

            if (mWeightDetail.getWater() <= 0)
            {
                tmpTextField.setVisibility(View.GONE);
            }

            // The separator is hidden only when all five numeric fields were hidden above.
            if (mWeightDetail.getWeight() <= 0 &&
                    mWeightDetail.getImc() <= 0 &&
                    mWeightDetail.getFat() <= 0 &&
                    mWeightDetail.getMuscle() <= 0 &&
                    mWeightDetail.getWater() <= 0)
            {
                aq.id(R.id.layoutSeparationInsertYourData).gone();
            }

            // formatSize returns an empty string for non-positive sizes, so unmeasured labels stay
            // blank over the body image.
            aq.id(R.id.textShoulders).text(formatSize(numberFormatter, numberDiffFormatter, SIZES_FORMAT,
                    mWeightDetail.getShoulders(), mWeightDetail.getShouldersDiff()));

            aq.id(R.id.textChest).text(formatSize(numberFormatter, numberDiffFormatter, SIZES_FORMAT,
                    mWeightDetail.getChest(), mWeightDetail.getChestDiff()));

            aq.id(R.id.textLeftArm).text(formatSize(numberFormatter, numberDiffFormatter, SIZES_FORMAT,
                    mWeightDetail.getLeftArm(), mWeightDetail.getLeftArmDiff()));

            aq.id(R.id.textRightArm).text(formatSize(numberFormatter, numberDiffFormatter, SIZES_FORMAT,
                    mWeightDetail.getRightArm(), mWeightDetail.getRightArmDiff()));

            aq.id(R.id.textWaist).text(formatSize(numberFormatter, numberDiffFormatter, SIZES_FORMAT,
                    mWeightDetail.getWaist(), mWeightDetail.getWaistDiff()));

            aq.id(R.id.textLeftLeg).text(formatSize(numberFormatter, numberDiffFormatter, SIZES_FORMAT,
                    mWeightDetail.getLeftLeg(), mWeightDetail.getLeftLegDiff()));

            aq.id(R.id.textRightLeg).text(formatSize(numberFormatter, numberDiffFormatter, SIZES_FORMAT,
                    mWeightDetail.getRightLeg(), mWeightDetail.getRightLegDiff()));

            // Positioning runs after the label texts are set, because TO_START and CENTER
            // placement depend on each label's measured width.
            alignTextViews();
        }
    }

    private void setEditMode()
    {
        // Blank record so that setupRecyclerView and ImagesWrapper.getInstance get a non-null DTO
        // in edit mode.
        mWeightDetail = new WeightDetailDto();

        aq.id(R.id.layoutBodySizes).visible();

        String sizeUnit = AppUtils.getString("socio_estatura_suffix");
        String porcentageUnit = AppUtils.getString("simbolo_porcentaje");

        final DateField dateField = (DateField) aq.id(R.id.fieldDate).getView();
        dateField.setLabel(AppUtils.getString("fecha"));
        // Keeps the date text above the form in step with the picker; the line after the listener
        // shows the picker's initial date.
        dateField.setDateSetListener(new DateField.DateSetListener()
        {
            @Override
            public void onDateSet(Date date)
            {
                aq.id(R.id.textDate).text(dateField.getFormattedDate());
            }
        });

        aq.id(R.id.textDate).text(dateField.getFormattedDate());

        TextField tmpTextField = (TextField) aq.id(R.id.fieldWeight).getView();
        tmpTextField.setLabel(AppUtils.getString("socio_peso_label"));
        tmpTextField.setHint(AppUtils.getString("socio_peso_suffix"));

        // IMC is not entered by the user, so its field is hidden in the form.
        aq.id(R.id.fieldIMC).gone();

        tmpTextField = (TextField) aq.id(R.id.fieldFat).getView();
        tmpTextField.setLabel(AppUtils.getString("grasa"));
        tmpTextField.setHint(porcentageUnit);

        tmpTextField = (TextField) aq.id(R.id.fieldMuscle).getView();
        tmpTextField.setLabel(AppUtils.getString("musculo"));
        tmpTextField.setHint(porcentageUnit);

        tmpTextField = (TextField) aq.id(R.id.fieldWater).getView();
        tmpTextField.setLabel(AppUtils.getString("agua"));
        tmpTextField.setHint(porcentageUnit);

        tmpTextField = (TextField) aq.id(R.id.fieldShoulders).getView();
        tmpTextField.setLabel(AppUtils.getString("hombros"));
        tmpTextField.setHint(sizeUnit);
        tmpTextField.linkWithTextView(aq.id(R.id.textShoulders).getTextView());

        tmpTextField = (TextField) aq.id(R.id.fieldChest).getView();
        tmpTextField.setLabel(AppUtils.getString("pecho"));
        tmpTextField.setHint(sizeUnit);
        tmpTextField.linkWithTextView(aq.id(R.id.textChest).getTextView());

        tmpTextField = (TextField) aq.id(R.id.fieldLeftArm).getView();
        tmpTextField.setLabel(AppUtils.getString("brazo_izquierdo"));
        tmpTextField.setHint(sizeUnit);
        tmpTextField.linkWithTextView(aq.id(R.id.textLeftArm).getTextView());

        tmpTextField = (TextField) aq.id(R.id.fieldRightArm).getView();
        tmpTextField.setLabel(AppUtils.getString("brazo_derecho"));
        tmpTextField.setHint(sizeUnit);
        tmpTextField.linkWithTextView(aq.id(R.id.textRightArm).getTextView());

        tmpTextField = (TextField) aq.id(R.id.fieldWaist).getView();
        tmpTextField.setLabel(AppUtils.getString("cintura"));
        tmpTextField.setHint(sizeUnit);
        tmpTextField.linkWithTextView(aq.id(R.id.textWaist).getTextView());

        tmpTextField = (TextField) aq.id(R.id.fieldLeftLeg).getView();
        tmpTextField.setLabel(AppUtils.getString("pierna_izquierda"));
        tmpTextField.setHint(sizeUnit);
        tmpTextField.linkWithTextView(aq.id(R.id.textLeftLeg).getTextView());

        tmpTextField = (TextField) aq.id(R.id.fieldRightLeg).getView();
        tmpTextField.setLabel(AppUtils.getString("pierna_derecha"));
        tmpTextField.setHint(sizeUnit);
        tmpTextField.linkWithTextView(aq.id(R.id.textRightLeg).getTextView());

        // Edit mode makes the grid show the "_add" placeholders for all four sides and no graphs.
        setupRecyclerView(true);
    }

    private void setupRecyclerView(boolean editMode)
    {
        // The grid has 4 columns. Positions 0 to 3 (the four body sides) take one cell each and
        // share a row, and every later position (a graph) spans the full width. With 2 graphs this
        // gives one row of four photos, then two full-width rows.
        mRecyclerView = findViewById(R.id.recyclerView);

        ImagesWrapper dataSet = ImagesWrapper.getInstance(mWeightDetail, editMode,
                MainApplication.getInstance().getUsuarioAutenticado().getGender());

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                if (position < 4)
                {
                    return 1;
                }
                else
                {
                    return 4;
                }
            }
        };

        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);

        WeightDetailAdapter adapter = new WeightDetailAdapter(WeightDetailActivity.this, dataSet, editMode)
        {
            @Override
            protected void onTakePhotoClicked(ImagesWrapper.ImageType imageType)
            {
                // Creating the list here marks that photo capture has started. Until then,
                // getInsertedUserData adds no image entries at all.
                if (imagesTaken == null)
                {
                    imagesTaken = new ArrayList<>();
                }

                imageTypeBeingTaken = imageType;
                showDialogChooseImageSource();
            }

            @Override
            protected void onSharePhotoClicked(Drawable drawable)
            {
                // The shown drawable is written to a file and shared through a content URI. The
                // ClipData carries the same URI, so the read-permission grant flag applies to it
                // in the receiving app.
                Bitmap bitmapImage = AppUtils.getBitmapFromDrawable(drawable);
                File newFile = AppUtils.getFileFromBitmap(bitmapImage);

                if (newFile != null && !TextUtils.isEmpty(newFile.getPath()))
                {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.setType("image/*");

                    Uri imageUri = ZSFileProvider.getUriForFile(WeightDetailActivity.this, "com.zalribex.ismygym.gimnasio398.fileprovider", newFile);

                    sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    sharingIntent.setClipData(ClipData.newRawUri("Weight graph sharing", imageUri));
                    WeightDetailActivity.this.startActivity(Intent.createChooser(sharingIntent, AppUtils.getString("compartir_imagen")));
                }
            }
        };

        mRecyclerView.setLayoutManager(gridLayoutManager);
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Returns an empty string for a measure of zero or less; otherwise it fills SIZES_FORMAT with
     * the plain value and the signed diff.
     */
    private String formatSize(NumberFormat numberFormatter, NumberFormat numberDiffFormatter, String SIZES_FORMAT, float measure, float measureDiff)
    {
        if (measure > 0)
        {
            return String.format(SIZES_FORMAT, numberFormatter.format(measure), numberDiffFormatter.format(measureDiff));
        }
        else
        {
            return "";
        }
    }

    private void alignTextViews()
    {
        // Each call gives a label, an anchor mode and a point as fractions (0 to 1) of the body
        // image's width and height, so placement follows the image's rendered size.
        final ImageView imageBody = findViewById(R.id.imageBody);

        // Posiciones relativas (0..1) sobre la imagen del cuerpo
        setTextInImageViewAtRelativePosition(imageBody, aq.id(R.id.textShoulders).getTextView(), TO_END,
                0.6875F, 0.232F);

        setTextInImageViewAtRelativePosition(imageBody, aq.id(R.id.textChest).getTextView(), TO_START,
                0.232638F, 0.308496F);

        setTextInImageViewAtRelativePosition(imageBody, aq.id(R.id.textLeftArm).getTextView(), TO_START,
                0.232638F, 0.427F);

        setTextInImageViewAtRelativePosition(imageBody, aq.id(R.id.textRightArm).getTextView(), TO_END,
                0.770833F, 0.3286F);

        setTextInImageViewAtRelativePosition(imageBody, aq.id(R.id.textWaist).getTextView(), TO_END,
                0.770833F, 0.497468F);

        setTextInImageViewAtRelativePosition(imageBody, aq.id(R.id.textLeftLeg).getTextView(), TO_START,
                0.322222F, 0.725F);

        setTextInImageViewAtRelativePosition(imageBody, aq.id(R.id.textRightLeg).getTextView(), TO_END,
                0.692361F, 0.717321F);
    }

    private void setTextInImageViewAtRelativePosition(final ImageView imageBody, final TextView textView, final int position, final float horizontalPositionRatio, final float verticalPositionRatio)
    {
        // The two nested posts wait until the image and the label have been laid out, so their
        // widths and heights are real. The label becomes visible only after it is placed. Worked
        // example: an image of 400x700 with ratios 0.5 and 0.2 and a label of 100x30 gives y = 140
        // - 15 = 125, and x = 100 for TO_START, 150 for CENTER and 200 for TO_END.
        imageBody.post(new Runnable()
        {
            @Override
            public void run()
            {
                textView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int y = (int) (imageBody.getHeight() * verticalPositionRatio) - textView.getHeight() / 2;
                        int x;

                        if (position == TO_START)
                        {
                            x = (int) (imageBody.getWidth() * horizontalPositionRatio) - textView.getWidth();
                        }
                        else if (position == CENTER)
                        {
                            int xStart = (int) (imageBody.getWidth() * horizontalPositionRatio);
                            x = xStart - textView.getWidth() / 2;
                        }
                        else
                        {
                            x = (int) (imageBody.getWidth() * horizontalPositionRatio);
                        }

                        textView.setX(x);
                        textView.setY(y);
                        textView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Builds the POST body. The date uses the server formatter, and each other field is added
     * under its Spanish key as raw text only when non-empty, so blank fields are omitted rather
     * than sent as zero.
     */
    private Map<String, Object> getInsertedUserData()
    {
        Map<String, Object> data = new HashMap<>();

        DateField tmpDateField = (DateField) aq.id(R.id.fieldDate).getView();
        data.put("fecha", AppUtils.getServerDateTimeFormatter().format(tmpDateField.getDate()));

        TextField tmpTextField = (TextField) aq.id(R.id.fieldShoulders).getView();

        if (!TextUtils.isEmpty(tmpTextField.getText()))
        {
            data.put("hombros", tmpTextField.getText());
        }

        tmpTextField = (TextField) aq.id(R.id.fieldChest).getView();

        if (!TextUtils.isEmpty(tmpTextField.getText()))
        {
            data.put("pecho", tmpTextField.getText());
        }

        tmpTextField = (TextField) aq.id(R.id.fieldLeftArm).getView();

        if (!TextUtils.isEmpty(tmpTextField.getText()))
        {
            data.put("brazo_izquierdo", tmpTextField.getText());
        }

        tmpTextField = (TextField) aq.id(R.id.fieldRightArm).getView();

        if (!TextUtils.isEmpty(tmpTextField.getText()))
        {
            data.put("brazo_derecho", tmpTextField.getText());
        }

        tmpTextField = (TextField) aq.id(R.id.fieldWaist).getView();

        if (!TextUtils.isEmpty(tmpTextField.getText()))
        {
            data.put("cintura", tmpTextField.getText());
        }

        tmpTextField = (TextField) aq.id(R.id.fieldLeftLeg).getView();

        if (!TextUtils.isEmpty(tmpTextField.getText()))
        {
            data.put("pierna_izquierda", tmpTextField.getText());
        }

        tmpTextField = (TextField) aq.id(R.id.fieldRightLeg).getView();

        if (!TextUtils.isEmpty(tmpTextField.getText()))
        {
            data.put("pierna_derecha", tmpTextField.getText());
        }

        tmpTextField = (TextField) aq.id(R.id.fieldWeight).getView();

        if (!TextUtils.isEmpty(tmpTextField.getText()))
        {
            data.put("peso", tmpTextField.getText());
        }

        tmpTextField = (TextField) aq.id(R.id.fieldFat).getView();

        if (!TextUtils.isEmpty(tmpTextField.getText()))
        {
            data.put("grasa", tmpTextField.getText());
        }

        tmpTextField = (TextField) aq.id(R.id.fieldMuscle).getView();

        if (!TextUtils.isEmpty(tmpTextField.getText()))
        {
            data.put("musculo", tmpTextField.getText());
        }

        tmpTextField = (TextField) aq.id(R.id.fieldWater).getView();

        if (!TextUtils.isEmpty(tmpTextField.getText()))
        {
            data.put("agua", tmpTextField.getText());
        }

        // Each captured side becomes a map with the file name and its base64 contents, stored
        // under that side's key. The cast to File holds because onImageSelected records a type
        // only after storing a File for it.
        if (this.imagesTaken != null)
        {
            ImagesWrapper dataSet = ((WeightDetailAdapter) mRecyclerView.getAdapter()).getData();

            Map<String, String> imageFile;

            for (ImagesWrapper.ImageType imageType : this.imagesTaken)
            {
                final File tmpImage = (File) dataSet.getImage(imageType);

                imageFile = new HashMap<>();
                imageFile.put("name", tmpImage.getName());
                imageFile.put("base64", ZSImageUtils.encodeToBase64(tmpImage.getAbsolutePath(), 75));

                if (imageType == ImagesWrapper.ImageType.FRONTAL)
                {
                    data.put("imagen_frontal", imageFile);
                }
                else if (imageType == ImagesWrapper.ImageType.LEFT_SIDE)
                {
                    data.put("imagen_izquierda", imageFile);
                }
                else if (imageType == ImagesWrapper.ImageType.RIGHT_SIDE)
                {
                    data.put("imagen_derecha", imageFile);
                }
                else if (imageType == ImagesWrapper.ImageType.BACK)
                {
                    data.put("imagen_trasera", imageFile);
                }
            }
        }

        return data;
    }

    /**
     * Escuchador del botón que envía el nuevo registro de peso al servidor
     */
    private View.OnClickListener sendButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Loading is shown before the connectivity check, so both branches must hide it.
            showLoading();

            if (AppUtils.testConnection(WeightDetailActivity.this))
            {
                Map<String, Object> data = getInsertedUserData();

                new WeightDetailDto().post("socio/registrarControlPeso", data, null, new ZSRemoteDto.RemoteDtoResponseListener()
                {
                    @Override
                    public void remoteDtoServerFinish(List<Object> items, int statusCode, String message, String total, JSONObject fullJSONData)
                    {
                        hideLoading();

                        // On success a "wightsUpdated" notification is posted for any listener
                        // registered under that name, and the screen closes when the message is
                        // dismissed.
                        ZSNotificationCenter.getInstance().postNotification("wightsUpdated", null);
                        showDialogMessage("", AppUtils.getString("registro_weight_ok"), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                WeightDetailActivity.this.finish();
                            }
                        });
                    }

                    @Override
                    public void remoteDtoServerError(String status, int errorId, String details)
                    {
                        hideLoading();
                        showDialogMessage(details);
                    }
                });
            }
            else
            {
                hideLoading();
                showDialogMessage(AppUtils.getString("sin_conexion_a_internet"), AppUtils.getString("conexion_a_internet_necesaria"));
            }
        }
    };

    private View.OnClickListener deleteButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Deletion needs a server id and an explicit confirmation; the id goes in the query
            // string and no body is sent.
            if (mWeightId < 0)
            {
                return;
            }

            showDialogConfirm(AppUtils.getString("confirmacion_borrar_registro_peso"), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    showLoading();

                    new WeightDetailDto().post(String.format("socio/eliminarControlPeso?id=%d", mWeightId), null, null, new ZSRemoteDto.RemoteDtoResponseListener()
                    {
                        @Override
                        public void remoteDtoServerFinish(List<Object> items, int statusCode, String message, String total, JSONObject fullJSONData)
                        {
                            hideLoading();

                            ZSNotificationCenter.getInstance().postNotification("wightsUpdated", null);
                            showDialogMessage("", AppUtils.getString("registro_weight_borrado_ok"), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    WeightDetailActivity.this.finish();
                                }
                            });
                        }

                        @Override
                        public void remoteDtoServerError(String status, int errorId, String details)
                        {
                            hideLoading();
                            showDialogMessage(details);
                        }
                    });
                }
            });
        }
    };

    /**
     * Data set for the photo grid. Each side slot holds an Object that is either a drawable
     * resource id (placeholder or outline), a String from the server record, or a File once
     * captured, so readers must check its runtime type. Graphs follow the four sides.
     */
    public static class ImagesWrapper
    {
        public enum ImageType
        {
            FRONTAL,
            LEFT_SIDE,
            RIGHT_SIDE,
            BACK,
            GRAPH
        }

        private Object frontalImage, leftSideImage, rightSideImage, backImage;
        private List<String> graphs;

        /**
         * A null graphs list leaves the field null; getSize and getImage(int) both handle that.
         */
        private ImagesWrapper(Object frontalImage, Object leftSideImage, Object rightSideImage, Object backImage, List<String> graphs)
        {
            this.frontalImage = frontalImage;
            this.leftSideImage = leftSideImage;
            this.rightSideImage = rightSideImage;
            this.backImage = backImage;

            if (graphs != null)
            {
                this.graphs = graphs;
            }
        }

        /**
         * Edit mode uses the gender's "_add" placeholders and no graphs. View mode uses each
         * server image string when it is non-empty, otherwise the gender's plain outline, and
         * takes the graphs from the record.
         */
        public static ImagesWrapper getInstance(WeightDetailDto weightDetailDto, boolean isEditMode, UsuarioDto.Gender gender)
        {
            if (isEditMode)
            {
                if (gender == UsuarioDto.Gender.FEMALE)
                {
                    return new ImagesWrapper(R.drawable.female_body_frontal_back_side_add, R.drawable.female_body_left_side_add,
                            R.drawable.female_body_right_side_add, R.drawable.female_body_frontal_back_side_add, null);
                }
                else
                {
                    return new ImagesWrapper(R.drawable.male_body_frontal_back_side_add, R.drawable.male_body_left_side_add,
                            R.drawable.male_body_right_side_add, R.drawable.male_body_frontal_back_side_add, null);
                }
            }
            else
            {
                if (gender == UsuarioDto.Gender.FEMALE)
                {
                    return new ImagesWrapper(TextUtils.isEmpty(weightDetailDto.getFrontalImg()) ? R.drawable.female_body_frontal_back_side :
                            weightDetailDto.getFrontalImg(), TextUtils.isEmpty(weightDetailDto.getLeftImg()) ? R.drawable.female_body_left_side :
                            weightDetailDto.getLeftImg(), TextUtils.isEmpty(weightDetailDto.getRightImg()) ? R.drawable.female_body_right_side :
                            weightDetailDto.getRightImg(), TextUtils.isEmpty(weightDetailDto.getBackImg()) ? R.drawable.female_body_frontal_back_side :
                            weightDetailDto.getBackImg(), weightDetailDto.getImages());
                }
                else
                {
                    return new ImagesWrapper(TextUtils.isEmpty(weightDetailDto.getFrontalImg()) ? R.drawable.male_body_frontal_back_side :
                            weightDetailDto.getFrontalImg(), TextUtils.isEmpty(weightDetailDto.getLeftImg()) ? R.drawable.male_body_left_side :
                            weightDetailDto.getLeftImg(), TextUtils.isEmpty(weightDetailDto.getRightImg()) ? R.drawable.male_body_right_side :
                            weightDetailDto.getRightImg(), TextUtils.isEmpty(weightDetailDto.getBackImg()) ? R.drawable.male_body_frontal_back_side :
                            weightDetailDto.getBackImg(), weightDetailDto.getImages());
                }
            }
        }

        /**
         * For example, 3 graphs give a size of 7.
         */
        public int getSize()
        {
            int size = graphs != null ? graphs.size() : 0;
            return size + 4;    //4 fijas correspondientes a los objetos con la imagen del cuerpo desde cada lado
        }

        /**
         * Indexes 0 to 3 are the sides in the same order as getImageTypeByPosition; index 4 maps
         * to graphs.get(0), and so on.
         */
        public Object getImage(int index)
        {
            switch (index)
            {
                case 0:
                    return getFrontalImage();
                case 1:
                    return getLeftSideImage();
                case 2:
                    return getRightSideImage();
                case 3:
                    return getBackImage();
                default:
                    return graphs != null ? graphs.get(index - 4) : null;
            }
        }

        /**
         * GRAPH has no single image, so it returns null.
         */
        public Object getImage(ImageType imageType)
        {
            switch (imageType)
            {
                case FRONTAL:
                    return getFrontalImage();
                case LEFT_SIDE:
                    return getLeftSideImage();
                case RIGHT_SIDE:
                    return getRightSideImage();
                case BACK:
                    return getBackImage();
                default:
                    return null;
            }
        }

        /**
         * Mirrors the index order of getImage(int); every position from 4 onwards is a graph.
         */
        public static ImageType getImageTypeByPosition(int position)
        {
            switch (position)
            {
                case 0:
                    return ImageType.FRONTAL;
                case 1:
                    return ImageType.LEFT_SIDE;
                case 2:
                    return ImageType.RIGHT_SIDE;
                case 3:
                    return ImageType.BACK;
                default:
                    return ImageType.GRAPH;
            }
        }

        public Object getFrontalImage()
        {
            return frontalImage;
        }

        public void setFrontalImage(Object frontalImage)
        {
            this.frontalImage = frontalImage;
        }

        public Object getLeftSideImage()
        {
            return leftSideImage;
        }

        public void setLeftSideImage(Object leftSideImage)
        {
            this.leftSideImage = leftSideImage;
        }

        public Object getRightSideImage()
        {
            return rightSideImage;
        }

        public void setRightSideImage(Object rightSideImage)
        {
            this.rightSideImage = rightSideImage;
        }

        public Object getBackImage()
        {
            return backImage;
        }

        public void setBackImage(Object backImage)
        {
            this.backImage = backImage;
        }

        public List<String> getGraphs()
        {
            return graphs;
        }

        public void setGraphs(List<String> graphs)
        {
            this.graphs = graphs;
        }
    }
}
