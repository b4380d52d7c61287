/*
 * Runs the balance and top-up screen. onCreate builds a two-column grid of service tiles, syncs
 * dealers and fetches the balance; a tapped tile opens an input dialog that validateAndSubmit
 * checks before showConfirmDialog dispatches one Retrofit call per service. Inputs live in shared
 * fields (amount, mobileNumber, landlineNumber, dealerUsername), which both the API calls and
 * buildSmsPayload read, so they must be set before either runs. When offline or unable to connect,
 * the same request can be sent as an encoded SMS, and broadcast receivers track its send, delivery
 * and reply.
 */
package com.fenbenor.easysim.mpos.transactions;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import carbon.widget.FloatingActionButton;
import carbon.widget.ProgressBar;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.AppHelper;
import com.fenbenor.easysim.BaseActivity;
import com.fenbenor.easysim.R;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.adapter.BalanceAdapter;
import com.fenbenor.easysim.databaseModels.AgentTypeDB;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.fenbenor.easysim.model.Balance;
import com.fenbenor.easysim.model.EmptyPayload;
import com.fenbenor.easysim.model.UserPage;
import com.fenbenor.easysim.mpos.transactionList.LogDB;
import com.fenbenor.easysim.Utils.SmsReceiver;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Transaction is the balance/top up activity
 */
public class Transaction extends BaseActivity implements BalanceAdapter.OnItemClickListener {
    /**
     * Dialog inputs shared by the API calls and the SMS payload; dealerUsername receives the
     * dealer id string from the spinner's values list, while selectedDealerName holds the visible
     * username.
     */
    String selectedTitle, mobileNumber, landlineNumber, amount, dealerUsername,transactionType,selectedDealerName;
    /**
     * Set once in onCreate as "Token " plus the stored TOKEN preference, or an empty string after
     * the prefix when none is stored.
     */
    String authToken;
    List<LogDB> logs;
    List<User> users;
    @Bind(R.id.btnAdd)
    FloatingActionButton btnAdd;
    @Bind(R.id.pdTopProgressBar)
    ProgressBar pdNotification;

    /**
     * Written by the sent-status receiver: true on RESULT_OK and false on each listed failure
     * code.
     */
    boolean smsSent;
    @Bind(R.id.rvCustomerList)
    RecyclerView rvCustomerList;
    BalanceAdapter balanceAdapter;
    @Bind(R.id.srlSync)
    SwipeRefreshLayout srlSync;
    GridLayoutManager layoutManager;
    int selectedIndex = 0;
    /**
     * A fresh instance is registered in every onResume and unregistered in onPause, so those two
     * calls must stay paired.
     */
    SmsReceiver smsReceiver;
    /**
     * Created only after an SMS is reported sent, so it stays null until then; onPause checks for
     * null before unregistering it.
     */
    BroadcastReceiver smsMessageReceiver;
    /**
     * Holds only the latest progress dialog; dismissProgressDialog closes whatever this field
     * points to.
     */
    MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session helper must exist first, because language, preferences, network checks and
        // every API call go through it.
        session = new AppHelper(getApplicationContext());

        // Applied before setContentView, so the layout is inflated after the language is set.
        session.applyLanguage(getBaseContext());
        setContentView(R.layout.customer);
        initDrawer();
        // Binding has to follow setContentView, since the binder looks the views up in the
        // inflated layout and fails on any that is missing.
        ButterKnife.bind(this);

        preferences = session.getPreferences();

        authToken = "Token " + preferences.getString("TOKEN", "");

        // Reads the first stored User, so at least one User row must exist or get(0) throws; the
        // agent type is looked up by its numeric id turned into a string.
        List<AgentTypeDB> agentType = AgentTypeDB.findById(User.getAllUsers().get(0).agentType+"");
        String role ="";

        // Role precedence: a staff user is shown as "Super Agent"; otherwise the name of the first
        // matching agent type is used, and with no match the role stays the empty string.
        if(User.getAllUsers().get(0).isStaff){
            role="Super Agent";
        }else
        if(agentType.size()>0) {
            role = agentType.get(0).agentTypeName;
        }

        logs = LogDB.findUnsynced();
        users = User.getAllUsers();

        // Titles, icons and colors are parallel lists in which one index describes one tile, so
        // every removal below is repeated on all three. They are copied into ArrayList because a
        // list from Arrays.asList cannot shrink.
        List<String> entireTitlesMenu = new ArrayList<>(Arrays.asList(session.getResourceStringArray(R.array.BalanceTitles)));
        List<String> entireIconMenu= new ArrayList<>(Arrays.asList(session.getResourceStringArray(R.array.BalanceIcons)));
        List<String> entireIColorMenu = new ArrayList<>(Arrays.asList(session.getResourceStringArray(R.array.BalanceColors)));


        // Each remove shifts the later items left. For banker staff, removing index 1 five times
        // drops original items 1 to 5, leaving original 0, 6, 7 and so on; the final remove(2)
        // then drops original item 7. The arrays therefore need at least eight entries here, and
        // with exactly eight the tiles left are original items 0 and 6.
        if(users.get(0).isBankerStaff) {
            entireTitlesMenu.remove(1);
            entireTitlesMenu.remove(1);
            entireTitlesMenu.remove(1);
            entireTitlesMenu.remove(1);
            entireTitlesMenu.remove(1);
            entireTitlesMenu.remove(2);

            entireIconMenu.remove(1);
            entireIconMenu.remove(1);
            entireIconMenu.remove(1);
            entireIconMenu.remove(1);
            entireIconMenu.remove(1);
            entireIconMenu.remove(2);

            entireIColorMenu.remove(1);
            entireIColorMenu.remove(1);
            entireIColorMenu.remove(1);
            entireIColorMenu.remove(1);
            entireIColorMenu.remove(1);
            entireIColorMenu.remove(2);
        }else{
            // Every other user loses original item 0; POS users also lose index 5 of the shortened
            // list, which is original item 6.
            entireTitlesMenu.remove(0);
            entireIconMenu.remove(0);
            entireIColorMenu.remove(0);

            if (users.get(0).isPos) {
                entireTitlesMenu.remove(5);
                entireIconMenu.remove(5);
                entireIColorMenu.remove(5);

            }
        }

