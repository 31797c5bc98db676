/*
 * Holds one membership fee record parsed from JSON: when it was paid, the period it covers, the
 * amount, how it was paid, a confirmation code and a payment link. RemoteDto drives parseJson,
 * which fills the fields through its opt helpers. isPending derives the payment state from whether
 * a payment link is present.
 */
package com.zalribex.ismygym.dto;

import java.util.Date;

import org.json.JSONObject;

public class CuotaDto extends RemoteDto {

    private long cuotaId;
    private Date paymentDate;
    private Date dateFrom;
    private Date dateTo;
    private Double fee;
    private String paymentMode;
    private String confirmationCode;
    private String paymentUrl;

    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {

            // -1 is the fallback when id_socio_cuota is absent.
            setCuotaId(optLong(json, "id_socio_cuota", -1));
            setPaymentDate(optDate(json, "fecha_pago", null));
            setDateFrom(optDate(json, "valida_desde", null));
            setDateTo(optDate(json, "valida_hasta", null));
            // The amount is stored boxed, and parseJson passes 0d as its fallback.
            setFee(optDouble(json, "importe", 0d));
            setPaymentMode(optString(json, "forma_pago", null));
            // This is the only field here parsed with an empty-string fallback rather than null.
            setConfirmationCode(optString(json, "codigo_confirmacion_pago", ""));
            setPaymentUrl(optString(json, "url_pago", null));
        }
    }

    public long getCuotaId() {
        return cuotaId;
    }

    public void setCuotaId(long cuotaId) {
        this.cuotaId = cuotaId;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public Double getFee() {
        return fee;
    }

    public void setFee(Double fee) {
        this.fee = fee;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    /**
     * A fee counts as pending only when there is a payment link. Null or "" gives false, and any
     * other text, even " ", gives true.
     */
    public boolean isPending() {
        return this.paymentUrl != null && !this.paymentUrl.equals("");
    }
}
