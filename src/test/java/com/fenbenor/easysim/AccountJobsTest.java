/*
 * Robolectric tests that drive the account screens as a user would against the test server from
 * TestSupport. They check results on screen and also on the server or in the local database. The
 * helpers login and call turn Retrofit's asynchronous callbacks into blocking calls by polling, so
 * a test can first set up server state, such as a transfer that notifies the dealer. Screens are
 * reached through TestSupport.logIn and the drawer, and each newly started activity is taken with
 * TestSupport.startNext. Tests that change a password or the notification type set it back at the
 * end.
 */
package com.fenbenor.easysim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.databaseModels.NotificationDB;
import com.fenbenor.easysim.databaseModels.SimRangeDB;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.fragmentadapters.TabFragmentAdapter;
import com.fenbenor.easysim.gcm.GCMMessageHandler;
import com.fenbenor.easysim.model.AuthToken;
import com.fenbenor.easysim.model.NotificationRecord;
import com.fenbenor.easysim.server.EasySimServer;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Issue 15: notifications, push, profile, password, feedback, pages, crash reports and analytics, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One server instance is shared by the tests and the app. The quick-swipe test holds its
     * monitor so that the server's answers wait until the block is left.
     */
    private final EasySimServer server = TestSupport.server();
    /**
     * A separate AppHelper over the application, used to reach the API and stored preferences
     * directly, outside the screens.
     */
    private final AppHelper helper = new AppHelper(app);

    @Test
    public void notificationsListAndASwipeMarksOneViewedOnTheServer() throws Exception {
        String agent = login("agent", "agent1234");
        call(cb -> helper.api.balanceTransfer(agent, "2", "7", cb)); // the dealer is notified
        Activity dashboard = TestSupport.logIn();
        header(dashboard).findViewById(R.id.llNotification).performClick();
        Activity screen = TestSupport.startNext();
        RecyclerView list = tab(screen, 0);
        // The transfer's notification must be the top row of the first tab.
        assertTrue(TestSupport.visibleText(list).startsWith("Balance received | 7 from Ram Shrestha"));

        // The id is read from the local table, where the notification sits unpushed and unviewed,
        // so the server record can be matched later.
        int id = NotificationDB.findUnpushedUnviewed().stream().filter(n -> n.notificationDescription.equals("7 from Ram Shrestha"))
                .findFirst().get().notificationId;
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection; the original info was saved
        // so it can be restored.
        shadowOf(network).setActiveNetworkInfo(null);
        swipe(list, 0); // offline: the row comes back to its place
        // Zero translation means the swiped row slid back into place instead of staying off
        // screen.
        assertEquals(0f, list.getChildAt(0).getTranslationX(), 0f);
        shadowOf(network).setActiveNetworkInfo(online);
        swipe(list, 0);
        // Waits until the row has left the list after the online swipe.
        TestSupport.until(() -> !TestSupport.visibleText(list).contains("| 7 from Ram Shrestha"));
        // Reads the notifications back from the server with the dealer's stored token, as the
        // app's user.
        String dealer = "Token " + helper.getPreferences().getString("TOKEN", "");
        List<NotificationRecord> records = call(cb -> helper.api.getDealerNotification(dealer, cb));
        // The server must now mark this notification viewed, and the local unviewed list must no
        // longer hold it.
        assertTrue(records.stream().anyMatch(r -> r.getNotification().getId() == id && r.getViewed()));
        assertTrue(NotificationDB.findUnviewed().stream().noneMatch(n -> n.notificationId == id));
    }

    @Test
    public void pushReachesTheHandlerIsStoredAndItsTapOpensLoginOrNotification() throws Exception {
        // Before any login, tapping the push's notification opens Login.
        assertEquals(Login.class, tapPush("901", "Offer", "Recharge bonus today").getClass());
        TestSupport.logIn();
        Activity screen = tapPush("902", "Notice", "Server upgrade tonight");
        assertEquals(Notification.class, screen.getClass());
        ViewPager pager = screen.findViewById(R.id.vpPendingContent);
        // Pushes are shown on the second tab, index 1, and the screen opens on it.
        assertEquals(1, pager.getCurrentItem());
        // Newest first: the second push is listed before the first.
        assertEquals("Notice | Server upgrade tonight | Offer | Recharge bonus today", TestSupport.visibleText(tab(screen, 1)));
        assertEquals(2, NotificationDB.findPushedUnviewed().size());
        // In the table query, 902 comes second, the reverse of the on-screen order.
        assertEquals(902, (int) NotificationDB.findPushedUnviewed().get(1).notificationId);
        // a push, then a send error, reaching the same running service are stored as rows of their own
        GCMMessageHandler service = Robolectric.buildIntentService(GCMMessageHandler.class, new Intent().putExtra("id", "903")
                .putExtra("title", "Offer").putExtra("description", "Data pack")).create().handleIntent().get();
        // onHandleIntent is called by reflection to feed a second intent to the same service
        // instance that handled the first.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class,
                new Intent().putExtra("message_type", "send_error").putExtra("error", "SERVICE_NOT_AVAILABLE")));
        // Two tapped pushes, plus this push and the send error, make four rows.
        assertEquals(4, NotificationDB.findPushedUnviewed().size());
        // Resets the shared notification type in AppSettings so the next test does not inherit it.
        AppSettings.setNotificationType(null);
    }

    @Test
    public void repliesToQuickSwipesRemoveTheirOwnRowsAlsoAfterTheScreenIsLeft() throws Exception {
        String agent = login("agent", "agent1234");
        call(cb -> helper.api.balanceTransfer(agent, "2", "7", cb));
        call(cb -> helper.api.balanceTransfer(agent, "2", "8", cb)); // the dealer is notified twice
        TestSupport.logIn();
        // Waits until both notifications have reached the local table after login.
        TestSupport.until(() -> NotificationDB.findUnpushedUnviewed().size() == 2);
        for (NotificationDB row : NotificationDB.findUnpushedUnviewed()) // and gets them as pushes too
            Robolectric.buildIntentService(GCMMessageHandler.class, new Intent().putExtra("id", row.notificationId + "")
                    .putExtra("title", row.notificationTitle).putExtra("description", row.notificationDescription)).create().handleIntent();
        // setup takes the activity through creation to resume, so it can be paused, stopped and
        // destroyed by hand inside the lock.
        ActivityController<Notification> screen = Robolectric.buildActivity(Notification.class).setup();
        // Tab 1 holds the pushed rows; tab 0 holds the others.
        RecyclerView pushed = tab(screen.get(), 1), dealt = tab(screen.get(), 0);
        synchronized (server) { // the server answers once the user has left the screen
            swipe(pushed, 0);
            Thread.sleep(300); // the first swipe's request reaches the server before the second's
            swipe(pushed, 1);
            swipe(dealt, 0);
            // The screen is destroyed while still inside the block, so every reply arrives after
            // it is gone.
            screen.pause().stop().destroy();
        }
        // Each swiped row must still be removed by its own reply: both pushed rows, and one of the
        // two in tab 0.
        TestSupport.until(() -> pushed.getAdapter().getItemCount() == 0 && dealt.getAdapter().getItemCount() == 1);
        AppSettings.setNotificationType(null);
    }

    @Test
    public void profileShowsTheStoredUserAndTheSimsOfItsRanges() {
        Activity dashboard = TestSupport.logIn();
        // The first range is listed twice so the profile can be checked to show it once; the last
        // range holds five SIMs.
        for (String range : new String[]{"9800000000-9800000999", "9800000000-9800000999", "9800001000-9800001004"}) {
            SimRangeDB row = new SimRangeDB();
            row.range = range;
            // Every row belongs to the logged-in dealer, whose id is stored as a string
            // preference.
            row.rangeDealer = Integer.parseInt(helper.getPreferences().getString("DEALERID", ""));
            row.rangeSynced = 1;
            row.rangeStatus = 3;
            // The range ending in 4 gets a later modified value than the other two.
            row.rangeModifiedOn = "2024-01-0" + (range.endsWith("4") ? 2 : 1);
            row.save();
        }
        header(dashboard).findViewById(R.id.llProfilePic).performClick();
        Activity profile = TestSupport.startNext();
        User user = User.getAllUsers().get(0);
        assertEquals("Sita Rai", ((CollapsingToolbarLayout) profile.findViewById(R.id.collapsingToolbar)).getTitle().toString());
        // 1005 is the SIM total: 1000 numbers in the first range, counted once, plus 5 in the
        // second.
        assertEquals("EasySim | " + user.mposBalanceActual + " | 0 | 2.50 | 3.00 | 9851000002 | 50 | " + user.dateJoined
                + " | 9800000000-9800000999\n9800001000-9800001004 | 1005", TestSupport.visibleText(profile.getWindow().getDecorView()));
    }

    @Test
    public void changedPasswordWorksOnTheServerAndLogsOut() throws Exception {
        ChangePassword form = open(R.id.nav_change_password);
        try {
            fill(form.etOPass, "dealer1234", form.etNPass, "dealer5678", form.etCPass, "dealer5678");
            form.btnSubmit.performClick();
            TestSupport.until(() -> TestSupport.dialogText().startsWith("Success"));
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            assertFalse(helper.getPreferences().contains("TOKEN"));
            assertTrue(form.isFinishing());
            assertEquals(Login.class, TestSupport.startNext().getClass());
            // The new password logs in, and the old one is refused with a RetrofitError.
            assertTrue(login("dealer", "dealer5678").startsWith("Token "));
            assertTrue(AccountJobsTest.<Object>call(cb -> helper.api.login(helper.fetchCsrfToken(base() + "/"), "dealer", "dealer1234", cb)) instanceof RetrofitError);
        } finally {
            // Restores the original password on the server even if an assertion failed, so other
            // tests can still log in as the dealer.
            String token = login("dealer", "dealer5678");
            call(cb -> helper.api.changePassword(token, "dealer1234", "dealer1234", cb));
        }
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        Feedback form = open(R.id.nav_feedback);
        fill(form.etTitle, "Slow sync", form.etMessage, "Customer sync takes a minute.");
        form.btnSubmit.performClick();
        TestSupport.until(() -> TestSupport.dialogText().startsWith("Success"));
        // The server must hold a feedback entry with both texts and the stored user's id as
        // dealer.
        assertTrue(server.feedback().stream().anyMatch(f -> f.get("title").getAsString().equals("Slow sync")
                && f.get("description").getAsString().equals("Customer sync takes a minute.")
                && f.get("dealer").getAsInt() == User.getAllUsers().get(0).userId));
    }

    @Test
    public void formsRefuseEmptyFieldsAndShowNoSuccessWhenTheServerRefuses() throws Exception {
        ChangePassword password = open(R.id.nav_change_password);
        fill(password.etOPass, "", password.etNPass, "short", password.etCPass, "other");
        password.btnSubmit.performClick();
        // Errors are set after the click is handled, so the test waits for the first one.
        TestSupport.until(() -> password.etOPass.getError() != null);
        assertEquals("This field is required | Invalid password | Passwords don't match",
                password.etOPass.getError() + " | " + password.etNPass.getError() + " | " + password.etCPass.getError());
        // No dialog text means the form opened no dialog.
        assertEquals("", TestSupport.dialogText());

        Feedback feedback = open(R.id.nav_feedback);
        int received = server.feedback().size();
        fill(feedback.etTitle, "", feedback.etMessage, "text");
        feedback.btnSubmit.performClick();
        // An empty title alone is enough to stop the submit.
        TestSupport.until(() -> feedback.etTitle.getError() != null);
        // a stale session: the server refuses with 401, the app shows no success and sends nothing more
        helper.getPreferences().edit().putString("TOKEN", "expired").apply();
        fill(feedback.etTitle, "Title", feedback.etMessage, "text");
        submitRefused(feedback.btnSubmit);
        assertEquals("Titletext", feedback.etTitle.getText().toString() + feedback.etMessage.getText()); // kept to send again
        // The refused feedback must not have added anything on the server.
        assertEquals(received, server.feedback().size());
        fill(password.etOPass, "dealer1234", password.etNPass, "dealer5678", password.etCPass, "dealer5678");
        submitRefused(password.btnSubmit);
        // The refused change leaves the stored token as it was.
        assertEquals("expired", helper.getPreferences().getString("TOKEN", ""));
        // The server still accepts the old password, so the refused change had no effect there.
        assertTrue(login("dealer", "dealer1234").startsWith("Token "));
    }

    @Test
    public void aboutHelpAndTermsLoadTheirPagesFromTheServer() throws Exception {
        Activity dashboard = TestSupport.logIn();
        // Each entry pairs a drawer item with the string resource that holds its page address.
        int[][] pages = {{R.id.nav_about, R.string.about}, {R.id.nav_Help, R.string.help}, {R.id.nav_terms, R.string.terms}};
        for (int[] page : pages) {
            ((NavigationView) dashboard.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(page[0], 0);
            Activity screen = TestSupport.startNext();
            String url = shadowOf((WebView) screen.findViewById(R.id.wvAbout)).getLastLoadedUrl();
            // The web view loads exactly the address from that resource.
            assertEquals(app.getString(page[1]), url);
            com.squareup.okhttp.Response served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            // The address must really be served by the test server, and the page must contain a
            // title tag.
            assertTrue(served.isSuccessful() && served.body().string().contains("<title>"));
            WebViewClient client = shadowOf((WebView) screen.findViewById(R.id.wvAbout)).getWebViewClient();
            client.onReceivedError(null, WebViewClient.ERROR_HOST_LOOKUP, "offline", url); // offline with no copy: the error
            client.onPageFinished(null, url); // comes first, then the load ends; the error stays
            // Only the error text is left on screen, not the page.
            assertEquals("EasySim | Error", TestSupport.visibleText(screen.getWindow().getDecorView()));
        }
    }

    @Test
    public void crashReportsReachThisMachineAndAnalyticsSendsNothing() {
        // The APP tracker must carry the tracking id given here.
        assertEquals("UA-00000000-1", AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).get("&tid"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
        // With INTERNET denied and dry run on, analytics can send nothing.
        assertEquals(PackageManager.PERMISSION_DENIED, app.checkCallingOrSelfPermission(Manifest.permission.INTERNET));
        assertTrue(GoogleAnalytics.getInstance(app).isDryRunEnabled());
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("J43 probe"));
        // The report is form-encoded, so the colon and space of the message appear as %3A and +.
        TestSupport.until(() -> server.crashReports().stream().anyMatch(r -> r.contains("IllegalStateException%3A+J43+probe")
                && r.contains("PACKAGE_NAME=com.fenbenor.easysim")));
    }

    // ---- helpers

    private String base() {
        return app.getString(R.string.base_url);
    }

    /**
     * Logs in through the API directly: it fetches a CSRF token from the base page, posts the
     * credentials, and returns the token prefixed with "Token ".
     */
    private String login(String username, String password) {
        // Points the helper's api at the base URL before any request is made.
        helper.initApi(base());
        String csrf = helper.fetchCsrfToken(base() + "/");
        // A refused login yields a RetrofitError, which fails this assignment to AuthToken. Tests
        // that expect refusal therefore use call directly.
        AuthToken token = AccountJobsTest.<AuthToken>call(cb -> helper.api.login(csrf, username, password, cb));
        return "Token " + token.getToken();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T call(Consumer<Callback> request) {
        // A one-element array lets the anonymous callback store a result that this method can
        // read.
        Object[] result = new Object[1];
        request.accept(new Callback() {
            @Override public void success(Object body, Response response) { result[0] = body; }
            @Override public void failure(RetrofitError error) { result[0] = error; }
        });
        // A success with a null body leaves the slot empty, so the wait goes on as if no reply had
        // come.
        TestSupport.until(() -> result[0] != null);
        // Unchecked: a RetrofitError is returned as whatever T the caller asked for.
        return (T) result[0];
    }

    /** The list of a Notification tab, once its adapter is set and the list laid out. */
    private static RecyclerView tab(Activity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.vpPendingContent);
        // The fragment's view must already exist, so the screen must have been set up first.
        RecyclerView list = ((TabFragmentAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.rvPendingCustomerList);
        TestSupport.until(() -> list.getAdapter() != null);
        // Runs a second of main-looper time so queued layout and animation finish before rows are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list;
    }

    private static android.view.View header(Activity screen) {
        return ((NavigationView) screen.findViewById(R.id.navigation_view)).getHeaderView(0);
    }

    /** Logs in and picks the drawer item, as a user does. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(int item) {
        ((NavigationView) TestSupport.logIn().findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        return TestSupport.startNext();
    }

    /** Submits a form the server refuses: its progress dialog shows, then closes with no dialog after it. */
    private static void submitRefused(android.view.View submit) {
        // Remembers the latest dialog so the wait can tell the new progress dialog from older
        // ones.
        Dialog before = ShadowDialog.getLatestDialog();
        submit.performClick();
        // Done once a newer dialog exists and is no longer showing: the progress dialog has closed
        // and nothing has replaced it.
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void fill(Object... fieldsAndTexts) {
        // Arguments alternate field and text; an odd count throws on the last index.
        for (int i = 0; i < fieldsAndTexts.length; i += 2) ((MaterialEditText) fieldsAndTexts[i]).setText((String) fieldsAndTexts[i + 1]);
    }

    /** Drags the list's row across to the right, as a finger does, the list drawn at each move; lets ItemTouchHelper settle. */
    private static void swipe(RecyclerView list, int row) {
        // Touches the row at its vertical middle.
        float y = list.getChildAt(row).getTop() + list.getChildAt(row).getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // Off-screen canvas; drawing the list after each event lets ItemTouchHelper apply the
        // drag, which it does while drawing.
        Canvas frame = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        for (int step = 0; step <= 11; step++) {
            // Step 0 presses, steps 1 to 10 move and step 11 lifts, 20 ms apart.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // X starts at 5 and grows by a tenth of the width per step, reaching width plus 5 at
            // step 10; step 11 lifts at that same spot.
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 20, action, 5 + Math.min(step, 10) * list.getWidth() / 10f, y, 0));
            list.draw(frame);
        }
        // Two seconds of looper time let the settle or swipe-out animation end before the final
        // draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.draw(frame);
    }

    /** Delivers a push as the push service does and taps the system notification it posts; returns the screen opened. */
    private Activity tapPush(String id, String title, String description) throws Exception {
        // Sent with the push action and the package as category, so the app's receiver starts the
        // handler service.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("id", id).putExtra("title", title).putExtra("description", description));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records a started service, so the test checks which one was started and
        // then runs it itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMMessageHandler.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GCMMessageHandler.class, started).create().handleIntent();
        // The handler's notification is looked up under id 0.
        android.app.Notification posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(title + " | " + description, shadowOf(posted).getContentTitle() + " | " + shadowOf(posted).getContentText());
        // Firing the content intent acts as the tap.
        posted.contentIntent.send();
        return TestSupport.startNext();
    }
}
