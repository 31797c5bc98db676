/*
 * The manager's home screen. It parses the manager JSON that the sign-in handed over as an extra,
 * titles the screen with the manager's name, and fills the MenuManager with the "secciones" array.
 * Taps on sections come back through onSectionClicked.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.interfaces.ManagerSectionListener;
import com.zalribex.ismygym.partials.MenuManager;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manager's screen: the menu of the sections ("secciones") of the manager's sign-in answer,
 * received in EXTRA_MANAGER_JSON_DATA; a section opens its screen.
 */
public class ManagerActivity extends ParentActivity implements ManagerSectionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);

        showBackButton();

        JSONObject manager;
        try {
            // A missing extra (null string) or malformed JSON ends up in the catch, and the screen
            // closes at once.
            manager = new JSONObject(getIntent().getStringExtra(Constants.EXTRA_MANAGER_JSON_DATA));
        } catch (JSONException | NullPointerException e) {
            finish();
            return;
        }
        // Falls back to the translated "manager" label when the JSON has no "nombre".
        setNavBarTitle(manager.optString("nombre", AppUtils.getString("manager")));

        // Without "secciones" the menu gets an empty array and shows no sections.
        JSONArray sections = manager.optJSONArray("secciones");
        ((MenuManager) findViewById(R.id.menuManager)).setData(sections != null ? sections : new JSONArray(), this);
    }

    @Override
    public void onSectionClicked(JSONObject section) {
        Bundle bundle = new Bundle();
        bundle.putString("extraScreenTitle", section.optString("nombre"));
        // Only a section of type "controlacceso" opens a screen; taps on sections of any other
        // type do nothing.
        if ("controlacceso".equals(section.optString("tipo"))) {
            openIntent(ManagerAccessControlConfigActivity.class, bundle);
        }
    }
}
