/*
 * Signs a user in. The button tap runs validation, LoginTask fetches a CSRF token off the UI
 * thread, the login request goes out with LoginCallback, and loadConstants then pulls the lookup
 * data that saveSession writes to tables and preferences. Three fields carry values between these
 * steps: username and password come from validation, and csrfToken comes from the task.
 * loginDialog is opened by the task, is handed to LoginCallback, and is dismissed by loadConstants
 * on success.
 */
package com.fenbenor.easysim;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import carbon.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.databaseModels.AgentTypeDB;
import com.fenbenor.easysim.databaseModels.CustomerStatus;
import com.fenbenor.easysim.databaseModels.CustomerType;
import com.fenbenor.easysim.databaseModels.District;
import com.fenbenor.easysim.databaseModels.IdType;
import com.fenbenor.easysim.databaseModels.MposAction;
import com.fenbenor.easysim.databaseModels.MposState;
import com.fenbenor.easysim.databaseModels.Telecom;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.databaseModels.VM;
import com.fenbenor.easysim.model.LookupData;
import com.google.gson.Gson;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Login form. It fetches a CSRF token in the background, logs in, then loads the lookup data,
 * stores the session and opens the Dashboard.
 */
public class Login extends BaseActivity implements Validator.ValidationListener {

    /**
     * username and password are set in onValidationSucceeded before the task starts. csrfToken is
     * written in doInBackground and read in onPostExecute.
     */
    String username, password, csrfToken;

    @NotEmpty
    @Bind(R.id.etUsername)
    MaterialEditText etUsername;
    @NotEmpty
    @Bind(R.id.etPassword)
    MaterialEditText etPassword;
    @Bind(R.id.btnLogin)
    Button btnLogin;
    Validator validator;
    MaterialDialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // session must exist before applyLanguage and every later call that goes through it.
        session = new AppHelper(getApplicationContext());

        // This runs before setContentView, so the layout is inflated after the language has been
        // applied.
        session.applyLanguage(getBaseContext());

        setContentView(R.layout.login);

        initDrawer();

        // Binding needs the layout already set, because the views are looked up in it. It also
        // fills the annotated fields that the Validator checks.
        ButterKnife.bind(this);

        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @OnClick(R.id.btnLogin)
    public void submitData() {
        // The true argument makes validation asynchronous. The outcome arrives in
        // onValidationSucceeded or onValidationFailed.
        validator.validate(true);
    }

    @OnClick(R.id.tvInquiry)
    public void openInquiry() {
        session.startActivityByName("Inquiry");
    }

