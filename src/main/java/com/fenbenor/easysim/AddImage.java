/*
 * Attaches an identity-document image and an application image to the customer form for the
 * current customer mobile number, uploads them, then updates the customer on the server. onCreate
 * loads the Form, shows any stored image according to its status and records which images are
 * pending; picking an image through addImage and onActivityResult also marks that kind as pending.
 * submitData starts a chain: uploadIdImage on success calls uploadAppImage or submitCustomer, and
 * uploadAppImage on success calls submitCustomer. submitCustomer sends the form fields with the
 * new attachment ids and writes the server reply back into the local Form. The static upload
 * statuses carry progress through that chain and into the saved Form.
 */
package com.fenbenor.easysim;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import carbon.widget.Button;
import carbon.widget.ImageView;
import carbon.widget.LinearLayout;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.Utils.ImagePicker;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.IdType;
import com.fenbenor.easysim.fonts.RobotoBoldTextView;
import com.fenbenor.easysim.model.Attachment;
import com.fenbenor.easysim.model.IdentityVerification;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

public class AddImage extends BaseActivity {

    @Bind(R.id.btnAdd)
    Button btnAdd;

    @Bind(R.id.ivApp)
    ImageView ivApp;
    @Bind(R.id.ivID)
    ImageView ivID;
    @Bind(R.id.llApp)
    LinearLayout llApp;
    @Bind(R.id.llID)
    LinearLayout llID;
    @Bind(R.id.svContainer)
    ScrollView svContainer;

    @Bind(R.id.tvID)
    RobotoBoldTextView tvID;
    @Bind(R.id.llremarks)
    android.widget.LinearLayout llremarks;
    @Bind(R.id.remarkBorder)
    View remarkBorder;

    // request codes for the image chooser
    private static int idImageRequestCode = 1, appImageRequestCode = 2;

    /**
     * Attachment id and server path from a successful id-image upload; submitCustomer sends the id
     * as the only element of idImageIds.
     */
    Integer appImageId;
    String appImageUrl;
    Integer idImageId;
    String idImageUrl;

    /**
     * File paths chosen by the upload methods: the Form's stored local path for a pending image
     * that was not re-picked, otherwise the path AppSettings holds.
     */
    String appImagePath;
    String idImagePath;

    String userId;

    /**
     * True after a successful upload of that kind, false after a failed one.
     */
    boolean idImageUploaded;
    boolean appImageUploaded;


    /**
     * True when that kind must be uploaded on submit: either the Form had it pending (status 1)
     * when the screen opened, or one was picked here. submitData, the upload callbacks and
     * submitCustomer all branch on these.
     */
    boolean hasIdImage;
    boolean hasAppImage;
    // Set when an image is picked on this screen; it is uploaded instead of a stored pending one.
    boolean idImagePicked;
    boolean appImagePicked;

    ImagePicker imageChooser;
    AppHelper helper;
    List<Form> forms;

    String idTypeName;
    Integer customerId;

    /**
     * Replaced in submitCustomer by a one-element list or by null, depending on hasIdImage and
     * hasAppImage.
     */
    ArrayList<Integer> idImageIds = new ArrayList<>();
    ArrayList<Integer> appImageIds = new ArrayList<>();

    // upload status: 0 = none, 1 = pending, 2 = uploaded, 3 = failed
    public static int idUploadStatus = 0;
    /**
     * Both statuses are static. onCreate starts them from the Form's stored image statuses, and
     * submitCustomer writes them back into the Form.
     */
    public static int appUploadStatus = 0;
    /**
     * Each becomes 1 after that kind uploads; their sum picks singular or plural wording in the
     * success dialog.
     */
    int idUploadCount = 0;
    int appUploadCount = 0;
    int totalImages;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new AppHelper(getApplicationContext());
        // applyLanguage runs before setContentView, so the layout is inflated after the language
        // has been applied.
        helper.applyLanguage(getBaseContext());

        setContentView(R.layout.add_image);
        initDrawer();

