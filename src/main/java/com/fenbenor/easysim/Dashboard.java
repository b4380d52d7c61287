/*
 * Shows SIM application counts summed from locally stored Statistics rows, with an expandable
 * filter panel that narrows them by telecom, by dealer, or by both. onCreate fills both spinners
 * with a placeholder at position 0, shows the cached totals and, when online, starts two
 * background syncs that save server data to local tables and light notification badges.
 * Pull-to-refresh asks the server for stats of the first telecom and then the second, saves each
 * into Statistics, and restarts this screen so the new rows are summed. filterList and flushList
 * share the statistics list and the filterActive flag, and they rely on dealerIds lining up with
 * the dealer spinner.
 */
package com.fenbenor.easysim;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import carbon.widget.Button;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.fenbenor.easysim.listeners.ScrollListener;
import com.fenbenor.easysim.customViews.ExpandableLayout;
import com.fenbenor.easysim.customViews.ObservableScrollView;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.NotificationDB;
import com.fenbenor.easysim.databaseModels.Statistics;
import com.fenbenor.easysim.databaseModels.Telecom;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.fenbenor.easysim.model.ApplicationPage;
import com.fenbenor.easysim.model.ApplicationStatistics;
import com.fenbenor.easysim.model.NotificationRecord;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Dashboard extends BaseActivity implements ScrollListener, BaseActivity.MyListListener {

    /**
     * These fields are null until ButterKnife.bind runs in onCreate. After that they are filled by
     * the generated binder.
     */
    @Bind(R.id.tvHCS) RobotoTextView tvHCS;
    @Bind(R.id.tvSCS) RobotoTextView tvSCS;
    @Bind(R.id.tvFined) RobotoTextView tvFined;
    @Bind(R.id.tvDisapproved) RobotoTextView tvDisapproved;
    @Bind(R.id.tvApproved) RobotoTextView tvApproved;
    @Bind(R.id.tvActivated) RobotoTextView tvActivated;
    @Bind(R.id.tvPending) RobotoTextView tvPending;
    @Bind(R.id.tvTotal) RobotoTextView tvTotal;
    @Bind(R.id.srlSync) SwipeRefreshLayout srlSync;
    @Bind(R.id.dlMain) DrawerLayout dlMain;
    @Bind(R.id.btnAdd) FloatingActionButton btnAdd;
    @Bind(R.id.svContainer) ObservableScrollView svContainer;
    @Bind(R.id.spTelecom) Spinner spTelecom;
    @Bind(R.id.btnCancel) Button btnCancel;
    @Bind(R.id.btnOk) Button btnOk;
    @Bind(R.id.llControls) ExpandableLayout llControls;
    @Bind(R.id.tvUsed) RobotoTextView tvUsed;
    @Bind(R.id.spDealer) Spinner spDealer;

    int statsRequestCount = 0, pendingSyncCount = 0;
    /**
     * Holds the rows that showStatistics last summed. The telecom filter replaces it, and
     * flushList restores it.
     */
    List<Statistics> statistics;
    List<DealerForm> dealers;
    List<Telecom> telecoms;
    /**
     * Index 0 of each list is a placeholder, so spinner position p > 0 refers to telecoms or
     * dealers entry p - 1.
     */
    List<String> telecomNames = new ArrayList<>(), dealerNames = new ArrayList<>();
    /**
     * Runs parallel to dealerNames but without the placeholder. For example, dealers A (id 7) and
     * B (id 9) give dealerNames [placeholder, A, B] and dealerIds [7, 9], so choosing B at
     * position 2 yields dealerIds.get(1) = 9.
     */
    List<Integer> dealerIds = new ArrayList<>();

    /**
     * Set when OK applies a filter. flushList reloads all statistics only while this is true.
     */
    boolean filterActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in a set order. The language is applied before setContentView so that
        // inflated text uses it, and ButterKnife.bind must come after setContentView and before
        // the first use of spTelecom or spDealer.
        super.onCreate(savedInstanceState);
        session = new AppHelper(getApplicationContext());
        session.applyLanguage(getBaseContext());
        setContentView(R.layout.dashboard);
        initDrawer();
        ButterKnife.bind(this);
        // Registers this activity, so onMyListRequested can be invoked to toggle the filter panel.
        setMyListHandler(this);
        // Three local queries load the starting data: all stats rows, the dealers returned by
        // findSyncedSubmitted, and all telecoms.
        statistics = Statistics.findAll();
        dealers = DealerForm.findSyncedSubmitted();
        telecoms = Telecom.findAll();

        // The placeholders go in before the real names, which gives the index offset that
        // filterList depends on.
        telecomNames.add("-- Telecom --");
        dealerNames.add("-- Dealers --");

        for (int i = 0; i<telecoms.size(); i++){
            telecomNames.add(telecoms.get(i).telecomName);
        }
        // Each dealer adds its username and its id in the same step, so dealerNames and dealerIds
        // stay aligned.
        for (int i=0; i<dealers.size(); i++){
            dealerNames.add(dealers.get(i).dealerUsername);
            dealerIds.add(dealers.get(i).dealerId);
        }

        //spTelecom Adapter
        ArrayAdapter<String> telecomAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_list_item_1,
                telecomNames
        );
        ArrayAdapter<String> dealerAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_list_item_1,
                dealerNames
        );
        spTelecom.setAdapter(telecomAdapter);
        spDealer.setAdapter(dealerAdapter);

        // Cached totals appear at once, without waiting for the network.
        showStatistics(statistics);

        // Both syncs start only when a network is available, and their callbacks fill the badges
        // later. Dealer notifications are fetched only when the first stored user is not staff.
        if (session.isNetworkAvailable()){
            syncToReviewCustomers();
            if (!User.getAllUsers().get(0).isStaff){
                syncDealerNotifications();
            }
        }

        svContainer.setScrollViewListener(this);
        // POS users cannot filter by dealer, so their dealer spinner is hidden and spDealer stays
        // at position 0.
        if (users.get(0).isPos){
            spDealer.setVisibility(View.GONE);
        }
        // A pull gesture starts refreshData. The spinner colours cycle through the three
        // resources.
        srlSync.setOnRefreshListener(() -> refreshData());
        srlSync.setColorSchemeResources(
                R.color.primary,
                R.color.danger,
                R.color.success
        );
    }

    /**
     * When offline, the refresh indicator is stopped at once and an error is shown, because no
     * callback will stop it later.
     */
    final void refreshData(){
        if (session.isNetworkAvailable()){
            loadTelecomStats();
        } else {
            stopRefreshing();
            session.showNetworkError(this);
        }
    }

    /**
     * The activity launch is posted to run 435 ms later on the thread that created the Handler,
     * rather than starting immediately.
     */
    @OnClick(R.id.btnAdd)
    public void openAddCustomer() {
        Intent intent = new Intent(getApplicationContext(), AddCustomer.class);
        new Handler().postDelayed(
                () -> launchActivity(intent),
                435
        );
    }

    void launchActivity(Intent intent){
        startActivity(intent);
    }

    /**
     * Fetches stats for telecoms.get(0) and upserts them as the Statistics row for that telecom.
     * Both the success and failure paths continue to loadNextTelecomStats, so the second telecom
     * is always requested. This path reads indexes 0 and 1, so telecoms needs at least two
     * entries.
     */
    public void loadTelecomStats(){
        //Load statistics from client server
        SharedPreferences preferences = session.getPreferences();
        // The authorization value is "Token " followed by the stored token. When no token is
        // stored it is just "Token ".
        String token = "Token " + preferences.getString("TOKEN", "");
        String dealerID = preferences.getString("DEALERID", "");

        // The API client is set up with the base URL before each request made in this class.
        session.initApi(session.getResourceString(R.string.base_url));
        session.api.getStats(
                token,
                telecoms.get(0).telecomId,
                new Callback<ApplicationStatistics>() {
                    @Override
                    public void success(ApplicationStatistics applicationStatistics,
                                        Response response) {

                        Integer hardCopySubmitted = applicationStatistics.getHcs();
                        Integer softCopySubmitted = applicationStatistics.getScs();
                        Integer fined = applicationStatistics.getFined();
                        Integer disapproved = applicationStatistics.getDisapproved();
                        Integer approved = applicationStatistics.getApproved();
                        Integer pending = applicationStatistics.getPending();
                        Integer activated = applicationStatistics.getActivated();
                        Integer total = applicationStatistics.getTotal();
                        Integer dealerSims = applicationStatistics.getUsed();

                        // Looks up the existing row by its Telecom column. Updating it when found,
                        // and inserting only when absent, keeps one row per telecom from this
                        // path.
                        Statistics statCheck = new Select()
                                .from(Statistics.class)
                                .where("Telecom="+telecoms.get(0).telecomId)
                                .executeSingle();
                        if (statCheck != null){
                            statCheck.hardCopySubmitted = hardCopySubmitted;
                            statCheck.softCopySubmitted = softCopySubmitted;
                            statCheck.fined = fined;
                            statCheck.disapproved = disapproved;
                            statCheck.approved = approved;
                            statCheck.pending = pending;
                            statCheck.activated = activated;
                            statCheck.total = total;
                            statCheck.telecom = telecoms.get(0).telecomId;
                            statCheck.used = dealerSims;
                            statCheck.save();
                        } else {
                            Statistics stats = new Statistics();
                            stats.hardCopySubmitted = hardCopySubmitted;
                            stats.softCopySubmitted = softCopySubmitted;
                            stats.fined = fined;
                            stats.disapproved = disapproved;
                            stats.approved = approved;
                            stats.pending = pending;
                            stats.activated = activated;
                            stats.total = total;
                            stats.telecom = telecoms.get(0).telecomId;
                            stats.used = dealerSims;
                            stats.save();
                        }
                        // The chain continues to the second telecom only after the first row has
                        // been saved.
                        loadNextTelecomStats();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loadNextTelecomStats();
                    }
                }
        );
    }

    /**
     * Does the same upsert for telecoms.get(1) and finishes the refresh. On success, the indicator
     * stops and Dashboard is restarted as a new task, so onCreate re-reads and sums the saved
     * rows. On failure, only the indicator stops, so the screen keeps its earlier totals even if
     * the first telecom was saved.
     */
    public void loadNextTelecomStats(){
        //Load statistics from client server
        SharedPreferences preferences = session.getPreferences();
        String token = "Token " + preferences.getString("TOKEN", "");
        String dealerID = preferences.getString("DEALERID", "");

        session.initApi(session.getResourceString(R.string.base_url));
        session.api.getStats(
                token,
                telecoms.get(1).telecomId,
                new Callback<ApplicationStatistics>() {
                    @Override
                    public void success(ApplicationStatistics applicationStatistics, Response response) {
                        Integer hardCopySubmitted = applicationStatistics.getHcs();
                        Integer softCopySubmitted = applicationStatistics.getScs();
                        Integer fined = applicationStatistics.getFined();
                        Integer disapproved = applicationStatistics.getDisapproved();
                        Integer approved = applicationStatistics.getApproved();
                        Integer pending = applicationStatistics.getPending();
                        Integer activated = applicationStatistics.getActivated();
                        Integer total = applicationStatistics.getTotal();
                        Integer dealerSims = applicationStatistics.getUsed();

                        Statistics statCheck = new Select()
                                .from(Statistics.class)
                                .where("Telecom=" + telecoms.get(1).telecomId)
                                .executeSingle();
                        if (statCheck != null) {
                            statCheck.hardCopySubmitted = hardCopySubmitted;
                            statCheck.softCopySubmitted = softCopySubmitted;
                            statCheck.fined = fined;
                            statCheck.disapproved = disapproved;
                            statCheck.approved = approved;
                            statCheck.pending = pending;
                            statCheck.activated = activated;
                            statCheck.total = total;
                            statCheck.telecom = telecoms.get(1).telecomId;
                            statCheck.used = dealerSims;
                            statCheck.save();
                        } else {
                            Statistics stats = new Statistics();
                            stats.hardCopySubmitted = hardCopySubmitted;
                            stats.softCopySubmitted = softCopySubmitted;
                            stats.fined = fined;
                            stats.disapproved = disapproved;
                            stats.approved = approved;
                            stats.pending = pending;
                            stats.activated = activated;
                            stats.total = total;
                            stats.telecom = telecoms.get(1).telecomId;
                            stats.used = dealerSims;
                            stats.save();
                        }

                        stopRefreshing();
                        session.startActivityByNameNewTask("Dashboard");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        stopRefreshing();
                    }
                }
        );
    }

    /**
     * Shows one dealer's counts straight from the server, without saving them. telecomId is null
     * when the filter selects only a dealer.
     */
    public void loadDealerStats(Integer dealerId, Integer telecomId) {
        if (session.isNetworkAvailable()) {
            // The indicator is started by hand here, because this request does not come from a
            // pull gesture.
            srlSync.setRefreshing(true);
            //Load statistics from client server
            SharedPreferences preferences = session.getPreferences();
            String token = "Token " + preferences.getString("TOKEN", "");
            String dealerID = preferences.getString("DEALERID", "");

            session.initApi(session.getResourceString(R.string.base_url));
            session.api.getDealerStats(
                    token, dealerId, telecomId,
                    new Callback<ApplicationStatistics>() {
                        @Override
                        public void success(ApplicationStatistics applicationStatistics,
                                            Response response) {

                            Integer hardCopySubmitted = applicationStatistics.getHcs();
                            Integer softCopySubmitted = applicationStatistics.getScs();
                            Integer fined = applicationStatistics.getFined();
                            Integer disapproved = applicationStatistics.getDisapproved();
                            Integer approved = applicationStatistics.getApproved();
                            Integer pending = applicationStatistics.getPending();
                            Integer activated = applicationStatistics.getActivated();
                            Integer total = applicationStatistics.getTotal();
                            Integer sims = applicationStatistics.getUsed();

                            stopRefreshing();

                            // String concatenation turns each Integer into text, so a null count
                            // from the server appears as "null".
                            tvHCS.setText("" + hardCopySubmitted);
                            tvSCS.setText("" + softCopySubmitted);
                            tvActivated.setText("" + activated);
                            tvApproved.setText("" + approved);
                            tvDisapproved.setText("" + disapproved);
                            tvFined.setText("" + fined);
                            tvPending.setText("" + pending);
                            tvTotal.setText("" + total);
                            tvUsed.setText("" + sims);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            stopRefreshing();
                        }
                    }
            );
        } else {
            // When offline, no request is sent and the visible numbers stay as they were.
            session.showNetworkError(this);
        }
    }

    public void stopRefreshing(){
        srlSync.setRefreshing(false);
    }

    /**
     * Downloads the dealer's notification records and stores the ones that are neither viewed nor
     * push, inserting new rows or updating existing ones. The unviewed-unpushed count is then
     * shown on a badge.
     */
    public void syncDealerNotifications(){
        String authToken = "Token " + session.getPreferences().getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));
        session.api.getDealerNotification(authToken,

                new Callback<List<NotificationRecord>>() {
                    @Override
                    public void success(List<NotificationRecord> notificationRecords, Response response) {

                        List<NotificationRecord> saveList = new ArrayList<>();
                        for (int i=0; i< notificationRecords.size(); i++){
                            // A record is kept only when both getViewed() and
                            // getNotification().getPush() are false.
                            if (!notificationRecords.get(i).getViewed() && !notificationRecords.get(i).getNotification().getPush()){
                                saveList.add(notificationRecords.get(i));
                            }
                        }

                        // All saves share one transaction. setTransactionSuccessful is reached
                        // only if every save finishes, and endTransaction in finally always closes
                        // the transaction, so a thrown exception leaves no partial batch
                        // committed.
                        ActiveAndroid.beginTransaction();

                        try {
                            for (int i = 0; i < saveList.size(); i++) {
                                // Existing rows are matched on Notification_main_id against the
                                // record id, so fetching the same record twice updates it instead
                                // of duplicating it.
                                NotificationDB notificationCheck = new Select()
                                        .from(NotificationDB.class)
                                        .where("Notification_main_id =? ",
                                                saveList.get(i).getId().toString())
                                        .executeSingle();

                                if (notificationCheck != null){
                                    notificationCheck.notificationMainId = saveList.get(i).getId();
                                    notificationCheck.notificationId = saveList.get(i).getNotification().getId();
                                    notificationCheck.notificationTitle = saveList.get(i).getNotification().getTitle();
                                    notificationCheck.notificationDescription = saveList.get(i).getNotification().getDescription();
                                    notificationCheck.notificationCreatedBy = saveList.get(i).getNotification().getCreatedBy();
                                    notificationCheck.notificationCreatedOn = saveList.get(i).getNotification().getCreatedOn();
                                    notificationCheck.notificationPush = saveList.get(i).getNotification().getPush();
                                    notificationCheck.notificationViewed = saveList.get(i).getViewed();
                                    notificationCheck.notificationDealer = saveList.get(i).getUser();
                                    notificationCheck.save();;
                                } else {
                                    NotificationDB notify = new NotificationDB();
                                    notify.notificationMainId = saveList.get(i).getId();
                                    notify.notificationId = saveList.get(i).getNotification().getId();
                                    notify.notificationTitle = saveList.get(i).getNotification().getTitle();
                                    notify.notificationDescription = saveList.get(i).getNotification().getDescription();
                                    notify.notificationCreatedBy = saveList.get(i).getNotification().getCreatedBy();
                                    notify.notificationCreatedOn = saveList.get(i).getNotification().getCreatedOn();
                                    notify.notificationPush = saveList.get(i).getNotification().getPush();
                                    notify.notificationViewed = saveList.get(i).getViewed();
                                    notify.notificationDealer = saveList.get(i).getUser();
                                    notify.save();
                                }
                            }
                            ActiveAndroid.setTransactionSuccessful();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                        // The badge is made visible and given a count only when the count is above
                        // zero. This method never hides it.
                        if(NotificationDB.findUnpushedUnviewed().size()>0){
                            dealerNotificationLayout.setVisibility(View.VISIBLE);
                            dealerNotificationText.setText(""+NotificationDB.findUnpushedUnviewed().size());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {}
                }
        );
    }

    /**
     * Downloads customers awaiting review, drops the obsolete ones, and upserts the rest into Form
     * by mobile number, keeping any local image paths. Local forms whose customer came back
     * obsolete are deleted. All of this happens in one transaction, and then the review badge is
     * updated.
     */
    public void syncToReviewCustomers(){
        String authToken = "Token " + session.getPreferences().getString("TOKEN", "");
        session.initApi(session.getResourceString(R.string.base_url));
        session.api.getToReviewCustomers(authToken,

                new Callback<ApplicationPage>() {
                    @Override
                    public void success(ApplicationPage applicationPage, Response response) {
                        Log.i("Customer", "Success");
                        // Obsolete entries are collected first and removed in a second loop, so
                        // the index-based scan is not disturbed by removals.
                        List<ApplicationPage.Application> removeList = new ArrayList<>();
                        List<ApplicationPage.Application> pageList = applicationPage.getData();
                        for (int i=0; i<pageList.size(); i++){
                            if (pageList.get(i).getObsolete()){
                                removeList.add(pageList.get(i));
                            }
                        }
                        for (int i=0; i<removeList.size(); i++){
                            pageList.remove(removeList.get(i));
                        }

                        ActiveAndroid.beginTransaction();

                        try {
                            for (int i = 0; i < pageList.size(); i++) {
                                int idPhotoStatus = 0;
                                int appPhotoStatus = 0;
                                String idPhoto = "";
                                String appPhoto = "";
                                // The local form for this mobile number is used only to work out
                                // the image statuses below.
                                List<Form> checkForm = Form.findByMobile(pageList.get(i).getMobile().toString());

                                // Image status is 2 when the server returned an image, and 1 when
                                // only a non-empty local path exists. It stays 0 otherwise,
                                // including when no local form exists. For example, an entry with
                                // no server ID image whose local form has localIdImage "a.jpg"
                                // gets idPhotoStatus 1 and idPhoto "".
                                if (pageList.get(i).getIdentityImages().size()>0){
                                    idPhoto = pageList.get(i).getIdentityImages().get(0).getImage();
                                    idPhotoStatus = 2;
                                } else {
                                    if (checkForm.size()>0){
                                        if (checkForm.get(0).localIdImage != null && !checkForm.get(0).localIdImage.isEmpty()){
                                            idPhotoStatus = 1;
                                        } else {
                                            idPhotoStatus = 0;
                                        }
                                    }
                                }

                                // The application image goes through the same three-way status
                                // choice as the ID image.
                                if (pageList.get(i).getApplicationImages().size()>0){
                                    appPhoto = pageList.get(i).getApplicationImages().get(0).getImage();
                                    appPhotoStatus = 2;
                                } else {
                                    if (checkForm.size()>0){
                                        if (checkForm.get(0).localAppImage != null && !checkForm.get(0).localAppImage.isEmpty()){
                                            appPhotoStatus = 1;
                                        } else {
                                            appPhotoStatus = 0;
                                        }
                                    }
                                }

                                // This second lookup by mobile_number decides between updating the
                                // existing row and inserting a new one.
                                Form formCheck = new Select()
                                        .from(Form.class)
                                        .where("mobile_number =? ", pageList.get(i).getMobile().toString())
                                        .executeSingle();

                                if (formCheck != null) {

                                    // The local image paths are read before the other fields are
                                    // overwritten and written back unchanged, so downloading
                                    // server data never clears paths stored on the device.
                                    String localIdImage = formCheck.localIdImage;
                                    String localAppImage = formCheck.localAppImage;

                                    formCheck.mobileNumber = pageList.get(i).getMobile().toString();
                                    formCheck.idImage = idPhoto;
                                    formCheck.appImage = appPhoto;
                                    formCheck.localIdImage = localIdImage;
                                    formCheck.localAppImage = localAppImage;
                                    formCheck.serialNumber = pageList.get(i).getSerialNumber();
                                    formCheck.fullName = pageList.get(i).getName();
                                    formCheck.fatherName = pageList.get(i).getFather();
                                    formCheck.grandfatherName = pageList.get(i).getGrandfather();
                                    formCheck.idNumber = pageList.get(i).getIdentityNo();
                                    formCheck.permanentTole = pageList.get(i).getTole();
                                    formCheck.permanentWard = pageList.get(i).getWard().toString();
                                    formCheck.currentTole = pageList.get(i).getCtole();
                                    formCheck.currentWard = pageList.get(i).getCward().toString();
                                    formCheck.remarks = pageList.get(i).getRemarks();
                                    formCheck.carrierType = pageList.get(i).getType();
                                    formCheck.telecom = pageList.get(i).getTelecom();
                                    formCheck.idType = pageList.get(i).getIdentityType();
                                    formCheck.permanentDistrict = pageList.get(i).getDistrict();
                                    formCheck.permanentVdc = pageList.get(i).getVdcMuni();
                                    formCheck.currentDistrict = pageList.get(i).getCdistrict();
                                    formCheck.currentVdc = pageList.get(i).getCvdcMuni();
                                    // Synced rows get fixed values: formStatus 3, syncStatus 1 and
                                    // toReview true, whether the row is updated or newly inserted.
                                    formCheck.formStatus = 3;
                                    formCheck.idImageStatus = idPhotoStatus;
                                    formCheck.appImageStatus = appPhotoStatus;
                                    formCheck.customerId = pageList.get(i).getId();
                                    formCheck.dealer = pageList.get(i).getDealer();
                                    formCheck.syncStatus = 1;
                                    formCheck.createdOn = pageList.get(i).getCreatedOn();
                                    formCheck.modifiedOn = pageList.get(i).getModifiedOn();
                                    formCheck.customerStatus = pageList.get(i).getStatus().getStatus();
                                    formCheck.toReview = true;
                                    formCheck.owner = pageList.get(i).getStatus().getOwner();
                                    formCheck.evaluator = pageList.get(i).getStatus().getEvaluator();
                                    formCheck.disapprovedRemarks = pageList.get(i).getStatus().getRemarks();
                                    formCheck.save();
                                } else {
                                    Form form = new Form();
                                    form.mobileNumber = pageList.get(i).getMobile().toString();
                                    form.idImage = idPhoto;
                                    form.appImage = appPhoto;
                                    form.localIdImage = "";
                                    form.localAppImage = "";
                                    form.serialNumber = pageList.get(i).getSerialNumber();
                                    form.fullName = pageList.get(i).getName();
                                    form.fatherName = pageList.get(i).getFather();
                                    form.grandfatherName = pageList.get(i).getGrandfather();
                                    form.idNumber = pageList.get(i).getIdentityNo();
                                    form.permanentTole = pageList.get(i).getTole();
                                    form.permanentWard = pageList.get(i).getWard().toString();
                                    form.currentTole = pageList.get(i).getCtole();
                                    form.currentWard = pageList.get(i).getCward().toString();
                                    form.remarks = pageList.get(i).getRemarks();
                                    form.carrierType = pageList.get(i).getType();
                                    form.telecom = pageList.get(i).getTelecom();
                                    form.idType = pageList.get(i).getIdentityType();
                                    form.permanentDistrict = pageList.get(i).getDistrict();
                                    form.permanentVdc = pageList.get(i).getVdcMuni();
                                    form.currentDistrict = pageList.get(i).getCdistrict();
                                    form.currentVdc = pageList.get(i).getCvdcMuni();
                                    form.formStatus = 3;
                                    form.idImageStatus = idPhotoStatus;
                                    form.appImageStatus = appPhotoStatus;
                                    form.customerId = pageList.get(i).getId();
                                    form.dealer = pageList.get(i).getDealer();
                                    form.syncStatus = 1;
                                    form.createdOn = pageList.get(i).getCreatedOn();
                                    form.modifiedOn = pageList.get(i).getModifiedOn();
                                    form.customerStatus = pageList.get(i).getStatus().getStatus();
                                    form.toReview = true;
                                    form.owner = pageList.get(i).getStatus().getOwner();
                                    form.evaluator = pageList.get(i).getStatus().getEvaluator();
                                    form.disapprovedRemarks = pageList.get(i).getStatus().getRemarks();
                                    form.save();
                                }
                            }
                            // Obsolete customers are deleted by customer id inside the same
                            // transaction as the upserts.
                            if (removeList.size()>0){
                                for (int i=0; i<removeList.size(); i++){
                                    Form.deleteByCustomerId(removeList.get(i).getId().toString());
                                }
                            }
                            ActiveAndroid.setTransactionSuccessful();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }

                        // The review badge is set only when at least one form is marked for
                        // review. It is never hidden here.
                        if(Form.findToReview().size()>0){
                            customerReviewNotificationLayout.setVisibility(View.VISIBLE);
                            customerReviewNotificationText.setText(""+Form.findToReview().size());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                }
        );
    }

    /**
     * Left empty, because scroll events need no response on this screen. It still has to exist to
     * meet the listener contract set up in onCreate.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
    }

    /**
     * Shows or hides the filter panel each time it is requested.
     */
    @Override
    public void onMyListRequested() {
        llControls.toggleExpansion();
    }

    /**
     * Chooses one of three filters. With both spinners set, it requests server stats for that
     * dealer and telecom. With only the telecom set, it sums the local rows for that telecom. With
     * only the dealer set, it requests server stats with a null telecom. When neither is set, the
     * data is left unchanged. For example, telecom at position 1 and dealer at position 2 call
     * loadDealerStats(dealerIds.get(1), the id of the telecom found by the selected name).
     */
    @OnClick (R.id.btnOk)
    public void filterList(){
        if (spTelecom.getSelectedItemPosition() > 0 && spDealer.getSelectedItemPosition() > 0 ){
            filterActive = true;
            loadDealerStats(
                    dealerIds.get(spDealer.getSelectedItemPosition()-1),
                    Telecom.findByName(spTelecom.getSelectedItem().toString()).get(0).telecomId
            );
        } else if (spTelecom.getSelectedItemPosition()>0){
            // The old list is emptied and then replaced by the rows for the selected telecom,
            // which come from a lookup by name followed by a lookup by id.
            statistics.clear();
            String name = spTelecom.getSelectedItem().toString();
            AppHelper.logDebug("telecom name", name);
            AppHelper.logDebug("telecom id", Telecom.findByName(name).get(0).telecomId.toString());
            statistics = Statistics.findByTelecom(Telecom.findByName(spTelecom.getSelectedItem().toString()).get(0).telecomId.toString());
            showStatistics(statistics);
            filterActive = true;
        } else if (spDealer.getSelectedItemPosition()>0){
            loadDealerStats(dealerIds.get(spDealer.getSelectedItemPosition()-1), null);
            filterActive = true;
        }
        // The panel toggles on every OK press, including when nothing was selected.
        llControls.toggleExpansion();
    }

    @OnClick (R.id.btnCancel)
    public void flushList(){
        if (filterActive) {
            statistics.clear();
            statistics = Statistics.findAll();
            showStatistics(statistics);
            filterActive = false;
        }
        spTelecom.setSelection(0);
        spDealer.setSelection(0);
        llControls.toggleExpansion();
    }

    /**
     * Adds each count across all rows and shows the sums. For example, two rows with approved 3
     * and 5 show "8". An empty list leaves every text view as it was.
     */
    public void showStatistics(List<Statistics> stats){
        if (stats.size()!=0){
            int iHCS = 0, iSCS = 0, iActivated = 0, iApproved = 0, iDisapproved = 0,
                    iFined = 0, iPending = 0, iTotal = 0, iUsed = 0;
            for (int i = 0; i<stats.size(); i++){
                iHCS += stats.get(i).hardCopySubmitted;
                iSCS += stats.get(i).softCopySubmitted;
                iActivated += stats.get(i).activated;
                iApproved += stats.get(i).approved;
                iDisapproved += stats.get(i).disapproved;
                iFined += stats.get(i).fined;
                iPending += stats.get(i).pending;
                iTotal += stats.get(i).total;
                iUsed += stats.get(i).used;
            }
            tvHCS.setText(""+iHCS);
            tvSCS.setText(""+iSCS);
            tvActivated.setText(""+iActivated);
            tvApproved.setText(""+iApproved);
            tvDisapproved.setText(""+iDisapproved);
            tvFined.setText(""+iFined);
            tvPending.setText(""+iPending);
            tvTotal.setText(""+iTotal);
            tvUsed.setText(""+iUsed);
        }
    }
}
