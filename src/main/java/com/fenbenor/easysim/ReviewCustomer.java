/*
 * Lists the locally stored Form rows awaiting review and lets the user open, edit, add images to,
 * delete or approve each one. onCreate loads Form.findToReview in reversed order into forms and
 * hands that list to a ReviewCustomerAdapter, which calls back into the CustomerListener methods
 * here with a row position. Each handler reads the mobile number from that row's on-screen view.
 * It then either stores the number in AppSettings and starts another screen, or confirms through a
 * dialog and calls the server. Delete and approve share one pattern: a non-cancelable progress
 * dialog, a token built from the TOKEN preference, helper.initApi, and a Retrofit callback that
 * changes local data only on success.
 */
package com.fenbenor.easysim;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import carbon.widget.FloatingActionButton;
import carbon.widget.ProgressBar;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.adapter.ReviewCustomerAdapter;
import com.fenbenor.easysim.customViews.ExpandableLayout;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.Telecom;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.fenbenor.easysim.model.ApplicationPage;
import com.fenbenor.easysim.model.IdentityVerification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReviewCustomer extends BaseActivity implements ReviewCustomerAdapter.CustomerListener{
    @Bind(R.id.tvShowMessage)
    RobotoTextView tvShowMessage;
    @Bind(R.id.llMessage)
    LinearLayout llMessage;
    @Bind(R.id.rvCustomerList)
    RecyclerView rvCustomerList;
    @Bind(R.id.btnAdd)
    FloatingActionButton btnAdd;
    @Bind(R.id.coorMain)
    CoordinatorLayout coorMain;
    @Bind(R.id.navigation_view)
    NavigationView navigationView;
    @Bind(R.id.dlMain)
    DrawerLayout dlMain;
    @Bind(R.id.srlSync)
    SwipeRefreshLayout srlSync;
    @Bind(R.id.pdTopProgressBar)
    ProgressBar pdNotification;

    /**
     * Kept as a field because every click handler uses it to find the view of the tapped row.
     */
    RecyclerView.LayoutManager listLayoutManager;
    ReviewCustomerAdapter adapter;
    AppHelper helper;

    /**
     * The list handed to the adapter; approval refills this same list in place rather than
     * assigning a new one.
     */
    List<Form> forms;
    int selectedPosition = 0;
    ArrayList<Integer> removedIds = new ArrayList<>();

    int formCount;
    ArrayList<Integer> approvedIds = new ArrayList<>();
    boolean isLoading = false;
    boolean isRefreshing = false;
    int pageIndex = 1;
    int pageSize = 1;
    int pageCount = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new AppHelper(getApplicationContext());
        // The language is applied before setContentView, so the layout is inflated after it takes
        // effect.
        helper.applyLanguage(getBaseContext());
        setContentView(R.layout.customer);
        initDrawer();
        preferences = helper.getPreferences();
        ButterKnife.bind(this);

        // This screen only reviews existing forms, so the add button is hidden and pull-to-refresh
        // is turned off.
        btnAdd.setVisibility(View.GONE);
        srlSync.setEnabled(false);
        forms = Form.findToReview();
        // Rows appear in the opposite order to the one Form.findToReview returns, and the refresh
        // after approval reverses the same way to keep the order consistent.
        Collections.reverse(forms);
        formCount = forms.size();

        adapter = new ReviewCustomerAdapter(getApplicationContext(), forms);
        adapter.setListener(this);
        rvCustomerList.setAdapter(adapter);
        rvCustomerList.setHasFixedSize(false);
        listLayoutManager = new LinearLayoutManager(this);
        rvCustomerList.setLayoutManager(listLayoutManager);


        // The table is queried again here rather than reading formCount. With no rows, the message
        // panel is made visible with the no_review text.
        if (Form.findToReview().size()==0){
            llMessage.setVisibility(View.VISIBLE);
            tvShowMessage.setText(R.string.no_review);
        }

    }


    /**
     * Tapping a row only toggles its ExpandableLayout of controls; nothing is loaded or stored.
     * The row's view comes from findViewByPosition, so it must currently be laid out.
     */
    @Override
    public void onItemClick(int position) {
        View v = listLayoutManager.findViewByPosition(position);
        RobotoTextView tvMobile = (RobotoTextView) v.findViewById(v.findViewById(R.id.tvMobile).getId());
        ExpandableLayout llControls = (ExpandableLayout) v.findViewById(R.id.llControls);
        llControls.toggleExpansion();
    }

    @Override
    public void onViewClick(int position) {
        View v = listLayoutManager.findViewByPosition(position);
        RobotoTextView tvMobile = (RobotoTextView) v.findViewById(v.findViewById(R.id.tvMobile).getId());
        AppHelper.logDebug("ID", tvMobile.getText() + "");
        Intent i = new Intent(getApplicationContext(), CustomerDetails.class);
        // The displayed mobile goes into AppSettings.setCustomerMobile before startActivity, so the
        // value is in place when CustomerDetails is created.
        AppSettings.setCustomerMobile(tvMobile.getText().toString());
        // The telecom name is found through a chain of lookups. The first Form with this mobile
        // gives its telecom value, whose string is the id passed to Telecom.findById, and the
        // first Telecom found supplies telecomName. If either lookup is empty, get(0) fails before
        // CustomerDetails starts.
        AppSettings.setTelecomName(Telecom.findById(Form.findByMobile(tvMobile.getText().toString()).get(0).telecom.toString()).get(0).telecomName);
        startActivity(i);
    }

    @Override
    public void onEditClick(int position) {
        View v = listLayoutManager.findViewByPosition(position);
        RobotoTextView tvMobile = (RobotoTextView) v.findViewById(v.findViewById(R.id.tvMobile).getId());
        AppHelper.logDebug("mobile", tvMobile.getText() + "");
        Intent i = new Intent(getApplicationContext(), EditCustomer.class);
        AppSettings.setCustomerMobile(tvMobile.getText().toString());
        // Only this handler sets AppSettings.setCallingScreen, to the literal "ReviewCustomer", before
        // EditCustomer starts.
        AppSettings.setCallingScreen("ReviewCustomer");
        AppHelper.logDebug("mobile", tvMobile.getText() + "");
        startActivity(i);
    }

    @Override
    public void onDeleteClick(final int position) {
        // The Form rows are looked up before the dialog opens and captured for the OK callback. An
        // empty result makes formList.get(0) throw once OK is pressed.
        final List<Form> formList = Form.findById(forms.get(position).getId().toString());
        View v = listLayoutManager.findViewByPosition(position);
        // tvMobile is final so the OK callback can pass the displayed mobile, while the customer
        // id comes from forms at the given position.
        final RobotoTextView tvMobile = (RobotoTextView) v.findViewById(v.findViewById(R.id.tvMobile).getId());
        AppHelper.logDebug("ID", tvMobile.getText() + "");
        new MaterialDialog.Builder(this)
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
                        dialog.dismiss();
                        // The network is checked when OK is pressed, not when the dialog opens.
                        // When offline, only the network error is shown and nothing is removed.
                        if (helper.isNetworkAvailable()) {
                            removeCustomerOnServer(formList.get(0).customerId.toString(), tvMobile.getText().toString(), position);
                        } else {
                            helper.showNetworkError(ReviewCustomer.this);
                        }
                    }
                })
                .show();
    }

    /**
     * Only the mobile number is handed over, through AppSettings, before AddImage starts; the
     * Intent carries no extras.
     */
    @Override
    public void onAddImageClick(int position) {
        View v = listLayoutManager.findViewByPosition(position);
        RobotoTextView tvMobile = (RobotoTextView) v.findViewById(v.findViewById(R.id.tvMobile).getId());
        Intent i = new Intent(getApplicationContext(), AddImage.class);
        AppSettings.setCustomerMobile(tvMobile.getText().toString());
        startActivity(i);
    }

    @Override
    public void onApproveClick(int position) {
       View v = listLayoutManager.findViewByPosition(position);
        final RobotoTextView tvMobile = (RobotoTextView) v.findViewById(v.findViewById(R.id.tvMobile).getId());
        AppHelper.logDebug("ID", tvMobile.getText() + "");

        new MaterialDialog.Builder(this)
                .title(R.string.form_label_approve_customer)
                .content(R.string.approve_customer_body)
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
                        if (helper.isNetworkAvailable()) {
                            // The Form is looked up by the displayed mobile only after OK and a
                            // passing network check, and its first row's customerId is what the
                            // server receives.
                            List<Form> formList = Form.findByMobile(tvMobile.getText().toString());
                            approveCustomerOnServer(formList.get(0).customerId.toString());

                        } else {
                            helper.showNetworkError(ReviewCustomer.this);
                        }
                    }
                })
                .show();

    }


    /**
     * customerId is sent to the server. mobile selects the local Form rows to delete, and
     * position is the adapter row to drop. All three change only on success; on failure the row
     * and its data stay. The progress dialog cannot be dismissed, which blocks further taps until
     * the request finishes.
     */
    public void removeCustomerOnServer(String customerId, String mobile, final int position) {
        final MaterialDialog progressDialog;
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.removing_user)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The stored TOKEN value, prefixed with "Token ", is passed as the first argument of the
        // API call.
        String token = "Token " + preferences.getString("TOKEN", "");

        // The API is initialised with the base_url resource right before each request.
        helper.initApi(helper.getResourceString(R.string.base_url));

        helper.api.deleteCustomer(token, customerId, new Callback<ApplicationPage>() {
            @Override
            public void success(ApplicationPage applicationPage, Response response) {
                progressDialog.dismiss();
                // Local rows are removed by the mobile passed in, not by the customerId sent to
                // the server.
                Form.deleteByMobile(mobile);
                // position is the value captured when the delete dialog was built; the adapter
                // drops that row.
                adapter.removeItem(position);
                Snackbar
                        .make(coordinatorLayout, R.string.customer_removed, Snackbar.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                Snackbar
                        .make(coordinatorLayout, R.string.customer_remove_error, Snackbar.LENGTH_SHORT)
                        .show();

            }
        });
    }

    /**
     * Sends customerId for approval, using the same token and progress-dialog pattern as
     * removeCustomerOnServer. On success the matching local Form is marked as no longer to review
     * and saved, and then a success dialog is shown; the list is rebuilt only when that dialog's
     * OK is pressed. On failure the local data and the list stay unchanged and an error dialog is
     * shown.
     */
    public void approveCustomerOnServer(String customerId) {
        final MaterialDialog progressDialog;
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.submit_approval)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        String token = "Token " + preferences.getString("TOKEN", "");

        helper.initApi(helper.getResourceString(R.string.base_url));

        helper.api.approveCustomer(token,customerId,
                new Callback<IdentityVerification>() {
                    @Override
                    public void success(IdentityVerification verifyID, Response response) {

                        // The row is found by the mobile in the server's reply, not by customerId.
                        // The change is saved before the dialog appears, so it persists even if
                        // the list is never refreshed.
                        final Form form = new Select().from(Form.class).where("mobile_number=?", verifyID.getMobile()).executeSingle();
                        form.toReview = false;
                        form.save();
                        progressDialog.dismiss();


                        new MaterialDialog.Builder(ReviewCustomer.this)
                                .title(R.string.success)
                                .content(R.string.submit_approval_success)
                                .positiveText(R.string.button_ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();

                                        // forms is cleared and refilled rather than replaced, then
                                        // reversed as in onCreate. For example, if the query
                                        // returns rows A, B, C, they show as C, B, A.
                                        forms.clear();
                                        List<Form> formsNew = Form.findToReview();
                                        forms.addAll(formsNew);
                                        Collections.reverse(forms);
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure nothing local is changed; the progress dialog is closed and
                        // an error dialog with a single OK is shown.
                        progressDialog.dismiss();
                        new MaterialDialog.Builder(ReviewCustomer.this)
                                .title(R.string.error)
                                .content(R.string.submit_failed)
                                .positiveText(R.string.button_ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    }
                });
    }
}
