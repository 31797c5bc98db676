/*
 * Shows a six-box member code entry, sends the code to the server to log the member in, or lets
 * the user continue without logging in. onCreate reads the extraChangingNumber flag first, because
 * setupTexts and the button handlers branch on it, then builds the labels, the logo and the pin
 * fields. Pressing the Entrar button joins the six fields into one code for performLogin, which
 * posts it to socio/login. A single returned UsuarioDto is handed to MainApplication before the
 * screen closes. The centro/login path instead resolves a center for the code, passes it to
 * selectCenter and then runs performLogin again.
 */
package com.zalribex.ismygym.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.custom.PinEntryEditText;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

public class WelcomeActivity extends ParentActivity
{
    /**
     * True when this screen was opened to replace the member code of an account already in use. It
     * changes the button labels, logs out the current user at creation and keeps handleLoggedUser
     * from opening the main screen.
     */
    private boolean changingNumber = false;
    /**
     * The six single-character fields, in order. btnEntrarClicked joins their texts from first to
     * sixth, and each field's watcher moves focus to the next one.
     */
    private PinEntryEditText firstCharEditText;
    private PinEntryEditText secondCharEditText;
    private PinEntryEditText thirdCharEditText;
    private PinEntryEditText fourthCharEditText;
    private PinEntryEditText fifthCharEditText;
    private PinEntryEditText sixthCharEditText;
    
    
    // base methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        
        setupColors();
        
        // Read before setupTexts, whose labels and handlers depend on it; the default false treats
        // a missing extra as a first login.
        changingNumber = getIntent().getBooleanExtra("extraChangingNumber", false);
        
        // The previous session ends before any new code is entered, so leaving through the
        // anonymous button or failing the login leaves the user logged out.
        if (changingNumber && MainApplication.getInstance().hayUsuarioAutenticado())
        {
            logoutPreviousUser();
        }
        
        setupTexts();
        setupScreen();
        setupPinEditTexts();
        
