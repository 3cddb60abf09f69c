/*
 * Holds one subject: a numeric id and its text.
 */
package com.Garlevio.ischool;

public class Subject {
    int id;
    String Subjectstr;

    public Subject() {
    }

    /**
     * Leaves the id at 0, for subjects that are made from typed text alone before they are saved.
     */
    public Subject(String Subjectstr) {
        this.Subjectstr = Subjectstr;
    }

    public Subject(int id, String Subjectstr) {
        this.id = id;
        this.Subjectstr = Subjectstr;
    }

    public int getId() {
        return id;
    }

    public String getSubjectstr() {
        return Subjectstr;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSubjectstr(String Subjectstr) {
        this.Subjectstr = Subjectstr;
    }
}
