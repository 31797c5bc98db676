/*
 * Reads a challenge and its ranking from server JSON. parseJson fills the challenge fields through
 * the setters, then builds the ranking with optRemoteDtoArray, parsing each entry into the nested
 * UserRanking. Each UserRanking in turn parses its member into a UsuarioDto through optRemoteDto.
 * Missing texts become empty strings and missing dates null.
 */
package com.zalribex.ismygym.dto;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The centre's challenge, with whether the member takes part and its ranking.
 */
public class ChallengeDto extends RemoteDto {

    private long id;
    private String name;
    private String description;
    private Date dateFrom;
    private Date dateTo;
    private boolean participating;
    private List<UserRanking> ranking;

    @Override
    protected void parseJson(JSONObject json) {
        // The int -1 widens to long, so a missing id_reto gives -1.
        setId(optLong(json, "id_reto", -1));
        setName(optString(json, "nombre", ""));
        setDescription(optString(json, "descripcion", ""));
        setDateFrom(optDate(json, "fecha_inicio", null));
        setDateTo(optDate(json, "fecha_fin", null));
        setParticipating(optBoolean(json, "participa", false));
        // Each ranking entry is parsed by UserRanking.parseJson.
        setRanking(optRemoteDtoArray(json, "ranking", UserRanking.class));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public boolean isParticipating() {
        return participating;
    }

    public void setParticipating(boolean participating) {
        this.participating = participating;
    }

    public List<UserRanking> getRanking() {
        return ranking;
    }

    public void setRanking(List<UserRanking> ranking) {
        this.ranking = ranking;
    }

    /**
     * One member's place in the ranking. The score is null when the challenge gives no points.
     */
    public static class UserRanking extends RemoteDto {

        private UsuarioDto user;
        /**
         * Position in the ranking as sent in posicion; 0 when the key is missing.
         */
        private int rank;
        private Integer score;
        /**
         * Read from ganador; false when the key is missing.
         */
        private boolean won;

        @Override
        protected void parseJson(JSONObject json) {
            setUser(optRemoteDto(json, "socio", UsuarioDto.class));
            setRank(optInt(json, "posicion", 0));
            // isNull is true both for a missing key and for an explicit JSON null, so either gives
            // a null score. Any other value goes through optInt, e.g. "puntos": 12 gives 12. This
            // line calls json directly, so the object passed to parseJson must not be null.
            setScore(json.isNull("puntos") ? null : optInt(json, "puntos", 0));
            setWon(optBoolean(json, "ganador", false));
        }

        public UsuarioDto getUser() {
            return user;
        }

        public void setUser(UsuarioDto user) {
            this.user = user;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public Integer getScore() {
            return score;
        }

        public void setScore(Integer score) {
            this.score = score;
        }

        public boolean isWon() {
            return won;
        }

        public void setWon(boolean won) {
            this.won = won;
        }
    }
}
