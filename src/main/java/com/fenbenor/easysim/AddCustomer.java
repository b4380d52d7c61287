/*
 * Collects one SIM customer's registration and sends it to the server when a network is available,
 * or as an SMS to a short code when it is not. onCreate fills the spinners from lookup tables
 * cached as JSON in preferences and ties each district spinner to its VDC list. submitData
 * validates; onValidationSucceeded then checks names, copies every field into instance fields and
 * maps labels to ids. Online, uploadIdImage, uploadAppImage and submitCustomer run as a chain in
 * which each callback starts the next. Offline, sendSmsAndSave stores a Form row and sendSms sends
 * buildBalanceSmsBody, with replies handled by the receiver that registerSmsReplyReceiver
 * installs.
 */
package com.fenbenor.easysim;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import carbon.widget.Button;
import carbon.widget.CheckBox;
import carbon.widget.ImageView;
import carbon.widget.ProgressBar;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.Utils.ImagePicker;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.fonts.RobotoBoldTextView;
import com.fenbenor.easysim.model.Attachment;
import com.fenbenor.easysim.model.EmptyReply;
import com.fenbenor.easysim.model.IdentityVerification;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

/**
 * BaseActivity calls onRefreshRequested through the RefreshListener registered by
 * setRefreshHandler in onCreate. The Validator calls onValidationSucceeded or onValidationFailed
 * after submitData starts validation.
 */
public class AddCustomer extends BaseActivity implements BaseActivity.RefreshListener, Validator.ValidationListener {

    /**
     * Variables
     */

    @Bind(R.id.spCustomerType)
    Spinner spCustomerType;
    @Bind(R.id.etMobile)
    @NotEmpty
            MaterialEditText etMobile;
    @Bind(R.id.etSerial)
    @NotEmpty
            MaterialEditText etSerial;
    @Bind(R.id.spTelecom)
    Spinner spTelecom;
    @Bind(R.id.etFName)
    @NotEmpty
            MaterialEditText etFName;
    @Bind(R.id.etFaName)
    @NotEmpty
            MaterialEditText etFaName;
    @Bind(R.id.etGName)

    @NotEmpty
    MaterialEditText etGName;

    @Bind(R.id.spIdentityType)
    Spinner spIdentityType;
    @Bind(R.id.etIdNo)
    @NotEmpty
            MaterialEditText etIdNo;
    @Bind(R.id.spPDistrict)
    Spinner spPDistrict;
    @Bind(R.id.spPVM)
    Spinner spPVM;
    @Bind(R.id.etPTole)
            MaterialEditText etPTole;
    @Bind(R.id.etPWard)
    @NotEmpty
            MaterialEditText etPWard;
    /**
     * Checking this box copies the permanent address into the current-address fields; see its
     * listener in onCreate.
     */
    @Bind(R.id.cbSAA)
    CheckBox cbSAA;
    @Bind(R.id.spCDistrict)
    Spinner spCDistrict;
    @Bind(R.id.spCVM)
    Spinner spCVM;
    @Bind(R.id.etCTole)
            MaterialEditText etCTole;
    @Bind(R.id.etCWard)
    @NotEmpty
            MaterialEditText etCWard;
    @Bind(R.id.ivID)
    ImageView ivID;
    @Bind(R.id.ivApp)
    ImageView ivApp;
    @Bind(R.id.tvID)
    RobotoBoldTextView tvID;
    @Bind(R.id.etRemarks)
            MaterialEditText etRemarks;
    @Bind(R.id.btnSubmit)
    Button btnSubmit;
    /**
     * Shown while the mobile number availability check runs.
     */
    @Bind(R.id.pbcMobile)
    ProgressBar pbcMobile;
    @Bind(R.id.svContainer)
    ScrollView svContainer;
    @Bind(R.id.llID)
    carbon.widget.LinearLayout llID;
    @Bind(R.id.llApp)
    carbon.widget.LinearLayout llApp;
    /**
     * Created first thing in onCreate. It supplies preferences, permission requests, network
     * checks and the api object, which each server call here uses after calling initApi with the
     * base url.
     */
    AppHelper appHelper;

    @Bind(R.id.llCustomerType)
    LinearLayout llCustomerType;
    @Bind(R.id.llSerial)
    LinearLayout llSerial;
    @Bind(R.id.etLocation)
    MaterialEditText etLocation;
    @NotEmpty
    @Bind(R.id.etDate)
    MaterialEditText etDate;
    @Bind(R.id.spDateType)
    Spinner spDateType;
    @Bind(R.id.llNcellDoc)
    LinearLayout llNcellDoc;
    @Bind(R.id.llremarks)
    LinearLayout llremarks;
    @Bind(R.id.llAddImage)
    LinearLayout llAddImage;
    @Bind(R.id.etDisapproveRemarks)
    MaterialEditText etDisapproveRemarks;
    @Bind(R.id.btnDisapprove)
    Button btnDisapprove;
    @Bind(R.id.btnApprove)
    Button btnApprove;
    @Bind(R.id.llCustomerReview)
    LinearLayout llCustomerReview;
    @Bind(R.id.etFilter)
            MaterialEditText etFilter;
    @Bind(R.id.llAppBar)
    LinearLayout llAppBar;
    @Bind(R.id.flContainer)
    FrameLayout flContainer;

    @Bind(R.id.coorMain)
    CoordinatorLayout coorMain;
    @Bind(R.id.navigation_view)
    NavigationView navigationView;
    @Bind(R.id.dlMain)
    DrawerLayout dlMain;

    /**
     * Built in onCreate with this activity, so it validates the annotated fields of this class.
     */
    Validator validator;
    /**
     * Becomes true once a picture for the ID comes back in onActivityResult. It decides whether
     * uploadIdImage runs and whether submitCustomer sends an ID image id. onRefreshRequested and
     * every handled SMS reply set it back to false.
     */
    boolean idImageChosen;
    boolean appImageChosen;
    /**
     * Set only by the upload callbacks: true after the server accepts the image, false after a
     * failed upload.
     */
    boolean hasIdImage;
    boolean hasAppImage;
    /**
     * Builds the picker intent for both photo requests and keeps imageUri, which onActivityResult
     * uses when a capture returns no data intent.
     */
    ImagePicker imageChooser;
    // The one receiver of the short code's replies while this screen lives.
    BroadcastReceiver smsReplyReceiver;

    boolean uploadInProgress = false;
    /**
     * A snapshot of the form, taken in onValidationSucceeded. submitCustomer, buildBalanceSmsBody,
     * sendSmsAndSave and the server callbacks all read these fields rather than the widgets, so
     * edits made after submitting do not change a request already under way.
     */
    String pDistrict, pVdc, pTole, pWard, cDistrict, cVdc, cTole, cWard, customerType, mobile, serialNumber, telecom,
            firstName, fatherName, grandfatherName, identityType, identityTypeLabel, idNumber, remarks, dateValue,
            idImageUrl, appImageUrl;
    String dateType, userId;

    /**
     * Server ids looked up from the cached maps by the labels shown in the spinners. A label
     * missing from its map leaves the id null, which goes into the request and the SMS as is;
     * string concatenation writes it into the SMS as the text null.
     */
    Integer telecomId, customerTypeId, identityTypeId, pDistrictId, pVdcId, cDistrictId, cVdcId;

    MaterialDialog resultDialog;
    /**
     * Spinner labels taken from the key sets of the cached maps. Telecom and customer type keep
     * the maps' iteration order reversed, districts and VDCs are sorted alphabetically, and
     * dateTypeNames is fixed to English and Nepali.
     */
    List<String> districtNames, telecomNames, customerTypeNames, identityTypeNames, vdcNames, dateTypeNames;
    Integer idImageId, appImageId;                                 // for server response
    ArrayList<Integer> idImageIds = new ArrayList<>();             // id photo ids to send to server
    ArrayList<Integer> appImageIds = new ArrayList<>();            // application photo ids to send to server
    /**
     * Label-to-id maps, parsed from the cached JSON in onCreate.
     */
    HashMap<String, Integer> telecomIds, customerTypeIds, districtIds;
    HashMap<String, Integer> identityTypeIds;
    /**
     * Maps a district id to that district's own map of VDC label to VDC id. The district spinners
     * and onValidationSucceeded each pick one inner map out of it by the selected district's id.
     */
    HashMap<Integer, HashMap<String, Integer>> vdcIdsByDistrict;
    /**
     * Holds whichever district's VDC map was fetched last. Each district spinner change replaces
     * it, and onValidationSucceeded sets it to the permanent district's map before reading pVdcId.
     * cVdcIdMap is set only there, for the current district.
     */
    HashMap<String, Integer> vdcIdMap = new HashMap<>();
    HashMap<String, Integer> cVdcIdMap = new HashMap<>();
    /**
     * Static, so the value is shared by every AddCustomer instance and outlives the screen restart
     * done after a successful submission. Values this class sets: 1 while a server submission runs
     * or once the SMS is sent; 2 once the SMS is delivered or a reply arrives; 3 when the server
     * or a reply accepts the customer; 4 when it rejects or the request fails; 0 when sending or
     * delivering the SMS fails. It is copied into Form.formStatus.
     */
    public static int submitStatus = 0;
    /**
     * Image progress copied into Form rows. 0 means no image; 1 means uploading or, in the SMS
     * path, chosen but not uploaded; 2 means uploaded; 3 means the upload failed. Static and
     * shared like submitStatus.
     */
    public static int idImageStatus = 0;
    public static int appImageStatus = 0;
    /**
     * Id of the created customer, taken from the server response in submitCustomer.
     */
    Integer customerId;


