/*
 * Robolectric tests drive the app's payment flows end to end against an HTTP server whose JSON
 * data each test seeds and then inspects: pending payments, fees, passes and bonds, the shop cart
 * and in-app web pages. Each test signs in a member, opens or follows activities, and taps list
 * rows and dialog buttons through the helpers at the bottom, which idle the main looper so queued
 * work runs before any assertion. A payment page is fetched directly over HTTP to see whether it
 * answers with the ok or the ko URL. That URL is then handed to the WebView client as a
 * navigation, and the page's result is passed back to the calling screen by hand with
 * receiveResult. Whether a page answers paid depends on the gateway flag that authorisePayments
 * sets in the server data, so that flag must be set before the page is fetched.
 */
package com.zalribex.ismygym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalribex.ismygym.activities.ActivityDetailActivity;
import com.zalribex.ismygym.activities.BondDetailActivity;
import com.zalribex.ismygym.activities.CuotaActivity;
import com.zalribex.ismygym.activities.PassDetailActivity;
import com.zalribex.ismygym.activities.PassesListActivity;
import com.zalribex.ismygym.activities.PendingPaymentActivity;
import com.zalribex.ismygym.activities.SettingsActivity;
import com.zalribex.ismygym.activities.ShopActivity;
import com.zalribex.ismygym.activities.ShopCartActivity;
import com.zalribex.ismygym.activities.ShopProductDetailsActivity;
import com.zalribex.ismygym.activities.WebLinkActivity;
import com.zalribex.ismygym.activities.WebPaymentActivity;
import com.zalribex.ismygym.activities.base.ShopParentActivity;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.PaymentsRoutes;

/**
 * Jobs 27–30 and the fee and pass buttons of job 10: pending payments, the payment page, fees,
 * passes and bonds, the shop and the web pages.
 */
public class PaymentsTest extends AppTestCase {

    /**
     * Runs before every test: the cart is reached through a static getter, so items added in one
     * test would otherwise still be there in the next and break counts such as the cart badge's 2.
     */
    @Before
    public void emptyCart() {
        ShopParentActivity.getCartProducts().setValue(new ArrayList<>());
    }

    // ---- job 27: pending payments and the payment page ----

    @Test
    public void pendingPaymentAsksCodeAndModeAndStaysOwedWhenThePageAnswersUnpaid() throws Exception {
        // Seeds one owed payment of 39.9 for this member; the final false leaves it non-blocking,
        // unlike the true in the blocking test below.
        PaymentsRoutes.addPendingPayment(server.getData(), member("A1B2C3"), server.getBaseUrl(), "Cuota de marzo", 39.9, false);
        signIn("A1B2C3");
        Activity pending = launch(PendingPaymentActivity.class);
        waitFor(() -> list(pending).getCount() == 1);
        assertTrue(row(list(pending), 0).contains("Cuota de marzo"));

        // Tapping the row opens a dialog with a promotional code field. The first positive tap
        // submits the code, and the second confirms the payment mode shown as Tarjeta.
        tapRow(list(pending), 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editPromotionalCode)).setText("VERANO");
        tapDialog(R.id.btnDialogPositive);
        seeDialog("Tarjeta");
        tapDialog(R.id.btnDialogPositive);

