/*
 * Base for the app's server-response objects, adjusting the inherited request flow in three ways.
 * Each request gets the authenticated user's token headers. The base URL is rewritten for the
 * current center. processRequestResponseCodeAsResponseOk reports five status codes, and
 * responseCodeOkCustomProcess posts a named notification for each of them.
 */
package com.zalribex.ismygym.dto;

import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.ZSUrlUtils;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.Map;

/**
 * Clase abstracta que define las clases que contiene información de respuestas de servicios remotos
 */
public abstract class RemoteDto extends ZSRemoteDto {

    @Override
    protected Map<String, String> getBasicRequestHeaders(String urlPath) {
        Map<String, String> additionalHeaders = super.getBasicRequestHeaders(urlPath);
        // Headers are added only while a user is authenticated; otherwise the inherited headers
        // are returned unchanged.
        UsuarioDto currentUser = MainApplication.getInstance().getUsuarioAutenticado();
        if (currentUser != null) {
            additionalHeaders.put("X-app-login-token", currentUser.getLoginToken());
            additionalHeaders.put("X-app-user-code", currentUser.getReservationCode());
        }
        return additionalHeaders;
    }

    @Override
    public String getUrlBase() {
        // String.replace swaps every occurrence of "www" in the base URL for the current center's
        // value, so the URL follows whichever center AppUtils reports.
        return ZSUrlUtils.getInstance().getUrlBase().replace("www", AppUtils.getCurrentCenterUrl());
    }

    @Override
    protected boolean responseCodeOkCustomProcess(int responseCode, RemoteDtoResponseListener listener) {
        // Each of the five codes posts its own notification name together with the inherited
        // responseInfo. Any other code posts nothing, and the method returns true in every case.
        if (responseCode == 404) {
            ZSNotificationCenter.getInstance().postNotification("notificationMustPay", responseInfo);
        } else if (responseCode == 402) {
            ZSNotificationCenter.getInstance().postNotification("notificationMustSignDocuments", responseInfo);
        } else if (responseCode == 403) {
            ZSNotificationCenter.getInstance().postNotification("notificationMustAcceptConditions", responseInfo);
        } else if (responseCode == 405) {
            ZSNotificationCenter.getInstance().postNotification("notificationMustFillForm", responseInfo);
        } else if (responseCode == 406) {
            ZSNotificationCenter.getInstance().postNotification("notificationMustFillPoll", responseInfo);
        }
        return true;
    }

    @Override
    protected boolean processRequestResponseCodeAsResponseOk(int responseCode) {
        // Lists the same five codes that responseCodeOkCustomProcess checks.
        return responseCode == 404 || responseCode == 402 || responseCode == 403 || responseCode == 405 || responseCode == 406;
    }
}
