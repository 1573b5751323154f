package com.tallelin.mydreamapp.model;

/**
 * One task of a project, with its time as "HH:MM".
 */
public class ProjectDataModel {
    private String project_name;
    private String task_name;
    private String notes;
    private String time;

    public String getProject_name() {
        return project_name;
    }

    public String getTask_name() {
        return task_name;
    }

    public String getNotes() {
        return notes;
    }

    public String getTime() {
        return time;
    }
}
