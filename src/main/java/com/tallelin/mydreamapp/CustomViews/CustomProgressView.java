package com.tallelin.mydreamapp.CustomViews;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A small spinning progress view, shown by MyProgressDialog while a request runs.
 */
public class CustomProgressView extends ProgressBar {

    public CustomProgressView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void startLoading() {
        setVisibility(VISIBLE);
    }

    public void stopLoading() {
        setVisibility(GONE);
    }
}
