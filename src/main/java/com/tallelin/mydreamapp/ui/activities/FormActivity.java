/*
 * Base for the task, expense and report forms. Subclasses set their layout, read trimmed fields
 * with text(id), get the stored user id with userId(), and pass a save call to send. send runs the
 * call on the io scheduler and handles the answer on the main thread, so the toasts and finish run
 * on the UI thread. text() needs an id that names an EditText in the subclass's layout, so it
 * works only after setContentView.
 */
package com.tallelin.mydreamapp.ui.activities;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.tallelin.mydreamapp.helper_classes.UserPreferences;
import com.tallelin.mydreamapp.model.CommonResponse;
import com.tallelin.mydreamapp.network_helpers.ApiClient;
import com.tallelin.mydreamapp.network_helpers.ApiInterface;
import com.tallelin.mydreamapp.utils.Constant;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * What the task, expense and report forms share: reading a field and sending the form.
 */
public abstract class FormActivity extends AppCompatActivity {

    /**
     * Created once with the activity from ApiClient's Retrofit, so a later BASE_URL change reaches
     * only forms opened after it.
     */
    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

    String userId() {
        // Null when no sign-in has stored a user id.
        return UserPreferences.getUserPreferences().getString(this, Constant.USER_ID);
    }

    String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    /**
     * A success ("1") toasts done, returns RESULT_OK and closes the form; another answer toasts
     * its message.
     */
    void send(Single<CommonResponse> call, final String done) {
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        // Success is the exact string "1"; any other value shows the server's
                        // message and keeps the form open.
                        if (response.getSuccess().equals("1")) {
                            Toast.makeText(FormActivity.this, done, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            // setResult must come before finish for the caller to receive
                            // RESULT_OK.
                            finish();
                        } else {
                            Toast.makeText(FormActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures and unreadable answers both land here with the same
                        // toast, and the form stays open.
                        Log.e("onError", "onError: " + e.getMessage());
                        Toast.makeText(FormActivity.this, "Connection failed...", Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}
