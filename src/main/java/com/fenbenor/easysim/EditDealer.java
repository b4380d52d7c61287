/*
 * Shows the form for editing a saved dealer, filled from the first DealerForm row that matches the
 * stored dealer username. Submitting checks the password pair first, then runs the annotation
 * validator. On success the form's values are copied into the String and flag fields, and
 * updateDealer sends them. The server call is addDealer or updateDealer, depending on whether the
 * saved row has a server id. onCreate must fill dealerForms before any other method runs, since
 * all of them read its first entry.
 */
package com.fenbenor.easysim;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import carbon.widget.Button;
import carbon.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Pattern;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.Utils.DecimalTextWatcher;
import com.fenbenor.easysim.databaseModels.AgentTypeDB;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.User;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

public class EditDealer extends BaseActivity implements Validator.ValidationListener {
    @NotEmpty
    @Bind(R.id.etUsername)
    MaterialEditText etUsername;
    @NotEmpty
    @Bind(R.id.etFName)
    MaterialEditText etFName;
    @NotEmpty
    @Bind(R.id.etLName)
    MaterialEditText etLName;
    @Email
    @NotEmpty
    @Bind(R.id.etEmail)
    MaterialEditText etEmail;
    @Bind(R.id.cbActive)
    CheckBox cbActive;
    @NotEmpty
    @Bind(R.id.etMobile)
    MaterialEditText etMobile;
    @NotEmpty
    @Bind(R.id.etAddress)
    MaterialEditText etAddress;
    @Bind(R.id.cbSVerification)
    CheckBox cbSVerification;
    @Bind(R.id.cbIsPOS)
    CheckBox cbIsPOS;
    @NotEmpty
    @Pattern(regex = "\\d*", message = "Enter a whole number")
    @Bind(R.id.etRate)
    MaterialEditText etRate;
    @Bind(R.id.etPassword)
    MaterialEditText etPassword;
    @Bind(R.id.etCPassword)
    MaterialEditText etCPassword;
    @Bind(R.id.btnSubmit)
    Button btnSubmit;
    @Bind(R.id.spAgentType)
    Spinner spAgentType;
    @Bind(R.id.llAgentType)
    LinearLayout llAgentType;
    @Bind(R.id.etAgentID)
    MaterialEditText etAgentID;
    @Bind(R.id.llAgentID)
    LinearLayout llAgentID;
    @NotEmpty
    @Pattern(regex = "\\d*", message = "Enter a whole number")
    @Bind(R.id.etMinBalance)
    MaterialEditText etMinBalance;
    @Bind(R.id.etNTCCommission)
    MaterialEditText etNTCCommission;
    @Bind(R.id.etNCellCommission)
    MaterialEditText etNCellCommission;
    /**
     * Rows for the current dealer username. Only index 0 is used, both to fill the form and to
     * choose between add and update.
     */
    List<DealerForm> dealerForms;
    /**
     * agentTypeNames and agentTypeIds are filled in the same loop, so the same index refers to the
     * same agent type in both lists.
     */
    List<String> agentTypeNames = new ArrayList<>();
    List<Integer> agentTypeIds = new ArrayList<>();
    /**
     * Copied from the first stored user in onCreate. It decides whether the agent id and agent
     * type are sent.
     */
    boolean isStaff = false;
    Validator validator;
    String username;
    String firstName;
    String lastName;
    String email;
    String mobile;
    String address;
    String minBalance;
    String rate;
    String password;
    String confirmPassword;
    String agentId;
    String ntcCommission;
    String ncellCommission;
    Integer agentTypeId;
    boolean active;
    boolean smsVerification;
    boolean isPos;
    public static int sharedCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new AppHelper(getApplicationContext());
        session.applyLanguage(getBaseContext());
        // The layout must be set before ButterKnife.bind, because the binder looks views up in it
        // and throws when one is missing.
        setContentView(R.layout.add_dealer);
        ButterKnife.bind(this);
        initDrawer();
        validator = new Validator(this);
        validator.setValidationListener(this);
        // An empty result makes every dealerForms.get(0) below throw IndexOutOfBoundsException. A
        // null mobile, rate or minimum balance makes its toString call throw NullPointerException.
        dealerForms = DealerForm.findByUsername(AppSettings.getDealerUsername());
        etUsername.setText(dealerForms.get(0).dealerUsername);
        etFName.setText(dealerForms.get(0).dealerFirstName);
        etLName.setText(dealerForms.get(0).dealerLastName);
        etEmail.setText(dealerForms.get(0).dealerEmail);
        etMobile.setText(dealerForms.get(0).dealerMobile.toString());
        etAddress.setText(dealerForms.get(0).dealerAddress);
        etRate.setText(dealerForms.get(0).dealerRate.toString());
        etMinBalance.setText(dealerForms.get(0).dealerMinimumBalance.toString());
        etNTCCommission.setText(dealerForms.get(0).dealerNtcCommission);
        etNCellCommission.setText(dealerForms.get(0).dealerNcellCommission);
        AppHelper.logDebug("isPOS", dealerForms.get(0).dealerIsPos + "");
        // The three checkboxes are set through post, so setChecked runs on the UI thread after
        // onCreate returns instead of during setup.
        cbActive.post(() -> restoreActiveState());
        cbSVerification.post(() -> restoreSmsVerification());
        cbIsPOS.post(() -> restorePosState());
        List<AgentTypeDB> agentTypeDBs = AgentTypeDB.findAll();
        // Fills the spinner with agent type names in the order findAll returns them. submitData
        // later maps the chosen name back with findByName rather than by index.
        for (int i = 0; i < agentTypeDBs.size(); i++) {
            agentTypeNames.add(agentTypeDBs.get(i).agentTypeName);
            agentTypeIds.add(agentTypeDBs.get(i).agentTypeId);
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(EditDealer.this, android.R.layout.simple_list_item_1, agentTypeNames);
        spAgentType.setAdapter(arrayAdapter);
        isStaff = User.getAllUsers().get(0).isStaff;
        etNTCCommission.addTextChangedListener(new DecimalTextWatcher(etNTCCommission, 2));
        etNCellCommission.addTextChangedListener(new DecimalTextWatcher(etNCellCommission, 2));
    }

