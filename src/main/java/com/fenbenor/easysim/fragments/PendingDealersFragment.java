/*
 * Lists the dealer forms that have not been submitted yet, read from the local database, in a
 * RecyclerView, and handles the per-row callbacks the adapter raises. onCreateView loads the rows
 * on the calling thread, builds the adapter on a worker thread and attaches it back on the UI
 * thread, and shows an empty message when the query returned nothing. Each click handler looks up
 * the row's view through the layout manager and reads the username shown in it. That username is
 * the key for opening the edit screen through AppSettings and for deleting the row from the
 * database and the adapter.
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
import com.fenbenor.easysim.EditDealer;
import com.fenbenor.easysim.R;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.adapter.PendingDealerAdapter;
import com.fenbenor.easysim.customViews.ExpandableLayout;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.fonts.RobotoTextView;

import java.util.List;

/**
 * Acts as its own adapter listener, so every row callback arrives here with the adapter position
 * of the tapped row.
 */
public class PendingDealersFragment extends Fragment implements PendingDealerAdapter.DealerItemListener {

    RecyclerView pendingList;
    FragmentActivity activity;
    View rootView;
    /**
     * The same list instance is handed to the adapter, so the adapter works on these rows.
     */
    List<DealerForm> dealers;
    /**
     * Size taken once when the view is created; it only decides whether the empty message is
     * shown.
     */
    int dealerCount;
    LinearLayout messageLayout;
    RobotoTextView messageView;
    /**
     * Holds this fragment so the anonymous Runnable below can pass it to the adapter, because
     * inside the Runnable "this" refers to the Runnable itself.
     */
    PendingDealerAdapter.DealerItemListener actionListener;
    LinearLayoutManager layoutManager;

    PendingDealerAdapter dealerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dealers = DealerForm.findNotSubmitted();
        dealerCount = dealers.size();
        rootView = inflater.inflate(R.layout.pending_customer_fragment, container, false);
        activity = getActivity();
        actionListener = this;
        pendingList = (RecyclerView) rootView.findViewById(R.id.rvPendingCustomerList);
        messageView = (RobotoTextView) rootView.findViewById(R.id.tvShowMessage);
        messageLayout = (LinearLayout) rootView.findViewById(R.id.llMessage);

        layoutManager = new LinearLayoutManager(activity);
        pendingList.setLayoutManager(layoutManager);
        pendingList.setHasFixedSize(false);

        // The adapter is built off the main thread, but setAdapter touches the view hierarchy, so
        // it is posted back to the UI thread.
        final Thread listThread = new Thread(new Runnable() {
            @Override
            public void run() {

                dealerAdapter = new PendingDealerAdapter(activity, dealers);
                dealerAdapter.setListener(actionListener);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        pendingList.setAdapter(dealerAdapter);
                    }
                });


            }
        });
        listThread.start();

        // Runs straight after the thread starts and does not wait for the adapter, because it
        // depends only on the count taken above.
        if (dealerCount == 0) {

            messageLayout.setVisibility(View.VISIBLE);
            messageView.setText("No Pending Dealers Found");

        }

        return rootView;
    }

    @Override
    public void onItemClick(int position) {
        // findViewByPosition returns only a child that is currently laid out, so the tapped row
        // must be on screen for the lookups below to find it.
        View view = layoutManager.findViewByPosition(position);
        // The inner lookup yields the id of the username view, so the outer lookup returns that
        // view again as the first match for that id in the row.
        RobotoTextView usernameView = (RobotoTextView) view.findViewById(view.findViewById(R.id.tvUsername).getId());
        AppHelper.logDebug("Username", usernameView.getText().toString());
        ExpandableLayout controlPanel = (ExpandableLayout) view.findViewById(R.id.llControls);
        controlPanel.toggleExpansion();
    }

    @Override
    public void onEditClick(int position) {
        View view = layoutManager.findViewByPosition(position);
        RobotoTextView usernameView = (RobotoTextView) view.findViewById(view.findViewById(R.id.tvUsername).getId());

        Intent edit = new Intent(activity, EditDealer.class);
        // The edit screen gets the username and the calling screen through AppSettings instead of
        // intent extras, so both are stored before startActivity.
        AppSettings.setDealerUsername(usernameView.getText().toString());
        AppSettings.setCallingScreen("PendingTask");

        AppHelper.logDebug("username", usernameView.getText() + "");
        startActivity(edit);

    }

    @Override
    public void onDeleteClick(final int position) {
        View view = layoutManager.findViewByPosition(position);
        // Final so the positive callback can still read the username after the dialog is shown.
        final RobotoTextView usernameView = (RobotoTextView) view.findViewById(view.findViewById(R.id.tvUsername).getId());
        AppHelper.logDebug("ID", usernameView.getText() + "");
        new MaterialDialog.Builder(activity)
                .title("Remove Dealer")
                .content("Do you want to permanently remove this dealer?")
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
                                    // The row is deleted in the database by username, then the
                                    // adapter drops the position captured when the dialog was
                                    // opened.
                                    DealerForm.deleteByUsername(usernameView.getText() + "");
                                    dealerAdapter.removeItem(position);
                                }
                            }

                ).show();
    }
}
