/*
 * Drives the customer entry screens (AddCustomer, EditCustomer, AddImage, the Customer list and
 * PendingTask) the way a user would, against the local server. Each test then checks the dialogs
 * shown, what the server holds and the local Form rows. device() sets up granted permissions, a
 * camera activity that capture intents resolve to, and the Media content provider the pickers talk
 * to. The step helpers click views, feed activity results and idle the main looper. answer() waits
 * past progress dialogs before reading dialog text. Offline paths turn the connectivity shadow
 * off, send the form by SMS and deliver the short code's reply as a broadcast. Server facts are
 * read through server(), which uses the token stored by TestSupport.logIn.
 */
package com.fenbenor.easysim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.API.EasySimAPI;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.databaseModels.CurrentPage;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.model.ApplicationPage;
import com.fenbenor.easysim.model.Attachment;
import com.fenbenor.easysim.model.IdentityVerification;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.stream.IntStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Customer entry jobs as a user runs them against stubs/server: add a customer online (J7) or by SMS (J8),
 * edit one (J14), add its images (J16) and complete pending uploads (J17); and the form's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerEntryJobsTest {
    /**
     * Same scheme as in the backend test, but starting from 9840000000, a separate range.
     */
    private static long nextMobile = 9840000000L + new Random().nextInt(9_000_000);
    /**
     * Holds the network info saved when going offline, so online(..., true) can put it back.
     */
    private static NetworkInfo network;

    /** The device: a camera app, the media store it writes through, and the permissions the user grants. */
    @Before
    public void device() {
        // Grants camera and SMS permissions up front, so no permission prompt interrupts the
        // flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.SEND_SMS);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the app's camera intent resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(Media.class, "media");
        // The provider's fields are static and outlive a test, so pathless is reset here.
        Media.pathless = false;
    }

    @Test
    public void ntcCustomerWithCroppedImagesIsCreatedOnTheServerAndListed() throws Exception {
        AddCustomer add = openAddCustomer();
        String mobile = mobile();
        // Takes an ID photo and taps Crop; AppSettings then points at the cropped file.
        takePhoto(add, add.llID, R.id.btnCrop);
        String cropped = AppSettings.getIdImagePath();
        String gallery = pickFromGallery(add, add.llApp);
        typeMobile(add, mobile);
        assertNull(add.etMobile.getError());
        fill(add, "Ram Thapa");
        add.btnSubmit.performClick();
        // Dialog text reads as title, message and button labels separated by " | ".
        assertEquals("Success | Customer added successfully | OK", answer());

        ApplicationPage.Application created = onServer(mobile);
        assertEquals("Ram Thapa", created.getName());
        assertTrue(cropped.contains("/Cropped/"));
        // The server must serve exactly the bytes of the cropped file, and of the gallery file for
        // the application image.
        assertArrayEquals(Files.readAllBytes(Paths.get(cropped)), served(created.getIdentityImages().get(0).getImage()));
        assertArrayEquals(Files.readAllBytes(Paths.get(gallery)), served(created.getApplicationImages().get(0).getImage()));
        ok();
        // Dismissing the success dialog is expected to open a new AddCustomer for the next entry.
        assertEquals(AddCustomer.class, TestSupport.startNext().getClass());
        assertTrue(TestSupport.visibleText(customerRow(mobile)).contains("Ram Thapa | " + mobile));
    }

    @Test
    public void ncellCustomerIsSentWithItsDocumentDateOnceTheDateIsValid() throws Exception {
        AddCustomer add = openAddCustomer();
        String mobile = mobile();
        // Selects 1 minus the current position, which moves between positions 0 and 1 from either
        // start: 0 gives 1, and 1 gives 0.
        add.spTelecom.setSelection(1 - add.spTelecom.getSelectedItemPosition());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ncell", add.spTelecom.getSelectedItem());
        // The serial field is hidden once Ncell is chosen.
        assertEquals(View.GONE, add.llSerial.getVisibility());
        add.etMobile.setText(mobile);
        fill(add, "Sita Rai");
        add.spDateType.setSelection(1);
        // A month of 13 must stop the submit with "Invalid month"; after a valid date the server
        // stores both the date and its type.
        add.etDate.setText("2070-13-15");
        add.btnSubmit.performClick();
        TestSupport.until(() -> add.etDate.getError() != null);
        assertEquals("Invalid month", add.etDate.getError());

        add.etDate.setText("2070-01-15");
        add.btnSubmit.performClick();
        assertEquals("Success | Customer added successfully | OK", answer());
        ApplicationPage.Application created = onServer(mobile);
        assertEquals("Sita Rai", created.getName());
        assertEquals("2070-01-15 N", created.getIdentityIssuedOn() + " " + created.getIdentityDateType());
    }

    @Test
    public void formRefusesEmptyFieldsBadNamesATakenMobileAndWhatTheServerRefuses() throws Exception {
        AddCustomer add = openAddCustomer();
        // An empty submit must set field errors without sending anything.
        add.btnSubmit.performClick();
        TestSupport.until(() -> add.etMobile.getError() != null);
        assertEquals("This field is required", add.etFName.getError());

        String taken = mobile();
        // The number is first taken on the server, so the availability check on typing shows its
        // error.
        serverCustomer(taken);
        typeMobile(add, taken);
        assertEquals("Error : Customer with this mobile number already exists.", add.etMobile.getError());
        // A one-word name is refused on the phone with no dialog shown.
        fill(add, "Ram");
        add.btnSubmit.performClick();
        TestSupport.until(() -> add.etFName.getError() != null);
        assertEquals("Enter a valid name (first and last name)", add.etFName.getError());
        assertEquals("", TestSupport.dialogText());

        add.etFName.setText("Ram Thapa");
        // Ward "3a" passes the phone's checks but the server refuses it. The dialog shows
        // formatErrorList output, including the duplicate-mobile error.
        add.etPWard.setText("3a");
        add.btnSubmit.performClick();
        assertEquals("Error | A valid integer is required.\nCustomer with this mobile number already exists.\n | OK",
                answer());
    }

    @Test
    public void offlineFormGoesBySmsAndTheReplyCompletesTheSavedRow() throws Exception {
        AddCustomer add = openAddCustomer();
        String mobile = mobile();
        // The SMS text is the form's fields, one per line, in a fixed order that this assertion
        // pins.
        ShadowSmsManager.TextSmsParams sms = registerBySms(add, mobile);
        assertEquals("55555", sms.getDestinationAddress());
        assertEquals("SIM\n1\n" + mobile + "\n8977010000001\n1\nRam Thapa\nHari Thapa\nGopal Thapa\n1\n12-34-567\n3\n31\n"
                + "Baneshwor\n3\n3\n31\nBaneshwor\n3\n\n2", sms.getText());
        // Only the hint shows, so the form was cleared after sending.
        assertEquals("Mobile", TestSupport.visibleText(add.etMobile));
        Form saved = Form.findByMobile(mobile).get(0);
        // The saved row carries the dealer of the logged-in session and syncStatus 0 until a reply
        // arrives.
        assertEquals("Sita Rai 0", saved.dealer + " " + saved.syncStatus);
        registerBySms(add, mobile()); // the next customer goes before the first reply comes

        // Reply code "1" means accepted. The lines give the mobile, the server id and two
        // timestamps, and the row takes formStatus 3, that id and the second timestamp as
        // modifiedOn.
        reply(mobile + "\n42\n2024-01-01 10:00:00\n2024-01-01 10:05:00", "1");
        Form completed = Form.findByMobile(mobile).get(0);
        assertEquals("3 42 2024-01-01 10:05:00", completed.formStatus + " " + completed.customerId + " " + completed.modifiedOn);
        assertEquals("Customer added", ShadowToast.getTextOfLatestToast());
        assertEquals(Customer.class.getName(), nextScreen());
        assertNull(nextStarted()); // the reply is handled once
    }

    @Test
    public void editedCustomerIsUpdatedOnTheServer() throws Exception {
        String mobile = mobile();
        EditCustomer edit = fromCustomerList(mobile, R.id.llEdit);
        edit.etFName.setText("Shyam Thapa");
        edit.etPWard.setText("3a");
        edit.btnSubmit.performClick();
        // The server refuses ward "3a"; the fields stay filled, so the form can be corrected and
        // sent again.
        assertEquals("Error | A valid integer is required.\n | OK", answer());
        ok();
        edit.etPWard.setText("3");
        Media.pathless = true; // a gallery app that hands over the picture, not its path
        String photo = pickFromGallery(edit, edit.llID);
        edit.btnSubmit.performClick();
        assertEquals("Success | Customer updated successfully | OK", answer());
        ApplicationPage.Application updated = onServer(mobile);
        // The edit keeps the municipality values the server customer was created with (12).
        assertEquals("Shyam Thapa 12 12", updated.getName() + " " + updated.getVdcMuni() + " " + updated.getCvdcMuni());
        assertArrayEquals(Files.readAllBytes(Paths.get(photo)), served(updated.getIdentityImages().get(0).getImage()));
        assertEquals("Shyam Thapa", Form.findByMobile(mobile).get(0).fullName);
        ok();
        assertEquals(Customer.class.getName(), nextScreen());
    }

    @Test
    public void customerRefusedBySmsIsCreatedWhenEditedOnline() throws Exception {
        AddCustomer add = openAddCustomer();
        String mobile = mobile();
        takePhoto(add, add.llID, R.id.btnSkip);
        registerBySms(add, mobile);
        // Reply code "0" is a refusal: its text is toasted, no success toast appears, and the row
        // gets formStatus 4.
        reply(mobile + "\nSerial number is invalid", "0");
        assertTrue(ShadowToast.showedToast("Serial number is invalid"));
        assertFalse(ShadowToast.showedToast("Customer added"));
        assertEquals(4, (int) Form.findByMobile(mobile).get(0).formStatus);
        // Back online, submitPending opens the row from the Pending tab, re-enters the mobile and
        // submits. The customer is created, and the row gets the server id and status 3.
        online(add, true);

        submitPending(mobile);
        assertEquals("Success | Customer added successfully | OK", answer());
        ApplicationPage.Application created = onServer(mobile);
        Form form = Form.findByMobile(mobile).get(0);
        assertEquals(created.getId() + " 3", form.customerId + " " + form.formStatus);
        // Media.file is the path the camera was asked to write, so the photo taken before the SMS
        // is the one uploaded.
        assertArrayEquals(Files.readAllBytes(Paths.get(Media.file)), served(created.getIdentityImages().get(0).getImage()));
    }

    @Test
    public void ncellCustomerRefusedBySmsIsCreatedWhenEditedOnline() throws Exception {
        AddCustomer add = openAddCustomer();
        String mobile = mobile();
        // Switches to Ncell and sets the document date, which the Ncell form needs before it can
        // go by SMS.
        add.spTelecom.setSelection(1 - add.spTelecom.getSelectedItemPosition());
        add.etDate.setText("2070-01-15");
        registerBySms(add, mobile);
        reply(mobile + "\nName does not match the document", "0");
        online(add, true);

        submitPending(mobile);
        assertEquals("Success | Customer added successfully | OK", answer());
        Form form = Form.findByMobile(mobile).get(0);
        assertEquals(onServer(mobile).getId() + " 3", form.customerId + " " + form.formStatus);
    }

    @Test
    public void refusedCustomerSentAgainBySmsKeepsThePhotoPickedForIt() throws Exception {
        AddCustomer add = openAddCustomer();
        String mobile = mobile();
        registerBySms(add, mobile);
        reply(mobile + "\nSerial number is invalid", "0");

        // The device is still offline here, so submitting the edit offers SMS again.
        EditCustomer edit = openPending(mobile);
        edit.etMobile.setText(mobile);
        takePhoto(edit, edit.llID, R.id.btnSkip);
        edit.btnSubmit.performClick();
        assertEquals("No Internet | No internet connection. Do you want to send this by SMS? | CANCEL | OK", answer());
        ok();
        Form form = Form.findByMobile(mobile).get(0);
        // Image status 1 with the photo just taken as the local path: the resent row keeps the new
        // photo for later upload.
        assertEquals("1 " + AppSettings.getIdImagePath(), form.idImageStatus + " " + form.localIdImage);
    }

    @Test
    public void addedImageReplacesTheCustomersPendingImageAndTheImageStatusChanges() throws Exception {
        AddImage.appUploadStatus = 0; // as in a newly started app
        TestSupport.logIn();
        String mobile = mobile();
        File old = new File(RuntimeEnvironment.getApplication().getFilesDir(), "old.jpg");
        Files.write(old.toPath(), "the customer's first photo".getBytes());
        // the application form is on the server, the first ID photo still waits on the phone
        answeredBySms(mobile, 3, serverCustomer(mobile, old).getId(), old.getPath(), null);
        customerRow(mobile).findViewById(R.id.llAddImage).performClick();
        AddImage addImage = TestSupport.startNext();
        takePhoto(addImage, addImage.llID, R.id.btnSkip);
        addImage.btnAdd.performClick();
        assertEquals("Success | Image added successfully | OK", answer());
        Form form = Form.findByMobile(mobile).get(0);
        // After the add both image statuses are 2, and the row's idImage is the server path of the
        // new photo.
        assertEquals("2 2", form.idImageStatus + " " + form.appImageStatus);
        assertArrayEquals(Files.readAllBytes(Paths.get(Media.file)), served(form.idImage));
    }

    @Test
    public void aLostConnectionShowsAnErrorAndTheScreenStays() throws Exception {
        String mobile = mobile();
        AddImage addImage = fromCustomerList(mobile, R.id.llAddImage);
        pickFromGallery(addImage, addImage.llApp);
        addImage.btnAdd.performClick();
        // Polls Robolectric's log, for up to 3000 times 10 ms, for Retrofit's response line for
        // the image upload. Only then is the server stopped, so the following calls find it
        // unreachable.
        for (int i = 0; i < 3000 && ShadowLog.getLogs().stream().noneMatch(l -> l.msg.startsWith("<--- HTTP") && l.msg.contains("/api/application-image/")); i++)
            Thread.sleep(10); // until the upload is answered; its callback waits for the main looper
        TestSupport.server().stop();
        assertEquals("Error | Connection failed. Please try again. | OK", answer());
        ok();

        AppSettings.setCallingScreen("Customer"); // its Edit button, as the list's row opens it
        EditCustomer edit = Robolectric.buildActivity(EditCustomer.class).setup().get();
        edit.btnSubmit.performClick();
        assertEquals("Error | Connection failed. Please try again. | OK", answer());
        ok();
        pickFromGallery(edit, edit.llApp);
        edit.btnSubmit.performClick();
        // With a picked image, the failed submit is expected to end with appImageStatus 3 and no
        // dialog showing.
        TestSupport.until(() -> EditCustomer.appImageStatus == 3 && TestSupport.dialogText().isEmpty());
    }

    @Test
    public void completeFormsUploadsThePendingImagesOfSubmittedForms() throws Exception {
        TestSupport.logIn();
        String[] m = {mobile(), mobile(), mobile(), mobile()};
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Three real JPEGs. The fourth form's path names a file that is never written.
        String photo = jpeg(new File(dir, "id.jpg")), app = jpeg(new File(dir, "app.jpg")), id3 = jpeg(new File(dir, "id3.jpg"));
        answeredBySms(m[0], 3, serverCustomer(m[0]).getId(), photo, null);
        answeredBySms(m[1], 3, serverCustomer(m[1]).getId(), null, app);
        answeredBySms(m[2], 3, serverCustomer(m[2]).getId(), id3, null);
        answeredBySms(m[3], 3, serverCustomer(m[3]).getId(), dir + "/deleted.jpg", null); // its photo is gone
        String refused = mobile();
        // A refused row (4) with a pending photo must be neither uploaded nor listed.
        answeredBySms(refused, 4, null, photo, null);
        Customer list = customers(m[0]);
        // The menu action uploads pending images of accepted rows; the wait ends when its progress
        // dialog closes.
        shadowOf(list).clickMenuItem(R.id.action_autoComplete);
        TestSupport.until(() -> !list.completeFormsDialog.isShowing());
        assertArrayEquals(Files.readAllBytes(Paths.get(photo)), served(onServer(m[0]).getIdentityImages().get(0).getImage()));
        assertArrayEquals(Files.readAllBytes(Paths.get(app)), served(onServer(m[1]).getApplicationImages().get(0).getImage()));
        assertArrayEquals(Files.readAllBytes(Paths.get(id3)), served(onServer(m[2]).getIdentityImages().get(0).getImage()));
        Form second = Form.findByMobile(m[1]).get(0);
        // The second form had only an application photo: ID status 0 (none) and application status
        // 2 (uploaded).
        assertEquals("0 2", second.idImageStatus + " " + second.appImageStatus);

        String later = mobile(); // run again for a form answered since
        answeredBySms(later, 3, serverCustomer(later).getId(), photo, null);
        shadowOf(list).clickMenuItem(R.id.action_autoComplete);
        // Running the action again must also complete a form added after the first run.
        TestSupport.until(() -> Form.findByMobile(later).get(0).idImageStatus == 2 && !list.completeFormsDialog.isShowing());
        assertEquals(1, (int) Form.findByMobile(refused).get(0).idImageStatus); // not submitted: not completed, nor listed
        assertTrue(list.forms.stream().anyMatch(f -> m[0].equals(f.mobileNumber)) && list.forms.stream().noneMatch(f -> refused.equals(f.mobileNumber)));
    }

    /** A row as an SMS reply leaves it (3 accepted, 4 refused), its photos (or null) still on the phone. */
    private static void answeredBySms(String mobile, int status, Integer customerId, String idPhoto, String appPhoto) {
        Form form = new Form();
        form.mobileNumber = mobile;
        form.formStatus = status;
        form.customerId = customerId;
        // Chained assignment sets both telecom and customerStatus to 1.
        form.telecom = form.customerStatus = 1;
        // 0 means no photo and 1 means waiting on the phone; the tests read 2 as uploaded.
        form.idImageStatus = idPhoto == null ? 0 : 1;
        form.appImageStatus = appPhoto == null ? 0 : 1;
        form.localIdImage = idPhoto;
        form.localAppImage = appPhoto;
        form.save();
    }

    // ---- the user's steps

    private static AddCustomer openAddCustomer() {
        Dashboard dashboard = (Dashboard) TestSupport.logIn();
        dashboard.btnAdd.performClick();
        // Idles half a second of main-looper time, so work the click posted with a delay runs
        // before the started activity is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return TestSupport.startNext();
    }

    /** Fills the rest of the NTC form with one customer's details; the current address is "same as above". */
    private static void fill(AddCustomer add, String name) {
        add.etSerial.setText("8977010000001");
        add.etFName.setText(name);
        add.etFaName.setText("Hari Thapa");
        add.etGName.setText("Gopal Thapa");
        add.etIdNo.setText("12-34-567");
        add.etPTole.setText("Baneshwor");
        add.etPWard.setText("3");
        // Idles 200 ms so the work the checkbox and text changes posted runs before the caller
        // submits.
        add.cbSAA.setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Types the mobile number's last key and waits for the availability check. */
    private static void typeMobile(AddCustomer add, String mobile) {
        add.etMobile.setText(mobile);
        // The key-up event after setText is what starts the availability check; the wait ends when
        // its progress indicator is hidden.
        add.etMobile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
        TestSupport.until(() -> add.pbcMobile.getVisibility() == View.GONE);
    }

    /** Offline, submits the form, accepts sending it by SMS, and reports the SMS sent. */
    private static ShadowSmsManager.TextSmsParams registerBySms(AddCustomer add, String mobile) throws Exception {
        // Goes offline before filling, so the submit offers SMS instead of calling the server.
        online(add, false);
        add.etMobile.setText(mobile);
        fill(add, "Ram Thapa");
        add.btnSubmit.performClick();
        assertEquals("No Internet | No internet connection. Do you want to send this by SMS? | CANCEL | OK", answer());
        ok();
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        // Fires the SMS's sent intent with RESULT_OK, as the radio reports a successful send, then
        // idles so the app handles it.
        sms.getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        return sms;
    }

    /** The short code's reply, as the app's SMS receiver hands it on. */
    private static void reply(String lines, String code) {
        // The reply goes to the app's own package as a broadcast. GETMSG holds the code on the
        // first line, followed by the reply lines.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("SmsMessage.intent1.MAIN")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("SENDER", "55555").putExtra("GETMSG", code + "\n" + lines));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void online(Context context, boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline saves the active network info and going online puts it back, so each
        // online(..., true) needs an earlier online(..., false).
        network = online ? network : manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /** The camera writes the file the media store scanned for it; the crop dialog's button is then tapped. */
    private static void takePhoto(Activity screen, View slot, int button) throws IOException {
        slot.performClick();
        // The slot click starts an activity for result; its intent is used to deliver the answer.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Writes a JPEG at the path the app passed to Media.call, then answers RESULT_OK with no
        // data, as a camera writing to a given output does.
        jpeg(new File(Media.file));
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Taps the crop dialog's button, Crop or Skip, as the caller chose.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** The gallery returns a media store Uri of a photo in the app's files. */
    private static String pickFromGallery(Activity screen, View slot) throws IOException {
        slot.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Sets Media.file to the picked file, so a query reports its path unless pathless is set.
        Media.file = jpeg(new File(screen.getFilesDir(), "gallery.jpg"));
        Uri picked = Uri.parse("content://media/external/images/media/8");
        // Registering the stream lets the app read the picked Uri through the content resolver,
        // which it has to do when Media gives no path.
        shadowOf(screen.getApplication().getContentResolver()).registerInputStream(picked, new FileInputStream(Media.file));
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        return Media.file;
    }

    /** What the dialog shows once the work behind its progress dialog is done. */
    private static String answer() {
        // Waits for dialog text that does not end in "Please wait...", meaning the progress dialog
        // has given way to the result.
        TestSupport.until(() -> !TestSupport.dialogText().isEmpty() && !TestSupport.dialogText().endsWith("Please wait..."));
        return TestSupport.dialogText();
    }

    /**
     * Taps the positive button of the latest dialog, which must be a MaterialDialog.
     */
    private static void ok() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String nextScreen() {
        return nextStarted().getComponent().getClassName();
    }

    private static Intent nextStarted() {
        // Pops the next started activity from the application's queue; it is null when none was
        // started, which the SMS test checks.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the row of the Pending tab in EditCustomer; a refused row asks for its mobile again. */
    private static EditCustomer openPending(String mobile) {
        ViewGroup pending = Robolectric.buildActivity(PendingTask.class).setup().get().findViewById(R.id.rvPendingCustomerList);
        TestSupport.until(() -> TestSupport.visibleText(pending).contains(mobile));
        row(pending, mobile).findViewById(R.id.llEdit).performClick();
        EditCustomer edit = TestSupport.startNext();
        // A refused row opens with an empty mobile field showing only its hint, so callers type
        // the number again.
        assertEquals("Mobile", TestSupport.visibleText(edit.etMobile));
        return edit;
    }

    private static void submitPending(String mobile) {
        EditCustomer edit = openPending(mobile);
        edit.etMobile.setText(mobile);
        edit.btnSubmit.performClick();
    }

    /** Opens the customer list as the drawer does, once it shows the mobile number. */
    private static Customer customers(String mobile) {
        boolean fetches = Form.findSyncedSubmitted().isEmpty(); // then the list's callback writes CurrentPage when done
        Customer list = Robolectric.buildActivity(Customer.class).setup().get();
        int[] at = {-1};
        // Waits for the adapter, for CurrentPage when a fetch was expected, and for the mobile's
        // index in forms. at[0] carries that index out of the lambda.
        TestSupport.until(() -> list.rvCustomerList.getAdapter() != null && !(fetches && CurrentPage.findAll().isEmpty()) && (at[0] = IntStream.range(0, list.forms.size())
                .filter(i -> mobile.equals(list.forms.get(i).mobileNumber)).findFirst().orElse(-1)) >= 0);
        // Scrolls so the row is bound to a child view before it is searched.
        list.rvCustomerList.scrollToPosition(at[0]);
        TestSupport.until(() -> TestSupport.visibleText(list.rvCustomerList).contains(mobile));
        return list;
    }

    private static View customerRow(String mobile) {
        return row(customers(mobile).rvCustomerList, mobile);
    }

    /** Logs in, has the customer on the server, and opens the screen its row's button opens. */
    private static <T extends Activity> T fromCustomerList(String mobile, int button) {
        TestSupport.logIn();
        serverCustomer(mobile);
        customerRow(mobile).findViewById(button).performClick();
        return TestSupport.startNext();
    }

    private static View row(ViewGroup list, String mobile) {
        // Scans the list's current child views, which after scrolling include the row with the
        // mobile.
        for (int i = 0; ; i++)
            if (TestSupport.visibleText(list.getChildAt(i)).contains(mobile)) return list.getChildAt(i);
    }

    // ---- the server and the files

    private static String mobile() {
        return String.valueOf(nextMobile++);
    }

    private static String jpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 bitmap compressed as JPEG at quality 90, so the app's image decoding and
            // cropping get a real image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private static byte[] served(String path) throws IOException {
        String base = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        // A plain GET of the base URL joined to the relative path, with no token.
        return new OkHttpClient().newCall(new Request.Builder().url(base + path).build()).execute().body().bytes();
    }

    /** A customer of the logged-in dealer, in Kirtipur, with the given application photos. */
    private static IdentityVerification serverCustomer(String mobile, File... appPhoto) {
        ArrayList<Integer> ids = new ArrayList<>();
        // Each application photo is uploaded first, and its attachment id goes into the request's
        // application-image list.
        for (File photo : appPhoto)
            ids.add(CustomerEntryJobsTest.<Attachment>server((api, token, cb) -> api.uploadAppImage(token,
                    new TypedFile("image/jpeg", photo), "form-data", photo.getName(), "image/jpeg", cb)).getId());
        // No ID images, and municipality 12 in both address blocks, which the edit test expects to
        // survive.
        return server((api, token, cb) -> api.addNtcCustomer(token, new CustomerRequest(null, ids, "dealer", mobile,
                "8977010000001", "Ram Thapa", "Hari Thapa", "Gopal Thapa", "12-34-567", "Baneshwor", "3", "Baneshwor", "3",
                "", false, false, 1, 1, 1, 1, 12, 1, 12), cb));
    }

    private static ApplicationPage.Application onServer(String mobile) {
        ApplicationPage page = server((api, token, cb) -> api.listCustomer(token, "True", "200", "1", "asc", cb));
        // Looks only at the first 200 customers; get() throws NoSuchElementException when the
        // mobile is not among them.
        return page.getData().stream().filter(c -> String.valueOf(c.getMobile()).equals(mobile)).findFirst().get();
    }

    private interface Call<T> {
        /**
         * Lets server() supply the api and the token, so callers pass only the call itself.
         */
        void on(EasySimAPI api, String token, Callback<T> callback);
    }

    /** One call with the logged-in dealer's token; waits on the main looper for its answer. */
    @SuppressWarnings("unchecked")
    private static <T> T server(Call<T> call) {
        // A fresh helper per call. The token is read from preferences as login stored it, or an
        // empty string when absent.
        AppHelper helper = new AppHelper(RuntimeEnvironment.getApplication());
        helper.initApi(helper.getResourceString(R.string.base_url));
        Object[] answer = new Object[1];
        call.on(helper.api, "Token " + helper.getPreferences().getString("TOKEN", ""), new Callback<T>() {
            @Override public void success(T body, Response response) { answer[0] = body; }
            @Override public void failure(RetrofitError error) { answer[0] = error; }
        });
        // A failure stores the RetrofitError itself, so a caller expecting a body gets a
        // ClassCastException where it uses the result.
        TestSupport.until(() -> answer[0] != null);
        return (T) answer[0];
    }

    /** The device's media store as far as the pickers need it: the file it scanned for the camera, or the picked one. */
    public static class Media extends ContentProvider {
        /**
         * The path from the last call(), or the file pickFromGallery set; static so the provider
         * and the test share it.
         */
        static String file;
        static boolean pathless;

        /**
         * Records the path the app asks for and answers with a media Uri in EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            file = path;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
            return out;
        }

        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // When pathless, the cursor has only a display-name column, so the app cannot get a
            // file path. Otherwise it answers one row whose single value is file.
            MatrixCursor row = new MatrixCursor(pathless ? new String[]{MediaStore.Images.Media.DISPLAY_NAME} : columns);
            row.addRow(new Object[]{pathless ? "photo.jpg" : file});
            return row;
        }

        /**
         * onCreate returns true so the provider is usable; the remaining operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }
}
