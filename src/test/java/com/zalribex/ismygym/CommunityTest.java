/*
 * Robolectric tests for the group chat, the challenge and the friend programme screens, run
 * against the server data. Static helpers build the intents the menu uses, find the first ListView
 * under a view, wait for texts and click dialog entries by label. group(id) returns a live group
 * record from the server data, so a test can seed messages or admins before opening a screen and
 * can check afterwards what the app wrote. Some tests change that data while a screen is open,
 * then reopen the screen or post a push to see it react.
 */
package com.zalribex.ismygym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zalribex.ismygym.activities.ChallengeActivity;
import com.zalribex.ismygym.activities.FriendProgramActivity;
import com.zalribex.ismygym.activities.GroupDetailActivity;
import com.zalribex.ismygym.activities.GroupSendImage;
import com.zalribex.ismygym.activities.GroupsActivity;
import com.zalribex.ismygym.activities.PrizeDetailActivity;
import com.zalribex.ismygym.activities.SeeUserDataActivity;
import com.zalribex.ismygym.dto.GroupDto;
import com.zalribex.ismygym.dto.GroupMessageDto;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Jobs 40–42: groups, the challenge and the friend programme.
 */
public class CommunityTest extends AppTestCase {

    // ---- helpers ----

    static Intent screen(Class<?> activityClass, String title) {
        // Each screen gets the title its menu entry would give it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
        intent.putExtra("extraScreenTitle", title);
        return intent;
    }

    static ListView listView(View view) {
        // Depth-first search that returns the first ListView in child order, or null if the tree
        // has none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<String> screenTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static void waitForText(Activity activity, String text) {
        waitFor(() -> screenTexts(activity).contains(text));
    }

    /** Signs in A1B2C3, opens Groups as the menu does, and opens the group at that position. */
    static Activity openGroup(int position) {
        signIn("A1B2C3");
        Activity groups = launch(GroupsActivity.class, screen(GroupsActivity.class, "Grupos"));
        waitForText(groups, "Running");
        ListView list = listView(groups.findViewById(R.id.wrapperList));
        list.performItemClick(null, position, 0);
        Activity detail = next();
        assertEquals(GroupDetailActivity.class, detail.getClass());
        return detail;
    }

