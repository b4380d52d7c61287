/*
 * Robolectric tests that drive the mPOS screens as a user would and check both what the screens
 * show and what reaches the server. Each test logs in through open(), which logs out whoever was
 * in, and then acts on Transaction tiles, dialogs, the drawer balance or the Logs filter panel.
 * TestSupport.until waits after each action so that server answers and UI updates have landed
 * before the next assertion. The logs() helper first writes rows straight through the API with the
 * stored token and only then opens the log, so later page and filter counts follow from how many
 * rows it wrote.
 */
package com.fenbenor.easysim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.util.Base64;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.model.TransactionPage;
import com.fenbenor.easysim.mpos.transactionList.Logs;
import com.fenbenor.easysim.mpos.transactions.Transaction;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** mPOS jobs: top-ups, transfers and add balance (J31), the transaction log (J32), SMS replies (J35). */
@RunWith(RobolectricTestRunner.class)
public class MposTest {
    /**
     * One Application instance is shared by the helpers; permissions, the connectivity shadow and
     * sent broadcasts are all read from or set on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bankerAddsAndTransfersBalanceAndTheDealersTopUpsReachTheServer() {
        Transaction agent = open("agent", "agent1234");
        assertEquals("[Add Balance, Transfer Balance]", tiles(agent).toString());
        BigDecimal before = balance(agent);
        // The agent adds 2000 and then transfers the same 2000 to the dealer, so the drawer
        // balance ends where it began.
        assertEquals("Success | Balance added successfully | OK", run(agent, "Add Balance", "", "2000"));
        shows(agent, before.add(new BigDecimal(2000)));
        assertEquals("Success | Balance transferred successfully | OK", run(agent, "Transfer Balance", "dealer", "2000"));
        shows(agent, before);

        Transaction dealer = open("dealer", "dealer1234");
        assertEquals("[GSM Prepaid, GSM Postpaid, Landline (PTSN), ADSL Unlimited, ADSL Volume Based, Transfer Balance, Ncell]",
                tiles(dealer).toString());
        // The six amounts below sum to 50+100+100+500+500+10 = 1260, which is the drop checked
        // afterwards both in the drawer and in the stored user row.
        BigDecimal start = balance(dealer);
        String[][] topUps = {{"GSM Prepaid", "9841000001", "50", "Prepaid top-up successful"},
                {"GSM Postpaid", "9841000002", "100", "Postpaid top-up successful"},
                {"Landline (PTSN)", "14410003", "100", "Landline top-up successful"},
                {"ADSL Unlimited", "14410004", "500", "ADSL top-up successful"},
                {"ADSL Volume Based", "14410005", "500", "ADSL top-up successful"},
                {"Ncell", "9801000006", "10", "Ncell top-up successful"}};
        for (String[] t : topUps) assertEquals("Success | " + t[3] + " | OK", run(dealer, t[0], t[1], t[2]));
        shows(dealer, start.subtract(new BigDecimal(1260)));
        // compareTo is used instead of equals so that a different decimal scale in the stored
        // balance, such as 740.00 against 740, still counts as equal.
        assertEquals(0, start.subtract(new BigDecimal(1260)).compareTo(new BigDecimal(User.getAllUsers().get(0).mposBalanceActual)));
        List<TransactionPage.Transaction> rows = serverLog();
        // The server names two actions differently from their tiles ("Land-line", "ADSL Volume").
        // Only the last six rows are compared, so the check relies on the newest rows coming last
        // in the page.
        assertEquals("[GSM Prepaid 9841000001, GSM Postpaid 9841000002, Land-line 14410003, ADSL Unlimited 14410004, "
                        + "ADSL Volume 14410005, Ncell 9801000006]",
                rows.subList(rows.size() - 6, rows.size()).stream().map(r -> r.getAction() + " " + r.getContact())
                        .collect(Collectors.toList()).toString());
    }

    @Test
    public void topUpDialogsCheckTheirAmountsAndShowTheServersRefusal() {
        Transaction dealer = open("dealer", "dealer1234");
        // errors() reads the fields in the order amount, mobile, landline, so the amount's message
        // always comes first.
        assertEquals("Field cannot be empty Field cannot be empty", errors(fill(dealer, "Ncell", "", "")));
        // "98410" has 5 digits and 9 is below the minimum of 10, so the amount and mobile checks
        // both fail.
        assertEquals("Minimum allowed amount is 10 Mobile number should be 10 digits in length",
                errors(fill(dealer, "Ncell", "98410", "9")));
        // The transfer dialog reports only the empty amount; the dealer name "" matches no spinner
        // item.
        assertEquals("Field cannot be empty", errors(fill(dealer, "Transfer Balance", "", "")));
        assertEquals("Mobile number should be 10 digits in length", errors(fill(dealer, "GSM Postpaid", "984100000", "100")));
        assertEquals("Land-line number should be 8 digits in length", errors(fill(dealer, "ADSL Volume Based", "1441000", "500")));
        assertEquals("[50, 100, 200, 500, 1000] [100, 200, 500, 1000, 2000, 5000] [500, 1000, 1500, 2000, 3000]",
                choices(dealer, "GSM Prepaid") + " " + choices(dealer, "Landline (PTSN)") + " " + choices(dealer, "ADSL Unlimited"));

        // Spend all but 10, so that the smallest prepaid amount is more than the balance
        BigDecimal spare = new BigDecimal(balance(dealer).subtract(BigDecimal.TEN).toBigInteger()), left = balance(dealer).subtract(spare);
        run(dealer, "Ncell", "9801000007", spare.toString());
        shows(dealer, left);
        assertEquals("Top up Error | Insufficient balance. | OK", run(dealer, "GSM Prepaid", "9841000008", "50"));
        shows(dealer, left);
        // The agent sends spare back so the dealer's balance returns to its earlier level.
        run(open("agent", "agent1234"), "Transfer Balance", "dealer", spare.toString());
    }

    @Test
    public void withoutNetworkATopUpGoesBySmsToTheShortCodeAndItsReplyIsShown() throws Exception {
        Transaction dealer = open("dealer", "dealer1234");
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        fill(dealer, "Ncell", "9801000009", "50");
        // The network is removed only after the form is filled, so the form opens normally and the
        // check happens when the confirmation is pressed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("No Internet | No internet connection. Do you want to send this by SMS? | CANCEL | OK", TestSupport.dialogText());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        String shortCode = app.getString(R.string.shortCode);
        assertEquals(shortCode, sms.getDestinationAddress());
        // The 8-character prefix "EASYPOS " is cut off before the Base64 payload is decoded.
        assertTrue(sms.getText().startsWith("EASYPOS "));
        String payload = new String(Base64.decode(sms.getText().substring(8), Base64.DEFAULT), StandardCharsets.UTF_8);
        // The payload is 8 word characters, then the tile title, amount and number, separated by
        // colons.
        assertTrue(payload, payload.matches("\\w{8}:Ncell:50:9801000009"));
        // Firing the sent intent with RESULT_OK acts as the radio reporting that the message was
        // delivered.
        sms.getSentIntent().send(Activity.RESULT_OK);
        TestSupport.until(() -> true);

        // The reply comes in (SMS_RECEIVED, one PDU each) with a message from someone else
        int toasts = ShadowToast.shownToastCount();
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Two PDUs arrive in one broadcast: one from an unrelated sender and the short code's
        // reply, whose first line is 0.
        received.putExtra("pdus", new Object[]{pdu("9800000001", "Hello"), pdu(shortCode, "0\nInsufficient balance")});
        app.sendBroadcast(received);
        TestSupport.until(() -> true);
        List<String> relayed = new ArrayList<>();
        // Only broadcasts with this action that are limited to the app's own package count as
        // relayed messages.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (i.getAction().equals("SmsMessage.intent1.MAIN") && app.getPackageName().equals(i.getPackage()))
                relayed.add(i.getStringExtra("SENDER") + ": " + i.getStringExtra("GETMSG"));
        assertEquals("[9800000001: Hello, " + shortCode + ": 0\nInsufficient balance]", relayed.toString());
        // Both messages are relayed, but exactly one toast is added, so only the short code's
        // reply is turned into a toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Operation Failed : Insufficient balance", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logPagesOnScrollAndFiltersByActionAndStateFromTheMenu() {
        Logs logs = logs(101);
        RecyclerView list = logs.findViewById(R.id.rvCustomerList);
        assertEquals(101, list.getAdapter().getItemCount()); // 100 rows and the footer
        // The filtered result fits on one page; the panel is then closed without changing the
        // filter.
        filter(logs, () -> select(logs.findViewById(R.id.spActionType), "Balance Transfer")); // one page
        cancel(logs);
        // Scrolling far past the end reaches the footer, which asks for page 2 of the unfiltered
        // log.
        list.scrollBy(0, 100_000);
        TestSupport.until(() -> list.getAdapter().getItemCount() > 101);
        filter(logs, () -> select(logs.findViewById(R.id.spActionType), "Ncell")); // none of the agent's
        // A count of 1 is the footer alone, with no rows.
        assertEquals(1, list.getAdapter().getItemCount());

        filter(logs, () -> {
            select(logs.findViewById(R.id.spActionType), "Balance Transfer");
            select(logs.findViewById(R.id.spStatus), "Success");
        });
        String shown = TestSupport.visibleText(list);
        assertTrue(shown, shown.contains("Balance Transfer") && !shown.contains("Add Balance"));
        // Rows that did not succeed are dropped, so fewer than a full page plus footer remain.
        assertTrue(list.getAdapter().getItemCount() < 101);
    }

    @Test
    public void logAsksForEachFilteredPageOnceAndARefreshEndsTheFilter() throws Exception {
        Logs logs = logs(101);
        RecyclerView list = logs.findViewById(R.id.rvCustomerList);
        filter(logs, () -> select(logs.findViewById(R.id.spActionType), "Add Balance"));
        // 101 Add Balance rows make a full page of 100 plus the footer.
        assertEquals(101, list.getAdapter().getItemCount());
        list.scrollBy(0, 100_000);
        list.scrollBy(0, -100);
        // Reaching the bottom a second time before page 2 arrives must not request page 2 again;
        // otherwise its row would be counted twice.
        list.scrollBy(0, 100_000); // on at the bottom while page 2 is on its way
        TestSupport.until(() -> list.getAdapter().getItemCount() > 101);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100_000); // page 2, with one row, was the last
        // The pause gives any extra request time to answer before the count is checked.
        Thread.sleep(500);
        TestSupport.until(() -> true);
        // 102 is 100 rows, the single row of page 2, and the footer; a further page request would
        // have changed this count.
        assertEquals(102, list.getAdapter().getItemCount());

        SwipeRefreshLayout refresh = logs.findViewById(R.id.srlSync);
        // The refresh listener is read reflectively from SwipeRefreshLayout's private field and
        // called directly, which has the same effect as a swipe gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        TestSupport.until(() -> !refresh.isRefreshing());
        assertEquals(101, list.getAdapter().getItemCount()); // the first page of all logs
        list.scrollBy(0, -100);
        list.scrollBy(0, 100_000);
        TestSupport.until(() -> list.getAdapter().getItemCount() > 101);
        // All logs total 101 additions plus 1 transfer, which is 102 rows. The second page
        // therefore holds 2, giving 100 + 2 + footer = 103.
        assertEquals(103, list.getAdapter().getItemCount()); // and the two rows of their second
    }

    @Test
    public void logFiltersByDateRange() {
        Logs logs = logs(0);
        RecyclerView list = logs.findViewById(R.id.rvCustomerList);
        assertTrue(list.getAdapter().getItemCount() > 1);
        filter(logs, () -> {
            // Months are zero-based as in Calendar, so 0 is January. The date fields display them
            // one-based and unpadded, as 2020-1-1.
            date(logs, R.id.llFrom, 2020, 0, 1);
            date(logs, R.id.llTo, 2020, 0, 31);
        });
        assertEquals("2020-1-1 2020-1-31", ((TextView) logs.findViewById(R.id.tvFromDate)).getText() + " "
                + ((TextView) logs.findViewById(R.id.tvToDate)).getText());
        // No row of this agent falls in January 2020, so only the footer is left.
        assertEquals(1, list.getAdapter().getItemCount());

        Calendar today = Calendar.getInstance();
        filter(logs, () -> {
            date(logs, R.id.llFrom, 2020, 0, 1);
            date(logs, R.id.llTo, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        });
        assertTrue(list.getAdapter().getItemCount() > 1);
        // %tF formats today as yyyy-MM-dd, the form in which row dates appear.
        assertTrue(TestSupport.visibleText(list).contains(String.format("%tF", today)));

        filter(logs, () -> {
            select(logs.findViewById(R.id.spStatus), "Failed");
            date(logs, R.id.llFrom, 2020, 0, 1);
            date(logs, R.id.llTo, 2020, 0, 31);
        });
        assertEquals(1, list.getAdapter().getItemCount());
        cancel(logs);
        filter(logs, () -> select(logs.findViewById(R.id.spDealer), "dealer")); // the transfer to the dealer
        // The single transfer written by logs(0) plus the footer.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    // ---- running the screens as a user does

    /** Logs the user in (after logging out whoever was in) and opens the drawer's balance transfer screen. */
    private Transaction open(String username, String password) {
        // The user is logged out first so that Login is the next activity started, whatever state
        // the previous test left behind.
        TestSupport.server();
        new AppHelper(app).logout();
        Login login = TestSupport.startNext();
        login.etUsername.setText(username);
        login.etPassword.setText(password);
        login.btnLogin.performClick();
        Activity dashboard = TestSupport.startNext();
        ((NavigationView) dashboard.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_balance_transfer, 0);
        Transaction screen = TestSupport.startNext();
        // For a banker, the wait lasts until DealerForm rows are stored. For anyone else, the
        // first clause ends the wait at once.
        TestSupport.until(() -> !User.getAllUsers().get(0).isBankerStaff || !DealerForm.findAll().isEmpty());
        return screen;
    }