    /**
     * Result of the last send report: true when the SMS left the device, false on a reported send
     * error.
     */
    boolean smsSent;
    /**
     * These are spinner positions, not ids: getSelectedItemId on an ArrayAdapter-backed spinner
     * returns the position. The cbSAA listener reuses them to select the same entries in the
     * current-address spinners.
     */
    int pDistrictIndex;
    int pVdcIndex;

    /**
     * Length of etDate's text just before an edit, so afterTextChanged can tell typing that adds
     * characters from deleting.
     */
    private int dateLengthBefore;
    private Timer dateTimer = new Timer();
    private final long dateTimerDelay = 300;


    /**
     * Methods
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appHelper = new AppHelper(getApplicationContext());
        appHelper.applyLanguage(getBaseContext());
        setContentView(R.layout.add_customer);
        initDrawer();
        // Must follow setContentView, because bind looks up every @Bind view in the inflated
        // layout, and all the listener setup below uses those fields.
        ButterKnife.bind(this);
        validator = new Validator(this);
        validator.setValidationListener(this);
        hasIdImage = false;
        hasAppImage = false;
        idImageChosen = false;
        appImageChosen = false;
        imageChooser = new ImagePicker(getApplicationContext());
        // preferences must be set here, before the cached lookup tables below are read from it.
        preferences = appHelper.getPreferences();

        telecomIds = new HashMap<String, Integer>();
        customerTypeIds = new HashMap<String, Integer>();
        districtIds = new HashMap<String, Integer>();
        identityTypeIds = new HashMap<String, Integer>();
        vdcIdsByDistrict = new HashMap<Integer, HashMap<String, Integer>>();


        // The lookup tables are read only when a DISTRICT entry exists. The five JSON strings are
        // stored under DISTRICT, TELECOM, CUSTOMERTYPE, IDTYPE and VDCMUNI. The name lists are
        // assigned only inside this branch.
        if (preferences.contains("DISTRICT")) {
            String districtJson = preferences.getString("DISTRICT", "");
            String telecomJson = preferences.getString("TELECOM", "");
            String carrierJson = preferences.getString("CUSTOMERTYPE", "");
            String idJson = preferences.getString("IDTYPE", "");
            String vdcJson = preferences.getString("VDCMUNI", "");

            Gson gson = new Gson();
            // Each JSON string becomes a CountHolder. getStringCounts gives the label-to-id maps
            // for the flat tables, and getGroupedCounts gives the district-to-VDC nesting held in
            // vdcIdsByDistrict.
            CountHolder teleholder = gson.fromJson(telecomJson, CountHolder.class);
            CountHolder carrierholder = gson.fromJson(carrierJson, CountHolder.class);
            CountHolder districtholder = gson.fromJson(districtJson, CountHolder.class);
            CountHolder identityholder = gson.fromJson(idJson, CountHolder.class);
            CountHolder vdcholder = gson.fromJson(vdcJson, CountHolder.class);

            telecomIds = new HashMap<String, Integer>();
            customerTypeIds = new HashMap<String, Integer>();
            districtIds = new HashMap<String, Integer>();
            identityTypeIds = new HashMap<String, Integer>();
            vdcIdsByDistrict = new HashMap<Integer, HashMap<String, Integer>>();

            telecomIds = teleholder.getStringCounts();
            customerTypeIds = carrierholder.getStringCounts();
            districtIds = districtholder.getStringCounts();
            identityTypeIds = identityholder.getStringCounts();
            vdcIdsByDistrict = vdcholder.getGroupedCounts();
            // Labels are copied out of the key sets so they can be reordered for display without
            // touching the maps.
            telecomNames = new ArrayList<>(telecomIds.keySet());
            customerTypeNames = new ArrayList<>(customerTypeIds.keySet());
            districtNames = new ArrayList<>(districtIds.keySet());
            identityTypeNames = new ArrayList<>(identityTypeIds.keySet());
            dateTypeNames = new ArrayList<String>();

            // Telecom and customer type show their keys in the reverse of the HashMap's iteration
            // order. Districts are sorted, and both district spinners show that order because they
            // share one adapter.
            Collections.reverse(telecomNames);
            Collections.reverse(customerTypeNames);
            Collections.sort(districtNames);
            // The date type spinner always offers these two labels; onValidationSucceeded turns
            // them into E and N.
            dateTypeNames.add("English");
            dateTypeNames.add("Nepali");


        }

        // Each adapter shows its labels with the platform's one-line list item. A position in an
        // adapter matches the index in its name list.
        ArrayAdapter<String> districtAdapter = new ArrayAdapter(AddCustomer.this,
                android.R.layout.simple_list_item_1, districtNames);
        ArrayAdapter<String> telecomAdapter = new ArrayAdapter(AddCustomer.this,
                android.R.layout.simple_list_item_1, telecomNames);
        ArrayAdapter<String> customerTypeAdapter = new ArrayAdapter(AddCustomer.this,
                android.R.layout.simple_list_item_1, customerTypeNames);
        ArrayAdapter<String> identityTypeAdapter = new ArrayAdapter(AddCustomer.this,
                android.R.layout.simple_list_item_1, identityTypeNames);
        ArrayAdapter<String> dateTypeAdapter = new ArrayAdapter(AddCustomer.this,
                android.R.layout.simple_list_item_1, dateTypeNames);

        spCustomerType.setAdapter(customerTypeAdapter);
        spTelecom.setAdapter(telecomAdapter);
        spIdentityType.setAdapter(identityTypeAdapter);
        spPDistrict.setAdapter(districtAdapter);
        // spPDistrict and spCDistrict share districtAdapter, so a position picked in one names the
        // same district in the other; the cbSAA listener relies on this.
        spCDistrict.setAdapter(districtAdapter);
        spDateType.setAdapter(dateTypeAdapter);


        /**
         * permanent to current set
         */
        cbSAA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking copies; unchecking leaves whatever the current-address fields
                // already hold.
                if (isChecked) {
                    pTole = etPTole.getText().toString();
                    pWard = etPWard.getText().toString();
                    // getSelectedItemId returns the position for these ArrayAdapter spinners, so
                    // this is an index, not a district id. Example: the third district
                    // alphabetically gives 2, and selecting position 2 on spCDistrict picks that
                    // same district.
                    pDistrictIndex = (int) spPDistrict.getSelectedItemId();
                    pVdcIndex = (int) spPVM.getSelectedItemId();

                    // Selecting the district fires spCDistrict's listener, which puts a new VDC
                    // adapter on spCVM. The VDC selection waits 100 ms so it lands on that new
                    // list rather than the one about to be replaced. Both VDC lists come from the
                    // same district map, sorted the same way, so pVdcIndex names the same VDC in
                    // both.
                    spCDistrict.setSelection(pDistrictIndex);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            spCVM.setSelection(pVdcIndex);
                        }
                    }, 100);

                    // Tole and ward text are copied straight away, since no list has to be rebuilt
                    // for them.
                    etCTole.setText(pTole);
                    etCWard.setText(pWard);
                }
            }
        });

        // listen to changes in the district selection spinner and populate vdc spinners accordingly
        spPDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Runs on every permanent district selection, including the first one the spinner
            // reports after its adapter is set. It maps the label to the district id, takes that
            // district's VDC map and shows its labels sorted. The new adapter on spPVM resets its
            // selection to the first VDC. Example: a map with keys B and A shows A, then B.
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                String districtName = (String) spPDistrict.getSelectedItem();
                Integer districtId = districtIds.get(districtName);

                // get vdc ids list by district and populate vdc spinner
                vdcIdMap = vdcIdsByDistrict.get(districtId);
                vdcNames = new ArrayList(vdcIdMap.keySet());
                Collections.sort(vdcNames);
                ArrayAdapter<String> vdcAdapter = new ArrayAdapter(AddCustomer.this,
                        android.R.layout.simple_list_item_1, vdcNames);
                spPVM.setAdapter(vdcAdapter);
            }

            public void onNothingSelected(AdapterView<?> adapter) {
                // nothing
            }
        });

        // Works like the permanent district listener but fills spCVM. It also overwrites the
        // shared vdcIdMap, so after a change to either spinner vdcIdMap belongs to the district
        // that changed last; onValidationSucceeded resets it before use.
        spCDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                String districtName = (String) spCDistrict.getSelectedItem();
                Integer districtId = districtIds.get(districtName);

                // get vdc ids list by district and populate vdc spinner
                vdcIdMap = vdcIdsByDistrict.get(districtId);
                vdcNames = new ArrayList(vdcIdMap.keySet());
                Collections.sort(vdcNames);
                ArrayAdapter<String> vdcAdapter = new ArrayAdapter(AddCustomer.this,
                        android.R.layout.simple_list_item_1, vdcNames);
                spCVM.setAdapter(vdcAdapter);
            }

            public void onNothingSelected(AdapterView<?> adapter) {
                // nothing
            }
        });
