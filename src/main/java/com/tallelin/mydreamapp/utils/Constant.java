/*
 * Key names for stored user preferences; ReportStatusFragment reads the user id under USER_ID.
 */
package com.tallelin.mydreamapp.utils;

public class Constant {

    public static final String LOGIN_ID = "login_id";
    public static final String LOGIN_PASSWORD = "login_pass";
    public static final String USER_ID = "user_id";
    public static final String IS_LOGGED_IN = "isloggedin";
    public static final String IS_REMEMBERED = "isremembered";
}