        // The flag is written as soon as the screen is created, before any login request succeeds.
        PreferenceUtils.putHasLoggedIn(true);
    }
    
    
    /**
     * Left empty so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed()
    {
    }
    
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Registered only while resumed and removed in onPause, so update runs only while this
        // screen is in front.
        ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
    }
    
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
    }
    
    
    @Override
    public void update(Observable observable, Object data)
    {
        // The cast assumes every notification delivered for the observed name carries a
        // ZSNotification.
        ZSNotification notification = (ZSNotification)data;
        
        String notificationName = notification.getNotification();
        
        if ("notificationNoInternetConnection".equals(notificationName))
        {
            openNoInternetConnection();
        }
    }
    
    
    @Override
    protected boolean listenForUnathorizedNotification()
    {
        return false;
    }
    
    
    // private methods
    private void logoutPreviousUser()
    {
        MainApplication.getInstance().logout();
    }
    
    
    private void setupTexts()
    {
        aq.id(R.id.labelCodigoSocio).text(AppUtils.getString("codigo_socio"));
        
        CenterDto selectedCenter = PreferenceUtils.getSelectedCenter();
        
        // Three label sets are used. When the stored center requires membership, only login is
        // offered, and the second button is wired by name to clearCenterClicked, which AQuery
        // looks up on this activity at click time. Otherwise the first button reads guardar when
        // changing the number and entrar for a first login, and the second button continues
        // without a member.
        if (selectedCenter != null && selectedCenter.isMembershipRequired())
        {
            aq.id(R.id.btnEntrar).text(AppUtils.getString("entrar")).clicked(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    btnEntrarClicked();
                }
            });
            
            aq.id(R.id.btnNavegacionAnonima).text(AppUtils.getString("socio_requerido")).clicked(this, "clearCenterClicked");
        }
        else
        {
            if (changingNumber)
            {
                aq.id(R.id.btnEntrar).text(AppUtils.getString("guardar")).clicked(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        btnEntrarClicked();
                    }
                });
                aq.id(R.id.btnNavegacionAnonima).text(AppUtils.getString("seguir_navegacion_anonima")).clicked(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        btnNavegacionAnonimaClicked();
                    }
                });
            }
            else
            {
                aq.id(R.id.btnEntrar).text(AppUtils.getString("entrar")).clicked(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        btnEntrarClicked();
                    }
                });
                aq.id(R.id.btnNavegacionAnonima).text(AppUtils.getString("navegacion_anonima")).clicked(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        btnNavegacionAnonimaClicked();
                    }
                });
            }
        }
    }
    
    
    private void setupScreen()
    {
        CenterDto selectedCenter = PreferenceUtils.getSelectedCenter();
        
        // The app logo is set first; when the stored center has a logo URL, Glide loads that image
        // into the same view.
        aq.id(R.id.imageLogo).image(AppUtils.getLogo());
        
        if (selectedCenter == null || TextUtils.isEmpty(selectedCenter.getLogoUrl()))
        {
            aq.id(R.id.imageLogoText).gone();
        }
        else
        {
            aq.id(R.id.imageLogoText).gone();
            Glide.with(this).load(selectedCenter.getLogoUrl()).into(aq.id(R.id.imageLogo).getImageView());
        }
        
    }
    
    
    private void setupColors()
    {
        aq.id(R.id.btnEntrar).textColor(AppUtils.getSecondaryColor(this));
    }
    
    
    private boolean skipGymSelection()
    {
        CenterDto selectedCenter = PreferenceUtils.getSelectedCenter();
        
        return true;
    }
    
    
    private void btnEntrarClicked()
    {
        // Empty fields add nothing, so the joined string is shorter than six when any box is
        // blank. For example, A, B, 1, 2, an empty fifth box and D give AB12D, which performLogin
        // ignores.
        String fullCodeString = firstCharEditText.getText().toString() + secondCharEditText.getText().toString() + thirdCharEditText.getText().toString() + fourthCharEditText.getText().toString() + fifthCharEditText.getText().toString() + sixthCharEditText.getText().toString() ;
        performLogin(fullCodeString);
    }
    
    
    private void btnNavegacionAnonimaClicked()
    {
        // Without a number change, the anonymous path either shows the conditions screen and
        // finishes this one, or opens the main screen. openCenterSelect is used only when
        // skipGymSelection returns false.
        if (!changingNumber)
        {
            if (skipGymSelection())
            {
                CenterDto selectedCenter = PreferenceUtils.getSelectedCenter();
                
                if (selectedCenter.isShowConditions())
                {
                    openConditions();
                    finish();
                }
                else
                {
                    openMainActivity();
                }
            }
            else
            {
                openCenterSelect();
            }
        }
        else
        {
            // When changing the number, the user is logged out and this screen closes, showing the
            // conditions screen first if the stored center asks for it.
            MainApplication.getInstance().logout();
            CenterDto selectedCenter = PreferenceUtils.getSelectedCenter();
            
            if (selectedCenter.isShowConditions())
            {
                openConditions();
            }
            
            finish();
        }
    }
    
    
    private void performLogin(String fullCodeString)
    {
        // A code of any length other than six is dropped with no message, and the fields keep what
        // was typed.
        if ((fullCodeString != null) && (fullCodeString.length() == 6))
        {
            // skipGymSelection picks the endpoint: socio/login when it is true, or centro/login to
            // resolve a center first when it is false.
            if (!skipGymSelection())
            {
                loginWithoutCenter(fullCodeString);
            }
            else
            {
                loginWithCenter(fullCodeString);
            }
        }
    }
    
    
    /**
     * Posts the code to centro/login and expects the center that owns it. The loading indicator
     * stays up on success because selectCenter continues with performLogin, which shows it again
     * and runs the endpoint check once more.
     */
    private void loginWithoutCenter(final String fullCodeString)
    {
        // request server
        showLoading();
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("numero_socio", fullCodeString);
        
        new EmptyDto().post("centro/login", params, CenterDto.class, new ZSRemoteDto.RemoteDtoResponseListener()
        {
            @Override
            public void remoteDtoServerFinish(List<Object> results, int statusCode, String message, String total, JSONObject data)
            {
                // Exactly one CenterDto is accepted. An empty or multi-item result shows the
                // server's message instead.
                if (results != null && results.size() == 1 && (results.get(0) instanceof CenterDto))
                {
                    CenterDto selectedCenter = (CenterDto)results.get(0);
                    
                    // The retry is passed as the callback, so it runs only after selectCenter has
                    // finished with the returned center.
                    selectCenter(selectedCenter, () -> performLogin(fullCodeString));
                }
                else
                {
                    hideLoading();
                    showDismissableInfoDialog(message);
                }
            }
            
            
            @Override
            public void remoteDtoServerError(String status, int statusCode, String serverErrorResponse)
            {
                hideLoading();
                showDismissableInfoDialog(serverErrorResponse);
            }
        });
    }
    
    
    private void loginWithCenter(final String fullCodeString)
    {
        // request server
        showLoading();
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("numero_socio", fullCodeString);
        // The token is derived from the same six-character code by UsuarioDto.generateLoginToken
        // and sent alongside it.
        params.put("login_token", UsuarioDto.generateLoginToken(fullCodeString));
        
        new EmptyDto().post("socio/login", params, UsuarioDto.class, new ZSRemoteDto.RemoteDtoResponseListener()
        {
            @Override
            public void remoteDtoServerFinish(List<Object> results, int statusCode, String message, String total, JSONObject data)
            {
                
                // The indicator is hidden before either branch, because both end the loading
                // state: one closes the screen and the other shows a dialog.
                hideLoading();
                
                // Exactly one UsuarioDto counts as a login. Any other result shows the server's
                // message.
                if (results != null && results.size() == 1 && (results.get(0) instanceof UsuarioDto))
                {
                    handleLoggedUser((UsuarioDto) results.get(0));
                }
                else
                {
                    showDismissableInfoDialog(message);
                }
            }
            
            
            @Override
            public void remoteDtoServerError(String status, int statusCode, String serverErrorResponse)
            {
                hideLoading();
                showDismissableInfoDialog(serverErrorResponse);
            }
        });
    }
    
    
    private void handleLoggedUser(UsuarioDto usuarioDto)
    {
        // MainApplication stores the user before this screen closes. When changing the number, no
        // new screen is opened, so finishing returns to the activity that started this one.
        MainApplication.getInstance().login(usuarioDto);
        
        if (!changingNumber)
        {
            openMainActivity();
        }
        
        finish();
    }
    
    
    private void openCenterSelect()
    {
        Intent intent = new Intent(this, CenterSelectActivity.class);
        
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so the center list becomes
        // the only screen. The incoming extras, such as extraChangingNumber, are forwarded to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        
        Bundle extras = getIntent().getExtras();
        
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        
        openIntent(intent);
    }
    
    
    private void setupPinEditTexts() {
        // Get pin editTexts
        firstCharEditText = (PinEntryEditText) findViewById(R.id.editTextFirstCodeChar);
        secondCharEditText = (PinEntryEditText) findViewById(R.id.editTextSecondCodeChar);
        thirdCharEditText = (PinEntryEditText) findViewById(R.id.editTextThirdCodeChar);
        fourthCharEditText = (PinEntryEditText) findViewById(R.id.editTextFourthCodeChar);
        fifthCharEditText = (PinEntryEditText) findViewById(R.id.editTextFifthCodeChar);
        sixthCharEditText = (PinEntryEditText) findViewById(R.id.editTextSixthCodeChar);
        
        // The first field's filters plus an AllCaps filter form one array that all six fields
        // share, so typed letters are stored in upper case; typing a gives A. This assumes all six
        // fields start with the same filters as the first.
        InputFilter[] currentFilters = firstCharEditText.getFilters();
        InputFilter[] newFilters = new InputFilter[currentFilters.length + 1];
        System.arraycopy(currentFilters, 0, newFilters, 0, currentFilters.length);
        newFilters[currentFilters.length] = new InputFilter.AllCaps();
        
        firstCharEditText.setFilters(newFilters);
        secondCharEditText.setFilters(newFilters);
        thirdCharEditText.setFilters(newFilters);
        fourthCharEditText.setFilters(newFilters);
        fifthCharEditText.setFilters(newFilters);
        sixthCharEditText.setFilters(newFilters);
        
        
        // Each watcher keeps one character per field: when a second character arrives, delete(0,1)
        // drops the older first one. With A in the field and the cursor at its end, typing B gives
        // AB, then B, and focus moves to the next field.
        firstCharEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Make sure there is only 1 character in the editText's Editable
                if (s.length() > 1) {
                    s.delete(0,1);
                }
                if (s.length() == 1) {
                    secondCharEditText.requestFocus();
                    // The cursor goes to the end of the next field. A character typed into an
                    // already filled field then lands after the old one, and the delete keeps the
                    // new one.
                    secondCharEditText.setSelection(secondCharEditText.getText().length());
                }
            }
        });
        
        secondCharEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 1) {
                    s.delete(0,1);
                }
                if (s.length() == 1) {
                    thirdCharEditText.requestFocus();
                    thirdCharEditText.setSelection(thirdCharEditText.getText().length());
                }
            }
        });
        
        // Fields two to six send focus back to the previous field when the custom field reports a
        // delete; the first field has no such listener because no field comes before it.
        secondCharEditText.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstCharEditText.requestFocus();
                firstCharEditText.setSelection(firstCharEditText.getText().length());
            }
        });
        
        thirdCharEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 1) {
                    s.delete(0,1);
                }
                if (s.length() == 1) {
                    fourthCharEditText.requestFocus();
                    fourthCharEditText.setSelection(fourthCharEditText.getText().length());
                }
            }
        });
        
        thirdCharEditText.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondCharEditText.requestFocus();
                secondCharEditText.setSelection(secondCharEditText.getText().length());
            }
        });
        
        fourthCharEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 1) {
                    s.delete(0,1);
                }
                if (s.length() == 1) {
                    fifthCharEditText.requestFocus();
                    fifthCharEditText.setSelection(fifthCharEditText.getText().length());
                }
            }
        });
        
        fourthCharEditText.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thirdCharEditText.requestFocus();
                thirdCharEditText.setSelection(thirdCharEditText.getText().length());
            }
        });
        
        fifthCharEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 1) {
                    s.delete(0,1);
                }
                if (s.length() == 1) {
                    sixthCharEditText.requestFocus();
                    sixthCharEditText.setSelection(sixthCharEditText.getText().length());
                }
            }
        });
        
        fifthCharEditText.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fourthCharEditText.requestFocus();
                fourthCharEditText.setSelection(fourthCharEditText.getText().length());
            }
        });
        
        sixthCharEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 1) {
                    s.delete(0,1);
                }
                if (s.length() == 1) {
                    // The last field hides the keyboard and focuses the Entrar button instead of
                    // sending the code, so login still needs a tap.
                    closeKeyboard();
                    aq.id(R.id.btnEntrar).getButton().requestFocus();
                }
            }
        });
        
        sixthCharEditText.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fifthCharEditText.requestFocus();
                fifthCharEditText.setSelection(fifthCharEditText.getText().length());
            }
        });
    }
    

}
