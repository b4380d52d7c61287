/*
 * Runs a contact form that is checked by annotation-driven validation and, once valid, is sent to
 * the server with a token fetched first. A tap on submit starts validation. On success the text is
 * copied into string fields and, if the network is up, SubmitInquiryTask shows a blocking progress
 * dialog, fetches the token in the background and then calls submitInquiry. submitDialog is shared
 * by the task and the request callbacks, and each branch that ends an attempt dismisses it. A
 * success and a missing token both end by opening Login and finishing this screen.
 */
package com.fenbenor.easysim;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import com.fenbenor.easysim.customValidationRules.MobileNumber;
import com.fenbenor.easysim.customValidationRules.OptionalEmail;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Inquiry extends BaseActivity implements Validator.ValidationListener {

    /**
     * Set in onValidationSucceeded and by SubmitInquiryTask; they keep their last values until the
     * next submit.
     */
    String name, email, title, phone, message, csrfToken;

    /**
     * These annotations are the rules the validator checks. The two custom ones are registered in
     * onCreate before the validator is built.
     */
    @NotEmpty
    @Bind(R.id.etName)
    MaterialEditText etName;
    @OptionalEmail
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
    /**
     * Phone must pass both rules; when more than one fails, onValidationFailed shows their
     * messages combined by getCollatedErrorMessage.
     */
    @NotEmpty
    @MobileNumber
    @Bind(R.id.etPhone)
    MaterialEditText etPhone;
    Validator validator;
    /**
     * submitDialog is created in SubmitInquiryTask.onPreExecute and dismissed by whichever later
     * step ends the attempt; errorDialog is used only when the token is missing.
     */
    MaterialDialog submitDialog, errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new AppHelper(getApplicationContext());

        session.applyLanguage(getBaseContext());

        setContentView(R.layout.inquiry);

        initDrawer();

        ButterKnife.bind(this);

        // The custom annotations are registered before the Validator is created, so it recognises
        // them when it reads this activity's fields.
        Validator.registerAnnotation(OptionalEmail.class);
        Validator.registerAnnotation(MobileNumber.class);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.primaryColorDark));
        }

        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public void onValidationSucceeded() {
        // Values are captured on the UI thread. The background task and the request use these
        // strings, not the fields, which are cleared once the inquiry is received.
        name = etName.getText().toString();
        title = etTitle.getText().toString();
        email = etEmail.getText().toString();
        message = etMessage.getText().toString();
        phone = etPhone.getText().toString();

        // Offline, no task starts and the user only sees the network error; the captured strings
        // are overwritten on the next try.
        if (session.isNetworkAvailable()) {
            new SubmitInquiryTask().execute();
        } else {
            session.showNetworkError(this);
        }
    }

    @OnClick(R.id.btnSubmit)
    public void submitData() {
        // The result comes back through onValidationSucceeded or onValidationFailed, because this
        // activity was set as the listener in onCreate.
        validator.validate(true);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // A failing text field shows its message on the field itself; a failing view of any other
        // type gets a long toast instead.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof MaterialEditText) {
                ((MaterialEditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the captured inquiry. It must run only after SubmitInquiryTask has set csrfToken,
     * because that value is passed as the request's first argument.
     */
    public void submitInquiry() {
        AppHelper.logDebug("Name", name);
        AppHelper.logDebug("Title", title);
        AppHelper.logDebug("Email", email);
        AppHelper.logDebug("Message", message);
        AppHelper.logDebug("Phone", phone);
        // The API client is set up against the base URL from resources each time, before the
        // request is made.
        session.initApi(getResources().getString(R.string.base_url));

        session.api.submitInquiry(csrfToken, name, phone, email, title, message, new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                submitDialog.dismiss();
                // The form is cleared once the inquiry is received. The phone field is left as it is.
                etName.setText("");
                etEmail.setText("");
                etTitle.setText("");
                etMessage.setText("");
                new MaterialDialog.Builder(Inquiry.this)
                        .title(R.string.success)
                        .content(R.string.submit_success)
                        .positiveText(R.string.button_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // After a successful submit, Login opens in a new task and this
                                // screen closes.
                                session.startActivityByNameNewTask("Login");
                                finish();
                            }
                        })
                        .show();
            }

            @Override
            public void failure(RetrofitError error) {
                submitDialog.dismiss();
                AppHelper.logDebug("Failed", "Submission failed");
                // On failure the form keeps its text, so the user can tap submit again.
                new MaterialDialog.Builder(Inquiry.this).title(R.string.error).content(R.string.submit_failed)
                        .positiveText(R.string.button_ok).show();
            }
        });
    }

    /**
     * Fetches the token off the UI thread. The result goes into csrfToken, and onPostExecute reads
     * that field, not its parameter.
     */
    private class SubmitInquiryTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            submitDialog = new MaterialDialog.Builder(Inquiry.this)
                    .title(R.string.submitting_inquiry)
                    .content(R.string.please_wait)
                    .progress(true, 0)
                    .show();
            // Neither back nor a touch outside can close the dialog, so it stays up until a later
            // step dismisses it.
            submitDialog.setCancelable(false);
            submitDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            if (session.isNetworkAvailable()) {
                // The token is requested from the base URL with a trailing slash. The network
                // check above catches a connection lost since validation.
                csrfToken = session.fetchCsrfToken(getResources().getString(R.string.base_url) + "/");
                return csrfToken;
            } else {
                csrfToken = null;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null csrfToken covers both being offline and a fetch that returned null. Either way
            // the user is sent back to Login.
            if (csrfToken == null) {
                submitDialog.dismiss();

                errorDialog = new MaterialDialog.Builder(Inquiry.this)
                        .title(R.string.network_error)
                        .content(R.string.request_failed)
                        .positiveText(R.string.button_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                session.startActivityByNameNewTask("Login");
                                finish();
                            }
                        })
                        .show();
            } else {
                // The network is checked once more before sending, since it may have dropped while
                // the token was being fetched.
                if (session.isNetworkAvailable()) {
                    submitInquiry();
                } else {
                    submitDialog.dismiss();
                    session.showNetworkError(Inquiry.this);
                }
            }
        }
    }
}
