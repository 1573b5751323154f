/*
 * Gson target for the job_time answer: a success flag, a message and a list under data. Each entry
 * is one recorded day with its duration, overtime, double time and notes, all kept as strings.
 * Gson fills the fields by their names, so the JSON keys and field names must stay equal.
 */
package com.tallelin.mydreamapp.model;

import java.util.List;

/**
 * A job's time card: one entry per recorded time.
 */
public class JobTimeModel {
    private String success;
    private String message;
    private List<JobTimeDataModel> data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Read through getJobTimeDataModel, while the JSON key stays data.
     */
    public List<JobTimeDataModel> getJobTimeDataModel() {
        return data;
    }

    public static class JobTimeDataModel {
        private String report_date;
        private String task_duration;
        private String over_time;
        private String double_time;
        private String notes;

        public String getReport_date() {
            return report_date;
        }

        public String getTask_duration() {
            return task_duration;
        }

        public String getOver_time() {
            return over_time;
        }

        public String getDouble_time() {
            return double_time;
        }

        public String getNotes() {
            return notes;
        }
    }
}
