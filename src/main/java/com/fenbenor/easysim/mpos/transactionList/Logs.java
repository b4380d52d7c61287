/*
 * Displays a paged list of transaction logs fetched from the server, with a filter panel for
 * dealer, status, action type, search text and a date range. onCreate binds the views, starts a
 * request for page 1 when the network is up, fills the spinners from local tables and installs a
 * scroll listener that asks for further pages. The unfiltered loaders (loadFirstPage,
 * loadNextPage, refreshLogs) upsert each row into LogDB and add it to the shared logs list that
 * the adapter shows, while the filtered loaders (loadFilteredLogs, loadMoreFilteredLogs) build
 * rows in memory only. The fields filtered, currentPage, lastPage and loadingPage are shared by
 * every loader and decide which loader scrolling calls, and whether it calls one at all.
 */
package com.fenbenor.easysim.mpos.transactionList;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.fenbenor.easysim.AppHelper;
import com.fenbenor.easysim.BaseActivity;
import com.fenbenor.easysim.R;
import com.fenbenor.easysim.customViews.ExpandableLayout;
import com.fenbenor.easysim.databaseModels.CurrentPage;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.MposAction;
import com.fenbenor.easysim.databaseModels.MposState;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.fenbenor.easysim.model.TransactionPage;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Logs extends BaseActivity implements BaseActivity.MyListListener {
    /**
     * The picker's year, month and day for each end of the date range. Month is zero-based, as
     * Calendar and the picker supply it, so every displayed string adds 1.
     */
    int fromYear;
    int toYear;
    int fromMonth;
    int toMonth;
    int fromDay;
    int toDay;
    AppHelper appHelper;
    LinearLayoutManager layoutManager;
    @Bind(R.id.btnAdd)
    FloatingActionButton btnAdd;
    @Bind(R.id.btnCancel)
    Button btnCancel;
    @Bind(R.id.btnOk)
    Button btnOk;
    /**
     * logs is the list the adapter displays. The loaders add to it or clear it in place, while
     * refreshLogs points it at a new list read from LogDB.
     */
    LogListAdapter logAdapter;
    List<LogDB> logs;
    int totalCount;
    @Bind(R.id.etFilter)
    MaterialEditText etFilter;
    @Bind(R.id.etSearch)
    MaterialEditText etSearch;
    /**
     * Page range reported by the server. Its last entry is taken as lastPage.
     */
    List<Integer> pageNumbers;
    @Bind(R.id.llControls)
    ExpandableLayout llControls;
    @Bind(R.id.llExpense)
    LinearLayout llExpense;
    @Bind(R.id.llIncome)
    LinearLayout llIncome;
    @Bind(R.id.llIncomeTable)
    LinearLayout llIncomeTable;
    @Bind(R.id.llMessage)
    LinearLayout llMessage;
    @Bind(R.id.llProgress)
    LinearLayout llProgress;
    @Bind(R.id.navigation_view)
    NavigationView navigationView;
    @Bind(R.id.pdLoadCustomer)
    ProgressBar pdLoadCustomer;
    @Bind(R.id.pdTopProgressBar)
    ProgressBar pdTopProgressBar;
    List<User> users;
    @Bind(R.id.rvCustomerList)
    RecyclerView rvCustomerList;
    String fromDate;
    @Bind(R.id.spActionType)
    Spinner spActionType;
    @Bind(R.id.spDealer)
    Spinner spDealer;
    @Bind(R.id.spStatus)
    Spinner spStatus;
    @Bind(R.id.srlSync)
    SwipeRefreshLayout srlSync;
    String toDate;
    @Bind(R.id.tvExpense)
    RobotoTextView tvExpense;
    @Bind(R.id.tvFromDate)
    RobotoTextView tvFromDate;
    @Bind(R.id.tvIncome)
    RobotoTextView tvIncome;
    @Bind(R.id.tvProfit)
    RobotoTextView tvProfit;
    @Bind(R.id.tvProgressMessage)
    RobotoTextView tvProgressMessage;
    @Bind(R.id.tvShowMessage)
    RobotoTextView tvShowMessage;
    @Bind(R.id.tvToDate)
    RobotoTextView tvToDate;
    String spareFilterA;
    String spareFilterB;
    String spareFilterC;
    String spareFilterD;
    String spareFilterE;
    int pageCursorF = 1;
    int pageCursorG = 1;
    /**
     * Page number sent with each list request. It is reset to 1 by a swipe refresh and by a new
     * filter, and recomputed from logs.size() by the two paging loaders.
     */
    int currentPage = 1;
    /**
     * Rows per request, also the divisor in the next-page arithmetic. Example: 250 rows held gives
     * ceil(2.5) + 1 = 4.
     */
    int pageSize = 100;
    /**
     * Highest page the server reports. Scroll paging only runs while lastPage > 1 and currentPage
     * <= lastPage. The unfiltered value is kept as a string under the preference "LASTPAGE".
     */
    int lastPage = 1;
    /**
     * Each label list starts with a placeholder that has no matching value, so spinner position p
     * maps to values.get(p - 1). Example: position 2 picks actionValues.get(1), the second
     * action's id.
     */
    List<String> actionLabels = new ArrayList<>();
    List<String> statusLabels = new ArrayList<>();
    List<String> actionValues = new ArrayList<>();
    List<String> statusValues = new ArrayList<>();
    /**
     * Only usernames are kept for dealers. filterList turns the selected username back into a
     * dealer id with a database lookup.
     */
    List<String> dealerLabels = new ArrayList<>();
    List<MposAction> actions = new ArrayList<>();
    /**
     * Decides whether scroll paging calls loadNextPage or loadMoreFilteredLogs. Set by filterList,
     * cleared by flushList and by a refresh that replaces the list.
     */
    boolean filtered = false;
    /**
     * Set when the From picker is opened. It tells filterList to parse both date labels into
     * fromDate and toDate.
     */
    boolean dateFilterSet = false;
    /**
     * Keeps showNetworkErrorDialog from stacking dialogs while scroll events keep arriving
     * offline.
     */
    boolean networkErrorShown = false;
    /**
     * Set while a next page is being fetched, so scrolling on meanwhile asks for it only once.
     */
    boolean loadingPage = false;
    /**
     * Filter values are sent to the server exactly as stored here. filterList clears them before
     * reading the inputs, so a placeholder spinner selection or an empty search sends nothing.
     */
    String searchText = "";
    String statusFilter = "";
    String actionFilter = "";
    String dealerFilter = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppHelper is created first because the language, preferences, API client and network
        // checks all come from it. The language is applied before setContentView, so it is in
        // place before the layout is inflated.
        appHelper = new AppHelper(getApplicationContext());
        appHelper.applyLanguage(getBaseContext());
        setContentView(R.layout.customer);
        initDrawer();
        preferences = appHelper.getPreferences();
        // Binding has to follow setContentView so that the views it looks up already exist.
        ButterKnife.bind(this);

        if(preferences.contains("LASTPAGE")){
            // The stored value is a page number written with toString, so parseInt reads it back
            // as written.
            lastPage = Integer.parseInt(preferences.getString("LASTPAGE",""));
        }

        // When online, the cached rows are removed. If LogDB then reads as empty, the progress
        // panel is shown and page 1 is requested. Offline, nothing here runs and the list is read
        // from whatever LogDB holds.
        if(appHelper.isNetworkAvailable()){
            LogDB.deleteAll();
            if(LogDB.findAllByDateDesc().size() == 0){
                if(appHelper.isNetworkAvailable()){
                    llProgress.setVisibility(View.VISIBLE);
                    tvProgressMessage.setText(R.string.getting_logs);
                    loadFirstPage();
                }else{
                    llMessage.setVisibility(View.VISIBLE);
                    tvShowMessage.setText(R.string.no_log);
                }
            }else{
                showProfit(logs);
            }
        }

        // loadFirstPage's callback adds rows to logs. Retrofit delivers the callback on the main
        // thread after onCreate has finished, so this assignment is already in place when the
        // callback runs.
        logs = LogDB.findAllByDateDesc();

        totalCount = logs.size();
        // Registers this activity as the list listener, whose onMyListRequested toggles the filter
        // panel.
        setMyListHandler(this);

        // The adapter is built on the same list instance as logs, so in-place changes to logs
        // appear after a notifyDataSetChanged.
        logAdapter = new LogListAdapter(getApplicationContext(),logs);
        rvCustomerList.setAdapter(logAdapter);
        rvCustomerList.setHasFixedSize(false);

        layoutManager = new LinearLayoutManager(this);
        rvCustomerList.setLayoutManager(layoutManager);

        btnAdd.setImageResource(R.mipmap.ic_arrow_upward_white_24dp);
        // A swipe resets currentPage to 1 so refreshLogs fetches the first page. Offline, the
        // spinner is stopped at once and the network error is shown.
        srlSync.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(appHelper.isNetworkAvailable()){
                    currentPage = 1;
                    refreshLogs();
                }else{
                    stopRefreshing();
                    appHelper.showNetworkError(Logs.this);
                }

            }
        });
        srlSync.setColorSchemeResources(R.color.primary, R.color.danger, R.color.success);

        users = User.getAllUsers();
        // The two nested small tags shrink the hint by two steps.
        etSearch.setHint(Html.fromHtml("<small><small>"+appHelper.getResourceString(R.string.searchHint)+"</small></small>"));



        // Action, dealer and status spinners each get a placeholder at position 0. filterList
        // treats position 0 as "no filter".
        actions = MposAction.findAll();
        actionLabels.add("-- Action --");
        for(int i=0; i<actions.size(); i++){
            actionLabels.add(actions.get(i).mposActionName);
            actionValues.add(""+actions.get(i).mposActionId);
        }

        List<DealerForm> dealers = DealerForm.findAll();
        List<MposState> states = MposState.findAll();


        dealerLabels.add("-- Dealer --");
        statusLabels.add("-- Status --");

        for(int i=0; i<dealers.size(); i++){
            dealerLabels.add(dealers.get(i).dealerUsername);
        }

        for(int i=0; i<states.size(); i++){
            statusLabels.add(states.get(i).mposStateName);
            statusValues.add(""+states.get(i).mposStateId);
        }
        ArrayAdapter<String> spTypeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, actionLabels);

        ArrayAdapter<String> spStatusAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, statusLabels);

        ArrayAdapter<String> spDealerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, dealerLabels);



        spActionType.setAdapter(spTypeAdapter);
        spDealer.setAdapter(spDealerAdapter);
        spStatus.setAdapter(spStatusAdapter);

        // Both pickers and both labels start at today, so filterList always finds a "y-m-d" string
        // in each label.
        initDateFields();

        // The income table is shown unconditionally. showProfitOnly later hides its income and
        // expense rows for staff users.
        llIncomeTable.setVisibility(View.VISIBLE);


        // Paging fires only on downward scrolls with more than 10 items, once the last item is
        // visible. Example: 100 items, first visible position 92 and 8 visible gives 92 + 8 >=
        // 100, so the next page is requested. The two branches differ only in the loader they
        // call.
        rvCustomerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if(dy>0){
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (!filtered) {
                        if (totalItemCount > 10) {
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                if (appHelper.isNetworkAvailable()) {
                                    if (lastPage > 1) {
                                        // loadingPage stops a second request while one is in
                                        // flight. Once currentPage passes lastPage, only the
                                        // footer is hidden.
                                        if (currentPage <= lastPage && !loadingPage) {
                                            loadNextPage();
                                        } else {
                                            logAdapter.setShowFooter(false);
                                        }
                                    } else {
                                        logAdapter.setShowFooter(false);
                                    }
                                } else {
                                    logAdapter.setShowFooter(false);
                                    // The dialog guard keeps repeated scroll events from opening
                                    // more than one error dialog while offline.
                                    showNetworkErrorDialog();
                                }
                            }
                        }
                    } else {
                        if (totalItemCount > 10) {
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                if (appHelper.isNetworkAvailable()) {
                                    if (lastPage > 1) {
                                        if (currentPage <= lastPage && !loadingPage) {
                                            // The filters stored by the last filterList are passed
                                            // again, so appended pages match the first filtered
                                            // page.
                                            loadMoreFilteredLogs(searchText, statusFilter, actionFilter, dealerFilter, fromDate, toDate);
                                        } else {
                                            logAdapter.setShowFooter(false);
                                        }
                                    } else {
                                        logAdapter.setShowFooter(false);
                                    }
                                } else {
                                    logAdapter.setShowFooter(false);
                                    showNetworkErrorDialog();
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    @OnClick(R.id.btnAdd) public void gotoTop(){
        rvCustomerList.smoothScrollToPosition(0);

    }

    /**
     * Requests page currentPage in "asc" order. On success, each row is upserted into LogDB inside
     * one transaction and added to logs, the last page is saved, and the list and profit are
     * shown. On failure, the progress panel is hidden.
     */
    public void loadFirstPage(){
        // The authorization value is "Token " followed by the stored token, or by an empty string
        // if none is saved.
        String token = "Token "+preferences.getString("TOKEN","");
        appHelper.initApi(appHelper.getResourceString(R.string.base_url));
        appHelper.api.listLog(token,""+pageSize, ""+currentPage, "asc",new Callback<TransactionPage>() {
            @Override
            public void success(TransactionPage transactionPage, retrofit.client.Response response) {
                handleLogs(transactionPage, response);
            }

            @Override
            public void failure(RetrofitError error) {
                AppHelper.logDebug("Checkpoint failed", "1");
                AppHelper.logDebug("error", error.getMessage());
                llProgress.setVisibility(View.GONE);
                // After a failure, the "no log" message is shown only when
                // Form.findSyncedSubmitted returns nothing.
                if(Form.findSyncedSubmitted().size() == 0){
                    llMessage.setVisibility(View.VISIBLE);
                    tvShowMessage.setText(R.string.no_log);
                }

            }

            public void handleLogs(TransactionPage transactionPage, Response response){
                llProgress.setVisibility(View.GONE);
                List<TransactionPage.Transaction> log = transactionPage.getData();
                // The last entry of the page range becomes lastPage. It is also stored as a string
                // so that onCreate and flushList can restore it later.
                pageNumbers = transactionPage.getPageRange();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("LASTPAGE", pageNumbers.get(pageNumbers.size()-1).toString());
                editor.apply();
                lastPage = pageNumbers.get(pageNumbers.size()-1);
                // All upserts run in one ActiveAndroid transaction. endTransaction sits in
                // finally, so an exception thrown before setTransactionSuccessful leaves the batch
                // uncommitted.
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = 0; i < log.size(); i++) {
                        // Rows are matched by server id in the USSD_Log_Id column, so a repeated
                        // id updates its row instead of adding one. Either branch still appends
                        // the row to logs.
                        LogDB storedLog = new Select()
                                .from(LogDB.class)
                                .where("USSD_Log_Id =? ", log.get(i).getId().toString())
                                .executeSingle();
                        if(storedLog!=null){
                            storedLog.logId = log.get(i).getId();
                            storedLog.toDealerId = log.get(i).getTo();
                            if(log.get(i).getContact() != null) {
                                storedLog.contact = Long.parseLong(log.get(i).getContact().toString());
                            }
                            storedLog.action = log.get(i).getAction();
                            storedLog.sync = 1;
                            storedLog.byDealerId = log.get(i).getBy();
                            // When the recipient's full name is empty, the contact is shown in its
                            // place.
                            if (log.get(i).getToFullName().length() > 0)
                                storedLog.toFullname = log.get(i).getToFullName();
                            else
                                storedLog.toFullname = log.get(i).getContact().toString();
                            storedLog.byFullname = log.get(i).getByFullName();
                            storedLog.date = log.get(i).getDate();
                            storedLog.stateName = log.get(i).getState();
                            storedLog.amountActual = log.get(i).getAmount();
                            storedLog.modifiedOn = log.get(i).getModifiedOn();
                            // Income or expense is decided against the first stored user. If that
                            // user is the sender, the amount is expense; if the receiver, income;
                            // otherwise both are "0.00". Example: user id 7 with by = 7 sets
                            // expense to the amount and income to "0.00".
                            if (users.get(0).userId.equals(log.get(i).getBy())) {
                                storedLog.expenseAmount = log.get(i).getAmount();
                                storedLog.incomeAmount = "0.00";
                            } else if (users.get(0).userId.equals(log.get(i).getTo())) {
                                storedLog.expenseAmount = "0.00";
                                storedLog.incomeAmount = log.get(i).getAmount();
                            } else {
                                storedLog.expenseAmount = "0.00";
                                storedLog.incomeAmount = "0.00";
                            }

                            storedLog.byBalance = log.get(i).getByBalance();
                            storedLog.toBalance = log.get(i).getToBalance();
                            storedLog.byIsStaff = log.get(i).getByIsStaff();
                            storedLog.toIsSuperDealer = log.get(i).getToIsSuperdealer();
                            // Profit is a page-level value from the response's extra block, copied
                            // into every row. showProfit reads it back from the first row.
                            storedLog.profit = transactionPage.getExtra().getProfit();
                            storedLog.save();
                            logs.add(storedLog);
                        }else{
                            LogDB newLog = new LogDB();
                            newLog.logId = log.get(i).getId();
                            newLog.toDealerId = log.get(i).getTo();
                            if(log.get(i).getContact() != null) {
                                newLog.contact = Long.parseLong(log.get(i).getContact().toString());
                            }
                            newLog.action = log.get(i).getAction();
                            newLog.sync = 1;
                            newLog.byDealerId = log.get(i).getBy();

                            if (log.get(i).getToFullName().length() > 0)
                                newLog.toFullname = log.get(i).getToFullName();
                            else
                                newLog.toFullname = log.get(i).getContact().toString();

                            newLog.byFullname = log.get(i).getByFullName();
                            newLog.date = log.get(i).getDate();
                            newLog.stateName = log.get(i).getState();
                            newLog.amountActual = log.get(i).getAmount();
                            newLog.modifiedOn = log.get(i).getModifiedOn();
                            if (users.get(0).userId.equals(log.get(i).getBy())) {
                                newLog.expenseAmount = log.get(i).getAmount();
                                newLog.incomeAmount = "0.00";
                            } else if (users.get(0).userId.equals(log.get(i).getTo())) {
                                newLog.expenseAmount = "0.00";
                                newLog.incomeAmount = log.get(i).getAmount();
                            } else {
                                newLog.expenseAmount = "0.00";
                                newLog.incomeAmount = "0.00";
                            }
                            newLog.byBalance = log.get(i).getByBalance();
                            newLog.toBalance = log.get(i).getToBalance();
                            newLog.byIsStaff = log.get(i).getByIsStaff();
                            newLog.toIsSuperDealer = log.get(i).getToIsSuperdealer();
                            newLog.profit = transactionPage.getExtra().getProfit();
                            newLog.save();

                            logs.add(newLog);
                        }


                    }
                    // The log page counter is reset to 1, and its row is created if none exists
                    // yet.
                    List<CurrentPage> pages = CurrentPage.findAll();
                    if(pages.size()>0){
                        pages.get(0).logPage = 1;
                        pages.get(0).save();
                    }else{
                        CurrentPage page = new CurrentPage();
                        page.logPage = 1;
                        page.save();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                // An empty page shows the "no log" message instead of the list. totalCount is only
                // updated when rows arrived.
                if(log.size() > 0) {
                    llMessage.setVisibility(View.GONE);
                    showLogs(logAdapter);
                    totalCount = logs.size();
                }else{
                    llMessage.setVisibility(View.VISIBLE);
                    tvShowMessage.setText(R.string.no_log);
                }
            }
        });
    }



    /**
     * Loads the page after those already held: ceil(size / pageSize) + 1. With 100 rows it is
     * page 2, and 101 to 200 rows give 3, so a short last page is not asked for again.
     */
    public void loadNextPage(){
        // Page that follows the logs already loaded
        currentPage = (int) Math.ceil((logs.size()/(double) pageSize)) + 1;
        // Set before the request so that scroll events arriving meanwhile skip paging. Both
        // callbacks clear it again.
        loadingPage = true;
        String token = "Token "+preferences.getString("TOKEN","");
        appHelper.initApi(appHelper.getResourceString(R.string.base_url));
        appHelper.api.listLog(token,""+pageSize, ""+currentPage, "asc", new Callback<TransactionPage>() {
            @Override
            public void success(TransactionPage transactionPage, retrofit.client.Response response) {
                loadingPage = false;
                // Rows are upserted into LogDB and appended to logs the same way as in
                // loadFirstPage. The growing logs.size() is what moves the next page computation
                // forward, e.g. 100 → 200 rows gives page 3.
                handleLogs(transactionPage, response);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure only the footer is hidden and paging freed. currentPage keeps the
                // value computed above.
                loadingPage = false;
                logAdapter.setShowFooter(false);
            }

            public void handleLogs(TransactionPage transactionPage, Response response){
                List<TransactionPage.Transaction> log = transactionPage.getData();
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = 0; i < log.size(); i++) {
                        LogDB storedLog = new Select()
                                .from(LogDB.class)
                                .where("USSD_Log_Id =? ", log.get(i).getId().toString())
                                .executeSingle();
                        if(storedLog!=null){
                            storedLog.logId = log.get(i).getId();
                            storedLog.toDealerId = log.get(i).getTo();
                            if(log.get(i).getContact() != null) {
                                storedLog.contact = Long.parseLong(log.get(i).getContact().toString());
                            }
                            storedLog.action = log.get(i).getAction();
                            storedLog.sync = 1;
                            storedLog.byDealerId = log.get(i).getBy();
                            if (log.get(i).getToFullName().length() > 0)
                                storedLog.toFullname = log.get(i).getToFullName();
                            else
                                storedLog.toFullname = log.get(i).getContact().toString();
                            storedLog.byFullname = log.get(i).getByFullName();
                            storedLog.date = log.get(i).getDate();
                            storedLog.stateName = log.get(i).getState();
                            storedLog.amountActual = log.get(i).getAmount();
                            storedLog.modifiedOn = log.get(i).getModifiedOn();
                            if (users.get(0).userId.equals(log.get(i).getBy())) {
                                storedLog.expenseAmount = log.get(i).getAmount();
                                storedLog.incomeAmount = "0.00";
                            } else if (users.get(0).userId.equals(log.get(i).getTo())) {
                                storedLog.expenseAmount = "0.00";
                                storedLog.incomeAmount = log.get(i).getAmount();
                            } else {
                                storedLog.expenseAmount = "0.00";
                                storedLog.incomeAmount = "0.00";
                            }

                            storedLog.byBalance = log.get(i).getByBalance();
                            storedLog.toBalance = log.get(i).getToBalance();
                            storedLog.byIsStaff = log.get(i).getByIsStaff();
                            storedLog.toIsSuperDealer = log.get(i).getToIsSuperdealer();
                            storedLog.profit = transactionPage.getExtra().getProfit();
                            storedLog.save();

                            logs.add(storedLog);
                        }else{
                            LogDB newLog = new LogDB();
                            newLog.logId = log.get(i).getId();
                            newLog.toDealerId = log.get(i).getTo();
                            if(log.get(i).getContact() != null) {
                                newLog.contact = Long.parseLong(log.get(i).getContact().toString());
                            }
                            newLog.action = log.get(i).getAction();
                            newLog.sync = 1;
                            newLog.byDealerId = log.get(i).getBy();
                            if (log.get(i).getToFullName().length() > 0)
                                newLog.toFullname = log.get(i).getToFullName();
                            else
                                newLog.toFullname = log.get(i).getContact().toString();
                            newLog.byFullname = log.get(i).getByFullName();
                            newLog.date = log.get(i).getDate();
                            newLog.stateName = log.get(i).getState();
                            newLog.amountActual = log.get(i).getAmount();
                            newLog.modifiedOn = log.get(i).getModifiedOn();
                            if (users.get(0).userId.equals(log.get(i).getBy())) {
                                newLog.expenseAmount = log.get(i).getAmount();
                                newLog.incomeAmount = "0.00";
                            } else if (users.get(0).userId.equals(log.get(i).getTo())) {
                                newLog.expenseAmount = "0.00";
                                newLog.incomeAmount = log.get(i).getAmount();
                            } else {
                                newLog.expenseAmount = "0.00";
                                newLog.incomeAmount = "0.00";
                            }
                            newLog.byBalance = log.get(i).getByBalance();
                            newLog.toBalance = log.get(i).getToBalance();
                            newLog.byIsStaff = log.get(i).getByIsStaff();
                            newLog.toIsSuperDealer = log.get(i).getToIsSuperdealer();
                            newLog.profit = transactionPage.getExtra().getProfit();
                            newLog.save();
                            logs.add(newLog);
                        }
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                if(log.size() > 0) {
                    // The adapter is given a fresh LogDB read rather than logs itself, while logs
                    // keeps growing for the page arithmetic.
                    logAdapter.setLogs(LogDB.findAllByDateDesc());
                    logAdapter.setShowFooter(false);
                }
            }
        });
    }

    /**
     * Fetches page currentPage (1 after a swipe) and replaces the cache with it. On success, the
     * spinner stops once the rows are saved. On failure, it just stops.
     */
    public void refreshLogs(){
        String token = "Token "+preferences.getString("TOKEN","");
        appHelper.initApi(appHelper.getResourceString(R.string.base_url));
        appHelper.api.listLog(token,""+pageSize, ""+currentPage, "asc", new Callback<TransactionPage>() {

            @Override
            public void success(TransactionPage transactionPage, retrofit.client.Response response) {
                handleLogs(transactionPage, response);
            }

            @Override
            public void failure(RetrofitError error) {
                stopRefreshing();
            }

            public void handleLogs(TransactionPage transactionPage, Response response){
                List<TransactionPage.Transaction> log = transactionPage.getData();
                pageNumbers = transactionPage.getPageRange();
                // The cached rows are deleted before the transaction, so the fetched page replaces
                // the old cache instead of merging into it.
                LogDB.deleteAll();
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = 0; i < log.size(); i++) {
                        LogDB storedLog = new Select()
                                .from(LogDB.class)
                                .where("USSD_Log_Id =? ", log.get(i).getId().toString())
                                .executeSingle();
                        if(storedLog!=null){
                            storedLog.logId = log.get(i).getId();
                            storedLog.toDealerId = log.get(i).getTo();
                            if(log.get(i).getContact() != null) {
                                storedLog.contact = Long.parseLong(log.get(i).getContact().toString());
                            }
                            storedLog.action = log.get(i).getAction();
                            storedLog.sync = 1;
                            storedLog.byDealerId = log.get(i).getBy();
                            if (log.get(i).getToFullName().length() > 0)
                                storedLog.toFullname = log.get(i).getToFullName();
                            else
                                storedLog.toFullname = log.get(i).getContact().toString();
                            storedLog.byFullname = log.get(i).getByFullName();
                            storedLog.date = log.get(i).getDate();
                            storedLog.stateName = log.get(i).getState();
                            storedLog.amountActual = log.get(i).getAmount();
                            storedLog.modifiedOn = log.get(i).getModifiedOn();
                            if (users.get(0).userId.equals(log.get(i).getBy())) {
                                storedLog.expenseAmount = log.get(i).getAmount();
                                storedLog.incomeAmount = "0.00";
                            } else if (users.get(0).userId.equals(log.get(i).getTo())) {
                                storedLog.expenseAmount = "0.00";
                                storedLog.incomeAmount = log.get(i).getAmount();
                            } else {
                                storedLog.expenseAmount = "0.00";
                                storedLog.incomeAmount = "0.00";
                            }

                            storedLog.byBalance = log.get(i).getByBalance();
                            storedLog.toBalance = log.get(i).getToBalance();
                            storedLog.byIsStaff = log.get(i).getByIsStaff();
                            storedLog.toIsSuperDealer = log.get(i).getToIsSuperdealer();
                            storedLog.profit = transactionPage.getExtra().getProfit();
                            storedLog.save();

                            logs.add(storedLog);
                        }else{
                            LogDB newLog = new LogDB();
                            newLog.logId = log.get(i).getId();
                            newLog.toDealerId = log.get(i).getTo();
                            if(log.get(i).getContact() != null) {
                                newLog.contact = Long.parseLong(log.get(i).getContact().toString());
                            }
                            newLog.action = log.get(i).getAction();
                            newLog.sync = 1;
                            newLog.byDealerId = log.get(i).getBy();
                            if (log.get(i).getToFullName().length() > 0)
                                newLog.toFullname = log.get(i).getToFullName();
                            else
                                newLog.toFullname = log.get(i).getContact().toString();
                            newLog.byFullname = log.get(i).getByFullName();
                            newLog.date = log.get(i).getDate();
                            newLog.stateName = log.get(i).getState();
                            newLog.amountActual = log.get(i).getAmount();
                            newLog.modifiedOn = log.get(i).getModifiedOn();
                            if (users.get(0).userId.equals(log.get(i).getBy())) {
                                newLog.expenseAmount = log.get(i).getAmount();
                                newLog.incomeAmount = "0.00";
                            } else if (users.get(0).userId.equals(log.get(i).getTo())) {
                                newLog.expenseAmount = "0.00";
                                newLog.incomeAmount = log.get(i).getAmount();
                            } else {
                                newLog.expenseAmount = "0.00";
                                newLog.incomeAmount = "0.00";
                            }
                            newLog.byBalance = log.get(i).getByBalance();
                            newLog.toBalance = log.get(i).getToBalance();
                            newLog.byIsStaff = log.get(i).getByIsStaff();
                            newLog.toIsSuperDealer = log.get(i).getToIsSuperdealer();
                            newLog.profit = transactionPage.getExtra().getProfit();
                            newLog.save();

                            logs.add(newLog);
                        }
                    }

                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                stopRefreshing();

                // An empty response leaves the displayed list, filtered and lastPage as they were.
                // Unlike loadFirstPage, the new lastPage is not written to preferences here.
                if(log.size() > 0) {
                    logs.clear();
                    llMessage.setVisibility(View.GONE);
                    // logs is pointed at a fresh list read from LogDB. The earlier list was
                    // cleared first; it is unfiltered now and pages up to the server's last page.
                    logs = LogDB.findAllByDateDesc();
                    filtered = false;
                    lastPage = pageNumbers.get(pageNumbers.size()-1);
                    logAdapter.setLogs(logs);
                    logAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Requests page 1 with the given filters and replaces the list with the result. The rows are
     * built in memory and never saved, so LogDB keeps the unfiltered cache that flushList
     * restores. On failure, the top progress bar is hidden and a toast is shown.
     */
    public void loadFilteredLogs(String searchText,String statusFilter,String actionFilter,String dealerFilter,String fromDate,String toDate){
        String token = "Token "+preferences.getString("TOKEN","");

        appHelper.initApi(appHelper.getResourceString(R.string.base_url));
        pdTopProgressBar.setVisibility(View.VISIBLE);
        currentPage = 1;
        appHelper.api.listFilteredLog(token,""+pageSize, ""+currentPage, "asc",searchText,statusFilter,actionFilter,dealerFilter,fromDate,toDate, new Callback<TransactionPage>() {
            @Override
            public void success(TransactionPage transactionPage, retrofit.client.Response response) {
                handleLogs(transactionPage, response);
            }

            @Override
            public void failure(RetrofitError error) {
                pdTopProgressBar.setVisibility(View.GONE);
                Toast.makeText(Logs.this, "There was an error while fetching your logs", Toast.LENGTH_LONG).show();
            }

            public void handleLogs(TransactionPage transactionPage, Response response){
                List<TransactionPage.Transaction> log = transactionPage.getData();
                pageNumbers = transactionPage.getPageRange();
                // lastPage now follows the filtered result, so scroll paging stops at the filtered
                // last page.
                lastPage = pageNumbers.get(pageNumbers.size()-1);
                // The list is cleared before the rows are rebuilt and the adapter is given it
                // even when empty, so an empty result shows an empty list.
                logs.clear();
                for(int i=0; i<log.size(); i++){
                    LogDB newLog = new LogDB();
                    newLog.logId= log.get(i).getId();
                    newLog.toDealerId= log.get(i).getTo();
                    if(log.get(i).getContact() != null) {
                        newLog.contact = Long.parseLong(log.get(i).getContact().toString());
                    }
                    newLog.action = log.get(i).getAction();
                    newLog.sync = 1;
                    newLog.byDealerId = log.get(i).getBy();
                    if(log.get(i).getToFullName().length()>0)
                        newLog.toFullname = log.get(i).getToFullName();
                    else
                        newLog.toFullname = log.get(i).getContact().toString();
                    newLog.byFullname = log.get(i).getByFullName();
                    newLog.date = log.get(i).getDate();
                    newLog.stateName = log.get(i).getState();
                    newLog.amountActual = log.get(i).getAmount();
                    newLog.modifiedOn = log.get(i).getModifiedOn();
                    if (users.get(0).userId.equals(log.get(i).getBy())) {
                        newLog.expenseAmount = log.get(i).getAmount();
                        newLog.incomeAmount = "0.00";
                    } else if (users.get(0).userId.equals(log.get(i).getTo())) {
                        newLog.expenseAmount = "0.00";
                        newLog.incomeAmount = log.get(i).getAmount();
                    } else {
                        newLog.expenseAmount = "0.00";
                        newLog.incomeAmount = "0.00";
                    }

                    newLog.byBalance = log.get(i).getByBalance();
                    newLog.toBalance = log.get(i).getToBalance();
                    newLog.byIsStaff = log.get(i).getByIsStaff();
                    newLog.toIsSuperDealer = log.get(i).getToIsSuperdealer();
                    newLog.profit = transactionPage.getExtra().getProfit();


                    logs.add(newLog);
                }
                pdTopProgressBar.setVisibility(View.GONE);
                logAdapter.setLogs(logs);
                logAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Appends the next filtered page. The page number comes from logs.size() using the same
     * arithmetic as loadNextPage.
     */
    public void loadMoreFilteredLogs(String searchText,String statusFilter,String actionFilter,String dealerFilter,String fromDate,String toDate){
        // Same ceil(size / pageSize) + 1 arithmetic as loadNextPage, applied to the filtered rows
        // held in logs.
        currentPage = (int) Math.ceil((logs.size()/(double) pageSize)) + 1;
        loadingPage = true;
        String token = "Token "+preferences.getString("TOKEN","");
        appHelper.initApi(appHelper.getResourceString(R.string.base_url));
        appHelper.api.listFilteredLog(token,""+pageSize, ""+currentPage, "asc",searchText,statusFilter,actionFilter,dealerFilter,fromDate,toDate,new Callback<TransactionPage>() {
            @Override
            public void success(TransactionPage transactionPage, retrofit.client.Response response) {
                loadingPage = false;
                handleLogs(transactionPage, response);
            }

            // Filtered rows are appended in memory only, with no save, and lastPage is refreshed
            // from this page's range.
            public void handleLogs(TransactionPage transactionPage, Response response){
                List<TransactionPage.Transaction> log = transactionPage.getData();
                pageNumbers = transactionPage.getPageRange();
                lastPage = pageNumbers.get(pageNumbers.size()-1);
                for(int i=0; i<log.size(); i++){
                    LogDB newLog = new LogDB();
                    newLog.logId= log.get(i).getId();
                    newLog.toDealerId= log.get(i).getTo();
                    if(log.get(i).getContact() != null) {
                        newLog.contact = Long.parseLong(log.get(i).getContact().toString());
                    }
                    newLog.action = log.get(i).getAction();
                    newLog.sync = 1;
                    newLog.byDealerId = log.get(i).getBy();
                    if(log.get(i).getToFullName().length()>0)
                        newLog.toFullname = log.get(i).getToFullName();
                    else
                        newLog.toFullname = log.get(i).getContact().toString();
                    newLog.byFullname = log.get(i).getByFullName();
                    newLog.date = log.get(i).getDate();
                    newLog.stateName = log.get(i).getState();
                    newLog.amountActual = log.get(i).getAmount();
                    newLog.modifiedOn = log.get(i).getModifiedOn();
                    if (users.get(0).userId.equals(log.get(i).getBy())) {
                        newLog.expenseAmount = log.get(i).getAmount();
                        newLog.incomeAmount = "0.00";
                    } else if (users.get(0).userId.equals(log.get(i).getTo())) {
                        newLog.expenseAmount = "0.00";
                        newLog.incomeAmount = log.get(i).getAmount();
                    } else {
                        newLog.expenseAmount = "0.00";
                        newLog.incomeAmount = "0.00";
                    }
                    newLog.byBalance = log.get(i).getByBalance();
                    newLog.toBalance = log.get(i).getToBalance();
                    newLog.byIsStaff = log.get(i).getByIsStaff();
                    newLog.toIsSuperDealer = log.get(i).getToIsSuperdealer();
                    newLog.profit = transactionPage.getExtra().getProfit();

                    logs.add(newLog);
                }
                // The adapter is updated only when the page had rows. An empty page leaves the
                // footer as it was.
                if(log.size() > 0) {
                    logAdapter.setLogs(logs);
                    logAdapter.setShowFooter(false);
                }
            }


            @Override
            public void failure(RetrofitError error) {
                // loadingPage is cleared so that a later scroll can retry this page. currentPage
                // keeps its computed value.
                loadingPage = false;
                logAdapter.setShowFooter(false);
                Toast.makeText(Logs.this, "There was an error while fetching your logs", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Points the adapter at logs and redraws it, then updates the profit for non-staff users and
     * the staff-only layout.
     */
    public void showLogs(LogListAdapter logAdapter){
        logAdapter.setLogs(logs);
        logAdapter.notifyDataSetChanged();
        showProfit(logs);
        showProfitOnly();
    }

    public void stopRefreshing(){
        srlSync.setRefreshing(false);
    }

    /**
     * Toggles the filter panel open or shut each time the list is requested.
     */
    @Override
    public void onMyListRequested() {
        llControls.toggleExpansion();
    }
    /**
     * The picker opens at the last chosen From date. dateFilterSet is raised when the picker
     * opens, not when a date is picked, so opening and cancelling still counts as a date filter
     * until flushList clears it.
     */
    @OnClick(R.id.llFrom) public void openFromDatePicker(){
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(LogsFromDateSetListener.create(this), fromYear, fromMonth, fromDay);
        dateFilterSet = true;
        datePickerDialog.show(getSupportFragmentManager(), "DatePicker");
    }
    /**
     * The zero-based month is shown plus 1 and without padding, e.g. month 0 and day 5 give
     * "...-1-5". filterList pads these parts later.
     */
    final void onFromDateSet(DatePickerDialog datePickerDialog, int year, int month, int day){
        fromYear = year;
        fromMonth = month;
        fromDay = day;
        String dateString = year+"-"+(month+1)+"-"+day;
        tvFromDate.setText(dateString);
    }

    /**
     * Only the From picker raises dateFilterSet. A To date picked alone is not used until the From
     * picker is opened too.
     */
    @OnClick(R.id.llTo) public void openToDatePicker(){
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(LogsToDateSetListener.create(this), toYear, toMonth, toDay);
        datePickerDialog.show(getSupportFragmentManager(), "DatePicker");
    }
    final void onToDateSet(DatePickerDialog datePickerDialog, int year, int month, int day){
        toYear = year;
        toMonth = month;
        toDay = day;
        String dateString = year+"-"+(month+1)+"-"+day;

        tvToDate.setText(dateString);
    }

    /**
     * Rebuilds every filter from the current inputs, requests the first filtered page when at
     * least one filter is active, and then toggles the panel. Without a date filter, fromDate and
     * toDate keep their current values: null at start and after flushList.
     */
    @OnClick(R.id.btnOk) public void filterList(){
        spareFilterB = "";
        spareFilterA = "";
        spareFilterC = "";
        spareFilterD = "";
        spareFilterE = "";
        searchText = "";
        statusFilter = "";
        actionFilter = "";
        dealerFilter = "";

        if(spDealer.getSelectedItemPosition() > 0){
            // The dealer id comes from the first dealer whose username matches the selected label.
            dealerFilter = ""+DealerForm.findByUsername(spDealer.getSelectedItem().toString()).get(0).dealerId;
        }

        if(spStatus.getSelectedItemPosition() > 0){
            statusFilter = statusValues.get(spStatus.getSelectedItemPosition()-1);
        }

        if(spActionType.getSelectedItemPosition() > 0){
            actionFilter = actionValues.get(spActionType.getSelectedItemPosition()-1);
        }

        if(etSearch.getText().length() > 0){
            searchText = etSearch.getText().toString();
        }

        if(dateFilterSet) {
            String parsedFromDate = tvFromDate.getText().toString();
            String parsedToDate = tvToDate.getText().toString();

            // The labels are split as "y-m-d", and one-digit month and day parts are padded to two
            // digits. Example: "…-3-7" becomes "…-03-07".
            String[] splitFromDate = parsedFromDate.split("-");
            String fromMonth = splitFromDate[1];
            String fromDay = splitFromDate[2];

            String[] splitToDate = parsedToDate.split("-");
            String toMonth = splitToDate[1];
            String toDay = splitToDate[2];

            if(splitFromDate[1].length() == 1){
                fromMonth = "0"+splitFromDate[1];
            }
            if(splitFromDate[2].length() == 1){
                fromDay = "0"+splitFromDate[2];
            }
            if(splitToDate[1].length() == 1){
                toMonth = "0"+splitToDate[1];
            }
            if(splitToDate[2].length() == 1){
                toDay = "0"+splitToDate[2];
            }


            // The range covers whole days, from 00:00:00 on the From day through 23:59:59 on the
            // To day.
            fromDate = splitFromDate[0]+"-"+fromMonth+"-"+fromDay + " 00:00:00";
            toDate = splitToDate[0]+"-"+toMonth+"-"+toDay + " 23:59:59";
        }

        // With no filter chosen, no request is sent and only the panel toggles. Offline, the error
        // is shown and filtered stays as it was.
        if(spDealer.getSelectedItemPosition() > 0 || spStatus.getSelectedItemPosition() > 0 ||spActionType.getSelectedItemPosition() > 0 || etSearch.getText().length() > 0 || dateFilterSet){
            if (appHelper.isNetworkAvailable()){
                loadFilteredLogs(searchText, statusFilter, actionFilter, dealerFilter, fromDate, toDate);
                showProfit(logs);
                filtered = true;
                // Cleared so that the next filter uses dates only if the From picker is opened
                // again.
                dateFilterSet = false;
            }else{
                appHelper.showNetworkError(this);
            }
        }
        llControls.toggleExpansion();
    }

    /**
     * Restores the unfiltered list from LogDB into the same list instance, with its last page, and
     * resets the filter inputs. The collapsed panel is toggled either way.
     */
    @OnClick(R.id.btnCancel) public void flushList(){
        if(filtered){
            logs.clear();
            logs.addAll(LogDB.findAllByDateDesc());
            logAdapter.notifyDataSetChanged();
            showProfit(logs);
            filtered = false;
            // Falls back to "1" when no last page was ever saved.
            lastPage = Integer.parseInt(preferences.getString("LASTPAGE", "1"));
        }
        // Cleared even when no filter was applied, so a picker opened and then cancelled does not
        // carry over, nor do the dates of the cancelled filter.
        dateFilterSet = false;
        fromDate = null;
        toDate = null;
        etSearch.setText("");
        spActionType.setSelection(0);
        spDealer.setSelection(0);
        spStatus.setSelection(0);
        llControls.toggleExpansion();
    }

    /**
     * Sets both ends of the range to today and writes them as unpadded "y-m-d" strings with a
     * one-based month.
     */
    public void initDateFields(){
        Calendar calendar = Calendar.getInstance();

        fromYear = calendar.get(Calendar.YEAR);
        fromMonth = calendar.get(Calendar.MONTH);
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);

        toYear = calendar.get(Calendar.YEAR);
        toMonth = calendar.get(Calendar.MONTH);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);

        String fromDateString = fromYear+"-"+(fromMonth+1)+"-"+fromDay;
        String toDateString = toYear+"-"+(toMonth+1)+"-"+toDay;

        tvFromDate.setText(fromDateString);
        tvToDate.setText(toDateString);

    }

    /**
     * Reads the first stored user. For non-staff users with a non-empty list, the profit label
     * shows the first row's page-level profit. Otherwise the label is left untouched.
     */
    public void showProfit(List<LogDB> logs){

        List<User> allUsers = User.getAllUsers();
        AppHelper.logDebug("size",""+allUsers.size());

        if(!allUsers.get(0).isStaff && logs != null && !logs.isEmpty()) {
            tvProfit.setText(logs.get(0).profit);
        }
    }

    /**
     * For staff users, the income and expense rows are hidden and the profit is shown. showLogs
     * calls this only after a non-empty page, so logs has a first row there.
     */
    public void showProfitOnly(){
        if(User.getAllUsers().get(0).isStaff) {
            llIncome.setVisibility(View.GONE);
            llExpense.setVisibility(View.GONE);
            tvProfit.setText(logs.get(0).profit);
        }
    }
    /**
     * The flag is raised before the dialog is shown and lowered only from the OK handler, so at
     * most one dialog is opened while the flag is up.
     */
    @Override
    public void showNetworkErrorDialog() {
        if(!networkErrorShown) {
            networkErrorShown = true;
            new MaterialDialog.Builder(this)
                    .title(R.string.network_error)
                    .content(R.string.network_error_body)
                    .positiveText(R.string.button_ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            networkErrorShown = false;
                        }
                    })
                    .show();
        }
    }
}
