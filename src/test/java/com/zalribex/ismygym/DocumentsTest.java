/*
 * Drives the member's documents, the centre's downloadable documents and the forms and polls
 * screens under Robolectric against the fake server, then checks both what the screens show and
 * how the server's data changed. Each test signs in, launches or follows screens, and relies on
 * helpers that poll until a list, form, dialog or download settles, since the screens load
 * asynchronously. Tests seed cases straight into server.getData() before a screen reads it:
 * required documents, an empty list, a null list, a required form. noLoading reaches
 * ParentActivity's loading dialog by reflection, and lastDialog picks the newest showing
 * CustomDialog, which every dialog-button click below goes through.
 */
package com.zalribex.ismygym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zalribex.ismygym.activities.DocumentsListActivity;
import com.zalribex.ismygym.activities.DownloadableDocumentsActivity;
import com.zalribex.ismygym.activities.DownloadableDocumentsCategoriesActivity;
import com.zalribex.ismygym.activities.FormsListActivity;
import com.zalribex.ismygym.activities.ParentActivity;
import com.zalribex.ismygym.activities.ReadPDFActivity;
import com.zalribex.ismygym.activities.SignDocumentActivity;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.dto.DocumentDto;
import com.zalribex.ismygym.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 37–39: the member's documents and their signature, the centre's downloadable documents,
 * forms and polls, and the blocking walks through owed signatures and forms.
 */
public class DocumentsTest extends AppTestCase {

