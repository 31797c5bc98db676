/*
 * Holds one gym activity read from a JSON object with Spanish keys: title, descriptions,
 * reservation rules, capacity, price, payment modes, images, tags and a video link. The RemoteDto
 * parent calls parseJson, which fills every field through the parent's opt helpers. It turns the
 * comma-separated payment modes into a list and maps two text codes to enums. The plain getters
 * and setters expose the fields, and getVideoUrlNoRedirect derives a variant of the video link
 * with an extra query flag.
 */
package com.zalribex.ismygym.dto;

import android.net.Uri;
import android.text.TextUtils;

import com.zalribex.ismygym.enums.MemberRequirementType;
import com.zalribex.ismygym.enums.ReservationInfoProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ActivityDto extends RemoteDto {

    /**
     * Starts at -1, and parseJson uses -1 again when id_actividad is absent, so -1 marks an
     * activity with no known id.
     */
    private long activityId = -1;
    private String title;
    private String shortDescription;
    private String longDescription;
    private boolean noSchedules;
    private boolean reservable;
    private boolean reservationsCancelable;
    private boolean waitListEnabled;
    private int defaultCapacity;

    private double defaultPrize;

    /**
     * Null until parseJson finds a non-empty formas_pago that yields at least one part after
     * splitting.
     */
    private List<String> paymentModes;
    private MemberRequirementType memberRequirementType;
    private boolean selectableAmount;
    private String reservationItemName;
    private String imageUrl;
    private String thumbnailImageUrl;
    private String tags;
    private String videoUrl;
    /**
     * Taken from datos_mostrar_reserva through ReservationInfoProtocol.fromTitle.
     */
    private ReservationInfoProtocol reservationInfoProtocol;
    
    

    /**
     * A null json leaves every field as it was. Otherwise each key is read with a fallback, so a
     * missing key gives false, 0, 0d or null, except that the id uses JSONObject.optLong directly
     * with -1.
     */
    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {

            setActivityId(json.optLong("id_actividad", -1));
            setTitle(optString(json, "titulo", null));
            setShortDescription(optString(json, "descripcion_corta", null));
            setLongDescription(optString(json, "descripcion_larga", null));
            setNoSchedules(optBoolean(json, "sin_horarios", false));
            setReservable(optBoolean(json, "es_reservable", false));
            setReservationsCancelable(optBoolean(json, "reservas_cancelables", false));
            setDefaultCapacity(optInt(json, "capacidad_defecto", 0));
            setDefaultPrize(optDouble(json, "precio_defecto", 0d));
            String paymentModes = optString(json, "formas_pago", null);
            // String.split drops trailing empty parts, and nothing is trimmed. "cash,card" gives
            // [cash, card], "cash, card" gives [cash,  card] with a leading space, and "," gives
            // an empty array, so the length check leaves paymentModes untouched. A missing or
            // empty value also leaves any earlier list in place.
            if (!TextUtils.isEmpty(paymentModes)) {
                String[] paymentModesSplit = paymentModes.split(",");
                if (paymentModesSplit.length > 0) {
                    List<String> paymentModesList = new ArrayList<>(paymentModesSplit.length);
                    paymentModesList.addAll(Arrays.asList(paymentModesSplit));
                    setPaymentModes(paymentModesList);
                }
            }
            // Both enum fields get whatever fromTitle returns for the raw text, and that includes
            // the case where the key is missing and null is passed.
            setMemberRequirementType(MemberRequirementType.fromTitle(optString(json, "socio_requerido", null)));
            setSelectableAmount(optBoolean(json, "cantidad_seleccionable_reserva", false));
            setReservationItemName(optString(json, "nombre_item_reserva", null));
            setImageUrl(optString(json, "url_imagen", null));
            setThumbnailImageUrl(optString(json, "url_imagen_mini", null));
            setTags(optString(json, "etiquetas", null));
            setWaitListEnabled(optBoolean(json, "activa_lista_espera", false));

            setReservationInfoProtocol(ReservationInfoProtocol.fromTitle(optString(json, "datos_mostrar_reserva", null)));
            // Unlike the other fields, this is assigned directly because there is no setter for
            // the video link.
            this.videoUrl = optString(json, "link_video", null);
        }
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public boolean isNoSchedules() {
        return noSchedules;
    }

    public void setNoSchedules(boolean noSchedules) {
        this.noSchedules = noSchedules;
    }

    public boolean isReservable() {
        return reservable;
    }

    public void setReservable(boolean reservable) {
        this.reservable = reservable;
    }

    public boolean isReservationsCancelable() {
        return reservationsCancelable;
    }

    public void setReservationsCancelable(boolean reservationsCancelable) {
        this.reservationsCancelable = reservationsCancelable;
    }

    public int getDefaultCapacity() {
        return defaultCapacity;
    }

    public void setDefaultCapacity(int defaultCapacity) {
        this.defaultCapacity = defaultCapacity;
    }

    public double getDefaultPrize() {
        return defaultPrize;
    }

    public void setDefaultPrize(double defaultPrize) {
        this.defaultPrize = defaultPrize;
    }

    public List<String> getPaymentModes() {
        return paymentModes;
    }

    public void setPaymentModes(List<String> paymentModes) {
        this.paymentModes = paymentModes;
    }

    public MemberRequirementType getMemberRequirementType() {
        return memberRequirementType;
    }

    public void setMemberRequirementType(MemberRequirementType memberRequirementType) {
        this.memberRequirementType = memberRequirementType;
    }

    public boolean isSelectableAmount() {
        return selectableAmount;
    }

    public void setSelectableAmount(boolean selectableAmount) {
        this.selectableAmount = selectableAmount;
    }

    public String getReservationItemName() {
        return reservationItemName;
    }

    public void setReservationItemName(String reservationItemName) {
        this.reservationItemName = reservationItemName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public boolean isWaitListEnabled() {
        return waitListEnabled;
    }

    public void setWaitListEnabled(boolean waitListEnabled) {
        this.waitListEnabled = waitListEnabled;
    }

    public ReservationInfoProtocol getReservationInfoProtocol() {
        return reservationInfoProtocol;
    }

    public void setReservationInfoProtocol(ReservationInfoProtocol reservationInfoProtocol) {
        this.reservationInfoProtocol = reservationInfoProtocol;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Returns null for a null or empty link, or if parsing or building the URI throws. Otherwise
     * it appends noRedirect=true as a query parameter, so "v?id=3" becomes
     * "v?id=3&noRedirect=true". The stored videoUrl is left unchanged.
     */
    public String getVideoUrlNoRedirect() {
        if (TextUtils.isEmpty(videoUrl)) {
            return null;
        }
        try {
            return Uri.parse(videoUrl)
                    .buildUpon()
                    .appendQueryParameter("noRedirect", "true")
                    .build()
                    .toString();
        } catch (Exception e) {
            return null;
        }
    }
}
