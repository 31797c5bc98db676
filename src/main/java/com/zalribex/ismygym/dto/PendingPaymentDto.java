package com.zalribex.ismygym.dto;

import org.json.JSONObject;

/**
 * Payment the user still owes, paid through its URL; some block the app until paid.
 */
public class PendingPaymentDto extends RemoteDto {

    private String title;
    private String paymentUrl;
    private boolean mustBlock;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            title = optString(json, "titulo", null);
            paymentUrl = optString(json, "url_pago", null);
            mustBlock = optBoolean(json, "debe_bloquear", false);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public boolean isMustBlock() {
        return mustBlock;
    }
}
