/*
 * Gson target for the reports answer: a success flag and, under data, one entry per report with
 * its project name, date, text and images field.
 */
package com.tallelin.mydreamapp.model;

import java.util.List;

/**
 * A job's reports; report_images holds comma-separated image links, or "" when there are none.
 */
public class ReportDataModel {
    private String success;
    private List<Project> data;

    public String getSuccess() {
        return success;
    }

    public List<Project> getProject() {
        return data;
    }

    public static class Project {
        private String project_name;
        private String date;
        private String about_report;
        private String report_images;

        public String getProject_name() {
            return project_name;
        }

        public String getDate() {
            return date;
        }

        public String getAbout_report() {
            return about_report;
        }

        public String getReport_images() {
            // Splitting this on commas gives the links. "".split(",") yields one empty element, so
            // the empty case must be checked before splitting.
            return report_images;
        }
    }
}
