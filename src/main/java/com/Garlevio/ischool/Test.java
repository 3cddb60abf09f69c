package com.Garlevio.ischool;

/**
 * One test of TestDatabase: its name, subject, the mark got out of the mark over, and the name of
 * the semester it is filed under. The marks are numeric strings.
 */
public class Test {
    int id;
    String name;
    String subject;
    String markGot;
    String markOver;
    String semester;

    public Test() {
    }

    public Test(String name, String subject, String markGot, String markOver, String semester) {
        this.name = name;
        this.subject = subject;
        this.markGot = markGot;
        this.markOver = markOver;
        this.semester = semester;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMarkGot() {
        return markGot;
    }

    public void setMarkGot(String markGot) {
        this.markGot = markGot;
    }

    public String getMarkOver() {
        return markOver;
    }

    public void setMarkOver(String markOver) {
        this.markOver = markOver;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }
}
