/*
 * Handles the reply to the login request. A token on success goes straight to Login.loadConstants,
 * and this class does not close the progress dialog on that path. A failure closes the progress
 * dialog, then opens an error dialog whose OK button only dismisses it. A failure that carries an
 * HTTP response shows the server's body, formatted by the session's error list. A failure with no
 * response shows a fixed connection-failed message.
 */
package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.model.AuthToken;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Retrofit callback for login. On success Login loads the lookup data with the new token; on
 * failure the progress dialog is closed and the server's error, or a connection error, is shown.
 */
class LoginCallback implements Callback<AuthToken> {
    final Login login;
    final MaterialDialog dialog;

    LoginCallback(Login loginActivity, MaterialDialog materialDialog) {
        login = loginActivity;
        dialog = materialDialog;
    }

    @Override
    public void success(AuthToken authToken, Response response) {
        login.loadConstants(authToken.getToken());
    }

    @Override
    public void failure(RetrofitError error) {
        dialog.dismiss();
        AppHelper.logDebug("Failed", "Failed to log in");
        // Retrofit attaches a response only when the server answered; a failure without one, such
        // as no connection, takes the second branch.
        if (error.getResponse() != null) {
            // The body must be a TypedByteArray for the cast to hold. Its bytes are decoded with
            // the platform default charset.
            String responseBody = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
            new MaterialDialog.Builder(login)
                    .title(R.string.error)
                    .content(login.session.formatErrorList(responseBody))
                    .positiveText(R.string.button_ok)
                    .onPositive(LoginErrorDismissClick.getInstance())
                    .show();
        } else {
            new MaterialDialog.Builder(login)
                    .title(R.string.error)
                    .content(R.string.connection_failed)
                    .positiveText(R.string.button_ok)
                    .onPositive(LoginRetryDismissClick.getInstance())
                    .show();
        }
    }

    static void dismissError(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
    }

    static void dismissRetry(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
    }
}