    private static List<String> tiles(Transaction screen) {
        // Only the grid's attached children are read, so tiles that are not laid out would be left
        // out.
        RecyclerView grid = screen.findViewById(R.id.rvCustomerList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        return titles;
    }

    private static BigDecimal balance(Transaction screen) {
        // The balance is parsed from the drawer header text, so that text must be a plain decimal
        // number.
        View header = ((NavigationView) screen.findViewById(R.id.navigation_view)).getHeaderView(0);
        return new BigDecimal(((TextView) header.findViewById(R.id.tvBalance)).getText().toString());
    }

    /** Waits for the drawer header to show the balance (refreshed from the server after each operation). */
    private static void shows(Transaction screen, BigDecimal expected) {
        // The check is repeated until it matches, because the header updates only after the
        // server's balance arrives.
        TestSupport.until(() -> balance(screen).compareTo(expected) == 0);
    }

    /** Opens a tile's dialog and fills it: number (or dealer name) and amount (typed or chosen), then OK. */
    private static Dialog fill(Transaction screen, String title, String number, String amount) {
        RecyclerView grid = screen.findViewById(R.id.rvCustomerList);
        // indexOf gives -1 for a missing title, and the click then fails on a null child.
        grid.getChildAt(tiles(screen).indexOf(title)).findViewById(R.id.llContainer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etMobile)).setText(number);
        ((TextView) dialog.findViewById(R.id.etLandline)).setText(number);
        ((TextView) dialog.findViewById(R.id.etAmount)).setText(amount);
        select(dialog.findViewById(R.id.spAmount), amount);
        select(dialog.findViewById(R.id.spDealer), number);
        dialog.findViewById(R.id.btnOk).performClick();
        return dialog;
    }