    JsonObject group(int id) {
        // Linear search by "id_grupo". It returns the live object, so edits change the server's
        // data directly. An unknown id fails the test with an AssertionError carrying the id.
        for (JsonElement element : server.getData().getAsJsonArray("grupos")) {
            if (element.getAsJsonObject().get("id_grupo").getAsInt() == id) return element.getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    static void clickDialogButton(String text) {
        // Accepts a showing dialog of any class. After the click it idles the main looper, so work
        // the click queued runs before the test's next step.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View button = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View findText(View view, String text) {
        // contentEquals compares against the CharSequence itself, so styled text matches without
        // converting it to a String first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String lang(String key) {
        // Labels are read from the stored "lang_" strings, so expectations follow whatever
        // translation is loaded.
        return PreferenceUtils.getString("lang_" + key);
    }

    // ---- job 40: groups ----

    @Test
    public void groupsListOpensAGroupWhereASentMessageShowsLastOnTheNextRead() {
        Activity detail = openGroup(0);
        waitForText(detail, "Perfecto, nos vemos en la puerta.");
        assertFalse(screenTexts(detail).contains("Solo para el equipo."));

        ((EditText) detail.findViewById(R.id.editNewMessage)).setText("Voy con zapatillas nuevas");
        clickView(detail, R.id.btnSendMessage);
        JsonArray messages = group(1).getAsJsonArray("mensajes");
        // Group 1 starts with three messages, so the sent one is the fourth, at index 3.
        waitFor(() -> messages.size() == 4);
        assertEquals("A1B2C3", messages.get(3).getAsJsonObject().get("codigo_socio").getAsString());
        // A sender has read what he sent: the group's row counts nothing unread.
        Activity groups = launch(GroupsActivity.class, screen(GroupsActivity.class, "Grupos"));
        waitForText(groups, "Running");
        View row = findText(groups.getWindow().getDecorView(), "Running");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        assertEquals(View.GONE, row.findViewById(R.id.labelPendingMessages).getVisibility());

        detail.finish();
        // Reopening the detail reads the messages again, and the new one must come after the older
        // one.
        Activity again = launch(GroupDetailActivity.class, detail.getIntent());
        waitForText(again, "Voy con zapatillas nuevas");
        List<String> texts = screenTexts(again);
        assertTrue(texts.indexOf("Perfecto, nos vemos en la puerta.") < texts.indexOf("Voy con zapatillas nuevas"));
    }

    @Test
    public void olderMessagesLoadPageByPageWhenScrollingUp() {
        JsonArray messages = group(1).getAsJsonArray("mensajes");
        // Adds thirty messages whose "fecha" minutes run from 01 to 30, so date order follows i.
        // With the three existing ones the group holds 33.
        for (int i = 1; i <= 30; i++) {
            JsonObject message = new JsonObject();
            message.addProperty("codigo_socio", "A1B2C3");
            message.addProperty("mensaje", "Mensaje " + i);
            message.addProperty("fecha", String.format("2024-06-01 10:%02d:00", i));
            messages.add(message);
        }
        Activity detail = openGroup(0);
        waitForText(detail, "Mensaje 30");
        ListView list = listView(detail.findViewById(R.id.wrapperList));
        // Only the newest 20 messages are shown at first.
        assertEquals(20, list.getAdapter().getCount());

        list.setSelection(1);
        // Scrolling near the top loads the older messages, bringing all 33 in. The three originals
        // take indexes 0 to 2, so "Mensaje i" sits at i + 2: "Mensaje 10" at 12 and "Mensaje 30"
        // at 32.
        waitFor(() -> list.getAdapter().getCount() == 33);
        List<Object> shown = ((ZSListView) list).getData();
        assertEquals("¡Bienvenidos al grupo de running!", ((GroupMessageDto) shown.get(0)).getMessage());
        assertEquals("Mensaje 10", ((GroupMessageDto) shown.get(12)).getMessage());
        assertEquals("Mensaje 30", ((GroupMessageDto) shown.get(32)).getMessage());
        // Scrolling to the top again with nothing older left must load nothing. The two-second
        // idle lets any load that started finish before the count is checked.
        list.setSelection(0);
        list.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(33, list.getAdapter().getCount());
    }

    @Test
    public void onlyAdminsMayWriteInAnAdminOnlyGroup() {
        Activity detail = openGroup(1);
        waitForText(detail, "El lunes la piscina abre a las 10:00.");
        // In the admin-only group a non-admin gets no editor, only the notice below.
        assertEquals(View.GONE, detail.findViewById(R.id.containerTextEditor).getVisibility());
        assertTrue(screenTexts(detail).contains(lang("solo_admins_envios_mensajes")));

        // After the member is made an admin, the group is reopened from the list so the detail
        // screen reads its rights again.
        group(2).getAsJsonArray("admins").add("A1B2C3");
        detail.finish();
        Activity asAdmin = launch(GroupsActivity.class, screen(GroupsActivity.class, "Grupos"));
        waitForText(asAdmin, "Avisos del centro");
        listView(asAdmin.findViewById(R.id.wrapperList)).performItemClick(null, 1, 0);
        Activity adminDetail = next();
        assertEquals(View.VISIBLE, adminDetail.findViewById(R.id.containerTextEditor).getVisibility());
    }

    @Test
    public void joiningMutingAndLeavingAGroup() {
        Activity detail = openGroup(2);
        // In a group the member hasn't joined, the detail offers the join prompt.
        waitForText(detail, lang("inscribirse_en_grupo"));
        clickView(detail, R.id.btnJoinGroup);
        clickDialogButton(lang("si"));
        // Confirming adds the member code to the group's "miembros", after which the messages
        // appear.
        waitFor(() -> group(3).getAsJsonArray("miembros").contains(new JsonPrimitive("A1B2C3")));
        waitForText(detail, "Hoy clase de yoga al aire libre.");
        assertEquals(View.GONE, detail.findViewById(R.id.containerJoinGroup).getVisibility());

        clickView(detail, R.id.iconNotifications);
        // The bell icon's menu holds both leaving and muting. Leaving asks for a further
        // confirmation, while muting below takes effect at once.
        clickDialogButton(lang("dejar_grupo"));
        clickDialogButton(lang("si"));
        waitFor(() -> !group(3).getAsJsonArray("miembros").contains(new JsonPrimitive("A1B2C3")));
        // After leaving, the join prompt returns.
        waitFor(() -> detail.findViewById(R.id.containerJoinGroup).getVisibility() == View.VISIBLE);

        detail.finish();
        Activity running = launch(GroupsActivity.class, screen(GroupsActivity.class, "Grupos"));
        waitForText(running, "Running");
        listView(running.findViewById(R.id.wrapperList)).performItemClick(null, 0, 0);
        Activity runningDetail = next();
        clickView(runningDetail, R.id.iconNotifications);
        clickDialogButton(lang("silenciar_notificaciones"));
        waitFor(() -> group(1).getAsJsonArray("silenciados").contains(new JsonPrimitive("A1B2C3")));
    }

    @Test
    public void aPictureIsSentWithoutCaptionAndHandedBack() throws Exception {
        signIn("A1B2C3");
        // Writes a 40 by 30 PNG to the app cache for the send screen to read from its path.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The group extra is built by hand, as a joined group of id 1 that allows images.
        GroupDto running = new GroupDto();
        running.setId(1);
        running.setName("Running");
        running.setRegistered(true);
        running.setAllowedSendImages(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupSendImage.class);
        intent.putExtra(GroupSendImage.EXTRA_IMAGE_URI_STRING, photo.getAbsolutePath());
        intent.putExtra("extraGroupString", new Gson().toJson(running));
        Activity send = launch(GroupSendImage.class, intent);

        clickView(send, R.id.btnSendMessage);
        JsonArray messages = group(1).getAsJsonArray("mensajes");
        waitFor(() -> messages.size() == 4);
        // The server keeps the picture as a JPEG data URI, even though the source file is a PNG.
        assertTrue(messages.get(3).getAsJsonObject().get("imagen").getAsString().startsWith("data:image/jpeg;base64,"));
        waitFor(send::isFinishing);
        // After sending, the screen finishes with RESULT_OK and hands back the sent message as
        // JSON.
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertNotNull(shadowOf(send).getResultIntent().getStringExtra("extraGroupMessageString"));
    }

    @Test
    public void aPushForTheOpenGroupReloadsItsMessages() {
        Activity detail = openGroup(0);
        waitForText(detail, "Perfecto, nos vemos en la puerta.");
        JsonObject message = new JsonObject();
        message.addProperty("codigo_socio", "G7H8J9");
        message.addProperty("mensaje", "¿Quién viene hoy?");
        message.addProperty("fecha", "2024-05-07 08:00:00");
        // Adding to the server alone changes nothing on screen. The push below is what makes the
        // detail reload.
        group(1).getAsJsonArray("mensajes").add(message);

        Bundle push = new Bundle();
        push.putString("tipo", "grupos");
        push.putString("idgrupo", "1");
        // A "grupos" push whose "idgrupo" matches the open group's id.
        ZSNotificationCenter.getInstance().postNotification("notificationPushReceived", push);
        waitForText(detail, "¿Quién viene hoy?");
    }

    // ---- job 41: challenge ----

    @Test
    public void takingPartInTheChallengePutsTheMemberInTheRanking() {
        signIn("A1B2C3");
        Activity challenge = launch(ChallengeActivity.class, screen(ChallengeActivity.class, "Reto"));
        waitForText(challenge, "Reto 100 km");
        assertTrue(screenTexts(challenge).contains("carmen"));
        // Points are shown through the "puntos_reto" format string, filled here with the expected
        // total.
        assertTrue(screenTexts(challenge).contains(String.format(lang("puntos_reto"), 120)));

        clickView(challenge, R.id.btnParticipate);
        // The refreshed ranking is recognised by the "lucia" text. Once the member takes part, the
        // participate button is hidden.
        waitForText(challenge, "lucia");
        assertEquals(View.GONE, challenge.findViewById(R.id.btnParticipate).getVisibility());
        JsonArray participants = server.getData().getAsJsonArray("retos").get(0).getAsJsonObject().getAsJsonArray("participantes");
        // The member joins as the third participant, at index 2.
        assertEquals("A1B2C3", participants.get(2).getAsJsonObject().get("codigo_socio").getAsString());

        ListView ranking = listView(challenge.findViewById(R.id.wrapperList));
        ranking.getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent profile = nextIntent();
        assertEquals(SeeUserDataActivity.class.getName(), profile.getComponent().getClassName());
        // Tapping the first ranking row's picture opens that user's profile with "profileDataId"
        // 3.
        assertEquals(3, profile.getIntExtra("profileDataId", 0));
    }

    // ---- job 42: friend programme ----

    @Test
    public void friendProgrammeShowsPointsMovementsAndPrizes() {
        signIn("A1B2C3");
        Activity program = launch(FriendProgramActivity.class, screen(FriendProgramActivity.class, "Plan amigo"));
        waitForText(program, "Mes gratis");
        waitForText(program, "Canje: Camiseta del centro");
        List<String> texts = screenTexts(program);
        assertTrue(texts.contains(String.format(lang("puntos_reto"), 50)));
        assertTrue(texts.contains("AMIGO1"));
        assertTrue(texts.contains("Canje: Camiseta del centro"));
        // The list shows the redeemed-prize entry but not the friend-signup entry, although both
        // are movements.
        assertFalse(texts.contains("Alta de un amigo: Lucía"));

        ((LinearLayout) program.findViewById(R.id.containerPrizes)).getChildAt(2).performClick();
        Activity prize = next();
        assertEquals(PrizeDetailActivity.class, prize.getClass());
        assertNotNull(prize.getIntent().getStringExtra(Constants.EXTRA_PRIZE_STRING));
        assertTrue(screenTexts(prize).contains("Un mes de cuota sin coste."));
        assertTrue(screenTexts(prize).contains(String.format(lang("puntos_reto"), 500)));
    }
}
