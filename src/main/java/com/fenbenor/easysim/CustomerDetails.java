/*
 * Shows the stored details of one customer form, chosen by the mobile number kept in AppSettings,
 * and loads its ID and application images from the server's base URL. On a download request it
 * fetches that customer from the API and copies the newest remote image paths into the local Form
 * row with status 2. An image the server lacks gets an empty path and status 1 or 0, depending on
 * whether a local copy exists. The screen then relaunches itself so onCreate reads the updated
 * row. onCreate must run first, because it fills helper, prefs and forms, which
 * onDownloadRequested relies on.
 */
package com.fenbenor.easysim;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.Telecom;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.fenbenor.easysim.model.IdentityVerification;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Registered in onCreate through setDownloadHandler(this) as the DownloadListener whose
 * onDownloadRequested handles the download action.
 */
public class CustomerDetails extends BaseActivity implements BaseActivity.DownloadListener {
    AppHelper helper;

    @Bind(R.id.tvName)
    RobotoTextView tvName;
    @Bind(R.id.tvFaName)
    RobotoTextView tvFaName;
    @Bind(R.id.tvGName)
    RobotoTextView tvGName;
    @Bind(R.id.tvSerial)
    RobotoTextView tvSerial;
    @Bind(R.id.tvMobile)
    RobotoTextView tvMobile;
    @Bind(R.id.ivID)
    ImageView ivID;
    @Bind(R.id.ivApp)
    ImageView ivApp;
    @Bind(R.id.tvDealer)
    RobotoTextView tvDealer;
    @Bind(R.id.tvIdNo)
    RobotoTextView tvIdNo;
    @Bind(R.id.llSerial)
    LinearLayout llSerial;
    @Bind(R.id.tvDate)
    RobotoTextView tvDate;
    @Bind(R.id.llDate)
    LinearLayout llDate;
    @Bind(R.id.llImages)
    LinearLayout llImages;