    /** Fills a tile's dialog, confirms it and returns the dialog that answers. */
    private static String run(Transaction screen, String title, String number, String amount) {
        fill(screen, title, number, amount);
        // The first OK opened a confirmation dialog; this presses its OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The request is finished when the latest dialog no longer ends in the progress text.
        TestSupport.until(() -> !TestSupport.dialogText().endsWith("Please wait..."));
        TestSupport.until(() -> true);
        // The result joins title, message and buttons with " | ", for example "Success | Balance
        // added successfully | OK".
        return TestSupport.dialogText();
    }

    /** The errors the still open dialog shows on its fields; no confirmation followed. */
    private static String errors(Dialog dialog) {
        // A dialog that is still open means validation stopped the submission.
        assertTrue(dialog.isShowing());
        StringBuilder errors = new StringBuilder();
        for (int id : new int[]{R.id.etAmount, R.id.etMobile, R.id.etLandline}) {
            CharSequence error = ((TextView) dialog.findViewById(id)).getError();
            if (error != null) errors.append(errors.length() > 0 ? " " : "").append(error);
        }
        // Cancelling closes the dialog so the next tile click starts fresh.
        dialog.findViewById(R.id.btnCancel).performClick();
        return errors.toString();
    }

    private static List<String> choices(Transaction screen, String title) {
        // Empty inputs fail validation, so the dialog stays open and its amount choices can be
        // read.
        Spinner amounts = fill(screen, title, "", "").findViewById(R.id.spAmount);
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < amounts.getCount(); i++) choices.add(amounts.getItemAtPosition(i).toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        return choices;
    }

