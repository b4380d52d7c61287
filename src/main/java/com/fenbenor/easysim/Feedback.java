/*
 * Lets the user send a feedback title and message to the server for the dealer id stored in
 * preferences. The submit button runs the annotation validator. A pass reads the form and, if a
 * network is present, sends it with a progress dialog that blocks input until the reply. On
 * success the form is cleared and the app returns to the dashboard; on failure only the dialog
 * closes.
 */
package com.fenbenor.easysim;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import carbon.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Feedback extends BaseActivity implements Validator.ValidationListener {
    @Bind(R.id.etName)
    MaterialEditText etName;
    @Bind(R.id.etEmail)
    MaterialEditText etEmail;
    @NotEmpty
    @Bind(R.id.etTitle)
    MaterialEditText etTitle;
    @NotEmpty
    @Bind(R.id.etMessage)
    MaterialEditText etMessage;
    @Bind(R.id.btnSubmit)
    Button btnSubmit;


    Validator validator;
    String name;
    String title;
    String email;
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new AppHelper(getApplicationContext());
        session.applyLanguage(getBaseContext());
        setContentView(R.layout.feedback);
        initDrawer();
        // Binding follows setContentView, so the views it looks up exist.
        ButterKnife.bind(this);
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    /**
     * All checks come from the annotations; onValidationSucceeded or onValidationFailed receives
     * the result.
     */
    @OnClick(R.id.btnSubmit)
    public void submitData() {
        validator.validate(true);
    }

    @Override
    public void onValidationSucceeded() {
        // Only title and message are read from the form here, and these two are what the request
        // sends.
        title = etTitle.getText().toString();
        message = etMessage.getText().toString();
        if (session.isNetworkAvailable())
            submitFeedback();
        else
            session.showNetworkError(getApplicationContext());
    }

    /**
     * Text fields show the collated error message inline, and any other view shows it as a long
     * toast.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);
            if (view instanceof MaterialEditText) {
                ((MaterialEditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled. The anonymous callback below is the only
     * place that dismisses it, in both the success and the failure path.
     */
    public void submitFeedback() {
        final MaterialDialog dialog = new MaterialDialog.Builder(Feedback.this)
                .title(R.string.submitting_feedback)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        AppHelper.logDebug("Name",name);
        AppHelper.logDebug("Title",title);
        AppHelper.logDebug("Email",email);
        AppHelper.logDebug("Message",message);
        // The auth header is "Token " followed by the saved token, or just "Token " when none is
        // stored.
        String token = "Token " + preferences.getString("TOKEN", "");
        // DEALERID must be a saved numeric string. An empty or non-numeric value makes parseInt
        // throw NumberFormatException.
        int dealerID = Integer.parseInt(preferences.getString("DEALERID", ""));
        AppHelper.logDebug("DealerForm", dealerID + "");
        session.initApi(getResources().getString(R.string.base_url));
        // The request carries the token, the numeric dealer id, the title and the message; the
        // reply body is not used.
        session.api.submitFeedback(token,
                dealerID,
                title,
                message,
                new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        dialog.dismiss();
                        // The fields are cleared once the feedback is received, so a failed
                        // submission keeps the typed text to send again.
                        etName.setText("");
                        etEmail.setText("");
                        etTitle.setText("");
                        etMessage.setText("");
                        new MaterialDialog.Builder(Feedback.this)
                                .title(R.string.success)
                                .content(R.string.feedback_thanks)
                                .positiveText(R.string.button_ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                        session.startActivityByNameNewTask("Dashboard");
                                        finish();
                                    }
                                })
                                .show();
                    }

                    // Failure closes the progress dialog and logs the failure, with no message
                    // shown to the user.
                    @Override
                    public void failure(RetrofitError error) {
                        dialog.dismiss();
                        AppHelper.logDebug("Failed", "Submission failed");
                    }
                }
        );
    }
}
