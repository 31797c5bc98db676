/*
 * The manager sign-in form: one password field and a button that hands the trimmed password to the
 * inherited requestManagerLogin.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.utils.AppUtils;

/**
 * The manager's sign-in: the password is posted to gestor/login and, once accepted, stored and the
 * manager's screen opened in place of this one.
 */
public class ManagerLoginActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_login);

        setNavBarTitle(AppUtils.getString("manager"));
        showBackButton();

        aq.id(R.id.editPassword).getEditText().setHint(AppUtils.getString("contrasena"));
        aq.id(R.id.btnEntrar).text(AppUtils.getString("entrar")).clicked(v -> onLoginClicked());
    }

    @Override
    protected void onManagerLoggedIn(String managerJson) {
        super.onManagerLoggedIn(managerJson);
        finish();
    }

    private void onLoginClicked() {
        String password = aq.id(R.id.editPassword).getText().toString().trim();
        // A blank password after trimming shows the required-fields message and sends no request.
        if (TextUtils.isEmpty(password)) {
            showDialogMessage(AppUtils.getString("campos_obligatorios"));
            return;
        }
        closeKeyboard();
        requestManagerLogin(password);
    }
}