    @Override
    public void onValidationSucceeded() {
        // Both values are known to be non-empty here, because the @NotEmpty rules passed.
        username = etUsername.getText().toString();
        password = etPassword.getText().toString();

        // Without a network, no task starts and no progress dialog opens.
        if (session.isNetworkAvailable()) {
            new LoginTask().execute();
        } else {
            session.showNetworkError(this);
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // An edit text shows the message inline under itself. Any other view gets a long toast
            // instead.
            if (view instanceof MaterialEditText) {
                ((MaterialEditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called by LoginCallback with the new token: loads the lookup data, then stores the session.
     */
    void loadConstants(final String token) {
        // The API call sends the token with a "Token " prefix. For example, "abc" becomes "Token
        // abc".
        session.api.getConstants("Token " + token, new Callback<LookupData>() {
            @Override
            public void success(LookupData lookupData, Response response) {
                // The session is saved before the Dashboard starts, so the new screen can read the
                // stored keys and tables.
                saveSession(token, lookupData);
                loginDialog.dismiss();
                session.startActivityByNameNewTask("Dashboard");
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                // A new LoginCallback with the same dialog handles this failure, so a lookup
                // failure is reported the same way as a login failure.
                new LoginCallback(Login.this, loginDialog).failure(error);
            }
        });
    }

    /**
     * Writes the keys and tables the other screens read. The lookup tables are empty here, since
     * logout clears them, except CustomerType, which is updated in place.
     */
    void saveSession(String token, LookupData lookupData) {
        LookupData.User lookupUser = lookupData.getUser();
        User user = new User();
        user.userId = lookupUser.getUserId();
        user.username = lookupUser.getUserName();
        user.firstName = lookupUser.getFirstName();
        user.lastName = lookupUser.getLastName();
        user.email = lookupUser.getEmail();
        user.phone = lookupUser.getPhone();
        user.address = lookupUser.getAddress();
        user.isActive = lookupUser.isActive();
        user.skipVerification = lookupUser.getSkipVerification();
        user.rate = lookupUser.getRate();
        user.isPos = lookupUser.isPos();
        user.agentType = lookupUser.getAgentType();
        user.agentId = lookupUser.getAgentId();
        user.dateJoined = lookupUser.getDateJoined();
        user.modifiedOn = lookupUser.getModifiedOn();
        user.lastLogin = lookupUser.getLastLogin();
        user.isStaff = lookupUser.isStaff();
        user.obsolete = lookupUser.getObsolete();
        user.owner = lookupUser.getOwner();
        user.mposBalanceActual = lookupUser.getMposBalance();
        user.minimumBalance = lookupUser.getMinimumBalance();
        user.isBankerStaff = lookupUser.isBankerStaff();
        user.ntcCommission = lookupUser.getNtcCommission();
        user.ncellCommission = lookupUser.getNcellCommission();
        // The user row is saved first. Then its isStaff value and its userId, converted to a
        // String, go to AppSettings.
        user.save();
        AppSettings.setDebugMode(user.isStaff);
        AppSettings.setSessionId(user.userId + "");

        // Each map links a name to its id and is later serialised into preferences. If two items
        // share a name, the later id wins.
        HashMap<String, Integer> telecomIds = new HashMap<>();
        for (LookupData.Telecom item : lookupData.getTelecoms()) {
            Telecom telecom = new Telecom();
            telecom.telecomId = item.getTelecomId();
            telecom.telecomName = item.getTelecomName();
            telecom.save();
            telecomIds.put(item.getTelecomName(), item.getTelecomId());
        }
        HashMap<String, Integer> customerTypeIds = new HashMap<>();
        for (LookupData.CustomerType item : lookupData.getCustomerTypes()) {
            // Only the first matching row is reused. If there is no match, a new row is created.
            List<CustomerType> found = CustomerType.findById(item.getCustomerTypeId() + "");
            CustomerType customerType = found.size() > 0 ? found.get(0) : new CustomerType();
            customerType.customerTypeId = item.getCustomerTypeId();
            customerType.customerTypeName = item.getCustomerTypeName();
            customerType.save();
            customerTypeIds.put(item.getCustomerTypeName(), item.getCustomerTypeId());
        }
        HashMap<String, Integer> identityTypeIds = new HashMap<>();
        for (LookupData.IdentityType item : lookupData.getIdentityTypes()) {
            IdType idType = new IdType();
            idType.idTypeId = item.getIdentityTypeId();
            idType.idTypeName = item.getIdentityTypeName();
            idType.save();
            identityTypeIds.put(item.getIdentityTypeName(), item.getIdentityTypeId());
        }
        HashMap<String, Integer> districtIds = new HashMap<>();
        // This map is keyed by district id, and each value maps a VDC or municipality name to its
        // id. For example, district 5 with "A" as id 12 gives {5: {"A": 12}}.
        HashMap<Integer, HashMap<String, Integer>> vdcIdsByDistrict = new HashMap<>();
        for (LookupData.District item : lookupData.getDistricts()) {
            District district = new District();
            district.districtId = item.getDistrictId();
            district.districtName = item.getDistrictName();
            district.save();
            districtIds.put(item.getDistrictName(), item.getDistrictId());
            HashMap<String, Integer> vdcIds = new HashMap<>();
            for (LookupData.District.VdcMuni vdcMuni : item.getVdcMunis()) {
                VM vm = new VM();
                vm.vmId = vdcMuni.getVdcMuniId();
                vm.name = vdcMuni.getVdcMuniName();
                // Each VM row links to the District saved just above, so it stays tied to its
                // parent.
                vm.district = district;
                vm.save();
                vdcIds.put(vdcMuni.getVdcMuniName(), vdcMuni.getVdcMuniId());
            }
            vdcIdsByDistrict.put(item.getDistrictId(), vdcIds);
        }
        for (LookupData.CustomerStatus item : lookupData.getCustomerStatuses()) {
            CustomerStatus customerStatus = new CustomerStatus();
            customerStatus.customerStatusId = item.getCustomerStatusId();
            customerStatus.customerStatusName = item.getCustomerStatusName();
            customerStatus.save();
        }
        for (LookupData.AgentType item : lookupData.getAgentTypes()) {
            AgentTypeDB agentType = new AgentTypeDB();
            agentType.agentTypeId = item.getAgentTypeId();
            agentType.agentTypeName = item.getAgentTypeName();
            agentType.save();
        }
        for (LookupData.MposState item : lookupData.getMposStates()) {
            MposState mposState = new MposState();
            mposState.mposStateId = item.getStateId();
            mposState.mposStateName = item.getStateName();
            mposState.save();
        }
        for (LookupData.MposAction item : lookupData.getMposActions()) {
            MposAction mposAction = new MposAction();
            mposAction.mposActionId = item.getActionId();
            mposAction.mposActionName = item.getActionName();
            mposAction.save();
        }

        Gson gson = new Gson();
        // All keys go through one editor, and apply writes them together at the end without
        // blocking the UI thread.
        SharedPreferences.Editor editor = session.getPreferences().edit();
        editor.putString("TOKEN", token);
        editor.putString("USERID", user.username);
        editor.putString("DEALERID", user.userId + "");
        // Java string concatenation turns a null name part into the text "null".
        editor.putString("FULLNAME", user.firstName + " " + user.lastName);
        editor.putString("EMAIL", user.email);
        editor.putString("TELECOM", gson.toJson(holder(telecomIds)));
        editor.putString("CUSTOMERTYPE", gson.toJson(holder(customerTypeIds)));
        editor.putString("IDTYPE", gson.toJson(holder(identityTypeIds)));
        editor.putString("DISTRICT", gson.toJson(holder(districtIds)));
        CountHolder vdcHolder = new CountHolder();
        // The grouped map goes through setGroupedCounts, while the flat maps go through
        // setStringCounts in holder.
        vdcHolder.setGroupedCounts(vdcIdsByDistrict);
        editor.putString("VDCMUNI", gson.toJson(vdcHolder));
        editor.apply();
    }

    /**
     * Wraps a flat name-to-id map in a CountHolder, so Gson serialises the holder object rather
     * than the bare map.
     */
    private static CountHolder holder(HashMap<String, Integer> ids) {
        CountHolder countHolder = new CountHolder();
        countHolder.setStringCounts(ids);
        return countHolder;
    }

    /**
     * Fetches the CSRF token off the UI thread, then sends the login request.
     */
    private class LoginTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on the UI thread before the background work starts. It cannot
            // be cancelled, so it stays up through the token fetch, the login and the lookup load.
            loginDialog = new MaterialDialog.Builder(Login.this)
                    .title(R.string.logging_in)
                    .content(R.string.please_wait)
                    .progress(true, 0)
                    .show();
            loginDialog.setCancelable(false);
            loginDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            // The token is fetched from the base URL with a trailing slash.
            csrfToken = session.fetchCsrfToken(getResources().getString(R.string.base_url) + "/");
            return csrfToken;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null token means the fetch failed. The field holds the same value as s.
            if (csrfToken == null) {
                loginDialog.dismiss();
                new MaterialDialog.Builder(Login.this)
                        .title(R.string.network_error)
                        .content(R.string.request_failed)
                        .positiveText(R.string.button_ok)
                        .onPositive(LoginRetryDismissClick.getInstance())
                        .show();
            } else {
                // initApi must run before session.api is used for login.
                session.initApi(getResources().getString(R.string.base_url));
                // The CSRF token is passed as the first argument with the credentials, and
                // LoginCallback receives the same dialog.
                session.api.login(csrfToken, username, password, new LoginCallback(Login.this, loginDialog));
            }
        }
    }
}