    /**
     * Runs before every test and grants storage writes on the shadowed application, so any screen
     * that checks that permission finds it granted.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ---------------------------------------------------------------------------------------
    // Job 37: my documents
    // ---------------------------------------------------------------------------------------

    @Test
    public void aPendingDocumentIsReadSignedAndTurnsSigned() {
        signIn("A1B2C3");
        // This member's list settles at three rows, and row 1 is the pending document that gets
        // opened.
        Activity list = launch(DocumentsListActivity.class);
        ListView listView = listOf(list, 3);
        assertTrue(rowTexts(listView, 1).contains(AppUtils.getString("estado_documento_pendiente")));
        listView.performItemClick(null, 1, 0);

        Activity reader = next();
        assertEquals(ReadPDFActivity.class, reader.getClass());
        // The reader loads its document first, so the title is read only once no loading dialog is
        // showing.
        waitForLoading(reader);
        assertEquals("Autorización de uso de imagen", navTitle(reader));
        clickView(reader, R.id.btnSign);

        Activity signer = next();
        assertEquals(SignDocumentActivity.class, signer.getClass());
        // The empty-pad test below shows that a blank pad is refused, so a stroke is drawn before
        // signing.
        draw(signer);
        clickView(signer, R.id.btnSign);
        clickPositive();
        waitFor(signer::isFinishing);
        // RESULT_OK is what the reader gets back from a completed signature.
        assertEquals(Activity.RESULT_OK, shadowOf(signer).getResultCode());
        // The effect is checked on the fake server's own data: document 2 is now signed and the
        // member owes no more documents.
        assertTrue(document(2).get("firmado").getAsBoolean());
        assertEquals(0, member("A1B2C3").get("numero_documentos_pendientes").getAsInt());
    }

    @Test
    public void aListRefreshedEmptyShowsTheNoResultsCell() {
        signIn("A1B2C3");
        // The controller is kept so the same screen can be paused and resumed after the data
        // changes.
        ActivityController<DocumentsListActivity> controller = Robolectric.buildActivity(DocumentsListActivity.class).setup();
        listOf(controller.get(), 3);
        server.getData().add("documentos", new JsonArray());
        // Pausing and resuming makes the list read the documents again, now empty.
        controller.pause().resume();
        // An empty result still gives one row, the no-results cell, so the wait is for one row
        // rather than zero.
        ListView listView = listOf(controller.get(), 1);
        assertTrue(rowTexts(listView, 0).contains(AppUtils.getString("lista_vacia_mensaje")));
    }

    @Test
    public void aDocumentWithoutSignatureIsDownloadedWithTheLoginHeaders() {
        signIn("A1B2C3");
        Activity list = launch(DocumentsListActivity.class);
        // Row 2 is a document that needs no signature, so a tap asks to download it and the
        // positive button confirms.
        listOf(list, 3).performItemClick(null, 2, 0);
        clickPositive();
        DownloadManager.Request request = onlyDownload();
        // Row 2 maps to document id 3 in the download URL.
        assertTrue(shadowOf(request).getUri().toString().contains("socio/documento?id=3"));
        assertEquals("normativa-del-centro.pdf", shadowOf(request).getTitle().toString());
        // The member code used to sign in must appear among the request headers.
        assertTrue(shadowOf(request).getRequestHeaders().toString().contains("A1B2C3"));
    }

    @Test
    public void signingWithAnEmptyPadShowsTheTranslatedWarningAndSendsNothing() {
        signIn("A1B2C3");
        // The document is built by hand to match document 2, so the signer opens straight from the
        // intent without going through the reader.
        DocumentDto document = new DocumentDto();
        document.setId(2);
        document.setName("Autorización de uso de imagen");
        document.setSignRequired(true);
        document.setState(DocumentDto.State.PENDING);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignDocumentActivity.class)
                .putExtra("extraDocumentDto", new Gson().toJson(document));
        Activity signer = launch(SignDocumentActivity.class, intent);
        // Out of the blocking walk the menu can be swiped open.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) signer.findViewById(R.id.drawerLayout)).getDrawerLockMode(GravityCompat.START));
        // Nothing is drawn on the pad before signing.
        clickView(signer, R.id.btnSign);
        clickPositive();
        // The warning text comes from the server's translations, not from the app's own strings.
        assertTrue(texts(lastDialog().getWindow().getDecorView()).contains(translation("error_firma_obligatoria")));
        assertFalse(document(2).get("firmado").getAsBoolean());
    }

    @Test
    public void theBlockingWalkSignsEveryRequiredDocumentThenEnds() {
        // Marking document 2 required is what makes the menu's check block.
        document(2).addProperty("obligatorio", true);
        // Copied deeply, so the properties set below give a second required document with id 4 and
        // leave document 2 unchanged.
        JsonObject extra = document(2).deepCopy();
        extra.addProperty("id_socio_documento", 4);
        extra.addProperty("nombre", "Consentimiento de datos de salud");
        server.getData().getAsJsonArray("documentos").add(extra);

        // The menu's 402 opens the reader blocked, with no document of its own.
        signIn("A1B2C3");
        Activity reader = next();
        assertEquals(ReadPDFActivity.class, reader.getClass());
        // While blocked, the back button leaves the reader open.
        reader.onBackPressed();
        assertFalse(reader.isFinishing());

        // The reader walks the required documents in this order, showing each one's name as its
        // title.
        for (String name : new String[]{"Autorización de uso de imagen", "Consentimiento de datos de salud"}) {
            waitForLoading(reader);
            assertEquals(name, navTitle(reader));
            clickView(reader, R.id.btnSign);
            // Peeked rather than taken, so the same intent can be handed back to the reader as its
            // result below.
            Intent signIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            Activity signer = next();
            // The signer learns it is part of the blocking walk through this extra.
            assertTrue(signIntent.getBooleanExtra("extraSignDocumentBlockScreen", false));
            draw(signer);
            clickView(signer, R.id.btnSign);
            clickPositive();
            waitFor(signer::isFinishing);
            // The result is delivered to the reader by hand; after it the reader moves to the next
            // document, and after the last one it finishes.
            shadowOf(reader).receiveResult(signIntent, Activity.RESULT_OK, null);
        }
        waitFor(reader::isFinishing);
        assertTrue(document(2).get("firmado").getAsBoolean());
        assertTrue(document(4).get("firmado").getAsBoolean());
    }

    @Test
    public void aBlockedReaderWhoseDocumentsCantBeLoadedClosesAfterTheError() {
        Activity main = signIn("A1B2C3");
        // The menu reads the documents too: it has to have loaded before they break, or its own
        // error dialog comes first.
        int sections = server.getData().getAsJsonArray("secciones").size();
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.sectionsRecyclerView)).getAdapter().getItemCount() == sections);
        // Documents the server can't read: their list fails with a server error.
        server.getData().add("documentos", JsonNull.INSTANCE);
        // Launched with no extras, so the reader has no document of its own and has to read the
        // member's list, which fails.
        Activity reader = launch(ReadPDFActivity.class);
        // An earlier screen's dialog may be showing too: the one to answer is the reader's error.
        waitFor(() -> texts(lastDialog().getWindow().getDecorView()).contains(AppUtils.getString("error")));
        clickPositive();
        // Accepting the error dialog closes the reader.
        assertTrue(reader.isFinishing());
    }

    // ---------------------------------------------------------------------------------------
    // Job 38: downloadable documents
    // ---------------------------------------------------------------------------------------

    @Test
    public void aCategoryListsItsDocumentsAndOneDownloads() {
        signIn("A1B2C3");
        Activity categories = launch(DownloadableDocumentsCategoriesActivity.class);
        // Two categories are listed, and row 0 is "Normativa".
        ListView categoryList = listOf(categories, 2);
        assertTrue(rowTexts(categoryList, 0).contains("Normativa"));
        categoryList.performItemClick(null, 0, 0);

        Activity documents = next();
        assertEquals(DownloadableDocumentsActivity.class, documents.getClass());
        // The category's id reaches the documents screen as a long extra; -1 would mean it was
        // missing.
        assertEquals(1L, documents.getIntent().getLongExtra("extraDocumentCategoryId", -1));
        ListView documentList = listOf(documents, 2);
        // Row 1 has no description, so it shows the placeholder text.
        assertTrue(rowTexts(documentList, 1).contains(AppUtils.getString("documento_sin_descripcion")));
        documentList.performItemClick(null, 0, 0);
        clickPositive();
        DownloadManager.Request request = onlyDownload();
        // Row 0 is downloadable document 1, fetched from its download endpoint under its own file
        // name as the title.
        assertTrue(shadowOf(request).getUri().toString().contains("documento/descargar?id=1"));
        assertEquals("normas-de-uso.pdf", shadowOf(request).getTitle().toString());
    }

    // ---------------------------------------------------------------------------------------
    // Job 39: forms and polls
    // ---------------------------------------------------------------------------------------

    @Test
    public void aFormIsOpenedFilledAndSent() {
        signIn("A1B2C3");
        // True asks for forms; the polls test passes false.
        Activity forms = launch(FormsListActivity.class, formsIntent(true));
        // Only one form is listed for this member.
        ListView list = listOf(forms, 1);
        assertTrue(rowTexts(list, 0).contains("Ficha de salud"));
        list.performItemClick(null, 0, 0);

        // Labels and inputs alternate, so the inputs used here sit at odd indexes: 1 a text field,
        // 5 a radio group, 7 a check box.
        ViewGroup fields = openedForm(forms);
        ((EditText) fields.getChildAt(1)).setText("600123123");
        check((RadioGroup) fields.getChildAt(5), 1);
        ((CheckBox) fields.getChildAt(7)).setChecked(true);
        clickView(forms, R.id.btnSendForm);

        // The send is done once the server records this member's code among those who sent form 1.
        waitFor(() -> form(1).getAsJsonArray("enviado_por").contains(new JsonPrimitive("A1B2C3")));
        JsonObject answers = form(1).getAsJsonObject("respuestas").getAsJsonObject("A1B2C3");
        // Answers are stored per member code under field keys; the radio choice at index 1 comes
        // back as "Medio" under key "3".
        assertEquals("600123123", answers.get("1").getAsString());
        assertEquals("Medio", answers.get("3").getAsString());
        // After sending, the screen goes back to its list.
        waitFor(() -> forms.findViewById(R.id.wrapperList).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFormWithARequiredFieldEmptyIsNotSent() {
        signIn("A1B2C3");
        Activity forms = launch(FormsListActivity.class, formsIntent(true));
        listOf(forms, 1).performItemClick(null, 0, 0);
        ViewGroup fields = openedForm(forms);
        ((EditText) fields.getChildAt(1)).setText("600123123");
        clickView(forms, R.id.btnSendForm);
        assertTrue(texts(lastDialog().getWindow().getDecorView()).contains(AppUtils.getString("error_form_incompleto")));
        // Nothing reaches the server: no member appears as having sent the form.
        assertEquals(0, form(1).getAsJsonArray("enviado_por").size());
    }

    @Test
    public void aPollListsOnlyPollsAndShowsItsResultsOnceAnswered() {
        signIn("A1B2C3");
        // False asks for polls, so forms must not appear in this list.
        Activity polls = launch(FormsListActivity.class, formsIntent(false));
        ListView list = listOf(polls, 1);
        assertTrue(rowTexts(list, 0).contains("¿Qué te parece el centro?"));
        list.performItemClick(null, 0, 0);

        ViewGroup fields = openedForm(polls);
        // Index 2 of the radio group is chosen and the rating is set to 4.
        check((RadioGroup) fields.getChildAt(1), 2);
        ((RatingBar) fields.getChildAt(3)).setRating(4);
        clickView(polls, R.id.btnSendForm);
        // One submission on the server means the answer was stored.
        waitFor(() -> form(2).getAsJsonArray("enviado_por").size() == 1);

        // Reopening the answered poll shows its results instead of inputs: with a single answer
        // the chosen option shows 100%, and the rating of 4 shows as 80%.
        listOf(polls, 1).performItemClick(null, 0, 0);
        fields = openedForm(polls);
        assertTrue(texts(fields).contains("Noche (100%)"));
        assertTrue(texts(fields).contains("Valora las instalaciones * (80%)"));
    }

    @Test
    public void theBlockingFormsScreenHoldsTheMemberUntilTheRequiredFormIsSent() {
        // Marking form 1 required is what makes the menu's check block.
        form(1).addProperty("obligatorio", true);
        // The menu's 405 opens the forms blocked, with the server's message.
        signIn("A1B2C3");
        Activity forms = next();
        assertEquals(FormsListActivity.class, forms.getClass());
        // The blocking mode and its message both reach the forms screen as extras, and the message
        // is shown in a dialog.
        assertTrue(forms.getIntent().getBooleanExtra("extraFormBlocked", false));
        assertTrue(texts(lastDialog().getWindow().getDecorView()).contains(forms.getIntent().getStringExtra("extraFormBlockedMessage")));
        ListView list = listOf(forms, 1);
        // While blocked, the back button leaves the screen open.
        forms.onBackPressed();
        assertFalse(forms.isFinishing());

        list.performItemClick(null, 0, 0);
        ViewGroup fields = openedForm(forms);
        ((EditText) fields.getChildAt(1)).setText("600123123");
        check((RadioGroup) fields.getChildAt(5), 0);
        ((CheckBox) fields.getChildAt(7)).setChecked(true);
        clickView(forms, R.id.btnSendForm);
        // Sending the only required form releases the member, which closes the screen.
        waitFor(forms::isFinishing);
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private JsonObject document(int id) {
        // Looks up by id_socio_documento, the key the tests use as a document's id.
        return find("documentos", "id_socio_documento", id);
    }

    private JsonObject form(int id) {
        return find("formularios", "id_formulario", id);
    }

    /**
     * Scans the server's array linearly and returns the live object, so properties added by a test
     * change the server's data itself. A missing id fails the test with the key and id in the
     * message.
     */
    private JsonObject find(String key, String idKey, int id) {
        for (JsonElement element : server.getData().getAsJsonArray(key)) {
            if (element.getAsJsonObject().get(idKey).getAsInt() == id) return element.getAsJsonObject();
        }
        throw new AssertionError(key + " " + id);
    }

