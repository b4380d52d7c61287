/*
 * Shows the locally stored dealers in a list, keeps them in step with the server, and runs actions
 * on single dealers. A pull to refresh calls syncDealers, which chooses either a full paged list
 * or a list changed since a date. Each page callback drops obsolete entries and saves the rest on
 * a new thread. It then deletes the obsolete ones and either requests the next page from pageList
 * or calls appendDealers to reload the screen list from the database. The page field is the cursor
 * these calls share, and row actions find the dealer by the username shown in the row.
 */
package com.fenbenor.easysim;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import carbon.widget.FloatingActionButton;
import carbon.widget.ProgressBar;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.adapter.DealerAdapter;
import com.fenbenor.easysim.customViews.ExpandableLayout;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.TransactionDB;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.fenbenor.easysim.model.Sale;
import com.fenbenor.easysim.model.UserPage;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * As the adapter's DealerActionListener, registered in onCreate with adapter.setListener, each
 * callback takes a row position p and reads that row's views through layoutManager.
 */
public class Dealer extends BaseActivity implements DealerAdapter.DealerActionListener {

    /**
     * ButterKnife.bind in onCreate fills these nine fields from the layout set just before it;
     * they are null until that call.
     */
    @Bind(R.id.btnAdd)
    FloatingActionButton btnAdd;
    @Bind(R.id.etFilter)
    MaterialEditText etFilter;
    @Bind(R.id.llMessage)
    LinearLayout llMessage;
    @Bind(R.id.pdLoadCustomer)
    ProgressBar pdLoadCustomer;
    @Bind(R.id.rvCustomerList)
    RecyclerView rvCustomerList;
    @Bind(R.id.srlSync)
    SwipeRefreshLayout srlSync;
    @Bind(R.id.tvShowMessage)
    RobotoTextView tvShowMessage;
    @Bind(R.id.tvProgressMessage)
    RobotoTextView tvProgressMessage;
    @Bind(R.id.llProgress)
    LinearLayout llProgress;
    /**
     * This list holds the dealers shown on screen. It is refilled from the database after each
     * sync and handed to the adapter through refreshAdapter.
     */
    List<DealerForm> dealers;
    /**
     * Holds the pdLoading bar of the row whose payment or history action was tapped last;
     * fetchTransactionHistory's callbacks hide whichever bar it holds when the reply arrives.
     */
    ProgressBar progressBar;
    DealerAdapter adapter;

    /**
     * Collects the save chains started by the list callbacks so onPause can cancel them together.
     */
    CompositeSubscription subscriptions;
    /**
     * Page numbers from the latest reply in loadDealersByDate or loadAllDealers; the last entry is
     * the final page, and pageList.get(page) gives the page that follows page.
     */
    List<Integer> pageList;

    /**
     * Size of the screen list as of onCreate or the last successful loadFirstPage; appendDealers
     * does not update it.
     */
    int dealerCount;
    /**
     * Page number sent by loadDealersByDate and loadAllDealers. It starts at 1, moves through
     * pageList while a sync pages on, and returns to 1 in appendDealers or when a page fails;
     * loadFirstPage always sends 1 and leaves it unchanged.
     */
    int page = 1;

