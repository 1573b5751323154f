package com.tallelin.mydreamapp.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.tallelin.mydreamapp.CustomViews.CustomProgressView;
import com.tallelin.mydreamapp.R;

/**
 * Static fields hold at most one dialog for the whole app, so each show replaces the earlier one.
 */
public class MyProgressDialog {

    private static ProgressDialog pDialog = null;
    private static CustomProgressView progressView = null;

    public static void showPDialog(Context context) {
        progressView = new CustomProgressView(context);
        progressView.stopLoading();
        // if a dialog is already shown, close it
        if (pDialog != null) {
            // Dismiss may throw if the dialog's window is gone. That is ignored so the new dialog
            // still opens.
            try {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
            }
            pDialog = null;
        }
        pDialog = new ProgressDialog(context, R.style.MyTheme);

        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        // This is set after show(), because showing a ProgressDialog applies its own layout over
        // any earlier view.
        pDialog.setContentView(progressView);
        progressView.startLoading();

    }

    /*
     * this is used to dismiss the progress dialog if it's currently showing
     */
    public static void hidePDialog() {
        // Both fields are cleared after dismissing, so they keep no closed screen's context, and
        // repeated calls do nothing.
        if (pDialog != null) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }
            pDialog = null;
        }
        if (progressView != null) {
            progressView.stopLoading();
            progressView = null;
        }
    }
}