/**
 * registers a callback for refreshing Form Data
 */
        setRefreshHandler(this);

        /*
       mobile number field onkeyup listener
         */
        etMobile.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Runs on every key event the field reports, not only on key release, so entering
                // one 10-digit number can start more than one availability check. The check needs
                // exactly 10 characters and an available network. Returning false lets the field
                // handle the key as usual.
                if ((etMobile.getText().toString().length() == 10) && (appHelper.isNetworkAvailable())) {
                    checkMobileAvailability();
                }
                return false;
            }
        });
        spIdentityType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen identity label, upper-cased, becomes tvID's text.
                identityType = (String) spIdentityType.getSelectedItem();
                tvID.setText(identityType.toUpperCase());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        /**
         * spinner listener for ntc/ncell
         */
        spTelecom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A label equal to ncell in any letter case switches to the ncell layout; every
                // other telecom label gets the default layout.
                if (spTelecom.getSelectedItem().toString().equalsIgnoreCase("ncell")) {
                    setNcellMode(true);
                } else {
                    setNcellMode(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // set nepal defaults
        int carrierPosition = customerTypeAdapter.getPosition("Pre Paid");
        // Defaults are chosen by label. ArrayAdapter.getPosition returns -1 when a label is not in
        // the cached list.
        int telecomPosition = telecomAdapter.getPosition("NTC");
        int idpPosition = identityTypeAdapter.getPosition("Citizenship");

		AppHelper.logDebug("Positions", carrierPosition + " " + telecomPosition + " " + idpPosition);

        spCustomerType.setSelection(carrierPosition);
        // Setting the telecom also drives setNcellMode, through the telecom listener, once the
        // spinner reports the selection.
        spTelecom.setSelection(telecomPosition);
        spIdentityType.setSelection(idpPosition);

        // The nested small tags render the hint at a reduced size.
        etDate.setHint(Html.fromHtml("<small><small>" + appHelper.getResourceString(R.string.dateFormatHint) + "</small></small>"));

        etDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                dateLengthBefore = etDate.getText().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (dateTimer != null) {
                    dateTimer.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                String val = etDate.getText().toString();
                // Inserts the dash separators while typing. A dash goes in only when the text grew
                // and now has 4 or 7 characters. Typing 2075 gives 2075-. The insert runs the
                // watcher again with length 5, which adds nothing. Typing 01 then gives 2075-01-.
                // Deleting never adds a dash, because the length shrank.
                if (dateLengthBefore < etDate.getText().length()
                        && ((val.length() == 4) || (val.length() == 7))) {
                    // The dash goes in at the cursor, which is at the end of the text when typing
                    // in order.
                    etDate.getText().insert(etDate.getSelectionStart(), "-");
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Only a reply receiver that was actually registered is unregistered; unregisterReceiver
        // throws for a receiver that never was.
        if (smsReplyReceiver != null)
            unregisterReceiver(smsReplyReceiver);
        super.onDestroy();
    }

    /**
     * submitData
     */
    @OnClick(R.id.btnSubmit)
    public void submitData() {
        // Starts Saripaar validation of the @NotEmpty fields in the background. The outcome
        // arrives in onValidationSucceeded or onValidationFailed.
        validator.validate(true);
    }

    @OnClick({R.id.llID, R.id.llApp})
    public void addImage(carbon.widget.LinearLayout layout) {
        // Both photo areas need camera permission. Without it, requestPermission is handed the
        // matching launch method; with it, the chooser opens at once. The ID photo uses request
        // code 1 and the application photo code 2, which onActivityResult uses to tell them apart.
        if (layout.getId() == R.id.llID) {
            if (!appHelper.hasPermission(Manifest.permission.CAMERA)) {
                appHelper.requestPermission(this, this, Manifest.permission.CAMERA, appHelper.getResourceString(R.string.camera_permission), this::launchIdChooser);
            } else {
                launchIdChooser();
            }
            AppHelper.logDebug("Checkpoint", "start image chooser");
        } else if (layout.getId() == R.id.llApp) {
            if (!appHelper.hasPermission(Manifest.permission.CAMERA)) {
                appHelper.requestPermission(this, this, Manifest.permission.CAMERA, appHelper.getResourceString(R.string.camera_permission), this::launchAppChooser);
            } else {
                launchAppChooser();
            }
        }
    }

    final void launchIdChooser() {
        startActivityForResult(imageChooser.buildPickerIntent(), 1);
    }

    final void launchAppChooser() {
        startActivityForResult(imageChooser.buildPickerIntent(), 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppHelper.logDebug("Checkpoint", "inside activity result");

        // Only a completed pick counts; a cancelled picker leaves the flags unchanged. With a data
        // intent, the picked image is shown directly. Without one, the capture written to
        // imageChooser.imageUri goes through the crop dialog instead.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                imageChooser.showPickedImage(data, ivID, R.id.llID);
            } else {
                try {
                    appHelper.showCropDialog(this, imageChooser.imageUri, R.id.llID, ivID);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // From here, submitting uploads the ID photo first.
            idImageChosen = true;
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                imageChooser.showPickedImage(data, ivApp, R.id.llApp);
            } else {
                try {
                    appHelper.showCropDialog(this, imageChooser.imageUri, R.id.llApp, ivApp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            appImageChosen = true;
        }
    }

    /*
    validation listener
     */
    @Override
    public void onValidationSucceeded() {
		AppHelper.logDebug("Name", appHelper.isValidName(etFName.getText().toString()) + "");
		AppHelper.logDebug("Father", appHelper.isValidName(etFaName.getText().toString()) + "");
		AppHelper.logDebug("Grand", appHelper.isValidName(etGName.getText().toString()) + "");

        // Collects the name fields that fail isValidName so each one can be marked after the check
        // below.
        List<MaterialEditText> errorList = new ArrayList<MaterialEditText>();

        if (!appHelper.isValidName(etFName.getText().toString())) {
            errorList.add(etFName);

        }
        if (!appHelper.isValidName(etFaName.getText().toString())) {
            errorList.add(etFaName);
        }
        if (!appHelper.isValidName(etGName.getText().toString())) {
            errorList.add(etGName);
        }

        // Continues only when all three names pass; otherwise the else branch marks every failed
        // name field.
        if ((appHelper.isValidName(etFName.getText().toString()))
                && (appHelper.isValidName(etFaName.getText().toString()))
                && (appHelper.isValidName(etGName.getText().toString()))) {
            // read spinners
            customerType = (String) spCustomerType.getSelectedItem();
            mobile = etMobile.getText().toString();
            serialNumber = etSerial.getText().toString();
            telecom = (String) spTelecom.getSelectedItem();
            firstName = etFName.getText().toString();
            fatherName = etFaName.getText().toString();
            grandfatherName = etGName.getText().toString();
            identityTypeLabel = (String) spIdentityType.getSelectedItem();
            idNumber = etIdNo.getText().toString();
            pDistrict = (String) spPDistrict.getSelectedItem();
            pVdc = (String) spPVM.getSelectedItem();
            pTole = etPTole.getText().toString();
            pWard = etPWard.getText().toString();
            pDistrictIndex = (int) spPDistrict.getSelectedItemId();
            pVdcIndex = (int) spPVM.getSelectedItemId();
            cDistrict = (String) spCDistrict.getSelectedItem();
            cVdc = (String) spCVM.getSelectedItem();
            cTole = etCTole.getText().toString();
            cWard = etCWard.getText().toString();
            remarks = etRemarks.getText().toString();
            // English maps to E and Nepali to N; the spinner holds only these two labels.
            if (spDateType.getSelectedItem().toString().equalsIgnoreCase("english")) {
                dateType = "E";
            } else if (spDateType.getSelectedItem().toString().equalsIgnoreCase("nepali")) {
                dateType = "N";
            }

            // get appropriate ids from sp data
            customerTypeId = customerTypeIds.get(customerType);
            telecomId = telecomIds.get(telecom);
            identityTypeId = identityTypeIds.get(identityTypeLabel);
            pDistrictId = districtIds.get(pDistrict);
            cDistrictId = districtIds.get(cDistrict);

            // VDC ids are looked up in the map of the district each address selected, since VDC
            // labels are keyed only within their district. Example: permanent district id 5 gives
            // vdcIdsByDistrict.get(5), and the selected VDC label gives pVdcId from that map.
            vdcIdMap = vdcIdsByDistrict.get(pDistrictId);
            pVdcId = vdcIdMap.get(pVdc);
            cVdcIdMap = vdcIdsByDistrict.get(cDistrictId);
            cVdcId = cVdcIdMap.get(cVdc);
            // validateDate puts any date error on etDate, but returns false only for the ncell
            // telecom, so a submission for any other telecom continues past an invalid date.
            if (validateDate(etDate.getText().toString())) {
                dateValue = etDate.getText().toString();

                // upload images and submit server request
                if (appHelper.isNetworkAvailable()) {

                    // The steps chain through callbacks. The ID upload starts the application
                    // upload when one was chosen and otherwise submits; the application upload
                    // always submits. With no images, the submission runs directly.
                    if (idImageChosen) {
                        uploadIdImage();

                    } else if (appImageChosen) {
                        uploadAppImage();
                    } else {
                        submitCustomer();
                    }

                } else {
                    // Offline, the dialog's positive button leads through requestSmsPermission to
                    // the SMS path; cancel only closes the dialog.
                    new MaterialDialog.Builder(this)
                            .title(R.string.no_internet_title)
                            .content(R.string.no_internet_body)
                            .positiveText(R.string.button_ok)
                            .negativeText(R.string.button_cancel)
                            .onNegative(AddCustomer::dismissNoInternetDialog)
                            .onPositive(this::requestSmsPermission)
                            .show();
                    AppHelper.logDebug("SMS", buildBalanceSmsBody());
                }


            }
        } else {
			AppHelper.logDebug("Error list size", errorList.size() + "");
            for (int i = 0; i < errorList.size(); i++) {

                // Each pass scrolls to the same place: the bottom of the last failed name field
                // plus four times etFaName's height. Example: a bottom at 600 px and a height of
                // 50 px scroll to 800.
                svContainer.smoothScrollTo(0, errorList.get(errorList.size() - 1).getBottom() + etFaName.getHeight() * 4);
                // Every failed name field gets the name_error message.
                errorList.get(i).setError(getString(R.string.name_error));

            }

        }


    }

    /**
     * Static so it can serve as a button callback by method reference; it only closes the dialog.
     */
    static void dismissNoInternetDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * Closes the offline dialog, then continues to sendSmsAndSave: directly when SEND_SMS is
     * already granted, otherwise by handing sendSmsAndSave to requestPermission along with the
     * sms_permission text.
     */
    final void requestSmsPermission(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
		AppHelper.logDebug("Sms Permission", appHelper.hasPermission(Manifest.permission.SEND_SMS) + "");
        if (!appHelper.hasPermission(Manifest.permission.SEND_SMS)) {

            appHelper.requestPermission(AddCustomer.this, AddCustomer.this, Manifest.permission.SEND_SMS, appHelper.getResourceString(R.string.sms_permission), this::sendSmsAndSave);
        } else {
            sendSmsAndSave();
        }
    }


    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed rule shows on its field when the field is a MaterialEditText, otherwise as a
        // long toast. getCollatedErrorMessage joins all the messages for that view.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            if (view instanceof MaterialEditText) {
                ((MaterialEditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * @desc uploads ID photo and sets listener for Response
     */
    public void uploadIdImage() {


        // 1 marks the ID image as uploading, 2 as uploaded and 3 as failed.
        idImageStatus = 1;
        // Back presses and outside taps cannot cancel the dialog, so it stays until the upload
        // callback dismisses it on success or failure.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(AddCustomer.this)
                .title(R.string.uploading_image)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // get file
        TypedFile imageFile = new TypedFile("multipart/form-data", new File(AppSettings.getIdImagePath()));
        // The file name is the part of the path after its last slash: a/b/photo.jpg gives
        // photo.jpg. A path with no slash is used whole, since lastIndexOf gives -1 and the
        // substring starts at 0.
        String fileName = (AppSettings.getIdImagePath().substring(AppSettings.getIdImagePath().lastIndexOf("/") + 1));
        // get token
        String token = "Token " + preferences.getString("TOKEN", "");

        // upload image and get id

        appHelper.initApi(appHelper.getResourceString(R.string.base_url));
        // The request carries the stored token as a Token authorization value. Retrofit runs the
        // callback on the main thread, so it can touch the dialog and views directly.
        appHelper.api.uploadIDImage(token, imageFile, "form-data", fileName, "image/jpeg", new Callback<Attachment>() {
            @Override
            public void success(Attachment attachment, Response response) {
                Log.i("Image Upload ID 1", response + " " + new String(((TypedByteArray) response.getBody()).getBytes()));

                AppHelper.logDebug("Image ID", attachment.getId() + "");
                // The returned attachment id is the one submitCustomer later puts into idImageIds.
                idImageId = attachment.getId();
                idImageUrl = attachment.getImage();
                String owner = attachment.getOwner();

                Log.i("Response ID Image", idImageId + " " + idImageUrl + " " + owner);
                hasIdImage = true;
                progressDialog.dismiss();

                idImageStatus = 2;

                // Next link of the chain: the application photo if one was chosen, otherwise the
                // customer submission.
                if (appImageChosen) {
                    uploadAppImage();
                } else {
                    submitCustomer();
                }

            }

            @Override
            public void failure(RetrofitError error) {


                // A failed upload ends the chain here. Neither the application upload nor
                // submitCustomer runs, and once the dialog closes only the log records the
                // failure.
                idImageStatus = 3;

                Log.i("Failed ID", error + "");
                hasIdImage = false;
                progressDialog.dismiss();
                // network errors come without a response
                if (error.getResponse() != null) {
                    String strResponse = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());


                    Log.i("ID Image Error", strResponse);
                }
            }
        });
        Log.i("Checkpoint", "ID 1");
    }

    /**
     * @desc uploads application photo and sets listener for Response
     */
    public void uploadAppImage() {


        // Follows the same steps as uploadIdImage, with the application photo path, the
        // uploadAppImage endpoint and appImageStatus, which uses the same codes.
        appImageStatus = 1;
        final MaterialDialog progressDialog = new MaterialDialog.Builder(AddCustomer.this)
                .title(R.string.uploading_image)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // get file
        TypedFile imageFile = new TypedFile("multipart/form-data", new File(AppSettings.getAppImagePath()));
        String fileName = (AppSettings.getAppImagePath().substring(AppSettings.getAppImagePath().lastIndexOf("/") + 1));
        // get token
        String token = "Token " + preferences.getString("TOKEN", "");

        // upload image and get id

        appHelper.initApi(appHelper.getResourceString(R.string.base_url));
        appHelper.api.uploadAppImage(token, imageFile, "form-data", fileName, "image/jpeg", new Callback<Attachment>() {
            @Override
            public void success(Attachment attachment, Response response) {
                Log.i("Image Upload ID 2", response + " " + new String(((TypedByteArray) response.getBody()).getBytes()));

                AppHelper.logDebug("Image App", attachment.getId() + "");
                // This id is the one submitCustomer puts into appImageIds.
                appImageId = attachment.getId();
                appImageUrl = attachment.getImage();
                String owner = attachment.getOwner();

                Log.i("Response App Image", appImageId + " " + appImageUrl + " " + owner);
                hasAppImage = true;
                progressDialog.dismiss();

                appImageStatus = 2;


                // Always the last link before submission, whether or not an ID photo was uploaded
                // first.
                submitCustomer();


            }

            @Override
            public void failure(RetrofitError error) {


                // As with the ID photo, a failure stops here without submitting.
                appImageStatus = 3;
                Log.i("Failed APP", error + "");

                hasAppImage = false;
                progressDialog.dismiss();
                // network errors come without a response
                if (error.getResponse() != null) {
                    String strResponse = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());


                    Log.i("App Image Error", strResponse);
                }
            }
        });
        Log.i("Checkpoint", "App 2");
    }

    /**
     * @desc submits data to server
     */
    public void submitCustomer() {
        // 1 marks a server submission in progress; the callbacks set 3 on success or 4 on failure.
        submitStatus = 1;
        // show dialog

        final MaterialDialog progressDialog = new MaterialDialog.Builder(AddCustomer.this)
                .title(R.string.submitting_user)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        // Uncancellable, so the form cannot be used again until the server replies.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Each id list holds exactly one id for a chosen image and is null for an unchosen one,
        // and it is rebuilt on every submission. Clearing first keeps an id from an earlier
        // submission out of this request.
        if (idImageChosen) {
            // the list is set to null by a previous submission without an image
            if (idImageIds == null) {
                idImageIds = new ArrayList<>();
            }
            idImageIds.clear();
            idImageIds.add(idImageId);
        } else {
            idImageIds = null;
        }

        // get ids as arraylist
        if (appImageChosen) {
            if (appImageIds == null) {
                appImageIds = new ArrayList<>();
            }
            appImageIds.clear();
            appImageIds.add(appImageId);
        } else {
            appImageIds = null;
        }


        String token = "Token " + preferences.getString("TOKEN", "");
        // The user id comes from preferences under USERID and is empty when absent, like the
        // token.
        userId = preferences.getString("USERID", "");
        appHelper.initApi(appHelper.getResourceString(R.string.base_url));
        // The telecom label captured at validation selects the endpoint. ntc sends a
        // CustomerRequest body with image ids; ncell sends separate fields with the identity date
        // and no images.
        if (telecom.equalsIgnoreCase("ntc")) {

            CustomerRequest request = new CustomerRequest(idImageIds, appImageIds, userId, mobile, serialNumber,
                    firstName, fatherName, grandfatherName, idNumber, pTole, pWard, cTole, cWard, remarks, false, false, customerTypeId,
                    telecomId, identityTypeId, pDistrictId, pVdcId, cDistrictId, cVdcId);

            appHelper.api.addNtcCustomer(token, request, new Callback<IdentityVerification>() {
                @Override
                public void success(IdentityVerification customer, Response response) {
                    Log.i("Success", response + " " + new String(((TypedByteArray) response.getBody()).getBytes()));
                    progressDialog.dismiss();

                    submitStatus = 3;
                    customerId = customer.getId();

                    // These locals hold the first server URL of each image list, or an empty
                    // string when the list is empty; they shadow the fields of the same names.
                    String idImageUrl = "", appImageUrl = "";
                    if (customer.getIdentityImages().size() > 0) {
                        idImageUrl = customer.getIdentityImages().get(0).getImage();
                    }
                    if (customer.getApplicationImages().size() > 0) {
                        appImageUrl = customer.getApplicationImages().get(0).getImage();
                    }
                    AppHelper.logDebug("Customer ID", customerId + "");

                    AppHelper.logDebug("Customer value mobile", mobile);

                    AppHelper.logDebug("Customer value sn", serialNumber);

                    AppHelper.logDebug("Customer value fname", firstName);


                    AppHelper.logDebug("Customer value faname", fatherName);

                    AppHelper.logDebug("Customer value gname", grandfatherName);

                    AppHelper.logDebug("Customer value idNo", idNumber);
                    AppHelper.logDebug("Customer value pTole", pTole);
                    AppHelper.logDebug("Customer value pTole", pTole);

                    AppHelper.logDebug("Customer value cTole", cTole);
                    AppHelper.logDebug("Customer value cWard", cWard);
                    AppHelper.logDebug("Customer value remark", remarks);
                    AppHelper.logDebug("Customer value custTypeID", customerTypeId + "");
                    AppHelper.logDebug("Customer value telecomID", telecomId + "");
                    AppHelper.logDebug("Customer value idTypeID", identityTypeId + "");
                    AppHelper.logDebug("Customer value pDistID", pDistrictId + "");
                    AppHelper.logDebug("Customer value pVMID", pVdcId + "");
                    AppHelper.logDebug("Customer value cDistID", cDistrictId + "");
                    AppHelper.logDebug("Customer value cVMID", cVdcId + "");
                    AppHelper.logDebug("Customer value createdOn", customer.getCreatedOn());

                    // A Form is saved only when none exists for this mobile number. An existing
                    // local row, such as one saved earlier by the SMS path, is left unchanged.
                    if (!Form.existsByMobile(mobile)) {
                        Form submittedForm = new Form();
                        submittedForm.mobileNumber = mobile;
                        submittedForm.idImage = idImageUrl;
                        submittedForm.appImage = appImageUrl;

                        // save local images
                        submittedForm.localIdImage = AppSettings.getIdImagePath();
                        submittedForm.localAppImage = AppSettings.getAppImagePath();

                        submittedForm.serialNumber = serialNumber;
                        submittedForm.fullName = firstName;
                        submittedForm.fatherName = fatherName;
                        submittedForm.grandfatherName = grandfatherName;
                        submittedForm.idNumber = idNumber;
                        submittedForm.permanentTole = pTole;
                        submittedForm.permanentWard = pWard;
                        submittedForm.currentTole = cTole;
                        submittedForm.currentWard = cWard;
                        submittedForm.remarks = remarks;
                        submittedForm.carrierType = customerTypeId;
                        submittedForm.telecom = telecomId;
                        submittedForm.idType = identityTypeId;
                        submittedForm.permanentDistrict = pDistrictId;
                        submittedForm.permanentVdc = pVdcId;
                        submittedForm.currentDistrict = cDistrictId;
                        submittedForm.currentVdc = cVdcId;

                        // set submission status from server
                        submittedForm.formStatus = submitStatus;
                        submittedForm.idImageStatus = idImageStatus;
                        submittedForm.appImageStatus = appImageStatus;
                        submittedForm.customerId = customerId;
                        // The dealer is the first stored User's username; sendSmsAndSave stores
                        // the first and last name instead.
                        User user = User.getAllUsers().get(0);
                        submittedForm.dealer = user.username;

                        // set sync status from local db
                        submittedForm.syncStatus = 1;
                        submittedForm.createdOn = customer.getCreatedOn();
                        submittedForm.modifiedOn = customer.getModifiedOn();
                        submittedForm.customerStatus = customer.getStatus().getStatus();
                        submittedForm.owner = customer.getStatus().getOwner();
                        submittedForm.evaluator = customer.getStatus().getEvaluator();
                        submittedForm.save();
                    }
                    // OK asks appHelper to start AddCustomer again in a new task and finishes this
                    // instance; the static status fields carry over.
                    resultDialog = new MaterialDialog.Builder(AddCustomer.this)
                            .title(R.string.success)
                            .content(R.string.add_customer_success)
                            .positiveText("OK")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    materialDialog.dismiss();
                                    appHelper.startActivityByNameNewTask("AddCustomer");
                                    finish();
                                }
                            })
                            .show();

                }

                // These helpers sit inside the callback so the failure dialogs can refer to them
                // by method reference. Inside them, this means the callback, not the activity.
                void dismissConnectionErrorDialog(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }

                // Fallback after a connection failure: it closes the dialog and sends the same
                // data by SMS, first asking for SEND_SMS when needed, just as requestSmsPermission
                // does.
                void onSmsPermissionConfirmed(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
					AppHelper.logDebug("Sms Permission", appHelper.hasPermission(Manifest.permission.SEND_SMS) + "");
                    if (!appHelper.hasPermission(Manifest.permission.SEND_SMS)) {
                        appHelper.requestPermission(AddCustomer.this, AddCustomer.this, Manifest.permission.SEND_SMS, appHelper.getResourceString(R.string.sms_permission), this::sendSmsAfterPermission);
                    } else {
                        sendSmsAndSave();
                    }
                }

                void sendSmsAfterPermission() {
                    sendSmsAndSave();
                }

                void dismissErrorDialog(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    submitStatus = 4;
                    Log.i("Fail", error + "");
                    progressDialog.dismiss();
                    // A connection failure is recognised by its message text and offers the SMS
                    // path instead. An HTTP error shows the server's error list, and anything else
                    // shows a generic message.
                    if (error.getMessage().contains("failed to connect")) {
                        new MaterialDialog.Builder(AddCustomer.this)
                                .title(R.string.error)
                                .content(R.string.connection_error_body)
                                .positiveText(R.string.button_ok)
                                .negativeText(R.string.button_cancel)
                                .onNegative(this::dismissConnectionErrorDialog)
                                .onPositive(this::onSmsPermissionConfirmed)
                                .show();
                    } else if (error.getResponse() != null) {
                        // The raw response body goes to formatErrorList, which builds the dialog
                        // text.
                        String strResponse = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                        resultDialog = new MaterialDialog.Builder(AddCustomer.this)
                                .title(R.string.error)
                                .content(appHelper.formatErrorList(strResponse))
                                .positiveText(R.string.button_ok)
                                .onPositive(this::dismissErrorDialog)
                                .show();
                    } else {
                        resultDialog = new MaterialDialog.Builder(AddCustomer.this)
                                .title(R.string.error)
                                .content("Something went wrong, please try again later")
                                .positiveText(R.string.button_ok)
                                .onPositive(this::dismissDialog)
                                .show();

                    }
                }

                void dismissDialog(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }

            });

        } else if (telecom.equalsIgnoreCase("ncell")) {
            // The ncell request sends no serial, customer type or image ids, but adds the identity
            // date and its E or N type.
            appHelper.api.addNcellCustomer(token, userId, mobile, firstName, fatherName, grandfatherName, idNumber, pTole,
                    pWard, cTole, cWard, telecomId, identityTypeId, pDistrictId, pVdcId, cDistrictId, cVdcId,
                    dateValue, dateType, new Callback<IdentityVerification>() {
                        @Override
                        public void success(IdentityVerification customer, Response response) {
                            Log.i("Success", response + " " + new String(((TypedByteArray) response.getBody()).getBytes()));
                            progressDialog.dismiss();
                            submitStatus = 3;
                            customerId = customer.getId();

                            // Follows the same save rule as the ntc branch, but the record has no
                            // image URLs or local paths and takes the identity issue date and its
                            // date type from the server reply.
                            if (!Form.existsByMobile(mobile)) {
                                Form submittedForm = new Form();
                                submittedForm.mobileNumber = mobile;
                                submittedForm.serialNumber = serialNumber;
                                submittedForm.fullName = firstName;
                                submittedForm.fatherName = fatherName;
                                submittedForm.grandfatherName = grandfatherName;
                                submittedForm.idNumber = idNumber;
                                submittedForm.permanentTole = pTole;
                                submittedForm.permanentWard = pWard;
                                submittedForm.currentTole = cTole;
                                submittedForm.currentWard = cWard;
                                submittedForm.remarks = remarks;
                                submittedForm.carrierType = customerTypeId;
                                submittedForm.telecom = telecomId;
                                submittedForm.idType = identityTypeId;
                                submittedForm.permanentDistrict = pDistrictId;
                                submittedForm.permanentVdc = pVdcId;
                                submittedForm.currentDistrict = cDistrictId;
                                submittedForm.currentVdc = cVdcId;

                                // set submission status from server
                                submittedForm.formStatus = submitStatus;
                                submittedForm.idImageStatus = idImageStatus;
                                submittedForm.appImageStatus = appImageStatus;
                                submittedForm.customerId = customerId;
                                User user = User.getAllUsers().get(0);
                                submittedForm.dealer = user.username;
                                // set sync status from local db
                                submittedForm.syncStatus = 1;
                                submittedForm.createdOn = customer.getCreatedOn();
                                submittedForm.modifiedOn = customer.getModifiedOn();
                                submittedForm.customerStatus = customer.getStatus().getStatus();
                                submittedForm.owner = customer.getStatus().getOwner();
                                submittedForm.evaluator = customer.getStatus().getEvaluator();
                                submittedForm.issuedOn = customer.getIdentityIssuedOn();
                                submittedForm.dateType = customer.getIdentityDateType();
                                submittedForm.save();
                            }
                            resultDialog = new MaterialDialog.Builder(AddCustomer.this)
                                    .title(R.string.success)
                                    .content(R.string.add_customer_success)
                                    .positiveText("OK")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                            materialDialog.dismiss();
                                            appHelper.startActivityByNameNewTask("AddCustomer");
                                            finish();

                                        }
                                    }).show();

                        }

                        @Override
                        public void failure(RetrofitError error) {

                            // This failure handler has no connection-failure SMS fallback; it
                            // shows either the server's error list or a generic message.
                            submitStatus = 4;
                            Log.i("Fail", error + "");

                            progressDialog.dismiss();
                            // network errors come without a response
                            if (error.getResponse() != null) {
                                String strResponse = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                                resultDialog = new MaterialDialog.Builder(AddCustomer.this)
                                        .title(R.string.error)
                                        .content(appHelper.formatErrorList(strResponse))
                                        .positiveText(R.string.button_ok)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                                materialDialog.dismiss();

                                            }
                                        }).show();
                            } else {
                                resultDialog = new MaterialDialog.Builder(AddCustomer.this)
                                        .title(R.string.error)
                                        .content("Something went wrong, please try again later")
                                        .positiveText(R.string.button_ok)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                                materialDialog.dismiss();
                                            }
                                        }).show();
                            }
                        }


                    });
        }


    }


    /**
     * @desc Checks mobile availablility and sets listener for Response
     */
    public void checkMobileAvailability() {
        // The progress bar stays visible until a callback hides it.
        pbcMobile.setVisibility(View.VISIBLE);
        String token = "Token " + preferences.getString("TOKEN", "");
        appHelper.initApi(appHelper.getResourceString(R.string.base_url));
        // The number is read from the field, not from the mobile snapshot, since this check runs
        // while typing.
        appHelper.api.checkAvailability(token, etMobile.getText().toString(), new Callback<EmptyReply>() {
            @Override
            public void success(EmptyReply emptyReply, Response response) {
                // An available number only hides the progress bar; nothing else is shown.
                Log.i("StatusCodes", response.getStatus() + "");
                pbcMobile.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {

                // A failed connection and a 400 response both hide the bar and put an error on
                // etMobile. For a 400, the text is Error : followed by the detail string from the
                // JSON body.
                if (error.getMessage().contains("failed to connect")) {
                    pbcMobile.setVisibility(View.GONE);
                    etMobile.setError("Error : Connection failed, please try again later");

                } else if ((error.getResponse() != null) && (error.getResponse().getStatus() == 400)) {
                    String strResponse = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                    try {
                        JSONObject reader = new JSONObject(strResponse);
                        String msg = reader.getString("detail");


                        etMobile.setError("Error : " + msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pbcMobile.setVisibility(View.GONE);

                }

            }
        });
    }

    /**
     * retrieves the list of edittext objects
     */
    public List<MaterialEditText> getEditTexts() {
        // These are the fields appHelper.clearForm empties on refresh and after an SMS is sent.
        // etLocation, etFilter and etDisapproveRemarks are not in the list.
        List<MaterialEditText> editTextList = new ArrayList<>();
        editTextList.add(etCTole);
        editTextList.add(etCWard);
        editTextList.add(etFaName);
        editTextList.add(etFName);
        editTextList.add(etGName);
        editTextList.add(etIdNo);
        editTextList.add(etMobile);
        editTextList.add(etPTole);
        editTextList.add(etPWard);
        editTextList.add(etRemarks);
        editTextList.add(etSerial);
        editTextList.add(etDate);

        return editTextList;
    }

    /**
     * retrieves the list of spinner objects
     */
    public List<Spinner> getSpinners() {
        // Spinners that clearForm resets alongside the text fields.
        List<Spinner> spinnerList = new ArrayList<>();
        spinnerList.add(spCDistrict);
        spinnerList.add(spCustomerType);
        spinnerList.add(spCVM);
        spinnerList.add(spIdentityType);
        spinnerList.add(spPDistrict);
        spinnerList.add(spPVM);
        spinnerList.add(spTelecom);
        spinnerList.add(spDateType);
        return spinnerList;
    }

    /**
     * retrieves image views
     */
    public List<ImageView> getImageViews() {
        // Photo previews that clearForm clears.
        List<ImageView> imageViewList = new ArrayList<>();
        imageViewList.add(ivID);
        imageViewList.add(ivApp);
        return imageViewList;
    }


    /**
     * listener for resetting form view
     */
    @Override
    public void onRefreshRequested() {
        // Clear edit texts and spinners
        appHelper.clearForm(getEditTexts(), getSpinners(), getImageViews(), cbSAA);
        idImageChosen = false;
        appImageChosen = false;
    }

    /**
     * returns sms message to be sent
     */
    @Override
    public String buildBalanceSmsBody() {
        // Builds the SMS text from the snapshot fields as unlabelled, newline-separated lines, so
        // each value's position carries its meaning. The ntc format is SIM followed by 19 values.
        // Any other telecom gets SIMN followed by 18 values, with the identity date and its type
        // instead of customer type, serial and remarks. The last line, the DEALERID preference,
        // has no trailing newline.
        String smsMessage;

        if (telecom.equalsIgnoreCase("ntc")) {
            // initialize sms messsage string, SIM is used for sim card activation request
            smsMessage = "SIM" + "\n";
            // concatenate data keywords and values with a '\n' separator
            smsMessage += customerTypeId + "\n";        // carrier type (customertype in app)
            smsMessage += mobile + "\n";                // mobile #
            smsMessage += serialNumber + "\n";          // sim card serial
            smsMessage += telecomId + "\n";             // telecom id
            smsMessage += firstName + "\n";             // full name
            smsMessage += fatherName + "\n";            // father name
            smsMessage += grandfatherName + "\n";       // grandfather name
            smsMessage += identityTypeId + "\n";             // id type
            smsMessage += idNumber + "\n";              // id #
            smsMessage += pDistrictId + "\n";         // permanent district
            smsMessage += pVdcId + "\n";              // permanent vdc
            smsMessage += pTole + "\n";            // permanent tole name
            smsMessage += pWard + "\n";            // permanent ward #
            smsMessage += cDistrictId + "\n";         // current district
            smsMessage += cVdcId + "\n";              // current vdc
            smsMessage += cTole + "\n";            // current tole name
            smsMessage += cWard + "\n";            // current ward #
            smsMessage += remarks + "\n";               // telecom remarks
            smsMessage += preferences.getString("DEALERID", "");      // dealer & serialmanager's code put here

        } else {


            // initialize sms messsage string, SIMN is used for sim card activation request
            smsMessage = "SIMN" + "\n";
            // concatenate data keywords and values with a '\n' separator
            smsMessage += telecomId + "\n";             // telecom id
            smsMessage += mobile + "\n";
            smsMessage += firstName + "\n";             // full name
            smsMessage += fatherName + "\n";            // father name
            smsMessage += grandfatherName + "\n";       // grandfather name
            smsMessage += identityTypeId + "\n";             // id type
            smsMessage += idNumber + "\n";              // id #
            smsMessage += dateValue + "\n";
            smsMessage += dateType + "\n";
            smsMessage += pDistrictId + "\n";         // permanent district
            smsMessage += pVdcId + "\n";              // permanent vdc
            smsMessage += pTole + "\n";            // permanent tole name
            smsMessage += pWard + "\n";            // permanent ward #
            smsMessage += cDistrictId + "\n";         // current district
            smsMessage += cVdcId + "\n";              // current vdc
            smsMessage += cTole + "\n";            // current tole name
            smsMessage += cWard + "\n";            // current ward #

            smsMessage += preferences.getString("DEALERID", "");         // dealer & serialmanager's code put here

        }

        AppHelper.logDebug("Message", smsMessage);
        return smsMessage;
    }

    /**
     * sends request message to server and saves form request to local db
     */
    final void sendSmsAndSave() {
        // Images are not uploaded in the SMS path, so a chosen image is recorded with status 1 and
        // an unchosen one with 0.
        if (idImageChosen) {
            idImageStatus = 1;
        } else {
            idImageStatus = 0;
        }
        if (appImageChosen) {
            appImageStatus = 1;
        } else {
            appImageStatus = 0;
        }
        // The button stays disabled until a duplicate is found, the SMS fails to send or deliver,
        // or a reply from the short code arrives.
        btnSubmit.setEnabled(false);
        // send sms to activation server
        AppHelper.logDebug("Mobile", mobile + " ");
        AppHelper.logDebug("Data exists?", "" + Form.existsByMobile(mobile));

        // An existing Form row for the same mobile blocks a second SMS; the user sees
        // duplicate_error and the button is enabled again.
        List<Form> existingForms = Form.findByMobile(mobile);
        if (existingForms.size() > 0) {
            Toast.makeText(getApplicationContext(), R.string.duplicate_error, Toast.LENGTH_LONG).show();
            btnSubmit.setEnabled(true);
        } else {
            // submit only if there are no duplicates
            // save locally
            Form submittedForm = new Form();
            // The branch choice matches buildBalanceSmsBody. ntc, compared ignoring case, stores
            // image paths, serial, customer type and remarks; every other telecom stores the
            // identity date and its type instead.
            if (telecom.equalsIgnoreCase("ntc")) {
                submittedForm.mobileNumber = mobile;

                //save local images
                submittedForm.localIdImage = AppSettings.getIdImagePath();
                submittedForm.localAppImage = AppSettings.getAppImagePath();

                submittedForm.serialNumber = serialNumber;
                submittedForm.fullName = firstName;
                submittedForm.fatherName = fatherName;
                submittedForm.grandfatherName = grandfatherName;
                submittedForm.idNumber = idNumber;
                submittedForm.permanentTole = pTole;
                submittedForm.permanentWard = pWard;
                submittedForm.currentTole = cTole;
                submittedForm.currentWard = cWard;
                submittedForm.remarks = remarks;
                submittedForm.carrierType = customerTypeId;
                submittedForm.telecom = telecomId;
                submittedForm.idType = identityTypeId;
                submittedForm.permanentDistrict = pDistrictId;
                submittedForm.permanentVdc = pVdcId;
                submittedForm.currentDistrict = cDistrictId;
                submittedForm.currentVdc = cVdcId;

                // formStatus takes whatever submitStatus holds at this moment, since the send
                // result only arrives later in the sent receiver.
                submittedForm.formStatus = submitStatus;
                submittedForm.idImageStatus = idImageStatus;
                submittedForm.appImageStatus = appImageStatus;
                submittedForm.customerId = null;
                User user = User.getAllUsers().get(0);
                submittedForm.dealer = user.firstName + " " + user.lastName;
                submittedForm.syncStatus = 0;    // not synced
                submittedForm.createdOn = null;
                submittedForm.modifiedOn = null;
                submittedForm.customerStatus = 1;

            } else {
                // The Ncell record stores the issue date and date type but no image paths. Its
                // image statuses are 0, as the Pending tab reads them.
                submittedForm.idImageStatus = 0;
                submittedForm.appImageStatus = 0;
                submittedForm.mobileNumber = mobile;
                submittedForm.fullName = firstName;
                submittedForm.fatherName = fatherName;
                submittedForm.grandfatherName = grandfatherName;
                submittedForm.idNumber = idNumber;
                submittedForm.issuedOn = dateValue;
                submittedForm.dateType = dateType;
                submittedForm.permanentTole = pTole;
                submittedForm.permanentWard = pWard;
                submittedForm.currentTole = cTole;
                submittedForm.currentWard = cWard;
                submittedForm.idType = identityTypeId;
                submittedForm.telecom = telecomId;
                submittedForm.permanentDistrict = pDistrictId;
                submittedForm.permanentVdc = pVdcId;
                submittedForm.currentDistrict = cDistrictId;
                submittedForm.currentVdc = cVdcId;

                submittedForm.formStatus = submitStatus;
                submittedForm.customerId = null;
                User user = User.getAllUsers().get(0);
                submittedForm.dealer = user.firstName + " " + user.lastName;
                submittedForm.syncStatus = 0;    // not synced
                submittedForm.createdOn = null;
                submittedForm.modifiedOn = null;
                submittedForm.customerStatus = 1;
            }
            // Saved before sending so that the reply receiver, which finds rows by mobile_number,
            // has a row to update.
            submittedForm.save();
            // The request goes to the shortCode string resource; the reply receiver checks the
            // sender against the same value.
            sendSms(getString(R.string.shortCode), buildBalanceSmsBody(), AddCustomer.this);
        }
    }

    /**
     * sends sms and sets listener for broadcastreceiver for sms
     */
    public void sendSms(String phoneNumber, String message,
                        Activity activity) {
        // Reports progress only through broadcasts. The sent and delivered receivers update
        // submitStatus and the button, and a successful send installs the reply receiver.
        String SENT = "Sent";
        String DELIVERED = "Delivered";

        String tempID = getApplicationContext().getPackageName() + Math.ceil(Math.random());
        Log.i("TempID", tempID);

        // These two actions tie the send and delivery reports to the receivers registered below,
        // which filter on the same strings.
        Intent sentIntent = new Intent(SENT);
        sentIntent.putExtra("KEY", tempID);
        Intent deliveredIntent = new Intent(DELIVERED);

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent with the
        // same action, so each send carries the intent built here.
        PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0,
                sentIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(activity, 0,
                deliveredIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        //---when the SMS has been sent---
        registerReceiver(new BroadcastReceiver() {

            String resultText;
            String sentKey = sentIntent.getExtras().getString("KEY");

            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode()) {
                    // Sent: clears the form, confirms with a snackbar and starts listening for the
                    // short code's reply. The button stays disabled until that reply arrives or
                    // delivery fails.
                    case Activity.RESULT_OK:
                        resultText = "Successfull";
                        smsSent = true;
                        Log.i("SendSMS", "SMS sent");
                        appHelper.clearForm(getEditTexts(), getSpinners(), getImageViews(), cbSAA);
                        Snackbar.make(coordinatorLayout, R.string.sms_sent, Snackbar.LENGTH_SHORT).show();
                        submitStatus = 1;

                        registerSmsReplyReceiver();
                        context.unregisterReceiver(this);
                        break;
                    // Each send error resets submitStatus to 0 and re-enables the button.
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        resultText = "Failed: Generic failure";
                        smsSent = false;
                        Log.i("SendSMS", "SMS failed");
                        submitStatus = 0;
                        //enable submit button
                        btnSubmit.setEnabled(true);

                        context.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        resultText = "Failed: No Service";
                        submitStatus = 0;
                        smsSent = false;
                        //enable submit button
                        btnSubmit.setEnabled(true);
                        Log.i("SendSMS", "No Service");

                        context.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        resultText = "Failed: Null PDU";
                        submitStatus = 0;
                        smsSent = false;
                        //enable submit button
                        btnSubmit.setEnabled(true);
                        Log.i("SendSMS", "Null PDU");

                        context.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        resultText = "Failed: Radio off";
                        smsSent = false;
                        submitStatus = 0;
                        //enable submit button
                        btnSubmit.setEnabled(true);
                        Log.i("SendSMS", "Radio is off");

                        context.unregisterReceiver(this);
                        break;
                }
            }
        }, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.i("SendSMS", "SMS delivered");
                        submitStatus = 2;

                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i("SendSMS", "Sms delivery failed");
                        btnSubmit.setEnabled(true);
                        submitStatus = 0;
                        break;
                    default:
                        Log.i("SendSMS", "Cannot generate delivery report");
                        btnSubmit.setEnabled(true);
                        submitStatus = 0;
                        break;
                }
                context.unregisterReceiver(this);
            }
        }, new IntentFilter(DELIVERED));

        SmsManager sms = SmsManager.getDefault();
        // Sent and delivered reports come back through the two receivers above as broadcasts with
        // the SENT and DELIVERED actions. A message longer than one SMS goes in parts, each
        // reporting through the same intents.
        if (SmsMessage.calculateLength(message, false)[0] > 1) {
            ArrayList<String> parts = sms.divideMessage(message);
            sms.sendMultipartTextMessage(phoneNumber, null, parts, new ArrayList<>(Collections.nCopies(parts.size(), sentPI)),
                    new ArrayList<>(Collections.nCopies(parts.size(), deliveredPI)));
        } else {
            sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
        }
    }

    /**
     * Called from the sent receiver after a successful send.
     */
    public void registerSmsReplyReceiver() {
        // One receiver handles the replies to every SMS sent from this screen.
        if (smsReplyReceiver != null)
            return;
        // The receiver expects broadcasts with this action that carry the sender in SENDER and the
        // text in GETMSG.
        IntentFilter filter = new IntentFilter("SmsMessage.intent1.MAIN");
        // Registered only after the request SMS is reported sent, and unregistered in onDestroy.
        // Only broadcasters holding RECEIVE_SMS can deliver to this receiver.
        registerReceiver(smsReplyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Get extra data
                // SMS sender
                String from = intent.getStringExtra("SENDER");
                // Messages from any sender other than the shortCode resource, compared ignoring
                // case, are ignored.
                if (getString(R.string.shortCode).equalsIgnoreCase(from)) {
                    // SMS content
                    String message = intent.getStringExtra("GETMSG");
                    if (message == null) {
                        return;
                    }
                    // Split sms content to an array
                    String pattern = "\\r?\\n";
                    // Replies are read line by line, with either \n or \r\n breaks. Example: a
                    // reply holding 1, the mobile number, 57, a created time and a modified time
                    // on five lines gives five fields.
                    String[] fields = message.split(pattern);
                    if (fields.length < 3) {
                        return;
                    }

                    AppHelper.logDebug("Listening to sms delivery", message);
                    AppHelper.logDebug("Listening to sms delivery", fields[0]);
                    AppHelper.logDebug("Listening to sms delivery", fields[1]);
                    AppHelper.logDebug("Listening to sms delivery", fields[2]);

                    // Filter and respond according to code (1st element of the sms)
                    submitStatus = 2;
                    // The first line is the result code: 0 means rejected and 1 accepted. Any
                    // other code leaves submitStatus at 2 and changes no Form.
                    switch (fields[0]) {
                        // fail
                        case "0":
                            submitStatus = 4;
                            // The second line is the mobile number, used to find the Form saved by
                            // sendSmsAndSave; the third line is the message shown to the user.
                            String cellNum = fields[1];
                            Log.i("Mobile", cellNum);
                            Toast.makeText(context, fields[2], Toast.LENGTH_LONG).show();
                            // ActiveAndroid query for the first Form row whose mobile_number
                            // column equals the number.
                            Form form = new Select().from(Form.class)
                                    .where("mobile_number =? ", cellNum).executeSingle();
                            if (form != null) {
                                // A rejected request only sets formStatus to 4; when no row
                                // matches, nothing is saved.
                                form.formStatus = submitStatus;
                                form.save();
                            }
                            break;
                        // success
                        case "1":
                            // An accepted reply needs five lines and a numeric customer id on the
                            // third. Otherwise the switch ends with status 2 and no Form update,
                            // and the common handling below still runs.
                            if (fields.length < 5) {
                                break;
                            }
                            Integer parsedCustomerId;
                            try {
                                parsedCustomerId = Integer.valueOf(fields[2]);
                            } catch (NumberFormatException e) {
                                break;
                            }
                            // With the example lines above, the Form for that mobile gets status
                            // 3, customer id 57 and the two times as sent.
                            submitStatus = 3;
                            cellNum = fields[1];

                            String customerID = fields[2];
                            String createdOn = fields[3];
                            String modifiedOn = fields[4];
                            Form acceptedForm = new Select().from(Form.class)
                                    .where("mobile_number =? ", cellNum).executeSingle();
                            if (acceptedForm != null) {
                                acceptedForm.formStatus = submitStatus;
                                acceptedForm.customerId = parsedCustomerId;
                                acceptedForm.createdOn = createdOn;
                                acceptedForm.modifiedOn = modifiedOn;
                                acceptedForm.save();
                            }
                            break;
                    }
                    // Every reply from the short code that passes the length checks ends here. The
                    // button is re-enabled and the image flags are reset; only an accepted
                    // registration opens the customer list.
                    AppHelper appHelper = new AppHelper(context);
                    btnSubmit.setEnabled(true);
                    idImageChosen = false;
                    appImageChosen = false;
                    if (submitStatus == 3) {
                        appHelper.startActivityByNameNewTask("Customer");
                        Toast.makeText(getApplicationContext(), R.string.customer_added, Toast.LENGTH_LONG).show();
                    }


                }

            }
        }, filter, Manifest.permission.RECEIVE_SMS, null);
    }

    /**
     * ncell mode hides the customer type, serial and photo sections and shows the identity
     * document section; any other telecom does the reverse. Called from the telecom spinner
     * listener.
     */
    public void setNcellMode(boolean ncellMode) {
        if (ncellMode) {
            llCustomerType.setVisibility(View.GONE);
            llSerial.setVisibility(View.GONE);
            llAddImage.setVisibility(View.GONE);
            llNcellDoc.setVisibility(View.VISIBLE);
        } else {
            llCustomerType.setVisibility(View.VISIBLE);
            llSerial.setVisibility(View.VISIBLE);
            llAddImage.setVisibility(View.VISIBLE);
            llNcellDoc.setVisibility(View.GONE);
        }

    }

    /**
     * Checks the YYYY-MM-DD shape and the month and day limits, and puts any error on etDate. The
     * result counts only for ncell: every other telecom gets true whatever the date.
     */
    public boolean validateDate(String date) {
        boolean success = false;
        // Example: 2075-01-15 matches and passes, while 2075-1-15 fails the pattern and gets the
        // format message.
        if (date.matches("([0-9]{4})-([0-9]{2})-([0-9]{2})")) {
            String[] dateArr = date.split("-");
            String month = dateArr[1];
            String day = dateArr[2];
            List<String> errorList = new ArrayList<>();
            // Example: 2075-13-01 matches the pattern, but month 13 adds Invalid month.
            if (Integer.parseInt(month) > 12) {
                errorList.add("Invalid month");
            }
            if (Integer.parseInt(day) > 32) {
                errorList.add("Invalid day");
            }
            if (errorList.size() > 0) {
                etDate.setError(TextUtils.join(",", errorList));
            } else {
                success = true;
            }
        } else {
            etDate.setError("Date format is invalid. Should be YYYY-MM-DD");
        }
        AppHelper.logDebug("Date Valid", success + "");
        return telecom.equalsIgnoreCase("ncell") && !success ? false : true;
    }

}
