/*
 * Shows the locally stored forms that Form.findNotSubmitted returns, and acts as the adapter's
 * listener for taps on a row and on its edit and delete controls. Each handler finds the row's
 * view through the layout manager and reads the mobile number from its tvMobile text; that number
 * is the key linking a row to its Form. Tapping a row toggles its expandable control panel. Edit
 * stores the number and a screen marker in AppSettings and opens EditCustomer. Delete asks for
 * confirmation, then removes the Form by mobile number and drops the row from the adapter.
 */
package com.fenbenor.easysim.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.AppHelper;
import com.fenbenor.easysim.EditCustomer;
import com.fenbenor.easysim.R;
import com.fenbenor.easysim.adapter.PendingCustomerAdapter;
import com.fenbenor.easysim.customViews.ExpandableLayout;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.fonts.RobotoTextView;

import java.util.List;

public class PendingCustomerFragment extends Fragment implements PendingCustomerAdapter.PendingActionListener{

    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    PendingCustomerAdapter adapter;
    FragmentActivity activity;
    /**
     * The forms handed to the adapter; positions reported by the adapter index into this list.
     */
    List<Form> forms;
    RobotoTextView messageText;
    LinearLayout messageLayout;
    /**
     * Holds this fragment so the worker thread's Runnable can pass it to the adapter as the
     * listener.
     */
    PendingCustomerAdapter.PendingActionListener listener;
    /**
     * Read only at creation, to decide whether the empty message is shown.
     */
    int formCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        forms = Form.findNotSubmitted();
        formCount = forms.size();
        rootView = inflater.inflate(R.layout.pending_customer_fragment, container, false);
        activity = getActivity();
        listener = this;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvPendingCustomerList);
        messageText = (RobotoTextView) rootView.findViewById(R.id.tvShowMessage);
        messageLayout = (LinearLayout) rootView.findViewById(R.id.llMessage);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // The listener is set before the adapter is attached on the UI thread, so the first rows
        // drawn already report their clicks here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                adapter = new PendingCustomerAdapter(activity, forms);
                adapter.setListener(listener);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        }).start();

        // Checked only once, so the message stays hidden even when deletes later leave the list
        // empty.
        if(formCount == 0){
            messageLayout.setVisibility(View.VISIBLE);
            messageText.setText("No Pending Customers Found");
        }

        return rootView;
    }

    @Override
    public void onItemClick(int position) {
        // findViewByPosition only returns rows that are currently laid out; a row that was just
        // clicked is one of them.
        View v = layoutManager.findViewByPosition(position);
        int id = v.findViewById(R.id.tvMobile).getId();
        RobotoTextView mobile = (RobotoTextView) v.findViewById(id);
        AppHelper.logDebug("Mobile", mobile.getText().toString());

        // Each row carries its own control panel, so the toggle expands or collapses just this
        // row.
        ExpandableLayout controlPanel = (ExpandableLayout) v.findViewById(R.id.llControls);

        controlPanel.toggleExpansion();
    }

    @Override
    public void onEditClick(int position) {
        View v = layoutManager.findViewByPosition(position);
        int id = v.findViewById(R.id.tvMobile).getId();
        RobotoTextView mobile = (RobotoTextView) v.findViewById(id);

        Intent intent = new Intent(activity, EditCustomer.class);
        // Nothing goes into the Intent itself. The customer's mobile number and the "PendingTask"
        // marker travel through static AppSettings values, set before the activity starts.
        com.fenbenor.easysim.Utils.AppSettings.setCustomerMobile(mobile.getText().toString());
        com.fenbenor.easysim.Utils.AppSettings.setCallingScreen("PendingTask");
        AppHelper.logDebug("mobile", mobile.getText() + "");
        startActivity(intent);
    }

    @Override
    public void onDeleteClick(final int position) {
        View v = layoutManager.findViewByPosition(position);
        int id = v.findViewById(R.id.tvMobile).getId();
        // Declared final so the dialog callback can reach it. Its text is read when the user
        // confirms, not now.
        final RobotoTextView mobile = (RobotoTextView) v.findViewById(id);
        AppHelper.logDebug("ID", mobile.getText() + "");
        new MaterialDialog.Builder(activity)
                .title("Remove Customer")
                .content("Do you want to permanently remove this customer?")
                .positiveText("YES")
                .negativeText("NO")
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

                        // Deletes from storage by the same mobile number the row displays.
                        Form.deleteByMobile(mobile.getText() + "");

                        // Uses the position captured when the delete control was tapped, before
                        // the dialog opened.
                        adapter.removeAt(position);
                    }
                })
                .show();
    }
}
