/*
 * Holds one homework entry as HWDatabase reads and writes it: an id, subject, assignment text,
 * day, month and year as strings, a selected flag, an ordering key and a lessons value. The
 * field-setting constructors start selected at false and leave id at 0 until setId is called after
 * a database read; the six-argument one leaves lessons null.
 */
package com.Garlevio.ischool;

public class Homework {
    int id;
    String subject;
    String assignment;
    /**
     * Day, month and year must hold numeric text, since HWDatabase.getHwsForTommorow parses each
     * with Integer.parseInt; month is compared as 1 to 12.
     */
    String day;
    String month;
    String year;
    /**
     * A Boolean object, not a primitive, so it is null after the no-argument constructor until
     * setSelected is called.
     */
    Boolean selected;
    String order;
    String Lessons;

    public String getLessons() {
        return Lessons;
    }

    public void setLessons(String lessons) {
        Lessons = lessons;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public Boolean isSelected() {
        return selected;
    }


    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Homework() {

    }


    public Homework(String sub, String assign, String day, String month, String year, String order, String Lessons) {
        this.subject = sub;
        this.assignment = assign;
        this.day = day;
        this.month = month;
        this.year = year;
        this.selected = false;
        this.order = order;
        this.Lessons = Lessons;
    }

    public Homework(String sub, String assign, String day, String month, String year, String order) {
        this.subject = sub;
        this.assignment = assign;
        this.day = day;
        this.month = month;
        this.year = year;
        this.selected = false;
        this.order = order;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setSubject(String sub) {
        this.subject = sub;
    }

    public void setAssignment(String aas) {
        this.assignment = aas;
    }

    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getAssignment() {
        return assignment;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
