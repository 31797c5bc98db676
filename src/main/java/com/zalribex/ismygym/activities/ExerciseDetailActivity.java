/*
 * Shows one exercise passed in as JSON, with optional series and repetition counts, and opens its
 * video in a full-screen web screen. onCreate reads the three extras and calls setupTexts.
 * setupTexts shows each part only when its data is present and hides the matching view otherwise.
 * openVideo sends the video link to WebLinkActivity.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ExerciseDto;
import com.zalribex.ismygym.dto.MuscleDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;

import java.util.List;

public class ExerciseDetailActivity extends MenuNotificationsParentActivity {

    /**
     * Null when the extra is missing or empty; then only series and repetitions can show.
     */
    private ExerciseDto exercise;
    /**
     * Series and repetitions arrive as ready-made strings and are appended after their label and a
     * space, so a series of "4" shows as the series label followed by " 4".
     */
    private String series;
    private String repetitions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exercise_detail);

        String exerciseString = getIntent().getStringExtra("extraExerciseString");
        if (!TextUtils.isEmpty(exerciseString)) {
            exercise = new Gson().fromJson(exerciseString, ExerciseDto.class);
        }

        series = getIntent().getStringExtra("extraExerciseSeries");
        repetitions = getIntent().getStringExtra("extraExerciseRepetitions");

        setupTexts();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("ejercicios");
    }

    private void setupTexts() {
        // Series and repetitions are set apart from the exercise check, so they still show when
        // the exercise JSON is absent.
        if (!TextUtils.isEmpty(series)) {
            aq.id(R.id.textSeriesEjercicio).text(AppUtils.getString("label_series") + " " + series);
        }
        if (!TextUtils.isEmpty(repetitions)) {
            aq.id(R.id.textRepeticionesEjercicio).text(AppUtils.getString("label_repeticiones") + " " + repetitions);
        }
        if (exercise != null) {
            aq.id(R.id.textNombreEjercicio).text(exercise.getTitle());

            // Each optional part follows the same rule: an empty value hides its view or layout
            // instead of leaving an empty block.
            if (!TextUtils.isEmpty(exercise.getImageUrl())) {
                aq.id(R.id.imageDetalleEjercicio).visible();
                AppUtils.loadImageFillWidth(this, exercise.getImageUrl(), aq.id(R.id.imageDetalleEjercicio).getImageView());
            } else {
                aq.id(R.id.imageDetalleEjercicio).gone();
            }

            if (!TextUtils.isEmpty(exercise.getDescription())) {
                aq.id(R.id.textDescripcionEjercicio).visible().text(exercise.getDescription());
            } else {
                aq.id(R.id.textDescripcionEjercicio).gone();
            }

            //Instrucciones
            if (!TextUtils.isEmpty(exercise.getInstructions())) {
                aq.id(R.id.layoutInstrucciones).visible();
                aq.id(R.id.labelInstrucciones).text(AppUtils.getString("label_instrucciones"));
                aq.id(R.id.textInstrucciones).text(exercise.getInstructions());
            } else {
                aq.id(R.id.layoutInstrucciones).gone();
            }

            //Buton ver vídeo
            if (!TextUtils.isEmpty(exercise.getVideoLink())) {
                // Without a link, the layoutVideo container is hidden rather than the button
                // alone.
                aq.id(R.id.btnSeeVideoFullScreen).text(AppUtils.getString("ver_video_pantalla_completa")).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVideo();
                    }
                });
            } else {
                aq.id(R.id.layoutVideo).gone();
            }

            //Músculos
            List<MuscleDto> musclesList = exercise.getMusclesList();
            if (musclesList != null && musclesList.size() > 0) {
                aq.id(R.id.layoutMusculosAsociados).visible();
                aq.id(R.id.labelMusculosAsociados).text(AppUtils.getString("label_musculos_implicados"));

                StringBuilder stringBuilder = new StringBuilder();
                // Each muscle gets a "· " prefix, and a newline goes only between entries, so
                // ["Biceps", "Triceps"] becomes "· Biceps\n· Triceps" with no trailing line break.
                for (int i = 0; i < musclesList.size(); i++) {
                    MuscleDto muscle = musclesList.get(i);
                    stringBuilder.append("\u00b7 ");
                    stringBuilder.append(muscle.getTitle());
                    if (i != musclesList.size() - 1) {
                        stringBuilder.append("\n");
                    }
                }

                aq.id(R.id.textMusculosAsociados).text(stringBuilder.toString());
            } else {
                aq.id(R.id.layoutMusculosAsociados).gone();
            }

        }
    }

    private void openVideo() {
        // Returns early with no exercise, since the link and title are both read from it.
        if (exercise == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("extraWebLink", exercise.getVideoLink());
        extras.putBoolean("extraForceLandscape", true);
        extras.putBoolean("extraFullscreen", true);
        extras.putString("extraWebTitle", exercise.getTitle());
        // Landscape and fullscreen are forced for the video, and the exercise title is passed as
        // the web screen's title together with REQUEST_CODE_VIEW_VIDEO.
        openIntent(WebLinkActivity.class, Constants.REQUEST_CODE_VIEW_VIDEO, extras);
    }
}
