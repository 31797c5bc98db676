/*
 * Holds one scheduled session of a gym activity, filled from a JSON object whose keys are in
 * Spanish, and turns a JSON array into a list of these sessions. Data enters through parseJson,
 * which overrides the RemoteDto hook, or through the static createFromJSON, and
 * createFromJSONArray calls createFromJSON once for each object entry. Both paths read the same
 * keys with the same defaults, so a key added to one must be added to the other. Nested activity,
 * room and reservation objects are built through RemoteDto helpers given the target class. A few
 * methods combine fields into derived answers, such as whether a wait list or extra information is
 * offered.
 */
package com.zalribex.ismygym.dto;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Representa una actividad en el calendario del gimnasio.
 */
public class ScheduleActivityDto extends RemoteDto {

    /**
     * Identifier of this schedule slot; -1 means none, both from the constructor and when the JSON
     * lacks the key.
     */
    private long scheduleActivityId;
    private String dayName;
    private String nextSession;
    private String startHour;
    private String endHour;
    private ActivityDto activity;
    private Date startDate;
    private Date endDate;
    /**
     * Raw text of "fecha_desde", the same key parsed into startDate, kept unparsed and defaulting
     * to an empty string instead of null.
     */
    private String stringReservationDate;
    private boolean available;
    private double price;
    private int capacity;
    /**
     * Spots already taken, read from "ocupadas" and paired with capacity from "capacidad"; nothing
     * here checks that it stays within capacity.
     */
    private int reservedSpots;
    /**
     * Neither JSON path reads this flag or onlyMembers below; both stay false unless their setters
     * are called.
     */
    private boolean selectableAmount;
    private boolean onlyMembers;
    private List<UsuarioDto> reservations;
    private boolean isPastDate;
    private RoomDto room;
    private String description;
    private String imageUrl;
    private String videoId;
    private String videoUrl;
    private boolean dateOutOfLimits;

    /**
     * Constructor para una nueva instancia de la clase.
     */
    public ScheduleActivityDto() {
        // Gives a fresh instance the same "no id" value the parsers use as their default, so
        // callers can test for -1 either way.
        scheduleActivityId = -1L;
    }

    /**
     * Establece los datos de una nueva instancia a partir de una estructura JSON.
     *
     * @param jObject Estructura JSON con los datos de la actividad.
     */
    @Override
    protected void parseJson(JSONObject jObject) {
        // A null object leaves every field at its constructor or Java default instead of throwing.
        if (jObject != null) {
            setScheduleActivityId(jObject.optLong("id_actividad_horario", -1L));
            setDayName(optString(jObject, "dia_semana", null));
            setNextSession(optString(jObject, "proxima_sesion", null));
            setStartHour(optString(jObject, "hora_desde", null));
            setEndHour(optString(jObject, "hora_hasta", null));
            // startDate and stringReservationDate both read "fecha_desde": one as a Date through
            // RemoteDto, one as the original text.
            setStartDate(optDate(jObject, "fecha_desde", null));
            setEndDate(optDate(jObject, "fecha_hasta", null));
            setStringReservationDate(optString(jObject, "fecha_desde", ""));
            setAvailable(optBoolean(jObject, "disponible", false));
            setReservedSpots(optInt(jObject, "ocupadas", 0));
            setCapacity(optInt(jObject, "capacidad", 0));
            setPrice(optDouble(jObject, "precio", 0.0D));
            // The nested "actividad" object becomes an ActivityDto; isWaitListAvailable depends on
            // it and treats a missing one as no wait list.
            setActivity(optRemoteDto(jObject, "actividad", ActivityDto.class));
            // Each entry of the "reservas" array becomes a UsuarioDto through the RemoteDto
            // helper.
            setReservations(optRemoteDtoArray(jObject, "reservas", UsuarioDto.class));
            setPastDate(optBoolean(jObject, "es_fecha_pasada", false));
            setRoom(optRemoteDto(jObject, "sala", RoomDto.class));
            setDescription(optString(jObject, "descripcion", null));
            setImageUrl(optString(jObject,"imagen",null));
            setVideoId(optString(jObject, "video", null));
            setVideoUrl(optString(jObject,"video_url",null));
            setDateOutOfLimits(optBoolean(jObject, "es_fecha_fuera_limites", false));
        }
    }

