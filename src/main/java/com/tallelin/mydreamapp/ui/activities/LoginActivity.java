/*
 * Sign-in screen. It reads the trimmed email and password, refuses empty ones, then posts them to
 * login with no date bounds while a progress dialog shows. When success is "1" it stores the
 * email, password and returned user id in UserPreferences, where FormActivity,
 * ProjectDetailsActivity and the credential-based calls read them later. It then opens
 * MainActivity and finishes, so Back does not return here. Any other answer shows the server's
 * message, and a network or parse failure shows a generic toast.
 */
package com.tallelin.mydreamapp.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tallelin.mydreamapp.R;
import com.tallelin.mydreamapp.helper_classes.UserPreferences;
import com.tallelin.mydreamapp.model.LoginDataModel;
import com.tallelin.mydreamapp.network_helpers.ApiClient;
import com.tallelin.mydreamapp.network_helpers.ApiInterface;
import com.tallelin.mydreamapp.utils.Constant;
import com.tallelin.mydreamapp.utils.MyProgressDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's start: signs in and stores the credentials and the user's id for every later call.
 */
public class LoginActivity extends AppCompatActivity {

    EditText email, password;
    /**
     * The shared instance keeps no Context, so holding it in this field keeps nothing of the
     * activity alive.
     */
    UserPreferences userPreferences = UserPreferences.getUserPreferences();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed before the empty check, so input of only spaces is
                // refused.
                login(email.getText().toString().trim(), password.getText().toString().trim());
            }
        });
    }

    private void login(final String loginId, final String loginPass) {
        if (loginId.isEmpty() || loginPass.isEmpty()) {
            Toast.makeText(this, "Enter email and password", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown before subscribing and hidden first in both callbacks, so each finished request
        // removes it whatever the outcome.
        MyProgressDialog.showPDialog(this);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        // "0" for both dates asks for the user's projects with no date limit.
        compositeDisposable.add(apiService.getLogin(loginId, loginPass, "0", "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<LoginDataModel>() {
                    @Override
                    public void onSuccess(LoginDataModel loginDataModel) {
                        MyProgressDialog.hidePDialog();
                        // Compared as a string, so any value other than "1" counts as a failed
                        // sign-in.
                        if (loginDataModel.getSuccess().equals("1")) {
                            // The values are stored only on success, so a failed attempt keeps
                            // those of the last good sign-in.
                            userPreferences.setString(LoginActivity.this, Constant.LOGIN_ID, loginId);
                            userPreferences.setString(LoginActivity.this, Constant.LOGIN_PASSWORD, loginPass);
                            userPreferences.setString(LoginActivity.this, Constant.USER_ID, loginDataModel.getUser_id());
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // finish after startActivity takes the sign-in screen off the back
                            // stack.
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, loginDataModel.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyProgressDialog.hidePDialog();
                        Log.e("onError", "onError: " + e.getMessage());
                        Toast.makeText(LoginActivity.this, "Connection failed...", Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}
