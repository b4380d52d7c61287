package com.fenbenor.easysim;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import carbon.widget.FloatingActionButton;
import carbon.widget.ProgressBar;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.adapter.CustomerAdapter;
import com.fenbenor.easysim.customViews.ExpandableLayout;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.Telecom;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.fenbenor.easysim.model.ApplicationPage;
import com.fenbenor.easysim.model.Attachment;
import com.fenbenor.easysim.model.IdentityVerification;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

import rx.subscriptions.CompositeSubscription;

/**
 * Screen listing customer forms from the local database. It syncs them with the server page by
 * page and can finish pending forms by uploading their images. `forms` is the list handed to the
 * adapter; several paths refill it or replace it.
 */
public class Customer extends BaseActivity implements CustomerAdapter.CustomerActionListener,
        BaseActivity.AutoCompleteListener, BaseActivity.FilterListener,
        BaseActivity.ListModeListener, BaseActivity.SyncListener{

    // Bind layout Views
    @Bind(R.id.rvCustomerList) RecyclerView rvCustomerList;
    @Bind(R.id.tvShowMessage) RobotoTextView tvShowMessage;
    @Bind(R.id.tvProgressMessage) RobotoTextView tvProgressMessage;
    @Bind(R.id.llProgress) LinearLayout llProgress;
    @Bind(R.id.pdLoadCustomer) ProgressBar pdLoadCustomer;
    @Bind(R.id.llMessage) LinearLayout llMessage;
    @Bind(R.id.srlSync) SwipeRefreshLayout srlSync;
    @Bind(R.id.btnAdd) FloatingActionButton btnAdd;
    @Bind(R.id.etFilter) MaterialEditText etFilter;
    /**
     * Set from the list size when local forms load and after the first-page fetch; nothing in this
     * class reads it.
     */
    int totalCount;
    CustomerAdapter adapter;
    RecyclerView.LayoutManager listLayoutManager;

    /**
     * Queue built by onAutoCompleteRequested; pendingIndex walks it one form at a time.
     */
    List<Form> pendingForms;
    List<Form> forms;
    /**
     * Page numbers from the server's page range. The last element is taken as the highest page,
     * and elements are read by currentPage as an index.
     */
    List<Integer> pageCounts;

    AppHelper helper;
    MaterialDialog completeFormsDialog;

    // Search timer
    private Timer filterTimer = new Timer();

    // Set up search delay
    private final long searchDelay = 1000; // 1 second

    // RX Subscriptions
    CompositeSubscription subscriptions;

    /**
     * Moves forward by one after every update response, success or failure, and after a failed
     * image upload. onAutoCompleteRequested starts each run from 0.
     */
    int pendingIndex = 0;

    // Identity image containers
    Integer idImageId;
    String idImageUrl;
    String idImageMeta;

    // Application image container
    Integer appImageId;
    String appImageUrl;

    /**
     * Each list holds at most one id for the form being updated. updateForm gives it a new list
     * with that id, or sets it to null.
     */
    ArrayList<Integer> idImageIds = new ArrayList<>();
    ArrayList<Integer> appImageIds = new ArrayList<>();

    /**
     * Set for each pending form by whether it has a local path for that image. They decide which
     * uploads run and whether updateForm sends the id list or null.
     */
    boolean idImageUploaded = false;
    boolean appImageUploaded = false;

    // Image statuses
    int idImageStatus = 1;
    /**
     * Status codes used by this class: 0 = no image, 1 = local image waiting for upload, 2 = image
     * on the server, 3 = upload failed. updateForm saves the current values onto the local form.
     */
    int appImageStatus = 1;
    int nextPage = 1;
    /**
     * Page sent by loadCustomers and loadCustomersByDate. The page callbacks advance it;
     * loadFirstPage always asks for page 1 and leaves it alone.
     */
    int currentPage = 1;

    /**
     * The layout is inflated and bound before any loading starts. Both network fetches and the
     * adapter write into the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        helper = new AppHelper(getApplicationContext());

        // Initialize subscription container
        subscriptions = new CompositeSubscription();

        // Initialize layout
        helper.applyLanguage(getBaseContext());
        // ButterKnife.bind below needs this layout already inflated. The binder looks up every
        // bound id in it and throws if one is missing.
        setContentView(R.layout.customer);
        initDrawer();
        preferences = helper.getPreferences();
        // Views are usable only after this call. Preferences are read first because every request
        // builds its token from them.
        ButterKnife.bind(this);

        // Set up handlers
        setSyncHandler(this);
        setFilterHandler(this);
        setAutoCompleteHandler(this);
        setListModeHandler(this);

        forms = new ArrayList<>();

        // Runs in the background. adapter and listLayoutManager are assigned only when this task
        // finishes.
        loadForms();

        // Set up refresh listener
        srlSync.setOnRefreshListener(CustomerRefreshListener.create(this));
        srlSync.setColorSchemeResources(R.color.primary, R.color.danger, R.color.success);

            // Fetch data if empty
            if (Form.findSyncedSubmitted().size() == 0) {
                // The server is queried at start only when no synced form is stored locally.
                // Otherwise the list comes from the database and refreshing is done by swiping.
                if (helper.isNetworkAvailable()) {
                    // Show loading animation
                    llProgress.setVisibility(View.VISIBLE);
                    tvProgressMessage.setText(R.string.getting_customer);

                     // Fetch from server
                    loadFirstPage();
                } else {
                    llMessage.setVisibility(View.VISIBLE);
                    tvShowMessage.setText(R.string.no_customer);
                }
            }

    }

    // Action on click add
    @OnClick(R.id.btnAdd) public void openAddCustomer(){
        // finish() below takes this screen off the back stack, so backing out of AddCustomer does
        // not return here.
        final Intent intent = new Intent(getApplicationContext(), AddCustomer.class);
        // The Handler is created on the main thread, so the start runs there 435 ms after the
        // click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                finish();
            }
        }, 435);
    }

    // When the activity loses focus
    @Override
    protected void onPause() {
        // An unsubscribed CompositeSubscription also unsubscribes any subscription added to it
        // later. Page results added after a pause are cancelled as soon as they are added.
        super.onPause();
        if (subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * Requests page currentPage of the full list. CustomerPageCallback saves it and may advance
     * currentPage and call syncForms again for the next page.
     */
    public void loadCustomers(){
        // Construct collection parameters
        String auth = "Token "+preferences.getString("TOKEN","");
        helper.initApi(helper.getResourceString(R.string.base_url));
        helper.api.listCustomer(auth, "True", "200", ""+currentPage, "asc",
                new CustomerPageCallback(this));
    }

    /**
     * lastSync is the modifiedOn of a synced local form, or "" when syncForms runs for a page
     * after the first.
     */
    public void loadCustomersByDate(String lastSync){
        String auth = "Token "+preferences.getString("TOKEN","");
        helper.initApi(helper.getResourceString(R.string.base_url));
        helper.api.listCustomerByDate(auth, lastSync, "True", "200", ""+currentPage, "asc",
                new CustomerDatePageCallback(this));
    }

    /**
     * Always requests page 1. CustomerFirstPageCallback neither follows later pages nor changes
     * currentPage.
     */
    public void loadFirstPage(){
        String auth = "Token "+preferences.getString("TOKEN","");
        helper.initApi(helper.getResourceString(R.string.base_url));
        helper.api.listCustomer(auth, "True", "200", "1", "asc",
                new CustomerFirstPageCallback(this));
    }

    /**
     * Pushes the current `forms` list into the adapter. Needed because showCustomers and loadForms
     * assign a new list object to `forms`.
     */
    public void refreshAdapter(CustomerAdapter adapter) {
        adapter.replaceForms(forms);
        adapter.notifyDataSetChanged();
    }

    /**
     * The spinner started here is stopped by hideRefresh: on a network error, a page failure, or
     * when showCustomers finishes.
     */
    @Override
    public void onSyncRequested() {
        // Initialize refresh progress
        srlSync.setRefreshing(true);
        syncForms();
    }

    @Override
    public void onItemClick(final int position) {
        // Toggle the controls of the clicked item
        View v = listLayoutManager.findViewByPosition(position);
        // findViewByPosition returns null for rows not currently laid out, so the position must be
        // a visible row. Looking up the id of the found view gives R.id.tvMobile again.
        RobotoTextView tvMobile = (RobotoTextView)v.findViewById(v.findViewById(R.id.tvMobile).getId());
        ExpandableLayout llControls = (ExpandableLayout)v.findViewById(R.id.llControls);
        llControls.toggleExpansion();
    }

    @Override
    public void onViewClick(final int position) {
        // Show Customer details through intent
        View v = listLayoutManager.findViewByPosition(position);
        // The mobile number shown in the row is the key for the local lookup.
        RobotoTextView tvMobile = (RobotoTextView)v.findViewById(v.findViewById(R.id.tvMobile).getId());
        AppHelper.logDebug("ID", tvMobile.getText()+"");
        List<Form> formList = Form.findByMobile(tvMobile.getText().toString());
        // Needs at least one local form for that mobile number and a Telecom row for its telecom
        // id; get(0) throws on an empty result.
        String tele = Telecom.findById(formList.get(0).telecom.toString()).get(0).telecomName;
        // The intent carries no extras. The telecom name goes to setTelecomName and the mobile
        // number to setCustomerMobile before the start.
        AppSettings.setTelecomName(tele);
        final Intent intent = new Intent(getApplicationContext(), CustomerDetails.class);
        AppSettings.setCustomerMobile(tvMobile.getText().toString());

            startActivity(intent);

    }

    @Override
    public void onEditClick(int position) {
        // Open the customer editor through intent
        View v = listLayoutManager.findViewByPosition(position);
        RobotoTextView tvMobile = (RobotoTextView)v.findViewById(v.findViewById(R.id.tvMobile).getId());
        AppHelper.logDebug("mobile", tvMobile.getText()+"");
        final Intent intent = new Intent(getApplicationContext(), EditCustomer.class);
        AppSettings.setCustomerMobile(tvMobile.getText().toString());
        // Same pattern as onViewClick: the mobile number goes to setCustomerMobile, and setCallingScreen
        // receives the literal "Customer".
        AppSettings.setCallingScreen("Customer");
        AppHelper.logDebug("mobile", tvMobile.getText()+"");
        startActivity(intent);

    }

    /**
     * forms.get(position) must be the row the adapter shows at that position. The server
     * customerId comes from the local record, and the shown mobile number is used for local
     * deletion.
     */
    @Override
    public void onDeleteClick(int position) {
        // Find the customer record of the clicked item
        final List<Form> formList = Form.findById(forms.get(position).getId().toString());
        View v = listLayoutManager.findViewByPosition(position);
        RobotoTextView tvMobile = (RobotoTextView)v.findViewById(v.findViewById(R.id.tvMobile).getId());
        AppHelper.logDebug("ID", tvMobile.getText()+"");

        // Remove current customer
        final int index = position;
        final RobotoTextView mobileText = tvMobile;
        new MaterialDialog.Builder(Customer.this)
                .title(R.string.remove_customer)
                .content(R.string.remove_customer_body)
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
                        // Deletion is only sent when online. Nothing local changes until the
                        // server confirms.
                        dialog.dismiss();
                        // Check network state
                        if(helper.isNetworkAvailable()){
                            // Remove
                            removeCustomer(formList.get(0).customerId.toString(),
                                    mobileText.getText().toString(), index);
                        }else{
                            helper.showNetworkError(Customer.this);
                        }
                    }
                })
                .show();
    }

    @Override
    public void onAddImageClick(int position) {
        // Open image upload through intent
        View v = listLayoutManager.findViewByPosition(position);
        RobotoTextView tvMobile = (RobotoTextView)v.findViewById(v.findViewById(R.id.tvMobile).getId());
        final Intent intent = new Intent(getApplicationContext(), AddImage.class);
        AppSettings.setCustomerMobile(tvMobile.getText().toString());
        startActivity(intent);
    }

    /**
     * Deletes on the server by customer id. Only on success are local rows with this mobile
     * removed and adapter row listIndex dropped; on failure the list is left as it was.
     */
    public void removeCustomer(String id, final String mobile,
                               final int listIndex){
        // Create progress dialog
        final MaterialDialog deleteDialog = new MaterialDialog.Builder(Customer.this)
                .title(R.string.removing_user)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        // Not cancelable, so the dialog stays until one of the two callbacks dismisses it.
        deleteDialog.setCancelable(false);
        deleteDialog.setCanceledOnTouchOutside(false);

        // Prepare auth and customer id
        String auth = "Token "+preferences.getString("TOKEN", "");

        // Construct update url
        helper.initApi(helper.getResourceString(R.string.base_url));
        // The response body type must match ApplicationPage, though success reads nothing from it.
        helper.api.deleteCustomer(auth,
                id, new Callback<ApplicationPage>() {
                    @Override
                    public void success(ApplicationPage applicationPage, Response response) {

                            // Dismiss dialog
                            deleteDialog.dismiss();

                            // Remove from database
                            Form.deleteByMobile(mobile);

                            // Remove from adapter
                            adapter.removeAt(listIndex);

                            // Show successful message
                            Snackbar.make(coordinatorLayout,
                                    R.string.customer_removed, Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        deleteDialog.dismiss();
                        // Show error message
                        Snackbar.make(coordinatorLayout, R.string.customer_remove_error,
                                Snackbar.LENGTH_SHORT).show();
                    }
                });
    }

    // Synchronize form collection
    public void syncForms() {

        // Picks the request from local state. With no submitted forms, or unsynced forms but none
        // synced, it lists pages from currentPage. Otherwise it lists only customers changed since
        // the last synced form's modifiedOn. Page callbacks re-enter here for each further page.
        if (helper.isNetworkAvailable()) {

            // Compare synced and unsynced local forms in the background

               new AsyncTask<Void, Void, HashMap<String, List<Form>>>() {
                // Run background task
                @Override
                protected HashMap<String, List<Form>> doInBackground(Void... params) {

                    // Return synced forms from database
                    List<Form> syncedForms = Form.findSyncedSubmitted();

                    // Return unsynced forms
                    List<Form> unsyncedForms = Form.findUnsyncedSubmitted();

                    // Put all forms in a hashMap and return
                    HashMap<String, List<Form>> resultForms = new HashMap<>();
                    // These keys must match the lookups in onPostExecute exactly; "unSynced" has a
                    // capital S.
                    resultForms.put("synced", syncedForms);
                    resultForms.put("unSynced", unsyncedForms);
                    return resultForms;
                }

                // On background job finished
                @Override
                protected void onPostExecute(HashMap<String, List<Form>> resultForms) {
                    super.onPostExecute(resultForms);

                    // Extract forms from HashMap
                    List<Form> syncedForms = resultForms.get("synced");
                    List<Form> unsyncedForms = resultForms.get("unSynced");

                    // If none of the forms are synced
                    if(syncedForms.size() + unsyncedForms.size() == 0){

                        // Load from first page and sync
                        loadCustomers();
                    }else{

                        // If some forms are unsynced
                        if (unsyncedForms.size() > 0) {

                            // If some forms are already synced
                            if (syncedForms.size() > 0) {

                                // Get latest modified date of synced customer
                                String lastSync = "";
                                // lastSync is the modifiedOn of the last synced form in query
                                // order, taken only on page 1. Later pages send "".
                                if (currentPage == 1) {
                                    if(syncedForms.size() == 1){
                                        lastSync = syncedForms.get(syncedForms.size() - 1).modifiedOn;
                                    }else{
                                        lastSync = syncedForms.get(syncedForms.size() - 1).modifiedOn;
                                    }
                                }

                                // Load only new customers
                                loadCustomersByDate(lastSync);

                            } else {
                                // When no forms have been synced yet, refresh from the first page
                                loadCustomers();
                            }
                        } else {

                            // When all forms have been synced, get the latest modified date
                            String lastSync = "";
                            // syncedForms is not empty here: the total is above zero and unsynced
                            // is zero, so get(size - 1) has an element.
                            if(currentPage == 1){
                                lastSync = syncedForms.get(syncedForms.size() - 1).modifiedOn;
                            }

                            // Load only new forms
                            loadCustomersByDate(lastSync);
                        }
                    }
                }
            }.execute(null, null, null);
        } else {
            helper.showNetworkError(Customer.this);
            // Stops the spinner started by onSyncRequested, since no request will finish it.
            hideRefresh();
        }
    }

    public void hideRefresh(){
        srlSync.setRefreshing(false);
    }

    /**
     * Each call adds one more TextWatcher to etFilter.
     */
    @Override
    public void onFilterShown() {

        // Make search field visible
        etFilter.setFocusable(true);
        etFilter.setVisibility(View.VISIBLE);

        // Listen for search term change
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (filterTimer != null) {
                    // Every keystroke cancels the pending search, so only the last edit triggers a
                    // query. With 1000 ms delay, typing "98" quickly runs one filter 1000 ms after
                    // the "8".
                    filterTimer.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Filter after search delay
                filterTimer = new Timer();
                // A cancelled java.util.Timer cannot schedule again, hence the new Timer above.
                // The task runs on the Timer thread: the database query and filtering happen off
                // the main thread, and view changes go through runOnUiThread.
                filterTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // Log search term
                        AppHelper.logDebug("Entered text", etFilter.getText().toString());

                        List<Form> forms = Form.findSyncedSubmitted();
                        // Reversed so the newest form is first, the same order as loadForms.
                        Collections.reverse(forms);
                        CustomerAdapter adapter = (CustomerAdapter) rvCustomerList.getAdapter();
                        // filterForms returns the match count; 0 shows "nothing found" but still
                        // refreshes the list.
                        int resultCount = adapter.filterForms(etFilter.getText().toString(), forms);
                        if (resultCount == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Customer.this, R.string.nothing_found,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        // Update changes to RecyclerView
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rvCustomerList.getAdapter().notifyDataSetChanged();
                            }
                        });
                    }
                }, searchDelay); // Milliseconds
            }
        });
    }

    // Dismiss filter
    @Override
    public void onFilterHidden() {
        // setText fires any attached TextWatcher, so an empty-term filter is also scheduled 1000
        // ms later.
        etFilter.setText("");
        etFilter.setVisibility(View.GONE);
        List<Form> forms = Form.findSyncedSubmitted();
        Collections.reverse(forms);
        CustomerAdapter adapter = (CustomerAdapter) rvCustomerList.getAdapter();
        // Puts back the full synced list, newest first.
        adapter.updateForms(forms);
    }

    // Complete pending forms automatically
    @Override
    public void onAutoCompleteRequested() {

        // Collect all pending forms
        List<Form> allForms = Form.findSubmittedWithPendingImages();
        // Only forms whose telecom id equals 1 are queued, out of those with images pending.
        pendingForms = new ArrayList<>();
        pendingIndex = 0;
        for(int x=0;x<allForms.size();x++){
            if(allForms.get(x).telecom == 1){
                pendingForms.add(allForms.get(x));
            }
        }

        AppHelper.logDebug("Auto Complete Form", pendingForms.size()+"");

        // Show progress message
        if(pendingForms.size() > 0){

            // Check internet availability
            if(helper.isNetworkAvailable()){

                // Display progress notification
                completeFormsDialog = new MaterialDialog.Builder(Customer.this)
                        .title(R.string.completing_form)
                        .content(R.string.please_wait)
                        .progress(true, 0)
                        .show();
                // Not cancelable. It is dismissed when the queue ends, or when the network is gone
                // after a failed update.
                completeFormsDialog.setCancelable(false);
                completeFormsDialog.setCanceledOnTouchOutside(false);

                // Start with the next pending form
                if(pendingIndex < pendingForms.size()){
                    // Forms run one after another; each next form is started from updateForm's
                    // callback, not from a loop here.
                    completeNextForm();
                }
            }else{
                // Show internet error message
                helper.showNetworkError(Customer.this);
            }
        }else{
            // Show no form to upload message
            Snackbar.make(coordinatorLayout, R.string.no_auto_form,
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    // Switch to my list mode on click
    @Override
    public void onMyListSelected() {

        // Query forms by current dealer id
        List<Form> forms = Form.findByDealer(User.getAllUsers().get(0).username);
        // this.forms is refilled in place rather than replaced. The first stored user's username
        // is the dealer key, and get(0) throws if no user exists.
        this.forms.clear();
        this.forms.addAll(forms);
        Collections.reverse(this.forms);

        // Update adapter
        rvCustomerList.getAdapter().notifyDataSetChanged();

    }

    // Switch to all list mode
    @Override
    public void onAllListSelected() {

        // Load all local database forms
        List<Form> forms = Form.findSyncedSubmitted();
        // Same in-place refill as the my-list mode, with all synced forms, newest first.
        this.forms.clear();
        this.forms.addAll(forms);
        Collections.reverse(this.forms);

        // Notify adapter
        rvCustomerList.getAdapter().notifyDataSetChanged();

    }

    // Complete forms sequentially
    public void completeNextForm(){
        // A non-null local path marks that image for upload. The order is ID image, then
        // application image, then updateForm. A kind not uploaded keeps the form's own status.
        idImageUploaded = appImageUploaded = false;
        idImageStatus = pendingForms.get(pendingIndex).idImageStatus;
        appImageStatus = pendingForms.get(pendingIndex).appImageStatus;
        if(pendingForms.get(pendingIndex).localIdImage != null){
            idImageUploaded = true;
        }
        if(pendingForms.get(pendingIndex).localAppImage != null){
            appImageUploaded = true;
        }

        // Begin image upload
        if(idImageUploaded){
            // Upload ID image first
            String idLocalImage = pendingForms.get(pendingIndex).localIdImage;
            String appLocalImage = pendingForms.get(pendingIndex).localAppImage;
            // pendingIndex is passed along so the callbacks update the form that started the
            // chain.
            uploadIdImage(idLocalImage, appLocalImage, pendingIndex);
        }else{
            if(appImageUploaded){
                // Begin upload of the next non-uploaded image
                uploadAppImage(pendingForms.get(pendingIndex).localAppImage,
                        pendingIndex);
            }
        }

    }

    // Upload ID image
    public void uploadIdImage(final String idFilePath, final String appFilePath, final int formIndex){

        // Create new TypedFile
        TypedFile typedFile = new TypedFile("multipart/form-data", new File(idFilePath));

        // Extract file name
        String fileName = idFilePath.substring(idFilePath.lastIndexOf("/") + 1);

        // Update url
        String auth = "Token "+preferences.getString("TOKEN","");
        helper.initApi(helper.getResourceString(R.string.base_url));
        // fileName is the text after the last '/'. "/storage/x/id_1.jpg" gives "id_1.jpg"; a path
        // with no '/' is used whole, since lastIndexOf gives -1 and -1 + 1 = 0.
        helper.api.uploadIDImage(auth, typedFile, "form-data", fileName, "image/jpeg", new Callback() {
            @Override
            public void success(Object o, Response response) {

                // Prepare IDImage creation response
                Attachment attachment = (Attachment) o;

                // Store to the container
                idImageId = attachment.getId();
                idImageUrl = attachment.getImage();
                idImageMeta = attachment.getOwner();
                Log.i("Response ID Image", idImageId + " " + idImageUrl + " " + idImageMeta);
                // updateForm sends idImageId from this response and saves this status onto the
                // local form.
                idImageStatus = 2;

                // Begin upload of the next un-uploaded image
                if(appImageUploaded){

                    uploadAppImage(appFilePath,
                            formIndex);
                }else{
                    // Update customer
                    updateForm(formIndex);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure records status 3 and starts no further request for this form; the
                // queue goes on with the next form, or the dialog closes after the last.
                idImageStatus = 3;
                Log.i("Failed ID", error+"");
                pendingIndex++;
                if(pendingIndex < pendingForms.size()) completeNextForm(); else completeFormsDialog.dismiss();
            }
        });
    }

    // Upload Application image
    public void uploadAppImage(final String appFilePath, final int formIndex){

        // Create new TypedFile
        TypedFile typedFile = new TypedFile("multipart/form-data", new File(appFilePath));

        // Extract file name
        String fileName = appFilePath.substring(appFilePath.lastIndexOf("/") + 1);

        // Update url
        String auth = "Token "+preferences.getString("TOKEN", "");
        helper.initApi(helper.getResourceString(R.string.base_url));
        // Same request shape as the ID upload; success always continues to updateForm.
        helper.api.uploadAppImage(auth, typedFile, "form-data", fileName, "image/jpeg", new Callback() {
            @Override
            public void success(Object o, Response response) {

                // Prepare AppImage creation response
                Attachment attachment = (Attachment) o;

                // Store to the container
                appImageId = attachment.getId();
                appImageUrl = attachment.getImage();
                String appImageMeta = attachment.getOwner();
                Log.i("Response App Image", appImageId + " " + appImageUrl + " " + appImageMeta);
                appImageStatus = 2;

                // Update customer
                updateForm(formIndex);
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure records status 3 and starts no further request for this form; the
                // queue goes on as after a failed ID upload.
                appImageStatus = 3;
                Log.i("Failed APP", error+"");
                // Network failures carry no response body
                if(error.getResponse() != null && error.getResponse().getBody() != null){
                    TypedByteArray data = (TypedByteArray)error.getResponse().getBody();
                    Log.i("App Image Error", new String(data.getBytes()));
                }
                pendingIndex++;
                if(pendingIndex < pendingForms.size()) completeNextForm(); else completeFormsDialog.dismiss();
            }
        });
    }

    // Update Customer after Images Upload
    public void updateForm(final int formIndex){

        // Clear and update idImage IDs
        if(idImageUploaded){
            // The request carries one id per image type. When the flag is false the list is sent
            // as null.
            idImageIds = new ArrayList<>();
            idImageIds.add(idImageId);
        }else{
            idImageIds = null;
        }

        // Clear and update appImage IDs
        if(appImageUploaded){
            appImageIds = new ArrayList<>();
            appImageIds.add(appImageId);
        }else{
            appImageIds = null;
        }

        // Construct parameters
        String auth = "Token "+preferences.getString("TOKEN", "");
        // The dealer id comes from the USERID preference; it is "" when unset.
        String dealerId = preferences.getString("USERID","");

        // Update url
        helper.initApi(helper.getResourceString(R.string.base_url));

        // Prepare update request object
        CustomerRequest updater = new CustomerRequest(idImageIds, appImageIds,
                dealerId, pendingForms.get(formIndex).mobileNumber,
                pendingForms.get(formIndex).serialNumber, pendingForms.get(formIndex).fullName,
                pendingForms.get(formIndex).fatherName, pendingForms.get(formIndex).grandfatherName,
                pendingForms.get(formIndex).idNumber, pendingForms.get(formIndex).permanentTole,
                pendingForms.get(formIndex).permanentWard, pendingForms.get(formIndex).currentTole,
                pendingForms.get(formIndex).currentWard, pendingForms.get(formIndex).remarks,
                false, false, pendingForms.get(formIndex).carrierType,
                pendingForms.get(formIndex).telecom, pendingForms.get(formIndex).idType,
                pendingForms.get(formIndex).permanentDistrict,
                pendingForms.get(formIndex).permanentVdc, pendingForms.get(formIndex).currentDistrict,
                pendingForms.get(formIndex).currentVdc);

        // Create call object for update service
        helper.api.updateNtcCustomer(auth,
                pendingForms.get(formIndex).customerId.toString(), updater,
                new Callback() {
                    @Override
                    public void success(Object o, Response response) {

                        // If successful
                        IdentityVerification verify = (IdentityVerification) o;
                        Log.i("Success", response+" "+new String(((TypedByteArray)response.getBody()).getBytes()));

                        // Stays "" when the server returns no image of that kind.
                        String idImage = "";
                        String appImage = "";

                        // Extract idImage path
                        if(verify.getIdentityImages().size() > 0){
                            idImage = verify.getIdentityImages().get(0).getImage();

                        }

                        // Extract appImage path
                        if(verify.getApplicationImages().size() > 0){
                            appImage = verify.getApplicationImages().get(0).getImage();
                        }

                        // Search form and update values
                        Form form = new Select().from(Form.class).where(
                                "mobile_number =? ", pendingForms.get(formIndex).mobileNumber).executeSingle();
                        // The local row is found by mobile number. If none exists nothing is
                        // saved, but the queue still advances.
                        if(form != null){
                            form.idImage = idImage;
                            form.appImage = appImage;
                            // Local paths are taken from AppSettings, not from the pending form.
                            form.localIdImage = AppSettings.getIdImagePath();
                            form.localAppImage = AppSettings.getAppImagePath();
                            form.idImageStatus = idImageStatus;
                            form.appImageStatus = appImageStatus;
                            form.syncStatus = 1;
                            // The server's modifiedOn stored here becomes the lastSync date in
                            // syncForms.
                            form.modifiedOn = verify.getModifiedOn();

                            // Save the modified form
                            form.save();
                        }

                        // Start next form from the first image upload
                        pendingIndex++;
                        // The index moves on whatever was saved. The last form closes the dialog
                        // and reloads the list, newest first.
                        if(pendingIndex < pendingForms.size()){
                            completeNextForm();
                        }else{

                            // Hide progress
                            completeFormsDialog.dismiss();

                            // Reload forms from database
                            List<Form> list = Form.findSubmittedByCustomerStatus();

                            // Refresh adapter
                            forms.clear();
                            forms.addAll(list);
                            Collections.reverse(forms);
                            adapter.replaceForms(forms);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        Log.i("Fail", error+"");
                        // Start next form from the first image upload
                        pendingIndex++;
                        // A failed update skips that form. The chain continues only while online;
                        // otherwise it stops with pendingIndex already past the failed form.
                        if(pendingIndex < pendingForms.size()){

                            // First check internet connectivity
                            if(helper.isNetworkAvailable()){

                                completeNextForm();
                            }else{
                                // Dismiss dialog
                                completeFormsDialog.dismiss();

                                // Show internet error message
                                helper.showNetworkError(getApplicationContext());
                            }
                        }else{

                            // Hide progress
                            completeFormsDialog.dismiss();

                            // Reload forms from database
                            List<Form> list = Form.findSubmittedByCustomerStatus();

                            // Refresh adapter
                            forms.clear();
                            forms.addAll(list);
                            Collections.reverse(forms);
                            adapter.replaceForms(forms);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * `forms` is cleared, then replaced with a fresh query result in the background, and handed to
     * the adapter through refreshAdapter.
     */
    public void showCustomers(final List<ApplicationPage.Application> applications){

        // Clear current forms
        forms.clear();
        currentPage = 1;

        // Load forms from database after saving
        new AsyncTask<Void, Void, String>(){
            // Background operation
            @Override
            protected String doInBackground(Void... params) {
                // Assigns a new list to the field, so this.forms is no longer the list that was
                // cleared above.
                forms = Form.findSyncedSubmitted();
                return null;
            }

            // On Background operation finished
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Check if we have any forms
                if(applications.size() > 0){
                    // The empty message depends on the applications of the last fetched page, not
                    // on the local row count.
                    llMessage.setVisibility(View.GONE);
                }else{
                    llMessage.setVisibility(View.VISIBLE);
                    tvShowMessage.setText(R.string.no_customer);
                }

                // Reverse display layout
                Collections.reverse(forms);

                // Hide refresh indicator
                hideRefresh();

                // Notify adapter for changes
                refreshAdapter(adapter);

                // Scroll to top of the list
                listLayoutManager.scrollToPosition(0);

                // List selection menu
                setMenuItemVisible(R.id.action_my_list, true);
                setMenuItemVisible(R.id.action_all_list, false);
            }
        }.execute(null, null, null);
    }

    // Get forms from database and display
    public void loadForms(){
        // Creates the adapter and layout manager once. Every method that uses adapter or
        // listLayoutManager depends on this task having finished.
        new AsyncTask<Void, Void, List<Form>>(){
            // Background task
            @Override
            protected List<Form> doInBackground(Void... params) {
                // Load local database forms
                List<Form> resultForms = Form.findSyncedSubmitted();
                // Newest first; the filter, list-mode and refresh paths reverse the same way.
                Collections.reverse(resultForms);

                // Return form list to post execution method
                return resultForms;
            }

            // On Finished
            @Override
            protected void onPostExecute(List<Form> resultForms) {
                super.onPostExecute(resultForms);

                // Load resulting forms to the view
                forms = resultForms;
                // Counts forms shown at start only.
                totalCount = forms.size();

                // Set up background adapter
                adapter = new CustomerAdapter(getApplicationContext(), forms);
                adapter.setListener(Customer.this);
                rvCustomerList.setAdapter(adapter);
                // The list size changes with filtering and sync, so fixed size is off.
                rvCustomerList.setHasFixedSize(false);

                // Set recyclerview layout and adapter
                listLayoutManager = new LinearLayoutManager(Customer.this);
                rvCustomerList.setLayoutManager(listLayoutManager);


            }
        }.execute(null, null, null);
    }

    // Save customers to database
    public void saveCustomers(final List<ApplicationPage.Application> applications, final List<ApplicationPage.Application> removedApplications){

        // Log which thread saves the customers
        if(Looper.getMainLooper() == Looper.myLooper()){
            // The page callbacks call this on a Schedulers.newThread thread, so the database
            // writes run off the main thread.
            AppHelper.logDebug("Main thread", "ma");
        }else{
            AppHelper.logDebug("New thread", "ma");
        }

        // Insert or update keyed by mobile number: an existing local row with that number is
        // overwritten with server values.
        for(int x=0;x<applications.size();x++){

            // Check if the same customer exists in local database
            List<Form> currentForm = Form.findByMobile(applications.get(x).getMobile().toString());

            // Variables to show image status
            int idImageStatus;
            int appImageStatus;
            String idImagePath;
            String appImagePath;

            // Check ID image availability
            if(applications.get(x).getIdentityImages().size() > 0) {
                // Set ID image online path
                idImagePath = applications.get(x).getIdentityImages().get(0).getImage();
                // A server image wins: its URL is stored with status 2.
                idImageStatus = 2;
            }else {
                // No remote ID image, check the local form
                if(currentForm.size() > 0){
                    if (currentForm.get(0).localIdImage != null) {
                        // Local image should be uploaded
                        idImagePath = "";
                        // No server image but a local file exists: status 1 marks it for upload.
                        idImageStatus = 1;
                    } else {
                        // No ID image to sync
                        idImagePath = "";
                        // Neither a server image nor a local file: status 0.
                        idImageStatus = 0;
                    }
                }else{
                    idImagePath = "";
                    idImageStatus = 0;
                }
            }

            // Check Application image availability
            if(applications.get(x).getApplicationImages().size() > 0){
                // Set Application image online path
                appImagePath = applications.get(x).getApplicationImages().get(0).getImage();
                appImageStatus = 2;
            }else {
                // No remote Application image, check the local form
                if(currentForm.size() > 0){
                    if (currentForm.get(0).localAppImage != null) {
                        // Local image should be uploaded
                        appImagePath = "";
                        appImageStatus = 1;
                    } else {
                        // No Application image to sync
                        appImagePath = "";
                        appImageStatus = 0;
                    }
                }else{
                    appImagePath = "";
                    appImageStatus = 0;
                }
            }

            // Check if the same form exists in local database
            Form formRecord = new Select().from(Form.class).where(
                    "mobile_number =? ", applications.get(x).getMobile().toString()).executeSingle();

            if(formRecord != null){

                // Local image paths of an existing row are kept across the overwrite.
                String localIdImage = formRecord.localIdImage;
                String localAppImage = formRecord.localAppImage;

                // Set values for the record
                formRecord.mobileNumber = applications.get(x).getMobile().toString();
                formRecord.idImage = idImagePath;
                formRecord.appImage = appImagePath;
                formRecord.localIdImage = localIdImage;
                formRecord.localAppImage = localAppImage;
                formRecord.serialNumber = applications.get(x).getSerialNumber();
                formRecord.fullName = applications.get(x).getName();
                formRecord.fatherName = applications.get(x).getFather();
                formRecord.grandfatherName = applications.get(x).getGrandfather();
                formRecord.idNumber = applications.get(x).getIdentityNo();
                formRecord.permanentTole = applications.get(x).getTole();
                formRecord.permanentWard = applications.get(x).getWard().toString();
                formRecord.currentTole = applications.get(x).getCtole();
                formRecord.currentWard = applications.get(x).getCward().toString();
                formRecord.remarks = applications.get(x).getRemarks();
                formRecord.carrierType = applications.get(x).getType();
                formRecord.telecom = applications.get(x).getTelecom();
                formRecord.idType = applications.get(x).getIdentityType();
                formRecord.permanentDistrict = applications.get(x).getDistrict();
                formRecord.permanentVdc = applications.get(x).getVdcMuni();
                formRecord.currentDistrict = applications.get(x).getCdistrict();
                formRecord.currentVdc = applications.get(x).getCvdcMuni();
                // Every row saved from the server gets formStatus 3 and syncStatus 1.
                formRecord.formStatus = 3;
                formRecord.idImageStatus = idImageStatus;
                formRecord.appImageStatus = appImageStatus;
                formRecord.customerId = applications.get(x).getId();
                formRecord.dealer = applications.get(x).getDealer();
                formRecord.syncStatus = 1;
                formRecord.createdOn = applications.get(x).getCreatedOn();
                // This modifiedOn is the date syncForms later sends as lastSync.
                formRecord.modifiedOn = applications.get(x).getModifiedOn();
                formRecord.customerStatus = applications.get(x).getStatus().getStatus();
                formRecord.owner = applications.get(x).getStatus().getOwner();
                formRecord.evaluator = applications.get(x).getStatus().getEvaluator();
                formRecord.issuedOn = applications.get(x).getIdentityIssuedOn();
                formRecord.issuedAt = applications.get(x).getIdentityIssuedAt();
                formRecord.dateType = applications.get(x).getIdentityDateType();

                // Save form
                formRecord.save();

                // Add to list
                forms.add(formRecord);

            }else{
                // Create new Form
                Form form = new Form();

                // Set values for the record
                form.mobileNumber = applications.get(x).getMobile().toString();
                form.idImage = idImagePath;
                form.appImage = appImagePath;
                // New rows from the server start with empty local paths, not null.
                form.localIdImage = "";
                form.localAppImage = "";
                form.serialNumber = applications.get(x).getSerialNumber();
                form.fullName = applications.get(x).getName();
                form.fatherName = applications.get(x).getFather();
                form.grandfatherName = applications.get(x).getGrandfather();
                form.idNumber = applications.get(x).getIdentityNo();
                form.permanentTole = applications.get(x).getTole();
                form.permanentWard = applications.get(x).getWard().toString();
                form.currentTole = applications.get(x).getCtole();
                form.currentWard = applications.get(x).getCward().toString();
                form.remarks = applications.get(x).getRemarks();
                form.carrierType = applications.get(x).getType();
                form.telecom = applications.get(x).getTelecom();
                form.idType = applications.get(x).getIdentityType();
                form.permanentDistrict = applications.get(x).getDistrict();
                form.permanentVdc = applications.get(x).getVdcMuni();
                form.currentDistrict = applications.get(x).getCdistrict();
                form.currentVdc = applications.get(x).getCvdcMuni();
                form.formStatus = 3;
                form.idImageStatus = idImageStatus;
                form.appImageStatus = appImageStatus;
                form.customerId = applications.get(x).getId();
                form.dealer = applications.get(x).getDealer();
                form.syncStatus = 1;
                form.createdOn = applications.get(x).getCreatedOn();
                form.modifiedOn = applications.get(x).getModifiedOn();
                form.customerStatus = applications.get(x).getStatus().getStatus();
                form.owner = applications.get(x).getStatus().getOwner();
                form.evaluator = applications.get(x).getStatus().getEvaluator();
                form.issuedOn = applications.get(x).getIdentityIssuedOn();
                form.issuedAt = applications.get(x).getIdentityIssuedAt();
                form.dateType = applications.get(x).getIdentityDateType();

                // Save form
                form.save();

                // Add to list
                forms.add(form);
            }
        }

        // Remove obsolete customers locally
        if(removedApplications.size() > 0){
            // Obsolete server records are removed locally by server customer id, not by mobile
            // number.
            for(int i=0; i<removedApplications.size(); i++){
                Form.deleteByCustomerId(removedApplications.get(i).getId().toString());
            }
        }
    }
}