    /**
     * Crea una nueva instancia de esta clase a partir de datos contenidos en una estructura JSON.
     *
     * @param jObject Estructura JSON con los datos de la actividad.
     * @return Una nueva instancia con los datos.
     */
    public static ScheduleActivityDto createFromJSON(JSONObject jObject) {
        // Builds the instance through setters instead of calling parseJson, keeping the same keys
        // and defaults; a null object yields an instance whose id is -1 and whose other fields
        // hold Java defaults.
        ScheduleActivityDto scheduleActivity = new ScheduleActivityDto();

        if (jObject != null) {
            scheduleActivity.setScheduleActivityId(optLong(jObject, "id_actividad_horario", -1L));
            scheduleActivity.setDayName(optString(jObject, "dia_semana", null));
            scheduleActivity.setNextSession(optString(jObject, "proxima_sesion", null));
            scheduleActivity.setStartHour(optString(jObject, "hora_desde", null));
            scheduleActivity.setEndHour(optString(jObject, "hora_hasta", null));
            scheduleActivity.setStartDate(optDate(jObject, "fecha_desde", null));
            scheduleActivity.setEndDate(optDate(jObject, "fecha_hasta", null));
            scheduleActivity.setStringReservationDate(optString(jObject, "fecha_desde", ""));
            scheduleActivity.setAvailable(optBoolean(jObject, "disponible", false));
            scheduleActivity.setReservedSpots(optInt(jObject, "ocupadas", 0));
            scheduleActivity.setCapacity(optInt(jObject, "capacidad", 0));
            scheduleActivity.setPrice(optDouble(jObject, "precio", 0.0D));
            scheduleActivity.setActivity(optRemoteDto(jObject, "actividad", ActivityDto.class));
            scheduleActivity.setReservations(optRemoteDtoArray(jObject, "reservas", UsuarioDto.class));
            scheduleActivity.setPastDate(optBoolean(jObject, "es_fecha_pasada", false));
            scheduleActivity.setRoom(optRemoteDto(jObject, "sala", RoomDto.class));
            scheduleActivity.setDescription(optString(jObject, "descripcion", null));
            scheduleActivity.setImageUrl(optString(jObject,"imagen",null));
            scheduleActivity.setVideoId(optString(jObject, "video", null));
            scheduleActivity.setVideoUrl(optString(jObject,"video_url",null));
            scheduleActivity.setDateOutOfLimits(optBoolean(jObject, "es_fecha_fuera_limites", false));
        }

        return scheduleActivity;
    }

    /**
     * Crea una nueva lista de instancias a partir de una colección JSON.
     *
     * @param jArray Colección JSON con los datos.
     * @return Una nueva lista de instancias con los datos.
     */
    public static List<ScheduleActivityDto> createFromJSONArray(JSONArray jArray) {
        List<ScheduleActivityDto> scheduleActivities = new ArrayList<>();

        // A null or empty array skips the loop, so the result is an empty list and never null.
        if (jArray != null && jArray.length() > 0) {
            for (int i = 0; i < jArray.length(); i++) {
                // optJSONObject gives null for entries that are not JSON objects; those are
                // skipped, so the list can be shorter than the array.
                JSONObject jScheduleActivity = jArray.optJSONObject(i);
                if (jScheduleActivity != null) {
                    scheduleActivities.add(ScheduleActivityDto.createFromJSON(jScheduleActivity));
                }
            }
        }

        return scheduleActivities;
    }

    public long getScheduleActivityId() {
        return scheduleActivityId;
    }

    public void setScheduleActivityId(long scheduleActivityId) {
        this.scheduleActivityId = scheduleActivityId;
    }

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public String getNextSession() {
        return nextSession;
    }

    public void setNextSession(String nextSession) {
        this.nextSession = nextSession;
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

    public ActivityDto getActivity() {
        return activity;
    }

    public void setActivity(ActivityDto activity) {
        this.activity = activity;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getStringReservationDate() {
        return stringReservationDate;
    }

    public void setStringReservationDate(String stringReservationDate) {
        this.stringReservationDate = stringReservationDate;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getReservedSpots() {
        return reservedSpots;
    }

    public void setReservedSpots(int reservedSpots) {
        this.reservedSpots = reservedSpots;
    }

    public boolean isSelectableAmount() {
        return selectableAmount;
    }

    public void setSelectableAmount(boolean selectableAmount) {
        this.selectableAmount = selectableAmount;
    }

    public boolean isOnlyMembers() {
        return onlyMembers;
    }

    public void setOnlyMembers(boolean onlyMembers) {
        this.onlyMembers = onlyMembers;
    }

    public List<UsuarioDto> getReservations() {
        return reservations;
    }

    public void setReservations(List<UsuarioDto> reservations) {
        this.reservations = reservations;
    }

    public boolean isPastDate() {
        return isPastDate;
    }

    public void setPastDate(boolean pastDate) {
        isPastDate = pastDate;
    }

    /**
     * True only when an activity is present, that activity enables its wait list and the session
     * is not in the past; for example, an enabled wait list on a past session gives false.
     */
    public boolean isWaitListAvailable() {
        return activity != null && activity.isWaitListEnabled() && !isPastDate;
    }

    public RoomDto getRoom() {
        return room;
    }

    public void setRoom(RoomDto room) {
        this.room = room;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Devuelve la URL del video con el parámetro noRedirect=true añadido, o null si no hay URL.
     */
    public String getVideoUrlNoRedirect() {
        // Covers both a null and an empty URL, so callers receive null in either case.
        if (TextUtils.isEmpty(videoUrl)) return null;
        try {
            // The builder keeps the existing query and adds the new parameter after it, joined
            // with "&" when a query already exists and with "?" when none does.
            return Uri.parse(videoUrl).buildUpon().appendQueryParameter("noRedirect", "true").build().toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Indica si la actividad tiene información adicional (descripción, imagen o vídeo).
     */
    public boolean hasExtraInfo() {
        // Empty strings count as missing; only description, image URL and video id are tested, so
        // a session whose only extra is videoUrl gives false.
        return (getDescription() != null && !getDescription().isEmpty())
                || (getImageUrl() != null && !getImageUrl().isEmpty())
                || (getVideoId() != null && !getVideoId().isEmpty());
    }

    /**
     * Filled from "es_fecha_fuera_limites" and false when the key is absent.
     */
    public boolean isDateOutOfLimits() { return dateOutOfLimits; }

    public void setDateOutOfLimits(boolean dateOutOfLimits) { this.dateOutOfLimits = dateOutOfLimits; }
}
