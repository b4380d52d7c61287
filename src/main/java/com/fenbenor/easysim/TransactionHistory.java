/*
 * Activity listing the logged-in dealer's transactions. Rows come from the local TransactionDB
 * table. loadTransactions fetches the dealer's sales from the API and upserts them into that table
 * in one database transaction, then refills the shared list in place so the adapter redraws. On
 * create it fetches only when the table has no rows for the dealer: it shows a progress panel
 * while fetching, or a no-history message when offline. After that, a pull-to-refresh triggers the
 * fetch.
 */
package com.fenbenor.easysim;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import carbon.widget.FloatingActionButton;
import carbon.widget.ProgressBar;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.adapter.TransactionAdapter;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.TransactionDB;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.fenbenor.easysim.model.Sale;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TransactionHistory extends BaseActivity {

    TransactionAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is refilled in place rather than
     * replaced.
     */
    List<TransactionDB> transactions;
    int transactionCount;

    @Bind(R.id.llMessage)LinearLayout llMessage;
    @Bind(R.id.btnAdd) FloatingActionButton btnAdd;
    @Bind(R.id.rvCustomerList) RecyclerView rvTransactionList;
    @Bind(R.id.srlSync) SwipeRefreshLayout srlSync;
    @Bind(R.id.tvShowMessage)RobotoTextView tvShowMessage;

    @Bind(R.id.tvProgressMessage)
    RobotoTextView tvProgressMessage;
    @Bind(R.id.pdLoadCustomer)
    ProgressBar pdLoadCustomer;

    @Bind(R.id.llProgress)
    LinearLayout llProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session=new AppHelper(this.getApplicationContext());
        session.applyLanguage(getBaseContext());
        setContentView(R.layout.customer);
        ButterKnife.bind(this);
        initDrawer();
        preferences=session.getPreferences();

        // get(0) assumes a DealerForm row exists for the stored username; with none it throws
        // IndexOutOfBoundsException.
        transactions=TransactionDB.findByDealer(DealerForm.findByUsername(AppSettings.getDealerUsername()).get(0).dealerId.toString());
        transactionCount= transactions.size();
        adapter = new TransactionAdapter(getApplicationContext(),transactions);
        rvTransactionList.setAdapter(adapter);
        rvTransactionList.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(this);
        rvTransactionList.setLayoutManager(layoutManager);

        srlSync.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull re-reads the dealer id and runs the same fetch as on create; the
                // spinner is stopped by stopRefreshing in both callbacks.
                loadTransactions(DealerForm.findByUsername(AppSettings.getDealerUsername()).get(0).dealerId.toString(), false);
            }
        });

        srlSync.setColorSchemeResources(R.color.primary, R.color.danger, R.color.success);

        // A fetch on create happens only when no local rows exist; otherwise the cached rows are
        // shown, and only a manual refresh contacts the server.
        if(TransactionDB.findByDealer(DealerForm.findByUsername(AppSettings.getDealerUsername()).get(0).dealerId.toString()).size()==0) {

            if(session.isNetworkAvailable()) {
                llProgress.setVisibility(View.VISIBLE);
                tvProgressMessage.setText(R.string.getting_history);
                loadTransactions(DealerForm.findByUsername(AppSettings.getDealerUsername()).get(0).dealerId.toString(), true);
            }
            else
            {
                // Offline with no cached rows, the message panel replaces the list.
                llMessage.setVisibility(View.VISIBLE);
                tvShowMessage.setText(R.string.no_history);

            }
        }
        btnAdd.setVisibility(View.GONE);


    }

    /**
     * Asynchronous: returns at once, and the success or failure callback later updates the views
     * and the shared list.
     */
    public void loadTransactions(String dealerId, boolean isFromCreate)
    {

        // Builds the authorization header from the saved TOKEN preference; with none saved, the
        // header is just "Token ".
        final String header ="Token "+ preferences.getString("TOKEN","");

        session.initApi(session.getResourceString(R.string.base_url));
        session.api.getTransactionHitory(header, dealerId, new Callback<List<Sale>>() {
            @Override
            public void success(List<Sale> transactionList, Response response) {

                llProgress.setVisibility(View.GONE);
                // Reverses the server's list in place, so rows are saved, and new ones inserted,
                // in the opposite of the order they arrived.
                Collections.reverse(transactionList);

                // All upserts share one database transaction; if any save throws, endTransaction
                // runs without setTransactionSuccessful and the whole batch is rolled back.
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = 0; i < transactionList.size(); i++) {

                        // Upsert keyed on transaction_id: a matching row is updated, otherwise a
                        // new row is created, so repeated fetches don't duplicate rows.
                        TransactionDB trDb = new Select().from(TransactionDB.class).where("transaction_id =? ", transactionList.get(i).getId().toString()).executeSingle();
                        if (trDb != null) {

                            trDb.transactionId = transactionList.get(i).getId();
                            trDb.transactionDate = transactionList.get(i).getDate();
                            trDb.transactionAmount = transactionList.get(i).getAmount();
                            trDb.transactionDealer = transactionList.get(i).getDealer();
                            // Bill fields are copied only when a bill is present; an existing row
                            // keeps its earlier bill values if the new sale has none.
                            if (transactionList.get(i).getBill() != null) {
                                trDb.billId = transactionList.get(i).getBill().getId();
                                trDb.billDate = transactionList.get(i).getBill().getDate();
                                trDb.simCount = transactionList.get(i).getBill().getSimCount();
                                trDb.commissionRate = transactionList.get(i).getBill().getCommissionRate();
                                trDb.fineRate = transactionList.get(i).getBill().getFineRate();
                                trDb.fineCount = transactionList.get(i).getBill().getFineCount();
                            }


                            trDb.save();
                        } else {
                            TransactionDB saleModel = new TransactionDB();
                            saleModel.transactionId = transactionList.get(i).getId();
                            saleModel.transactionDate = transactionList.get(i).getDate();
                            saleModel.transactionAmount = transactionList.get(i).getAmount();
                            saleModel.transactionDealer = transactionList.get(i).getDealer();
                            if (transactionList.get(i).getBill() != null) {
                                saleModel.billId = transactionList.get(i).getBill().getId();
                                saleModel.billDate = transactionList.get(i).getBill().getDate();
                                saleModel.simCount = transactionList.get(i).getBill().getSimCount();
                                saleModel.commissionRate = transactionList.get(i).getBill().getCommissionRate();
                                saleModel.fineRate = transactionList.get(i).getBill().getFineRate();
                                saleModel.fineCount = transactionList.get(i).getBill().getFineCount();
                            }

                            saleModel.save();
                        }

                    }

                    ActiveAndroid.setTransactionSuccessful();

                } finally {
                    ActiveAndroid.endTransaction();

                }

                AppHelper.logDebug("T", transactionList.size() + "");
                // An empty response leaves the displayed rows untouched and only shows the
                // no-history panel.
                if (transactionList.size() > 0) {
                    llMessage.setVisibility(View.GONE);
                    stopRefreshing();
                    // Clearing and refilling the same list, then notifying, keeps the adapter's
                    // reference valid; the rows come back from the table, not from the response.
                    transactions.clear();

                    transactions.addAll(TransactionDB.findByDealer(dealerId));
                    adapter.notifyDataSetChanged();
                } else {
                  stopRefreshing();
                    llMessage.setVisibility(View.VISIBLE);
                    tvShowMessage.setText(R.string.no_history);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure both panels and the refresh spinner are cleared and a snackbar
                // reports the failure; the no-history message returns only if the dealer has no
                // local rows.
                llMessage.setVisibility(View.GONE);
                llProgress.setVisibility(View.GONE);

                stopRefreshing();
                Snackbar.make(coordinatorLayout,R.string.request_failed,Snackbar.LENGTH_SHORT).show();
                if(TransactionDB.findByDealer(DealerForm.findByUsername(AppSettings.getDealerUsername()).get(0).dealerId.toString()).size()==0)
                {
                    llMessage.setVisibility(View.VISIBLE);
                    tvShowMessage.setText(R.string.no_history);
                }
            }


        });
    }
    /**
     * Stops the pull-to-refresh spinner; called from both API callbacks.
     */
    public void stopRefreshing() {

        srlSync.setRefreshing(false);

    }
}