    private static void select(Spinner spinner, String item) {
        // The loop does not stop at a match; an item that matches nothing leaves the selection as
        // it was.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        TestSupport.until(() -> true);
    }

    /** The agent's log after n more Add Balance rows and one transfer to the dealer, opened from Transaction's menu. */
    private Logs logs(int addBalances) {
        Transaction transaction = open("agent", "agent1234");
        AppHelper helper = new AppHelper(app);
        helper.initApi(helper.getResourceString(R.string.base_url));
        // The stored token is sent with the "Token " prefix, matching the form used in
        // serverLog().
        String token = "Token " + helper.getPreferences().getString("TOKEN", "");
        AtomicInteger done = new AtomicInteger();
        for (int i = 0; i < addBalances; i++) helper.api.addBalance(token, "1", callback(o -> done.incrementAndGet()));
        helper.api.balanceTransfer(token, "2", "1", callback(o -> done.incrementAndGet()));
        // addBalances additions plus one transfer give addBalances + 1 callbacks to wait for.
        TestSupport.until(() -> done.get() == addBalances + 1);
        shadowOf(transaction).clickMenuItem(R.id.action_log);
        Logs logs = TestSupport.startNext();
        // The log is ready once its first-load progress view is hidden.
        TestSupport.until(() -> logs.findViewById(R.id.llProgress).getVisibility() != View.VISIBLE);
        return logs;
    }

