/*
 * Shows a dealer's SIM number ranges in a list and keeps them in step with a remote API and a
 * local ActiveAndroid table. onCreate loads the synced rows and fetches them when there are none.
 * A swipe refresh picks either a full fetch or a since-date fetch, and each response is merged
 * into the table in a transaction before the shared ranges list goes to the adapter. Add and edit
 * dialogs check typed numbers against the dealer's assigned ranges. When offline, adding falls
 * back to an SMS whose sent, delivered and reply broadcasts move the static smsState.
 */
package com.fenbenor.easysim;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import carbon.widget.Button;
import carbon.widget.FloatingActionButton;
import carbon.widget.ProgressBar;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.adapter.SimRangeAdapter;
import com.fenbenor.easysim.customViews.ExpandableLayout;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.SimRangeDB;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.fonts.MaterialIconTextView;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.fenbenor.easysim.model.RangeRecord;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Implements SimRangeAdapter.SimRangeListener, so row taps, edits and deletes in the adapter come
 * back to onItemClick, onEditClick and onDeleteClick with the row position.
 */
public class SimRange extends BaseActivity implements SimRangeAdapter.SimRangeListener {
    /**
     * The views below are filled in by ButterKnife.bind in onCreate and are null before that call
     * and after the binder's unbind.
     */
    @Bind(R.id.rvCustomerList)
    RecyclerView rvCustomerList;
    @Bind(R.id.srlSync)
    SwipeRefreshLayout srlSync;
    @Bind(R.id.btnAdd)
    FloatingActionButton btnAdd;
    @Bind(R.id.tvShowMessage)
    RobotoTextView tvShowMessage;
    @Bind(R.id.llMessage)
    LinearLayout llMessage;
    @Bind(R.id.tvProgressMessage)
    RobotoTextView tvProgressMessage;
    @Bind(R.id.pdLoadCustomer)
    ProgressBar pdLoadCustomer;
    @Bind(R.id.llProgress)
    LinearLayout llProgress;

    /**
     * The rows the adapter is given. The loaders append to this list or rebuild it, and
     * refreshAdapter passes it on, so it is the list shared between network callbacks and the
     * view.
     */
    List<SimRangeDB> ranges;
    /**
     * Dealer forms for the stored dealer username. Every query and API call here uses element 0's
     * dealerId, so the list must hold at least one form once onCreate runs.
     */
    List<DealerForm> dealerForms;
    /**
     * Rows assigned to the dealer, or to the dummy dealer for staff users. Their range strings
     * feed the dialogs' allowed ranges.
     */
    List<SimRangeDB> assignedRanges;

