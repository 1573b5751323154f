/*
 * Gson target shared by login, search, job lists by date, expense and report lists, and both
 * notification calls. It holds a success flag, a message, the user's id and a list of projects,
 * each with id, name and total time as strings.
 */
package com.tallelin.mydreamapp.model;

import java.util.List;

/**
 * The answer to a sign-in and to every job list: the user's id and the user's projects.
 */
public class LoginDataModel {
    private String success;
    private String message;
    private String user_id;
    private List<ProjectDataModel> data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getUser_id() {
        // Read by LoginActivity only when success is "1", then stored as Constant.USER_ID for
        // later calls.
        return user_id;
    }

    public List<ProjectDataModel> getProjectDataModel() {
        return data;
    }

    public static class ProjectDataModel {
        private String project_id;
        private String project_name;
        private String total_time;

        public String getProject_id() {
            return project_id;
        }

        public String getProject_name() {
            return project_name;
        }

        public String getTotal_time() {
            return total_time;
        }
    }
}
