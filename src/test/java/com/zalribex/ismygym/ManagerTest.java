/*
 * Tests the manager area and access control against the fake server. signInManager, startSession
 * and check are static and package-visible so other tests in the package can call them, and they
 * chain: a member signs in, the manager login is opened from that screen, the access-control
 * options are read, and a session is started whose check returns the text of its result label. The
 * tests cover a correct password being saved and unlocking the menu, a wrong one leaving the saved
 * password empty, and a refused member being let in once a reservation for today is added.
 */
package com.zalribex.ismygym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalribex.ismygym.activities.ManagerAccessControlActivity;
import com.zalribex.ismygym.activities.ManagerAccessControlConfigActivity;
import com.zalribex.ismygym.activities.ManagerActivity;
import com.zalribex.ismygym.activities.ManagerLoginActivity;
import com.zalribex.ismygym.activities.ParentActivity;
import com.zalribex.ismygym.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/**
 * Job 43: the manager's sign-in and menu, and access control.
 */
public class ManagerTest extends AppTestCase {

    /**
     * The manager login is reached from the signed-in member's screen, so a member signs in first;
     * the login screen is returned without waiting for the server's answer.
     */
    static Activity signInManager(String password) {
        ParentActivity main = (ParentActivity) signIn("A1B2C3");
        main.openManagerOrLoginActivity();
        Activity login = next();
        assertEquals(ManagerLoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        clickView(login, R.id.btnEntrar);
        return login;
    }

    /** Opens access control as the menu does and starts a session with the options read. */
    static Activity startSession() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManagerAccessControlConfigActivity.class);
        intent.putExtra("extraScreenTitle", "Control de acceso");
        Activity config = launch(ManagerAccessControlConfigActivity.class, intent);
        // Waits until the activity spinner has an adapter, meaning the options have been read,
        // before the session is started.
        waitFor(() -> ((Spinner) config.findViewById(R.id.spinnerActivity)).getAdapter() != null);
        clickView(config, R.id.btnStart);
        Activity session = next();
        assertEquals(ManagerAccessControlActivity.class, session.getClass());
        return session;
    }

    static String check(Activity session, String code) {
        TextView result = session.findViewById(R.id.labelResult);
        // The label is cleared first, so the wait for non-empty text can't pass on the previous
        // check's result.
        result.setText("");
        ((EditText) session.findViewById(R.id.editCode)).setText(code);
        clickView(session, R.id.btnCheck);
        waitFor(() -> result.getText().length() > 0);
        return result.getText().toString();
    }

    @Test
    public void managerSignsInOpensAccessControlAndLetsAPaidMemberIn() {
        signInManager("gestor1234");
        Activity manager = next();
        assertEquals(ManagerActivity.class, manager.getClass());
        // A successful sign-in saves the password.
        assertEquals("gestor1234", PreferenceUtils.getManagerPassword());
        RecyclerView sections = manager.findViewById(R.id.recyclerView);
        // This manager sees exactly one section, access control.
        waitFor(() -> sections.getChildCount() == 1);
        assertTrue(texts(sections).contains("Control de acceso"));
        sections.getChildAt(0).performClick();
        assertEquals(ManagerAccessControlConfigActivity.class, next().getClass());

        Activity session = startSession();
        // A paid member is admitted, with the result ending in their name, and then appears once
        // in the members container.
        assertTrue(check(session, "A1B2C3").endsWith("Lucía Martín"));
        LinearLayout members = session.findViewById(R.id.containerMembers);
        waitFor(() -> members.getChildCount() == 1);
        assertTrue(texts(members).contains("Lucía Martín"));

        ((ParentActivity) session).openManagerOrLoginActivity();
        assertEquals(ManagerActivity.class, next().getClass());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        signInManager("nope");
        assertTrue(dialogTexts().contains("Contraseña incorrecta"));
        // A failed sign-in saves an empty password.
        assertEquals("", PreferenceUtils.getManagerPassword());
    }

    @Test
    public void aMemberWithoutReservationOrPaidQuotaIsRefusedWithTheReason() {
        signIn("A1B2C3");
        Activity session = startSession();
        // The refusal gives its reason, and no member is added to the container.
        assertEquals("No tiene reserva para hoy ni la cuota pagada", check(session, "D4E5F6"));
        assertEquals(0, ((LinearLayout) session.findViewById(R.id.containerMembers)).getChildCount());

        JsonObject data = server.getData();
        // The reservations may sit at the top level of the server data or under control_acceso;
        // either array is used.
        JsonArray reservations = data.has("reservas") ? data.getAsJsonArray("reservas")
                : data.getAsJsonObject("control_acceso").getAsJsonArray("reservas");
        JsonObject reservation = new JsonObject();
        reservation.addProperty("codigo_socio", "D4E5F6");
        // LocalDate.toString gives today's date in ISO form, for example 2000-01-31.
        reservation.addProperty("fecha", LocalDate.now().toString());
        reservations.add(reservation);
        // The same code is admitted once a reservation for today exists.
        assertTrue(check(session, "D4E5F6").endsWith("Javier Ortega"));
    }
}
