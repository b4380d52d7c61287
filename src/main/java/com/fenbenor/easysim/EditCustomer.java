/*
 * Edits, and in review mode approves or disapproves, one customer record kept in the local Form
 * table. onCreate loads the first Form row for the stored customer mobile, fills the spinners from
 * name-to-id tables saved as JSON in preferences, and copies the row into the fields. Submit runs
 * Saripaar validation; onValidationSucceeded then copies every input into fields that
 * uploadIdImage, uploadAppImage, updateCustomer, saveNewCustomer and the SMS methods read, each
 * step started from the previous step's success callback. The image path (setNcellMode(false))
 * carries customer type, serial and two images, and the date path (setNcellMode(true)) carries an
 * issued-on date and date type instead. Offline, a form with status 4 can be saved locally and
 * sent as an SMS to a short code, with receivers following the send, the delivery and the reply.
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
import android.support.design.widget.Snackbar;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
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
import com.fenbenor.easysim.databaseModels.CustomerType;
import com.fenbenor.easysim.databaseModels.District;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.IdType;
import com.fenbenor.easysim.databaseModels.Telecom;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.databaseModels.VM;
import com.fenbenor.easysim.fonts.RobotoBoldTextView;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.fenbenor.easysim.model.Attachment;
import com.fenbenor.easysim.model.IdentityVerification;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

public class EditCustomer extends BaseActivity implements Validator.ValidationListener {

    /**
     * Request codes for the two pickers; onActivityResult tells the ID image (1) from the
     * application image (2) only by these values, so they must stay different.
     */
    private static int idImageRequestCode = 1;
    private static int appImageRequestCode = 2;


    @NotEmpty
    @Bind(R.id.etMobile)
    MaterialEditText etMobile;

    @Bind(R.id.etSerial)
    @NotEmpty
    MaterialEditText etSerial;

    /**
     * Its listener switches the layout through setNcellMode, and at submit its item becomes
     * telecomName, which picks the server call, the SMS layout and whether a bad date blocks
     * submission.
     */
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


    /**
     * Its listener mirrors the chosen type, upper-cased, into tvID and stores it in
     * identityTypeName.
     */
    @Bind(R.id.spIdentityType)
    Spinner spIdentityType;

    @Bind(R.id.etIdNo)
    @NotEmpty
    MaterialEditText etIdNo;


    @Bind(R.id.etLocation)
    MaterialEditText etLocation;

    /**
     * Selecting a district rebuilds spPVM from vdcIdsByDistrict using that district's id.
     */
    @Bind(R.id.spPDistrict)
    Spinner spPDistrict;

    @Bind(R.id.spPVM)
    Spinner spPVM;

    @Bind(R.id.etPWard)
    @NotEmpty
    MaterialEditText etPWard;

    @Bind(R.id.etPTole)
    MaterialEditText etPTole;

    /**
     * Checking it copies the permanent address into the current address; unchecking changes
     * nothing.
     */
    @Bind(R.id.cbSAA)
    CheckBox cbSAA;


    /**
     * Shares the district adapter with spPDistrict, so a position names the same district in both
     * spinners.
     */
    @Bind(R.id.spCDistrict)
    Spinner spCDistrict;

    @Bind(R.id.spCVM)
    Spinner spCVM;

    @Bind(R.id.etCWard)
    @NotEmpty
    MaterialEditText etCWard;

    @Bind(R.id.etCTole)
    MaterialEditText etCTole;


    @Bind(R.id.etRemarks)
    MaterialEditText etRemarks;

    /**
     * Holds the two image pickers; setNcellMode hides it on the date path.
     */
    @Bind(R.id.llAddImage)
    LinearLayout llAddImage;

    /**
     * Shows the ID image, either loaded in onCreate from the stored row or set by the picker.
     */
    @Bind(R.id.ivID)
    ImageView ivID;

    @Bind(R.id.ivApp)
    ImageView ivApp;

    @Bind(R.id.svContainer)
    ScrollView svContainer;

    @Bind(R.id.btnSubmit)
    Button btnSubmit;

    @Bind(R.id.spCustomerType)
    Spinner spCustomerType;

    /**
     * Bound but not touched by the code of this class.
     */
    @Bind(R.id.pbcMobile)
    ProgressBar pbcMobile;

    @Bind(R.id.llID)
    carbon.widget.LinearLayout llID;

    @Bind(R.id.llApp)
    carbon.widget.LinearLayout llApp;

    @Bind(R.id.llCustomerType)
    LinearLayout llCustomerType;

    @Bind(R.id.llSerial)
    LinearLayout llSerial;

    @Bind(R.id.spDateType)
    Spinner spDateType;

    @Bind(R.id.llremarks)
    LinearLayout llremarks;

    @Bind(R.id.remarkBorder)
    View remarkBorder;

    /**
     * Read at submit by isDateValid and kept as dateOfBirth; on the date path onCreate fills it
     * from the row's issuedOn.
     */
    @NotEmpty
    @Bind(R.id.etDate)
    MaterialEditText etDate;

    /**
     * Shown instead of the customer type, serial and image blocks when setNcellMode(true) runs.
     */
    @Bind(R.id.llNcellDoc)
    LinearLayout llNcellDoc;

    @Bind(R.id.btnApprove)
    Button btnApprove;

    @Bind(R.id.btnDisapprove)
    Button btnDisapprove;

    @Bind(R.id.etDisapproveRemarks)
    MaterialEditText etDisapproveRemarks;

    /**
     * Stays hidden unless onCreate finds ReviewCustomer as the calling screen.
     */
    @Bind(R.id.llCustomerReview)
    LinearLayout llCustomerReview;

    @Bind(R.id.tvID)
    RobotoBoldTextView tvID;

    @Bind(R.id.tvRemarks)
    RobotoTextView tvRemarks;

    /**
     * Shown, holding the stored disapprovedRemarks, only when the form's owner equals its
     * evaluator.
     */
    @Bind(R.id.tvDisapprovedRemarks)
    RobotoTextView tvDisapprovedRemarks;


    /**
     * Spinner item lists built in onCreate from the key sets of the preference maps, so each name
     * is unique and maps back to one id through the matching HashMap.
     */
    List<String> districtNames;
    List<String> telecomNames;
    List<String> customerTypeNames;
    List<String> idTypeNames;
    /**
     * Reassigned whenever a district spinner changes; it then holds the sorted VM names of that
     * district, and a VM position is an index into this sorted list.
     */
    List<String> vmNames;
    /**
     * Fixed to English then Nepali; onValidationSucceeded maps these to E and N, and onCreate
     * selects position 0 for E and 1 for N, so the order must stay as built.
     */
    List<String> dateTypeNames;

    /**
     * Name-to-id maps read again at submit: the name a spinner shows is looked up here to get the
     * id sent to the server, so a name missing from the map yields a null id.
     */
    HashMap<String, Integer> telecomIds;
    HashMap<String, Integer> customerTypeIds;
    HashMap<String, Integer> districtIds;
    HashMap<String, Integer> idTypeIds;
    /**
     * Maps a district id to that district's map of VM name to VM id; both district listeners and
     * onValidationSucceeded go through it, so each district offered in the spinners needs an entry
     * here for its VM list to fill.
     */
    HashMap<Integer, HashMap<String, Integer>> vdcIdsByDistrict;
    /**
     * Holds the VM map of the district last chosen in either district spinner, not only the
     * permanent one; onValidationSucceeded sets it again from pDistrictId before reading pVmId.
     */
    HashMap<String, Integer> pVmIds = new HashMap<>();
    /**
     * Set only in onValidationSucceeded, from the current district's id.
     */
    HashMap<String, Integer> cVmIds = new HashMap<>();

    Validator validator;
    AppHelper helper;
    ImagePicker imageChooser;
    /**
     * Static, so one value is shared by every instance and outlives the screen; saveFormAndSendSms
     * writes it into the row's formStatus, and the server and reply callbacks set it to 2, 3 or 4.
     */
    public static int smsStatus = 0;
    /**
     * Static state of the ID upload: uploadIdImage sets 1 on start, 2 on success and 3 on failure,
     * saveFormAndSendSms sets 1 or 0, and the save and update callbacks copy it into the row.
     */
    public static int idImageStatus = 0;
    /**
     * The same state for the application image, moved by uploadAppImage and saveFormAndSendSms and
     * copied into the row the same way.
     */
    public static int appImageStatus = 0;

    /**
     * Snapshot of the inputs taken in onValidationSucceeded; the upload, save, update and SMS
     * methods read these fields instead of the views, so none of them may run before that method
     * fills them.
     */
    String mobileNumber, telecomName, firstName, fatherName, grandfatherName,
            customerTypeName, identityTypeName, pDistrictName,
            pVmName, remarks, cDistrictName, cVmName, cTole, cWard,
            pTole, pWard, dateOfBirth, dateType;
    String serialNumber, identityType, idNumber;

    /**
     * Ids resolved from the snapshot names through the maps; idImageId and appImageId come from
     * the upload responses and are sent as one-element lists.
     */
    Integer customerTypeId, telecomId, idTypeId, pDistrictId,
            pVmId, cDistrictId, cVmId, idImageId, appImageId;
    /**
     * The upload paths are chosen inside the upload methods, the remote URLs come from the upload
     * responses, the local paths are what saveFormAndSendSms stores in the row, and userId is read
     * from preferences before each server request.
     */
    String idImageUploadPath, appImageUploadPath, idImageUrl, appImageUrl, userId, localIdImagePath, localAppImagePath;
    /**
     * hasIdImage and hasAppImage decide whether an upload runs and whether image ids are sent;
     * they turn true when onCreate finds a row image with status 1 or when a picker returns
     * RESULT_OK, and a row image with status 2 leaves them false.
     */
    boolean smsSent, hasIdImage, hasAppImage, idImageUploaded, appImageUploaded;
    // Set when an image is picked on this screen; it is sent instead of a stored pending one.
    boolean idImagePicked, appImagePicked;
    /**
     * Replaced by a fresh one-element list, or by null, in saveNewCustomer and updateCustomer
     * before each request.
     */
    ArrayList<Integer> idImageIds = new ArrayList<>();
    ArrayList<Integer> appImageIds = new ArrayList<>();
    /**
     * Every Form row matching the stored customer mobile; only the first is used, and because it
     * keeps the values loaded in onCreate, later lookups by forms.get(0).mobileNumber use the
     * number the screen opened with.
     */
    List<Form> forms;
    /**
     * The dialog shown last; requestSmsPermission closes the no-internet dialog through this
     * field.
     */
    MaterialDialog dialog;
    /**
     * Id returned by the server in the save and update callbacks and copied into the row.
     */
    Integer customerId;
    /**
     * Spinner positions of the permanent district and VM (an ArrayAdapter's item id is its
     * position); cbSAA selects the same positions in the current spinners.
     */
    int pDistrictPosition, pVmPosition;

    private Timer timer = new Timer();
    private final long END_DELAY_MILLIS = 300;
    // The one receiver of the short code's replies while this screen lives.
    BroadcastReceiver smsReplyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper gives the preferences, the API client, permission requests and screen
        // navigation used throughout the class.
        helper = new AppHelper(getApplicationContext());
        helper.applyLanguage(getBaseContext());
        setContentView(R.layout.add_customer);
        initDrawer();
        // ButterKnife.bind has to follow setContentView so the @Bind views exist; every view
        // access below depends on it.
        ButterKnife.bind(this);
        // The validator scans this activity's annotated fields, and the listener routes its result
        // back to the two ValidationListener methods.
        validator = new Validator(this);
        validator.setValidationListener(this);
        idImageUploaded = false;
        appImageUploaded = false;
        hasIdImage = false;
        hasAppImage = false;

        // Built with the application context; its imageUri is read in onActivityResult when a
        // picker returns no Intent.
        imageChooser = new ImagePicker(getApplicationContext());
        // preferences is an inherited field; the lookup tables, the token, the user id and the
        // dealer id are all read from it.
        preferences = helper.getPreferences();

        spIdentityType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selected = (String) spIdentityType.getSelectedItem();
                // Upper-casing affects only the label; identityTypeName keeps the name as the
                // spinner shows it.
                tvID.setText(selected.toUpperCase());
                identityTypeName = selected;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The record is looked up by the value AppSettings.getCustomerMobile() returns, compared as a
        // mobile number. Every forms.get(0) below assumes at least one row matches.
        forms = Form.findByMobile(AppSettings.getCustomerMobile());

        telecomIds = new HashMap<>();
        customerTypeIds = new HashMap<>();
        districtIds = new HashMap<>();
        idTypeIds = new HashMap<>();
        vdcIdsByDistrict = new HashMap<>();

        // The lookup tables are read only when DISTRICT has been saved, and the other four keys
        // are read on the assumption that they were saved with it; without DISTRICT the name lists
        // remain null when the adapters below are built.
        if (preferences.contains("DISTRICT")) {
            String stringDistrict = preferences.getString("DISTRICT", "");
            String stringTelecom = preferences.getString("TELECOM", "");
            String stringCustomerType = preferences.getString("CUSTOMERTYPE", "");
            String stringIdType = preferences.getString("IDTYPE", "");
            String stringVmMuni = preferences.getString("VDCMUNI", "");


            Gson gson = new Gson();
            // Each preference holds a JSON CountHolder; getStringCounts gives a name-to-id map,
            // and getGroupedCounts gives the district-to-VM maps.
            CountHolder telecomHolder = gson.fromJson(stringTelecom, CountHolder.class);
            CountHolder customerTypeHolder = gson.fromJson(stringCustomerType, CountHolder.class);
            CountHolder districtHolder = gson.fromJson(stringDistrict, CountHolder.class);
            CountHolder idTypeHolder = gson.fromJson(stringIdType, CountHolder.class);
            CountHolder groupHolder = gson.fromJson(stringVmMuni, CountHolder.class);

            telecomIds = new HashMap<>();
            customerTypeIds = new HashMap<>();
            districtIds = new HashMap<>();
            idTypeIds = new HashMap<>();
            vdcIdsByDistrict = new HashMap<>();


            telecomIds = telecomHolder.getStringCounts();
            customerTypeIds = customerTypeHolder.getStringCounts();
            districtIds = districtHolder.getStringCounts();
            idTypeIds = idTypeHolder.getStringCounts();
            vdcIdsByDistrict = groupHolder.getGroupedCounts();

            // The names come from HashMap key sets, so their order is the map's iteration order;
            // telecom names are then reversed and districts sorted alphabetically, while customer
            // and ID types keep the map order.
            telecomNames = new ArrayList<>(telecomIds.keySet());
            customerTypeNames = new ArrayList<>(customerTypeIds.keySet());
            districtNames = new ArrayList<>(districtIds.keySet());
            idTypeNames = new ArrayList<>(idTypeIds.keySet());
            dateTypeNames = new ArrayList<>();

            Collections.reverse(telecomNames);
            Collections.sort(districtNames);
            // Position 0 is English and position 1 is Nepali, the order that the date-type code in
            // onCreate and onValidationSucceeded relies on.
            dateTypeNames.add("English");
            dateTypeNames.add("Nepali");

        }


        // spPDistrict and spCDistrict share this one adapter, so a position means the same
        // district in both, which cbSAA depends on.
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, districtNames);
        ArrayAdapter<String> telecomAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, telecomNames);
        ArrayAdapter<String> customerTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, customerTypeNames);
        ArrayAdapter<String> idTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, idTypeNames);
        ArrayAdapter<String> dateTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, dateTypeNames);

        spCustomerType.setAdapter(customerTypeAdapter);
        spTelecom.setAdapter(telecomAdapter);
        spIdentityType.setAdapter(idTypeAdapter);
        spPDistrict.setAdapter(districtAdapter);
        spCDistrict.setAdapter(districtAdapter);
        spDateType.setAdapter(dateTypeAdapter);

        cbSAA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only checking copies; the permanent values are read at that moment, so later
                // edits to the permanent address are not mirrored.
                if (b) {
                    pTole = etPTole.getText().toString();
                    pWard = etPWard.getText().toString();
                    pDistrictPosition = (int) spPDistrict.getSelectedItemId();
                    pVmPosition = (int) spPVM.getSelectedItemId();

                    // Setting the district makes the current-district listener rebuild the VM list
                    // when the spinner reports the selection, which happens after this handler
                    // returns, so the VM position is applied 100 ms later to land on the rebuilt
                    // list.
                    spCDistrict.setSelection(pDistrictPosition);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The position indexes the sorted VM list of the same district that
                            // the permanent spinner uses, so it selects the same VM.
                            spCVM.setSelection(pVmPosition);
                        }
                    }, 100);

                    // The tole and ward are set at once; only the VM selection waits for the
                    // rebuilt list.
                    etCTole.setText(pTole);
                    etCWard.setText(pWard);
                }

            }
        });


        // The stored telecom id is turned back into its name, and that name picks the layout: the
        // image path shows customer type, serial and the stored images, and the date path shows
        // the issued-on date and date type.
        if (Telecom.findById("" + forms.get(0).telecom).get(0).telecomName.equalsIgnoreCase("ntc")) {
            String selectedCustType = CustomerType.findById("" + forms.get(0).carrierType).get(0).customerTypeName;
            // The customer type is stored as an id, turned into a name, and located in the adapter
            // by that name.
            spCustomerType.setSelection(customerTypeAdapter.getPosition(selectedCustType));
            etSerial.setText(forms.get(0).serialNumber);

            // When both the server path and the local path of the ID image are empty strings, not
            // null, the row's idImageStatus is reset to 0 and saved through a fresh query on the
            // same mobile.
            if (forms.get(0).idImage != null && forms.get(0).localIdImage != null && forms.get(0).idImage.length() == 0 && forms.get(0).localIdImage.length() == 0) {
                Form formSync = new Select().from(Form.class).where("mobile_number =? ", AppSettings.getCustomerMobile()).executeSingle();
                formSync.idImageStatus = 0;
                formSync.save();
            }

            if (forms.get(0).appImage != null && forms.get(0).localAppImage != null && forms.get(0).appImage.length() == 0 && forms.get(0).localAppImage.length() == 0) {
                Form formSync = new Select().from(Form.class).where("mobile_number =? ", AppSettings.getCustomerMobile()).executeSingle();
                formSync.appImageStatus = 0;
                formSync.save();
            }

            // Status 1 means an image kept only on the device: it is shown from the local file and
            // hasIdImage is set, so submitting uploads it. Status 2 loads the server path under
            // base_url and leaves hasIdImage false; any other value shows nothing.
            switch (forms.get(0).idImageStatus) {
                case 1:
                    hasIdImage = true;
                    AppHelper.logDebug("Local Id Image", forms.get(0).localIdImage);
                    Picasso.with(this).load(new File(forms.get(0).localIdImage)).into(ivID);
                    break;
                case 2:
                    Picasso.with(this).load(helper.getResourceString(R.string.base_url) + forms.get(0).idImage).into(ivID);
                    break;

            }

            // The same rule for the application image: 1 loads the local file and sets
            // hasAppImage, and 2 loads the server path.
            switch (forms.get(0).appImageStatus) {
                case 1:
                    hasAppImage = true;
                    AppHelper.logDebug("Local App Image", forms.get(0).localAppImage);
                    Picasso.with(this).load(new File(forms.get(0).localAppImage)).into(ivApp);
                    break;
                case 2:
                    Picasso.with(this).load(helper.getResourceString(R.string.base_url) + forms.get(0).appImage).into(ivApp);
                    break;
            }

            // The spTelecom listener attached below calls setNcellMode again once the spinner
            // reports its selection, and that call follows the selected name.
            setNcellMode(false);
        } else {
            setNcellMode(true);
            // On the date path the stored issuedOn fills the date field, and a dateType of E or N
            // selects position 0 or 1; any other value leaves the default selection.
            etDate.setText(forms.get(0).issuedOn);
            switch (forms.get(0).dateType) {
                case "E":
                    spDateType.setSelection(0);
                    break;
                case "N":
                    spDateType.setSelection(1);
                    break;
            }

        }

        // Each stored id is turned back into its display name, and the name is then located in its
        // spinner's adapter; these lookups take the first row each query returns.
        String telecom = Telecom.findById("" + forms.get(0).telecom).get(0).telecomName;
        String idType = IdType.findById("" + forms.get(0).idType).get(0).idTypeName;
        String pDistrict = District.findById("" + forms.get(0).permanentDistrict).get(0).districtName;
        String cDistrict = District.findById("" + forms.get(0).currentDistrict).get(0).districtName;
        String pVm = VM.findByVmId("" + forms.get(0).permanentVdc).get(0).name;
        String cVm = VM.findByVmId("" + forms.get(0).currentVdc).get(0).name;

        // A form with status 4 opens with the mobile field empty, and since it is @NotEmpty the
        // number has to be entered again before submitting.
        if (forms.get(0).formStatus != 4)
            etMobile.setText(forms.get(0).mobileNumber);

        spTelecom.setSelection(telecomAdapter.getPosition(telecom));
        etFName.setText(forms.get(0).fullName);
        etFaName.setText(forms.get(0).fatherName);
        etGName.setText(forms.get(0).grandfatherName);
        spIdentityType.setSelection(idTypeAdapter.getPosition(idType));


        etIdNo.setText(forms.get(0).idNumber);

        spPDistrict.setSelection(districtAdapter.getPosition(pDistrict));

        // The permanent VM spinner is filled here from the stored district id so the stored VM can
        // be selected before any district listener is attached.
        pVmIds = vdcIdsByDistrict.get(forms.get(0).permanentDistrict);
        vmNames = new ArrayList<>(pVmIds.keySet());
        Collections.sort(vmNames);
        ArrayAdapter<String> pVmAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, vmNames);
        spPVM.setAdapter(pVmAdapter);
        spPVM.setSelection(pVmAdapter.getPosition(pVm));

        etPTole.setText(forms.get(0).permanentTole);
        etPWard.setText(forms.get(0).permanentWard);

        spCDistrict.setSelection(districtAdapter.getPosition(cDistrict));

        // The current VM list is built the same way, reusing pVmIds and vmNames as scratch fields.
        pVmIds = vdcIdsByDistrict.get(forms.get(0).currentDistrict);
        vmNames = new ArrayList<>(pVmIds.keySet());
        Collections.sort(vmNames);
        ArrayAdapter<String> cVmAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, vmNames);
        spCVM.setAdapter(cVmAdapter);
        spCVM.setSelection(cVmAdapter.getPosition(cVm));

        etCTole.setText(forms.get(0).currentTole);
        etCWard.setText(forms.get(0).currentWard);


        spPDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String districtName = (String) spPDistrict.getSelectedItem();
                // The selected name maps to its district id and then to that district's VM names,
                // sorted so that positions agree with the lists built in onCreate and used by
                // cbSAA.
                Integer districtId = districtIds.get(districtName);
                pVmIds = vdcIdsByDistrict.get(districtId);
                vmNames = new ArrayList<>(pVmIds.keySet());
                Collections.sort(vmNames);
                ArrayAdapter<String> vmAdapter = new ArrayAdapter<>(EditCustomer.this, android.R.layout.simple_list_item_1, vmNames);
                // The VM shown stays selected when the new list has it, as on the first layout,
                // when the spinner reports the stored district.
                String shownVm = (String) spPVM.getSelectedItem();
                spPVM.setAdapter(vmAdapter);
                if (vmNames.contains(shownVm)) spPVM.setSelection(vmNames.indexOf(shownVm));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spCDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String districtName = (String) spCDistrict.getSelectedItem();
                // The current district goes through the same lookup and also writes pVmIds, which
                // is why onValidationSucceeded reads pVmIds again from pDistrictId.
                Integer districtId = districtIds.get(districtName);
                pVmIds = vdcIdsByDistrict.get(districtId);
                vmNames = new ArrayList<>(pVmIds.keySet());
                Collections.sort(vmNames);
                ArrayAdapter<String> vmAdapter = new ArrayAdapter<>(EditCustomer.this, android.R.layout.simple_list_item_1, vmNames);
                // The VM shown stays selected when the new list has it, as on the first layout,
                // when the spinner reports the stored district.
                String shownVm = (String) spCVM.getSelectedItem();
                spCVM.setAdapter(vmAdapter);
                if (vmNames.contains(shownVm)) spCVM.setSelection(vmNames.indexOf(shownVm));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spTelecom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a name equal to the date-path name, ignoring case, gives the date layout;
                // every other name gives the image layout.
                boolean isNcell = false;
                if (spTelecom.getSelectedItem().toString().equalsIgnoreCase("ncell"))
                    isNcell = true;
                setNcellMode(isNcell);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Review mode is signalled by AppSettings.getCallingScreen() returning "ReviewCustomer".
        if (AppSettings.getCallingScreen().equals("ReviewCustomer")) {

            llCustomerReview.setVisibility(View.VISIBLE);

            // When the stored owner equals the evaluator, the disapprove button and its remarks
            // field are hidden and the stored disapproval remarks are shown read-only, while
            // approve stays available.
            if (Form.findByMobile(AppSettings.getCustomerMobile()).get(0).owner.equals(Form.findByMobile(AppSettings.getCustomerMobile()).get(0).evaluator)) {

                btnDisapprove.setVisibility(View.GONE);
                etDisapproveRemarks.setVisibility(View.GONE);
                tvDisapprovedRemarks.setVisibility(View.VISIBLE);

                tvDisapprovedRemarks.setText(Form.findByMobile(AppSettings.getCustomerMobile()).get(0).disapprovedRemarks);
            }

        }

    }

    /**
     * Bound to btnApprove; with a network it sends the approval for the customerId of the first
     * row matching the stored mobile, and otherwise only shows the network error.
     */
    @OnClick(R.id.btnApprove)
    public void approve() {
        if (helper.isNetworkAvailable()) {
            String customerId = Form.findByMobile(AppSettings.getCustomerMobile()).get(0).customerId.toString();
            submitApproval(customerId);
        } else {
            helper.showNetworkError(getApplicationContext());
        }
    }

    /**
     * Bound to btnDisapprove; empty remarks set an error on the field and send nothing, and with
     * remarks and a network it calls submitDisapproval with the stored customer id.
     */
    @OnClick(R.id.btnDisapprove)
    public void disApprove() {

        AppHelper.logDebug("remarks", "" + etDisapproveRemarks.getText().length());

        AppHelper.logDebug("remarks ss", "" + etDisapproveRemarks.getText().toString());

        if (etDisapproveRemarks.getText().length() > 0) {
            if (helper.isNetworkAvailable()) {
                String customerId = Form.findByMobile(AppSettings.getCustomerMobile()).get(0).customerId.toString();
                submitDisapproval(customerId, etDisapproveRemarks.getText().toString());
            } else {
                helper.showNetworkError(getApplicationContext());
            }
        } else {
            etDisapproveRemarks.setError(getString(R.string.no_comment_error));
        }
    }

    /**
     * Only starts validation; all submit work happens in onValidationSucceeded, and the errors are
     * shown by onValidationFailed.
     */
    @OnClick(R.id.btnSubmit)
    public void submitData() {
        validator.validate(true);
    }

    /**
     * Both image rows share this handler and are told apart by view id. Without the CAMERA
     * permission, openIdImageChooser or openAppImageChooser is passed to helper.requestPermission
     * as the callback; with it the picker opens at once.
     */
    @OnClick({R.id.llID, R.id.llApp})
    public void addImage(carbon.widget.LinearLayout linearLayout) {

        if (linearLayout.getId() == R.id.llID) {
            if (!helper.hasPermission(Manifest.permission.CAMERA)) {
                helper.requestPermission(this, EditCustomer.this, Manifest.permission.CAMERA,
                        helper.getResourceString(R.string.camera_permission), this::openIdImageChooser);
            } else {
                startActivityForResult(imageChooser.buildPickerIntent(), idImageRequestCode);
            }
            // Logged on both ID branches, whether the picker opened or the permission was
            // requested.
            AppHelper.logDebug("Checkpoint", "start image chooser");
        } else if (linearLayout.getId() == R.id.llApp) {
            if (!helper.hasPermission(Manifest.permission.CAMERA)) {
                helper.requestPermission(this, EditCustomer.this, Manifest.permission.CAMERA,
                        helper.getResourceString(R.string.camera_permission), this::openAppImageChooser);
            } else {
                startActivityForResult(imageChooser.buildPickerIntent(), appImageRequestCode);
            }
        }
    }

    /**
     * Callback for the permission request; it launches the same picker as the granted branch, with
     * the code that onActivityResult maps to the ID image.
     */
    final void openIdImageChooser() {
        startActivityForResult(imageChooser.buildPickerIntent(), idImageRequestCode);
    }

    /**
     * The same for the application image, with its own request code.
     */
    final void openAppImageChooser() {
        startActivityForResult(imageChooser.buildPickerIntent(), appImageRequestCode);
    }

    /**
     * Unregisters the reply receiver only if listenForSmsReply registered it, since unregistering
     * a receiver that was never registered throws.
     */
    @Override
    protected void onDestroy() {
        if (smsReplyReceiver != null)
            unregisterReceiver(smsReplyReceiver);
        super.onDestroy();
    }

    /**
     * Only RESULT_OK results carrying one of the two request codes change anything; a cancelled
     * pick leaves the flags and images as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == idImageRequestCode && resultCode == Activity.RESULT_OK) {
            // A result with an Intent is shown through showPickedImage; a result without one is
            // read from imageChooser.imageUri and passed to the crop dialog.
            if (data != null) {
                imageChooser.showPickedImage(data, ivID, R.id.llID);
            } else {
                try {
                    helper.showCropDialog(this, imageChooser.imageUri, R.id.llID, ivID);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Either way the image counts as present and picked here, so the upload methods and
            // saveFormAndSendSms take the picker's path from AppSettings instead of the stored
            // one.
            hasIdImage = true;
            idImagePicked = true;
        } else if (requestCode == appImageRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                imageChooser.showPickedImage(data, ivApp, R.id.llApp);
            } else {
                try {
                    helper.showCropDialog(this, imageChooser.imageUri, R.id.llApp, ivApp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            hasAppImage = true;
            appImagePicked = true;
        }
    }

    @Override
    public void onValidationSucceeded() {

        // Collects the name fields that fail, in form order, for the error loop at the end.
        List<MaterialEditText> editTexts = new ArrayList<>();

        if (!helper.isValidName(etFName.getText().toString()))
            editTexts.add(etFName);

        if (!helper.isValidName(etFaName.getText().toString()))
            editTexts.add(etFaName);

        if (!helper.isValidName(etGName.getText().toString()))
            editTexts.add(etGName);

        // Proceeds only when all three names pass; otherwise the else branch marks the failing
        // fields.
        if (helper.isValidName(etFName.getText().toString()) && helper.isValidName(etFaName.getText().toString()) && helper.isValidName(etGName.getText().toString())) {
            customerTypeName = (String) spCustomerType.getSelectedItem();
            mobileNumber = etMobile.getText().toString();
            serialNumber = etSerial.getText().toString();
            telecomName = (String) spTelecom.getSelectedItem();
            firstName = etFName.getText().toString();
            fatherName = etFaName.getText().toString();
            grandfatherName = etGName.getText().toString();
            identityType = (String) spIdentityType.getSelectedItem();
            idNumber = etIdNo.getText().toString();
            pDistrictName = (String) spPDistrict.getSelectedItem();
            pVmName = (String) spPVM.getSelectedItem();
            pTole = etPTole.getText().toString();
            pWard = etPWard.getText().toString();
            // Taken again here so the stored positions match the submitted snapshot.
            pDistrictPosition = (int) spPDistrict.getSelectedItemId();
            pVmPosition = (int) spPVM.getSelectedItemId();
            cDistrictName = (String) spCDistrict.getSelectedItem();
            cVmName = (String) spCVM.getSelectedItem();
            cTole = etCTole.getText().toString();
            cWard = etCWard.getText().toString();
            remarks = etRemarks.getText().toString();


            // The spinner holds only English and Nepali, mapped to the single letters that are
            // stored in Form.dateType and sent to the server and in the SMS.
            if (spDateType.getSelectedItem().toString().equalsIgnoreCase("english"))
                dateType = "E";
            else if (spDateType.getSelectedItem().toString().equalsIgnoreCase("nepali"))
                dateType = "N";


            // Each name shown goes back to its id through the maps built in onCreate. VM ids come
            // from the map of the district chosen at submit; if the permanent district name maps
            // to 5, pVmId is vdcIdsByDistrict.get(5).get(pVmName).
            customerTypeId = customerTypeIds.get(customerTypeName);
            telecomId = telecomIds.get(telecomName);
            idTypeId = idTypeIds.get(identityType);
            pDistrictId = districtIds.get(pDistrictName);
            cDistrictId = districtIds.get(cDistrictName);
            pVmIds = vdcIdsByDistrict.get(pDistrictId);
            pVmId = pVmIds.get(pVmName);
            cVmIds = vdcIdsByDistrict.get(cDistrictId);
            cVmId = cVmIds.get(cVmName);

            // telecomName has to be set before this call because isDateValid reads it; a badly
            // formed date blocks only the date path, and on the image path the field error shows
            // while submission goes on.
            if (isDateValid(etDate.getText().toString())) {

                dateOfBirth = etDate.getText().toString();

                // Status 3 goes to updateCustomer, which addresses the server record by the row's
                // stored customerId; without a network only the error shows and nothing is saved.
                if (forms.get(0).formStatus == 3) {
                    if (helper.isNetworkAvailable()) {
                        // Uploads run as a chain: the ID upload, when present, starts the
                        // application upload or the final request from its own success callback,
                        // so only one of these three calls is made here.
                        if (hasIdImage) {
                            uploadIdImage();
                        } else if (hasAppImage) {
                            uploadAppImage();
                        } else {
                            updateCustomer();
                        }
                    } else {
                        helper.showNetworkError(EditCustomer.this);
                    }

                } else if (forms.get(0).formStatus == 4) {

                    if (helper.isNetworkAvailable()) {
                        if (hasIdImage) {
                            uploadIdImage();
                        } else if (hasAppImage) {
                            uploadAppImage();
                        } else {
                            saveNewCustomer();
                        }
                    } else {
                        // OK leads to requestSmsPermission and then to saveFormAndSendSms, while
                        // Cancel only closes the dialog; the dialog is kept in the field so
                        // requestSmsPermission can close it.
                        dialog = new MaterialDialog.Builder(this)
                                .title(R.string.no_internet_title)
                                .content(R.string.no_internet_body)
                                .positiveText(R.string.button_ok)
                                .negativeText(R.string.button_cancel)
                                .onNegative(EditCustomer::dismissNoInternetDialog)
                                .onPositive(this::requestSmsPermission)
                                .show();

                        // Builds the SMS body once for the log while the dialog is open;
                        // saveFormAndSendSms builds it again when it actually sends.
                        Log.i("Sms", buildBalanceSmsBody());
                    }
                }
            }

        } else {
            // Every invalid field gets the error, and each pass scrolls to the same point: the
            // bottom of the last invalid field plus four times etFaName's height. With a bottom of
            // 900 px and a height of 120 px it scrolls to 1380.
            for (int i = 0; i < editTexts.size(); i++) {
                int scrollIndex = editTexts.get(editTexts.size() - 1).getBottom() + (etFaName.getHeight() * 4);
                svContainer.smoothScrollTo(0, scrollIndex);
                editTexts.get(i).setError(getString(R.string.invalid_name));
            }
        }
    }

    /**
     * Static so that it fits MaterialDialog's SingleButtonCallback as a method reference; it only
     * closes the dialog it is given.
     */
    static void dismissNoInternetDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * Runs from the no-internet dialog's OK button. It closes that dialog through the field, then
     * sends by SMS at once if SEND_SMS is granted, or asks for the permission with
     * saveFormAndSendSms as the callback.
     */
    final void requestSmsPermission(MaterialDialog dialog, DialogAction which) {
        this.dialog.dismiss();
        if (!helper.hasPermission(Manifest.permission.SEND_SMS)) {
            helper.requestPermission(this, EditCustomer.this, Manifest.permission.SEND_SMS,
                    helper.getResourceString(R.string.sms_permission), this::saveFormAndSendSms);
        } else {
            saveFormAndSendSms();
        }
    }

    /**
     * Each error from Saripaar goes to its field: a MaterialEditText shows the collated message
     * inline, and any other view gets a long toast.
     */
    @Override
    public void onValidationFailed(List<ValidationError> list) {
        for (ValidationError error : list) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            if (view instanceof MaterialEditText) {
                ((MaterialEditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    // Uploads the ID image, then continues with the app image or the customer data
    public void uploadIdImage() {

        // The static status stays 1 while uploading, and the callbacks move it to 2 or 3; the save
        // and update callbacks later copy it into the row.
        idImageStatus = 1;

        // The progress dialog cannot be cancelled by back or by an outside touch, so it stays up
        // until a callback dismisses it, which both callbacks do.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.uploading_image)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        // A record whose ID image is still only local (status 1) uploads its stored path, unless
        // an image was picked here. Otherwise the path from AppSettings, written by the picker,
        // is used.
        if (forms.get(0).idImageStatus == 1 && !idImagePicked) {
            idImageUploadPath = forms.get(0).localIdImage;
        } else {
            idImageUploadPath = AppSettings.getIdImagePath();
        }

        // The file is sent as a multipart part named after the text following the last slash, so
        // /storage/pics/id_7.jpg gives id_7.jpg; a path with no slash is sent whole, because
        // lastIndexOf returns -1 and the substring starts at 0.
        final TypedFile file = new TypedFile("multipart/form-data", new File(idImageUploadPath));
        final String filename = idImageUploadPath.substring(idImageUploadPath.lastIndexOf("/") + 1);
        // The stored API token is sent in the Token header form, and initApi is called with
        // base_url before each request.
        final String token = "Token " + preferences.getString("TOKEN", "");
        helper.initApi(helper.getResourceString(R.string.base_url));
        helper.api.uploadIDImage(token, file, "form-data", filename, "image/jpeg", new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                onIdImageUploaded((Attachment) o, response);
            }

            // Keeps the attachment id for the image id list and its URL, then carries the chain on
            // by the first row's status: the application upload if that image exists, otherwise
            // the update or create request.
            public void onIdImageUploaded(Attachment attachment, Response response) {
                idImageId = attachment.getId();
                idImageUrl = attachment.getImage();
                String ownerURL = attachment.getOwner();
                Log.i("Response ID Image", idImageId + " " + idImageUrl + " " + ownerURL);
                idImageUploaded = true;
                progressDialog.dismiss();
                idImageStatus = 2;

                if (forms.get(0).formStatus == 3) {
                    if (hasAppImage) {
                        uploadAppImage();
                    } else {
                        updateCustomer();
                    }
                } else if (forms.get(0).formStatus == 4) {
                    if (hasAppImage) {
                        uploadAppImage();
                    } else {
                        saveNewCustomer();
                    }
                }
            }

            // On failure the chain stops: the dialog closes, the status becomes 3, nothing is
            // saved or sent, and the error only reaches the log.
            @Override
            public void failure(RetrofitError error) {
                idImageStatus = 3;
                Log.i("Failed ID", "" + error);
                idImageUploaded = false;
                progressDialog.dismiss();
            }
        });
        Log.i("Checkpoint", "ID 1");
    }

    /**
     * Uploads the application image the way uploadIdImage does, but its success always ends the
     * chain with updateCustomer or saveNewCustomer, chosen by the first row's status.
     */
    public void uploadAppImage() {

        appImageStatus = 1;

        final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.uploading_image)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        // The row's stored local path is used only when that image is local-only (status 1) and
        // nothing was picked on this screen; otherwise the picker's path from AppSettings is sent.
        if (forms.get(0).appImageStatus == 1 && !appImagePicked) {
            appImageUploadPath = forms.get(0).localAppImage;
        } else {
            appImageUploadPath = AppSettings.getAppImagePath();
        }

        final TypedFile file = new TypedFile("multipart/form-data", new File(appImageUploadPath));
        final String filename = appImageUploadPath.substring(appImageUploadPath.lastIndexOf("/") + 1);
        final String token = "Token " + preferences.getString("TOKEN", "");
        helper.initApi(helper.getResourceString(R.string.base_url));
        helper.api.uploadAppImage(token, file, "form-data", filename, "image/jpeg", new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                onAppImageUploaded((Attachment) o, response);
            }

            public void onAppImageUploaded(Attachment attachment, Response response) {
                // These ids and URLs are what saveNewCustomer and updateCustomer read after this
                // callback starts them.
                appImageId = attachment.getId();
                appImageUrl = attachment.getImage();
                String ownerURL = attachment.getOwner();
                Log.i("Response App Image", appImageId + " " + appImageUrl + " " + ownerURL);
                appImageUploaded = true;
                progressDialog.dismiss();
                appImageStatus = 2;
                if (forms.get(0).formStatus == 3) {
                    updateCustomer();
                } else if (forms.get(0).formStatus == 4) {
                    saveNewCustomer();
                }
            }

            // The chain stops here as it does after a failed ID upload; the server's error body,
            // when there is one, is only logged.
            @Override
            public void failure(RetrofitError error) {
                appImageStatus = 3;
                Log.i("Failed APP", "" + error);
                appImageUploaded = false;
                progressDialog.dismiss();
                // network errors come without a response
                if (error.getResponse() != null)
                    Log.i("App Image Error", new String(((TypedByteArray) error.getResponse().getBody()).getBytes()));
            }
        });
        Log.i("Checkpoint", "App 2");
    }

    /**
     * Creates the customer on the server from the snapshot and, on success, rewrites the first row
     * with the submitted data plus the server's ids and times. The image path sends a
     * CustomerRequest with image id lists; the date path sends the fields with date and date type,
     * but no images, serial or customer type.
     */
    public void saveNewCustomer() {

        final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.submitting_user)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // An image counts only when present, and its id comes from the upload that ran earlier in
        // the chain; without an image, null is sent rather than an empty list.
        if (hasIdImage) {
            idImageIds = new ArrayList<>();
            idImageIds.add(idImageId);
        } else {
            idImageIds = null;
        }

        if (hasAppImage) {
            appImageIds = new ArrayList<>();
            appImageIds.add(appImageId);
        } else {
            appImageIds = null;
        }

        // Token and user id are read from preferences for every request, so a new login's values
        // take effect without restarting the screen.
        String token = "Token " + preferences.getString("TOKEN", "");
        userId = preferences.getString("USERID", "");
        helper.initApi(helper.getResourceString(R.string.base_url));

        if (telecomName.equalsIgnoreCase("ntc")) {

            CustomerRequest customerRequest = new CustomerRequest(idImageIds, appImageIds, userId,
                    mobileNumber, serialNumber, firstName, fatherName, grandfatherName, idNumber,
                    pTole, pWard, cTole, cWard, remarks, false, false, customerTypeId, telecomId,
                    idTypeId, pDistrictId, pVmId, cDistrictId, cVmId);
            helper.api.addNtcCustomer(token, customerRequest, new retrofit.Callback() {
                @Override
                public void success(Object o, Response response) {
                    onNtcSubmitted((IdentityVerification) o, response);
                }

                // Reads the new id and the first identity and application image URLs, with empty
                // strings when those lists are empty, then updates the row found by the number the
                // screen opened with.
                public void onNtcSubmitted(IdentityVerification identityVerification, Response response) {
                    Log.i("Success", response + " " + new String(((TypedByteArray) response.getBody()).getBytes()));

                    progressDialog.dismiss();
                    customerId = identityVerification.getId();

                    String idImageUrl = "";
                    String appImageUrl = "";

                    if (identityVerification.getIdentityImages().size() > 0)
                        idImageUrl = identityVerification.getIdentityImages().get(0).getImage();
                    if (identityVerification.getApplicationImages().size() > 0)
                        appImageUrl = identityVerification.getApplicationImages().get(0).getImage();

                    AppHelper.logDebug("Customer ID", "" + customerId);

                    AppHelper.logDebug("checkpoint", "yeta0");
                    AppHelper.logDebug("Customer value mobile", mobileNumber);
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
                    AppHelper.logDebug("Customer value idTypeID", idTypeId + "");
                    AppHelper.logDebug("Customer value pDistID", pDistrictId + "");
                    AppHelper.logDebug("Customer value pVMID", pVmId + "");
                    AppHelper.logDebug("Customer value cDistID", cDistrictId + "");
                    AppHelper.logDebug("Customer value cVMID", cVmId + "");
                    AppHelper.logDebug("Customersa value createdOn", identityVerification.getCreatedOn());

                    // The query key is the mobile loaded in onCreate, and the entered number is
                    // written over it, so the row keeps its identity when the number is edited.
                    Form formSync = new Select().from(Form.class).where("mobile_number =? ", forms.get(0).mobileNumber).executeSingle();

                    if (formSync != null) {
                        formSync.mobileNumber = mobileNumber;
                        formSync.idImage = idImageUrl;
                        formSync.appImage = appImageUrl;
                        // The local paths are set to the picker's paths from AppSettings whether
                        // or not an image was picked on this screen.
                        formSync.localIdImage = AppSettings.getIdImagePath();
                        formSync.localAppImage = AppSettings.getAppImagePath();
                        formSync.serialNumber = serialNumber;
                        formSync.fullName = firstName;
                        formSync.fatherName = fatherName;
                        formSync.grandfatherName = grandfatherName;
                        formSync.idNumber = idNumber;
                        formSync.permanentTole = pTole;
                        formSync.permanentWard = pWard;
                        formSync.currentTole = cTole;
                        formSync.currentWard = cWard;
                        formSync.remarks = remarks;
                        formSync.carrierType = customerTypeId;
                        formSync.telecom = telecomId;
                        formSync.idType = idTypeId;
                        formSync.permanentDistrict = pDistrictId;
                        formSync.permanentVdc = pVmId;
                        formSync.currentDistrict = cDistrictId;
                        formSync.currentVdc = cVmId;
                        // After an upload in this chain the static statuses hold 2; when no upload
                        // ran they keep whatever value they had.
                        formSync.idImageStatus = idImageStatus;
                        formSync.appImageStatus = appImageStatus;
                        formSync.customerId = customerId;
                        // The form is submitted now, so it leaves the pending list.
                        formSync.formStatus = 3;
                        // The dealer name is the first stored User's first and last name joined by
                        // a space.
                        formSync.dealer = User.getAllUsers().get(0).firstName + " " + User.getAllUsers().get(0).lastName;
                        formSync.createdOn = identityVerification.getCreatedOn();
                        formSync.modifiedOn = identityVerification.getModifiedOn();
                        formSync.syncStatus = 0;
                        formSync.save();
                    }

                    dialog = new MaterialDialog.Builder(EditCustomer.this)
                            .title(R.string.success)
                            .content(R.string.add_customer_success)
                            .positiveText(R.string.button_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();

                                    // After OK only the Customer and PendingTask callers are
                                    // reopened as a new task; any other caller only gets finish().
                                    if (AppSettings.getCallingScreen().equals("Customer"))
                                        helper.startActivityByNameNewTask("Customer");
                                    else if (AppSettings.getCallingScreen().equals("PendingTask"))
                                        helper.startActivityByNameNewTask("PendingTask");
                                    finish();
                                }
                            })
                            .show();

                }

                // The server's error body, when present, is formatted by formatErrorList, and
                // otherwise the connection_failed text is shown; the local row is left untouched.
                @Override
                public void failure(RetrofitError error) {
                    Log.i("Fail", "" + error);
                    progressDialog.dismiss();
                    // network errors come without a response
                    String body = error.getResponse() != null ? new String(((TypedByteArray) error.getResponse().getBody()).getBytes()) : null;
                    dialog = new MaterialDialog.Builder(EditCustomer.this)
                            .title(R.string.error)
                            .content(body != null ? helper.formatErrorList(body) : getString(R.string.connection_failed))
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
        } else if (telecomName.equalsIgnoreCase("ncell")) {
            // The date path sends dateOfBirth, taken from the issued-on field, and the E or N date
            // type; customer type, serial and image ids are not part of this request.
            helper.api.addNcellCustomer(token, userId, mobileNumber, firstName, fatherName,
                    grandfatherName, idNumber, pTole, pWard, cTole, cWard, telecomId, idTypeId,
                    pDistrictId, pVmId, cDistrictId, cVmId, dateOfBirth, dateType, new retrofit.Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            onNcellSubmitted((IdentityVerification) o, response);
                        }

                        public void onNcellSubmitted(IdentityVerification identityVerification, Response response) {
                            Log.i("Success", response + " " + new String(((TypedByteArray) response.getBody()).getBytes()));
                            progressDialog.dismiss();
                            // The static smsStatus becomes 3 and is written into the row's
                            // formStatus below, so a form created on the date path is stored with
                            // status 3.
                            smsStatus = 3;

                            customerId = identityVerification.getId();

                            // The row is found by the number the screen was loaded with, then
                            // overwritten with the submitted number and the new server record.
                            Form formSync = new Select().from(Form.class).where("mobile_number =? ", forms.get(0).mobileNumber).executeSingle();

                            if (formSync != null) {
                                formSync.mobileNumber = mobileNumber;
                                formSync.serialNumber = serialNumber;
                                formSync.fullName = firstName;
                                formSync.fatherName = fatherName;
                                formSync.grandfatherName = grandfatherName;
                                formSync.idNumber = idNumber;
                                formSync.permanentTole = pTole;
                                formSync.permanentWard = pWard;
                                formSync.currentTole = cTole;
                                formSync.currentWard = cWard;
                                formSync.remarks = remarks;
                                formSync.carrierType = customerTypeId;
                                formSync.telecom = telecomId;
                                formSync.idType = idTypeId;
                                formSync.permanentDistrict = pDistrictId;
                                formSync.permanentVdc = pVmId;
                                formSync.currentDistrict = cDistrictId;
                                formSync.currentVdc = cVmId;
                                formSync.formStatus = smsStatus;
                                formSync.idImageStatus = idImageStatus;
                                formSync.appImageStatus = appImageStatus;
                                formSync.customerId = customerId;
                                // This path stores the first user's username as dealer, while the
                                // other save paths store the first and last name.
                                formSync.dealer = User.getAllUsers().get(0).username;
                                formSync.syncStatus = 1;
                                formSync.createdOn = identityVerification.getCreatedOn();
                                formSync.modifiedOn = identityVerification.getModifiedOn();
                                // Status, owner and evaluator come from the response's status
                                // object; owner and evaluator are the two values onCreate compares
                                // in review mode.
                                formSync.customerStatus = identityVerification.getStatus().getStatus();
                                formSync.owner = identityVerification.getStatus().getOwner();
                                formSync.evaluator = identityVerification.getStatus().getEvaluator();
                                // The issued-on date and date type are stored as the server
                                // returns them, not as they were entered.
                                formSync.issuedOn = identityVerification.getIdentityIssuedOn();
                                formSync.dateType = identityVerification.getIdentityDateType();
                                formSync.save();
                            }

                            dialog = new MaterialDialog.Builder(EditCustomer.this)
                                    .title(R.string.success)
                                    .content(R.string.add_customer_success)
                                    .positiveText("OK")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                            // On OK this path always opens AddCustomer, whichever
                                            // screen called this one.
                                            helper.startActivityByNameNewTask("AddCustomer");
                                            finish();
                                        }
                                    })
                                    .show();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // smsStatus becomes 4 but is not saved, so the row stays as it was
                            // before the request.
                            smsStatus = 4;
                            Log.i("Fail", "" + error);
                            progressDialog.dismiss();
                            // network errors come without a response
                            String body = error.getResponse() != null ? new String(((TypedByteArray) error.getResponse().getBody()).getBytes()) : null;
                            dialog = new MaterialDialog.Builder(EditCustomer.this)
                                    .title(R.string.error)
                                    .content(body != null ? helper.formatErrorList(body) : getString(R.string.connection_failed))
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

    /**
     * Sends the edited snapshot for the row's stored customerId and, on success, rewrites the row
     * as saveNewCustomer does but with syncStatus 1. It runs for forms with status 3, either
     * directly or at the end of the upload chain.
     */
    public void updateCustomer() {

        final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.update_user)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // As in saveNewCustomer; a server image shown from status 2 and not replaced on this
        // screen sends null here.
        if (hasIdImage) {
            idImageIds = new ArrayList<>();
            idImageIds.add(idImageId);
        } else {
            idImageIds = null;
        }

        if (hasAppImage) {
            appImageIds = new ArrayList<>();
            appImageIds.add(appImageId);
        } else {
            appImageIds = null;
        }

        String token = "Token " + preferences.getString("TOKEN", "");
        userId = preferences.getString("USERID", "");
        helper.initApi(helper.getResourceString(R.string.base_url));

        if (telecomName.equalsIgnoreCase("ntc")) {
            CustomerRequest customerRequest = new CustomerRequest(idImageIds, appImageIds, userId,
                    mobileNumber, serialNumber, firstName, fatherName, grandfatherName, idNumber,
                    pTole, pWard, cTole, cWard, remarks, false, false, customerTypeId, telecomId,
                    idTypeId, pDistrictId, pVmId, cDistrictId, cVmId);
            // The customer is addressed by the row's stored customerId, while the id in the
            // response is the one written back into the row.
            helper.api.updateNtcCustomer(token, forms.get(0).customerId.toString(), customerRequest,
                    new retrofit.Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            onNtcUpdated((IdentityVerification) o, response);
                        }

                        public void onNtcUpdated(IdentityVerification identityVerification, Response response) {
                            Log.i("Success", response + " " + new String(((TypedByteArray) response.getBody()).getBytes()));
                            progressDialog.dismiss();

                            customerId = identityVerification.getId();
                            AppHelper.logDebug("Customer ID", "" + customerId);

                            String idImageUrl = "";
                            String appImageUrl = "";

                            // Only the first image of each list is kept, and an empty list leaves
                            // an empty string.
                            if (identityVerification.getIdentityImages().size() > 0)
                                idImageUrl = identityVerification.getIdentityImages().get(0).getImage();
                            if (identityVerification.getApplicationImages().size() > 0)
                                appImageUrl = identityVerification.getApplicationImages().get(0).getImage();

                            Form formSync = new Select().from(Form.class).where("mobile_number =? ", forms.get(0).mobileNumber).executeSingle();

                            if (formSync != null) {
                                formSync.mobileNumber = mobileNumber;
                                formSync.idImage = idImageUrl;
                                formSync.appImage = appImageUrl;
                                formSync.localIdImage = AppSettings.getIdImagePath();
                                formSync.localAppImage = AppSettings.getAppImagePath();
                                formSync.serialNumber = serialNumber;
                                formSync.fullName = firstName;
                                formSync.fatherName = fatherName;
                                formSync.grandfatherName = grandfatherName;
                                formSync.idNumber = idNumber;
                                formSync.permanentTole = pTole;
                                formSync.permanentWard = pWard;
                                formSync.currentTole = cTole;
                                formSync.currentWard = cWard;
                                formSync.remarks = remarks;
                                formSync.carrierType = customerTypeId;
                                formSync.telecom = telecomId;
                                formSync.idType = idTypeId;
                                formSync.permanentDistrict = pDistrictId;
                                formSync.permanentVdc = pVmId;
                                formSync.currentDistrict = cDistrictId;
                                formSync.currentVdc = cVmId;
                                formSync.idImageStatus = idImageStatus;
                                formSync.appImageStatus = appImageStatus;
                                formSync.customerId = customerId;
                                formSync.dealer = User.getAllUsers().get(0).firstName + " " + User.getAllUsers().get(0).lastName;
                                formSync.syncStatus = 1;
                                formSync.createdOn = identityVerification.getCreatedOn();
                                formSync.modifiedOn = identityVerification.getModifiedOn();
                                formSync.save();
                            }


                            // The success dialog decides where the user goes next, and only its OK
                            // button leaves the screen.
                            dialog = new MaterialDialog.Builder(EditCustomer.this)
                                    .title(R.string.success)
                                    .content(R.string.update_customer_success)
                                    .positiveText(R.string.button_ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();

                                            // ReviewCustomer reopens EditCustomer with the calling
                                            // screen set again, so the new instance shows the
                                            // review panel; a caller not listed here only
                                            // finishes.
                                            switch (AppSettings.getCallingScreen()) {

                                                case "Customer":
                                                    helper.startActivityByNameNewTask("Customer");
                                                    break;

                                                case "PendingTask":
                                                    helper.startActivityByNameNewTask("PendingTask");
                                                    break;
                                                case "ReviewCustomer":
                                                    AppSettings.setCallingScreen("ReviewCustomer");
                                                    helper.startActivityByNameNewTask("EditCustomer");
                                                    break;
                                            }
                                            finish();
                                        }
                                    })
                                    .show();

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.i("Fail", "" + error);
                            progressDialog.dismiss();
                            // network errors come without a response
                            String body = error.getResponse() != null ? new String(((TypedByteArray) error.getResponse().getBody()).getBytes()) : null;
                            dialog = new MaterialDialog.Builder(EditCustomer.this)
                                    .title(R.string.error)
                                    .content(body != null ? helper.formatErrorList(body) : getString(R.string.connection_failed))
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
        } else if (telecomName.equalsIgnoreCase("ncell")) {
            // The date-path update sends the same fields as the create request, addressed by the
            // row's stored customerId.
            helper.api.updateNcellCustomer(token, forms.get(0).customerId.toString(), userId,
                    mobileNumber, firstName, fatherName, grandfatherName, idNumber, pTole, pWard,
                    cTole, cWard, telecomId, idTypeId, pDistrictId, pVmId, cDistrictId, cVmId,
                    dateOfBirth, dateType, new retrofit.Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            onNcellUpdated((IdentityVerification) o, response);
                        }

                        public void onNcellUpdated(IdentityVerification identityVerification, Response response) {
                            Log.i("Success", response + " " + new String(((TypedByteArray) response.getBody()).getBytes()));
                            progressDialog.dismiss();
                            // smsStatus becomes 3, but unlike in saveNewCustomer it is not written
                            // into the row, so formStatus keeps its value.
                            smsStatus = 3;

                            customerId = identityVerification.getId();


                            Form formSync = new Select().from(Form.class).where("mobile_number =? ", forms.get(0).mobileNumber).executeSingle();

                            if (formSync != null) {
                                formSync.mobileNumber = mobileNumber;
                                formSync.serialNumber = serialNumber;
                                formSync.fullName = firstName;
                                formSync.fatherName = fatherName;
                                formSync.grandfatherName = grandfatherName;
                                formSync.idNumber = idNumber;
                                formSync.permanentTole = pTole;
                                formSync.permanentWard = pWard;
                                formSync.currentTole = cTole;
                                formSync.currentWard = cWard;
                                formSync.remarks = remarks;
                                formSync.carrierType = customerTypeId;
                                formSync.telecom = telecomId;
                                formSync.idType = idTypeId;
                                formSync.permanentDistrict = pDistrictId;
                                formSync.permanentVdc = pVmId;
                                formSync.currentDistrict = cDistrictId;
                                formSync.currentVdc = cVmId;
                                formSync.idImageStatus = idImageStatus;
                                formSync.appImageStatus = appImageStatus;
                                formSync.customerId = customerId;
                                formSync.dealer = User.getAllUsers().get(0).firstName + " " + User.getAllUsers().get(0).lastName;
                                formSync.syncStatus = 1;
                                formSync.createdOn = identityVerification.getCreatedOn();
                                formSync.modifiedOn = identityVerification.getModifiedOn();
                                // The issued-on date and date type are taken back from the
                                // response, as on the create path.
                                formSync.issuedOn = identityVerification.getIdentityIssuedOn();
                                formSync.dateType = identityVerification.getIdentityDateType();
                                formSync.save();
                            }

                            dialog = new MaterialDialog.Builder(EditCustomer.this)
                                    .title(R.string.success)
                                    .content(R.string.update_customer_success)
                                    .positiveText(R.string.button_ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();

                                            switch (AppSettings.getCallingScreen()) {

                                                case "Customer":
                                                    helper.startActivityByNameNewTask("Customer");
                                                    break;

                                                case "PendingTask":
                                                    helper.startActivityByNameNewTask("PendingTask");
                                                    break;
                                                case "ReviewCustomer":
                                                    AppSettings.setCallingScreen("ReviewCustomer");
                                                    helper.startActivityByNameNewTask("EditCustomer");
                                                    break;
                                            }
                                            finish();

                                        }
                                    })
                                    .show();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.i("Fail", "" + error);
                            progressDialog.dismiss();

                            // A response with a body is shown through formatErrorList; a failure
                            // without one shows the fixed Update Error text.
                            if (error.getResponse() != null && ((TypedByteArray) error.getResponse().getBody()).getBytes() != null) {

                                String body = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                                dialog = new MaterialDialog.Builder(EditCustomer.this)
                                        .title(R.string.error)
                                        .content(helper.formatErrorList(body))
                                        .positiveText(R.string.button_ok)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {

                                dialog = new MaterialDialog.Builder(EditCustomer.this)
                                        .title(R.string.error)
                                        .content("Update Error")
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
    }

    /**
     * Overrides the BaseActivity method. Builds a newline-separated body starting with SIM in a
     * fixed field order: the image path gives SIM plus 19 values (20 lines), and the date path SIM
     * plus 18 values (19 lines), with date and date type but no serial, customer type or remarks.
     */
    @Override
    public String buildBalanceSmsBody() {

        String smsMessageBody = "";

        if (telecomName.equalsIgnoreCase("ntc")) {
            // Values are joined by string concatenation, so a null id prints as the word null, and
            // a value holding a newline moves every later field down one line.
            smsMessageBody = "SIM\n" + customerTypeId + "\n" + mobileNumber + "\n" + serialNumber + "\n" + telecomId + "\n" + firstName + "\n" + fatherName + "\n" +
                    grandfatherName + "\n" + idTypeId + "\n" + idNumber + "\n" + pDistrictId + "\n" + pVmId + "\n" + pTole + "\n" + pWard + "\n" + cDistrictId + "\n" +
                    cVmId + "\n" + cTole + "\n" + cWard + "\n" + remarks + "\n" + preferences.getString("DEALERID", "");
        } else {
            smsMessageBody = "SIM\n" + telecomId + "\n" + mobileNumber + "\n" + firstName + "\n" + fatherName + "\n" + grandfatherName + "\n" + idTypeId + "\n" + idNumber + "\n" + dateOfBirth + "\n" +
                    dateType + "\n" + pDistrictId + "\n" + pVmId + "\n" + pTole + "\n" + pWard + "\n" + cDistrictId + "\n" +
                    cVmId + "\n" + cTole + "\n" + cWard + "\n" + preferences.getString("DEALERID", "");
        }

        AppHelper.logDebug("Message", smsMessageBody);
        return smsMessageBody;
    }

    /**
     * Runs once SEND_SMS is available. It saves the snapshot into the first row with no server id
     * or times and syncStatus 0, then sends the body to the shortCode number. Images are only
     * marked local: status 1 with the picked path if one was picked here, else the stored one; no
     * image gives status 0.
     */
    final void saveFormAndSendSms() {

        if (hasIdImage) {
            idImageStatus = 1;
            // The path fields are set only when an image exists; otherwise they keep whatever they
            // held before.
            localIdImagePath = idImagePicked ? AppSettings.getIdImagePath() : forms.get(0).localIdImage;
        } else {
            idImageStatus = 0;
        }

        if (hasAppImage) {
            appImageStatus = 1;
            localAppImagePath = appImagePicked ? AppSettings.getAppImagePath() : forms.get(0).localAppImage;
        } else {
            appImageStatus = 0;
        }

        // Submit stays disabled until the sent or delivered receiver reports a failure or a reply
        // from the short code arrives.
        btnSubmit.setEnabled(false);

        // The row is found by the mobile the screen opened with, as in the server save paths.
        Form formSync = new Select().from(Form.class).where("mobile_number =? ", forms.get(0).mobileNumber).executeSingle();

        if (formSync != null) {

            // The image path stores the local image paths, serial, remarks and customer type; the
            // date path stores the issued-on date and date type instead and sets customerStatus to
            // 1.
            if (telecomName.equalsIgnoreCase("ntc")) {
                // Save form of ntc
                AppHelper.logDebug("Local images", localIdImagePath + " " + localAppImagePath);
                formSync.mobileNumber = mobileNumber;
                formSync.localIdImage = localIdImagePath;
                formSync.localAppImage = localAppImagePath;
                formSync.serialNumber = serialNumber;
                formSync.fullName = firstName;
                formSync.fatherName = fatherName;
                formSync.grandfatherName = grandfatherName;
                formSync.idNumber = idNumber;
                formSync.permanentTole = pTole;
                formSync.permanentWard = pWard;
                formSync.currentTole = cTole;
                formSync.currentWard = cWard;
                formSync.remarks = remarks;
                formSync.carrierType = customerTypeId;
                formSync.telecom = telecomId;
                formSync.idType = idTypeId;
                formSync.permanentDistrict = pDistrictId;
                formSync.permanentVdc = pVmId;
                formSync.currentDistrict = cDistrictId;
                formSync.currentVdc = cVmId;
                // formStatus takes the static smsStatus, which holds the last value assigned to it
                // anywhere, 0 at start.
                formSync.formStatus = smsStatus;
                formSync.idImageStatus = idImageStatus;
                formSync.appImageStatus = appImageStatus;
                formSync.customerId = null;
                formSync.dealer = User.getAllUsers().get(0).firstName + " " + User.getAllUsers().get(0).lastName;
                formSync.syncStatus = 0;
                formSync.createdOn = null;
                formSync.modifiedOn = null;
            } else {
                // Save form of ncell
                formSync.mobileNumber = mobileNumber;
                formSync.fullName = firstName;
                formSync.fatherName = fatherName;
                formSync.grandfatherName = grandfatherName;
                formSync.idNumber = idNumber;
                formSync.issuedOn = dateOfBirth;
                formSync.dateType = dateType;
                formSync.permanentTole = pTole;
                formSync.permanentWard = pWard;
                formSync.currentTole = cTole;
                formSync.currentWard = cWard;
                formSync.telecom = telecomId;
                formSync.idType = idTypeId;
                formSync.permanentDistrict = pDistrictId;
                formSync.permanentVdc = pVmId;
                formSync.currentDistrict = cDistrictId;
                formSync.currentVdc = cVmId;
                formSync.formStatus = smsStatus;
                formSync.customerId = null;
                formSync.dealer = User.getAllUsers().get(0).firstName + " " + User.getAllUsers().get(0).lastName;
                formSync.syncStatus = 0;
                formSync.createdOn = null;
                formSync.modifiedOn = null;
                formSync.customerStatus = 1;
            }
            formSync.save();
        }

        // The body is rebuilt from the snapshot fields, so it matches what was just saved to the
        // row.
        sendSms(getString(R.string.shortCode), buildBalanceSmsBody(), this);
    }

    /**
     * Sends smsBody to mobNumber and registers two receivers for this send, one for the Sent and
     * one for the Delivered broadcast. Their outcomes drive AddCustomer.submitStatus and the
     * submit button, and a sent report with RESULT_OK starts listening for the reply.
     */
    public void sendSms(String mobNumber, String smsBody, final Activity activity) {

        // Math.ceil of Math.random() is 1.0 for any non-zero draw, so the key is the package name
        // followed by 1.0; it is only logged and read into the Sent receiver's tempId.
        final String key = getApplicationContext().getPackageName() + Math.ceil(Math.random());
        Log.i("TempID", key);
        final Intent sentIntent = new Intent("Sent");
        sentIntent.putExtra("KEY", key);
        Intent deliveredIntent = new Intent("Delivered");

        // Both PendingIntents use request code 0 with FLAG_CANCEL_CURRENT, so a new send cancels
        // any earlier PendingIntent with the same action and request code.
        PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0,
                sentIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(activity, 0,
                deliveredIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        //---when the SMS has been sent---
        registerReceiver(new BroadcastReceiver() {

            String status;
            String tempId = sentIntent.getExtras().getString("KEY");

            @Override
            public void onReceive(Context context, Intent intent) {
                // getResultCode carries the radio's send result. RESULT_OK records the send, shows
                // a snackbar, sets submitStatus to 1 and starts listenForSmsReply; each listed
                // error sets submitStatus to 0 and re-enables submit. Every listed case
                // unregisters this receiver, so it acts on the first report it gets.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        status = "Successfull";
                        smsSent = true;
                        Log.i("SendSMS", "SMS sent");
                        // coordinatorLayout is an inherited field and anchors the snackbar.
                        Snackbar.make(coordinatorLayout, R.string.sms_sent, Snackbar.LENGTH_SHORT).show();
                        AddCustomer.submitStatus = 1;
                        // The reply listener starts only after the radio reports the message as
                        // sent, so replies to a failed send are never listened for.
                        listenForSmsReply();
                        context.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        status = "Failed: Generic failure";
                        smsSent = false;
                        Log.i("SendSMS", "SMS failed");
                        AddCustomer.submitStatus = 0;
                        btnSubmit.setEnabled(true);
                        context.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        status = "Failed: Radio off";
                        smsSent = false;
                        AddCustomer.submitStatus = 0;
                        btnSubmit.setEnabled(true);
                        Log.i("SendSMS", "Radio is off");
                        context.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        status = "Failed: Null PDU";
                        AddCustomer.submitStatus = 0;
                        btnSubmit.setEnabled(true);
                        smsSent = false;
                        Log.i("SendSMS", "Null PDU");
                        context.unregisterReceiver(this);
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        status = "Failed: No Service";
                        AddCustomer.submitStatus = 0;
                        btnSubmit.setEnabled(true);
                        smsSent = false;
                        Log.i("SendSMS", "No Service");
                        context.unregisterReceiver(this);
                        break;
                }
            }
        }, new IntentFilter("Sent"));

        //---when the SMS has been delivered---
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // RESULT_OK sets submitStatus to 2; a cancelled delivery or any other code
                // re-enables submit and sets it to 0.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.i("SendSMS", "SMS delivered");
                        AddCustomer.submitStatus = 2;
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i("SendSMS", "Sms delivery failed");
                        btnSubmit.setEnabled(true);
                        AddCustomer.submitStatus = 0;
                        break;
                    default:
                        Log.i("SendSMS", "Cannot generate delivery report");
                        btnSubmit.setEnabled(true);
                        AddCustomer.submitStatus = 0;
                        break;
                }
            }
        }, new IntentFilter("Delivered"));

        SmsManager sms = SmsManager.getDefault();
        // A message longer than one SMS goes in parts, each reporting through the same intents.
        if (SmsMessage.calculateLength(smsBody, false)[0] > 1) {
            // calculateLength(...)[0] is the number of messages the text needs; a body needing 3
            // messages gives 3 parts, and each intent list holds 3 copies to match the part count.
            ArrayList<String> parts = sms.divideMessage(smsBody);
            sms.sendMultipartTextMessage(mobNumber, null, parts, new ArrayList<>(Collections.nCopies(parts.size(), sentPI)),
                    new ArrayList<>(Collections.nCopies(parts.size(), deliveredPI)));
        } else {
            sms.sendTextMessage(mobNumber, null, smsBody, sentPI, deliveredPI);
        }
    }

    /**
     * Registers, at most once per screen, a receiver for the custom SmsMessage.intent1.MAIN
     * broadcast, whose SENDER and GETMSG extras hold a message's sender and text. Only messages
     * from the shortCode number are handled, and each handled one closes the screen.
     */
    public void listenForSmsReply() {
        // One receiver handles the replies to every SMS sent from this screen.
        if (smsReplyReceiver != null)
            return;

        IntentFilter filter = new IntentFilter("SmsMessage.intent1.MAIN");

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String sender = intent.getStringExtra("SENDER");

                // The sender is compared with the shortCode string ignoring case, and messages
                // from other senders are ignored.
                if (getString(R.string.shortCode).equalsIgnoreCase(sender)) {
                    String message = intent.getStringExtra("GETMSG");
                    if (message == null)
                        return;
                    // The text is split on LF or CRLF, and at least three lines are required
                    // before any field is read.
                    String[] messageBody = message.split("\\r?\\n");
                    if (messageBody.length < 3)
                        return;
                    AppHelper.logDebug("Listening to sms delivery", message);
                    AppHelper.logDebug("Listening to sms delivery", messageBody[0]);
                    AppHelper.logDebug("Listening to sms delivery", messageBody[1]);
                    AppHelper.logDebug("Listening to sms delivery", messageBody[2]);

                    // 2 is the value left when the first line is neither 1 nor 0; in that case no
                    // row changes, but the screen still closes below.
                    smsStatus = 2;

                    switch (messageBody[0]) {
                        case "1":
                            if (messageBody.length < 5)
                                break;
                            smsStatus = 3;
                            String mobNumber = messageBody[1];
                            String customerId = messageBody[2];
                            String createdOn = messageBody[3];
                            String modifiedOn = messageBody[4];
                            // The row is found by the mobile in the reply, not by this screen's
                            // form, so a reply about another pending form updates that form.
                            Form formSync = new Select().from(Form.class).where("mobile_number =? ", mobNumber).executeSingle();

                            if (formSync != null) {
                                formSync.formStatus = smsStatus;
                                formSync.customerId = Integer.parseInt(customerId);
                                formSync.createdOn = createdOn;
                                formSync.modifiedOn = modifiedOn;
                                formSync.save();
                            }
                            break;
                        // A reply of 0 carries the mobile and a reason on its next two lines; the
                        // reason is shown as a toast and the row gets formStatus 4.
                        case "0":
                            smsStatus = 4;
                            String rejectedMobile = messageBody[1];
                            Log.i("Mobile", rejectedMobile);
                            Toast.makeText(context, messageBody[2], Toast.LENGTH_LONG).show();

                            Form rejectedForm = new Select().from(Form.class).where("mobile_number =? ", rejectedMobile).executeSingle();

                            if (rejectedForm != null) {
                                rejectedForm.formStatus = smsStatus;
                                rejectedForm.save();
                            }
                            break;
                    }

                    // Reached for every reply from the short code with three or more lines,
                    // whatever its first line: it re-enables submit, clears the image flags and
                    // leaves, reopening Customer or PendingTask when one of them was the caller.
                    AppHelper appHelper = new AppHelper(context);
                    btnSubmit.setEnabled(true);
                    hasIdImage = false;
                    hasAppImage = false;

                    if (AppSettings.getCallingScreen().equals("Customer"))
                        appHelper.startActivityByNameNewTask("Customer");
                    else if (AppSettings.getCallingScreen().equals("PendingTask"))
                        appHelper.startActivityByNameNewTask("PendingTask");

                    finish();
                }

            }
        };
        // Only broadcasters holding RECEIVE_SMS can reach this receiver. It is registered only
        // after the outgoing SMS has reported RESULT_OK, and unregistered in onDestroy.
        registerReceiver(smsReplyReceiver = receiver, filter, Manifest.permission.RECEIVE_SMS, null);
    }

    /**
     * Sends the approval for customerId and, on success, clears toReview on the row whose mobile
     * the response names, then reopens the calling screen after OK; a failure shows submit_failed
     * and changes nothing locally.
     */
    public void submitApproval(String customerId) {
        final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.submit_approval)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        String token = "Token " + preferences.getString("TOKEN", "");
        helper.initApi(helper.getResourceString(R.string.base_url));
        helper.api.approveCustomer(token, customerId, new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                onApproved((IdentityVerification) o, response);
            }

            public void onApproved(IdentityVerification identityVerification, Response response) {

                // The row is found by the mobile the server returns for the approved customer.
                Form formSync = new Select().from(Form.class).where("mobile_number=?", identityVerification.getMobile()).executeSingle();

                formSync.toReview = false;
                formSync.save();

                progressDialog.dismiss();
                dialog = new MaterialDialog.Builder(EditCustomer.this)
                        .title(R.string.success)
                        .content(R.string.submit_approval_success)
                        .positiveText(R.string.button_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();

                                // ReviewCustomer returns to the review list here, unlike the
                                // update paths, which reopen EditCustomer.
                                switch (AppSettings.getCallingScreen()) {

                                    case "Customer":
                                        helper.startActivityByNameNewTask("Customer");
                                        break;

                                    case "PendingTask":
                                        helper.startActivityByNameNewTask("PendingTask");
                                        break;
                                    case "ReviewCustomer":
                                        helper.startActivityByNameNewTask("ReviewCustomer");
                                        break;
                                }

                                finish();
                            }
                        })
                        .show();
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                dialog = new MaterialDialog.Builder(EditCustomer.this)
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

    /**
     * Works like submitApproval but also sends the remarks; its progress and success dialogs reuse
     * the approval strings.
     */
    public void submitDisapproval(String customerId, String remarks) {

        final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.submit_approval)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        String token = "Token " + preferences.getString("TOKEN", "");
        helper.initApi(helper.getResourceString(R.string.base_url));
        helper.api.disapproveCustomer(token, customerId, remarks, new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                onDisapproved((IdentityVerification) o, response);
            }

            public void onDisapproved(IdentityVerification identityVerification, Response response) {
                AppHelper.logDebug("pako", "" + identityVerification.getMobile());
                // Unlike approval, the row is found by the AppSettings.getCustomerMobile() value, the
                // same key onCreate used.
                Form formSync = new Select().from(Form.class).where("mobile_number=?", AppSettings.getCustomerMobile()).executeSingle();

                // Clearing toReview is the only local change; the disapproval remarks themselves
                // are not stored in the row here.
                formSync.toReview = false;
                formSync.save();

                progressDialog.dismiss();
                dialog = new MaterialDialog.Builder(EditCustomer.this)
                        .title(R.string.success)
                        .content(R.string.submit_approval_success)
                        .positiveText(R.string.button_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();

                                switch (AppSettings.getCallingScreen()) {

                                    case "Customer":
                                        helper.startActivityByNameNewTask("Customer");
                                        break;

                                    case "PendingTask":
                                        helper.startActivityByNameNewTask("PendingTask");
                                        break;

                                    case "ReviewCustomer":
                                        helper.startActivityByNameNewTask("ReviewCustomer");
                                        break;
                                }

                                finish();
                            }
                        })
                        .show();
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                dialog = new MaterialDialog.Builder(EditCustomer.this)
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

    /**
     * true hides the customer type, serial and image blocks and shows the document block, and
     * false does the reverse. Only visibility changes, so hidden fields keep their values and are
     * still read at submit.
     */
    public void setNcellMode(boolean isNcell) {
        if (isNcell) {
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
     * Accepts only a whole string of digits shaped YYYY-MM-DD, then rejects a month part above 12
     * or a day part above 32 and sets the joined messages as the field error; a month of 13 and a
     * day of 40 give Invalid month,Invalid day.
     */
    public boolean isDateValid(String date) {

        boolean isValid = false;

        if (date.matches("([0-9]{4})-([0-9]{2})-([0-9]{2})")) {
            // The pattern guarantees three numeric parts, so the parseInt calls below cannot
            // throw.
            String[] dateComponents = date.split("-");

            String month = dateComponents[1];
            String day = dateComponents[2];

            List<String> errors = new ArrayList<>();

            if (Integer.parseInt(month) > 12)
                errors.add("Invalid month");

            if (Integer.parseInt(day) > 32)
                errors.add("Invalid day");

            // Any collected error sets the field error; with none the date counts as valid and any
            // earlier error text stays on the field.
            if (errors.size() > 0) {
                etDate.setError(TextUtils.join(",", errors));
                isValid = false;
            } else {
                isValid = true;
            }

        } else {
            // A string of the wrong shape gets this fixed message and is not split.
            etDate.setError("Date format is invalid. Should be YYYY-MM-DD");
            isValid = false;
        }

        AppHelper.logDebug("Date Valid", "" + isValid);

        // Returns false only when the date fails and telecomName is the date-path name; otherwise
        // it returns true, so on the image path the error shows but submission goes on.
        // telecomName must already be set, as onValidationSucceeded does first.
        if (telecomName.equalsIgnoreCase("ncell") && !isValid)
            return false;
        else
            return true;

    }
}
