/*
 * Gson target for the tasks answer: a success flag and, under data, the project's tasks as the
 * top-level ProjectDataModel.
 */
package com.tallelin.mydreamapp.model;

import java.util.List;

/**
 * The tasks of one project.
 */
public class TaskListModel {
    private String success;
    private List<ProjectDataModel> data;

    public String getSuccess() {
        return success;
    }

    public List<ProjectDataModel> getData() {
        return data;
    }
}
