/*
 * Holds one reservation read from JSON: its dates, time range, code, owner contact details, price
 * and payment info, plus the reserved activity and room as nested DTOs. parseJson routes every key
 * through the setters. getRoom substitutes a placeholder room when none was parsed or set, so it
 * never returns null.
 */
package com.zalribex.ismygym.dto;

import com.zalribex.ismygym.utils.AppUtils;

import java.util.Date;

import org.json.JSONObject;

public class ReservationDto extends RemoteDto {

    private long reservationId;
    private Date reservationDate;
    /**
     * The start and end times stay as the raw strings from "hora_desde" and "hora_hasta". The two
     * dates, by contrast, are parsed into Date objects.
     */
    private String startHour;
    private String endHour;
    private Date redeemDate;
    private String reservationCode;
    private String ownerName;
    private String ownerEmail;
    private String ownerPhone;
    /**
     * 0.0 when "precio" is missing.
     */
    private double reservationPrice;
    private String paymentMode;
    private String confirmPaymentCode;
    private String observations;
    /**
     * Raw JSON text from "json_paypal", stored as a string and not parsed here.
     */
    private String paypalJson;
    private String onlineRoomAccessLink;
    private ActivityDto reservedActivity;
    private RoomDto room;

    @Override
    protected void parseJson(JSONObject json) {
        // Calls JSONObject.optLong directly rather than the inherited helper. It yields -1 when
        // "id_reserva" is missing or cannot be read as a number.
        setReservationId(json.optLong("id_reserva", -1L));
        // Both date keys go through optDate with a null default, so a missing "fecha_reserva" or
        // "fecha_canjeo" leaves that field null.
        setReservationDate(optDate(json, "fecha_reserva", null));
        setStartHour(optString(json, "hora_desde", null));
        setEndHour(optString(json, "hora_hasta", null));
        setRedeemDate(optDate(json, "fecha_canjeo", null));
        setReservationCode(optString(json, "codigo_reserva", null));
        setOwnerName(optString(json, "nombre", null));
        setOwnerEmail(optString(json, "email", null));
        setOwnerPhone(optString(json, "telefono", null));
        setReservationPrice(optDouble(json, "precio", 0.0));
        setPaymentMode(optString(json, "forma_pago", null));
        setConfirmPaymentCode(optString(json, "codigo_confirmacion_pago", null));
        setObservations(optString(json, "observaciones", null));
        setPaypalJson(optString(json, "json_paypal", null));
        setOnlineRoomAccessLink(optString(json, "online_room_access_link", null));
        // optRemoteDto builds the nested objects with the given classes; getRoom handles the case
        // where the room ends up null.
        setReservedActivity(optRemoteDto(json, "actividad", ActivityDto.class));
        setRoom(optRemoteDto(json, "sala", RoomDto.class));
    }

    //region GETTERS AND SETTERS
    public long getReservationId() {
        return reservationId;
    }

    public void setReservationId(long reservationId) {
        this.reservationId = reservationId;
    }

    public Date getReservationDate() {
        return reservationDate;
    }

    public void setReservationDate(Date reservationDate) {
        this.reservationDate = reservationDate;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public Date getRedeemDate() {
        return redeemDate;
    }

    public void setRedeemDate(Date redeemDate) {
        this.redeemDate = redeemDate;
    }

    public String getReservationCode() {
        return reservationCode;
    }

    public void setReservationCode(String reservationCode) {
        this.reservationCode = reservationCode;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public double getReservationPrice() {
        return reservationPrice;
    }

    public void setReservationPrice(double reservationPrice) {
        this.reservationPrice = reservationPrice;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getConfirmPaymentCode() {
        return confirmPaymentCode;
    }

    public void setConfirmPaymentCode(String confirmPaymentCode) {
        this.confirmPaymentCode = confirmPaymentCode;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public String getPaypalJson() {
        return paypalJson;
    }

    public void setPaypalJson(String paypalJson) {
        this.paypalJson = paypalJson;
    }

    public String getOnlineRoomAccessLink() {
        return onlineRoomAccessLink;
    }

    public void setOnlineRoomAccessLink(String onlineRoomAccessLink) {
        this.onlineRoomAccessLink = onlineRoomAccessLink;
    }

    public ActivityDto getReservedActivity() {
        return reservedActivity;
    }

    public void setReservedActivity(ActivityDto reservedActivity) {
        this.reservedActivity = reservedActivity;
    }

    public RoomDto getRoom() {
        // Lazily creates and caches a RoomDto named by AppUtils.getString("reserva_sin_sala").
        // Later calls return that same instance, and setRoom(null) makes the next call build a
        // fresh one.
        if (room == null) {
            room = new RoomDto();
            room.setRoomName(AppUtils.getString("reserva_sin_sala"));
        }
        return room;
    }

    public void setRoom(RoomDto room) {
        this.room = room;
    }
    //endregion
}
