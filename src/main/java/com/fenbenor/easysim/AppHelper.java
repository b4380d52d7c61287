/*
 * Gathers app-wide Android helpers around one Context: launching activities by class name, logging
 * out by clearing preferences and local tables, building the Retrofit API client, turning JSON
 * error bodies into text, resetting form widgets, checking input and switching locale. The image
 * flow starts in showCropDialog, whose Crop and Skip buttons route through CropClickListener and
 * SkipClickListener back to applyCroppedImage or useOriginalImage. Those two store or show the
 * result through the shared ImagePicker and AppSettings. Permission requests may show a
 * MaterialDialog whose buttons call static methods here through small callback classes, and
 * requestPermission invokes onGranted only when the permission is already held or the platform
 * predates runtime permissions. initApi must run before api is used.
 */
package com.fenbenor.easysim;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;

import carbon.widget.CheckBox;
import carbon.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.edmodo.cropper.CropImageView;
import com.fenbenor.easysim.API.EasySimAPI;
import com.fenbenor.easysim.databaseModels.Agent;
import com.fenbenor.easysim.databaseModels.AgentTypeDB;
import com.fenbenor.easysim.databaseModels.CurrentPage;
import com.fenbenor.easysim.databaseModels.CustomerStatus;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.District;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.IdType;
import com.fenbenor.easysim.databaseModels.MposAction;
import com.fenbenor.easysim.databaseModels.MposState;
import com.fenbenor.easysim.databaseModels.NotificationDB;
import com.fenbenor.easysim.databaseModels.SimRangeDB;
import com.fenbenor.easysim.databaseModels.Statistics;
import com.fenbenor.easysim.databaseModels.Telecom;
import com.fenbenor.easysim.databaseModels.TransactionDB;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.databaseModels.VM;
import com.fenbenor.easysim.mpos.transactionList.LogDB;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class AppHelper {

    /**
     * Implemented by callers of requestPermission; onGranted is the step that runs once the
     * permission is known to be held.
     */
    public interface PermissionCallback {
        void onGranted();
    }

    /**
     * Null until initApi builds it; every call made through it goes to the endpoint given there.
     */
    public EasySimAPI api;
    String csrfToken = "";
    String message = "";
    Context context;
    RestAdapter restAdapter;
    /**
     * Shared by startActivity, startActivityByName and startActivityByNameNewTask, each of which
     * overwrites it; logout and openScreen use locals instead.
     */
    Intent intent;
    /**
     * Holds the current ID and application image paths; saveCroppedImage writes through it and
     * useOriginalImage hands it the picked image.
     */
    com.fenbenor.easysim.Utils.ImagePicker imagePaths;
    SharedPreferences preferences;
    /**
     * Last bitmap produced by applyCroppedImage, kept after the crop dialog closes.
     */
    private Bitmap croppedBitmap;
    /**
     * Static, so every AppHelper draws random strings from the same generator.
     */
    static SecureRandom random = new SecureRandom();

    public AppHelper(Context context) {
        this.context = context;
        imagePaths = new com.fenbenor.easysim.Utils.ImagePicker(context);
    }

    /**
     * Builds len characters, each drawn uniformly from the 62 digits and ASCII letters;
     * randomString(4) might give "k3ZQ", and len 0 gives an empty string.
     */
    public String randomString(int len) {
        char[] AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(AB[random.nextInt(AB.length)]);
        }
        return sb.toString();
    }


    public boolean isNetworkAvailable() {
        final android.net.ConnectivityManager connectivityManager =
                ((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A non-null active network is taken as available; its connection state is not read.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * activityName is a class name relative to the app package, e.g. "Login" resolves to <package>.Login.
     */
    void startActivityByName(String activityName) {
        Class newClassName;
        try {
            newClassName = Class.forName(context.getPackageName() + "." + activityName);
            intent = new Intent(context, newClassName);
            // NEW_TASK lets the stored context start the activity even when that context is not
            // itself an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        context.startActivity(intent);
    }

    /**
     * Same launch as startActivityByName, but the class is given directly, so no reflective lookup
     * is involved.
     */
    void startActivity(Class newClassName) {
        intent = new Intent(context, newClassName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends the user to Login first, then wipes the session: only the listed preference keys are
     * removed, so others such as LANGUAGE, read by applyLanguage, survive the logout.
     */
    void logout()
    {
        Intent intent = new Intent(context, Login.class);
        // makeRestartActivityTask clears the existing task, so Back cannot return to screens of
        // the signed-out session.
        final Intent mainIntent = Intent.makeRestartActivityTask(intent.getComponent());
        context.startActivity(mainIntent);

        preferences = getPreferences();
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove("TOKEN");
        editor.remove("USERID");
        editor.remove("DEALERID");
        editor.remove("FULLNAME");
        editor.remove("EMAIL");
        editor.remove("TELECOM");
        editor.remove("CUSTOMERTYPE");
        editor.remove("DISTRICT");
        editor.remove("IDTYPE");
        editor.remove("VDCMUNI");
        editor.remove("COUNT");
        editor.remove("REGISTERED");
        editor.apply();

        Form.deleteAll();
        User.deleteAll();
        CustomerStatus.deleteAll();
        District.deleteAll();
        IdType.deleteAll();
        Telecom.deleteAll();
        Statistics.deleteAll();
        VM.deleteAll();
        DealerForm.deleteAll();
        SimRangeDB.deleteAll();
        CurrentPage.deleteAll();
        TransactionDB.deleteAll();
        // Notifications go through deleteUnpushed rather than deleteAll, so only the rows that
        // method selects are removed.
        NotificationDB.deleteUnpushed();
        Agent.deleteAll();
        AgentTypeDB.deleteAll();
        MposState.deleteAll();
        MposAction.deleteAll();
        LogDB.deleteAll();
        LogDB.deleteAll();
    }

    /**
     * Like startActivityByName, but CLEAR_TOP also finishes the activities above an existing
     * instance of the target in the task.
     */
    public void startActivityByNameNewTask(String activityName) {
        Class newClassName;
        try {
            newClassName = Class.forName(context.getPackageName() + "." + activityName);
            intent = new Intent(context, newClassName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        context.startActivity(intent);
    }

    /**
     * UserProfile opens on top of the current task. Every other name is resolved under a package
     * chosen by name and opened as the root of a new, cleared task: "Logs" becomes
     * <package>.mpos.transactionList.Logs, "Transaction" becomes
     * <package>.mpos.transactions.Transaction and "Login" becomes <package>.Login.
     */
    void openScreen(String activityName){
        logDebug("calling class", activityName);
        String packageName;
        if (activityName.equals("UserProfile")) {
            Class className;
            try {
                className = Class.forName(context.getPackageName() + "." + activityName);
                Intent intent = new Intent(context, className);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            switch (activityName) {
                case "Transaction":
                    packageName = context.getPackageName() + ".mpos.transactions.";
                    break;
                case "Logs":
                    packageName = context.getPackageName() + ".mpos.transactionList.";
                    break;
                default:
                    packageName = context.getPackageName() + ".";
                    break;
            }
            Class className;
            try {
                className = Class.forName(packageName + activityName);
                Intent intent = new Intent(context, className);
                final Intent mainIntent = Intent.makeRestartActivityTask(intent.getComponent());
                context.startActivity(mainIntent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // Returns the value of the "csrftoken" cookie set by the given URL, or null
    String fetchCsrfToken(String urlString) {
        org.apache.http.impl.client.DefaultHttpClient httpclient;
        try {
            httpclient = new org.apache.http.impl.client.DefaultHttpClient();
            // The body is not read; the request is sent so the client's cookie store collects the
            // server's cookies. It runs synchronously, so it must be called off the Android main
            // thread.
            httpclient.execute(new HttpGet(urlString)).getEntity();
            for (org.apache.http.cookie.Cookie cookie : httpclient.getCookieStore().getCookies()) {
                if (cookie.getName().equals("csrftoken")) {
                    return cookie.getValue();
                }
            }
        } catch (org.apache.http.conn.HttpHostConnectException e) {
            Log.i("Connection exception", e + "");
        } catch (ConnectException ce){
            Log.i("Connection Failed", ce + "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after any caught failure and when no csrftoken cookie was set.
        return null;
    }
    /**
     * Must run before api is used. Connections give up after 10 seconds, and FULL logging writes
     * request and response headers and bodies to the log.
     */
    public void initApi(String BASE_URL) {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(BASE_URL)
                .setClient(new OkClient(okHttpClient))
                .build();
        api = restAdapter.create(EasySimAPI.class);
    }

    public SharedPreferences getPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences;
    }


    /**
     * Expects an object whose values are arrays of strings, such as {"phone":["Required","Too
     * short"]}, and returns each message followed by a newline: "Required\nToo short\n". Invalid
     * JSON, or a value that is not an array, stops the walk and returns what was gathered so far,
     * which is empty for invalid JSON.
     */
    public String formatErrorList(String jsonData) {
        StringBuilder message = new StringBuilder();
        try {
            JSONObject obj = new JSONObject(jsonData);
            Iterator<?> keys = obj.keys();
            JSONArray messages;
            while (keys.hasNext()) {
                String key = (String) keys.next();

                // each value is read as a JSONArray of error messages
                messages = obj.getJSONArray(key);

                ArrayList<String> error = new ArrayList<>();

                for (int i = 0; i < messages.length(); i++) {
                    String s = messages.getString(i);
                    Log.i("Error response", s);
                    error.add(s);
                }

                for (int i = 0; i < error.size(); i++)
                    message.append(error.get(i)).append("\n");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message.toString();
    }

    /**
     * Expects a flat object such as {"detail":"Bad token","code":"x"} and joins the values, in key
     * iteration order, with newlines and no trailing one: "Bad token\nx". Any JSON error replaces
     * the whole result with the fixed retry message.
     */
    public String formatErrorMessage(String jsonData) {
        StringBuilder message = new StringBuilder();
        try {
            JSONObject obj = new JSONObject(jsonData);
            Iterator<?> keys = obj.keys();
            List<String> error = new ArrayList<>();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                error.add(obj.getString(key));
            }

            for (int i = 0; i < error.size(); i++) {
                if (i < error.size() - 1)
                    message.append(error.get(i)).append("\n");
                else
                    message.append(error.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "Something went wrong, please try again later";
        }
        return message.toString();
    }

    /**
     * All arguments must be non-null, and fields must hold at least one field because index 0 is
     * logged. Spinners go back to position 0, images go back to the placeholder, and the checkbox
     * is cleared.
     */
    void clearForm(List<MaterialEditText> fields, List<Spinner> spinners, List<ImageView> images, CheckBox checkBox) {
        Log.i("Form size", fields.size() + "");
        Log.i("Form item 1", fields.get(0) + "");

        for (int i = 0; i < fields.size(); i++)
            fields.get(i).setText("");

        for (int i = 0; i < spinners.size(); i++)
            spinners.get(i).setSelection(0);

        for (int i = 0; i < images.size(); i++)
            images.get(i).setImageResource(R.mipmap.default_placeholder);

        checkBox.setChecked(false);
    }

    /**
     * Empties every field in fields, sets rateField to "0", and leaves only activeBox checked.
     */
    void resetForm(List<MaterialEditText> fields, CheckBox activeBox, CheckBox smsVerificationBox, CheckBox posBox, MaterialEditText rateField)
    {
        for (int i = 0; i < fields.size(); i++)
            fields.get(i).setText("");

        // Set after the loop, so rateField ends at "0" even if it is also in fields.
        rateField.setText("0");

        activeBox.setChecked(true);
        smsVerificationBox.setChecked(false);
        posBox.setChecked(false);
    }

    public String getResourceString(int resId) {
        return context.getResources().getString(resId);
    }

    public String[] getResourceStringArray(int resId) {
        return context.getResources().getStringArray(resId);
    }

    public static void logDebug(String tag, String value) {
        // Logs at info level under the fixed tag Debug; the tag argument becomes part of the
        // message text, so filter logcat on Debug.
        Log.i("Debug", "**/|| " + tag + " ||** ------------------------------------" + value);
    }

    boolean isValidName(String name) {
        // find accepts a match anywhere, so "John Smith" and "x1 Ann Lee" pass while the single
        // word "Madonna" fails; only ASCII letters count.
        final Pattern NAME_ADDRESS = Pattern.compile("[a-zA-Z]+\\s[a-zA-Z\\s]+");
        return (NAME_ADDRESS.matcher(name).find());
    }

    /**
     * The dialog is built on the context argument, not the stored one, and its OK button closes it
     * through DialogDismissCallback.
     */
    public void showNetworkError(Context context) {
        new MaterialDialog.Builder(context)
                .title(R.string.network_error)
                .content(R.string.network_error_body)
                .positiveText(R.string.button_ok)
                .onPositive(DialogDismissCallback.getInstance())
                .show();
    }

    /**
     * Target of DialogDismissCallback; the pressed action is ignored.
     */
    static void dismissMaterialDialog(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
    }

    /**
     * Builds a full-screen crop dialog for the picture at uri. Images for R.id.llID and R.id.llApp
     * are scaled before cropping, and any other imageType leaves the crop view empty. Cancel
     * closes the dialog, Crop saves and previews the cropped part, and Skip previews the uncropped
     * picture.
     */
    void showCropDialog(final Context context,
                        final Uri uri,
                        final int imageType,
                        final android.widget.ImageView previewImageHolder) throws IOException {

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_crop_image);
        final CropImageView cropImageView = dialog.findViewById(R.id.CropImageView);

        if (imageType == R.id.llID) {

            try {
                URL url = new URL("file://" + uri.getPath());
                Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
                int height, width;
                // Width is capped at 1600 and the aspect ratio is kept: a 3200x2400 photo gives
                // ratio 0.5 and becomes 1600x1200, while a 1200x900 photo keeps its size.
                if (bmp.getWidth() > 1600) {
                    width = 1600;
                    double ratio = (double) 1600 / bmp.getWidth();
                    height = (int) (ratio * bmp.getHeight());
                } else {
                    width = bmp.getWidth();
                    height = bmp.getHeight();
                }
                cropImageView.setImageBitmap(Bitmap.createScaledBitmap(bmp, width, height, true));
            } catch (IOException e) {
                e.printStackTrace();
            }


        } else if (imageType == R.id.llApp) {

            try {
                URL url = new URL("file://" + uri.getPath());
                Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
                int height, width;
                if (bmp.getWidth() > 1600) {
                    width = 1600;
                    double ratio = (double) 1600 / bmp.getWidth();
                    height = (int) (ratio * bmp.getHeight());
                } else {
                    width = bmp.getWidth();
                    height = bmp.getHeight();
                }
                cropImageView.setImageBitmap(Bitmap.createScaledBitmap(bmp, width, height, true));
            } catch (IOException e) {
                e.printStackTrace();
            }


        }

        // The buttons are wired after show; they already exist because setContentView inflated the
        // layout.
        dialog.show();

        dialog.findViewById(R.id.btnCancel).setOnClickListener(DismissViewClickListener.create(dialog));
        dialog.findViewById(R.id.btnCrop).setOnClickListener(CropClickListener.create(this, cropImageView, imageType, dialog, previewImageHolder));
        dialog.findViewById(R.id.btnSkip).setOnClickListener(SkipClickListener.create(this, dialog, uri, previewImageHolder, imageType));
    }

    static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Saves first so the path is recorded, then closes the dialog and shows the crop. If saving
     * throws UnsupportedEncodingException, the dialog stays open and the preview is unchanged.
     */
    void applyCroppedImage(CropImageView cropImageView, int imageType, Dialog dialog, android.widget.ImageView previewImageHolder, View v) {
        croppedBitmap = cropImageView.getCroppedImage();
        try {
            saveCroppedImage(croppedBitmap, imageType);
            dialog.dismiss();
            previewImageHolder.setImageBitmap(croppedBitmap);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog and lets ImagePicker show the uncropped picture; the logs then show the ID
     * and app paths as ImagePicker holds them.
     */
    void useOriginalImage(Dialog dialog, Uri uri, android.widget.ImageView previewImageHolder, int imageType, View v) {
        dialog.dismiss();
        imagePaths.showCapturedImage(uri, previewImageHolder, imageType);

        logDebug("orgy ID path", imagePaths.idImagePath);
        logDebug("orgy App path", imagePaths.appImagePath);
    }


    /**
     * Writes the bitmap as a JPEG at quality 60 to <external storage>/<app name>/Cropped/<random
     * UUID>_cropped.jpg, so each crop gets a new file. The path is stored in ImagePicker and
     * AppSettings only for R.id.llID or R.id.llApp.
     */
    private void saveCroppedImage(Bitmap bitmap, int imageType) throws UnsupportedEncodingException {
        UUID nameSuffix = UUID.randomUUID();
        String name = nameSuffix + "_cropped.jpg";

        File file = null;
        boolean success = false;
        File folder = new File(Environment.getExternalStorageDirectory()
                + "/" + getResourceString(R.string.app_name) + "/Cropped");

        if (!folder.exists()) {
            success = folder.mkdirs();
        } else {
            success = true;
        }

        // If the folder could not be created, file stays null and nothing is written or recorded.
        if (success) {
            file = new File(folder, name);
        }

        if (file != null) {
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
                fOut.flush();
                fOut.close();
                logDebug("Cropped image path", file.getAbsolutePath());
                if (imageType == R.id.llID){
                    imagePaths.setIdImagePath(file.getAbsolutePath());
                    logDebug("cropped ID path", imagePaths.idImagePath);
                    com.fenbenor.easysim.Utils.AppSettings.setIdImagePath(file.getAbsolutePath());
                }
                else if(imageType == R.id.llApp){
                    imagePaths.setAppImagePath(file.getAbsolutePath());
                    logDebug("cropped App path", imagePaths.appImagePath);
                    com.fenbenor.easysim.Utils.AppSettings.setAppImagePath(file.getAbsolutePath());
                }

            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inclusive at both ends: isBetween(5, 5, 10) and isBetween(10, 5, 10) are both true. The Long
     * arguments are unboxed, so a null throws NullPointerException.
     */
    public boolean isBetween(Long targetValue, Long minValue, Long maxvalue) {
        return targetValue >= minValue && targetValue <= maxvalue;
    }

    /**
     * Changes both the JVM default locale and the resource configuration of the given context.
     */
    private void setLocale(Context context, String lang, String country) {
        Locale myLocale = new Locale(lang, country);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, null);
    }

    public void applyLanguage(Context context) {
        SharedPreferences sharedPreferences = getPreferences();
        // "NEPALI" selects ne_NP and "ENGLISH" selects en_UK; any other value, including the empty
        // default when the key is missing, keeps the current locale.
        String base_language = sharedPreferences.getString("LANGUAGE", "");
        if (base_language.equals("NEPALI"))
            setLocale(context, "ne", "NP");
        else if (base_language.equals("ENGLISH"))
            setLocale(context, "en", "UK");
    }

    /**
     * checkCallingOrSelfPermission also counts a permission held by an IPC caller, not only one
     * held by this app.
     */
    public boolean hasPermission(String permission) {
        return (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Below Android M, or when the permission is already granted, callback.onGranted runs at once.
     * Otherwise the callback is not called here. When shouldShowRequestPermissionRationale returns
     * false, the explanation dialog appears and its OK button requests the permission. When it
     * returns true, the request goes straight to the system. Either way the outcome reaches the
     * activity's onRequestPermissionsResult with code 0x7b.
     */
    public void requestPermission(Context context, Activity activity, String permission, String desc, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) { // Permission is not granted
                // Should we show an explanation?
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    showPermissionRationale(context, "Grant permission", desc, activity, permission);
                } else
                    activity.requestPermissions(new String[]{permission}, 0x7b);
            } else {
                // Permission has already been granted
                callback.onGranted();
            }
        } else
            callback.onGranted();
    }

    /**
     * Needs API 23 because its OK button leads to Activity.requestPermissions; requestPermission
     * only reaches it on M or newer.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showPermissionRationale(Context context, String title, String content, Activity activity, String permission) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.button_ok)
                .negativeText(R.string.button_cancel)
                .onPositive(PermissionGrantCallback.create(activity, permission))
                .onNegative(DialogCancelCallback.getInstance())
                .show();
    }

    /**
     * Dismisses first, then sends the same request code 0x7b as the direct path in
     * requestPermission, so the activity sees one code either way.
     */
    static void grantPermissionFromDialog(Activity activity, String permission, MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
        activity.requestPermissions(new String[]{permission}, 0x7b);
    }

    /**
     * Target of DialogCancelCallback; closes the dialog without requesting anything.
     */
    static void cancelDialog(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
    }

}
