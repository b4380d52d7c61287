/*
 * Robolectric tests that drive the app's dealer and SIM range screens from the navigation drawer
 * while a test server answers the app's Retrofit calls. Each test first builds its server state
 * through the same API: it logs in for tokens, creates dealers, ranges, customers and payments.
 * Only then does it tap through the screens and check the visible text, dialogs, toasts, SMS
 * traffic and local database rows. Helpers such as call and ok turn Retrofit's asynchronous
 * callbacks into blocking waits, and helpers like tapAgentsDealer and rangesOf log in and reach a
 * row action. setUp must start the server and build the API before any helper runs.
 */
package com.fenbenor.easysim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.API.EasySimAPI;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.SimRangeDB;
import com.fenbenor.easysim.databaseModels.TransactionDB;
import com.fenbenor.easysim.model.Account;
import com.fenbenor.easysim.model.AuthToken;
import com.fenbenor.easysim.model.IdentityVerification;
import com.fenbenor.easysim.model.RangeRecord;
import com.fenbenor.easysim.model.Sale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Dealers and their SIM ranges (J21-J28), run from the drawer as a user runs them against stubs/server.
 * The seeded agent owns the seeded dealer; each test makes the dealers it works on (names start "j4").
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class DealerJobsTest {
    // Password given to every dealer made by newDealer and typed into the add form, so
    // token(username, PASSWORD) can log in as any dealer a test created.
    private static final String PASSWORD = "secret123";
    // Robolectric's application, used for system services, permission grants, broadcasts and the
    // next started activity.
    private final Application app = RuntimeEnvironment.getApplication();
    // Wraps the app's own API set-up, CSRF fetch and range check, so the tests reach the server
    // exactly as the app does.
    private final AppHelper helper = new AppHelper(app);
    private EasySimAPI api;

    // Runs before each test: the server must be up before the API is pointed at base_url.
    @Before
    public void setUp() {
        TestSupport.server();
        helper.initApi(helper.getResourceString(R.string.base_url));
        // helper.api is only filled in by initApi, so it is cached here afterwards.
        api = helper.api;
    }

    @Test
    public void dealerListSyncsEveryPageAndDropsObsoleteDealers() {
        // The agent creates the list owner, then the test logs in as that owner to make its
        // dealers.
        newDealer(token("agent", "agent1234"), "j4boss", false);
        String boss = token("j4boss", PASSWORD);
        // Kept so the test can delete this dealer later and check that the next sync drops it.
        Account first = newDealer(boss, "j4p0", false);
        AtomicInteger made = new AtomicInteger();
        // 200 more dealers are requested at once, so together with j4p0 the owner has 201, one
        // more than a first page holds.
        for (int i = 1; i <= 200; i++) {
            newDealer(boss, "j4p" + i, false, new Callback() {
                @Override public void success(Object o, Response response) { made.incrementAndGet(); }
                @Override public void failure(RetrofitError error) { throw error; }
            });
        }
        // Blocks until every callback has counted; a failed create throws from its callback
        // instead of counting.
        TestSupport.until(() -> made.get() == 200);
        Activity home = TestSupport.logIn("j4boss", PASSWORD);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the first open cannot sync, so the list shows its empty message.
        shadowOf(network).setActiveNetworkInfo(null);
        Dealer list = open(home, R.id.nav_dealer);
        assertEquals("EasySim | No dealers found", text(list));

        shadowOf(network).setActiveNetworkInfo(online);
        list.srlSync.setRefreshing(true); // a pull to refresh: the spinner shows and the list syncs
        list.syncDealers();
        TestSupport.until(() -> !list.srlSync.isRefreshing());
        // 201 rows are j4p0 through j4p200, so every page was merged into the adapter.
        assertEquals(201, list.adapter.getItemCount());
        assertEquals(201, DealerForm.findSyncedSubmitted().size()); // 200 on page 1, one on page 2
        TestSupport.until(() -> text(list).contains("Hari Thapa | j4p"));

        // Deleted on the server only; the next sync must remove it from the adapter and the local
        // table.
        ok(cb -> api.deleteDealer(boss, first.getId().toString(), cb));
        list.srlSync.setRefreshing(true);
        list.syncDealers();
        TestSupport.until(() -> !list.srlSync.isRefreshing());
        // 201 minus the deleted dealer leaves 200.
        assertEquals(200, list.adapter.getItemCount());
        assertTrue(DealerForm.findByUsername("j4p0").isEmpty());
    }

    // A dealer made with pos set to true is refused the dealer list.
    @Test
    public void posUsersAreRefusedTheDealerList() {
        newDealer(token("agent", "agent1234"), "j4till", true);
        Activity home = TestSupport.logIn("j4till", PASSWORD);
        ((BaseActivity) home).navigationView.getMenu().performIdentifierAction(R.id.nav_dealer, 0);
        // Runs the posted work so the refusal message is on screen before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(home).endsWith("| You do not have permission to manage dealers"));
        // No screen was started for the refused user.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void detailsShowTheDealerWithItsRangesAndSimCount() {
        String agent = token("agent", "agent1234");
        Account viewed = newDealer(agent, "j4view", false);
        ok(cb -> api.submitRange(agent, viewed.getId().toString(), "9811000000-9811000099", cb));
        // Opening the range screen first stores the range locally, and the details screen then
        // lists it.
        Dealer list = tapAgentsDealer("j4view", R.id.llSimRange); // the SIM range screen stores its ranges
        SimRange ranges = TestSupport.startNext();
        // 100 is the inclusive count, 9811000099 minus 9811000000 plus 1.
        TestSupport.until(() -> text(ranges).equals("EasySim | 9811000000-9811000099 | 100"));

        tap(list, rowOf(list, "j4view"), R.id.llView);
        String details = text(TestSupport.startNext());
        // The leading values echo what newDealer sent: the rate of 40, the mobile 9860000000,
        // Pokhara and both commissions of 1.00.
        assertTrue(details, details.startsWith("EasySim | Hari Thapa | 0.00 | 0 | 1.00 | 1.00 | 9860000000 | Pokhara | 40 | "));
        assertTrue(details, details.endsWith(" | 9811000000-9811000099 | 100"));
    }

    @Test
    public void addDealerChecksTheFormAndStoresTheServersDealer() {
        AddDealer add = addDealerScreen();
        add.btnSubmit.performClick();
        // An empty form fails on the username first.
        TestSupport.until(() -> add.etUsername.getError() != null);
        assertEquals("This field is required", add.etUsername.getError().toString());

        fill(add, "dealer", "9851000111");
        // The field keeps only two decimals, so 2.555 is stored as 2.55.
        add.etNTCCommission.setText("2.555");
        assertEquals("2.55", add.etNTCCommission.getText().toString());
        add.etNCellCommission.setText("101");
        add.etRate.setText("2.5");
        add.btnSubmit.performClick();
        // 101 is over the 100 limit, and 2.5 is refused because the rate must be a whole number.
        TestSupport.until(() -> add.etNCellCommission.getError() != null);
        assertEquals("Value should not be greater than 100 | Enter a whole number", add.etNCellCommission.getError() + " | " + add.etRate.getError());
        add.etRate.setText("0");

        add.etNCellCommission.setText("3");
        // The seeded username "dealer" already exists, so the server's form error is shown in a
        // dialog.
        add.btnSubmit.performClick(); // "dealer" is taken: the server's form error is shown
        TestSupport.until(() -> TestSupport.dialogText().equals("Error | A user with that username already exists.\n | OK"));
        okDialog();
        add.etUsername.setText("j4ram");
        add.btnSubmit.performClick();
        TestSupport.until(() -> TestSupport.dialogText().equals("Success | Dealer added successfully | OK"));
        DealerForm stored = DealerForm.findByUsername("j4ram").get(0);
        // After the server accepts, the row holds commissions padded to two decimals, form status
        // 3 and synced 1.
        assertEquals("2.55 3.00 3 1", stored.dealerNtcCommission + " " + stored.dealerNcellCommission + " "
                + stored.dealerFormStatus + " " + stored.dealerSynced);
        token("j4ram", PASSWORD); // the server made the account with the password typed
        okDialog();
        // Confirming the success dialog opens the dealer list with the new dealer.
        Dealer list = TestSupport.startNext();
        assertTrue(text(list).contains("Ram Karki | j4ram"));
    }

    @Test
    public void offlineAddDealerIsSentBySms() {
        AddDealer add = addDealerScreen();
        fill(add, "j4smsx", "9851000333");
        // With no network and SEND_SMS granted, the form goes out by SMS instead of by API.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        add.btnSubmit.performClick();
        TestSupport.until(() -> TestSupport.dialogText().startsWith("No Internet"));
        okDialog();
        // A reply that starts with 0 is a refusal: its last line becomes the toast and the stored
        // form gets status 4.
        smsSentAndAnswered("0\n9851000333\nUsername taken"); // refused: the reason shows and the form stays
        assertEquals("Username taken 4", ShadowToast.getTextOfLatestToast() + " " + DealerForm.findByMobile("9851000333").get(0).dealerFormStatus);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A second form with a new username and mobile, so its SMS and reply can be told apart
        // from the refused one.
        fill(add, "j4sms", "9851000222");
        add.btnSubmit.performClick();
        TestSupport.until(() -> TestSupport.dialogText().startsWith("No Internet"));
        okDialog();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("55555", sms.getDestinationAddress());
        // The SMS body is the form's fields joined by newlines in the app's fixed order, with the
        // password twice.
        assertEquals("DLR\nj4sms\nRam\nKarki\n\ntrue\n9851000222\nPatan\nfalse\nfalse\n0\n" + PASSWORD + "\n"
                + PASSWORD + "\n1\n0\n0.00\n0.00", sms.getText());
        // The row stays unsynced until a reply arrives.
        assertEquals(0, (int) DealerForm.findByMobile("9851000222").get(0).dealerSynced);

        // A reply that starts with 1 accepts the form: its third line, 77, becomes the dealer id,
        // with status 3 and synced 1.
        smsSentAndAnswered("1\n9851000222\n77\nfalse\n2026-01-01 10:00:00\n2026-01-01 10:00:00\n1");
        DealerForm stored = DealerForm.findByMobile("9851000222").get(0);
        assertEquals("77 3 1", stored.dealerId + " " + stored.dealerFormStatus + " " + stored.dealerSynced);
        assertEquals("Dealer added", ShadowToast.getTextOfLatestToast());
        // An accepted SMS reply opens the dealer list.
        assertEquals(Dealer.class, TestSupport.startNext().getClass());
    }

    @Test
    public void editedDealerIsUpdatedOnTheServerAndInItsRow() {
        newDealer(token("agent", "agent1234"), "j4edit", false);
        tapAgentsDealer("j4edit", R.id.llEdit);
        EditDealer edit = TestSupport.startNext();
        // The edit form is filled from the stored dealer, so the address given by newDealer shows.
        assertEquals("Pokhara", edit.etAddress.getText().toString());
        edit.etEmail.setText("hari@example.com");
        edit.etAddress.setText("Bhaktapur");
        // An empty rate and a fractional minimum balance both fail validation in one submit.
        edit.etRate.setText("");
        edit.etMinBalance.setText("12.5");
        edit.btnSubmit.performClick();
        TestSupport.until(() -> edit.etMinBalance.getError() != null);
        assertEquals("This field is required | Enter a whole number", edit.etRate.getError() + " | " + edit.etMinBalance.getError());
        edit.etRate.setText("40");
        edit.etMinBalance.setText("0");
        // The length check fails at once on the click, without waiting.
        edit.etPassword.setText("short");
        edit.btnSubmit.performClick();
        assertEquals("Password must be at least 8 characters", edit.etPassword.getError().toString());
        shadowOf(Looper.getMainLooper()).idle(); // the button takes clicks again
        edit.etPassword.setText("newpass123");
        edit.etCPassword.setText("newpass123");
        edit.btnSubmit.performClick();
        TestSupport.until(() -> TestSupport.dialogText().equals("Success | Dealer updated successfully | OK"));
        // Logging in with the new password succeeds only if the server stored it.
        token("j4edit", "newpass123"); // the server took the new password
        DealerForm stored = DealerForm.findByUsername("j4edit").get(0);
        assertEquals("Bhaktapur hari@example.com", stored.dealerAddress + " " + stored.dealerEmail);
        okDialog();
        assertEquals(Dealer.class, TestSupport.startNext().getClass());
    }

    @Test
    public void deletedDealerLeavesTheServerAndTheList() {
        newDealer(token("agent", "agent1234"), "j4gone", false);
        Dealer list = tapAgentsDealer("j4gone", R.id.llDelete);
        // Deleting first asks for confirmation; the dealer is removed only after OK.
        assertEquals("Remove Dealer | Do you want to permanently remove this dealer? | CANCEL | OK", TestSupport.dialogText());
        okDialog();
        TestSupport.until(() -> text(list).endsWith("| Dealer removed"));
        assertFalse(text(list).contains("j4gone"));
        assertTrue(DealerForm.findByUsername("j4gone").isEmpty());
        // A fresh CSRF token is fetched because login needs one.
        String csrf = helper.fetchCsrfToken(helper.getResourceString(R.string.base_url) + "/");
        // call returns the RetrofitError instead of failing, so a refused login can be asserted.
        assertTrue(call(cb -> api.login(csrf, "j4gone", PASSWORD, cb)) instanceof RetrofitError); // its login is refused
    }

    @Test
    public void paymentIsCheckedSentAndLowersTheDue() {
        Account payee = billedDealer("j4payee", "9812340026");
        Dealer list = tapAgentsDealer("j4payee", R.id.llMakePayment);
        // The pay dialog opens showing the due of 40 from billedDealer's one SIM bill.
        TestSupport.until(() -> TestSupport.dialogText().equals("40 | Amount | Cancel | Pay"));
        Dialog pay = ShadowDialog.getLatestDialog();
        EditText amount = pay.findViewById(R.id.etPayment);
        // An empty amount and a zero amount are both refused in the dialog.
        pay.findViewById(R.id.btnPay).performClick();
        assertEquals("Please enter an amount", amount.getError().toString());
        amount.setText("0");
        pay.findViewById(R.id.btnPay).performClick();
        assertEquals("Invalid amount", amount.getError().toString());
        amount.setText("15");
        pay.findViewById(R.id.btnPay).performClick();
        TestSupport.until(() -> TestSupport.dialogText().equals("Success | 15 payment made | OK"));
        String agent = token("agent", "agent1234");
        List<Sale> sales = ok(cb -> api.getTransactionHitory(agent, payee.getId().toString(), cb));
        // The payment is stored on the server as the last sale, with a negative amount.
        assertEquals(-15, (int) sales.get(sales.size() - 1).getAmount());

        okDialog();
        tap(list, rowOf(list, "j4payee"), R.id.llMakePayment);
        // Reopening the dialog shows the lowered due, 40 minus 15 = 25.
        TestSupport.until(() -> TestSupport.dialogText().equals("25 | Amount | Cancel | Pay"));
    }

    @Test
    public void historyShowsBillsAndPaymentsUnderTheDue() {
        Account dealer = billedDealer("j4hist", "9812340027");
        String agent = token("agent", "agent1234");
        // The payment is made by API before the screen opens, so the history loads both entries on
        // its first load.
        ok(cb -> api.submitPayment(agent, dealer.getId().toString(), 15, cb));
        tapAgentsDealer("j4hist", R.id.llTransactionHistory);
        TransactionHistory history = TestSupport.startNext();
        TestSupport.until(() -> text(history).contains("Payment"));
        String shown = text(history);
        // The header due is 25, with the SIM bill listed as 1 at 40 and the payment as -15.
        assertTrue(shown, shown.startsWith("EasySim | 25 | ") && shown.contains("| Sim | 1 | 40 | 40")
                && shown.contains("| Payment | -15"));
        // the Sim row's holder recycled for the Payment row shows it as a new one does
        RecyclerView rows = history.findViewById(R.id.rvCustomerList);
        // Finds which position, 1 or 2, holds the payment; 3 - pay is the other, so pay = 1 gives
        // 2 for the SIM row.
        int pay = TestSupport.visibleText(TestSupport.bound(rows, 1)).contains("Payment") ? 1 : 2;
        // The payment is bound into the holder made for the other row, and must read the same as a
        // freshly bound one.
        assertEquals(TestSupport.visibleText(TestSupport.bound(rows, pay)), TestSupport.visibleText(TestSupport.bound(rows, 3 - pay, pay)));
        // Both the bill and the payment were stored locally for this dealer.
        assertEquals(2, TransactionDB.findByDealer(dealer.getId().toString()).size());
    }

    @Test
    public void simRangesAreAddedEditedDeletedAndSentBySmsOffline() {
        // The seeded dealer owns the sub-dealer, so its own assigned range limits the ranges it
        // can hand out.
        String dealerToken = token("dealer", "dealer1234");
        Account sub = newDealer(dealerToken, "j4ranger", false);
        SimRange ranges = rangesOf("j4ranger");
        TestSupport.until(() -> text(ranges).equals("EasySim | No SIM ranges found"));
        Dialog add = rangeDialog(ranges);
        // The dialog's hints are the owner's own range, which rangesOf stored through the drawer
        // sync.
        assertTrue(TestSupport.dialogText().endsWith("| 9800000000 | 9800000999 | Cancel | Add")); // my range as hints
        enter(add, "9800000640", "9800000679");
        // 40 is 9800000679 minus 9800000640 plus 1.
        TestSupport.until(() -> text(ranges).equals("EasySim | 9800000640-9800000679 | 40"));

        tap(ranges, 0, R.id.llEdit);
        enter(ShadowDialog.getLatestDialog(), "9800000640", "9800000659");
        // Narrowing the range to 659 leaves 20 numbers.
        TestSupport.until(() -> text(ranges).equals("EasySim | 9800000640-9800000659 | 20"));
        List<RangeRecord> onServer = ok(cb -> api.getAllRange(dealerToken, sub.getId().toString(), "asc", cb));
        assertEquals("9800000640-9800000659", onServer.get(0).getRange());

        tap(ranges, 0, R.id.llDelete);
        okDialog();
        TestSupport.until(() -> text(ranges).equals("EasySim | SIM range removed"));
        onServer = ok(cb -> api.getAllRange(dealerToken, sub.getId().toString(), "asc", cb));
        // A deleted range stays on the server marked obsolete, rather than vanishing from the
        // list.
        assertTrue(onServer.get(0).getObsolete());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // Offline, the add is sent by SMS once the No Internet dialog is confirmed.
        enter(rangeDialog(ranges), "9800000900", "9800000949");
        assertTrue(TestSupport.dialogText().startsWith("No Internet"));
        okDialog();
        assertEquals("SIMR\n9800000900-9800000949\n" + sub.getId() + "\n2",
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        // The local range row stays unsynced until the reply comes.
        assertEquals(0, (int) SimRangeDB.findByRange("9800000900-9800000949").get(0).rangeSynced);
        // The accepting reply carries 88, which becomes the stored range id.
        smsSentAndAnswered("1\n9800000900-9800000949\n88\n" + sub.getId() + "\n2026-01-01 10:00:00\n2026-01-01 10:00:00");
        assertEquals(88, (int) SimRangeDB.findByRange("9800000900-9800000949").get(0).rangeId);
        // 50 is 9800000949 minus 9800000900 plus 1.
        assertTrue(text(ranges).startsWith("EasySim | 9800000900-9800000949 | 50"));

        // Cleared so that a missing SMS for the repeat can be asserted.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        enter(rangeDialog(ranges), "9800000900", "9800000949"); // the same range again: refused, no SMS
        okDialog();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // A new range whose reply comes through the same path as the first.
        enter(rangeDialog(ranges), "9800000950", "9800000959");
        okDialog();
        smsSentAndAnswered("1\n9800000950-9800000959\n89\n" + sub.getId() + "\n2026-01-01 10:00:00\n2026-01-01 10:00:00");
        // Splitting on the range gives two parts only when it appears exactly once.
        assertEquals(2, text(ranges).split("9800000950-9800000959").length); // listed once
    }

    @Test
    public void rangeDialogWarnsOutsideMyRangesAndRefusesReversedOrOverlappingRanges() {
        // isBetween counts both ends as inside.
        assertTrue(helper.isBetween(9800000000L, 9800000000L, 9800000999L)
                && helper.isBetween(9800000999L, 9800000000L, 9800000999L));
        assertFalse(helper.isBetween(9800001000L, 9800000000L, 9800000999L));
        String dealerToken = token("dealer", "dealer1234");
        Account sibling = newDealer(dealerToken, "j4span", false);
        ok(cb -> api.submitRange(dealerToken, sibling.getId().toString(), "9800000700-9800000799", cb));
        newDealer(dealerToken, "j4next", false);
        SimRange ranges = rangesOf("j4next");
        Dialog add = rangeDialog(ranges);
        // The dialog's range fields.
        EditText from = add.findViewById(R.id.etFrom), to = add.findViewById(R.id.etTo);
        from.setText("9900000000");
        // A key-up event runs the field's check, which compares the number with the owner's range.
        from.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
        assertEquals("Number is outside your assigned range", from.getError().toString());

        // A reversed pair is refused with a toast, and both fields are cleared.
        enter(add, "9800000750", "9800000720");
        assertEquals("The lower number is greater than the upper number", ShadowToast.getTextOfLatestToast());
        assertEquals("", from.getText().toString() + to.getText());

        // The server refuses the overlap, so nothing is stored locally.
        enter(add, "9800000790", "9800000810"); // the sibling holds 9800000700-9800000799
        TestSupport.until(() -> TestSupport.dialogText().equals("Error | The range overlaps another assigned range.\n | OK"));
        assertTrue(SimRangeDB.findByRange("9800000790-9800000810").isEmpty());
    }

    // ---- helpers

    private static <T extends Activity> T open(Activity screen, int drawerItem) {
        ((BaseActivity) screen).navigationView.getMenu().performIdentifierAction(drawerItem, 0);
        // Returns whatever screen the drawer action started.
        return TestSupport.startNext();
    }

    /** The dealer list opened from the drawer, once its first load holds the dealer. */
    private static Dealer dealers(Activity home, String dealer) {
        Dealer list = open(home, R.id.nav_dealer);
        // Waits until the first load holds the dealer, so its row exists before anyone taps it.
        TestSupport.until(() -> list.dealers.stream().anyMatch(d -> dealer.equals(d.dealerUsername)));
        return list;
    }

    /** The agent's dealer list, with one action of the dealer's row tapped. */
    private static Dealer tapAgentsDealer(String dealer, int action) {
        Dealer list = dealers(TestSupport.logIn("agent", "agent1234"), dealer);
        // rowOf binds the row's holder, and tap needs that holder.
        tap(list, rowOf(list, dealer), action);
        return list;
    }

    private static AddDealer addDealerScreen() {
        // The seeded dealer is waited for only so the agent's list has finished its first load
        // before Add is pressed.
        Dealer list = dealers(TestSupport.logIn("agent", "agent1234"), "dealer");
        list.btnAdd.performClick();
        // Lets the main looper run 435 ms of posted work after the click before the started screen
        // is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(435));
        return TestSupport.startNext();
    }

    // Sets only the text fields these tests need; the commission and rate fields keep what the
    // form shows.
    private static void fill(AddDealer add, String username, String mobile) {
        add.etUsername.setText(username);
        add.etFName.setText("Ram");
        add.etLName.setText("Karki");
        add.etMobile.setText(mobile);
        add.etAddress.setText("Patan");
        add.etPassword.setText(PASSWORD);
        add.etCPassword.setText(PASSWORD);
    }

    /** The seeded dealer's SIM range screen for one of its dealers, after the drawer's sync stored its own range. */
    private static SimRange rangesOf(String dealer) {
        Activity home = TestSupport.logIn("dealer", "dealer1234");
        ((BaseActivity) home).navigationView.getHeaderView(0).findViewById(R.id.llSync).performClick();
        // The sync starts a screen, and the dealer list is opened from that screen.
        Dealer list = dealers(TestSupport.startNext(), dealer);
        tap(list, rowOf(list, dealer), R.id.llSimRange);
        return TestSupport.startNext();
    }

    private static Dialog rangeDialog(SimRange ranges) {
        ranges.btnAdd.performClick();
        // Gives the dialog the same 435 ms of looper time before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(435));
        return ShadowDialog.getLatestDialog();
    }

    // Sets both ends and presses Add without waiting; callers wait for or confirm the result.
    private static void enter(Dialog dialog, String from, String to) {
        ((EditText) dialog.findViewById(R.id.etFrom)).setText(from);
        ((EditText) dialog.findViewById(R.id.etTo)).setText(to);
        dialog.findViewById(R.id.btnAdd).performClick();
    }

    /** The radio reports the SMS sent, then the short code's reply comes as the app's SMS receiver passes it on. */
    private void smsSentAndAnswered(String reply) {
        // An ordered Sent broadcast with RESULT_OK reports the SMS as sent, and idling delivers it
        // before the reply arrives.
        app.sendOrderedBroadcast(new Intent("Sent"), null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The reply comes as a broadcast whose extras are the sender and the message body.
        app.sendBroadcast(new Intent("SmsMessage.intent1.MAIN").putExtra("SENDER", "55555").putExtra("GETMSG", reply));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Scrolls to each position in turn and idles, so the holder is bound before its username is
    // read.
    private static int rowOf(Activity screen, String username) {
        RecyclerView list = screen.findViewById(R.id.rvCustomerList);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            TextView shown = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvUsername);
            if (shown.getText().toString().equals(username)) {
                return i;
            }
        }
        // Fails the test when no row shows the username.
        throw new AssertionError(username + " is not listed");
    }

    private static void tap(Activity screen, int row, int action) {
        RecyclerView list = screen.findViewById(R.id.rvCustomerList);
        // Works only for a row whose holder is currently bound, as rowOf leaves it.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(action).performClick();
    }

    // Presses the positive button of the newest dialog, which must be a MaterialDialog.
    private static void okDialog() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String text(Activity screen) {
        // All visible text of the screen's window, as the tests compare it.
        return TestSupport.visibleText(screen.getWindow().getDecorView());
    }

    // ---- server set-up through the app's EasySimAPI

    private String token(String username, String password) {
        // Login needs a CSRF token from the site root, and the returned key is sent with the
        // "Token " prefix as the auth header.
        String csrf = helper.fetchCsrfToken(helper.getResourceString(R.string.base_url) + "/");
        return "Token " + ((AuthToken) ok(cb -> api.login(csrf, username, password, cb))).getToken();
    }

    private Account newDealer(String owner, String username, boolean pos) {
        // Blocking form of the create: the test fails if the server refuses, otherwise the new
        // account is returned.
        return ok(cb -> newDealer(owner, username, pos, cb));
    }

    private void newDealer(String owner, String username, boolean pos, Callback callback) {
        // Every dealer made here shares the same details and password; only the owner, username
        // and pos flag vary.
        api.addDealer(owner, username, "Hari", "Thapa", "", true, 9860000000L, "Pokhara", false, 40, pos,
                PASSWORD, PASSWORD, null, null, 0, "1.00", "1.00", callback);
    }

    /** A dealer of the agent owing one SIM bill of 40: its customer, approved by the agent. */
    private Account billedDealer(String username, String customerMobile) {
        String agent = token("agent", "agent1234");
        Account dealer = newDealer(agent, username, false);
        // The new dealer logs in with its own token to add the customer.
        String own = token(username, PASSWORD);
        IdentityVerification customer = ok(cb -> api.addNcellCustomer(own, username, customerMobile, "Gita Rai", "Hari Rai",
                "Gopal Rai", "12-34", "Baneshwor", "3", "Baneshwor", "3", 2, 1, 1, 11, 1, 11, "2070-01-15", "N", cb));
        // The agent's approval of the customer is what bills the dealer.
        ok(cb -> api.approveCustomer(agent, customer.getId().toString(), cb));
        return dealer;
    }

    /** Runs one call and waits for its answer: the body, or the RetrofitError. */
    private static Object call(Consumer<Callback> request) {
        // A one-slot array lets the callbacks, which are lambdas' inner classes, store the answer;
        // a success with a null body never ends the wait.
        Object[] answer = new Object[1];
        request.accept(new Callback() {
            @Override public void success(Object body, Response response) { answer[0] = body; }
            @Override public void failure(RetrofitError error) { answer[0] = error; }
        });
        TestSupport.until(() -> answer[0] != null);
        return answer[0];
    }

    private static <T> T ok(Consumer<Callback> request) {
        Object answer = call(request);
        // A RetrofitError fails the test with its text; anything else is returned with an
        // unchecked cast to the caller's type.
        assertFalse(String.valueOf(answer), answer instanceof RetrofitError);
        return (T) answer;
    }
}
