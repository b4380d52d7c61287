/*
 * Lists the SIM ranges that have not been submitted yet and lets the user expand, edit or delete
 * each row. Editing opens a dialog filled from the row's "lower-upper" text, lists the dealer's
 * synced and submitted ranges, and warns during typing when a 10-digit number falls in none of
 * them. On UPDATE the bounds are validated and sent through the Retrofit API, and on success the
 * server's record overwrites the local pending row before the PendingTask screen is started again.
 * onCreateView must run first, since it sets appHelper and preferences, which supply DEALERID,
 * TOKEN and the API the dialog and submit path rely on.
 */
package com.fenbenor.easysim.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import carbon.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.AppHelper;
import com.fenbenor.easysim.R;
import com.fenbenor.easysim.adapter.PendingSimRangeAdapter;
import com.fenbenor.easysim.customViews.ExpandableLayout;
import com.fenbenor.easysim.databaseModels.SimRangeDB;
import com.fenbenor.easysim.fonts.MaterialIconTextView;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.fenbenor.easysim.model.RangeRecord;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Acts as its own adapter listener, so row callbacks arrive here with the adapter position of the
 * tapped row.
 */
public class PendingSimRangesFragment extends Fragment implements PendingSimRangeAdapter.PendingSimRangeListener {

    RecyclerView rangeList;
    FragmentActivity activity;
    View rootView;
    /**
     * Shared with the adapter; deletes remove from this list and then notify the adapter of the
     * same position.
     */
    List<SimRangeDB> ranges;
    int rangeCount;
    LinearLayout messageLayout;
    RobotoTextView messageView;
    PendingSimRangeAdapter.PendingSimRangeListener actionListener;
    LinearLayoutManager layoutManager;
    SharedPreferences preferences;

    PendingSimRangeAdapter rangeAdapter;
    /**
     * Kept on the fragment rather than on the dialog, so the expanded state of the dealer's range
     * list carries over from one opened dialog to the next.
     */
    boolean rangeExpanded = false;
    AppHelper appHelper;
    /**
     * Set from the two text fields each time UPDATE is tapped.
     */
    String lowerBound, upperBound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ranges = SimRangeDB.findNotSubmitted();
        rangeCount = ranges.size();
        rootView = inflater.inflate(R.layout.pending_customer_fragment, container, false);
        activity = getActivity();
        actionListener = this;
        rangeList = (RecyclerView) rootView.findViewById(R.id.rvPendingCustomerList);
        messageView = (RobotoTextView) rootView.findViewById(R.id.tvShowMessage);
        messageLayout = (LinearLayout) rootView.findViewById(R.id.llMessage);

        layoutManager = new LinearLayoutManager(activity);
        rangeList.setLayoutManager(layoutManager);
        rangeList.setHasFixedSize(false);