    /**
     * restoreActiveState, restoreSmsVerification and restorePosState copy one boolean each from
     * the saved row into its checkbox.
     */
    final void restoreActiveState() {
        cbActive.setChecked(dealerForms.get(0).dealerActive);
    }

    final void restoreSmsVerification() {
        cbSVerification.setChecked(dealerForms.get(0).dealerSkipVerification);
    }

    final void restorePosState() {
        cbIsPOS.setChecked(dealerForms.get(0).dealerIsPos);
    }

    @Override
    public void onValidationSucceeded() {
        // Runs only after every annotation rule has passed. It copies the form into fields,
        // because updateDealer reads those fields rather than the views.
        username = etUsername.getText().toString();
        firstName = etFName.getText().toString();
        lastName = etLName.getText().toString();
        email = etEmail.getText().toString();
        mobile = etMobile.getText().toString();
        address = etAddress.getText().toString();
        minBalance = etMinBalance.getText().toString();
        rate = etRate.getText().toString();
        active = cbActive.isChecked();
        smsVerification = cbSVerification.isChecked();
        isPos = cbIsPOS.isChecked();
        ntcCommission = etNTCCommission.getText().toString();
        ncellCommission = etNCellCommission.getText().toString();
        // A commission without a decimal point gets ".00" added, so "5" is sent as "5.00" while
        // "5.5" is sent unchanged.
        if (!ntcCommission.contains(".")) ntcCommission = ntcCommission + ".00";
        if (!ncellCommission.contains(".")) ncellCommission = ncellCommission + ".00";
        AppHelper.logDebug("Isstaff", isStaff + "");
        // Staff users send an agent type only when an agent id was typed. For example, agent id
        // "A1" with "Retail" selected sends the id findByName returns for "Retail". An empty agent
        // id and non-staff users send null for both.
        if (isStaff) {
            agentId = etAgentID.getText().toString();
            String agentType = (String) spAgentType.getSelectedItem();
            AppHelper.logDebug("Agent ID Length", agentId.length() + "");
            if (agentId.length() > 0) {
                agentTypeId = AgentTypeDB.findByName(agentType).get(0).agentTypeId;
            } else agentTypeId = null;
        } else {
            agentId = null;
            agentTypeId = null;
        }
        // With no network the data is not sent and stays in the fields until the next submit
        // overwrites it.
        if (session.isNetworkAvailable())
            updateDealer();
        else
            session.showNetworkError(EditDealer.this);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error carries the failing view and the collated message of all the rules it broke.
        // Text fields show that message inline, and any other view shows it as a long toast.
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

    @OnClick(R.id.btnSubmit)
    public void submitData() {
        // Both password boxes empty means the password is left unchanged. Only the annotation
        // rules run, and the password fields keep whatever value they held before.
        if (etPassword.getText().length() <= 0 && etCPassword.getText().length() <= 0) {
            validator.validate(true);
        } else if (etPassword.getText().length() < 8 && etCPassword.getText().length() < 8) {
            if (etPassword.getText().length() < 8)
                etPassword.setError(getString(R.string.invalid_password_length));
            if (etCPassword.getText().length() < 8)
                etCPassword.setError(getString(R.string.invalid_password_length));
        } else if (etPassword.getText().toString().equals(etCPassword.getText().toString())) {
            password = etPassword.getText().toString();
            confirmPassword = etCPassword.getText().toString();
            validator.validate(true);
        } else {
            etPassword.setError(getString(R.string.mismatch_password));
            etCPassword.setError(getString(R.string.mismatch_password));
        }
    }

    /**
     * Opens a progress dialog, builds the token header and calls the API. The callback receives
     * the dialog so it can close it when the reply comes.
     */
    public void updateDealer() {
        final MaterialDialog dialog = new MaterialDialog.Builder(EditDealer.this)
                .title(R.string.update_dealer)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        // The progress dialog cannot be closed by back or an outside tap, so it stays until the
        // callback dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The auth header is "Token " followed by the saved token, or "Token " alone when none is
        // stored.
        String token = "Token " + preferences.getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));
        // The dealer id comes from the saved row, not from the form. Long.valueOf throws
        // NumberFormatException when mobile is not a whole number, before any request is made; rate
        // and minimum balance were checked as whole numbers by the validator. A dealer saved
        // offline has no server id yet, so it is sent as a new dealer instead.
        if (dealerForms.get(0).dealerId == null)
            session.api.addDealer(token, username, firstName, lastName, email, active, Long.valueOf(mobile), address,
                    smsVerification, Integer.parseInt(rate), isPos, password, confirmPassword, agentId, agentTypeId,
                    Integer.parseInt(minBalance), ntcCommission, ncellCommission, new EditDealerUpdateCallback(this, dialog));
        else session.api.updateDealer(token,
                dealerForms.get(0).dealerId.toString(),
                username,
                firstName,
                lastName,
                email,
                active,
                Long.valueOf(mobile),
                address,
                smsVerification,
                Integer.parseInt(rate),
                isPos,
                password,
                confirmPassword,
                agentId,
                agentTypeId,
                Integer.parseInt(minBalance),
                ntcCommission,
                ncellCommission,
                new EditDealerUpdateCallback(this, dialog));
    }
}