        // The adapter gets the trimmed lists and the role text; tile taps come back to onItemClick
        // because this activity registers itself as the listener.
        balanceAdapter = new BalanceAdapter(getApplicationContext(), entireTitlesMenu, entireIconMenu,entireIColorMenu,role);
        balanceAdapter.setListener(this);
        rvCustomerList.setAdapter(balanceAdapter);


        rvCustomerList.setHasFixedSize(false);
        rvCustomerList.setPadding(2, 2, 2, 2);


        // Two columns; onItemClick also relies on this manager to find the tapped tile's view.
        layoutManager = new GridLayoutManager(this, 2);
        rvCustomerList.setLayoutManager(layoutManager);

        // The add button stays hidden here, yet the SMS flow and onResume still toggle its enabled
        // state.
        btnAdd.setVisibility(View.GONE);
        srlSync.setEnabled(false);

        // Dealers are downloaded only when no synced, submitted dealer rows are stored and the
        // network is up; otherwise the dealer spinner uses the rows already stored.
        if (DealerForm.findSyncedSubmitted().size() == 0 && session.isNetworkAvailable()) {
            loadDealers();
        }
        // The balance is fetched on each create when online; offline, no request is made.
        if (session.isNetworkAvailable()) {
            refreshBalance();
        }
    }

    @Override
    public void onItemClick(int position) {
        // findViewByPosition returns only a laid-out view, so the tapped position is expected to
        // be on screen.
        View selectedItemView = layoutManager.findViewByPosition(position);

        RobotoTextView tvTitle = ((RobotoTextView) selectedItemView.findViewById(selectedItemView.findViewById(R.id.tvTitle).getId()));
        // The displayed text is what both dialogs switch on, so a tile title must equal a case
        // label exactly; any other title shows no input rows and its OK button does nothing.
        selectedTitle = tvTitle.getText().toString();
        showTransferDialog(selectedTitle);
    }

    /**
     * display balance transfer dialog
     */
    public void showTransferDialog(String selectedTitle) {
        // Back and outside touches cannot close it, so only the Cancel and OK buttons end the
        // dialog.
        final Dialog balanceTransferDialog = new Dialog(this);
        balanceTransferDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        balanceTransferDialog.setContentView(R.layout.dialog_balance_transfer);
        balanceTransferDialog.setCanceledOnTouchOutside(false);
        balanceTransferDialog.setCancelable(false);
        balanceTransferDialog.show();

        // Two parallel lists from dealers ordered by username: the spinner shows displaynames, and
        // the same index in values gives that dealer's id string.
        List<String> displaynames = new ArrayList<String>();
        final List<String> values = new ArrayList<String>();
        List<DealerForm> dealerList = DealerForm.findAllOrderByUsername();
        for (int i = 0; i < dealerList.size(); i++) {
            displaynames.add(dealerList.get(i).dealerUsername);
            values.add(dealerList.get(i).dealerId+"");
        }

        // The switch below only ever makes rows visible, so which rows a service shows is set
        // there and must match the fields validateAndSubmit reads.
        final LinearLayout llMobile = ((LinearLayout) balanceTransferDialog.findViewById(R.id.llMobile));
        final LinearLayout llLandline = ((LinearLayout) balanceTransferDialog.findViewById(R.id.llLandline));
        final LinearLayout llAmount = ((LinearLayout) balanceTransferDialog.findViewById(R.id.llAmount));
        final LinearLayout llDropdownAmount = ((LinearLayout) balanceTransferDialog.findViewById(R.id.llDropdownAmount));
        final LinearLayout llDealer = ((LinearLayout) balanceTransferDialog.findViewById(R.id.llDealer));


        MaterialEditText etMobile = ((MaterialEditText) balanceTransferDialog.findViewById(R.id.etMobile));
        MaterialEditText etLandline = ((MaterialEditText) balanceTransferDialog.findViewById(R.id.etLandline));
        MaterialEditText etAmount = ((MaterialEditText) balanceTransferDialog.findViewById(R.id.etAmount));
        final Spinner spDealer = ((Spinner) balanceTransferDialog.findViewById(R.id.spDealer));
        final Spinner spAmount = ((Spinner) balanceTransferDialog.findViewById(R.id.spAmount));

        // apply hint with smaller size using html tags
        etMobile.setHint(Html.fromHtml("<small><small>" + session.getResourceString(R.string.mobileHint) + "</small></small>"));
        etLandline.setHint(Html.fromHtml("<small><small>" + session.getResourceString(R.string.landlineHint) + "</small></small>"));
        etAmount.setHint(Html.fromHtml("<small><small>" + session.getResourceString(R.string.amountHint) + "</small></small>"));

        // With no stored dealers the spinner is empty and its listener never fires, so
        // dealerUsername keeps its earlier value, null at first.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, displaynames);
        spDealer.setAdapter(dataAdapter);


        // Dropdown services take their amount from spAmount, filled from a service-specific array:
        // prepaid has its own array, postpaid and landline share one, and both ADSL services share
        // another. Balance transfer, add balance and the last case read a typed amount from
        // etAmount instead. Mobile services show the mobile row, while landline and ADSL services
        // show the landline row.
        switch (selectedTitle) {
            case "GSM Prepaid":
                llDropdownAmount.setVisibility(View.VISIBLE);
                llMobile.setVisibility(View.VISIBLE);
                spAmount.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, session.getResourceStringArray(R.array.prepaidAmount)));
                break;
            case "GSM Postpaid":
                llDropdownAmount.setVisibility(View.VISIBLE);
                llMobile.setVisibility(View.VISIBLE);
                spAmount.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, session.getResourceStringArray(R.array.postpaidAmount)));
                break;
            case "Landline (PTSN)":
                llDropdownAmount.setVisibility(View.VISIBLE);
                llLandline.setVisibility(View.VISIBLE);
                spAmount.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, session.getResourceStringArray(R.array.postpaidAmount)));
                break;
            case "ADSL Unlimited":
                llDropdownAmount.setVisibility(View.VISIBLE);
                llLandline.setVisibility(View.VISIBLE);
                spAmount.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, session.getResourceStringArray(R.array.adslAmount)));
                break;
            case "ADSL Volume Based":
                llDropdownAmount.setVisibility(View.VISIBLE);
                llLandline.setVisibility(View.VISIBLE);
                spAmount.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, session.getResourceStringArray(R.array.adslAmount)));
                break;
            case "Transfer Balance":
                llDealer.setVisibility(View.VISIBLE);
                llAmount.setVisibility(View.VISIBLE);
                break;
            case "Ncell":
                llAmount.setVisibility(View.VISIBLE);
                llMobile.setVisibility(View.VISIBLE);
                break;
            case "Add Balance":
                llAmount.setVisibility(View.VISIBLE);
                break;
        }

        // A spinner also reports its first selection, so dealerUsername and selectedDealerName
        // hold the first dealer even if the user never changes it.
        spDealer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDealerName = spDealer.getSelectedItem().toString();
                dealerUsername = values.get(spDealer.getSelectedItemPosition());

                // The lookup is only used for the debug log, but get(0) needs a stored dealer row
                // for that id or it throws.
                List<DealerForm> dealer = DealerForm.findById(dealerUsername);
                AppHelper.logDebug("select dealer username",dealer.get(0).dealerUsername);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Sets the shared amount from the current choice, including the initial one; the dropdown
        // services rely on this value and never read etAmount.
        spAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                amount = spAmount.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        balanceTransferDialog.findViewById(R.id.btnCancel).setOnClickListener(v -> balanceTransferDialog.dismiss());

        // The lambda captures the title and the edit texts, so validation can run without looking
        // the views up again.
        balanceTransferDialog.findViewById(R.id.btnOk).setOnClickListener(v -> validateAndSubmit(selectedTitle, etAmount, balanceTransferDialog, etMobile, etLandline, v));
    }

    /**
     * On valid input, closes the input dialog, copies the inputs into the shared fields and opens
     * the confirmation; on invalid input, sets an error on the offending field and leaves the
     * dialog open. Number checks compare lengths only: a mobile number needs exactly 10 characters
     * and a landline exactly 8. Example: a 7-character mobile number gets "Mobile number should be
     * 10 digits in length", and an empty one gets "Field cannot be empty".
     */
    final void validateAndSubmit(String selectedTitle, MaterialEditText etAmount, Dialog balanceTransferDialog, MaterialEditText etMobile, MaterialEditText etLandline, View v) {
        switch (selectedTitle) {
            case "Add Balance":
                transactionType="addBalance";
                if (etAmount.getText().length() > 0) {
                    balanceTransferDialog.dismiss();
                    amount = etAmount.getText().toString();
                    // A null recipient makes showConfirmDialog hide its To row.
                    showConfirmDialog(amount, null, selectedTitle);
                } else {
                    etAmount.setError("Field cannot be empty");
                }
                break;
            case "GSM Prepaid":

                transactionType="topup";
                if (etMobile.getText().length() == 10) {
                    balanceTransferDialog.dismiss();
                    AppHelper.logDebug("checkpoint", "here");
                    mobileNumber = etMobile.getText().toString();
                    // amount here is not typed by the user; it is whatever spAmount last reported.
                    showConfirmDialog(amount, mobileNumber, selectedTitle);

                } else if (etMobile.getText().length() > 0) {
                    etMobile.setError("Mobile number should be 10 digits in length");
                } else {
                    etMobile.setError("Field cannot be empty");
                }
                break;
            case "GSM Postpaid":

                transactionType="topup";
                if (etMobile.getText().length() == 10) {
                    balanceTransferDialog.dismiss();

                    mobileNumber = etMobile.getText().toString();
                    showConfirmDialog(amount, mobileNumber, selectedTitle);
                } else if (etMobile.getText().length() > 0) {
                    etMobile.setError("Mobile number should be 10 digits in length");
                } else {
                    etMobile.setError("Field cannot be empty");
                }
                break;
            case "Landline (PTSN)":

                transactionType="topup";
                if (etLandline.getText().length() == 8) {
                    balanceTransferDialog.dismiss();

                    landlineNumber = etLandline.getText().toString();
                    showConfirmDialog(amount, landlineNumber, selectedTitle);
                } else if (etLandline.getText().length() > 0) {
                    etLandline.setError("Land-line number should be 8 digits in length");
                } else {
                    etLandline.setError("Field cannot be empty");
                }
                break;
            case "ADSL Unlimited":

                transactionType="topup";
                if (etLandline.getText().length() == 8) {
                    balanceTransferDialog.dismiss();

                    landlineNumber = etLandline.getText().toString();
                    showConfirmDialog(amount, landlineNumber, selectedTitle);
                } else if (etLandline.getText().length() > 0) {
                    etLandline.setError("Land-line number should be 8 digits in length");
                } else {
                    etLandline.setError("Field cannot be empty");
                }
                break;
            case "ADSL Volume Based":

                transactionType="topup";
                if (etLandline.getText().length() == 8) {
                    balanceTransferDialog.dismiss();

                    landlineNumber = etLandline.getText().toString();
                    showConfirmDialog(amount, landlineNumber, selectedTitle);
                } else if (etLandline.getText().length() > 0) {
                    etLandline.setError("Land-line number should be 8 digits in length");
                } else {
                    etLandline.setError("Field cannot be empty");
                }
                break;
            case "Transfer Balance":

                // The recipient passed on is dealerUsername, which holds the id of the dealer
                // picked in the spinner.
                if (etAmount.length() > 0) {
                    balanceTransferDialog.dismiss();
                    amount = etAmount.getText().toString();
                    showConfirmDialog(amount, dealerUsername, selectedTitle);
                } else {
                    etAmount.setError("Field cannot be empty");
                }
                break;
            case "Ncell":

                // Needs a non-empty amount above 9 and a 10-character number. Example: amount "5"
                // with a valid number fails this test; the check below then sets "Minimum allowed
                // amount is 10" and the number field gets no error.
                if (etAmount.length() > 0 && etMobile.length() == 10 && Long.parseLong(etAmount.getText().toString()) > 9) {
                    balanceTransferDialog.dismiss();
                    amount = etAmount.getText().toString();
                    mobileNumber = etMobile.getText().toString();
                    showConfirmDialog(amount, mobileNumber, selectedTitle);
                } else {
                    if (etAmount.length() == 0) {
                        etAmount.setError("Field cannot be empty");
                    }
                    // These checks are independent, so the amount and the number can both show an
                    // error at the same time.
                    if (etAmount.length() > 0 && Long.parseLong(etAmount.getText().toString()) < 10) {
                        etAmount.setError("Minimum allowed amount is 10");
                    }
                    if (etMobile.getText().length() > 0 && etMobile.getText().length() < 10) {
                        etMobile.setError("Mobile number should be 10 digits in length");
                    } else if (etMobile.getText().length() == 0) {
                        etMobile.setError("Field cannot be empty");
                    }
                }
                break;
        }
    }


    /**
     * Shows a blocking progress dialog, re-creates the API for the base URL and posts the amount.
     * Both callbacks close the progress dialog first, and success also refreshes the drawer
     * balance; a failure shows a fixed message and offers no SMS fallback.
     */
    public void addBalance(String amount) {
        showProgressDialog(getString(R.string.adding_balance));
        session.initApi(session.getResourceString(R.string.base_url));

        session.api.addBalance(authToken, amount, new Callback<EmptyPayload>() {
            @Override
            public void success(EmptyPayload emptyPayload, Response response) {
                dismissProgressDialog();
                refreshBalance();
                showMessageDialog("Success",getString(R.string.balance_add_success));
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                showMessageDialog("Error", "Balance not added");
            }
        });

    }

    /**
     * On failure, one of three paths is taken: a message containing "failed to connect" offers the
     * SMS fallback through showConnectionErrorDialog; an error with a server response has its body
     * bytes turned into a string and passed to formatErrorMessage; anything else shows a generic
     * message. The other top-up methods and balanceTransfer follow the same pattern with their own
     * titles.
     */
    public void prepaidTopup(String amount, String mobileNumber) {
        showProgressDialog(getString(R.string.prepaid_topup));
        session.initApi(session.getResourceString(R.string.base_url));

        session.api.prepaidTopup(authToken, mobileNumber, amount, new Callback<EmptyPayload>() {
            @Override
            public void success(EmptyPayload emptyPayload, Response response) {
                dismissProgressDialog();
                refreshBalance();
                showMessageDialog("Success",getString(R.string.prepaid_topup_success));
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                AppHelper.logDebug("error",error.getMessage());
                if(error.getMessage().contains("failed to connect")) {
                    // The title passed here later becomes the key that buildSmsPayload switches
                    // on, so it must match one of its case labels.
                    showConnectionErrorDialog("GSM Prepaid");
                } else if(error.getResponse()!=null) {
                    // The body is cast to TypedByteArray to read its raw bytes, so this branch
                    // expects the error body in that form.
                    byte[] responseMessage=((TypedByteArray) error.getResponse().getBody()).getBytes();
                    String errorMessage = new String(responseMessage);
                    showMessageDialog("Top up Error",session.formatErrorMessage(errorMessage));
                }else{
                    showMessageDialog("Top up Error","Something went wrong, please try again later");
                }
            }
        });

    }

    /**
     * Same flow as prepaidTopup, calling the postpaid endpoint and offering the postpaid SMS
     * fallback on a connection failure.
     */
    public void postpaidTopup(String amount, String mobileNumber) {
        showProgressDialog(getString(R.string.postpaid_topup));
        session.initApi(session.getResourceString(R.string.base_url));

        session.api.postpaidTopup(authToken, mobileNumber, amount, new Callback<EmptyPayload>() {
            @Override
            public void success(EmptyPayload emptyPayload, Response response) {
                dismissProgressDialog();
                refreshBalance();
                showMessageDialog("Success",getString(R.string.postpaid_topup_success));
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                AppHelper.logDebug("error",error.getMessage());

                if(error.getMessage().contains("failed to connect")) {
                    showConnectionErrorDialog("GSM Postpaid");
                }else if(error.getResponse()!=null) {
                    byte[] responseMessage = ((TypedByteArray) error.getResponse().getBody()).getBytes();
                    String errorMessage = new String(responseMessage);
                    showMessageDialog("Top up Error", session.formatErrorMessage(errorMessage));

                }else{
                    showMessageDialog("Top up Error","Something went wrong, please try again later");
                }
            }
        });


    }

    /**
     * Same flow as prepaidTopup for a landline number; on success it shows the message both as a
     * snackbar and as a dialog.
     */
    public void landlineTopup(String amount, String landline) {
        showProgressDialog(getString(R.string.landline_topup));
        session.initApi(session.getResourceString(R.string.base_url));

        session.api.landlineTopup(authToken, landline, amount, new Callback<EmptyPayload>() {
            @Override
            public void success(EmptyPayload emptyPayload, Response response) {
                dismissProgressDialog();
                refreshBalance();
                showSnackbar(getString(R.string.landline_topup_success));
                showMessageDialog("Success", getString(R.string.landline_topup_success));

            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                AppHelper.logDebug("error",error.getMessage());

                if(error.getMessage().contains("failed to connect")) {
                    showConnectionErrorDialog("Landline (PTSN)");
                }else if(error.getResponse()!=null) {
                    byte[] responseMessage = ((TypedByteArray) error.getResponse().getBody()).getBytes();
                    String errorMessage = new String(responseMessage);
                    showMessageDialog("Top up Error", session.formatErrorMessage(errorMessage));

                }else{
                    showMessageDialog("Top up Error","Something went wrong, please try again later");
                }
            }
        });


    }

    /**
     * Same flow as prepaidTopup against the unlimited ADSL endpoint, keyed by the landline number.
     */
    public void adslUnlimitedTopup(String amount, String landline) {
        showProgressDialog(getString(R.string.adsl_unlimited_topup));
        session.initApi(session.getResourceString(R.string.base_url));

        session.api.adslUnTopup(authToken, landline, amount, new Callback<EmptyPayload>() {
            @Override
            public void success(EmptyPayload emptyPayload, Response response) {
                dismissProgressDialog();
                refreshBalance();
                showMessageDialog("Success", getString(R.string.adsl_topup_success));

            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                AppHelper.logDebug("error",error.getMessage());
                if(error.getMessage().contains("failed to connect")) {
                    showConnectionErrorDialog("ADSL Unlimited");
                }else if(error.getResponse()!=null) {
                    byte[] responseMessage = ((TypedByteArray) error.getResponse().getBody()).getBytes();
                    String errorMessage = new String(responseMessage);
                    showMessageDialog("Top up Error", session.formatErrorMessage(errorMessage));

                }else{
                    showMessageDialog("Top up Error","Something went wrong, please try again later");
                }
            }
        });


    }

    /**
     * Same flow as adslUnlimitedTopup against the volume-based endpoint; success shows both a
     * snackbar and a dialog.
     */
    public void adslVolumeTopup(String amount, String landline) {
        showProgressDialog(getString(R.string.adsl_volume_topup));
        session.initApi(session.getResourceString(R.string.base_url));

        session.api.adslVolTopup(authToken, landline, amount, new Callback<EmptyPayload>() {
            @Override
            public void success(EmptyPayload emptyPayload, Response response) {
                dismissProgressDialog();
                refreshBalance();
                showSnackbar(getString(R.string.adsl_topup_success));
                showMessageDialog("Success", getString(R.string.adsl_topup_success));
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                AppHelper.logDebug("Error",error.getMessage());
                if(error.getMessage().contains("failed to connect")) {
                    showConnectionErrorDialog("ADSL Volume Based");
                }else if(error.getResponse()!=null) {
                    byte[] responseMessage = ((TypedByteArray) error.getResponse().getBody()).getBytes();
                    String errorMessage = new String(responseMessage);
                    showMessageDialog("Top up Error", session.formatErrorMessage(errorMessage));

                }else{
                    showMessageDialog("Top up Error","Something went wrong, please try again later");
                }
            }
        });


    }

    /**
     * Takes the recipient first and the amount second, the reverse of the top-up methods, and
     * showConfirmDialog calls it in that order.
     */
    public void balanceTransfer(String dealerUsername, String amount) {

        showProgressDialog(getString(R.string.transferring_balance));
        session.initApi(session.getResourceString(R.string.base_url));

        session.api.balanceTransfer(authToken, dealerUsername, amount, new Callback<EmptyPayload>() {
            @Override
            public void success(EmptyPayload emptyPayload, Response response) {
                dismissProgressDialog();
                refreshBalance();
                showMessageDialog("Success", getString(R.string.balance_transfer_success));
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                AppHelper.logDebug("error",error.getMessage());
                if(error.getMessage().contains("failed to connect")) {
                    showConnectionErrorDialog("Transfer Balance");
                }else if(error.getResponse()!=null) {
                    byte[] responseMessage = ((TypedByteArray) error.getResponse().getBody()).getBytes();
                    String errorMessage = new String(responseMessage);
                    showMessageDialog("Balance Transfer Error", session.formatErrorMessage(errorMessage));
                }else{
                    showMessageDialog("Balance Transfer Error","Something went wrong, please try again later");
                }
            }
        });


    }

    /**
     * Same flow as prepaidTopup for the service that takes a typed amount and a mobile number.
     */
    public void ncellTopup(String amount, String mobileNumber) {
        showProgressDialog(getString(R.string.ncell_topup));
        session.initApi(session.getResourceString(R.string.base_url));

        session.api.ncellTopup(authToken, mobileNumber, amount, new Callback<EmptyPayload>() {
            @Override
            public void success(EmptyPayload emptyPayload, Response response) {
                dismissProgressDialog();
                refreshBalance();
                showMessageDialog("Success",getString(R.string.ncell_topup_success));
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                AppHelper.logDebug("error",error.getMessage());
                if(error.getMessage().contains("failed to connect")) {
                    showConnectionErrorDialog("Ncell");
                } else if(error.getResponse()!=null) {
                    byte[] responseMessage = ((TypedByteArray) error.getResponse().getBody()).getBytes();
                    String errorMessage = new String(responseMessage);
                    showMessageDialog("Top up Error", session.formatErrorMessage(errorMessage));

                }else{
                    showMessageDialog("Top up Error","Something went wrong, please try again later");
                }
            }
        });


    }

    /**
     * An indeterminate spinner that cannot be cancelled, so it stays until a callback calls
     * dismissProgressDialog.
     */
    public void showProgressDialog(String title) {
        progressDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * showProgressDialog must have run first, since progressDialog is null until then.
     */
    public void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    public void showSnackbar(String message) {
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * A simple OK-only dialog used for both success and error results.
     */
    public void showMessageDialog(String title, String message) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .positiveText(R.string.button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shows the title, the amount and, when present, the recipient. OK then routes by title to the
     * matching API call when online, or offers the SMS fallback otherwise; Add Balance has no
     * fallback and shows the session's network error instead.
     */
    public void showConfirmDialog(final String amount, final String recipient, final String title) {
        final Dialog confirmDialog = new Dialog(this);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.dialog_confirm_payment);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);
        confirmDialog.show();

        LinearLayout llTo = (LinearLayout) confirmDialog.findViewById(R.id.llTo);
        RobotoTextView tvTitle = (RobotoTextView) confirmDialog.findViewById(R.id.tvTitle);
        RobotoTextView tvAmount = (RobotoTextView) confirmDialog.findViewById(R.id.tvAmount);
        RobotoTextView tvTo = (RobotoTextView) confirmDialog.findViewById(R.id.tvTo);

        tvTitle.setText(title);
        tvAmount.setText(amount);
        if (recipient == null) {
            llTo.setVisibility(View.GONE);
        } else if(title.equals("Transfer Balance")){
            tvTo.setText(selectedDealerName);
        }else{
            tvTo.setText(recipient);
        }

        confirmDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        confirmDialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is closed before dispatching, so the progress or fallback
                // dialog that follows stands alone.
                confirmDialog.dismiss();
                switch (title) {
                    case "GSM Prepaid":
                        // The network is checked again here because the confirmation may be
                        // accepted some time after the tile was tapped.
                        if (session.isNetworkAvailable()) {
                            prepaidTopup(amount, recipient);
                        }else{


                            showNoInternetDialog("GSM Prepaid",amount);
                        }

                        break;
                    case "GSM Postpaid":
                        if (session.isNetworkAvailable()) {
                            postpaidTopup(amount, recipient);
                        }else{


                            showNoInternetDialog("GSM Postpaid",amount);
                        }
                        break;
                    case "Landline (PTSN)":
                        if (session.isNetworkAvailable()) {
                            landlineTopup(amount, recipient);
                        }else{

                            showNoInternetDialog("Landline (PTSN)",amount);
                        }

                        break;
                    case "ADSL Unlimited":
                        if (session.isNetworkAvailable()) {
                            adslUnlimitedTopup(amount, recipient);
                        }else{


                            showNoInternetDialog("ADSL Unlimited",amount);
                        }
                        break;
                    case "ADSL Volume Based":
                        if (session.isNetworkAvailable()) {
                            adslVolumeTopup(amount, recipient);
                        }else{
                            showNoInternetDialog("ADSL Volume Based",amount);
                        }
                        break;
                    case "Transfer Balance":
                        if (session.isNetworkAvailable()) {
                            balanceTransfer(recipient, amount);
                        }else{
                            showNoInternetDialog("Transfer Balance",amount);
                        }
                        break;
                    case "Ncell":
                        if (session.isNetworkAvailable()) {
                            ncellTopup(amount, recipient);
                        }else{
                            showNoInternetDialog("Ncell",amount);
                        }
                        break;
                    case "Add Balance":
                        if (session.isNetworkAvailable()) {
                            addBalance(amount);
                        }else{
                            session.showNetworkError(Transaction.this);
                        }
                        break;

                }
            }
        });
    }

    /**
     * Downloads the dealer list, drops entries flagged obsolete, reverses the order and mirrors
     * the rest into DealerForm rows keyed by Dealer_ID. Existing rows are updated in place and
     * missing ones are inserted, all with form status 3 and marked synced; local rows for obsolete
     * ids are deleted. A failed request is ignored, which leaves the stored dealers unchanged.
     */
    public void loadDealers() {

        // Builds its own token the same way onCreate builds the field.
        String authToken = "Token " + preferences.getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));

        session.api.listDealer(authToken, "200", "1", "asc", new Callback<UserPage>() {
            @Override
            public void success(UserPage userPage, Response response) {

                // Obsolete entries are collected first and removed afterwards, because removing
                // while indexing forward would skip the element after each removal.
                List<UserPage.User> userRemove = new ArrayList<>();
                List<UserPage.User> users = userPage.getData();
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).getObsolete()) {
                        userRemove.add(users.get(i));
                    }
                }

                for (int i = 0; i < userRemove.size(); i++) {
                    users.remove(userRemove.get(i));
                }
                // The reversal means rows are written in the opposite of the server's order.
                Collections.reverse(users);

                // Updates, inserts and deletes commit together: setTransactionSuccessful is
                // reached only if nothing throws, and endTransaction in finally then commits, or
                // otherwise rolls back.
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = 0; i < users.size(); i++) {

                        DealerForm.findById(users.get(i).getId().toString());


                        // Null means the dealer is new and gets inserted; otherwise every listed
                        // field is overwritten from the server copy.
                        DealerForm storedDealer = new Select()
                                .from(DealerForm.class)
                                .where("Dealer_ID =? ", users.get(i).getId().toString())
                                .executeSingle();

                        if (storedDealer != null) {
                            storedDealer.dealerId = users.get(i).getId();
                            storedDealer.dealerUsername = users.get(i).getUsername();
                            storedDealer.dealerFirstName = users.get(i).getFirstName();
                            storedDealer.dealerLastName = users.get(i).getLastName();
                            storedDealer.dealerEmail = users.get(i).getEmail();
                            storedDealer.dealerIsStaff = users.get(i).getIsStaff();
                            storedDealer.dealerActive = users.get(i).getIsActive();
                            storedDealer.dealerJoinedOn = users.get(i).getDateJoined();
                            storedDealer.dealerMobile = users.get(i).getPhone();
                            storedDealer.dealerAddress = users.get(i).getAddress();
                            storedDealer.dealerSkipVerification = users.get(i).getSkipVerification();
                            storedDealer.dealerRate = users.get(i).getRate();
                            storedDealer.dealerIsPos = users.get(i).getIsPos();
                            storedDealer.dealerModifiedOn = users.get(i).getModifiedOn();
                            storedDealer.dealerOwner = users.get(i).getOwner();
                            storedDealer.dealerAgentId = users.get(i).getAgentId();
                            storedDealer.dealerAgentType = users.get(i).getAgentType();
                            storedDealer.dealerFormStatus = 3;
                            storedDealer.dealerSynced= 1;
                            storedDealer.save();
                        } else {
                            DealerForm dealerForm = new DealerForm();
                            dealerForm.dealerId = users.get(i).getId();
                            dealerForm.dealerUsername = users.get(i).getUsername();
                            dealerForm.dealerFirstName = users.get(i).getFirstName();
                            dealerForm.dealerLastName = users.get(i).getLastName();
                            dealerForm.dealerEmail = users.get(i).getEmail();
                            dealerForm.dealerIsStaff = users.get(i).getIsStaff();
                            dealerForm.dealerActive = users.get(i).getIsActive();
                            dealerForm.dealerJoinedOn = users.get(i).getDateJoined();
                            dealerForm.dealerMobile = users.get(i).getPhone();
                            dealerForm.dealerAddress = users.get(i).getAddress();
                            dealerForm.dealerSkipVerification = users.get(i).getSkipVerification();
                            dealerForm.dealerRate = users.get(i).getRate();
                            dealerForm.dealerIsPos = users.get(i).getIsPos();
                            dealerForm.dealerModifiedOn = users.get(i).getModifiedOn();
                            dealerForm.dealerOwner = users.get(i).getOwner();
                            dealerForm.dealerAgentId = users.get(i).getAgentId();
                            dealerForm.dealerAgentType = users.get(i).getAgentType();
                            dealerForm.dealerFormStatus = 3;
                            dealerForm.dealerSynced    = 1;
                            dealerForm.save();
                        }


                    }

                    // Removes the local rows of dealers the server marked obsolete, so the
                    // transfer spinner no longer lists them.
                    if (userRemove.size() > 0) {

                        for (int i = 0; i < userRemove.size(); i++) {

                            DealerForm.deleteById(userRemove.get(i).getId().toString());

                        }

                    }


                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }


            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Writes the fetched balance into the drawer header and stores it on the User row whose
     * Username matches the USERID preference; if no row matches, only the header changes. A failed
     * request is ignored.
     */
    public void refreshBalance() {
        String authToken = "Token " + preferences.getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));

        session.api.getCurrentBalance(authToken, new Callback<Balance>() {
            @Override
            public void success(Balance balance, Response response) {
                NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
                View headerView = navigationView.getHeaderView(0);
                RobotoTextView tvBalance = (RobotoTextView) headerView.findViewById(R.id.tvBalance);
                tvBalance.setText(balance.getBalance()+"");

                User user = new Select()
                        .from(User.class)
                        .where("Username =? ", preferences.getString("USERID", ""))
                        .executeSingle();

                if (user != null) {
                    user.mposBalanceActual = (balance.getBalance());
                    user.save();

                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });


    }


    /**
     * Offers the SMS fallback when offline: Cancel only closes the dialog, and OK goes to
     * confirmSmsSend with the same title.
     */
    public void showNoInternetDialog(final String title, final String amount){
        if(title.equalsIgnoreCase("Transfer Balance")){
        }

        new MaterialDialog.Builder(this)
                .title(R.string.no_internet_title)
                .content(R.string.no_internet_body)
                .positiveText(R.string.button_ok)
                .negativeText(R.string.button_cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .onPositive((dialog, which) -> confirmSmsSend(title, dialog, which))
                .show();
    }

    /**
     * Disables btnAdd while an SMS is in flight; a send or delivery failure or onResume enables it
     * again. Without SEND_SMS permission, the send is deferred to the callback given to
     * requestPermission; otherwise it goes out at once.
     */
    final void confirmSmsSend(final String title, MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        btnAdd.setEnabled(false);
        if (!session.hasPermission(android.Manifest.permission.SEND_SMS)) {
            session.requestPermission(this, this, android.Manifest.permission.SEND_SMS,
                    session.getResourceString(R.string.sms_permission), () -> sendRawPaymentSms(title));
        } else {
            // The payload is built from the shared fields at send time, so they must still hold
            // the values that were confirmed.
            sendSmsWithStatus("55555", buildSmsPayload(title), Transaction.this);
        }
    }

    final void sendRawPaymentSms(String title) {
        sendSmsWithStatus("55555", buildSmsPayload(title), Transaction.this);

    }

    /**
     * The same choice as showNoInternetDialog, used when a request failed to connect; OK leads to
     * requestSmsPermissionAndSend.
     */
    public void showConnectionErrorDialog(final String title){
        new MaterialDialog.Builder(this)
                .title(R.string.error)
                .content(R.string.connection_error_body)
                .positiveText(R.string.button_ok)
                .negativeText(R.string.button_cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .onPositive((dialog, which) -> requestSmsPermissionAndSend(title, dialog, which))
                .show();
    }

    /**
     * The same steps as confirmSmsSend; only the deferred callback differs.
     */
    void requestSmsPermissionAndSend(final String title, MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        btnAdd.setEnabled(false);
        if (!session.hasPermission(android.Manifest.permission.SEND_SMS)) {

            session.requestPermission(this, this, android.Manifest.permission.SEND_SMS,
                    session.getResourceString(R.string.sms_permission), () -> sendPaymentSms(title));

        } else {
            sendSmsWithStatus("55555", buildSmsPayload(title), Transaction.this);

        }
    }

    final void sendPaymentSms(String title) {
        sendSmsWithStatus("55555", buildSmsPayload(title), Transaction.this);

    }

    /**
     * Joins a random 8-character nonce, a service label, the amount and, except for Add Balance,
     * the recipient with colons. It then encodes the UTF-8 bytes in Base64 and prefixes a fixed
     * word and a space. Example: nonce "ab12cd34", prepaid, amount "100" and number "0123456789"
     * give "ab12cd34:GSM Prepaid:100:0123456789" before encoding.
     */
    public String buildSmsPayload(final String title){
        String payload = "";
        String nonce= session.randomString(8);

        switch (title) {
            case "Add Balance":
                payload=nonce+":Add Balance:"+amount;

                break;
            case "GSM Prepaid":

                payload=nonce+":GSM Prepaid:"+amount+":"+mobileNumber;
                break;
            case "GSM Postpaid":
                payload=nonce+":GSM Postpaid:"+amount+":"+mobileNumber;

                break;
            // The landline label is written as "Land-line" rather than the tile title.
            case "Landline (PTSN)":
                payload=nonce+":Land-line:"+amount+":"+landlineNumber;

                break;
            case "ADSL Unlimited":
                payload=nonce+":ADSL Unlimited:"+amount+":"+landlineNumber;

                break;
            case "ADSL Volume Based":
                payload=nonce+":ADSL Volume Based:"+amount+":"+landlineNumber;

                break;
            // Transfers send the dealer id held in dealerUsername, under the label "Balance
            // Transfer".
            case "Transfer Balance":
                payload=nonce+":Balance Transfer:"+amount+":"+dealerUsername;
                break;
            case "Ncell":
                payload=nonce+":Ncell:"+amount+":"+mobileNumber;
                break;
        }

        // A title that matches no case leaves the payload as the empty string.
        AppHelper.logDebug("Message",payload);
        byte[] bytes = new byte[0];
        try {
            // If UTF-8 were unavailable the byte array would stay empty and an empty encoding
            // would be sent.
            bytes = payload.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT wraps long output and ends it with a newline, so the encoded text carries
        // that line break.
        String smsMessageEncoded = Base64.encodeToString(bytes, Base64.DEFAULT);

        AppHelper.logDebug("Base64 message",smsMessageEncoded);

        smsMessageEncoded="EASYPOS"+" "+smsMessageEncoded;

        return smsMessageEncoded;
    }

    /**
     * Registers a one-shot receiver for each status and then sends the message as one SMS with
     * sent and delivery PendingIntents. Both intents use request code 0 with FLAG_CANCEL_CURRENT,
     * so a newer send replaces any still-pending intent for the same action.
     */
    public void sendSmsWithStatus(String phoneNumber, String message, Activity activity){
        // Pending intents are broadcast when the message is sent and when it is delivered;
        // the receivers for them are registered below
        final String SENT = "Sent";
        final String DELIVERED = "Delivered";

        //Generate a temporary id for the message
        String TempID = (getApplicationContext().getPackageName() + (Math.ceil(Math.random())));
        Log.i("TempID", TempID);

        //Intent for Sent
        Intent sentIntent = new Intent(SENT);
        // The id travels as the KEY extra and is read back into sent_Key_Value in the receiver,
        // where it is stored but not compared.
        sentIntent.putExtra("KEY", TempID);

        //Intent for Delivered
        Intent deliveredIntent = new Intent(DELIVERED);

        //Pending Intents
        PendingIntent piSent = PendingIntent.getBroadcast(activity, 0, sentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent piDelivered=PendingIntent.getBroadcast(activity, 0, deliveredIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        //Broadcast Receiver
        registerReceiver(new BroadcastReceiver() {

            //The temporary id of the sent message
            String sent_Key_Value = sentIntent.getExtras().getString("KEY");

            //The string to hold a formatted message
            String message;

            //Our onReceive method will accept the Pending Intent that gets broadcast when the message is sent
            @Override
            public void onReceive(Context context, Intent intent) {
                // getResultCode carries the outcome that the system set when it fired the sent
                // PendingIntent.
                switch (getResultCode()) {
                    // On success the reply listener is registered and btnAdd stays disabled; each
                    // listed failure code enables btnAdd again, and every listed case unregisters
                    // this receiver so it handles one result.
                    case Activity.RESULT_OK:
                        message = "Successfull";
                        smsSent=true;
                        Log.i("SendSMS", "SMS sent");

                        Snackbar.make(coordinatorLayout, R.string.sms_sent, Snackbar.LENGTH_SHORT).show();
                        registerSmsMessageReceiver();

                        //Now unregistering the receiver
                        context.unregisterReceiver(this);

                        break;

                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        message = "Failed: Generic failure";
                        smsSent=false;
                        Log.i("SendSMS", "SMS failed");
                        btnAdd.setEnabled(true);
                        //Now unregistering the receiver
                        context.unregisterReceiver(this);
                        break;


                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        message = "Failed: Radio off";
                        smsSent=false;
                        btnAdd.setEnabled(true);
                        Log.i("SendSMS", "Radio is off");
                        //Now unregistering the receiver
                        context.unregisterReceiver(this);
                        break;


                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        message = "Failed: Null PDU";
                        smsSent=false;
                        btnAdd.setEnabled(true);

                        Log.i("SendSMS", "Null PDU");
                        //Now unregistering the receiver
                        context.unregisterReceiver(this);
                        break;

                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        message = "Failed: No Service";
                        smsSent=false;
                        btnAdd.setEnabled(true);
                        Log.i("SendSMS", "No Service");
                        //Now unregistering the receiver
                        context.unregisterReceiver(this);
                        break;




                }
            }
        }, new IntentFilter(SENT));


        //Broadcast Receiver
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode())
                {
                    // A successful delivery only logs; a cancelled or unknown result enables
                    // btnAdd again, and every path unregisters the receiver.
                    case Activity.RESULT_OK:
                        Log.i("SendSMS", "SMS delivered");
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i("SendSMS", "Sms delivery failed");
                        btnAdd.setEnabled(true);
                        break;
                    default:
                        Log.i("SendSMS", "Cannot generate delivery report");
                        btnAdd.setEnabled(true);
                        break;
                }
                //Now unregistering the receiver
                context.unregisterReceiver(this);
            }
        }, new IntentFilter(DELIVERED));



        // The null service-center argument makes the platform use the default one; the message
        // goes out as a single part.
        SmsManager sm = SmsManager.getDefault();
        sm.sendTextMessage(phoneNumber, null, message, piSent, piDelivered);
    }

    /**
     * Listens for the same action SmsReceiver is registered for in onResume, but only accepts
     * broadcasts from senders holding the app's SMS_REPLY permission. Replies whose SENDER matches
     * the configured short code are split into lines: a first line of "0" shows a failure toast
     * with the second line as the reason, and anything else shows a success toast.
     */
    public void registerSmsMessageReceiver(){



        IntentFilter intentFilter = new IntentFilter("SmsMessage.intent1.MAIN");

        smsMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String smsSender = intent.getStringExtra("SENDER");
                String smsMessage = intent.getStringExtra("GETMSG");
                if (smsSender.equalsIgnoreCase(getString(R.string.shortCode))){
                    String[] replyLines=smsMessage.split("\\r?\\n");

                    // A "0" reply needs a second line, or replyLines[1] throws.
                    if (replyLines[0].equals("0")) {

                        Toast.makeText(getApplicationContext(), "Operation Failed : " + replyLines[1], Toast.LENGTH_LONG).show();

                    }else{

                        Toast.makeText(getApplicationContext(), "Operation Successful", Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        // Each successful send registers a new receiver and overwrites the field, so onPause
        // unregisters only the latest one.
        registerReceiver(smsMessageReceiver, intentFilter, "com.fenbenor.easysim.permission.SMS_REPLY", null);

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.logDebug("onPause", "called");
        // Paired with the registration in onResume; the SMS setting is switched off while the
        // screen is not in the foreground.
        unregisterReceiver(smsReceiver);
        AppSettings.setSmsEnabled(false);
        // The field is not cleared after unregistering, so a later pause can unregister the same
        // receiver again; the resulting IllegalArgumentException is caught.
        try {
            if(smsMessageReceiver!=null)
            unregisterReceiver(smsMessageReceiver);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming enables btnAdd again, ending any disabled state left by an SMS in flight.
        btnAdd.setEnabled(true);
        IntentFilter intentFilter = new IntentFilter("SmsMessage.intent1.MAIN");
        // A new receiver each time, because onPause unregistered the previous one.
        smsReceiver = new SmsReceiver();
        registerReceiver(smsReceiver, intentFilter);
    }
}
