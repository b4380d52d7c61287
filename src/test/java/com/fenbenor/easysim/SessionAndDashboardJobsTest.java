/*
 * Each test drives the app's own Activities under Robolectric against a stub server that is
 * reseeded for that test: it types into fields, clicks, presses dialog buttons and follows each
 * started Activity with TestSupport.startNext. Background work posts back to the paused main
 * looper, so the helpers idle that looper before reading what a screen, drawer header or dialog
 * shows through TestSupport.visibleText. The call helper acts as another user on the same server,
 * adding customers, approving them or transferring balance, before the app reads the result.
 * Shared preferences and the stored tables are read directly to check what the app kept.
 */
package com.fenbenor.easysim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.SmsManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.API.EasySimAPI;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.NotificationDB;
import com.fenbenor.easysim.databaseModels.SimRangeDB;
import com.fenbenor.easysim.databaseModels.Statistics;
import com.fenbenor.easysim.databaseModels.Telecom;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.model.AuthToken;
import com.fenbenor.easysim.model.Balance;
import com.fenbenor.easysim.model.IdentityVerification;
import com.fenbenor.easysim.server.EasySimServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Jobs J1-J3, J39, J41, J42 (start, log in, inquiry, language, log out, exit) and J4-J6, J29, J30 (dashboard
 * statistics and filter, background pulls, drawer sync, balance by SMS), run as a user runs them against a
 * freshly seeded stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionAndDashboardJobsTest {
    /**
     * Built on each test's own Application; the tests seed and check session keys such as TOKEN,
     * USERID and LANGUAGE through its preferences.
     */
    private final AppHelper helper = new AppHelper(RuntimeEnvironment.getApplication());
    private final SharedPreferences preferences = helper.getPreferences();
    /**
     * Set in freshServer and used by call and token, so each test talks to the freshly seeded
     * server.
     */
    private EasySimAPI api;

    @Before
    public void freshServer() {
        // server() reseeds only once per test Application, then starts the server, so every test
        // begins from the same data.
        TestSupport.server();
        helper.initApi(helper.getResourceString(R.string.base_url));
        // Read only after initApi, since that call is what sets helper.api.
        api = helper.api;
    }

    // ---- J1, J2, J3, J39, J41, J42

    @Test
    public void splashResetsAnOldSessionOnceAndAppliesTheSavedLanguage() {
        // A stored token plus a stored User stand for a session left from before; Splash must
        // clear both.
        preferences.edit().putString("TOKEN", "old").putString("LANGUAGE", "NEPALI").apply();
        new User().save();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The saved NEPALI value must become the ne_NP locale on Splash's resources.
        assertEquals(new Locale("ne", "NP"), splash.getResources().getConfiguration().locale);
        assertEquals(Login.class, TestSupport.startNext().getClass());
        assertFalse(preferences.contains("TOKEN"));
        // The reset leaves this key behind; the log-out test presets it so its Splash start does
        // not reset again.
        assertTrue(preferences.contains("NEWFORCELOGOUT7"));
        assertTrue(User.getAllUsers().isEmpty());
    }

    @Test
    public void logInStoresTheSessionAndTheDrawerShowsTheUser() {
        Activity dashboard = TestSupport.logIn();
        assertEquals(Dashboard.class, dashboard.getClass());
        // Visible header texts joined by " | ": initials, full name and balance.
        assertEquals("SR | Sita Rai | 1000.00", header(dashboard));
        // USERID, DEALERID and FULLNAME joined by spaces, so one assertion checks all three keys.
        assertEquals("dealer 2 Sita Rai", preferences.getString("USERID", "") + " " + preferences.getString("DEALERID", "")
                + " " + preferences.getString("FULLNAME", ""));
        assertEquals("NTC", Telecom.findAll().get(0).telecomName);
        // the token the server issued is the one the app keeps
        Balance balance = call(cb -> api.getCurrentBalance("Token " + preferences.getString("TOKEN", ""), cb));
        // The stored token is sent with the "Token " prefix; if it were not the issued one, call()
        // would fail on the RetrofitError.
        assertEquals("1000.00", balance.getBalance());
    }

    @Test
    public void loginRefusesAnEmptyFieldAWrongPasswordAndNoNetwork() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.etUsername.setText("dealer");
        // Only the username is filled, so the password check must fail.
        click(login.btnLogin);
        // The form check finishes off the main thread, so the error appears only after the looper
        // runs what it posts.
        TestSupport.until(() -> login.etPassword.getError() != null);
        assertEquals("This field is required", String.valueOf(login.etPassword.getError()));
        // A missing field shows only the field error; dialogText returns "" when no dialog is
        // showing.
        assertEquals("", TestSupport.dialogText());

        login.etPassword.setText("dealer9999");
        click(login.btnLogin);
        // The server's message keeps its trailing newline in the dialog text.
        assertEquals("Error | Unable to log in with provided credentials.\n | OK", dialog("Error"));

        // A null active network is what the app sees as offline.
        offline();
        login.etPassword.setText("dealer1234");
        click(login.btnLogin);
        assertEquals("Network Error | Please check your internet connection | OK", dialog("Network Error"));
        // Neither a failed log-in nor an offline one may store a token or open another screen.
        assertFalse(preferences.contains("TOKEN"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void inquiryFromLoginValidatesThenPostsWithTheCsrfTokenAndReturnsToLogin() throws Exception {
        Inquiry inquiry = openInquiry();
        // A five-digit number and an email with no domain must each fail, and both errors show
        // together.
        inquiry.etPhone.setText("12345");
        inquiry.etEmail.setText("hari@");
        click(inquiry.btnSubmit);
        TestSupport.until(() -> inquiry.etEmail.getError() != null);
        assertEquals("Invalid mobile number | Invalid email", inquiry.etPhone.getError() + " | " + inquiry.etEmail.getError());

        inquiry.etPhone.setText("9841234567");
        // An empty email is accepted; only a malformed one is refused.
        inquiry.etEmail.setText("");
        click(inquiry.btnSubmit);
        assertEquals("Success | Submitted successfully | OK", dialog("Success"));
        // Empty fields show their hints, so after success the name, title and message are cleared
        // while the phone number stays.
        assertEquals("EasySim | Name | 9841234567 | Email | Title | Message | Submit", screen(inquiry));
        List<?> inquiries = TestSupport.server().inquiries();
        // The server stores the posted body as JSON: the phone goes as a number and the empty
        // email as "".
        assertTrue(inquiries.get(0).toString().startsWith("{\"name\":\"Hari Thapa\",\"phone\":9841234567,\"email\":\"\","
                + "\"title\":\"SIM cards\",\"description\":\"Ten SIMs for my shop\""));

        press(DialogAction.POSITIVE);
        assertEquals(Login.class, TestSupport.startNext().getClass());
    }

    @Test
    public void inquiryOfflineOrWithoutACsrfTokenSaysSoAndFailsBackToLogin() {
        Inquiry inquiry = openInquiry();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after the offline step.
        NetworkInfo connected = network.getActiveNetworkInfo();
        offline();
        click(inquiry.btnSubmit);
        assertEquals("Network Error | Please check your internet connection | OK", dialog("Network Error"));

        shadowOf(network).setActiveNetworkInfo(connected);
        List<Runnable> background = new ArrayList<>(); // the token comes, then the server is gone when the inquiry is posted
        // AsyncTask work is queued here instead of run, so the test can run the form check and the
        // token fetch one at a time and stop the server between them.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        click(inquiry.btnSubmit);
        background.remove(0).run(); // the form check
        shadowOf(Looper.getMainLooper()).idle();
        background.remove(0).run(); // the token
        // The token has arrived but the post then finds no server, which must give the submission
        // failure.
        TestSupport.server().stop();
        assertEquals("Error | Submission failed | OK", dialog("Error"));
        assertEquals("Ten SIMs for my shop", inquiry.etMessage.getText().toString()); // the form stays to send again
        // From here AsyncTasks run normally again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        press(DialogAction.POSITIVE);
        // Network is back but the server is still stopped, so this attempt fails at the request
        // itself.
        click(inquiry.btnSubmit);
        dialog("Network Error | Request failed");
        press(DialogAction.POSITIVE);
        assertEquals(Login.class, TestSupport.startNext().getClass());
        // Restarts the server without reseeding, because the Application is the same one seededFor
        // holds.
        TestSupport.server();
    }

    @Test
    public void settingsSavesTheLanguageThatTheNextScreenShows() {
        drawer(TestSupport.logIn(), R.id.nav_settings);
        Settings settings = TestSupport.startNext();
        click(settings.btnSave); // no language stored or chosen yet: nothing is saved, the screen stays
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Choosing Nepali and saving must store NEPALI and open the Dashboard in that locale.
        settings.rbNep.setChecked(true);
        click(settings.btnSave);
        Activity next = TestSupport.startNext();
        assertEquals(Dashboard.class, next.getClass());
        assertEquals("NEPALI", preferences.getString("LANGUAGE", ""));
        assertEquals(new Locale("ne", "NP"), next.getResources().getConfiguration().locale);
        next.onBackPressed();
        // The exit dialog now comes from the Nepali resources.
        assertEquals("के तपाईं बाहिर निस्कन चाहनुहुन्छ? | रद्द गर्नुहोस् | ठीक छ", TestSupport.dialogText());
        press(DialogAction.NEGATIVE);

        drawer(next, R.id.nav_settings);
        settings = TestSupport.startNext();
        // Reopened Settings shows the stored language as checked.
        assertTrue(settings.rbNep.isChecked());
        settings.rbEng.setChecked(true);
        click(settings.btnSave);
        Activity english = TestSupport.startNext();
        assertEquals("en", english.getResources().getConfiguration().locale.getLanguage());
        assertEquals("ENGLISH", preferences.getString("LANGUAGE", ""));
        english.onBackPressed();
        assertEquals("Do you want to exit? | CANCEL | OK", TestSupport.dialogText());
    }

    @Test
    public void logOutFromTheDrawerClearsTheSessionAndSplashThenOpensLogin() {
        // Preset so the Splash start at the end opens Login without repeating the first-start
        // reset.
        preferences.edit().putString("NEWFORCELOGOUT7", "true").apply();
        Activity dashboard = TestSupport.logIn();
        drawer(dashboard, R.id.nav_logout);
        assertEquals("Do you want to log out? | CANCEL | OK", TestSupport.dialogText());
        press(DialogAction.POSITIVE);
        // Log-out posts its work with a short delay; later() runs it.
        later();
        assertEquals(Login.class, TestSupport.startNext().getClass());
        assertTrue(dashboard.isFinishing());
        assertFalse(preferences.contains("TOKEN") || preferences.contains("USERID"));
        // Log-out empties both the user and telecom tables along with the session keys.
        assertTrue(User.getAllUsers().isEmpty() && Telecom.findAll().isEmpty());

        // With no token left, Splash must route to Login.
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(Login.class, TestSupport.startNext().getClass());
    }

    @Test
    public void backOnDashboardAsksBeforeExiting() {
        Activity dashboard = TestSupport.logIn();
        dashboard.onBackPressed();
        assertEquals("Do you want to exit? | CANCEL | OK", TestSupport.dialogText());
        press(DialogAction.NEGATIVE);
        // Cancel must leave the dashboard running even after delayed posts have run.
        later();
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        press(DialogAction.POSITIVE);
        later();
        assertTrue(dashboard.isFinishing());
    }

    // ---- J4, J5, J6, J29, J30

    @Test
    public void swipeToRefreshShowsTheStatisticsTheServerCounts() throws Exception {
        // Acts as the dealer through the API to create customers before the app looks.
        String dealer = token("dealer", "dealer1234");
        customer(dealer, "9841000001", "8977001", 1);
        // The second customer has no serial and a different telecom than the first.
        customer(dealer, "9801000002", "", 2);
        Dashboard dashboard = (Dashboard) TestSupport.logIn();
        // Before any refresh only the title shows: no figures are stored yet.
        assertEquals("EasySim", screen(dashboard));
        refresh(dashboard);
        // Refresh reopens the dashboard as a new screen, which shows the stored figures.
        Activity next = TestSupport.startNext();
        // HCS, SCS, fined, disapproved, approved, activated, pending, total, used
        assertEquals("EasySim | 0 | 0 | 0 | 0 | 0 | 0 | 2 | 2 | 1", screen(next));
        // A refresh stores exactly two statistics rows.
        assertEquals(2, Statistics.findAll().size());
    }

    @Test
    public void filterPanelFiltersTheStatisticsByTelecomAndByDealer() throws Exception {
        String dealer = token("dealer", "dealer1234"), agent = token("agent", "agent1234");
        customer(dealer, "9841000001", "8977001", 1);
        customer(dealer, "9801000002", "", 2);
        // The agent adds a customer of its own and approves it, so the agent's figures gain an
        // approved entry.
        IdentityVerification own = customer(agent, "9841000003", "", 1);
        call(cb -> api.approveCustomer(agent, String.valueOf(own.getId()), cb));
        Dashboard first = TestSupport.logIn("agent", "agent1234");
        // A synced dealer form stored locally gives the dealer filter an entry to pick below.
        DealerForm synced = new DealerForm();
        synced.dealerId = 2;
        synced.dealerUsername = "dealer";
        synced.dealerFormStatus = 3;
        synced.dealerSynced = 1;
        synced.save();
        refresh(first);
        Dashboard dashboard = TestSupport.startNext();
        // As agent: approved 1, pending 2, total 3, used 1 (the one customer with a serial).
        assertEquals("EasySim | 0 | 0 | 0 | 0 | 1 | 0 | 2 | 3 | 1", screen(dashboard));

        shadowOf(dashboard).clickMenuItem(R.id.action_my_list);
        assertEquals(View.VISIBLE, dashboard.llControls.getVisibility());
        // Filtering on the second telecom drops the dealer's telecom-2 customer: pending 2 becomes
        // 1 and total 3 becomes 2.
        dashboard.spTelecom.setSelection(1);
        click(dashboard.btnOk);
        assertEquals("EasySim | 0 | 0 | 0 | 0 | 1 | 0 | 1 | 2 | 1", screen(dashboard));

        shadowOf(dashboard).clickMenuItem(R.id.action_my_list);
        dashboard.spTelecom.setSelection(0);
        // Picking a dealer fetches that dealer's figures from the server, so the test waits for
        // the refresh to end.
        dashboard.spDealer.setSelection(1);
        click(dashboard.btnOk);
        TestSupport.until(() -> !dashboard.srlSync.isRefreshing());
        // The dealer's own figures: two pending, none approved, total 2, used 1.
        assertEquals("EasySim | 0 | 0 | 0 | 0 | 0 | 0 | 2 | 2 | 1", screen(dashboard));

        shadowOf(dashboard).clickMenuItem(R.id.action_my_list);
        click(dashboard.btnCancel);
        // Cancel drops every filter and restores the unfiltered figures.
        assertEquals("EasySim | 0 | 0 | 0 | 0 | 1 | 0 | 2 | 3 | 1", screen(dashboard));
    }

    @Test
    public void refreshOfflineSaysSoAndKeepsTheStoredFigures() {
        Dashboard dashboard = (Dashboard) TestSupport.logIn();
        offline();
        refresh(dashboard);
        assertEquals("Network Error | Please check your internet connection | OK", TestSupport.dialogText());
        // The refresh spinner must stop even though the request never went out.
        assertFalse(dashboard.srlSync.isRefreshing());
        // Nothing is stored when the refresh fails.
        assertTrue(Statistics.findAll().isEmpty());
    }

    @Test
    public void openingDashboardPullsCustomersToReviewAndNotificationsIntoTheBadges() throws Exception {
        String dealer = token("dealer", "dealer1234"), agent = token("agent", "agent1234");
        IdentityVerification returned = customer(dealer, "9841000001", "8977001", 1);
        // The agent sends the dealer's customer back with a remark, which the dealer's app must
        // then pull.
        call(cb -> api.disapproveCustomer(agent, String.valueOf(returned.getId()), "Blurred photo", cb));
        Activity dashboard = TestSupport.logIn();
        // Two badge counts, one form to review and one notification, arrive from background pulls,
        // so the test waits for them.
        TestSupport.until(() -> header(dashboard).equals("SR | Sita Rai | 1000.00 | 1 | 1"));
        assertEquals("Blurred photo", Form.findToReview().get(0).disapprovedRemarks);
        // The notification text is the mobile number, a colon and the remark.
        assertEquals("9841000001: Blurred photo", NotificationDB.findUnpushedUnviewed().get(0).notificationDescription);
    }

    @Test
    public void drawerSyncStoresMyRangesAndShowsTheNewBalance() throws Exception {
        Activity dashboard = TestSupport.logIn();
        // The agent moves 300 to dealer id 2 on the server.
        call(cb -> api.balanceTransfer(token("agent", "agent1234"), "2", "300", cb));
        click(dashboard.findViewById(R.id.llSync));
        Activity next = TestSupport.startNext();
        // Sync finishes the dashboard and opens a new one.
        assertTrue(dashboard.isFinishing());
        // The header balance is 1000.00 plus the 300 transferred, giving 1300.00.
        assertTrue(header(next).startsWith("SR | Sita Rai | 1300.00"));
        assertEquals("9800000000-9800000999", SimRangeDB.findSyncedSubmittedByDealer("2").get(0).range);
    }

    @Test
    public void offlineBalanceRequestGoesBySmsAndTheReplyUpdatesTheBalance() throws Exception {
        Activity dashboard = TestSupport.logIn();
        offline();
        // SMS is only offered once the app holds the send permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        click(dashboard.findViewById(R.id.llSync));
        assertEquals("Network Error | No internet connection. Do you want to send this by SMS? | CANCEL | OK",
                TestSupport.dialogText());
        press(DialogAction.POSITIVE);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The destination number and the trimmed body are checked together.
        assertEquals("55555 BL ZGVhbGVy", sms.getDestinationAddress() + " " + sms.getText().trim());

        // Reports the SMS as sent, as the platform would through its sent intent.
        sms.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers the reply the app listens for, carrying the sender and the new balance.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("SmsMessage.intent1.MAIN")
                .putExtra("SENDER", "55555").putExtra("GETMSG", "1234.50"));
        Activity next = TestSupport.startNext();
        assertEquals("SR | Sita Rai | 1234.50", header(next));
        // The SMS reply alone must update the stored balance.
        assertEquals("1234.50", User.getAllUsers().get(0).mposBalanceActual);
    }

    // ---- helpers

    private Inquiry openInquiry() {
        // Login is built with no session, and the inquiry is opened from its link.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tvInquiry).performClick();
        Inquiry inquiry = TestSupport.startNext();
        // Every field starts valid, so each test alters only what it checks.
        inquiry.etName.setText("Hari Thapa");
        inquiry.etPhone.setText("9841234567");
        inquiry.etTitle.setText("SIM cards");
        inquiry.etMessage.setText("Ten SIMs for my shop");
        return inquiry;
    }

    /** Opens a drawer item as a user does: the header shows the option group, then the item is chosen. */
    private static void drawer(Activity screen, int item) {
        NavigationView drawer = screen.findViewById(R.id.navigation_view);
        drawer.getHeaderView(0).findViewById(R.id.llUser).performClick();
        drawer.getMenu().performIdentifierAction(item, 0);
    }

    /** What the swipe-down gesture calls. */
    private static void refresh(Dashboard dashboard) {
        try {
            // Reads SwipeRefreshLayout's private listener; if the support library lacks that field
            // the test fails with an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(dashboard.srlSync)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks, then lets the main looper run what the click posted (ButterKnife re-enables clicks there). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown once one with this start shows (form checks and calls finish off the main thread). */
    private static String dialog(String start) {
        // Waits until the latest showing dialog begins with the given text, so an earlier dialog
        // is not read by mistake.
        TestSupport.until(() -> TestSupport.dialogText().startsWith(start));
        return TestSupport.dialogText();
    }

    /**
     * Presses a button of the latest dialog, which must be a MaterialDialog.
     */
    private static void press(DialogAction button) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(button).performClick();
    }

    /** Runs what the app posted with a short delay. */
    private static void later() {
        // Runs the main looper 200 ms ahead, enough for the delayed posts these tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    private static String screen(Activity activity) {
        // Dialogs have their own window, so their text is not part of this.
        return TestSupport.visibleText(activity.getWindow().getDecorView());
    }

    private static String header(Activity activity) {
        // Only the drawer header view, not the rest of the screen.
        return TestSupport.visibleText(((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0));
    }

    private String token(String username, String password) {
        // The log-in call needs a CSRF token first, fetched from base_url with a trailing slash.
        String csrf = helper.fetchCsrfToken(helper.getResourceString(R.string.base_url) + "/");
        // Returns the value with the "Token " prefix, ready to use as the authorization header.
        return "Token " + ((AuthToken) call(cb -> api.login(csrf, username, password, cb))).getToken();
    }

    private IdentityVerification customer(String token, String mobile, String serial, int telecom) {
        // Only the mobile number, serial and telecom vary; every other field is fixed, so
        // customers differ only where a test needs it.
        return call(cb -> api.addNtcCustomer(token, new CustomerRequest(new ArrayList<>(), new ArrayList<>(), null, mobile,
                serial, "Ram Thapa", "Hari Thapa", "Gopal Thapa", "12-34", "Baneshwor", "3", "Baneshwor", "3", "",
                false, false, 1, telecom, 1, 1, 11, 1, 11), cb));
    }

    /** Makes one call of the app's EasySimAPI, as another user or device would, and returns its answer. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static <T> T call(Consumer<Callback> call) {
        // The callback may run off the test thread, so the answer is held in an AtomicReference.
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new Callback() {
            @Override public void success(Object body, Response response) { answer.set(body); }
            @Override public void failure(RetrofitError error) { answer.set(error); }
        });
        // Idles the main looper until success or failure has set an answer, for up to 30 s.
        TestSupport.until(() -> answer.get() != null);
        // A RetrofitError fails the test with its text as the message.
        assertFalse(String.valueOf(answer.get()), answer.get() instanceof RetrofitError);
        // Unchecked: the caller's type must match the body the API call returns.
        return (T) answer.get();
    }
}