    /**
     * Forms whose mobile number matches the selected customer; only the first entry is ever read,
     * so every get(0) needs at least one match or it throws IndexOutOfBoundsException.
     */
    List<Form> forms;
    /**
     * Set in onCreate from helper; onDownloadRequested reads the stored TOKEN from it to build the
     * API authorization header.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new AppHelper(this);
        // Runs before setContentView, so any locale change it makes is already in place when the
        // layout is inflated.
        helper.applyLanguage(getBaseContext());
        setContentView(R.layout.customer_details);
        initDrawer();
        // Binding has to follow setContentView, because the generated binder's required lookups
        // fail if the views are not inflated yet.
        ButterKnife.bind(this);
        setDownloadHandler(this);
        forms = Form.findByMobile(AppSettings.getCustomerMobile());
        tvDealer.setText(forms.get(0).dealer);
        tvName.setText(forms.get(0).fullName);
        tvFaName.setText(forms.get(0).fatherName);
        tvGName.setText(forms.get(0).grandfatherName);
        tvSerial.setText(forms.get(0).serialNumber);
        tvMobile.setText(forms.get(0).mobileNumber);
        tvIdNo.setText(forms.get(0).idNumber);
        prefs=helper.getPreferences();
        // The form stores the telecom id as an object; it is turned into a String for the lookup,
        // and the first match decides the layout.
        List<Telecom> telecoms=Telecom.findById(forms.get(0).telecom.toString());
        // The name is compared ignoring case, so "Ncell" and "NCELL" both match. For that telecom
        // the serial and image rows are hidden, the issue date row is shown, and the download menu
        // action is hidden.
        if(telecoms.get(0).telecomName.equalsIgnoreCase("ncell")){
            llSerial.setVisibility(View.GONE);
            llImages.setVisibility(View.GONE);
            llDate.setVisibility(View.VISIBLE);
            tvDate.setText(forms.get(0).issuedOn);
            setMenuItemVisible(R.id.action_download,false);
        }
        // Image paths are stored relative to the server, so an empty path means no remote image.
        // For example, an idImage of "a.jpg" loads from the base_url string followed by "a.jpg".
        if(forms.get(0).idImage.length()>0){
            AppHelper.logDebug("id img url",helper.getResourceString(R.string.base_url)+forms.get(0).idImage);
            Picasso.with(this).load(helper.getResourceString(R.string.base_url)+forms.get(0).idImage).into(ivID);
        }
        if(forms.get(0).appImage.length()>0){
            AppHelper.logDebug("app img url",helper.getResourceString(R.string.base_url)+forms.get(0).appImage);
            Picasso.with(this).load(helper.getResourceString(R.string.base_url)+forms.get(0).appImage).into(ivApp);
        }
    }

    @Override
    public void onDownloadRequested() {
        // Without a network, only the error is shown; no dialog opens and no request is made.
        if(helper.isNetworkAvailable()) {
        // The progress dialog cannot be cancelled by back or outside touch, so every path below
        // has to dismiss it: success, failure and the branch with no customer id.
        final MaterialDialog dialog=new MaterialDialog.Builder(this)
                .title(R.string.updating_image)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // When no token is stored, the header is just "Token " with nothing after it.
        String token = "Token " + prefs.getString("TOKEN", "");
        // The API client is built against base_url before helper.api is used.
        helper.initApi(helper.getResourceString(R.string.base_url));
            // A request is sent only for a positive server-side customer id.
            if(forms.get(0).customerId>0) {
                helper.api.getSingleCustomer(token,forms.get(0).customerId.toString(), new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        onCustomerFetched((IdentityVerification)o,response);
                    }

                    // The branch depends on which image lists are non-empty. The last element of
                    // each list is taken as the newest image. The form is read again by mobile
                    // number, and it is saved only if found; in every branch the screen still
                    // relaunches.
                    public void onCustomerFetched(IdentityVerification identityVerification, Response response) {
                        dialog.dismiss();
                        List<IdentityVerification.IdentityImage> identityImages=identityVerification.getIdentityImages();
                        List<IdentityVerification.ApplicationImage> applicationImages=identityVerification.getApplicationImages();
                        Form form=null;
                        AppHelper.logDebug("Mobile",forms.get(0).mobileNumber);
                        if(identityImages.size()>0&&applicationImages.size()>0){
                            form=new Select().from(Form.class).where("mobile_number =? ",forms.get(0).mobileNumber).executeSingle();
                            if(form!=null) {
                                form.idImage = identityImages.get(identityImages.size() - 1).getImage();
                                form.appImage=applicationImages.get(applicationImages.size() - 1).getImage();
                                form.idImageStatus=2;
                                form.appImageStatus=2;
                                form.save();
                            }
                            // CLEAR_TOP clears the activities above an existing CustomerDetails
                            // and relaunches it, so onCreate runs again and shows the saved paths.
                            Intent intent = new Intent(getApplicationContext(), CustomerDetails.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else if(identityImages.size()>0){
                            form=new Select().from(Form.class).where("mobile_number =? ",forms.get(0).mobileNumber).executeSingle();

                            if(form!=null){
                                form.idImage=identityImages.get(identityImages.size()-1).getImage();
                                form.idImageStatus=2;
                                form.appImage="";
                                if(form.localAppImage!=null){
                                    form.appImageStatus=1;
                                }else{
                                    form.appImageStatus=0;
                                }
                                form.save();
                            }
                            Intent intent=new Intent(getApplicationContext(),CustomerDetails.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else if(applicationImages.size()>0){
                            form=new Select().from(Form.class).where("mobile_number =? ",forms.get(0).mobileNumber).executeSingle();
                            if(form!=null){
                                AppHelper.logDebug("App image",applicationImages.get(applicationImages.size()-1).getImage());
                                form.appImage=applicationImages.get(applicationImages.size()-1).getImage();
                                form.appImageStatus=2;
                                form.idImage="";
                                if(form.localIdImage!=null){
                                    form.idImageStatus=1;
                                }else{
                                    form.idImageStatus=0;
                                }
                                form.save();
                            }
                            Intent intent=new Intent(getApplicationContext(),CustomerDetails.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else{
                            form=new Select().from(Form.class).where("mobile_number =? ",forms.get(0).mobileNumber).executeSingle();
                            if(form!=null){
                                form.appImage="";
                                form.idImage="";
                                if(form.localIdImage!=null){
                                    form.idImageStatus=1;
                                }else{
                                    form.idImageStatus=0;
                                }
                                if(form.localAppImage!=null){
                                    form.appImageStatus=1;
                                }else{
                                    form.appImageStatus=0;
                                }
                                form.save();
                            }
                            Intent intent=new Intent(getApplicationContext(),CustomerDetails.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The dialog is dismissed on failure as well; nothing is saved and the
                        // screen stays as it is.
                        Log.i("Failed APP", error + "");
                        dialog.dismiss();
                        // Network errors carry no response body
                        if (error.getResponse() != null && error.getResponse().getBody() != null) {
                            Log.i("App Image Error",new String(((TypedByteArray) error.getResponse().getBody()).getBytes()));
                        }
                    }
                });
            } else {
                // No request is sent, so nothing else would close the dialog
                dialog.dismiss();
            }
        }else{
            // Reached only when helper reports no network connection.
            helper.showNetworkError(this);
        }
    }
}