        ButterKnife.bind(this);
        // The remarks row and its border stay hidden on this screen.
        llremarks.setVisibility(View.GONE);
        remarkBorder.setVisibility(View.GONE);

        hasIdImage = false;
        idImageUploaded = false;
        appImageUploaded = false;
        hasAppImage = false;


        imageChooser = new ImagePicker(getApplicationContext());
        preferences = helper.getPreferences();
        // Only the first Form for the mobile number is used anywhere in this class. The statics
        // start from its stored statuses, so a status left by an earlier visit carries over into
        // this one.
        forms = Form.findByMobile(AppSettings.getCustomerMobile());
        idUploadStatus = forms.get(0).idImageStatus;
        appUploadStatus = forms.get(0).appImageStatus;

        // check if the id image url and its local path are both empty

        if (forms.get(0).idImage != null && forms.get(0).localIdImage != null) {
            // Both checks are needed: a status with neither a server path nor a local file has
            // nothing to show or upload, so it is reset to 0 in the database. The reset goes to a
            // record fetched again and saved; forms.get(0), read by the switches below, keeps the
            // status it was loaded with.
            if (forms.get(0).idImage.length() == 0 && forms.get(0).localIdImage.length() == 0) {
                // if both are empty then reset its status to 0
                Form pendingImage = new Select()
                        .from(Form.class)
                        .where("mobile_number =? ", AppSettings.getCustomerMobile()).executeSingle();

                pendingImage.idImageStatus = 0;
                pendingImage.save();
            }
        }

        // check if the app image url and its local path are both empty

        if (forms.get(0).appImage != null && forms.get(0).localAppImage != null) {
            // Same reset for the application image when both its server path and local path are
            // empty.
            if (forms.get(0).appImage.length() == 0 && forms.get(0).localAppImage.length() == 0) {
                // if both are empty then reset its status to 0
                Form pendingImage = new Select()
                        .from(Form.class)
                        .where("mobile_number =? ", AppSettings.getCustomerMobile()).executeSingle();
                pendingImage.appImageStatus = 0;
                pendingImage.save();
            }
        }


        // check for id image status
        switch (forms.get(0).idImageStatus) {
            // Status 1: the file was picked earlier but not uploaded, so it is loaded from local
            // storage and flagged for upload on submit.
            case 1:     // image pending
                hasIdImage = true;
                AppHelper.logDebug("Local Id Image", forms.get(0).localIdImage);
                Picasso.with(this)
                        .load(new File(forms.get(0).localIdImage))
                        .into(ivID);

                break;

            // Status 2: already on the server, so the image is loaded from base_url followed by
            // the stored path. hasIdImage stays false, so submit will not upload it again.
            case 2:     // image uploaded
                Picasso.with(this)
                        .load(helper.getResourceString(R.string.base_url) + forms.get(0).idImage)
                        .into(ivID);

                break;

            // Status 0, and any other value such as 3 for a failed upload, leave the image view
            // empty and the flag false.
            case 0:     // no image

                break;
        }

        // check for app image status
        switch (forms.get(0).appImageStatus) {
            // Same handling as the id image switch, filling ivApp and setting hasAppImage.
            case 1:     // image pending
                hasAppImage = true;

                AppHelper.logDebug("Local App Image", forms.get(0).localAppImage);

                Picasso.with(this)
                        .load(new File(forms.get(0).localAppImage))
                        .into(ivApp);

                break;

            case 2:     // image uploaded

                Picasso.with(this)
                        .load(helper.getResourceString(R.string.base_url) + forms.get(0).appImage)
                        .into(ivApp);

                break;

            case 0:     // no image

                break;
        }


        // Looks up the IdType by the form's idType and takes the first match's name; it is shown
        // upper-cased as the id panel's label.
        idTypeName = IdType.findById(forms.get(0).idType.toString()).get(0).idTypeName; // name to be displayed

        tvID.setText(idTypeName.toUpperCase());