    private String translation(String key) {
        // Reads from the server's "traducciones" object, which is what the screens show for
        // server-side messages.
        return server.getData().getAsJsonObject("traducciones").get(key).getAsString();
    }

    private static Intent formsIntent(boolean isForm) {
        // extraIsForm picks forms when true and polls when false.
        return new Intent(RuntimeEnvironment.getApplication(), FormsListActivity.class).putExtra("extraIsForm", isForm);
    }

    /** The screen's list, once it holds the rows. */
    private static ListView listOf(Activity activity, int rows) {
        // The list is the first child of wrapperList. The wait needs an adapter, the exact row
        // count and no loading dialog, so a list still holding a different number of rows keeps
        // the wait going.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.wrapperList)).getChildAt(0);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && noLoading(activity));
        return list;
    }

    private static List<String> rowTexts(ListView list, int position) {
        // Builds the row afresh from the adapter with no recycled view, so it works whether or not
        // the row is on screen.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** The fields of the form once it shows: label and input by turns. */
    private static ViewGroup openedForm(Activity activity) {
        // Waits until the form wrapper is visible and no loading dialog shows.
        waitFor(() -> activity.findViewById(R.id.wrapperForm).getVisibility() == View.VISIBLE && noLoading(activity));
        return (ViewGroup) activity.findViewById(R.id.layoutFormFields);
    }

    private static void check(RadioGroup group, int index) {
        // RadioGroup.check takes a view id, so the child at the index is looked up for its id.
        group.check(group.getChildAt(index).getId());
    }

    private static String navTitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textNavBarTitle)).getText().toString();
    }

    /** True while the screen shows no loading indicator. */
    private static boolean noLoading(Activity activity) {
        try {
            // The field is declared on ParentActivity, so it must be looked up on that class, not
            // on the screen's subclass. A null dialog means loading was never shown.
            Field field = ParentActivity.class.getDeclaredField("loadingDialog");
            field.setAccessible(true);
            ProgressDialog loading = (ProgressDialog) field.get(activity);
            return loading == null || !loading.isShowing();
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test rather than counting as not loading.
            throw new AssertionError(e);
        }
    }

    private static void waitForLoading(Activity activity) {
        waitFor(() -> noLoading(activity));
    }

    /** The newest of the app's dialogs once one shows. */
    private static CustomDialog lastDialog() {
        // A one-element array lets the lambda hand back the dialog it found.
        CustomDialog[] found = new CustomDialog[1];
        waitFor(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Walks from newest to oldest and skips dialogs that are dismissed or are not
            // CustomDialog, such as the loading dialog.
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                if (dialogs.get(i) instanceof CustomDialog && dialogs.get(i).isShowing()) {
                    found[0] = (CustomDialog) dialogs.get(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void clickPositive() {
        lastDialog().findViewById(R.id.btnDialogPositive).performClick();
        // Idles the main looper so the work the click posts has run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stroke across the signature pad. */
    private static void draw(Activity signer) {
        View pad = signer.findViewById(R.id.signatureView);
        // Waits until the pad is laid out, then sends down, move and up events 10 ms apart as one
        // continuous stroke.
        waitFor(() -> pad.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 120, 30, 0));
    }

    /** The one download handed to the system. */
    private static DownloadManager.Request onlyDownload() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The count must reach one first; then ids 0 to 9 are probed, because requests are read
        // back by id, and exactly one must be found.
        waitFor(() -> shadowOf(manager).getRequestCount() == 1);
        List<DownloadManager.Request> requests = new ArrayList<>();
        for (long id = 0; id < 10; id++) {
            if (shadowOf(manager).getRequest(id) != null) requests.add(shadowOf(manager).getRequest(id));
        }
        assertEquals(1, requests.size());
        return requests.get(0);
    }
}
