package com.tallelin.mydreamapp.model;

/**
 * The answer to a save: success is "1" when it was stored, message says why when not.
 */
public class CommonResponse {
    private String success;
    private String message;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
