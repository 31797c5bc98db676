/*
 * Supplies the ZSApplication base with this app's settings: preference file name, debug tag, API
 * base URL and whether location is needed. It also supplies the server requests the base triggers
 * for logout, token checks and notification token upload. Each request goes through an EmptyDto,
 * with UsuarioDto as the parsed type where a user comes back. getInstance and
 * getUsuarioAutenticado cast the base library's singleton and user to this app's types.
 */
package com.zalribex.ismygym.application;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.application.ZSApplication;
import com.zalribex.zs.dto.ZSRemoteDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's Application: its settings and the server calls the base library asks for.
 */
public class MainApplication extends ZSApplication {

    /**
     * Setting that points the app at another API (runs and tests use the stand-in server).
     */
    public static final String API_URL_PROPERTY = "ismygym.api.url";

    public static MainApplication getInstance() {
        return (MainApplication) getZSInstance();
    }

    public UsuarioDto getUsuarioAutenticado() {
        return (UsuarioDto) getZSUsuarioAutenticado();
    }

    @Override
    public Boolean isLocationRequired() {
        return false;
    }

    @Override
    public String getPreferencesFileName() {
        return "ismygym_preferences";
    }

    @Override
    public String getTagDebug() {
        return Constants.TAG_DEBUG;
    }

    @Override
    public void logoutUserServerRequest() {
        // Passes no response type and no listener, so nothing here reacts to the server's answer.
        new EmptyDto().get(Constants.ENDPOINT_GET_LOGOUT_USER, null, null);
    }

    @Override
    public String getApiUrl() {
        // A JVM system property overrides the api_url string resource when it is set; otherwise
        // the resource value is used.
        return System.getProperty(API_URL_PROPERTY, getString(R.string.api_url));
    }

    /**
     * An unknown or expired token is answered 401, which posts notificationUserUnauthorized;
     * an active user is refreshed.
     */
    @Override
    public void checkLoginTokenActive() {
        // Only a signed-in user is checked; otherwise no request is made.
        if (!hayUsuarioAutenticado()) return;
        new EmptyDto().get(Constants.ENDPOINT_GET_CHECK_USER, UsuarioDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> data, int statusCode, String message, String total, JSONObject responseJson) {
                // The signed-in check is repeated because the session can end while the request is
                // in flight. Only if it still holds is the first returned user passed to login.
                if ("ok".equalsIgnoreCase(message) && data.size() > 0 && hayUsuarioAutenticado()) {
                    login((UsuarioDto) data.get(0), false);
                }
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String message) {
            }
        });
    }

    @Override
    public void sendNotificationToken() {
        // Read once and captured, so the value stored on success is exactly the one that was sent.
        final String token = getNotificationToken();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("plataforma", "android");
        new EmptyDto().post(Constants.ENDPOINT_GET_SAVE_NOTIFICATION_TOKEN, params, null, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> data, int statusCode, String message, String total, JSONObject responseJson) {
                // Stored only on the finish callback. The error callback does nothing, so a failed
                // upload leaves the previously saved token in place.
                PreferenceUtils.putNotificationToken(token);
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String message) {
            }
        });
    }
}
