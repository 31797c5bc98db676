package com.zalribex.ismygym.dto;

/**
 * One lap of the stopwatch: its number and the time shown when it was taken.
 */
public class LapDto {

    private int lapNumber;
    private int hours;
    private int minutes;
    private int seconds;
    private int milliseconds;

    public LapDto(int lapNumber, int hours, int minutes, int seconds, int milliseconds) {
        this.lapNumber = lapNumber;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.milliseconds = milliseconds;
    }

    public int getLapNumber() {
        return lapNumber;
    }

    /**
     * The time as hh:mm:ss:mmm, as the stopwatch shows it.
     */
    public String getTimeString() {
        return String.format("%02d:%02d:%02d:%03d", hours, minutes, seconds, milliseconds);
    }
}