    /**
     * Runs on a btnAdd tap through the binder's debounced listener, and starts AddDealer 435 ms
     * later through a Handler made on the main thread, so the start also happens on that thread.
     */
    @OnClick(R.id.btnAdd)
    public void openAddDealer() {
        final Intent intent = new Intent(getApplicationContext(), AddDealer.class);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        }, 435);
    }

    /**
     * ButterKnife.bind must come after setContentView because it looks the views up in that
     * layout, and the adapter setup below needs the bound rvCustomerList.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        session = new AppHelper(getApplicationContext());
        subscriptions = new CompositeSubscription();
        session.applyLanguage(getBaseContext());
        setContentView(R.layout.customer);
        ButterKnife.bind(this);
        initDrawer();
        preferences = session.getPreferences();

        // The stored order is reversed for display; appendDealers ends with the same reversal, so
        // both paths show rows in the same order.
        dealers = DealerForm.findSyncedSubmitted();
        Collections.reverse(dealers);
        dealerCount = dealers.size();
        // The adapter starts with this list; refreshAdapter later hands it whatever list the
        // dealers field holds through replaceDealers.
        adapter = new DealerAdapter(getApplicationContext(), dealers);
        rvCustomerList.setAdapter(adapter);
        rvCustomerList.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(this);
        rvCustomerList.setLayoutManager(layoutManager);

        // The spinner started by the pull is stopped by hideRefreshing when a sync ends or a page
        // fails, or straight away by syncDealers when offline.
        srlSync.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncDealers();
            }
        });

        srlSync.setColorSchemeResources(R.color.primary, R.color.danger, R.color.success);
        adapter.setListener(Dealer.this);

        // With no synced records stored, only the first page is fetched and the full-screen
        // progress is shown; offline, the empty message appears instead. When records exist
        // nothing is fetched until the user pulls to refresh.
        if (DealerForm.findSyncedSubmitted().size() == 0) {
            if (session.isNetworkAvailable()) {
                llProgress.setVisibility(View.VISIBLE);
                tvProgressMessage.setText(R.string.getting_dealer);
                loadFirstPage();
            } else {
                llMessage.setVisibility(View.VISIBLE);
                tvShowMessage.setText(R.string.no_dealer);
            }
        }

    }

    /**
     * Cancels the save chains still registered, so their main-thread step (deleting obsolete rows,
     * paging on, refreshing the list) does not run after the pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
        }
    }


    /**
     * Requests one page of up to 200 dealers changed relative to the given date, in ascending
     * order. The pages after the first are requested with the same date.
     */
    public void loadDealersByDate(String date) {
        // The request sends the stored TOKEN after a Token prefix, and the API client is rebuilt
        // from base_url before the call; the other requests here do the same.
        String token = "Token " + preferences.getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));
        // page is read when the call is made, so the page sent is the one onListPrepared set
        // before calling back in.
        session.api.listDealerByDate(token, date, "200", "" + page, "asc", new Callback<UserPage>() {
            @Override
            public void success(UserPage userPage, Response response) {
                onListSuccess(userPage, response);
            }

            public void onListSuccess(UserPage userPage, Response response) {
                Log.i("Dealer", "Success");
                List<UserPage.User> obsoleteDealers = new ArrayList<UserPage.User>();
                List<UserPage.User> dealers = userPage.getData();
                pageList = userPage.getPageRange();

                // Obsolete entries are collected first and removed in a second loop; removing
                // inside an index-forward loop would skip the entry after each removal.
                for (int i = 0; i < dealers.size(); i++) {
                    if (dealers.get(i).getObsolete()) {
                        obsoleteDealers.add(dealers.get(i));
                    }
                }
                for (int p = 0; p < obsoleteDealers.size(); p++) {
                    dealers.remove(obsoleteDealers.get(p));
                }

                // The page was requested ascending, so after this reversal it is held in
                // descending order.
                Collections.reverse(dealers);
                // The local dealers list shadows the screen list field, hence Dealer.this. The
                // field is cleared on every page and stays empty while later pages load, until
                // appendDealers refills it from the database.
                Dealer.this.dealers.clear();
                // Save on a new thread, then handle the result on the main thread
                Subscription subscription = Observable.<List<UserPage.User>>create(subscriber -> persistAndEmit(dealers, subscriber))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> onListPrepared(obsoleteDealers, dealers, result));

                // Registering the chain lets onPause cancel it before onListPrepared runs.
                subscriptions.add(subscription);

            }

            // Runs on the new thread. saveDealers writes every non-obsolete dealer before the list
            // is emitted, so onListPrepared runs only after they are stored.
            private void persistAndEmit(List<UserPage.User> dealers, Subscriber<? super List<UserPage.User>> subscriber) {
                Dealer.this.saveDealers(dealers);
                subscriber.onNext(dealers);
            }

            // Runs on the main thread after the save; items is the same list as dealers, emitted
            // by persistAndEmit. Obsolete dealers are deleted by id, then paging either continues
            // with the same date or ends in appendDealers.
            public void onListPrepared(List<UserPage.User> obsoleteDealers, List<UserPage.User> dealers, List<UserPage.User> items) {
                if (obsoleteDealers.size() > 0) {
                    for (int q = 0; q < obsoleteDealers.size(); q++) {
                        AppHelper.logDebug("Obsolete data", "" + obsoleteDealers.get(q).getId());
                        DealerForm.deleteById(obsoleteDealers.get(q).getId().toString());
                    }
                }

                // Keep fetching until the last page of the server's page range is reached
                if (page < pageList.get(pageList.size() - 1)) {
                    // With a page range of [1, 2, 3] and page 1, the next request uses page 2.
                    // Fetching stops once page reaches 3, the last entry. Each page keeps the date.
                    page = pageList.get(page);
                    // Each page's callback starts the next request, so paging runs as a chain of
                    // callbacks rather than a loop.
                    loadDealersByDate(date);
                } else {
                    // Only the last page's list reaches appendDealers; it decides the empty
                    // message there, while the rows shown come from the database reload.
                    appendDealers(dealers);
                }

            }

            // A failed page stops the refresh spinner and the next sync starts at page 1. Pages
            // saved before it stay stored, and no message is shown.
            @Override
            public void failure(RetrofitError error) {
                Log.i("List Dealer", error.toString());
                page = 1;
                hideRefreshing();
            }
        });
    }

    /**
     * Follows the same page flow as loadDealersByDate but without a date. It differs in three
     * ways: the screen list is not cleared, the empty message is set after every page, and the
     * next page is requested through syncDealers.
     */
    public void loadAllDealers() {
        String token = "Token " + preferences.getString("TOKEN", "");

        session.initApi(session.getResourceString(R.string.base_url));
        session.api.listDealer(token, "200", "" + page, "asc", new Callback<UserPage>() {
            @Override
            public void success(UserPage userPage, Response response) {
                onListSuccess(userPage, response);
            }

            public void onListSuccess(UserPage userPage, Response response) {

                Log.i("Dealer", "Success");
                final List<UserPage.User> obsoleteDealers = new ArrayList<UserPage.User>();
                final List<UserPage.User> dealers = userPage.getData();
                pageList = userPage.getPageRange();

                for (int i = 0; i < dealers.size(); i++) {
                    AppHelper.logDebug("A ", "" + i);
                    if (dealers.get(i).getObsolete()) {
                        AppHelper.logDebug("B ", "" + i);
                        obsoleteDealers.add(dealers.get(i));
                    }
                }
                for (int p = 0; p < obsoleteDealers.size(); p++) {
                    dealers.remove(obsoleteDealers.get(p));
                }

                Collections.reverse(dealers);

                Subscription subscription = Observable.<List<UserPage.User>>create(subscriber -> persistAndEmit(dealers, subscriber))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> onListPrepared(obsoleteDealers, dealers, result));

                subscriptions.add(subscription);
            }

            private void persistAndEmit(List<UserPage.User> dealers, Subscriber<? super List<UserPage.User>> subscriber) {
                Dealer.this.saveDealers(dealers);
                subscriber.onNext(dealers);
            }

            public void onListPrepared(List<UserPage.User> obsoleteDealers, List<UserPage.User> dealers, List<UserPage.User> items) {
                if (obsoleteDealers.size() > 0) {
                    for (int q = 0; q < obsoleteDealers.size(); q++) {
                        DealerForm.deleteById(obsoleteDealers.get(q).getId().toString());
                    }
                }
                // Set from this page alone; appendDealers sets it again from the last page when
                // paging ends.
                if (dealers.size() > 0) {
                    llMessage.setVisibility(View.GONE);
                } else {
                    llMessage.setVisibility(View.VISIBLE);
                    tvShowMessage.setText(R.string.no_dealer);
                }

                if (page < pageList.get(pageList.size() - 1)) {
                    page = pageList.get(page);
                    // With page now above 1, syncDealers calls loadDealersByDate with an empty
                    // date once synced records exist, or loadAllDealers again while none do.
                    // Offline at that moment, it stops the spinner and page keeps its advanced
                    // value.
                    syncDealers();
                } else {
                    appendDealers(dealers);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("List Dealer", error.toString());
                page = 1;
                hideRefreshing();
            }
        });
    }

    /**
     * Chooses the request for the current page. With nothing stored, the full list is fetched.
     * When synced records exist, page 1 is requested by the dealerModifiedOn of the last
     * findSyncedSubmitted entry and later pages by an empty date. With only unsynced records
     * stored, the full list is fetched.
     */
    public void syncDealers() {
        if (session.isNetworkAvailable()) {
            List<DealerForm> formSynced = DealerForm.findSyncedSubmitted();
            List<DealerForm> formUnsynced = DealerForm.findUnsyncedSubmitted();

            if (formSynced.size() + formUnsynced.size() == 0) {
                loadAllDealers();
            } else {
                if (formUnsynced.size() > 0) {
                    String date = "";
                    if (formSynced.size() > 0) {
                        // On the first page the date comes from the last synced form's
                        // dealerModifiedOn. Later pages of a full-list sync send an empty date.
                        if (page == 1) {
                            // Both branches read the same last entry, so a single synced record is
                            // handled like many.
                            if (formSynced.size() == 1) {
                                date = formSynced.get(formSynced.size() - 1).dealerModifiedOn;
                            } else {
                                date = formSynced.get(formSynced.size() - 1).dealerModifiedOn;
                            }
                        } else {
                            date = "";
                        }
                        loadDealersByDate(date);
                    } else {
                        loadAllDealers();
                    }
                } else {
                    // Reaching here means no unsynced records and a nonzero total, so formSynced
                    // has at least one entry for get(size - 1) to read.
                    String date = "";
                    if (page == 1) {
                        date = formSynced.get(formSynced.size() - 1).dealerModifiedOn;
                    } else {
                        date = "";
                    }
                    loadDealersByDate(date);
                }
            }

        } else {
            // The error is shown and the spinner stopped, but page keeps its value, so a sync
            // stopped between pages continues at that page on the next pull.
            session.showNetworkError(Dealer.this);
            srlSync.setRefreshing(false);

        }
    }


    /**
     * Fetches page 1 only, with no use of the page field or the page range, for a first open with
     * no stored dealers. It never calls appendDealers, so page is not reset and the refresh
     * spinner is not touched.
     */
    public void loadFirstPage() {
        String token = "Token " + preferences.getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));
        session.api.listDealer(token, "200", "1", "asc", new Callback<UserPage>() {
            @Override
            public void success(UserPage userPage, Response response) {
                onListSuccess(userPage, response);
            }

            public void onListSuccess(UserPage userPage, Response response) {

                Log.i("Dealer", "Success");
                // The full-screen progress is hidden as soon as a reply arrives, before the save
                // starts.
                llProgress.setVisibility(View.GONE);
                final List<UserPage.User> obsoleteDealers = new ArrayList<UserPage.User>();
                final List<UserPage.User> dealers = userPage.getData();

                for (int i = 0; i < dealers.size(); i++) {
                    if (dealers.get(i).getObsolete()) {
                        obsoleteDealers.add(dealers.get(i));
                    }
                }
                for (int p = 0; p < obsoleteDealers.size(); p++) {
                    dealers.remove(obsoleteDealers.get(p));
                }

                Collections.reverse(dealers);

                Subscription subscription = Observable.<List<UserPage.User>>create(subscriber -> persistAndEmit(dealers, subscriber))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> onListPrepared(obsoleteDealers, dealers, result));

                subscriptions.add(subscription);
            }

            private void persistAndEmit(List<UserPage.User> dealers, Subscriber<? super List<UserPage.User>> subscriber) {
                Dealer.this.saveDealers(dealers);
                subscriber.onNext(dealers);
            }

            public void onListPrepared(List<UserPage.User> obsoleteDealers, List<UserPage.User> dealers, List<UserPage.User> items) {
                if (obsoleteDealers.size() > 0) {
                    for (int q = 0; q < obsoleteDealers.size(); q++) {
                        DealerForm.deleteById(obsoleteDealers.get(q).getId().toString());
                    }
                }
                if (dealers.size() > 0) {
                    llMessage.setVisibility(View.GONE);
                    // The field is replaced with a fresh query, not added to, and refreshAdapter
                    // reads the field, so the adapter receives this new list; unlike onCreate, it
                    // is not reversed here.
                    Dealer.this.dealers = DealerForm.findSyncedSubmitted();
                    refreshAdapter(adapter);
                    dealerCount = Dealer.this.dealers.size();

                } else {
                    llMessage.setVisibility(View.VISIBLE);
                    tvShowMessage.setText(R.string.no_dealer);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                llProgress.setVisibility(View.GONE);

                // The empty message depends on Form's synced submitted records, not DealerForm's;
                // when Form has some, the screen shows neither rows nor an error.
                if (Form.findSyncedSubmitted().size() == 0) {
                    llMessage.setVisibility(View.VISIBLE);
                    tvShowMessage.setText(R.string.no_dealer);
                }

            }
        });
    }

    /**
     * Passes the dealers field, not a parameter, to the given adapter and then redraws every row,
     * so callers must set the field first.
     */
    public void refreshAdapter(DealerAdapter adapter) {
        adapter.replaceDealers(dealers);
        adapter.notifyDataSetChanged();

    }

    public void hideRefreshing() {
        srlSync.setRefreshing(false);
    }

    @Override
    public void onItemClick(int p) {
        // p must be a row that is currently laid out, since findViewByPosition returns null
        // otherwise. The username text shown in the row is the key that every row action uses.
        View itemView = layoutManager.findViewByPosition(p);
        // Looking up the id of the tvUsername view finds the same view as R.id.tvUsername.
        RobotoTextView username = (RobotoTextView) itemView.findViewById(itemView.findViewById(R.id.tvUsername).getId());
        AppHelper.logDebug("Toggle Controls", username.getText().toString());

        ExpandableLayout llControls = (ExpandableLayout) itemView.findViewById(R.id.llControls);
        // Only the row's control strip expands or collapses; no data changes.
        llControls.toggleExpansion();
    }

    @Override
    public void onViewClick(int p) {
        View itemView = layoutManager.findViewByPosition(p);
        RobotoTextView username = (RobotoTextView) itemView.findViewById(itemView.findViewById(R.id.tvUsername).getId());
        AppHelper.logDebug("Username", "" + username.getText());
        // DealerDetails receives the username through AppSettings.setDealerUsername, not through
        // the Intent.
        Intent intent = new Intent(getApplicationContext(), DealerDetails.class);
        AppSettings.setDealerUsername(username.getText().toString());
        AppHelper.logDebug("USERNAME", "" + username.getText());
        startActivity(intent);
    }

    /**
     * Hands the username to SimRange through AppSettings before startActivity, as onViewClick does
     * for DealerDetails.
     */
    @Override
    public void onSimRangeClick(int p) {
        View itemView = layoutManager.findViewByPosition(p);
        RobotoTextView username = (RobotoTextView) itemView.findViewById(itemView.findViewById(R.id.tvUsername).getId());
        AppHelper.logDebug("Username", "" + username.getText());
        Intent intent = new Intent(getApplicationContext(), SimRange.class);
        AppSettings.setDealerUsername(username.getText().toString());
        AppHelper.logDebug("USERNAME", "" + username.getText());
        startActivity(intent);
    }

    /**
     * The matching records are found before the dialog opens, and OK uses the first match's
     * dealerId, so findByUsername must return at least one record or get(0) throws. The local
     * dealers list shadows the screen list field.
     */
    @Override
    public void onDeleteClick(final int p) {
        View itemView = layoutManager.findViewByPosition(p);
        RobotoTextView username = (RobotoTextView) itemView.findViewById(itemView.findViewById(R.id.tvUsername).getId());

        AppHelper.logDebug("Dealer Username", "" + username.getText());
        final List<DealerForm> dealers = DealerForm.findByUsername(username.getText().toString());
        new MaterialDialog.Builder(this)
                .title(R.string.remove_dealer)
                .content(R.string.remove_dealer_body)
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
                        // The network is checked when OK is tapped; offline, nothing is deleted
                        // and only the error is shown.
                        if (session.isNetworkAvailable()) {
                            removeDealer(dealers.get(0).dealerId.toString(), p);

                        } else {
                            session.showNetworkError(Dealer.this);
                        }
                    }
                })
                .show();

    }

    /**
     * Passes the username to EditDealer through AppSettings, like onViewClick.
     */
    @Override
    public void onEditClick(int p) {
        View itemView = layoutManager.findViewByPosition(p);
        RobotoTextView username = (RobotoTextView) itemView.findViewById(itemView.findViewById(R.id.tvUsername).getId());
        Intent intent = new Intent(getApplicationContext(), EditDealer.class);
        AppSettings.setDealerUsername(username.getText().toString());
        AppHelper.logDebug("username", "" + username.getText());
        startActivity(intent);
    }

    /**
     * The row's pdLoading bar is stored in the progressBar field and shown while
     * fetchTransactionHistory runs.
     */
    @Override
    public void onMakePaymentClick(int p) {
        View itemView = layoutManager.findViewByPosition(p);
        View username = itemView.findViewById(R.id.tvUsername);
        View pdLoad = itemView.findViewById(R.id.pdLoading);
        RobotoTextView tvUsername = (RobotoTextView) itemView.findViewById(username.getId());
        progressBar = (ProgressBar) itemView.findViewById(pdLoad.getId());

        AppHelper.logDebug("Dealer Username", "" + tvUsername.getText());

        if (session.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            // The dealer id comes from the first DealerForm with this username; its stored
            // transactions are refreshed before the payment dialog opens.
            fetchTransactionHistory(DealerForm.findByUsername(tvUsername.getText().toString()).get(0).dealerId.toString());
        } else {
            session.showNetworkError(Dealer.this);
        }
    }

    /**
     * Stores the row's bar in progressBar without showing it; the username reaches
     * TransactionHistory through AppSettings.
     */
    @Override
    public void onTransactionHistoryClick(int p) {
        View itemView = layoutManager.findViewByPosition(p);
        View username = itemView.findViewById(R.id.tvUsername);
        View pdLoad = itemView.findViewById(R.id.pdLoading);
        RobotoTextView tvUsername = (RobotoTextView) itemView.findViewById(username.getId());
        progressBar = (ProgressBar) itemView.findViewById(pdLoad.getId());

        AppHelper.logDebug("Dealer Username", "" + tvUsername.getText());
        Intent intent = new Intent(getApplicationContext(), TransactionHistory.class);
        AppSettings.setDealerUsername(tvUsername.getText().toString());
        startActivity(intent);
    }

    /**
     * The progress dialog cannot be closed by back or outside taps, so it stays until the server
     * replies. p is the position captured when delete was tapped. On success the local record is
     * deleted and row p removed; on failure both stay and a Snackbar reports the error.
     */
    public void removeDealer(final String dealerId, final int p) {
        final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.removing_dealer)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        String token = "Token " + preferences.getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));
        session.api.deleteDealer(token, dealerId, new Callback<UserPage>() {
            @Override
            public void success(UserPage dealerAdd, Response response) {
                onRemoved(dealerAdd, response);
            }

            public void onRemoved(UserPage dealerAdd, Response response) {
                progressDialog.dismiss();
                DealerForm.deleteById(dealerId);
                adapter.removeAt(p);
                Snackbar.make(coordinatorLayout, R.string.dealer_removed, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                Snackbar.make(coordinatorLayout, R.string.dealer_remove_error, Snackbar.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The due shown is the int sum of transactionAmount over this dealer's stored transactions:
     * stored amounts 500 and 250 show 750, and no transactions show 0. Pay closes the dialog and
     * calls submitPayment only when the network is up; offline, the dialog stays open.
     */
    public void showPaymentDialog(final String dealerId) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_make_payment);
        dialog.show();

        List<TransactionDB> transactions = TransactionDB.findByDealer(dealerId);
        int due = 0;
        for (int i = 0; i < transactions.size(); i++) {
            due += transactions.get(i).transactionAmount;
        }

        RobotoTextView tvDue = (RobotoTextView) dialog.findViewById(R.id.tvDue);
        final MaterialEditText etPayment = (MaterialEditText) dialog.findViewById(R.id.etPayment);
        tvDue.setText("" + due);

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text gives the no-amount error, and text that parses to 0, such as 0 or
                // 000, gives the invalid-amount error. The text must parse as an int, since
                // Integer.parseInt throws NumberFormatException for anything else.
                if (etPayment.getText().length() > 0) {
                    if (Integer.parseInt(etPayment.getText().toString()) == 0) {
                        etPayment.setError(getString(R.string.invalid_amount_error));

                    } else {
                        // The raw text is passed on and parsed again in submitPayment.
                        String amount = etPayment.getText().toString();
                        if (session.isNetworkAvailable()) {
                            dialog.dismiss();
                            submitPayment(amount, dealerId);
                        } else {
                            session.showNetworkError(Dealer.this);
                        }
                    }
                } else {
                    etPayment.setError(getString(R.string.no_amount_error));

                }

            }
        });

    }

    /**
     * Downloads this dealer's sales and upserts each into TransactionDB by transaction_id in one
     * ActiveAndroid transaction. It then opens the payment dialog, whose due total is summed from
     * those stored rows.
     */
    public void fetchTransactionHistory(final String dealerId) {
        String token = "Token " + preferences.getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));
        session.api.getTransactionHitory(token, dealerId, new Callback<List<Sale>>() {
            @Override
            public void success(List<Sale> sales, Response response) {
                onHistorySuccess(sales, response);
            }

            public void onHistorySuccess(List<Sale> sales, Response response) {
                progressBar.setVisibility(View.GONE);
                // Each sale is matched on its own id, so the reversal changes only the order in
                // which rows are written.
                Collections.reverse(sales);
                // endTransaction in finally commits only if setTransactionSuccessful was reached.
                // An exception inside the loop discards every write from this reply, and the
                // payment dialog then does not open.
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = 0; i < sales.size(); i++) {
                        TransactionDB transactionDB = new Select()
                                .from(TransactionDB.class).where("transaction_id =? ", sales.get(i).getId().toString())
                                .executeSingle();
                        if (transactionDB != null) {
                            transactionDB.transactionId = sales.get(i).getId();
                            transactionDB.transactionDate = sales.get(i).getDate();
                            transactionDB.transactionAmount = sales.get(i).getAmount();
                            transactionDB.transactionDealer = sales.get(i).getDealer();
                            // Bill fields are written only when the sale has a bill; without one,
                            // an existing row keeps its earlier bill values.
                            if (sales.get(i).getBill() != null) {
                                transactionDB.billId = sales.get(i).getBill().getId();
                                transactionDB.billDate = sales.get(i).getBill().getDate();
                                transactionDB.simCount = sales.get(i).getBill().getSimCount();
                                transactionDB.commissionRate = sales.get(i).getBill().getCommissionRate();
                                transactionDB.fineRate = sales.get(i).getBill().getFineRate();
                                transactionDB.fineCount = sales.get(i).getBill().getFineCount();
                            }
                            transactionDB.save();
                        } else {
                            TransactionDB addedTransaction = new TransactionDB();
                            addedTransaction.transactionId = sales.get(i).getId();
                            addedTransaction.transactionDate = sales.get(i).getDate();
                            addedTransaction.transactionAmount = sales.get(i).getAmount();
                            addedTransaction.transactionDealer = sales.get(i).getDealer();
                            if (sales.get(i).getBill() != null) {
                                addedTransaction.billId = sales.get(i).getBill().getId();
                                addedTransaction.billDate = sales.get(i).getBill().getDate();
                                addedTransaction.simCount = sales.get(i).getBill().getSimCount();
                                addedTransaction.commissionRate = sales.get(i).getBill().getCommissionRate();
                                addedTransaction.fineRate = sales.get(i).getBill().getFineRate();
                                addedTransaction.fineCount = sales.get(i).getBill().getFineCount();
                            }
                            addedTransaction.save();
                        }
                    }
                    ActiveAndroid.setTransactionSuccessful();

                } finally {
                    ActiveAndroid.endTransaction();
                }
                // Runs after the transaction has ended, so the dialog's due total includes this
                // reply's sales.
                showPaymentDialog(dealerId);
            }

            @Override
            public void failure(RetrofitError error) {
                // Only the bar is hidden and a Snackbar shown; no dialog opens and stored
                // transactions are unchanged.
                progressBar.setVisibility(View.GONE);
                Snackbar.make(coordinatorLayout, R.string.request_failed, Snackbar.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * amount is the text already checked by the payment dialog, parsed to an int for the request.
     * On success the returned sale is stored as a new TransactionDB row with no lookup for an
     * existing one. A dialog then shows the amount followed by the payment_made text.
     */
    public void submitPayment(final String amount, final String dealerId) {
        final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.making_payment)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        String token = "Token " + preferences.getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));
        session.api.submitPayment(token, dealerId, Integer.parseInt(amount), new Callback<Sale>() {
            @Override
            public void success(Sale sale, Response response) {
                onPaymentSuccess(sale, response);
            }

            public void onPaymentSuccess(Sale sale, Response response) {
                TransactionDB transactionDB = new TransactionDB();
                transactionDB.transactionId = sale.getId();
                transactionDB.transactionDate = sale.getDate();
                transactionDB.transactionAmount = sale.getAmount();
                transactionDB.transactionDealer = sale.getDealer();
                if (sale.getBill() != null) {
                    transactionDB.billId = sale.getBill().getId();
                    transactionDB.billDate = sale.getBill().getDate();
                    transactionDB.simCount = sale.getBill().getSimCount();
                    transactionDB.commissionRate = sale.getBill().getCommissionRate();
                    transactionDB.fineRate = sale.getBill().getFineRate();
                    transactionDB.fineCount = sale.getBill().getFineCount();
                }
                transactionDB.save();
                progressDialog.dismiss();
                new MaterialDialog.Builder(Dealer.this)
                        .title(R.string.success)
                        .content(amount + getString(R.string.payment_made))
                        .positiveText(R.string.button_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                // A reply with a body has its server error list formatted and shown. No response,
                // or one without a body, shows the connection-failed message.
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    // The body bytes are decoded with the platform default charset, and
                    // formatErrorList turns them into the dialog text.
                    String json = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                    new MaterialDialog.Builder(Dealer.this)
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
                    new MaterialDialog.Builder(Dealer.this)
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
     * Ends a sync. The synced submitted records are added to the screen list on a background
     * thread. Then, on the main thread, the empty message is set, the list reversed, the spinner
     * stopped, the rows redrawn and the view scrolled to the top. The list is added to, not
     * replaced: after loadDealersByDate it was cleared, while after loadAllDealers it still holds
     * its earlier rows.
     */
    public void appendDealers(final List<UserPage.User> items) {
        page = 1; // the sync has reached the last page: the next one starts again at page 1
        new AsyncTask() {
            protected Object doInBackground(Object[] params) {
                return queryDealers((Void[]) params);
            }

            protected void onPostExecute(Object object) {
                this.onQueryFinished((String) object);
            }

            protected String queryDealers(Void[] params) {
                AppHelper.logDebug("Dealerform size","" + dealers.size());

                for (int i = 0; i < DealerForm.findSyncedSubmitted().size(); i++) {
                    dealers.add(DealerForm.findSyncedSubmitted().get(i));
                }
                AppHelper.logDebug("Finished", "Query");
                return null;
            }

            // The empty message follows items, the last page's non-obsolete dealers, not the
            // reloaded list.
            protected void onQueryFinished(String result) {
                super.onPostExecute(result);
                if (items.size() > 0) {
                    llMessage.setVisibility(View.GONE);
                } else {
                    llMessage.setVisibility(View.VISIBLE);
                    tvShowMessage.setText(R.string.no_dealer);
                }

                // Reversed after the reload to match the order onCreate shows.
                Collections.reverse(dealers);
                hideRefreshing();
                refreshAdapter(adapter);
                layoutManager.scrollToPosition(0);
            }
        }.execute(new Void[]{null, null, null});
    }

    /**
     * Upserts each server dealer into DealerForm by Dealer_ID: an existing row is overwritten
     * field by field, otherwise a new row is made with the same fields. It runs on the new thread
     * started by each list callback, and each row is saved on its own with no enclosing
     * transaction.
     */
    public void saveDealers(final List<UserPage.User> items) {
        for (int i = 0; i < items.size(); i++) {
            DealerForm.findById(items.get(i).getId().toString());
            // A null result from executeSingle means no stored row has this id, so the else branch
            // creates one.
            DealerForm dealerForm = new Select().from(DealerForm.class).where("Dealer_ID =? ", items.get(i).getId().toString()).executeSingle();
            if (dealerForm != null) {
                dealerForm.dealerId = items.get(i).getId();
                dealerForm.dealerUsername = items.get(i).getUsername();
                dealerForm.dealerFirstName = items.get(i).getFirstName();
                dealerForm.dealerLastName = items.get(i).getLastName();
                dealerForm.dealerEmail = items.get(i).getEmail();
                dealerForm.dealerIsStaff = items.get(i).getIsStaff();
                dealerForm.dealerActive = items.get(i).getIsActive();
                dealerForm.dealerJoinedOn = items.get(i).getDateJoined();
                dealerForm.dealerMobile = items.get(i).getPhone();
                dealerForm.dealerAddress = items.get(i).getAddress();
                dealerForm.dealerSkipVerification = items.get(i).getSkipVerification();
                dealerForm.dealerRate = items.get(i).getRate();
                dealerForm.dealerMposBalanceActual = items.get(i).getMposBalance();
                dealerForm.dealerMinimumBalance = items.get(i).getMinimumBalance();
                dealerForm.dealerIsPos = items.get(i).getIsPos();
                // The dealerModifiedOn stored here is what syncDealers later sends as the date for
                // page 1.
                dealerForm.dealerModifiedOn = items.get(i).getModifiedOn();
                dealerForm.dealerOwner = items.get(i).getOwner();
                dealerForm.dealerAgentId = items.get(i).getAgentId();
                dealerForm.dealerAgentType = items.get(i).getAgentType();
                dealerForm.dealerNtcCommission = items.get(i).getNtcCommission();
                dealerForm.dealerNcellCommission = items.get(i).getNcellCommission();
                dealerForm.dealerFormStatus = 3;
                dealerForm.dealerSynced = 1;
                dealerForm.save();
            } else {
                DealerForm dealerFormNew = new DealerForm();
                dealerFormNew.dealerId = items.get(i).getId();
                dealerFormNew.dealerUsername = items.get(i).getUsername();
                dealerFormNew.dealerFirstName = items.get(i).getFirstName();
                dealerFormNew.dealerLastName = items.get(i).getLastName();
                dealerFormNew.dealerEmail = items.get(i).getEmail();
                dealerFormNew.dealerIsStaff = items.get(i).getIsStaff();
                dealerFormNew.dealerActive = items.get(i).getIsActive();
                dealerFormNew.dealerJoinedOn = items.get(i).getDateJoined();
                dealerFormNew.dealerMobile = items.get(i).getPhone();
                dealerFormNew.dealerAddress = items.get(i).getAddress();
                dealerFormNew.dealerSkipVerification = items.get(i).getSkipVerification();
                dealerFormNew.dealerRate = items.get(i).getRate();
                dealerFormNew.dealerMposBalanceActual = items.get(i).getMposBalance();
                dealerFormNew.dealerMinimumBalance = items.get(i).getMinimumBalance();
                dealerFormNew.dealerIsPos = items.get(i).getIsPos();
                dealerFormNew.dealerModifiedOn = items.get(i).getModifiedOn();
                dealerFormNew.dealerOwner = items.get(i).getOwner();
                dealerFormNew.dealerAgentId = items.get(i).getAgentId();
                dealerFormNew.dealerAgentType = items.get(i).getAgentType();
                dealerFormNew.dealerNtcCommission = items.get(i).getNtcCommission();
                dealerFormNew.dealerNcellCommission = items.get(i).getNcellCommission();
                dealerFormNew.dealerFormStatus = 3;
                dealerFormNew.dealerSynced = 1;
                dealerFormNew.save();
            }
        }

    }

}