        // The adapter is built off the main thread, and setAdapter is posted back to the UI thread
        // because it changes the view hierarchy.
        final Thread listThread = new Thread(new Runnable() {
            @Override
            public void run() {

                rangeAdapter = new PendingSimRangeAdapter(activity, ranges);
                rangeAdapter.setListener(actionListener);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        rangeList.setAdapter(rangeAdapter);
                    }
                });


            }
        });
        listThread.start();

        if (rangeCount == 0) {

            messageLayout.setVisibility(View.VISIBLE);
            messageView.setText("No Pending Ranges Found");

        }
        // Created at the end of onCreateView, so the dialog and submitRange can only be used after
        // the view exists.
        appHelper = new AppHelper(activity);
        preferences = appHelper.getPreferences();
        return rootView;
    }

    @Override
    public void onItemClick(int position) {
        View view = layoutManager.findViewByPosition(position);
        // The inner lookup yields the id of the range view, so the outer lookup returns that view
        // again as the first match for that id in the row.
        RobotoTextView rangeView = (RobotoTextView) view.findViewById(view.findViewById(R.id.tvRange).getId());
        AppHelper.logDebug("range", rangeView.getText().toString());
        ExpandableLayout controlPanel = (ExpandableLayout) view.findViewById(R.id.llControls);
        controlPanel.toggleExpansion();

    }

    @Override
    public void onEditClick(int position) {
        View view = layoutManager.findViewByPosition(position);
        final RobotoTextView rangeView = (RobotoTextView) view.findViewById(view.findViewById(R.id.tvRange).getId());
        // The text shown in the row, such as "9800000000-9800000099", is what the dialog splits
        // into its From and To fields.
        showRangeDialog(rangeView.getText().toString());
    }

    @Override
    public void onDeleteClick(final int position) {
        View view = layoutManager.findViewByPosition(position);
        final RobotoTextView rangeView = (RobotoTextView) view.findViewById(view.findViewById(R.id.tvRange).getId());

        new MaterialDialog.Builder(activity)
                .title("Remove Sim range")
                .content("Do you want to permanently remove this sim range?")
                .positiveText("YES")
                .negativeText("NO")

                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    materialDialog.dismiss();
                                    // The stored row is deleted by its range text, which is the
                                    // value shown in the tapped row.
                                    SimRangeDB.deleteByRange(rangeView.getText().toString());
                                    // The list drops the same position, so it shows what is stored.
                                    ranges.remove(position);
                                    rangeAdapter.notifyItemRemoved(position);
                                }
                            }

                ).show();

    }


    /**
     * The range must contain a "-", otherwise bounds[1] throws. Example: "9800000000-9800000099" fills
     * From with 9800000000 and To with 9800000099.
     */
    public void showRangeDialog(final String range) {

        // The dialog is shown before its views are looked up; findViewById works once
        // setContentView has run.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sim_range);
        dialog.show();

        final MaterialEditText fromEdit = (MaterialEditText) dialog.findViewById(R.id.etFrom);
        final MaterialEditText toEdit = (MaterialEditText) dialog.findViewById(R.id.etTo);
        final RobotoTextView myRangeView = (RobotoTextView) dialog.findViewById(R.id.tvMyRange);
        Button addButton = (Button) dialog.findViewById(R.id.btnAdd);
        carbon.widget.LinearLayout container = (carbon.widget.LinearLayout) dialog.findViewById(R.id.llContainer);
        final ExpandableLayout rangeExpandable = (ExpandableLayout) dialog.findViewById(R.id.exRange);
        final MaterialIconTextView chevronView = (MaterialIconTextView) dialog.findViewById(R.id.tvChevron);

        // The chevron starts from the remembered state so it matches the last choice made in an
        // earlier dialog.
        if (rangeExpanded) {
            chevronView.setText(appHelper.getResourceString(R.string.chevron_up));
        } else {
            chevronView.setText(appHelper.getResourceString(R.string.chevron_down));

        }

        // Tapping the header flips the remembered state and expands or collapses the range list to
        // match.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rangeExpanded) {
                    chevronView.setText(appHelper.getResourceString(R.string.chevron_down));
                    rangeExpandable.setExpanded(false);
                    rangeExpanded = false;

                } else {

                    chevronView.setText(appHelper.getResourceString(R.string.chevron_up));
                    rangeExpandable.setExpanded(true);
                    rangeExpanded = true;

                }
            }
        });

        // The dealer id comes from preferences, with "" as the default when none is stored.
        final List<SimRangeDB> rangesForDealer = SimRangeDB.findSyncedSubmittedByDealer(preferences.getString("DEALERID", ""));
        String rangeList = "";
        // Each range is followed by a newline; for stored ranges "a-b" and "c-d" the text becomes
        // "a-b\nc-d\n".
        for (int i = 0; i < rangesForDealer.size(); i++) {
            if (i < rangesForDealer.size()) {
                rangeList = rangeList + rangesForDealer.get(i).range + "\n";
            } else {
                rangeList = rangeList + rangesForDealer.get(i);
            }
        }
        String bounds[] = range.split("-");
        fromEdit.setText(bounds[0]);
        toEdit.setText(bounds[1]);
        myRangeView.setText(rangeList);
        // The add-range layout is reused, with its button relabelled UPDATE.
        addButton.setText("UPDATE");
        // Each list gathers one isBetween result per dealer range for a single check and is
        // emptied afterwards.
        final List<Boolean> fromValidator = new ArrayList<>(),
                toValidator = new ArrayList<>();
        // warn when a complete number lies outside every range of the dealer
        fromEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The check runs only when the field holds exactly 10 characters, once for every
                // key event that reaches the listener.
                if (fromEdit.getText().length() == 10) {

                    for (int i = 0; i < rangesForDealer.size(); i++) {
                        // Each dealer range is split on "-", so every stored range must have the
                        // form "lower-upper" with numeric parts.
                        Long lower = Long.valueOf(rangesForDealer.get(i).range.split("-")[0]);
                        Long upper = Long.valueOf(rangesForDealer.get(i).range.split("-")[1]);
                        fromValidator.add(appHelper.isBetween(Long.valueOf(fromEdit.getText().toString()), lower, upper));

                    }

                    // The error is set only when isBetween returned false for all of the dealer's
                    // ranges; with no ranges the list is empty and the error is always set.
                    if (!(fromValidator.contains(true))) {
                        fromEdit.setError("Entered number is outside of available range");

                    }
                    // Cleared so the next key event starts from an empty result list.
                    fromValidator.clear();
                }
                // Returning false leaves the key unconsumed, so the EditText still handles it.
                return false;
            }
        });

        // Same check as for the From field, applied to the To field.
        toEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The check runs only when the field holds exactly 10 characters, once for every
                // key event that reaches the listener.
                if (toEdit.getText().length() == 10) {

                    for (int i = 0; i < rangesForDealer.size(); i++) {
                        Long lower = Long.valueOf(rangesForDealer.get(i).range.split("-")[0]);
                        Long upper = Long.valueOf(rangesForDealer.get(i).range.split("-")[1]);
                        toValidator.add(appHelper.isBetween(Long.valueOf(toEdit.getText().toString()), lower, upper));

                    }

                    // The error is set only when isBetween returned false for all of the dealer's
                    // ranges, or when the dealer has no ranges.
                    if (!(toValidator.contains(true))) {
                        toEdit.setError("Entered number is outside of available range");

                    }
                    // Cleared so the next key event starts from an empty result list.
                    toValidator.clear();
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

        // This is the same button as addButton, now labelled UPDATE.
        dialog.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lowerBound = fromEdit.getText().toString();
                upperBound = toEdit.getText().toString();
                // Checks run in order: both fields short, From short, To short, then order. For
                // example, From "98000" with To "9800000099" flags only From, and From
                // "9800000100" with To "9800000099" shows the toast and clears both fields.
                if (lowerBound.length() < 10 && upperBound.length() < 10) {
                    fromEdit.setError("Mobile should be 10 characters in length");
                    toEdit.setError("Mobile should be 10 characters in length");

                } else if (lowerBound.length() < 10) {
                    fromEdit.setError("Mobile should be 10 characters in length");

                } else if (upperBound.length() < 10) {
                    toEdit.setError("Mobile should be 10 characters in length");

                } else if (Long.valueOf(lowerBound) > Long.valueOf(upperBound)) {
                    AppHelper.logDebug("Check", "inside last validation");
                    Toast.makeText(activity, "Lower range should be less than upper range", Toast.LENGTH_LONG).show();
                    fromEdit.setText("");
                    toEdit.setText("");
                } else {
                    // The bounds are joined back into the stored "lower-upper" form.
                    String dealerRange = lowerBound + "-" + upperBound;

                    // The dialog closes whether or not a network is available; without one only
                    // the network error is shown.
                    if (appHelper.isNetworkAvailable()) {
                        // The range the dialog opened with locates the stored row, and the edited
                        // range is the value that is sent.
                        submitRange(range, dealerRange);
                    } else {
                        appHelper.showNetworkError(activity);
                    }
                    dialog.dismiss();
                }

            }
        });

    }

    /**
     * The dealer id comes from the first stored row whose range equals the one the dialog opened
     * with, and the server's reply is written onto that row. An empty result makes get(0) throw.
     */
    public void submitRange(final String pendingRange, final String range) {
        // Not cancelable, so it stays up until the success or failure callback dismisses it.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(activity)
                .title("Submitting SIM range")
                .content("Please Wait")
                .progress(true, 0)
                .show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The request carries the stored TOKEN preference behind a "Token " prefix, with "" used
        // when none is stored.
        String token = "Token " + preferences.getString("TOKEN", "");
        // The API client is set up with the base URL before appHelper.api is used below.
        appHelper.initApi(appHelper.getResourceString(R.string.base_url));

        SimRangeDB sim = SimRangeDB.findByRange(pendingRange).get(0);

        // The dealer id sent is the one stored on the pending row, converted to a string.
        appHelper.api.submitRange(token, sim.rangeDealer.toString(), range, new Callback() {
            @Override
            public void success(Object object, Response response) {
                // Retrofit delivers the parsed body as an Object, which is cast to RangeRecord
                // here.
                saveRange((RangeRecord) object, response);
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                Log.i("Fail", error + "");
                // When the server replied, its body is read as raw bytes and formatted into the
                // error dialog; with no response at all, a generic connection message is shown.
                if (error.toString().length() > 0 && error.getResponse() != null) {


                    String strResponse = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                    new MaterialDialog.Builder(activity)
                            .title("Error")
                            .content(appHelper.formatErrorList(strResponse))
                            .positiveText("OK")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    new MaterialDialog.Builder(activity)
                            .title("Error")
                            .content("Connection Failed")
                            .positiveText("OK")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }

            // Writes the server's returned record onto the pending row, with status 3 and synced 1.
            public void saveRange(RangeRecord range, Response response) {
                sim.rangeId = range.getId();
                sim.range = range.getRange();
                sim.rangeDealer = range.getDealer();
                sim.rangeCreatedOn = range.getCreatedOn();
                sim.rangeModifiedOn = range.getModifiedOn();
                sim.rangeStatus = 3;
                sim.rangeSynced = 1;
                sim.save();

                progressDialog.dismiss();

                // Hides the empty-list message once a range has been saved.
                if (messageLayout.getVisibility() == View.VISIBLE) {
                    messageLayout.setVisibility(View.GONE);
                }

                // The PendingTask screen is started again by name as a new task, so the list is
                // rebuilt from the updated database.
                appHelper.startActivityByNameNewTask("PendingTask");

            }

        });
    }
}
