/*
 * Collects a new dealer's details on a form, validates them, and registers the dealer either
 * through the web API or, when offline, by text message to a short code. submitData starts
 * validation, and onValidationSucceeded copies the inputs into fields and picks the route by
 * network state. The API route stores the record the server returns. The SMS route saves a local
 * DealerForm first and sends it with sendSms; after a successful send, listenForReply updates that
 * record from the short code's reply. The static smsStatus is shared by all these steps and
 * callbacks and is copied into each saved record's form status.
 */
package com.fenbenor.easysim;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.telephony.SmsManager;
import android.util.Log;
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

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.DecimalMax;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Pattern;
import com.fenbenor.easysim.Utils.DecimalTextWatcher;
import com.fenbenor.easysim.customValidationRules.OptionalEmail;
import com.fenbenor.easysim.databaseModels.AgentTypeDB;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.model.Account;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Receives Saripaar's validation results through onValidationSucceeded and onValidationFailed.
 */
public class AddDealer extends BaseActivity implements Validator.ValidationListener {

    @NotEmpty @Bind(R.id.etUsername) MaterialEditText etUsername;
    @NotEmpty @Bind(R.id.etFName) MaterialEditText etFName;
    @NotEmpty @Bind(R.id.etLName) MaterialEditText etLName;
    @OptionalEmail @Bind(R.id.etEmail) MaterialEditText etEmail;
    @Bind(R.id.cbActive) CheckBox cbActive;
    @NotEmpty @Bind(R.id.etMobile) MaterialEditText etMobile;
    @NotEmpty @Bind(R.id.etAddress) MaterialEditText etAddress;
    @Bind(R.id.cbSVerification) CheckBox cbSVerification;
    @Bind(R.id.cbIsPOS) CheckBox cbIsPOS;
    @NotEmpty @Pattern(regex = "\\d*", message = "Enter a whole number") @Bind(R.id.etRate) MaterialEditText etRate;
    @NotEmpty @Password @Bind(R.id.etPassword) MaterialEditText etPassword;
    @NotEmpty @ConfirmPassword @Bind(R.id.etCPassword) MaterialEditText etCPassword;
    @Bind(R.id.btnSubmit) Button btnSubmit;
    /**
     * Snapshots of the inputs taken in onValidationSucceeded; the API call, the local save and the
     * SMS body all read these rather than the views.
     */
    String username, firstName, lastName, email, mobile, address, minBalance;
    String rate, password, confirmPassword, agentId, ntcCommission, ncellCommission;

    /**
     * Static, so one value is shared by every instance of this activity. The receivers and
     * callbacks below set it, and each saved DealerForm copies it.
     */
    public static int smsStatus = 0;
    boolean isActive, isSVerification, isPOS;
    Validator validator;

    @Bind(R.id.spAgentType) Spinner spAgentType;
    @NotEmpty @Pattern(regex = "\\d*", message = "Enter a whole number") @Bind(R.id.etMinBalance) MaterialEditText etMinBalance;
    @Bind(R.id.llAgentType) LinearLayout llAgentType;
    @Bind(R.id.etAgentID) MaterialEditText etAgentID;
    @Bind(R.id.llAgentID) LinearLayout llAgentID;
    /**
     * Caps the value at 100, so 100.00 passes and 100.01 fails.
     */
    @DecimalMax(value = 100.0, message="Value should not be greater than 100")
    @NotEmpty @Bind(R.id.etNTCCommission) MaterialEditText etNTCCommission;
    @DecimalMax(value = 100.0, message="Value should not be greater than 100")
    @NotEmpty @Bind(R.id.etNCellCommission) MaterialEditText etNCellCommission;
    /**
     * Both lists are filled in the same order from AgentTypeDB, so index i in each describes one
     * agent type; only the names feed the spinner.
     */
    List<String> agentTypeNames = new ArrayList<>();
    List<Integer> agentTypeIds = new ArrayList<>();
    Integer agentTypeId;
    /**
     * Set in onCreate from the first stored user's isStaff flag; when it is false, the agent ID
     * and agent type are sent as null.
     */
    boolean usesAgentType = false;
    boolean smsSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new AppHelper(getApplicationContext());
        session.applyLanguage(getBaseContext());
        setContentView(R.layout.add_dealer);
        // Must run before any bound field is used; until then every @Bind field is null.
        ButterKnife.bind(this);
        initDrawer();
        // Registered before the Validator is created and run, so the custom @OptionalEmail rule on
        // etEmail is applied.
        Validator.registerAnnotation(OptionalEmail.class);

