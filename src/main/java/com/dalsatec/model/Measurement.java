package com.dalsatec.model;

/**
 * Fields every saved record has. The date is epoch milliseconds; the id is the row id that
 * DatabaseManager writes back after an insert (-1 when the insert failed).
 */
public class Measurement {

    private long id;
    private String title;
    private String unit;
    private String note;
    private long date;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