    /** Opens the filter panel from the menu, sets the filters and presses OK. */
    private static void filter(Logs logs, Runnable choose) {
        shadowOf(logs).clickMenuItem(R.id.action_my_list);
        choose.run();
        logs.findViewById(R.id.btnOk).performClick();
        // The filtered request is finished when the top progress bar is hidden.
        TestSupport.until(() -> logs.findViewById(R.id.pdTopProgressBar).getVisibility() != View.VISIBLE);
        TestSupport.until(() -> true);
    }

    private static void cancel(Logs logs) {
        shadowOf(logs).clickMenuItem(R.id.action_my_list);
        logs.findViewById(R.id.btnCancel).performClick();
    }

    private static void date(Logs logs, int field, int year, int month, int day) {
        logs.findViewById(field).performClick();
        TestSupport.until(() -> true);
        // The date field opens a picker fragment tagged "DatePicker"; choosing a day and pressing
        // done writes that date into the field.
        DatePickerDialog picker = (DatePickerDialog) logs.getSupportFragmentManager().findFragmentByTag("DatePicker");
        picker.onDayOfMonthSelected(year, month, day);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        TestSupport.until(() -> true);
    }

    private List<TransactionPage.Transaction> serverLog() {
        AppHelper helper = new AppHelper(app);
        helper.initApi(helper.getResourceString(R.string.base_url));
        AtomicReference<TransactionPage> page = new AtomicReference<>();
        // A page size of 1000 is asked for so that all rows written in one test fit in a single
        // answer.
        helper.api.listLog("Token " + helper.getPreferences().getString("TOKEN", ""), "1000", "1", "asc", callback(page::set));
        TestSupport.until(() -> page.get() != null);
        return page.get().getData();
    }

    private static <T> Callback<T> callback(java.util.function.Consumer<T> onSuccess) {
        return new Callback<T>() {
            @Override public void success(T body, Response response) { onSuccess.accept(body); }
            // A failed request throws an AssertionError from inside the callback rather than
            // leaving the waiting loop to time out.
            @Override public void failure(RetrofitError error) { throw new AssertionError(error); }
        };
    }

    /** A GSM SMS-DELIVER PDU from a numeric sender, with the text in UCS-2. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no SMSC
        pdu.write(4); // SMS-DELIVER
        // The address length counts digits, not bytes.
        pdu.write(from.length());
        pdu.write(0x81);
        for (int i = 0; i < from.length(); i += 2)
            pdu.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 15) << 4 | from.charAt(i) - '0');
        // UCS-2 text is encoded as UTF-16BE, two bytes per character here.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(0); // protocol
        pdu.write(8); // UCS-2
        pdu.write(new byte[]{0x52, 0x10, 0x01, 0, 0, 0, 0}, 0, 7);
        // With UCS-2, the user data length is the byte count, so "Hello" gives 10.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