        // These starting values already pass the @NotEmpty, digit-pattern and 100-limit rules, so
        // fields the user leaves untouched still validate.
        etRate.setText("0");
        etMinBalance.setText("0");
        etNTCCommission.setText("0.00");
        etNCellCommission.setText("0.00");

        // Posting queues the check on the view's message queue, so it runs after onCreate returns
        // rather than immediately.
        cbActive.post(new Runnable() {
            @Override
            public void run() {
                cbActive.setChecked(true);
            }
        });

        validator = new Validator(this);
        validator.setValidationListener(this);

        // get(0) needs at least one stored user; an empty user table makes it throw
        // IndexOutOfBoundsException.
        usesAgentType = User.getAllUsers().get(0).isStaff;
        List<AgentTypeDB> agentTypeDBList = AgentTypeDB.findAll();
        for(int i = 0; i <agentTypeDBList.size();i++){
            agentTypeNames.add(agentTypeDBList.get(i).agentTypeName);
            agentTypeIds.add(agentTypeDBList.get(i).agentTypeId);
        }
        // The adapter uses agentTypeNames directly, so the spinner positions match the list order.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(AddDealer.this,
                android.R.layout.simple_list_item_1,agentTypeNames);
        spAgentType.setAdapter(arrayAdapter);

        etNTCCommission.addTextChangedListener(new DecimalTextWatcher(etNTCCommission, 2));
        etNCellCommission.addTextChangedListener(new DecimalTextWatcher(etNCellCommission, 2));
    }

    @Override
    public void onValidationSucceeded() {
        // Reached only after every annotated field has passed. Values are copied here because the
        // later steps may run after a dialog or a permission prompt.
        username = etUsername.getText().toString();
        firstName = etFName.getText().toString();
        lastName = etLName.getText().toString();
        email = etEmail.getText().toString();
        mobile = etMobile.getText().toString();
        address = etAddress.getText().toString();
        rate = etRate.getText().toString();
        password = etPassword.getText().toString();
        confirmPassword = etCPassword.getText().toString();
        minBalance = etMinBalance.getText().toString();
        ntcCommission = etNTCCommission.getText().toString();
        ncellCommission = etNCellCommission.getText().toString();

        // Ensures each commission carries a decimal point: "5" becomes "5.00", while "5.5" or
        // "5.50" is left as typed.
        if(!ntcCommission.contains(".")){
            ntcCommission += ".00";
        }

        if(!ncellCommission.contains(".")){
            ncellCommission += ".00";
        }

        // The agent type id is looked up from the selected spinner name only when an agent ID was
        // entered, taking the first match from findByName; without an agent ID the type is left
        // null.
        if(usesAgentType) {
            agentId = etAgentID.getText().toString();
            String agentTypeName = (String) spAgentType.getSelectedItem();
            if (agentId.length() > 0)
                agentTypeId = (AgentTypeDB.findByName(agentTypeName)).get(0).agentTypeId;
            else
                agentTypeId = null;
        }
        else{
            agentId = null;
            agentTypeId = null;
        }

        isActive = cbActive.isChecked();
        isSVerification = cbSVerification.isChecked();
        isPOS = cbIsPOS.isChecked();
        // Without a network the user may fall back to registering by SMS; with a network the
        // dealer goes straight to the API.
        if(!session.isNetworkAvailable()) {
            // Cancel only closes the dialog and leaves the form filled; OK continues to
            // requestSmsPermission.
            new MaterialDialog.Builder(this)
                    .title(R.string.no_internet_title)
                    .content(R.string.no_internet_body)
                    .positiveText(R.string.button_ok)
                    .negativeText(R.string.button_cancel)
                    .onNegative(AddDealer::dismissNoInternetDialog)
                    .onPositive(this::requestSmsPermission)
                    .show();
        }
        else {
            submitDealer();
        }
    }


    // For No Internet dialog
    static void dismissNoInternetDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * Closes the dialog first. Without SEND_SMS it asks for the permission and passes
     * saveAndSendDealer as the continuation; if the permission is already granted, it performs the
     * same save-and-send steps inline.
     */
    final void requestSmsPermission(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        if (!session.hasPermission(Manifest.permission.SEND_SMS))
            session.requestPermission(AddDealer.this, AddDealer.this, Manifest.permission.SEND_SMS, session.getResourceString(R.string.sms_permission), this::saveAndSendDealer);
        else {
            // The button stays disabled until a send result or the reply receiver re-enables it,
            // or until the duplicate check below does.
            btnSubmit.setEnabled(false);

            // An existing local DealerForm with the same mobile blocks a second save and send.
            if ((DealerForm.findByMobile(mobile).size() > 0)) {
                Toast.makeText(getApplicationContext(), R.string.duplicate_error, Toast.LENGTH_LONG).show();
                btnSubmit.setEnabled(true);
            } else {
                DealerForm dealer = new DealerForm();
                dealer.dealerId = null;
                dealer.dealerUsername = username;
                dealer.dealerFirstName = firstName;
                dealer.dealerLastName = lastName;
                dealer.dealerEmail = email;
                dealer.dealerIsStaff = false;
                dealer.dealerActive = isActive;
                dealer.dealerJoinedOn = null;
                // Long.valueOf and Integer.parseInt throw NumberFormatException for text that is
                // not a whole number or is out of range, such as a rate above 2147483647.
                dealer.dealerMobile = Long.valueOf(mobile);
                dealer.dealerAddress = address;
                dealer.dealerSkipVerification = isSVerification;
                dealer.dealerRate = Integer.parseInt(rate);
                dealer.dealerMinimumBalance = Integer.parseInt(minBalance);
                dealer.dealerIsPos = isPOS;
                dealer.dealerModifiedOn = null;
                dealer.dealerOwner = null;
                // The record starts with whatever smsStatus holds now and with dealerSynced set to
                // 0. listenForReply later finds this record by mobile and updates it.
                dealer.dealerFormStatus = smsStatus;
                dealer.dealerAgentId = agentId;
                dealer.dealerAgentType = agentTypeId;
                dealer.dealerNtcCommission = ntcCommission;
                dealer.dealerNcellCommission = ncellCommission;
                dealer.dealerSynced = 0;
                dealer.save();

                //Sending SMS
                sendSms(getString(R.string.shortCode), buildBalanceSmsBody(), AddDealer.this);
            }
        }
    }


    /**
     * Passed to session.requestPermission as the step to run after the SEND_SMS request. It
     * repeats the granted branch of requestSmsPermission, so changes to the saved fields belong in
     * both places.
     */
    final void saveAndSendDealer() {
        btnSubmit.setEnabled(false);

        if ((DealerForm.findByMobile(mobile).size() > 0)) {
            Toast.makeText(getApplicationContext(), R.string.duplicate_error, Toast.LENGTH_LONG).show();
            btnSubmit.setEnabled(true);
        } else {
            DealerForm dealer = new DealerForm();
            dealer.dealerId = null;
            dealer.dealerUsername = username;
            dealer.dealerFirstName = firstName;
            dealer.dealerLastName = lastName;
            dealer.dealerEmail = email;
            dealer.dealerIsStaff = false;
            dealer.dealerActive = isActive;
            dealer.dealerJoinedOn = null;
            dealer.dealerMobile = Long.valueOf(mobile);
            dealer.dealerAddress = address;
            dealer.dealerSkipVerification = isSVerification;
            dealer.dealerRate = Integer.parseInt(rate);
            dealer.dealerMinimumBalance = Integer.parseInt(minBalance);
            dealer.dealerIsPos = isPOS;
            dealer.dealerModifiedOn = null;
            dealer.dealerOwner = null;
            dealer.dealerFormStatus = smsStatus;
            dealer.dealerAgentId = agentId;
            dealer.dealerAgentType = agentTypeId;
            dealer.dealerNtcCommission = ntcCommission;
            dealer.dealerNcellCommission = ncellCommission;
            dealer.dealerSynced = 0;
            dealer.save();

            //Sending SMS
            sendSms(getString(R.string.shortCode), buildBalanceSmsBody(), AddDealer.this);
        }
    }



    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing view gets one message; Saripaar's collated message joins every rule that
        // view broke.
        for (ValidationError error : errors) {
            View view = error.getView();
            String collatedError = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof MaterialEditText) {
                ((MaterialEditText) view).setError(collatedError);
            } else {
                // Views other than MaterialEditText get no inline error here, so their message
                // appears as a toast.
                Toast.makeText(this, collatedError, Toast.LENGTH_LONG).show();
            }
        }
    }



    @OnClick(R.id.btnSubmit)
    public void submitData() {
        // Passing true asks Saripaar to run the rules asynchronously; the outcome arrives in
        // onValidationSucceeded or onValidationFailed.
        validator.validate(true);
    }


    public void submitDealer() {
        // Set to 1 before the request; the success callback sets it to 3 and the failure callback
        // sets it to 4.
        smsStatus = 1;

        final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.submit_dealer)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        // Back presses and outside taps cannot dismiss the progress dialog, so only the callbacks
        // below close it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The token saved under TOKEN is prefixed with "Token " and passed as the first argument
        // to addDealer.
        final String header = "Token " + preferences.getString("TOKEN", "");
        //Http Request
        session.initApi(session.getResourceString(R.string.base_url));

        // initApi runs just before each request to set up session.api for the base URL. The
        // numeric conversions in the argument list run before the call, and unlike the SMS route,
        // no local duplicate-mobile check happens first.
        session.api.addDealer(header, username, firstName, lastName,
                email, isActive, Long.valueOf(mobile), address, isSVerification, Integer.parseInt(rate), isPOS, password, confirmPassword, agentId, agentTypeId,
                Integer.parseInt(minBalance), ntcCommission, ncellCommission, new Callback<Account>() {
            @Override
            public void success(Account account, Response response) {
                progressDialog.dismiss();
                // The raw response body is read as bytes only for the debug log.
                AppHelper.logDebug("Response String", new String(((TypedByteArray) response.getBody()).getBytes()));
                smsStatus = 3;
                DealerForm dealer = new DealerForm();
                // The saved record takes every value from the server's Account rather than from
                // the form, and dealerSynced 1 marks it as already stored on the server.
                dealer.dealerId = account.getId();
                dealer.dealerUsername = account.getUsername();
                dealer.dealerFirstName = account.getFirstName();
                dealer.dealerLastName = account.getLastName();
                dealer.dealerEmail = account.getEmail();
                dealer.dealerIsStaff = account.getIsStaff();
                dealer.dealerActive = account.getIsActive();
                dealer.dealerJoinedOn = account.getDateJoined();
                dealer.dealerMobile = account.getPhone();
                dealer.dealerAddress = account.getAddress();
                dealer.dealerSkipVerification = account.getSkipVerification();
                dealer.dealerRate = account.getRate();
                dealer.dealerMposBalanceActual = account.getMposBalance();
                dealer.dealerMinimumBalance = account.getMinimumBalance();
                dealer.dealerIsPos = account.getIsPos();
                dealer.dealerModifiedOn = account.getModifiedOn();
                dealer.dealerOwner = account.getOwner();
                dealer.dealerAgentId = account.getAgentId();
                dealer.dealerAgentType = account.getAgentType();
                dealer.dealerNtcCommission = account.getNtcCommission();
                dealer.dealerNcellCommission = account.getNcellCommission();
                dealer.dealerFormStatus = AddDealer.smsStatus;
                dealer.dealerSynced = 1;
                dealer.save();

                new MaterialDialog.Builder(AddDealer.this)
                        .title(R.string.success)
                        .content(R.string.add_dealer_success)
                        .positiveText("OK")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // OK opens the dealer screen in a new task and finishes this one,
                                // so Back does not return to the filled form.
                                session.startActivityByNameNewTask("Dealer");
                                finish();
                            }
                        })
                        .show();
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                AppHelper.logDebug("Failed", "Failed to add dealer");
                smsStatus = 4;

                // A response with a body carries the server's error JSON, which formatErrorList
                // turns into the dialog text. No response or no body is shown as a connection
                // failure instead.
                if(error.getResponse() != null && error.getResponse().getBody() != null) {
                    String errorJson = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());

                    new MaterialDialog.Builder(AddDealer.this)
                            .title("Error")
                            .content(session.formatErrorList(errorJson))
                            .positiveText(R.string.button_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                else{
                    new MaterialDialog.Builder(AddDealer.this)
                            .title(R.string.error)
                            .content(R.string.connection_failed)
                            .positiveText(R.string.button_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }


    /**
     * Holds only the eight text fields cleared after an SMS send; rate, minimum balance,
     * commissions and agent ID are not included, and etRate is passed to resetForm separately.
     */
    public List<MaterialEditText> getInputFields(){
        List<MaterialEditText> etList = new ArrayList<>();
        etList.add(etUsername);
        etList.add(etFName);
        etList.add(etLName);
        etList.add(etEmail);
        etList.add(etMobile);
        etList.add(etAddress);
        etList.add(etPassword);
        etList.add(etCPassword);
        return etList;
    }


    // Builds SMS body
    @Override
    public String buildBalanceSmsBody() {
        // One value per line after the leading "DLR", seventeen lines in all. Booleans appear as
        // "true" or "false", and DEALERID comes from preferences rather than the form. The line
        // order is the message format, so moving one line shifts every later value. Agent ID and
        // agent type are not sent on this route.
        String message = "DLR"
                + "\n" + username
                + "\n" + firstName
                + "\n" + lastName
                + "\n" + email
                + "\n" + isActive
                + "\n" + mobile
                + "\n" + address
                + "\n" + isSVerification
                + "\n" + isPOS
                + "\n" + rate
                + "\n" + password
                + "\n" + confirmPassword
                + "\n" + preferences.getString("DEALERID", "")
                + "\n" + minBalance
                + "\n" + ntcCommission
                + "\n" + ncellCommission;
        return message;
    }



    public void sendSms(final String destination, final String message, final Activity act) {

        // Broadcast actions that route the send report and the delivery report back to the two
        // receivers below.
        String SENT = "Sent", DELIVERED = "Delivered";
        // The temp ID travels as the "KEY" extra on the sent intent.
        String tempId = getApplicationContext().getPackageName() + Math.ceil(Math.random());
        Log.i("TempID", tempId);

        final Intent sentIntent = new Intent(SENT);
        sentIntent.putExtra("KEY", tempId);

        Intent deliveredIntent = new Intent(DELIVERED);

        // Both PendingIntents use request code 0 but different actions, so they stay separate;
        // FLAG_CANCEL_CURRENT replaces any earlier one with the same action.
        final PendingIntent sentPI = PendingIntent.getBroadcast(act, 0, sentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        final PendingIntent deliveredPI = PendingIntent.getBroadcast(act, 0, deliveredIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // When the SMS has been sent
        registerReceiver(new BroadcastReceiver() {
            String tempId = sentIntent.getExtras().getString("KEY");
            String resultMessage;

            @Override
            public void onReceive(Context context, Intent intent) {
                // Registered before sendTextMessage, so the report broadcast has a listener. Each
                // handled result unregisters this receiver; a result code not listed here leaves
                // it registered.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        resultMessage = "Successfull";
                        smsSent = true;
                        Log.i("SendSMS", "SMS sent");

                        // After a successful send the form is cleared and listenForReply starts
                        // waiting for the short code's answer; the local record saved earlier
                        // still holds the data.
                        session.resetForm(getInputFields(), cbActive, cbSVerification, cbIsPOS, etRate);
                        // Snackbar message
                        Snackbar.make(coordinatorLayout, R.string.sms_sent , Snackbar.LENGTH_SHORT).show();

                        smsStatus = 1;
                        listenForReply();
                        context.unregisterReceiver(this);

                        break;
                    // Each failure sets smsStatus to 0 and re-enables submit. The DealerForm saved
                    // before sending remains, so a retry with the same mobile hits the duplicate
                    // check.
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        resultMessage = "Failed: Generic failure";
                        smsSent = false;
                        Log.i("SendSMS", "SMS failed");
                        smsStatus = 0;
                        AddDealer.this.btnSubmit.setEnabled(true);
                        context.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        resultMessage = "Failed: Radio off";
                        smsSent = false;
                        smsStatus = 0;
                        AddDealer.this.btnSubmit.setEnabled(true);
                        Log.i("SendSMS", "Radio is off");
                        context.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        resultMessage = "Failed: Null PDU";
                        smsStatus = 0;
                        smsSent = false;
                        AddDealer.this.btnSubmit.setEnabled(true);
                        Log.i("SendSMS", "Null PDU");
                        context.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        resultMessage = "Failed: No Service";
                        smsStatus = 0;
                        smsSent = false;
                        AddDealer.this.btnSubmit.setEnabled(true);
                        Log.i("SendSMS", "No Service");
                        context.unregisterReceiver(this);
                        break;
                }
            }
        }, new IntentFilter(SENT));

        // For when the SMS has been delivered
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A delivery success moves smsStatus to 2; a cancelled or unrecognised report
                // re-enables submit and resets smsStatus to 0.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.i("SendSMS", "SMS delivered");
                        smsStatus = 2;
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i("SendSMS", "Sms delivery failed");
                        AddDealer.this.btnSubmit.setEnabled(true);
                        smsStatus = 0;
                        break;
                    default:
                        Log.i("SendSMS", "Cannot generate delivery report");
                        AddDealer.this.btnSubmit.setEnabled(true);
                        smsStatus = 0;
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));

        // The send starts only after both receivers are registered.
        SmsManager.getDefault().sendTextMessage(destination, null, message, sentPI, deliveredPI);
    }


    /**
     * Called only after the SMS was sent successfully, so the reply receiver exists only on the
     * SMS route.
     */
    public void listenForReply() {
        String smsfilter = "SmsMessage.intent1.MAIN";

        // SmsReader to read SMS SENT BY THE SHORT CODE
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts from any other sender are ignored, and the receiver stays registered
                // for the short code's reply.
                String senderNum = intent.getStringExtra("SENDER");
                if (senderNum.equalsIgnoreCase(getString(R.string.shortCode))) {
                    String msg = intent.getStringExtra("GETMSG");
                    String delims = "\\r?\\n";
                    // Reply lines are split on \n or \r\n, and tokens[0] selects the outcome.
                    String[] tokens = msg.split(delims);
                    smsStatus = 2;

                    DealerForm dealer;
                    String mobile, dealerId, isStaff, joinedOn, modifiedOn, owner;
                    switch (tokens[0]) {
                        case "0": //Registration Failed
                            smsStatus = 4;
                            mobile = tokens[1];
                            Log.i("Mobile", mobile);
                            Toast.makeText(context, tokens[2], Toast.LENGTH_LONG).show();
                            // executeSingle returns the first matching row or null, so a reply for
                            // a mobile with no local record only shows the message.
                            dealer = new Select().from(DealerForm.class).where("Dealer_Mobile =? ", mobile).executeSingle();
                            if (dealer != null) {
                                dealer.dealerFormStatus = smsStatus;
                                dealer.save();
                            }
                            break;
                        case "1": //Registration Success
                            smsStatus = 3;
                            mobile = tokens[1];
                            dealerId = tokens[2];
                            isStaff = tokens[3];
                            joinedOn = tokens[4];
                            modifiedOn = tokens[5];
                            owner = tokens[6];

                            dealer = new Select().from(DealerForm.class).where("Dealer_Mobile =? ", mobile).executeSingle();
                            if (dealer != null) {
                                dealer.dealerFormStatus = smsStatus;
                                dealer.dealerId = Integer.parseInt(dealerId);
                                dealer.dealerJoinedOn = joinedOn;
                                dealer.dealerModifiedOn = modifiedOn;
                                dealer.dealerIsStaff = Boolean.valueOf(isStaff);
                                dealer.dealerOwner = Integer.valueOf(owner);
                                dealer.dealerSynced = 1;
                                dealer.save();
                            }
                            break;
                    }

                    final AppHelper appHelper = new AppHelper(context);
                    // Runs for any reply from the short code, including one whose first line is
                    // neither "0" nor "1"; that case leaves smsStatus at 2 and saves nothing.
                    btnSubmit.setEnabled(true);
                    context.unregisterReceiver(this);
                    // A failed registration keeps the user here with the short code's reason shown.
                    if (smsStatus == 3) {
                        appHelper.startActivityByNameNewTask("Dealer");
                        Toast.makeText(getApplicationContext(), R.string.dealer_added, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        // The broadcast-permission argument means only senders holding that permission can deliver
        // to this receiver.
        registerReceiver(receiver, new IntentFilter(smsfilter), "com.fenbenor.easysim.permission.SMS_REPLY", null);
    }
}
