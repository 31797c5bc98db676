/*
 * Robolectric tests for the nutrition screens: meals with their macro rings, food picking and
 * search, food suggestions, manual macros, and weight records with body photos. Each test opens a
 * section as the main menu would, drives the real views, accepts dialogs by their text, and checks
 * the fake server's JSON (`registros_macros`, `sugerencias_alimentos`, `controles_peso`). Expected
 * texts come from the server's `traducciones` through `t`, so they follow the same strings the app
 * shows. The tall screen qualifier lets lists lay out more rows at once, so positions can be
 * clicked without scrolling.
 */
package com.zalribex.ismygym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalribex.ismygym.activities.CameraActivity;
import com.zalribex.ismygym.activities.FoodListActivity;
import com.zalribex.ismygym.activities.FoodSugestionActivity;
import com.zalribex.ismygym.activities.ManualMacrosActivity;
import com.zalribex.ismygym.activities.MealsListActivity;
import com.zalribex.ismygym.activities.WeightDetailActivity;
import com.zalribex.ismygym.activities.WeightListActivity;
import com.zalribex.ismygym.partials.TextField;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * Jobs 34–36: meals and foods, manual macros, weight control.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class NutritionTest extends AppTestCase {

    private String t(String key) {
        // Reads a translation from the fake server's `traducciones` object; a missing key fails on
        // the null element.
        return server.getData().getAsJsonObject("traducciones").get(key).getAsString();
    }

    /** Opened as the main menu opens a section. */
    private static <T extends Activity> T openSection(Class<T> activityClass) {
        signIn("A1B2C3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
        // The literal key is the screen title extra that each section expects.
        intent.putExtra("extraScreenTitle", "section");
        return launch(activityClass, intent);
    }

    private static List<String> screenTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void waitForTexts(Activity activity, String... expected) {
        // Every expected text must equal one of the screen's texts exactly, not just appear inside
        // it.
        waitFor(() -> screenTexts(activity).containsAll(List.of(expected)));
    }

    /** Taps the positive button of the dialog showing the text. */
    private static void accept(String text) {
        // Only the latest dialog is checked. Once it shows the text, its `btnDialogPositive` is
        // tapped and the looper is idled so the follow-up work runs.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView mealsList(Activity meals) {
        ListView list = (ListView) ((ViewGroup) meals.findViewById(R.id.wrapperList)).getChildAt(0);
        // More than one row means the member's meals have arrived after the rings row.
        waitFor(() -> list.getAdapter().getCount() > 1);
        return list;
    }

    private static void clickRow(RecyclerView recycler, int position) {
        // A view holder exists only once its row is bound, so the click waits for it.
        waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private float registered(String macro) {
        float sum = 0;
        // Adds the macro over every registered record, and gives 0 for an empty array.
        for (var record : server.getData().getAsJsonArray("registros_macros")) sum += record.getAsJsonObject().get(macro).getAsFloat();
        return sum;
    }

    // ---- Job 34: meals, foods and their totals ----

    @Test
    public void pickingFoodsForAMealRegistersTheirMacrosAndRaisesTheRings() {
        MealsListActivity meals = openSection(MealsListActivity.class);
        ListView list = mealsList(meals);
        // Rings, the member's 4 meals, then the two buttons.
        assertEquals(7, list.getAdapter().getCount());
        waitForTexts(meals, t("mis_macros"), "Mantener peso", "Desayuno", "Merienda", t("listar_alimentos"), t("introducir_macros_manuales"));

        // Position 1 is the first meal, breakfast.
        list.performItemClick(null, 1, 1);
        FoodListActivity foods = (FoodListActivity) next();
        RecyclerView recycler = foods.findViewById(R.id.recyclerView);
        // The search row, 8 foods and 5 category separators.
        waitFor(() -> recycler.getAdapter().getItemCount() == 14);
        waitForTexts(foods, "Desayuno", "CARNES", "Pechuga de pollo");

        // Position 2 is the first food after the search row and the first category header.
        clickRow(recycler, 2);
        // The picked food moves to the top, with its quantity field.
        waitFor(() -> recycler.findViewHolderForAdapterPosition(0) != null
                && recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.editQuantity).isShown());
        ((EditText) recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.editQuantity)).setText("150");
        // 150 g of 23 g per 100 g, against the breakfast's share of 120 g.
        waitForTexts(foods, "34.5 / 30.0 g");

        // Submitting asks for confirmation and then shows a success dialog. The meals screen then
        // shows the new 34.5 g against the daily 120 g.
        clickView(foods, R.id.buttonSubmit);
        accept(t("confirmacion_registro_macro"));
        accept(t("macro_registrada_correctamente"));
        assertTrue(foods.isFinishing());
        assertEquals(34.5f, registered("proteinas"), 0.01f);
        waitForTexts(meals, "34.5 / 120.0 g");
    }

    @Test
    public void theSearchKeepsPickedFoodsAndFiltersTheRest() {
        MealsListActivity meals = openSection(MealsListActivity.class);
        // Position 5 is the first button, which opens the food list.
        mealsList(meals).performItemClick(null, 5, 5);
        FoodListActivity foods = (FoodListActivity) next();
        RecyclerView recycler = foods.findViewById(R.id.recyclerView);
        waitFor(() -> recycler.getAdapter().getItemCount() == 14);
        clickRow(recycler, 2);

        // The filter keeps the picked food in view even though it does not match "lác". That gives
        // 5 items, and Salmón drops out.
        type(foods, R.id.editSeek, "lác");
        // The picked food, the search row, then the dairy header and its two foods.
        waitFor(() -> recycler.getAdapter().getItemCount() == 5);
        waitForTexts(foods, "Pechuga de pollo", "LÁCTEOS", "Yogur natural");
        waitFor(() -> !screenTexts(foods).contains("Salmón"));
    }

    @Test
    public void nothingPickedIsRefused() {
        MealsListActivity meals = openSection(MealsListActivity.class);
        mealsList(meals).performItemClick(null, 5, 5);
        FoodListActivity foods = (FoodListActivity) next();
        RecyclerView recycler = foods.findViewById(R.id.recyclerView);
        waitFor(() -> recycler.getAdapter().getItemCount() == 14);
        // Submitting with nothing picked shows `error_macros` and registers nothing.
        clickView(foods, R.id.buttonSubmit);
        accept(t("error_macros"));
        assertEquals(0, server.getData().getAsJsonArray("registros_macros").size());
    }

    @Test
    public void aFoodSuggestionNeedsANameAndReachesTheCentre() {
        MealsListActivity meals = openSection(MealsListActivity.class);
        mealsList(meals).performItemClick(null, 5, 5);
        FoodListActivity foods = (FoodListActivity) next();
        waitFor(() -> foods.findViewById(R.id.wrapperBtnSugerirAlimento) != null);
        clickView(foods, R.id.wrapperBtnSugerirAlimento);
        FoodSugestionActivity suggestion = (FoodSugestionActivity) next();

        // An empty form is refused with `campos_obligatorios`. Once name and description are
        // filled, one suggestion is stored with the member's code in `codigo_reserva`.
        clickView(suggestion, R.id.btnEnviar);
        accept(t("campos_obligatorios"));
        type(suggestion, R.id.editTextName, "Quinoa");
        type(suggestion, R.id.editTextDescription, "Cocida");
        clickView(suggestion, R.id.btnEnviar);
        accept(t("sugerencia_enviada_mensaje"));

        JsonArray suggestions = server.getData().getAsJsonArray("sugerencias_alimentos");
        assertEquals(1, suggestions.size());
        assertEquals("Quinoa", suggestions.get(0).getAsJsonObject().get("nombre").getAsString());
        assertEquals("A1B2C3", suggestions.get(0).getAsJsonObject().get("codigo_reserva").getAsString());
    }

    // ---- Job 35: manual macros ----

    @Test
    public void manualMacrosAreRegisteredAgainstWhatIsLeft() {
        MealsListActivity meals = openSection(MealsListActivity.class);
        ListView list = mealsList(meals);
        // The member's targets have arrived once the rings show them.
        waitForTexts(meals, "0.0 / 120.0 g");
        // Position 6 is the manual-macros button.
        list.performItemClick(null, 6, 6);
        ManualMacrosActivity manual = (ManualMacrosActivity) next();
        // The protein hint shows the target, 120.0, through the `maximo_actual` format.
        assertEquals(String.format(t("maximo_actual"), "120.0"), ((EditText) manual.findViewById(R.id.editTextProt)).getHint().toString());

        type(manual, R.id.editTextProt, "20");
        type(manual, R.id.editTextFat, "0");
        type(manual, R.id.editTextHydr, "55");
        // The screen's rings follow the typed values: 20 of 120 g protein and 55 of 220 g
        // carbohydrates.
        waitForTexts(manual, "20.0 / 120.0 g", "55.0 / 220.0 g");
        clickView(manual, R.id.btnContinuar);
        accept(t("confirmacion_registro_macro"));
        accept(t("macro_registrada_correctamente"));

        assertTrue(manual.isFinishing());
        assertEquals(20f, registered("proteinas"), 0.01f);
        assertEquals(55f, registered("hidratos"), 0.01f);
        waitForTexts(meals, "20.0 / 120.0 g");
    }

    @Test
    public void manualMacrosNeedEveryFieldAndOneValueAboveZero() {
        MealsListActivity meals = openSection(MealsListActivity.class);
        mealsList(meals).performItemClick(null, 6, 6);
        ManualMacrosActivity manual = (ManualMacrosActivity) next();

        // Only protein is filled here, so the form is refused for missing fields.
        type(manual, R.id.editTextProt, "10");
        clickView(manual, R.id.btnContinuar);
        accept(t("campos_obligatorios"));

        // All three filled but all zero fails a different check, `error_macros`.
        type(manual, R.id.editTextProt, "0");
        type(manual, R.id.editTextFat, "0");
        type(manual, R.id.editTextHydr, "0");
        clickView(manual, R.id.btnContinuar);
        accept(t("error_macros"));

        // Filled, but not a number.
        type(manual, R.id.editTextProt, ".");
        clickView(manual, R.id.btnContinuar);
        accept(t("campos_obligatorios"));
        // None of the three attempts reached the server.
        assertEquals(0, server.getData().getAsJsonArray("registros_macros").size());
    }

    // ---- Job 36: weight control ----

    @Test
    public void aWeightRecordShowsItsDifferencesFromThePreviousOne() {
        WeightListActivity weights = openSection(WeightListActivity.class);
        RecyclerView recycler = weights.findViewById(R.id.recyclerView);
        // The add row, then the records, newest first.
        waitFor(() -> recycler.getAdapter().getItemCount() == 3);
        // Both seeded records are listed under the add row, newer above older.
        waitForTexts(weights, t("introduce_tus_datos"), "10/02/2024", "67.2kg", "10/01/2024");

        // Position 1 is the newest record. Its detail shows each measure with its change from the
        // previous record, e.g. 72cm (-2) and 102cm (+0).
        clickRow(recycler, 1);
        WeightDetailActivity detail = (WeightDetailActivity) next();
        waitForTexts(detail, "10/02/2024", "72cm (-2)", "102cm (+0)");
        RecyclerView images = detail.findViewById(R.id.recyclerView);
        // Four body photos and the weight graph.
        waitFor(() -> images.getAdapter() != null && images.getAdapter().getItemCount() == 5);
    }

    @Test
    public void deletingTheLastRecordEmptiesTheList() {
        // Dropping the first seeded record leaves one. The recycler then has two children, the add
        // row and that record.
        server.getData().getAsJsonArray("controles_peso").remove(0);
        WeightListActivity weights = openSection(WeightListActivity.class);
        RecyclerView recycler = weights.findViewById(R.id.recyclerView);
        waitFor(() -> recycler.getChildCount() == 2);

        clickRow(recycler, 1);
        WeightDetailActivity detail = (WeightDetailActivity) next();
        waitForTexts(detail, t("eliminar"));
        clickView(detail, R.id.btnSend);
        accept(t("confirmacion_borrar_registro_peso"));
        accept(t("registro_weight_borrado_ok"));

        // The server's array is empty after deletion, and the list falls back to just the add row.
        assertEquals(0, server.getData().getAsJsonArray("controles_peso").size());
        waitFor(() -> recycler.getChildCount() == 1);
    }

    @Test
    public void aNewRecordWithAPhotoJoinsTheListAndItsDetail() {
        WeightListActivity weights = openSection(WeightListActivity.class);
        RecyclerView recycler = weights.findViewById(R.id.recyclerView);
        // Position 0, the add row, opens an empty detail for a new record.
        clickRow(recycler, 0);
        WeightDetailActivity detail = (WeightDetailActivity) next();
        ((TextField) detail.findViewById(R.id.fieldWeight)).setText("66.5");
        ((TextField) detail.findViewById(R.id.fieldWaist)).setText("70");

        // The frontal slot's photo from the camera screen, taken over the silhouette it is given.
        clickRow(detail.findViewById(R.id.recyclerView), 0);
        // `launchCamera` is called directly after selecting the frontal slot. The camera intent
        // carries that slot's silhouette as background.
        detail.launchCamera();
        Intent cameraIntent = nextIntent();
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        assertEquals(R.drawable.female_body_frontal_back_side, cameraIntent.getIntExtra("cameraActivityBackground", 0));
        CameraActivity camera = launch(CameraActivity.class, cameraIntent);
        clickView(camera, R.id.btnTakePicture);
        // The camera screen returns the saved photo's path. Feeding that result to the detail
        // attaches the photo to the selected slot.
        Intent picture = shadowOf(camera).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(new File(picture.getStringExtra("imagePath")).isFile());
        shadowOf(detail).receiveResult(cameraIntent, Activity.RESULT_OK, picture);

        clickView(detail, R.id.btnSend);
        accept(t("registro_weight_ok"));

        // The new record is third, after the two seeded ones. Its photo is sent as a base64 JPEG
        // data URI.
        JsonObject record = server.getData().getAsJsonArray("controles_peso").get(2).getAsJsonObject();
        assertEquals(66.5f, record.get("peso").getAsFloat(), 0.01f);
        assertTrue(record.get("img_frontal").getAsString().startsWith("data:image/jpeg;base64,"));
        // Four items: the add row and three records.
        waitFor(() -> recycler.getAdapter().getItemCount() == 4);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeightDetailActivity.class);
        intent.putExtra("extraWeight", record.get("id_socio_control_peso").getAsInt());
        WeightDetailActivity created = launch(WeightDetailActivity.class, intent);
        // Reopening the record by its id shows waist 70 against the previous 72, hence "70cm
        // (-2)".
        waitForTexts(created, "70cm (-2)");
    }

    @Test
    public void aRecordWithoutMeasuresIsRefused() {
        WeightListActivity weights = openSection(WeightListActivity.class);
        clickRow(weights.findViewById(R.id.recyclerView), 0);
        WeightDetailActivity detail = (WeightDetailActivity) next();
        clickView(detail, R.id.btnSend);
        // Saving with no measure entered is refused, and the server keeps its two records.
        accept("Introduce al menos una medida");
        assertEquals(2, server.getData().getAsJsonArray("controles_peso").size());
    }
}
