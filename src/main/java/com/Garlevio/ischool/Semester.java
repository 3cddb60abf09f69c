package com.Garlevio.ischool;

/**
 * A semester row of SemesterDatabase: its id, its name and whether it is the selected one.
 */
public class Semester {
    int id;
    String name;
    Boolean selected;

    public Semester(int id, String name, Boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
