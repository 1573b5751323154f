/*
 * Gson target for the expenses answer: a success flag and a list under the JSON key data. Each
 * entry is a project name and a date with its expense lines. Every value, amounts included, stays
 * a string as the server sends it. Gson fills the private fields by their names, so renaming a
 * field breaks its mapping.
 */
package com.tallelin.mydreamapp.model;

import java.util.List;

/**
 * A job's expenses, grouped by project and date.
 */
public class ExpensesListModel {
    private String success;
    private List<Projects> data;

    public String getSuccess() {
        return success;
    }

    /**
     * Exposed as getProject although the JSON key is data.
     */
    public List<Projects> getProject() {
        return data;
    }

    public static class Projects {
        private String project_name;
        private String date;
        private List<Expenses> expenses;

        public String getProject_name() {
            return project_name;
        }

        public String getDate() {
            return date;
        }

        public List<Expenses> getExpenses() {
            return expenses;
        }

        public static class Expenses {
            private String expense_name;
            private String amount;
            private String receipt;

            public String getExpense_name() {
                return expense_name;
            }

            /**
             * A string, not a number, so any sum must parse it first.
             */
            public String getAmount() {
                return amount;
            }

            public String getReceipt() {
                return receipt;
            }
        }
    }
}