    SimRangeAdapter rangeAdapter;
    /**
     * Number of synced rows when the screen opened. While it is 0, the refresh handlers restart
     * the activity instead of refreshing the adapter; loadInitialRanges sets it after a first
     * non-empty load.
     */
    int rangeCount;
    /**
     * All local users; element 0's isStaff chooses which assigned ranges apply, so the list must
     * not be empty when the add or edit flow runs.
     */
    List<User> storedUsers;
    /**
     * Status stored into a row added by SMS and moved by the SMS broadcasts. It becomes 1 after
     * sending, 2 on delivery, 3 or 4 on the short code's reply, and 0 on any failure. Being
     * static, it carries over between instances of this screen.
     */
    public static int smsState = 0;
    /**
     * True after the sent broadcast reports success, false after a send failure.
     */
    boolean smsSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new AppHelper(getApplicationContext());
        session.applyLanguage(getBaseContext());
        setContentView(R.layout.customer);
        // Binding must follow setContentView so the ids resolve, and must come before every use of
        // the bound views below.
        ButterKnife.bind(this);
        initDrawer();
        preferences = session.getPreferences();
        // The get(0) calls below throw IndexOutOfBoundsException if no dealer form matches the
        // stored username.
        dealerForms = DealerForm.findByUsername(AppSettings.getDealerUsername());
        ranges = SimRangeDB.findSyncedSubmittedByDealer(dealerForms.get(0).dealerId.toString());
        // The query result is reversed for display. rangeCount records how many synced rows
        // existed at open, which later decides between restarting and refreshing.
        Collections.reverse(ranges);
        rangeCount = ranges.size();
        rangeAdapter = new SimRangeAdapter(getApplicationContext(), ranges);
        rvCustomerList.setAdapter(rangeAdapter);
        rvCustomerList.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(this);
        rvCustomerList.setLayoutManager(layoutManager);
        // A swipe gesture calls refreshRanges, which chooses the fetch and always ends by stopping
        // this spinner, on success or failure.
        srlSync.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRanges();
            }
        });
        srlSync.setColorSchemeResources(R.color.primary, R.color.danger, R.color.success);
        // Registers this activity for the adapter's row callbacks; the adapter must already be set
        // up, as it is just above.
        rangeAdapter.setListener(this);

        // Only an empty local table triggers the first fetch. Online, it shows the progress panel
        // and calls loadInitialRanges; offline, it shows the no-range message and waits for a
        // swipe refresh.
        if (SimRangeDB.findSyncedSubmittedByDealer(dealerForms.get(0).dealerId.toString()).size() == 0) {
            if (session.isNetworkAvailable()) {
                llProgress.setVisibility(View.VISIBLE);
                tvProgressMessage.setText(R.string.getting_range);
                loadInitialRanges();
            } else {
                llMessage.setVisibility(View.VISIBLE);
                tvShowMessage.setText(R.string.no_range);
            }
        }
        // Loaded last because only the add and edit flows read it, after onCreate has finished.
        storedUsers = User.getAllUsers();
    }

    /**
     * Runs 435 ms after the tap on a Handler of the main thread. It gathers the dealer's allowed
     * ranges into uniqueRanges, then opens the add dialog, or shows a snackbar when there are
     * none.
     */
    @OnClick(R.id.btnAdd)
    public void openAddSimRange() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Staff users read the ranges of the dummy dealer and other users the ranges of
                // their own dealer; both lookups key on the DEALERID preference.
                if(storedUsers.get(0).isStaff){
                    assignedRanges = SimRangeDB.findByDummyDealer(preferences.getString("DEALERID", ""));
                }else {
                    assignedRanges = SimRangeDB.findByDealer(preferences.getString("DEALERID", ""));
                }
                // rangeStrings and uniqueRanges are fields that are not emptied here, so each tap
                // adds to them. uniqueRanges skips strings it already holds, so rows "A", "A", "B"
                // leave it as [A, B] however often this runs.
                for (int a = 0; a < assignedRanges.size(); a++) {
                    rangeStrings.add(assignedRanges.get(a).range);
                }
                for (int a = 0; a < rangeStrings.size(); a++) {
                    if (!uniqueRanges.contains(rangeStrings.get(a))) {
                        uniqueRanges.add(rangeStrings.get(a));
                    }
                }
                if (uniqueRanges.size() > 0) {
                    showAddRangeDialog();
                } else {
                    Snackbar.make(coordinatorLayout, R.string.no_range_assigned, Snackbar.LENGTH_SHORT).show();
                }
            }
        }, 435);
    }

    /**
     * Fetches the dealer's range records changed since the given date in ascending order. It
     * merges them into the local table, rebuilds ranges from the table, then refreshes or restarts
     * the screen. A failure only stops the refresh spinner.
     */
    public void loadRangesSince(String date) {
        // Every API call here sends the stored token in the form "Token <value>" and calls initApi
        // first, so session.api targets base_url.
        String authorization = "Token " + preferences.getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));
        session.api.listRangeByDate(authorization, dealerForms.get(0).dealerId.toString(), date, "asc", new Callback() {
            @Override
            public void success(Object o, Response response) {
                // Retrofit hands back an untyped Object, so the body is cast to the list type the
                // endpoint returns.
                handleRanges((List<RangeRecord>) o, response);
            }

            public void handleRanges(List<RangeRecord> rangeRecords, Response rc) {
                Log.i("Dealer", "Success");
                // Obsolete records are collected first and removed afterwards, because removing
                // inside the index loop would skip the next element. For example, [A obsolete, B,
                // C obsolete] leaves [B], with [A, C] kept for deletion.
                List<RangeRecord> obsoleteRecords = new ArrayList<>();
                for (int z = 0; z < rangeRecords.size(); z++) {
                    if (rangeRecords.get(z).getObsolete()) {
                        obsoleteRecords.add(rangeRecords.get(z));
                    }
                }
                for (int z = 0; z < obsoleteRecords.size(); z++) {
                    rangeRecords.remove(obsoleteRecords.get(z));
                }
                Collections.reverse(rangeRecords);
                // ranges is emptied before the merge and refilled from the table afterwards, so it
                // ends up as the dealer's full synced set, not just this response.
                ranges.clear();
                // The upserts, deletes and reload share one transaction. endTransaction in finally
                // commits only when setTransactionSuccessful was reached, so an exception rolls
                // all of them back.
                ActiveAndroid.beginTransaction();
                try {
                    for (int a = 0; a < rangeRecords.size(); a++) {
                        // Upsert keyed on Range_ID: an existing row is overwritten, otherwise a
                        // new one is inserted. Both get status 3 and synced 1, the values every
                        // server-sourced row receives in this class.
                        SimRangeDB range = new Select().from(SimRangeDB.class).where("Range_ID =? ", rangeRecords.get(a).getId().toString()).executeSingle();
                        if (range != null) {
                            range.rangeId = rangeRecords.get(a).getId();
                            range.range = rangeRecords.get(a).getRange();
                            range.rangeDealer = rangeRecords.get(a).getDealer();
                            range.rangeCreatedOn = rangeRecords.get(a).getCreatedOn();
                            range.rangeModifiedOn = rangeRecords.get(a).getModifiedOn();
                            range.rangeStatus = 3;
                            range.rangeSynced = 1;
                            range.save();
                        } else {
                            SimRangeDB addedRange = new SimRangeDB();
                            addedRange.rangeId = rangeRecords.get(a).getId();
                            addedRange.range = rangeRecords.get(a).getRange();
                            addedRange.rangeDealer = rangeRecords.get(a).getDealer();
                            addedRange.rangeCreatedOn = rangeRecords.get(a).getCreatedOn();
                            addedRange.rangeModifiedOn = rangeRecords.get(a).getModifiedOn();
                            addedRange.rangeStatus = 3;
                            addedRange.rangeSynced = 1;
                            addedRange.save();
                        }
                    }
                    // Obsolete ids are deleted locally before the reload, so they drop out of
                    // ranges.
                    if (obsoleteRecords.size() > 0) {
                        for (int d = 0; d < obsoleteRecords.size(); d++) {
                            AppHelper.logDebug("Obsolete data", obsoleteRecords.get(d).getId() + "");
                            SimRangeDB.deleteById(obsoleteRecords.get(d).getId().toString());
                        }
                    }
                    // Copies the dealer's current synced rows into ranges, then reverses them to
                    // match the order onCreate uses.
                    for (int b = 0; b < SimRangeDB.findSyncedSubmittedByDealer(dealerForms.get(0).dealerId.toString()).size(); b++) {
                        ranges.add(SimRangeDB.findSyncedSubmittedByDealer(dealerForms.get(0).dealerId.toString()).get(b));
                    }
                    Collections.reverse(ranges);
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                // The message panel follows this response only: it shows when the response held no
                // live records after the obsolete ones were removed.
                if (rangeRecords.size() > 0) {
                    llMessage.setVisibility(View.GONE);
                } else {
                    llMessage.setVisibility(View.VISIBLE);
                    tvShowMessage.setText(R.string.no_range);
                }
                // If the screen opened with no rows, it is restarted so onCreate reads the freshly
                // merged table. Otherwise the adapter gets ranges and the list scrolls to the top.
                if (rangeCount == 0) {
                    restartActivity();
                } else {
                    refreshAdapter(rangeAdapter);
                    layoutManager.scrollToPosition(0);
                }
                stopRefreshing();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                stopRefreshing();
            }
        });
    }

    /**
     * Fetches every range record for the dealer and merges it as loadRangesSince does. The
     * difference is that each saved row is appended to ranges instead of the list being rebuilt
     * from the table.
     */
    public void loadAllRanges() {
        String authorization = "Token " + preferences.getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));
        session.api.getAllRange(authorization, dealerForms.get(0).dealerId.toString(), "asc", new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleRanges((List<RangeRecord>) o, response);
            }

            public void handleRanges(List<RangeRecord> rangeRecords, Response rc) {
                Log.i("SimRange", "Success");
                AppHelper.logDebug("RangeModels size", rangeRecords.size() + "");
                List<RangeRecord> obsoleteRecords = new ArrayList<>();
                for (int z = 0; z < rangeRecords.size(); z++) {
                    if (rangeRecords.get(z).getObsolete()) {
                        obsoleteRecords.add(rangeRecords.get(z));
                    }
                }
                for (int z = 0; z < obsoleteRecords.size(); z++) {
                    rangeRecords.remove(obsoleteRecords.get(z));
                }
                // Reversing before the loop fixes the order in which rows are saved and appended
                // to ranges.
                Collections.reverse(rangeRecords);
                ActiveAndroid.beginTransaction();
                try {
                    for (int a = 0; a < rangeRecords.size(); a++) {
                        SimRangeDB range = new Select().from(SimRangeDB.class).where("Range_ID =? ", rangeRecords.get(a).getId().toString()).executeSingle();
                        if (range != null) {
                            range.rangeId = rangeRecords.get(a).getId();
                            range.range = rangeRecords.get(a).getRange();
                            range.rangeDealer = rangeRecords.get(a).getDealer();
                            range.rangeCreatedOn = rangeRecords.get(a).getCreatedOn();
                            range.rangeModifiedOn = rangeRecords.get(a).getModifiedOn();
                            range.rangeStatus = 3;
                            range.rangeSynced = 1;
                            range.save();
                            // ranges is not cleared first, so rows already in it stay and this one
                            // is added after them.
                            ranges.add(range);
                        } else {
                            SimRangeDB addedRange = new SimRangeDB();
                            addedRange.rangeId = rangeRecords.get(a).getId();
                            addedRange.range = rangeRecords.get(a).getRange();
                            addedRange.rangeDealer = rangeRecords.get(a).getDealer();
                            addedRange.rangeCreatedOn = rangeRecords.get(a).getCreatedOn();
                            addedRange.rangeModifiedOn = rangeRecords.get(a).getModifiedOn();
                            addedRange.rangeStatus = 3;
                            addedRange.rangeSynced = 1;
                            addedRange.save();
                            ranges.add(addedRange);
                        }
                    }
                    if (obsoleteRecords.size() > 0) {
                        for (int d = 0; d < obsoleteRecords.size(); d++) {
                            SimRangeDB.deleteById(obsoleteRecords.get(d).getId().toString());
                        }
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                if (rangeRecords.size() > 0) {
                    llMessage.setVisibility(View.GONE);
                } else {
                    llMessage.setVisibility(View.VISIBLE);
                    tvShowMessage.setText(R.string.no_range);
                }
                // Same choice as in loadRangesSince: restart while the screen opened empty,
                // otherwise refresh the adapter and scroll.
                if (rangeCount == 0) {
                    restartActivity();
                } else {
                    refreshAdapter(rangeAdapter);
                    layoutManager.scrollToPosition(dealerForms.size() - 1);
                }
                stopRefreshing();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                stopRefreshing();
            }
        });
    }

    /**
     * Chooses the fetch for a swipe refresh from the local synced and unsynced rows. With no rows,
     * or only unsynced ones, everything is loaded; otherwise records since the last synced row's
     * modified date are requested. Offline, it stops the spinner and shows the network error.
     */
    public void refreshRanges() {
        if (session.isNetworkAvailable()) {

            List<SimRangeDB> syncedRanges = SimRangeDB.findSyncedSubmittedByDealer(dealerForms.get(0).dealerId.toString());
            List<SimRangeDB> unSyncedRanges = SimRangeDB.findUnsyncedSubmittedByDealer(dealerForms.get(0).dealerId.toString());
            // For example, 0 synced and 2 unsynced rows give loadAllRanges, while 3 synced rows
            // with any number of unsynced ones give loadRangesSince with row 2's rangeModifiedOn.
            if (syncedRanges.size() + unSyncedRanges.size() == 0) {
                loadAllRanges();
            } else {
                if (unSyncedRanges.size() > 0) {
                    if (syncedRanges.size() > 0) {
                        if (syncedRanges.size() == 1) {
                            loadRangesSince(syncedRanges.get(syncedRanges.size() - 1).rangeModifiedOn);
                        } else {
                            loadRangesSince(syncedRanges.get(syncedRanges.size() - 1).rangeModifiedOn);
                        }
                    } else {
                        loadAllRanges();
                    }
                } else {
                    // This branch is reached only with no unsynced rows, and the first test then
                    // guarantees at least one synced row, so the last index is valid.
                    loadRangesSince(syncedRanges.get(syncedRanges.size() - 1).rangeModifiedOn);
                }
            }
        } else {
            srlSync.setRefreshing(false);
            session.showNetworkError(this);
        }
    }

    /**
     * First load for an empty table. It merges every record into the table and into ranges; on a
     * non-empty result, it refreshes the adapter and sets rangeCount, so later refreshes stop
     * restarting the screen.
     */
    public void loadInitialRanges() {
        String authorization = "Token " + preferences.getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));
        session.api.getAllRange(authorization, dealerForms.get(0).dealerId.toString(), "asc", new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleRanges((List<RangeRecord>) o, response);
            }

            public void handleRanges(List<RangeRecord> rangeRecords, Response rc) {
                // The progress panel is hidden before anything else, so it goes away even when the
                // response is empty.
                llProgress.setVisibility(View.GONE);
                List<RangeRecord> obsoleteRecords = new ArrayList<>();
                for (int z = 0; z < rangeRecords.size(); z++) {
                    if (rangeRecords.get(z).getObsolete()) {
                        obsoleteRecords.add(rangeRecords.get(z));
                    }
                }
                for (int z = 0; z < obsoleteRecords.size(); z++) {
                    rangeRecords.remove(obsoleteRecords.get(z));
                }
                Collections.reverse(rangeRecords);
                ActiveAndroid.beginTransaction();
                try {
                    for (int a = 0; a < rangeRecords.size(); a++) {
                        SimRangeDB range = new Select().from(SimRangeDB.class).where("Range_ID =? ", rangeRecords.get(a).getId().toString()).executeSingle();
                        if (range != null) {
                            range.rangeId = rangeRecords.get(a).getId();
                            range.range = rangeRecords.get(a).getRange();
                            range.rangeDealer = rangeRecords.get(a).getDealer();
                            range.rangeCreatedOn = rangeRecords.get(a).getCreatedOn();
                            range.rangeModifiedOn = rangeRecords.get(a).getModifiedOn();
                            range.rangeStatus = 3;
                            range.rangeSynced = 1;
                            range.save();
                            ranges.add(range);
                        } else {
                            SimRangeDB addedRange = new SimRangeDB();
                            addedRange.rangeId = rangeRecords.get(a).getId();
                            addedRange.range = rangeRecords.get(a).getRange();
                            addedRange.rangeDealer = rangeRecords.get(a).getDealer();
                            addedRange.rangeCreatedOn = rangeRecords.get(a).getCreatedOn();
                            addedRange.rangeModifiedOn = rangeRecords.get(a).getModifiedOn();
                            addedRange.rangeStatus = 3;
                            addedRange.rangeSynced = 1;
                            addedRange.save();
                            ranges.add(addedRange);
                        }
                    }
                    if (obsoleteRecords.size() > 0) {
                        for (int d = 0; d < obsoleteRecords.size(); d++) {
                            SimRangeDB.deleteById(obsoleteRecords.get(d).getId().toString());
                        }
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                if (rangeRecords.size() > 0) {
                    llMessage.setVisibility(View.GONE);
                    refreshAdapter(rangeAdapter);
                    // rangeCount is set after the adapter refresh, from the list that was just
                    // filled.
                    rangeCount = ranges.size();
                } else {
                    llMessage.setVisibility(View.VISIBLE);
                    tvShowMessage.setText(R.string.no_range);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure, the progress panel is hidden, and the no-range message shows only
                // when Form.findSyncedSubmitted returns nothing.
                llProgress.setVisibility(View.GONE);
                if (Form.findSyncedSubmitted().size() == 0) {
                    llMessage.setVisibility(View.VISIBLE);
                    tvShowMessage.setText(R.string.no_range);
                }
            }
        });
    }

    /**
     * Starts a fresh SimRange and finishes this one, so onCreate reloads ranges from the table the
     * preceding merge filled.
     */
    public void restartActivity() {
        Intent intent = new Intent(getApplicationContext(), SimRange.class);
        startActivity(intent);
        finish();
    }

    /**
     * Whether the range list inside the add or edit dialog is open. It lives on the activity, so a
     * new dialog opens in the state the last one was left in.
     */
    boolean chevronExpanded = false;
    /**
     * Range strings gathered by openAddSimRange and onEditClick in the form "lower-upper".
     * uniqueRanges holds each string once and defines what the dialogs' number checks accept.
     */
    List<String> rangeStrings = new ArrayList<>();
    List<String> uniqueRanges = new ArrayList<>();

    /**
     * Builds the add dialog: it lists the allowed ranges, uses the first one as field hints,
     * checks each field while the user types, and hands the add button to confirmAddRange.
     * uniqueRanges must not be empty, which both callers check.
     */
    public void showAddRangeDialog() {
        final Dialog dialog = new Dialog(SimRange.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sim_range);
        dialog.show();
        MaterialEditText etFrom = (MaterialEditText) dialog.findViewById(R.id.etFrom);
        MaterialEditText etTo = (MaterialEditText) dialog.findViewById(R.id.etTo);
        RobotoTextView tvRange = (RobotoTextView) dialog.findViewById(R.id.tvMyRange);
        MaterialIconTextView tvChevron = (MaterialIconTextView) dialog.findViewById(R.id.tvChevron);
        carbon.widget.LinearLayout linearLayout = (carbon.widget.LinearLayout) dialog.findViewById(R.id.llContainer);
        ExpandableLayout rangeContainer = (ExpandableLayout) dialog.findViewById(R.id.exRange);
        // The icon starts in the saved chevron state so it agrees with the container the user last
        // left.
        if (chevronExpanded) {
            tvChevron.setText(session.getResourceString(R.string.chevron_up));
        } else {
            tvChevron.setText(session.getResourceString(R.string.chevron_down));
        }
        linearLayout.setOnClickListener(v -> toggleChevron(tvChevron, rangeContainer, v));
        String rangeToMessage = "";
        // Each allowed range is followed by a newline, so [A, B] becomes "A\nB\n".
        for (int a = 0; a < uniqueRanges.size(); a++) {
            if (a < uniqueRanges.size()) {
                rangeToMessage = rangeToMessage + uniqueRanges.get(a) + "\n";
            } else {
                rangeToMessage = rangeToMessage + uniqueRanges.get(a);
            }
        }
        // The hints come from the first allowed range split on "-". For example,
        // "1000000000-1000000999" gives the hints 1000000000 and 1000000999.
        String[] rangeParts = uniqueRanges.get(0).split("-");
        tvRange.setText(rangeToMessage);
        etFrom.setHint(rangeParts[0]);
        etTo.setHint(rangeParts[1]);
        // Scratch lists that the key checks fill and clear on every check, one per field.
        final List<Boolean> matchFrom = new ArrayList<>();
        final List<Boolean> matchTo = new ArrayList<>();
        etFrom.setOnKeyListener((v, keyCode, event) -> checkFromKey(etFrom, matchFrom, v, keyCode, event));
        etTo.setOnKeyListener((v, keyCode, event) -> checkToKey(etTo, matchTo, v, keyCode, event));
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.findViewById(R.id.btnAdd).setOnClickListener(v -> confirmAddRange(etFrom, etTo, dialog, v));
    }

    /**
     * Flips the icon text, the expansion and the shared flag together, so all three stay in
     * agreement across dialogs.
     */
    void toggleChevron(MaterialIconTextView tvChevron, ExpandableLayout rangeContainer, View v) {
        if (chevronExpanded) {
            tvChevron.setText(session.getResourceString(R.string.chevron_down));
            rangeContainer.setExpanded(false);
            chevronExpanded = false;
        } else {
            tvChevron.setText(session.getResourceString(R.string.chevron_up));
            rangeContainer.setExpanded(true);
            chevronExpanded = true;
        }
    }

    /**
     * Runs on every key event of the To field, but checks only when the text is exactly 10
     * characters. It records, for each allowed range, whether the number lies inside it via
     * session.isBetween. For example, 1000000500 against [1000000000-1000000999,
     * 2000000000-2000000999] gives [true, false], so no error is set.
     */
    final  boolean checkToKey(final MaterialEditText etTo, final List matchTo, View v, int keyCode, KeyEvent event) {
        if (etTo.getText().length() == 10) {
            for (int a = 0; a < uniqueRanges.size(); a++) {
                String[] rangeParts = uniqueRanges.get(a).split("-");
                Long lower = Long.valueOf(rangeParts[0]);
                Long upper = Long.valueOf(rangeParts[1]);
                matchTo.add(session.isBetween(Long.valueOf(etTo.getText().toString()), lower, upper));
            }
            if (!matchTo.contains(true)) {
                etTo.setError(getString(R.string.out_of_range));
            }
            // The list is cleared so the next check starts empty instead of seeing this check's
            // results.
            matchTo.clear();
        }
        // Returning false leaves the key event unconsumed, so the field still receives the typed
        // character.
        return false;
    }

    /**
     * Applies the same 10-character range check as checkToKey, but to the From field.
     */
    final  boolean checkFromKey(final MaterialEditText etFrom, final List matchFrom, View v, int keyCode, KeyEvent event) {
        if (etFrom.getText().length() == 10) {
            for (int a = 0; a < uniqueRanges.size(); a++) {
                String[] rangePartsLast = uniqueRanges.get(a).split("-");
                Long lower = Long.valueOf(rangePartsLast[0]);
                Long upper = Long.valueOf(rangePartsLast[1]);
                matchFrom.add(session.isBetween(Long.valueOf(etFrom.getText().toString()), lower, upper));
            }

            if (!matchFrom.contains(true)) {
                etFrom.setError(getString(R.string.out_of_range));
            }
            matchFrom.clear();
        }
        return false;
    }

    static  void  dismissDialog(final Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The last values read by a dialog's confirm button. buildBalanceSmsBody and addRangeBySms
     * read them, so the SMS path depends on confirmAddRange having set them first.
     */
    String fromNumber;
    String toNumber;

    /**
     * Validates the two numbers in order and stops at the first failure. Both shorter than 10
     * characters marks both fields, one short marks that field, and a lower bound above the upper
     * clears both fields with a toast. Only a passing pair leads on and closes the dialog.
     */
    final  void confirmAddRange(final MaterialEditText etFrom, final MaterialEditText etTo, final Dialog dialog, View v) {
        fromNumber = etFrom.getText().toString();
        toNumber = etTo.getText().toString();
        if (fromNumber.length() < 10 && toNumber.length() < 10) {
            etFrom.setError(getString(R.string.mobile_length_error));
            etTo.setError(getString(R.string.mobile_length_error));
        } else if (fromNumber.length() < 10) {
            etFrom.setError(getString(R.string.mobile_length_error));
        } else if (toNumber.length() < 10) {
            etTo.setError(getString(R.string.mobile_length_error));
        } else if (Long.valueOf(fromNumber) > Long.valueOf(toNumber)) {
            AppHelper.logDebug("Check", "inside last validation");
            Toast.makeText(getApplicationContext(), R.string.lower_range_greater_than_upper, Toast.LENGTH_LONG).show();
            etFrom.setText("");
            etTo.setText("");
        } else {
            // Online, the range goes straight to the API. Offline, the user confirms first, and
            // the OK button sends it by SMS through sendSmsWithPermission.
            final String newRange = fromNumber + "-" + toNumber;
            if (session.isNetworkAvailable()) {
                submitRange(newRange);
            } else {
                confirmDialog = new MaterialDialog.Builder(this)
                        .title(R.string.no_internet_title)
                        .content(R.string.no_internet_body)
                        .positiveText(R.string.button_ok).
                                negativeText(R.string.button_cancel)
                        .onNegative((materialDialog, action) -> dismissNoInternetDialog(materialDialog, action))
                        .onPositive((materialDialog, action) -> sendSmsWithPermission(newRange, materialDialog, action))
                        .show();
                // Logs the SMS body, which is built from the fromNumber and toNumber fields set
                // above.
                AppHelper.logDebug("SMS", buildBalanceSmsBody());
            }
            dialog.dismiss();

        }

    }

    static  void dismissNoInternetDialog(MaterialDialog dialog, DialogAction act) {
        dialog.dismiss();
    }

    /**
     * Closes the no-internet prompt, then sends at once if SEND_SMS is granted; otherwise it
     * requests the permission and passes sendRangeSms as the action for that request.
     */
    void sendSmsWithPermission(final String range, MaterialDialog dialog, DialogAction act) {
        dialog.dismiss();
        if (!session.hasPermission(android.Manifest.permission.SEND_SMS)) {
            session.requestPermission(this, SimRange.this, android.Manifest.permission.SEND_SMS, session.getResourceString(R.string.sms_permission), () -> sendRangeSms(range));
        } else {
            sendRangeSms(range);
        }
    }

    final  void sendRangeSms(String range) {
        addRangeBySms(range);
    }

    /**
     * Reuses the add dialog layout for an edit: the fields start with the selected range's bounds,
     * the button reads update, and the same checks apply. The id sent to updateRange comes from
     * the dealer's local row whose range equals selectedRange, the last one if several match.
     * Offline, it shows the network error and sends no SMS.
     */
    public void showEditRangeDialog(final String selectedRange) {
        final Dialog dialog = new Dialog(SimRange.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sim_range);
        dialog.show();
        final MaterialEditText etFrom = (MaterialEditText) dialog.findViewById(R.id.etFrom);
        final MaterialEditText etTo = (MaterialEditText) dialog.findViewById(R.id.etTo);
        RobotoTextView tvRange = (RobotoTextView) dialog.findViewById(R.id.tvMyRange);
        Button btnAdd = (Button) dialog.findViewById(R.id.btnAdd);
        carbon.widget.LinearLayout llRangeContainer = (carbon.widget.LinearLayout) dialog.findViewById(R.id.llContainer);
        final ExpandableLayout rangeContainer = (ExpandableLayout) dialog.findViewById(R.id.exRange);
        final MaterialIconTextView chevron = (MaterialIconTextView) dialog.findViewById(R.id.tvChevron);
        if (chevronExpanded) {
            chevron.setText(session.getResourceString(R.string.chevron_up));
        } else {
            chevron.setText(session.getResourceString(R.string.chevron_down));
        }
        // Same toggle as toggleChevron, keeping the icon, expansion and shared flag together.
        llRangeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chevronExpanded) {
                    chevron.setText(session.getResourceString(R.string.chevron_down));
                    rangeContainer.setExpanded(false);
                    chevronExpanded = false;
                } else {
                    chevron.setText(session.getResourceString(R.string.chevron_up));
                    rangeContainer.setExpanded(true);
                    chevronExpanded = true;
                }
            }
        });
        String rangeToMessage = "";
        for (int a = 0; a < uniqueRanges.size(); a++) {
            if (a < uniqueRanges.size()) {
                rangeToMessage = rangeToMessage + uniqueRanges.get(a) + "\n";
            } else {
                rangeToMessage = rangeToMessage + uniqueRanges.get(a);
            }

        }

        // Splitting on "-" prefills the fields, so "1000000000-1000000999" puts 1000000000 in From
        // and 1000000999 in To.
        String rangeParts[] = selectedRange.split("-");
        etFrom.setText(rangeParts[0]);
        etTo.setText(rangeParts[1]);
        tvRange.setText(rangeToMessage);
        btnAdd.setText(R.string.button_update);
        final List<Boolean> matchFrom = new ArrayList<>();
        final List<Boolean> matchTo = new ArrayList<>();
        // Same exactly-10-characters check against every allowed range as checkFromKey, clearing
        // its list after each check.
        etFrom.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (etFrom.getText().length() == 10) {
                    for (int a = 0; a < uniqueRanges.size(); a++) {
                        String[] rangePartsLast = uniqueRanges.get(a).split("-");
                        Long lower = Long.valueOf(rangePartsLast[0]);
                        Long upper = Long.valueOf(rangePartsLast[1]);
                        matchFrom.add(session.isBetween(Long.valueOf(etFrom.getText().toString()), lower, upper));
                    }
                    if (!matchFrom.contains(true)) {
                        etFrom.setError(getString(R.string.out_of_range));
                    }
                    matchFrom.clear();
                }
                return false;
            }
        });
        etTo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (etTo.getText().length() == 10) {
                    for (int a = 0; a < uniqueRanges.size(); a++) {
                        String[] rangePartsLast = uniqueRanges.get(a).split("-");
                        Long lower = Long.valueOf(rangePartsLast[0]);
                        Long upper = Long.valueOf(rangePartsLast[1]);
                        matchTo.add(session.isBetween(Long.valueOf(etTo.getText().toString()), lower, upper));
                    }
                    if (!matchTo.contains(true)) {
                        etTo.setError(getString(R.string.out_of_range));
                    }
                    matchTo.clear();
                }
                return false;
            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromNumber = etFrom.getText().toString();
                toNumber = etTo.getText().toString();
                // Same validation order as confirmAddRange: short fields first, then a lower bound
                // above the upper.
                if (fromNumber.length() < 10 && toNumber.length() < 10) {
                    etFrom.setError(getString(R.string.mobile_length_error));
                    etTo.setError(getString(R.string.mobile_length_error));
                } else if (fromNumber.length() < 10) {
                    etFrom.setError(getString(R.string.mobile_length_error));
                } else if (toNumber.length() < 10) {
                    etTo.setError(getString(R.string.mobile_length_error));
                } else if (Long.valueOf(fromNumber) > Long.valueOf(toNumber)) {
                    AppHelper.logDebug("Check", "inside last validation");
                    Toast.makeText(getApplicationContext(), R.string.lower_range_greater_than_upper, Toast.LENGTH_LONG).show();
                    etFrom.setText("");
                    etTo.setText("");
                } else {
                    String newRange = fromNumber + "-" + toNumber;
                    if (session.isNetworkAvailable()) {
                        List<SimRangeDB> allRanges = SimRangeDB.findByDealer(dealerForms.get(0).dealerId.toString());
                        Integer oldRangeId = null;
                        for (int a = 0; a < allRanges.size(); a++) {
                            if (allRanges.get(a).range.equals(selectedRange)) {
                                oldRangeId = allRanges.get(a).rangeId;
                            }
                        }
                        updateRange(oldRangeId, newRange);
                    } else {
                        session.showNetworkError(SimRange.this);
                    }
                    // The dialog closes only after validation passes, so a rejected pair stays
                    // editable.
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Posts a new range for the dealer behind a progress dialog that back presses and outside taps
     * cannot cancel. On success, the returned record is saved as a synced row, appended to ranges,
     * and the adapter is refreshed. On failure, an error dialog shows the server's formatted error
     * body or a connection message.
     */
    public void submitRange(String range) {
        MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.adding_range)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        String authorization = "Token " + preferences.getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));
        session.api.submitRange(authorization, dealerForms.get(0).dealerId.toString(), range, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleSubmit((RangeRecord) o, response);
            }

            public void handleSubmit(RangeRecord range, Response rc) {
                SimRangeDB simRangeDB = new SimRangeDB();
                simRangeDB.rangeId = range.getId();
                simRangeDB.range = range.getRange();
                simRangeDB.rangeDealer = range.getDealer();
                simRangeDB.rangeCreatedOn = range.getCreatedOn();
                simRangeDB.rangeModifiedOn = range.getModifiedOn();
                simRangeDB.rangeStatus = 3;
                simRangeDB.rangeSynced = 1;
                simRangeDB.save();
                ranges.add(simRangeDB);
                progressDialog.dismiss();
                // The list now holds at least one row, so the no-range panel is hidden.
                if (llMessage.getVisibility() == View.VISIBLE) {
                    llMessage.setVisibility(View.GONE);
                }
                refreshAdapter(rangeAdapter);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                progressDialog.dismiss();
                Log.i("Fail", "" + retrofitError);
                // A response with a body means the server replied; its bytes are read as a string
                // for formatErrorList. With no response or no body, only the connection message is
                // shown.
                if (retrofitError.getResponse() != null && retrofitError.getResponse().getBody() != null) {
                    String json = new String(((TypedByteArray) retrofitError.getResponse().getBody()).getBytes());
                    new MaterialDialog.Builder(SimRange.this)
                            .title(R.string.error)
                            .content(session.formatErrorList(json))
                            .positiveText(R.string.button_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    new MaterialDialog.Builder(SimRange.this)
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
     * Sends the new bounds for the range with the given server id behind the same uncancellable
     * progress dialog. On success, it overwrites the matching local row, reloads ranges from the
     * table, and hands the new list to the adapter through updateRanges.
     */
    public void updateRange(Integer id, String range) {
        MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.updating_range)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        AppHelper.logDebug("new range", range);
        String authorization = "Token " + preferences.getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));
        session.api.updateRange(authorization, id.toString(), dealerForms.get(0).dealerId.toString(), range, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleUpdate((RangeRecord) o, response);
            }

            public void handleUpdate(RangeRecord range, Response rc) {
                progressDialog.dismiss();
                // The row is looked up by the id in the response, so it must already exist
                // locally.
                SimRangeDB simRangeDB = new Select().from(SimRangeDB.class).where("Range_ID =? ", range.getId()).executeSingle();
                simRangeDB.range = range.getRange();
                simRangeDB.rangeDealer = range.getDealer();
                simRangeDB.rangeCreatedOn = range.getCreatedOn();
                simRangeDB.rangeModifiedOn = range.getModifiedOn();
                simRangeDB.rangeStatus = 3;
                simRangeDB.rangeSynced = 1;
                simRangeDB.save();
                ranges.clear();
                // ranges now points to a fresh list from the query; the old list object was
                // emptied just before the switch.
                ranges = SimRangeDB.findSyncedSubmittedByDealer(dealerForms.get(0).dealerId.toString());
                rangeAdapter.updateRanges(ranges);
                rangeAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                progressDialog.dismiss();
                AppHelper.logDebug("Update sim range", "failed");
                // Same failure handling as submitRange: a formatted server error when a body came
                // back, otherwise the connection message.
                if (retrofitError.getResponse() != null && retrofitError.getResponse().getBody() != null) {
                    String json = new String(((TypedByteArray) retrofitError.getResponse().getBody()).getBytes());
                    new MaterialDialog.Builder(SimRange.this)
                            .title(R.string.error)
                            .content(session.formatErrorList(json))
                            .positiveText(R.string.button_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    new MaterialDialog.Builder(SimRange.this)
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
     * Passes the whole ranges list to appendRanges and redraws every row, so callers must update
     * ranges first.
     */
    public void refreshAdapter(SimRangeAdapter sAdapter) {
        sAdapter.appendRanges(ranges);
        sAdapter.notifyDataSetChanged();
    }

    public void stopRefreshing() {
        srlSync.setRefreshing(false);
    }

    /**
     * Toggles the control strip of the tapped row. findViewByPosition returns null for a row that
     * is not laid out, so pos must be a visible row.
     */
    @Override
    public void onItemClick(final int pos) {
        View currentView = layoutManager.findViewByPosition(pos);
        ExpandableLayout llControls = (ExpandableLayout) currentView.findViewById(R.id.llControls);
        llControls.toggleExpansion();
    }

    /**
     * Maps the tapped row to a server id by matching its displayed range text against the dealer's
     * local rows, where the last match wins, and then asks for confirmation. The delete runs only
     * when online and an id was found; an empty id skips it without a message.
     */
    @Override
    public void onDeleteClick(final int pos) {
        View currentView = layoutManager.findViewByPosition(pos);
        RobotoTextView tvRange = (RobotoTextView) currentView.findViewById(currentView.findViewById(R.id.tvRange).getId());
        List<SimRangeDB> allRanges = SimRangeDB.findByDealer(dealerForms.get(0).dealerId.toString());
        String id = "";
        for (int a = 0; a < allRanges.size(); a++) {
            if (allRanges.get(a).range.equals(tvRange.getText().toString())) {
                AppHelper.logDebug("Sim range value", allRanges.get(a).rangeId + "");
                id = allRanges.get(a).rangeId.toString();
            }
        }
        final String finalId = id;
        new MaterialDialog.Builder(this)
                .title(R.string.remove_range)
                .content(R.string.remove_sim_range_body)
                .positiveText(R.string.button_ok)
                .negativeText(R.string.button_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (session.isNetworkAvailable()) {
                            if (!finalId.isEmpty()) {
                                deleteRange(finalId, pos);
                            }
                        } else {

                            session.showNetworkError(SimRange.this);
                        }
                    }
                })
                .show();

    }

    /**
     * Gathers the allowed ranges as openAddSimRange does, but without its delay, then opens the
     * edit dialog for the row's displayed range, or shows a snackbar when none are assigned.
     */
    @Override
    public void onEditClick(int pos) {
        View currentView = layoutManager.findViewByPosition(pos);
        final RobotoTextView tvRange = (RobotoTextView) currentView.findViewById(currentView.findViewById(R.id.tvRange).getId());
        if(storedUsers.get(0).isStaff){
            assignedRanges = SimRangeDB.findByDummyDealer(preferences.getString("DEALERID", ""));
        }else {
            assignedRanges = SimRangeDB.findByDealer(preferences.getString("DEALERID", ""));
        }
        for (int a = 0; a < assignedRanges.size(); a++) {
            rangeStrings.add(assignedRanges.get(a).range);
        }
        for (int a = 0; a < rangeStrings.size(); a++) {
            if (!uniqueRanges.contains(rangeStrings.get(a))) {
                uniqueRanges.add(rangeStrings.get(a));
            }
        }
        if (uniqueRanges.size() > 0) {
            showEditRangeDialog(tvRange.getText().toString());
        } else {
            Snackbar.make(coordinatorLayout, R.string.no_range_assigned, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the range on the server. Only on success is the local row removed and the adapter
     * told to drop position pos, so a failure leaves the table and list unchanged.
     */
    public void deleteRange(final String rangeId, final int pos) {
        MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.removing_dealer)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        String authorization = "Token " + preferences.getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));
        session.api.deleteSimRange(authorization, rangeId, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleDelete((RangeRecord) o, response);
            }

            public void handleDelete(RangeRecord record, Response rc) {
                progressDialog.dismiss();
                SimRangeDB.deleteById(rangeId);
                rangeAdapter.removeItem(pos);
                Snackbar.make(coordinatorLayout, R.string.range_removed, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                progressDialog.dismiss();
                Snackbar.make(coordinatorLayout, R.string.range_remove_error, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the four-line body sent to the short code: SIMR, the range from the dialog's fields,
     * the dealer form's dealerId, then the DEALERID preference. For example, from 1000000000, to
     * 1000000999, dealerId 7 and preference 12 give "SIMR\n1000000000-1000000999\n7\n12".
     */
    @Override
    public String buildBalanceSmsBody() {
        String s = "SIMR"
                + "\n" + fromNumber + "-" + toNumber
                + "\n" + dealerForms.get(0).dealerId.toString()
                + "\n" + preferences.getString("DEALERID", "");
        AppHelper.logDebug("Message", s);

        return s;
    }

    /**
     * Disables the add button for the SMS exchange and rejects a range the dealer already has
     * locally. Otherwise, it saves an unsynced row with no server id or dates and texts the short
     * code. The row is rebuilt from fromNumber and toNumber, the same values confirmAddRange
     * joined into rangeStr.
     */
    private void addRangeBySms(String rangeStr) {
        btnAdd.setEnabled(false);
        List<SimRangeDB> allRanges = SimRangeDB.findByDealer(dealerForms.get(0).dealerId.toString());
        if (allRanges.size() > 0) {
            boolean duplicate = false;
            for (int a = 0; a < allRanges.size(); a++) {
                // Only an exact string match counts as a duplicate; a range that merely overlaps
                // an existing one passes.
                if (allRanges.get(a).range.equals(rangeStr)) {
                    duplicate = true;
                }
            }
            if (duplicate) {
                Toast.makeText(getApplicationContext(), R.string.duplicate_error, Toast.LENGTH_LONG).show();
                // The button is re-enabled here because no broadcast follows a rejected duplicate.
                btnAdd.setEnabled(true);
                return;
            } else {
                SimRangeDB range = new SimRangeDB();
                range.rangeId = null;
                range.range = fromNumber + "-" + toNumber;
                range.rangeDealer = dealerForms.get(0).dealerId;
                range.rangeModifiedOn = null;
                range.rangeCreatedOn = null;
                // Stores whatever smsState the previous exchange left; a reply later overwrites
                // the status of the matching row.
                range.rangeStatus = smsState;
                range.rangeSynced = 0;
                range.save();
            }
            sendSms(getString(R.string.shortCode), buildBalanceSmsBody(), this);
        } else {
            // With no local rows for the dealer, there is nothing to compare against, so the row
            // is saved and sent directly.
            SimRangeDB range = new SimRangeDB();
            range.rangeId = null;
            range.range = fromNumber + "-" + toNumber;
            range.rangeDealer = dealerForms.get(0).dealerId;
            range.rangeModifiedOn = null;
            range.rangeCreatedOn = null;
            range.rangeStatus = smsState;
            range.rangeSynced = 0;
            range.save();
            sendSms(getString(R.string.shortCode), buildBalanceSmsBody(), this);
        }
    }


    /**
     * Sends the message with pending broadcasts for the actions Sent and Delivered, registering a
     * receiver for each before sending, so no result arrives before its receiver exists. Both
     * receivers accept only broadcasts from senders holding SEND_SMS.
     */
    public void sendSms(String phone, String message, Activity activity) {
        String tempId = getApplicationContext().getPackageName() + Math.ceil(Math.random());
        Log.i("TempID", tempId);
        Intent sentIntent = new Intent("Sent");
        sentIntent.putExtra("KEY", tempId);
        Intent deliveredIntent = new Intent("Delivered");
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same action and request
        // code 0, so the newest send is the one that reports back.
        PendingIntent piSent = PendingIntent.getBroadcast(activity, 0, sentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent piDelivered = PendingIntent.getBroadcast(activity, 0, deliveredIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        registerReceiver(new BroadcastReceiver() {
            String status;
            String key = sentIntent.getExtras().getString("KEY");

            @Override
            public void onReceive(Context context, Intent receivedIntent) {
                // On success, it sets smsState to 1, starts listening for the reply, and
                // unregisters itself. Each listed failure resets smsState to 0 and re-enables the
                // add button. Any other result code leaves the receiver registered.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        status = "Successfull";
                        smsSent = true;
                        Log.i("SendSMS", "SMS sent");
                        Snackbar.make(coordinatorLayout, R.string.sms_sent, Snackbar.LENGTH_SHORT).show();
                        smsState = 1;
                        listenForReply();
                        context.unregisterReceiver(this);

                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        status = "Failed: Generic failure";
                        smsSent = false;
                        Log.i("SendSMS", "SMS failed");
                        smsState = 0;
                        btnAdd.setEnabled(true);
                        context.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        status = "Failed: Radio off";
                        smsSent = false;
                        smsState = 0;
                        btnAdd.setEnabled(true);
                        Log.i("SendSMS", "Radio is off");
                        context.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        status = "Failed: Null PDU";
                        smsState = 0;
                        smsSent = false;
                        btnAdd.setEnabled(true);
                        Log.i("SendSMS", "Null PDU");
                        context.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        status = "Failed: No Service";
                        smsState = 0;
                        smsSent = false;
                        btnAdd.setEnabled(true);
                        Log.i("SendSMS", "No Service");
                        context.unregisterReceiver(this);
                        break;
                    default:
                        break;
                }
            }

        }, new IntentFilter("Sent"), android.Manifest.permission.SEND_SMS, null);

        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent receivedIntent) {
                // Delivery success moves smsState to 2. A cancelled or any other result resets it
                // to 0 and re-enables the add button.
                switch (getResultCode()) {

                    case Activity.RESULT_OK:
                        Log.i("SendSMS", "SMS delivered");
                        smsState = 2;
                        break;

                    case Activity.RESULT_CANCELED:
                        Log.i("SendSMS", "Sms delivery failed");
                        btnAdd.setEnabled(true);
                        smsState = 0;
                        break;

                    default:
                        Log.i("SendSMS", "Cannot generate delivery report");
                        btnAdd.setEnabled(true);
                        smsState = 0;
                        break;
                }
            }

        }, new IntentFilter("Delivered"), android.Manifest.permission.SEND_SMS, null);
        // Sent last, once both receivers are in place; a null service center address uses the
        // device default.
        SmsManager.getDefault().sendTextMessage(phone, null, message, piSent, piDelivered);
    }

    // Handles the short code's reply to a range sent by SMS
    public void listenForReply() {
        // The reply arrives as this broadcast action, accepted only from senders holding
        // RECEIVE_SMS, with the sender in SENDER and the text in GETMSG.
        IntentFilter intentFilter = new IntentFilter("SmsMessage.intent1.MAIN");
        BroadcastReceiver broadcastReceiver;
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String sender = intent.getStringExtra("SENDER");
                // Messages from any other sender are ignored and leave this receiver registered
                // for the real reply.
                if (sender.equalsIgnoreCase(getString(R.string.shortCode))) {
                    String smsBody = intent.getStringExtra("GETMSG");
                    String[] lines = smsBody.split("\\r?\\n");
                    smsState = 2;
                    switch (lines[0]) {
                        // Reply "0" carries a range, a dealer and a message line. The message is
                        // toasted, and the dealer's row with exactly that range, the last one if
                        // several match, is saved with status 4.
                        case "0":
                            smsState = 4;
                            String range = lines[1];
                            String dealer = lines[2];
                            Log.i("Mobile", range);
                            Toast.makeText(context, lines[3], Toast.LENGTH_LONG).show();
                            SimRangeDB updateRange = null;
                            List<SimRangeDB> allRanges = new Select().from(SimRangeDB.class).where("Range_Dealer = ?", dealer).execute();
                            for (int a = 0; a < allRanges.size(); a++) {
                                if (allRanges.get(a).range.equals(range)) {
                                    updateRange = allRanges.get(a);
                                }
                            }
                            if (updateRange != null) {
                                updateRange.rangeStatus = smsState;
                                updateRange.rangeDealer = Integer.valueOf(dealer);
                                updateRange.save();
                            }

                            break;
                        // Reply "1" carries range, server id, dealer, created and modified dates.
                        // The matching row gets those values with status 3 and synced 1, and is
                        // appended to ranges so the list shows it.
                        case "1":
                            smsState = 3;
                            String rangeValue = lines[1];
                            String rangeId = lines[2];
                            String dealerId = lines[3];
                            String createdOn = lines[4];
                            String modifiedOn = lines[5];

                            SimRangeDB matchedRange = null;
                            // The query already filters by dealer and range, and the loop keeps
                            // the last matching row.
                            List<SimRangeDB> matchingRanges = new Select().from(SimRangeDB.class).where("Range_Dealer = ? AND Range = ?", dealerId, rangeValue).execute();
                            for (int a = 0; a < matchingRanges.size(); a++) {
                                if (matchingRanges.get(a).range.equals(rangeValue)) {
                                    matchedRange = matchingRanges.get(a);
                                }
                            }
                            if (matchedRange != null) {
                                matchedRange.rangeStatus = smsState;
                                matchedRange.rangeDealer = Integer.parseInt(dealerId);
                                matchedRange.rangeId = Integer.valueOf(rangeId);
                                matchedRange.rangeCreatedOn = createdOn;
                                matchedRange.rangeModifiedOn = modifiedOn;
                                matchedRange.rangeSynced = 1;
                                matchedRange.save();
                                ranges.add(matchedRange);
                                refreshAdapter(rangeAdapter);
                            }
                            break;
                        default:
                            break;
                    }
                    // Any reply from the short code ends the exchange: the add button comes back
                    // and the receiver unregisters, so one reply is handled per SMS.
                    btnAdd.setEnabled(true);
                    context.unregisterReceiver(this);
                }
            }
        };
        registerReceiver(broadcastReceiver, intentFilter, android.Manifest.permission.RECEIVE_SMS, null);
    }

}