        Activity web = next();
        assertEquals(WebPaymentActivity.class, web.getClass());
        String url = web.getIntent().getStringExtra("extraPaymentUrl");
        // The chosen mode and code reach the page as the query parameters fp=card and cp=VERANO.
        assertTrue(url, url.contains("fp=card&cp=VERANO"));
        // authorisePayments was not called, so the fetched page answers with the ko URL.
        assertTrue(fetch(url).contains("ismygym:pay.ko"));
        // Feeds the ko URL to the WebView client as if the page had navigated there, which brings
        // up the failure dialog.
        navigate(web, "ismygym:pay.ko");
        seeDialog("No se ha podido completar el pago de Cuota de marzo");
        tapDialog(R.id.btnDialogPositive);
        assertTrue(web.isFinishing());
        // Dismissing the failure dialog finishes the page with RESULT_CANCELED, and the server
        // still lists the payment as owed.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        assertEquals(1, member("A1B2C3").getAsJsonArray("pagos_pendientes").size());
    }

    @Test
    public void blockingPaymentHoldsTheAppUntilThePageAnswersPaid() throws Exception {
        // The true marks the payment as blocking. The gateway is authorised before sign-in so that
        // the page will answer paid.
        PaymentsRoutes.addPendingPayment(server.getData(), member("A1B2C3"), server.getBaseUrl(), "Cuota de abril", 39.9, true);
        authorisePayments();
        signIn("A1B2C3");
        // With a blocking payment, sign-in itself opens the pending screen, so it is taken with
        // next() instead of being launched.
        Activity pending = next();
        assertEquals(PendingPaymentActivity.class, pending.getClass());
        assertTrue(pending.getIntent().getBooleanExtra("extraPaymentBlocked", false));
        waitFor(() -> list(pending).getCount() == 1);
        // While blocked, the back button is hidden and a back press does not close the screen.
        assertEquals(View.INVISIBLE, pending.findViewById(R.id.btnNavBarLeft).getVisibility());
        pending.onBackPressed();
        assertFalse(pending.isFinishing());

        tapRow(list(pending), 0);
        tapDialog(R.id.btnDialogPositive);
        tapDialog(R.id.btnDialogPositive);
        Activity web = next();
        // Fetching the page is what settles the payment on the server: the owed list is already
        // empty before the app sees the ok URL.
        assertTrue(fetch(web.getIntent().getStringExtra("extraPaymentUrl")).contains("ismygym:pay.ok"));
        assertEquals(0, member("A1B2C3").getAsJsonArray("pagos_pendientes").size());
        navigate(web, "ismygym:pay.ok");
        seeDialog("Pago de Cuota de abril realizado correctamente");
        tapDialog(R.id.btnDialogPositive);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        // The pending screen finishes only after it receives RESULT_OK from the payment page;
        // waitFor allows for that to happen asynchronously.
        shadowOf(pending).receiveResult(web.getIntent(), Activity.RESULT_OK, null);
        waitFor(pending::isFinishing);
    }

    // ---- job 10: the fee and pass buttons; fees ----

    @Test
    public void feesListShowsPaidAndPendingAndAPaidPageSettlesTheFee() throws Exception {
        signIn("A1B2C3");
        Activity settings = launch(SettingsActivity.class);
        // Fees are reached from the settings screen; the server data for this member holds one
        // paid fee and one pending fee.
        clickView(settings, R.id.btnMisCuotas);
        Activity cuotas = next();
        assertEquals(CuotaActivity.class, cuotas.getClass());
        waitFor(() -> list(cuotas).getCount() == 2);
        assertTrue(row(list(cuotas), 0).contains("PAGADA"));
        assertTrue(row(list(cuotas), 1).contains("PENDIENTE DE PAGO"));

        authorisePayments();
        // Tapping a pending fee opens the payment page straight away, without the code and mode
        // dialogs used for pending payments.
        tapRow(list(cuotas), 1);
        Activity web = next();
        assertTrue(fetch(web.getIntent().getStringExtra("extraPaymentUrl")).contains("ismygym:pay.ok"));
        navigate(web, "ismygym:pay.ok");
        tapDialog(R.id.btnDialogPositive);
        // Passes on the page's own result code. The list then reloads, so the test waits until row
        // 1 reads PAGADA.
        shadowOf(cuotas).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), null);
        waitFor(() -> row(list(cuotas), 1).contains("PAGADA"));
    }

    // ---- job 28: passes and bonds ----

    @Test
    public void passesOpenTheirDetailWithStatusFromExpiryAndUnits() {
        signIn("A1B2C3");
        Activity settings = launch(SettingsActivity.class);
        clickView(settings, R.id.btnMisBonos);
        Activity passes = next();
        assertEquals(PassesListActivity.class, passes.getClass());
        // Rows 0 to 2 open passes and row 3 opens a bond, as the next test shows.
        waitFor(() -> list(passes).getCount() == 4);
        assertTrue(row(list(passes), 0).contains("Disponibles: 7"));
        assertTrue(row(list(passes), 2).contains("35.00 €"));

        tapRow(list(passes), 0);
        Activity detail = next();
        assertEquals(PassDetailActivity.class, detail.getClass());
        // texts gathers the strings of every view in the tree, so these checks do not depend on
        // which view holds each text.
        List<String> texts = texts(detail.getWindow().getDecorView());
        assertTrue(texts.contains("Disponible"));
        assertTrue(texts.contains("Consumidos: 3"));
        assertTrue(texts.contains("Este bono admite reembolso"));
        assertTrue(row(list(detail), 1).contains("Ciclo suave"));

        // The passes list is still alive under the detail screen, so its row 1 can be tapped
        // again; that pass is expired.
        tapRow(list(passes), 1);
        texts = texts(next().getWindow().getDecorView());
        assertTrue(texts.contains("Caducado"));
        assertTrue(texts.contains("Válido para todas las actividades"));
    }

    @Test
    public void boughtBondBecomesAPassOnceThePageAnswersPaid() throws Exception {
        signIn("A1B2C3");
        Activity passes = launch(PassesListActivity.class);
        waitFor(() -> list(passes).getCount() == 4);
        tapRow(list(passes), 3);
        Activity bond = next();
        assertEquals(BondDetailActivity.class, bond.getClass());
        List<String> texts = texts(bond.getWindow().getDecorView());
        assertTrue(texts.contains("10 sesiones"));
        assertTrue(texts.contains("No caduca"));

        // The header row comes first: the first activity row opens the first activity.
        tapRow(list(bond), 1);
        // nextIntent inspects the started intent only; the activity is passed as a string extra
        // that names Spinning.
        Intent activity = nextIntent();
        assertEquals(ActivityDetailActivity.class.getName(), activity.getComponent().getClassName());
        assertTrue(activity.getStringExtra("extraActivityString").contains("Spinning"));

        authorisePayments();
        // Buying runs the same two positive taps as a pending payment before the payment page
        // opens.
        clickView(bond, R.id.btnComprarBono);
        tapDialog(R.id.btnDialogPositive);
        tapDialog(R.id.btnDialogPositive);
        Activity web = next();
        assertTrue(fetch(web.getIntent().getStringExtra("extraPaymentUrl")).contains("ismygym:pay.ok"));
        navigate(web, "ismygym:pay.ok");
        seeDialog("Has comprado el bono Bono Spinning 10");
        tapDialog(R.id.btnDialogPositive);
        // Given the page's OK result, the bond screen finishes and forwards RESULT_OK to the
        // passes list.
        shadowOf(bond).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), null);
        assertTrue(bond.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bond).getResultCode());

        // After the passes list reloads, the new pass with 10 units sits at row 2, which raises
        // the count from 4 to 5.
        shadowOf(passes).receiveResult(bond.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> list(passes).getCount() == 5);
        assertTrue(row(list(passes), 2).contains("Disponibles: 10"));
    }

    // ---- job 29: the shop ----

    @Test
    public void productFoundBySearchGoesToTheCartAndOut() {
        signIn("A1B2C3");
        Activity shop = launch(ShopActivity.class);
        waitFor(() -> list(shop).getCount() == 3);
        ((EditText) shop.findViewById(R.id.edit_search_product)).setText("microfibra toalla");
        assertEquals(1, list(shop).getCount());
        assertTrue(row(list(shop), 0).contains("Toalla de gimnasio"));

        tapRow(list(shop), 0);
        Activity details = next();
        // Position 1 means 2 units, because positions start at one unit. For 2 units the screen
        // shows a total of 24.00 €.
        choose(details.findViewById(R.id.spinnerSelectUnits), 1);
        assertTrue(texts(details.getWindow().getDecorView()).contains("24.00 €"));
        clickView(details, R.id.btnAddToCart);
        seeDialog("¿Añadir 2 x Toalla de gimnasio al carrito?");
        tapDialog(R.id.btnDialogPositive);

        Activity cart = next();
        assertEquals(ShopCartActivity.class, cart.getClass());
        RecyclerView recycler = cart.findViewById(R.id.recyclerCart);
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertTrue(texts(cart.findViewById(R.id.textTotalPriceNumber)).contains("24.00 €"));
        // The nav bar shows the unit count of the cart, 2.
        assertTrue(texts(cart.findViewById(R.id.navBar)).contains("2"));

        // A holder is created and bound by hand to reach row 0's remove button; the idle lets the
        // removal take effect.
        RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, 0);
        recycler.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.btnRemoveProduct).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, recycler.getAdapter().getItemCount());
        // Once the cart is empty, the buy button is hidden.
        assertEquals(View.GONE, cart.findViewById(R.id.btnBuy).getVisibility());
    }

    @Test
    public void purchaseTakesTheStockAndLeavesTheOrderOwedWhenThePageAnswersUnpaid() throws Exception {
        signIn("A1B2C3");
        // Shop row 1 is product id 2, the towel, whose stock starts at 2.
        Activity cart = addToCart(1, 1);
        // Buying waits until the zones spinner has loaded its two entries from the server.
        waitFor(() -> ((Spinner) cart.findViewById(R.id.spinnerZones)).getCount() == 2);
        clickView(cart, R.id.btnBuy);
        seeDialog("Tarjeta");
        // The stock is taken and the order is recorded as owed as soon as the mode dialog shows,
        // before any payment: stock 2 minus 1 unit leaves 1.
        assertEquals(1, product(2).get("stock").getAsInt());
        assertEquals("Pedido nº 1", member("A1B2C3").getAsJsonArray("pagos_pendientes").get(0).getAsJsonObject().get("titulo").getAsString());

        tapDialog(R.id.btnDialogPositive);
        Activity web = next();
        assertTrue(fetch(web.getIntent().getStringExtra("extraPaymentUrl")).contains("ismygym:pay.ko"));
        navigate(web, "ismygym:pay.ko");
        tapDialog(R.id.btnDialogPositive);
        // The cart closes even though payment failed. The order stays owed and the shared cart is
        // emptied.
        shadowOf(cart).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), null);
        assertTrue(cart.isFinishing());
        assertEquals(1, member("A1B2C3").getAsJsonArray("pagos_pendientes").size());
        assertEquals(0, ShopParentActivity.getCartProducts().getValue().size());
    }

    @Test
    public void unitsStopAtTheStock() {
        signIn("A1B2C3");
        Activity soldOut = details(2);
        // Shop row 2 is sold out: its unit spinner is empty and add-to-cart has no click listener.
        assertEquals(0, ((Spinner) soldOut.findViewById(R.id.spinnerSelectUnits)).getCount());
        assertTrue(texts(soldOut.getWindow().getDecorView()).contains("Producto no disponible"));
        assertFalse(soldOut.findViewById(R.id.btnAddToCart).hasOnClickListeners());

        // Adds 2 and then 1 unit of the towel, 3 in all against a stock of 2. Buying is refused,
        // and neither the stock nor the owed list changes.
        addToCart(1, 2);
        Activity cart = addToCart(1, 1);
        waitFor(() -> ((Spinner) cart.findViewById(R.id.spinnerZones)).getCount() == 2);
        clickView(cart, R.id.btnBuy);
        seeDialog("No hay unidades suficientes de Toalla de gimnasio: quedan 2");
        assertEquals(2, product(2).get("stock").getAsInt());
        assertEquals(0, member("A1B2C3").getAsJsonArray("pagos_pendientes").size());
    }

    // ---- job 30: web pages ----

    @Test
    public void webLinkLoadsThePageShowsItsDialogsAndRunsItsCommands() {
        // Any page on the server will do; config/config is loaded as the link.
        String link = server.getBaseUrl() + "config/config";
        Activity web = launch(WebLinkActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebLinkActivity.class)
                .putExtra("extraWebLink", link).putExtra("extraWebTitle", "Bases legales"));
        WebView view = web.findViewById(R.id.webView);
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
        assertTrue(texts(web.findViewById(R.id.navBar)).contains("Bases legales"));

        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // A JsResult with a no-op receiver; getResult then tells whether the app confirmed it.
        JsResult alert = new JsResult(result -> { });
        chrome.onJsAlert(view, link, "Hola", alert);
        seeDialog("Hola");
        // An alert is confirmed as soon as its dialog shows, without a tap.
        assertTrue(alert.getResult());
        JsResult confirm = new JsResult(result -> { });
        chrome.onJsConfirm(view, link, "¿Seguro?", confirm);
        seeDialog("¿Seguro?");
        tapDialog(R.id.btnDialogPositive);
        assertTrue(confirm.getResult());

        // Ordinary https links are left to the WebView (false), while ismygym: URLs are handled by
        // the app (true).
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/otra"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "ismygym:finish?msg=Hecho%20y%20listo"));
        // Idling lets the app show the decoded msg parameter. The page closes only after that
        // dialog is dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        seeDialog("Hecho y listo");
        assertFalse(web.isFinishing());
        tapDialog(R.id.btnDialogPositive);
        assertTrue(web.isFinishing());
    }

    @Test
    public void aFailedPictureOfThePageKeepsItOpenWhileTheFailedPageCloses() {
        String link = server.getBaseUrl() + "config/config";
        Activity web = launch(WebLinkActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebLinkActivity.class).putExtra("extraWebLink", link));
        WebView view = web.findViewById(R.id.webView);
        // A 404 response, used first for an image on the page and then for the page itself.
        WebResourceResponse notFound = new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null);
        shadowOf(view).getWebViewClient().onReceivedHttpError(view, request(link + "/logo.png", false), notFound);
        shadowOf(Looper.getMainLooper()).idle();
        String error = AppUtils.getString("error_descripcion");
        // Checks every shown dialog, not only the latest, so an error dialog hidden under another
        // would still fail the test.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && texts(d.getWindow().getDecorView()).contains(error)));
        // The same 404 on the main frame does bring up the error dialog.
        shadowOf(view).getWebViewClient().onReceivedHttpError(view, request(link, true), notFound);
        seeDialog(error);
    }

    /**
     * A minimal GET request in which only the URL and the main-frame flag vary.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void webLinkGoesFullscreenOrLandscapeWhenAsked() {
        // extraFullscreen hides the nav bar, and extraForceLandscape locks the orientation to
        // landscape.
        Activity full = launch(WebLinkActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebLinkActivity.class)
                .putExtra("extraWebLink", server.getBaseUrl() + "config/config").putExtra("extraFullscreen", true));
        assertEquals(View.GONE, full.findViewById(R.id.navBar).getVisibility());
        Activity landscape = launch(WebLinkActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebLinkActivity.class)
                .putExtra("extraWebLink", server.getBaseUrl() + "config/config").putExtra("extraForceLandscape", true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());
    }

    @Test
    public void fileChooserAndDownloadWaitForTheStoragePermission() {
        Activity web = launch(WebLinkActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebLinkActivity.class)
                .putExtra("extraWebLink", server.getBaseUrl() + "config/config"));
        WebView view = web.findViewById(R.id.webView);
        // A one-slot array lets the lambda store the chosen URIs while staying effectively final.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // Without the storage permission, the file chooser first requests that permission; only
        // the second call, made after granting it, opens a chooser.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextIntent().getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(web).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        assertEquals(Intent.ACTION_CHOOSER, nextIntent().getAction());
        Uri photo = Uri.parse("content://fotos/1");
        ((WebLinkActivity) web).onActivityResult(1, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, chosen[0][0]);

        // With the permission granted, starting a download queues exactly one DownloadManager
        // request.
        shadowOf(view).getDownloadListener().onDownloadStart(server.getBaseUrl() + "doc.pdf", "agente", "attachment; filename=doc.pdf", "application/pdf", 10);
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    // ---- helpers ----

    /** Test-only: the billing stand-in's gateway authorises, so its pages answer paid. */
    private void authorisePayments() {
        // Sets the flag in the shared server data, so every payment page fetched afterwards in the
        // test answers paid.
        server.getData().getAsJsonObject("pasarela_pago").addProperty("autoriza", true);
    }

    /**
     * Linear search by id over the shop products; a missing id fails the test with that id.
     */
    private JsonObject product(long id) {
        for (var element : server.getData().getAsJsonArray("tienda_productos")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) return element.getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    /** The shop's detail screen of the product in that row. */
    private Activity details(int row) {
        Activity shop = launch(ShopActivity.class);
        // Waits until the shop has loaded all three products before tapping the row.
        waitFor(() -> list(shop).getCount() == 3);
        tapRow(list(shop), row);
        Activity details = next();
        assertEquals(ShopProductDetailsActivity.class, details.getClass());
        return details;
    }

    /** Adds units of the product in that row of the shop; returns the cart the app opens. */
    private Activity addToCart(int row, int units) {
        Activity details = details(row);
        // Spinner positions start at one unit, so the units are shifted down by one: 1 unit is
        // position 0.
        choose(details.findViewById(R.id.spinnerSelectUnits), units - 1);
        clickView(details, R.id.btnAddToCart);
        tapDialog(R.id.btnDialogPositive);
        return next();
    }

    private static ListView list(Activity activity) {
        // The ListView is the first child of the wrapperList container.
        return (ListView) ((ViewGroup) activity.findViewById(R.id.wrapperList)).getChildAt(0);
    }

    private static List<String> row(ListView list, int position) {
        // Builds a fresh row view from the adapter, so the check does not need the ListView to
        // have laid out its rows.
        return texts(list.getAdapter().getView(position, null, list));
    }

    private static void tapRow(ListView list, int position) {
        // Clicks with a freshly built row view, its position and its adapter id, then idles so the
        // app's handling runs.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's dialog with that text (a loading dialog may show first). */
    private static void seeDialog(String text) {
        // Polls until the latest dialog is showing and contains the text, so a loading dialog
        // shown first only makes it wait.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
        });
    }

    private static void tapDialog(int buttonId) {
        // Waits until the latest dialog shows the button and it is visible, since the previous
        // dialog may still be closing or a loading dialog may be up.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(buttonId) != null
                    && dialog.findViewById(buttonId).getVisibility() == View.VISIBLE;
        });
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A choice in a spinner, told to its listener as the framework tells it. */
    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        // The listener is called directly, with a null view and the position as the id, so the
        // screen reacts to the choice at once.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    /** What the WebView does when the page navigates to the URL. */
    private static void navigate(Activity activity, String url) {
        WebView view = activity.findViewById(R.id.webView);
        // The client's return value is not needed here; idling runs whatever the client posted,
        // such as its dialogs.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The page the WebView would load. The stand-in's version gate (StubServer) covers every path
     * but config/lang, the pages too, so the page is asked for with the app's version header.
     */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("X-app-version", String.valueOf(MainApplication.getInstance().getVersionCode()));
        try (InputStream in = connection.getInputStream()) {
            // Requires an HTML content type before reading the whole body as UTF-8;
            // try-with-resources closes the stream.
            assertTrue(connection.getContentType().startsWith("text/html"));
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