        btnAdd.setVisibility(View.VISIBLE);


    }

    /**
     * Uploads run one at a time: the id image first when flagged, and its success callback
     * continues to the app image. With only the app image flagged, that upload starts directly.
     * With neither flagged, nothing is sent and no dialog appears.
     */
    @OnClick(R.id.btnAdd)
    public void submitData() {
        // if network connection is available then it submits else failure dialog is displayed
        if (helper.isNetworkAvailable()) {

            if (hasIdImage) {

                uploadIdImage();

            } else if (hasAppImage) {

                uploadAppImage();

            }
        } else {
            helper.showNetworkError(this);
        }
    }

    @OnClick({R.id.llID, R.id.llApp})
    public void addImage(LinearLayout ll) {

        // Both panels need the camera permission before the picker intent is started; without it,
        // requestPermission receives the matching launch method so the picker can be opened from
        // the permission flow. The request code returned with the result tells onActivityResult
        // which image view to fill.
        if (ll.getId() == R.id.llID) {
            if (!helper.hasPermission(Manifest.permission.CAMERA)) {
                helper.requestPermission(
                        this, this,
                        Manifest.permission.CAMERA,
                        helper.getResourceString(R.string.camera_permission),
                        this::launchIdImageChooser);
            } else {
                startActivityForResult(imageChooser.buildPickerIntent(), idImageRequestCode);
            }

            AppHelper.logDebug("Checkpoint", "start image chooser");

        } else if (ll.getId() == R.id.llApp) {

            if (!helper.hasPermission(Manifest.permission.CAMERA)) {
                helper.requestPermission(
                        this, this,
                        Manifest.permission.CAMERA,
                        helper.getResourceString(R.string.camera_permission),
                        this::launchAppImageChooser);
            } else {
                startActivityForResult(imageChooser.buildPickerIntent(), appImageRequestCode);
            }

        }

    }

    /**
     * Method-reference targets for requestPermission; each starts the picker with its own request
     * code.
     */
    final void launchIdImageChooser() {
        startActivityForResult(imageChooser.buildPickerIntent(), idImageRequestCode);
    }

    final void launchAppImageChooser() {
        startActivityForResult(imageChooser.buildPickerIntent(), appImageRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks leave the flags untouched. With a null data
        // intent the image is read from imageChooser.imageUri and passed to the crop dialog.
        if (requestCode == idImageRequestCode && resultCode == RESULT_OK) {

            if (data != null) {
                imageChooser.showPickedImage(data, ivID, R.id.llID);

            } else {
                try {
                    helper.showCropDialog(this, imageChooser.imageUri, R.id.llID, ivID);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The flags are set once RESULT_OK arrives, after the image is shown or the crop
            // dialog started. idImagePicked makes uploadIdImage use the AppSettings path instead
            // of the Form's stored one.
            hasIdImage = true;
            idImagePicked = true;

        } else if (requestCode == appImageRequestCode && resultCode == RESULT_OK) {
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

    /**
     * Status moves to 1 while the request runs, then to 2 on success or 3 on failure.
     */
    public void uploadIdImage() {
        idUploadStatus = 1;
        final MaterialDialog progressDialog =
                new MaterialDialog
                        .Builder(this)
                        .title(R.string.uploading_image)
                        .content(R.string.please_wait)
                        .progress(true, 0).show();

        // The progress dialog cannot be dismissed by the user; only the callbacks close it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        // A status-1 form with no image picked here uploads its earlier picked file. Otherwise the
        // image just picked is read from the path AppSettings keeps.
        if (forms.get(0).idImageStatus == 1 && !idImagePicked) {
            idImagePath = forms.get(0).localIdImage;

        } else {
            idImagePath = AppSettings.getIdImagePath();
        }

        // The file name is the text after the last "/": "/storage/emulated/0/Pictures/img.jpg"
        // gives "img.jpg". A path without "/" gives lastIndexOf -1, so substring(0) returns the
        // whole path.
        TypedFile imageFile = new TypedFile("multipart/form-data", new File(idImagePath));
        String fileName = idImagePath.substring(idImagePath.lastIndexOf("/") + 1);

        // The auth header is "Token " plus the saved TOKEN preference, or just "Token " if none is
        // saved.
        final String auth = "Token " + preferences.getString("TOKEN", "");

        // initApi is called with base_url before each request, so helper.api is set up before use.
        helper.initApi(helper.getResourceString(R.string.base_url));

        helper.api.uploadIDImage(auth, imageFile, "form-data", fileName, "image/jpeg", new Callback<Attachment>() {
            // Success stores the attachment id and path for submitCustomer, then continues the
            // chain with the app image if flagged, otherwise with the customer update.
            @Override
            public void success(Attachment attachment, Response response) {
                idImageId = attachment.getId();
                idImageUrl = attachment.getImage();

                String owner = attachment.getOwner();

                Log.i("Response ID Image", idImageId + " " + idImageUrl + " " + owner);
                idImageUploaded = true;
                progressDialog.dismiss();

                idUploadStatus = 2;
                idUploadCount = 1;

                // When id image is successfully uploaded then check to see if app image needs to be uploaded

                if (hasAppImage) {

                    uploadAppImage();

                } else {

                    // Submit Customer Data since only the idImage is available
                    submitCustomer();
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // On failure the chain stops here: no app upload and no submitCustomer, so the
                // local Form is not updated.
                idUploadStatus = 3;

                Log.i("Failed ID", "" + error);
                idImageUploaded = false;

                progressDialog.dismiss();
            }
        });
        Log.i("Checkpoint", "ID 1");
    }

    /**
     * Same steps as uploadIdImage for the application image, except that success always goes
     * straight to submitCustomer; if the id image was flagged, it was uploaded before this runs.
     */
    public void uploadAppImage() {
        appUploadStatus = 1;
        final MaterialDialog progressDialog =
                new MaterialDialog
                        .Builder(this)
                        .title(R.string.uploading_image)
                        .content(R.string.please_wait)
                        .progress(true, 0).show();

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        // Path choice mirrors the id image: the stored local file for a status-1 form with nothing
        // re-picked, else the AppSettings app image path.
        if (forms.get(0).appImageStatus == 1 && !appImagePicked) {
            appImagePath = forms.get(0).localAppImage;

        } else {
            appImagePath = AppSettings.getAppImagePath();
        }


        TypedFile imageFile = new TypedFile("multipart/form-data", new File(appImagePath));
        String fileName = appImagePath.substring(appImagePath.lastIndexOf("/") + 1);

        final String auth = "Token " + preferences.getString("TOKEN", "");

        helper.initApi(helper.getResourceString(R.string.base_url));

        helper.api.uploadAppImage(auth, imageFile, "form-data", fileName, "image/jpeg", new Callback<Attachment>() {
            @Override
            public void success(Attachment attachment, Response response) {
                appImageId = attachment.getId();
                appImageUrl = attachment.getImage();

                String owner = attachment.getOwner();

                Log.i("Response App Image", appImageId + " " + appImageUrl + " " + owner);
                appImageUploaded = true;
                progressDialog.dismiss();

                appUploadStatus = 2;
                appUploadCount = 1;

                submitCustomer();
            }

            @Override
            public void failure(RetrofitError error) {

                appUploadStatus = 3;

                Log.i("Failed APP", "" + error);
                appImageUploaded = false;
                progressDialog.dismiss();

                // network errors come without a response
                if (error.getResponse() != null) {
                    // The error body is read as raw bytes and decoded with the platform default
                    // charset; it is only logged.
                    String bodyString = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                    Log.i("App Image Error", bodyString);
                }

            }
        });

    }

    /**
     * Sends all form fields plus the attachment ids as an update of the customer with the form's
     * customerId, then stores the server's image paths, the local paths, the statuses and
     * modifiedOn into the Form.
     */
    public void submitCustomer() {

        final MaterialDialog progressDialog =
                new MaterialDialog
                        .Builder(this)
                        .title(R.string.update_user)
                        .content(R.string.please_wait)
                        .progress(true, 0).show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // hasIdImage being true means uploadIdImage succeeded before this call, so idImageId is
        // set; otherwise null is sent for the list. The same holds for the app image below.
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

        final String auth = "Token " + preferences.getString("TOKEN", "");
        userId = preferences.getString("USERID", "");

        helper.initApi(helper.getResourceString(R.string.base_url));

        // The argument order must match CustomerRequest's constructor; the two literal false
        // values are sent unchanged on every update.
        CustomerRequest customer = new CustomerRequest(idImageIds, appImageIds, userId,


                forms.get(0).mobileNumber, forms.get(0).serialNumber, forms.get(0).fullName,
                forms.get(0).fatherName, forms.get(0).grandfatherName, forms.get(0).idNumber,


                forms.get(0).permanentTole, forms.get(0).permanentWard,
                forms.get(0).currentTole, forms.get(0).currentWard, forms.get(0).remarks,
                false, false, forms.get(0).carrierType, forms.get(0).telecom,
                forms.get(0).idType,

                // params for VDC or Municipality

                forms.get(0).permanentDistrict, forms.get(0).permanentVdc,
                forms.get(0).currentDistrict, forms.get(0).currentVdc


        );

        helper.api.updateNtcCustomer(auth, forms.get(0).customerId.toString(), customer, new Callback<IdentityVerification>() {
            @Override
            public void success(IdentityVerification cust, Response response) {

                Log.i("Success", response + " " + new String(((TypedByteArray) response.getBody()).getBytes()));

                progressDialog.dismiss();

                customerId = cust.getId();

                AppHelper.logDebug("Customer ID", customerId + "");

                String idImagePath = "";
                String appImagePath = "";

                // Only the first returned image of each kind is kept; with none, its path stays an
                // empty string.
                if (cust.getIdentityImages().size() > 0)
                    idImagePath = cust.getIdentityImages().get(0).getImage();

                if (cust.getApplicationImages().size() > 0)
                    appImagePath = cust.getApplicationImages().get(0).getImage();

                // Retrieve record of idform from main database using the mobile number
                Form toUpdate = new Select()
                        .from(Form.class)
                        .where("mobile_number =? ", forms.get(0).mobileNumber).executeSingle();


                // The record is queried again by mobile number; if none matches, nothing is saved
                // but the success dialog still shows.
                if (toUpdate != null) {

                    // update all the parameters
                    toUpdate.idImage = idImagePath;
                    toUpdate.appImage = appImagePath;
                    // Local paths are taken from AppSettings, even for a kind not picked on this
                    // screen.
                    toUpdate.localIdImage = AppSettings.getIdImagePath();
                    toUpdate.localAppImage = AppSettings.getAppImagePath();
                    // A kind not uploaded on this screen keeps the status it had when the screen
                    // opened.
                    toUpdate.idImageStatus = idUploadStatus;
                    toUpdate.appImageStatus = appUploadStatus;
                    toUpdate.syncStatus = 1; // sync status of on or off
                    toUpdate.modifiedOn = cust.getModifiedOn(); // modified on is sent back using the server response

                    toUpdate.save();
                }

                // Show number of images uploaded
                totalImages = idUploadCount + appUploadCount;

                String imageUploaded;

                // For example an id and an app upload give 1 + 1 = 2 and the plural string; a
                // single upload gives 1 and the singular one.
                if (totalImages > 1) {
                    imageUploaded = getString(R.string.plural_image);
                } else {
                    imageUploaded = getString(R.string.singular_image);
                }

                new MaterialDialog.Builder(AddImage.this)
                        .title(R.string.success)
                        .content(imageUploaded + getString(R.string.added))
                        .positiveText(R.string.button_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                dialog.dismiss();
                                // Confirming the dialog closes the screen.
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
                String bodyString = error.getResponse() != null ? new String(((TypedByteArray) error.getResponse().getBody()).getBytes()) : null;

                // With a response body the server's errors are formatted for display; without one
                // the connection_failed message is shown. The flags are left as they were, so
                // pressing add again restarts the uploads from the id image.
                new MaterialDialog.Builder(AddImage.this)
                        .title(R.string.error)
                        .content(bodyString != null ? helper.formatErrorList(bodyString) : getString(R.string.connection_failed))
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
