/*
 * Represents one member's place on an activity's wait list, built from a server JSON object.
 * parseJson copies ids, dates, contact, position, code, status and the nested schedule activity
 * through RemoteDto's opt* helpers, and plain accessors expose them.
 */
package com.zalribex.ismygym.dto;

import com.zalribex.ismygym.enums.WaitListStatus;

import java.util.Date;

import org.json.JSONObject;

/**
 * Posicion en lista de espera
 */
public class WaitListDto extends RemoteDto {

    /**
     * -1 when id_lista_espera is absent.
     */
    private long waitListId;
    private Date reservationDate;
    private Date admissionDate;
    private Date noticeDate;
    private String email;
    private int position;
    private String code;
    private WaitListStatus waitListStatus;
    private ScheduleActivityDto scheduleActivity;

    /**
     * A null JSON object leaves every field at its Java default (0, null) instead of applying the
     * fallbacks below.
     */
    @Override
    protected void parseJson(JSONObject json) {
        if (json != null) {
            setWaitListId(optLong(json, "id_lista_espera", -1L));

            setReservationDate(optDate(json, "fecha_reserva", null));

            setAdmissionDate(optDate(json, "fecha_alta", null));

            setNoticeDate(optDate(json, "fecha_aviso", null));

            setEmail(optString(json, "email", null));

            // position falls back to 0 when posicion is missing.
            setPosition(optInt(json, "posicion", 0));

            setCode(optString(json, "codigo", null));

            // The raw estado string, possibly null, is handed to WaitListStatus.fromTitle, which
            // decides the resulting status.
            setWaitListStatus(WaitListStatus.fromTitle(optString(json, "estado", null)));

            // The nested activity is parsed as its own ScheduleActivityDto through optRemoteDto.
            setScheduleActivity(optRemoteDto(json, "actividad_horario", ScheduleActivityDto.class));
        }
    }

    public long getWaitListId() {
        return waitListId;
    }

    public void setWaitListId(long waitListId) {
        this.waitListId = waitListId;
    }

    public Date getReservationDate() {
        return reservationDate;
    }

    public void setReservationDate(Date reservationDate) {
        this.reservationDate = reservationDate;
    }

    public Date getAdmissionDate() {
        return admissionDate;
    }

    public void setAdmissionDate(Date admissionDate) {
        this.admissionDate = admissionDate;
    }

    public Date getNoticeDate() {
        return noticeDate;
    }

    public void setNoticeDate(Date noticeDate) {
        this.noticeDate = noticeDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public WaitListStatus getWaitListStatus() {
        return waitListStatus;
    }

    public void setWaitListStatus(WaitListStatus waitListStatus) {
        this.waitListStatus = waitListStatus;
    }

    public ScheduleActivityDto getScheduleActivity() {
        return scheduleActivity;
    }

    public void setScheduleActivity(ScheduleActivityDto scheduleActivity) {
        this.scheduleActivity = scheduleActivity;
    }
}
