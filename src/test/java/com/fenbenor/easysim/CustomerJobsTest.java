/*
 * Exercises the app's customer list, details, review and pending screens under Robolectric against
 * a server reached over HTTP. Each test seeds the server through its REST routes: token logs in,
 * dealer adds a fresh dealer, and customer or create add customers. It then opens screens through
 * the drawer and checks three things: the joined visible text, the local Form, DealerForm and
 * SimRangeDB tables, and the server's JSON. Because the app posts delayed work and calls the
 * network off the main thread, every wait goes through settle, which advances the main looper's
 * clock and sleeps until a condition holds.
 */
package com.fenbenor.easysim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.databaseModels.CurrentPage;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.SimRangeDB;
import com.fenbenor.easysim.fragments.PendingCustomerFragment;
import com.fenbenor.easysim.fragments.PendingDealersFragment;
import com.fenbenor.easysim.fragments.PendingSimRangesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Customer list, search, list modes, details, image refresh and delete (J9-J13, J15); review, approve and
 * disapprove, and the pending tab (J18-J20). Each test works for a new dealer of the seeded agent, so the
 * server's other customers stay out of its lists.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {
    /**
     * Shared counter behind mobile(). It starts at a random offset within a 9,000,000-wide block,
     * so repeated runs against the same server are unlikely to reuse numbers, and every call
     * yields a new value.
     */
    private static long nextMobile = 9770000000L + new Random().nextInt(9_000_000);

    @Test
    public void firstOpenOfTheCustomerListLoadsTheFirstPage() throws Exception {
        // The agent's token creates a new dealer, then that dealer's own token is taken, so only
        // this test's customers appear in its lists.
        String me = dealer(token("agent", "agent1234")), token = token(me, "secret1234");
        // 201 customers are one more than the first page stores locally (200, asserted below), so
        // the list must span more than one page.
        create(token, 201);
        Customer list = openCustomers(TestSupport.logIn(me, "secret1234"));
        // The adapter counts one item beyond the customers, the footer: 201 customers here but 200
        // stored rows plus more to load, and 3 items for 2 customers elsewhere.
        settle(() -> list.llProgress.getVisibility() == View.GONE && list.adapter.getItemCount() == 201);
        // A first open stores only the first page: 200 of the 201 created.
        assertEquals(200, Form.findSyncedSubmitted().size());
        // Visible texts are joined with " | ", so this matches the first row's index, name and the
        // start of its mobile.
        assertTrue(text(list).contains("| 1 | Ram Thapa | 97"));
        assertEquals(View.GONE, list.llMessage.getVisibility());
    }

    @Test
    public void swipeFetchesEveryPageThenWhatChangedAndDropsDeletedCustomers() throws Exception {
        // A dealer with no customers yet, so the first open must show the empty message.
        String me = dealer(token("agent", "agent1234")), token = token(me, "secret1234");
        Customer list = openCustomers(TestSupport.logIn(me, "secret1234"));
        settle(() -> list.llProgress.getVisibility() == View.GONE);
        assertTrue(text(list).contains("No customers found"));
        String deleted = mobile();
        // The first customer's server id is kept so that it can be deleted on the server later,
        // unseen by the app.
        int first = customer(token, deleted, 1, "");
        create(token, 200);
        swipe(list);
        // After a swipe every page is stored locally: 1 + 200 = 201 rows, and the adapter shows
        // 202 items with the footer.
        assertEquals(201, Form.findSyncedSubmitted().size());
        assertEquals(202, list.adapter.getItemCount());

        // Deleting on the server only marks the record obsolete (see the delete test), so the next
        // swipe must learn of it from the changes it fetches.
        http("DELETE", "/api/customer/" + first + "/", token, null);
        String added = mobile();
        customer(token, added, 1, "");
        swipe(list);
        // The second swipe adds one customer and drops one, so the count stays at 201 and the
        // deleted mobile has no local row.
        assertEquals(201, Form.findSyncedSubmitted().size());
        assertTrue(Form.findByMobile(deleted).isEmpty());
        // The newest customer heads the list, right after the toolbar title.
        assertTrue(text(list).startsWith("EasySim | 1 | Ram Thapa | " + added));
    }

    @Test
    public void searchFiltersTheListByMobile() throws Exception {
        String me = dealer(token("agent", "agent1234")), token = token(me, "secret1234"), a = mobile(), b = mobile();
        customer(token, a, 1, "");
        customer(token, b, 1, "");
        Customer list = openCustomers(TestSupport.logIn(me, "secret1234"));
        // Two customers plus the footer make 3 items.
        settle(() -> list.adapter.getItemCount() == 3);
        // The filter menu item shows etFilter; the search runs on its text changes.
        shadowOf(list).clickMenuItem(R.id.action_filter);
        list.etFilter.setText(b);
        // Filtering by b leaves one row plus the footer, and a's row is gone.
        settle(() -> list.adapter.getItemCount() == 2 && !text(list).contains(a));
        list.etFilter.setText("x");
        // A text that no mobile contains shows a toast and empties the adapter, footer included.
        settle(() -> "Nothing found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.adapter.getItemCount());
        shadowOf(list).clickMenuItem(R.id.action_cancel);
        Thread.sleep(1500); // the cancel also schedules a search for "", a second later
        settle(() -> list.adapter.getItemCount() == 3);
        assertTrue(text(list).contains(a) && text(list).contains(b));
    }

    @Test
    public void myListShowsOwnCustomersAndAllListThoseOfSubDealersToo() throws Exception {
        String me = dealer(token("agent", "agent1234")), token = token(me, "secret1234");
        // sub is a dealer under me, and its token creates the customer that belongs to the
        // sub-dealer.
        String sub = token(dealer(token), "secret1234"), mine = mobile(), theirs = mobile();
        customer(token, mine, 1, "");
        // approved already, so it is not pulled for review: any synced row would stop the list's first fetch
        http("POST", "/api/customer/" + customer(sub, theirs, 1, "") + "/approve/", token, null);
        Customer list = openCustomers(TestSupport.logIn(me, "secret1234"));
        settle(() -> list.adapter.getItemCount() == 3);
        // My-list mode keeps only customers owned by the logged-in dealer.
        shadowOf(list).clickMenuItem(R.id.action_my_list);
        settle(() -> text(list).contains(mine) && !text(list).contains(theirs));
        // Once my-list mode is on, the menu offers the all-list item to switch back.
        assertTrue(list.optionsMenu.findItem(R.id.action_all_list).isVisible());
        shadowOf(list).clickMenuItem(R.id.action_all_list);
        settle(() -> text(list).contains(mine) && text(list).contains(theirs));
    }

    @Test
    public void detailsShowTheCustomerWithItsImageFromTheServer() throws Exception {
        String me = dealer(token("agent", "agent1234")), token = token(me, "secret1234"), mobile = mobile();
        // The uploaded image's id goes in identity_images, so the server links that image to the
        // customer.
        customer(token, mobile, 1, String.valueOf(image(token)));
        Customer list = openCustomers(TestSupport.logIn(me, "secret1234"));
        settle(() -> list.adapter.getItemCount() == 2);
        // llView on a row opens CustomerDetails for that customer.
        CustomerDetails details = open(list.rvCustomerList, mobile, R.id.llView);
        // The ID image comes from the server after the screen opens, so the test waits for its
        // drawable.
        settle(() -> details.ivID.getDrawable() != null);
        assertTrue(text(details).contains("Ram Thapa | Hari Thapa | Gopal Thapa | 8977010000001 | " + mobile + " | " + me));
        assertEquals(3, details.ivID.getDrawable().getIntrinsicWidth()); // the 3x2 picture the server keeps
        // No app image was uploaded, so its view stays empty.
        assertNull(details.ivApp.getDrawable());
    }

    @Test
    public void downloadFetchesTheImagesAgainExceptForNcell() throws Exception {
        // mobile uses telecom 1 without images, and ncell uses telecom 2 with an ID image.
        String me = dealer(token("agent", "agent1234")), token = token(me, "secret1234"), mobile = mobile(), ncell = mobile();
        int id = customer(token, mobile, 1, "");
        customer(token, ncell, 2, String.valueOf(image(token)));
        Customer list = openCustomers(TestSupport.logIn(me, "secret1234"));
        settle(() -> list.adapter.getItemCount() == 3);
        // a row recycled from the Ncell one (its ID image in, no add-image) shows the NTC customer as a new row does
        RecyclerView rows = list.rvCustomerList;
        // state covers visibility and text colour as well as text, so any visibility or colour
        // left from the recycled row would make the two strings differ.
        assertEquals(state(TestSupport.bound(rows, at(rows, mobile))), state(TestSupport.bound(rows, at(rows, ncell), at(rows, mobile))));
        CustomerDetails details = open(list.rvCustomerList, mobile, R.id.llView);
        // The download action shows for a telecom 1 customer.
        assertTrue(details.optionsMenu.findItem(R.id.action_download).isVisible());
        // The server's images are replaced behind the app's back, so only a download can bring the
        // new one.
        http("PUT", "/api/customer/" + id + "/", token, "{\"identity_images\":[" + image(token) + "]}");
        shadowOf(details).clickMenuItem(R.id.action_download);
        // Download reopens CustomerDetails, so the test takes the newly started activity.
        CustomerDetails reloaded = TestSupport.startNext();
        settle(() -> reloaded.ivID.getDrawable() != null);
        Form form = Form.findByMobile(mobile).get(0);
        // The stored path now points at the server's identity media, and the image status holds
        // the value the download sets.
        assertTrue(form.idImage.startsWith("/media/identity/") && form.idImageStatus == 2);

        CustomerDetails ncellDetails = open(list.rvCustomerList, ncell, R.id.llView);
        // Telecom 2 details hide the download action.
        assertFalse(ncellDetails.optionsMenu.findItem(R.id.action_download).isVisible());
    }

    @Test
    public void deleteRemovesTheCustomerOnTheServerAndFromTheList() throws Exception {
        String me = dealer(token("agent", "agent1234")), token = token(me, "secret1234"), kept = mobile(), gone = mobile();
        customer(token, kept, 1, "");
        int id = customer(token, gone, 1, "");
        Customer list = openCustomers(TestSupport.logIn(me, "secret1234"));
        settle(() -> list.adapter.getItemCount() == 3);
        click(list.rvCustomerList, gone, R.id.llDelete);
        // llDelete asks for confirmation before anything is sent.
        assertTrue(TestSupport.dialogText().startsWith("Remove Customer"));
        positive();
        settle(() -> Form.findByMobile(gone).isEmpty());
        // The server keeps the record and flags it obsolete; send would fail the GET if it
        // answered with 300 or more.
        assertTrue(http("GET", "/api/customer/" + id + "/", token, null).contains("\"obsolete\":true"));
        // The window also shows the removal message.
        assertTrue(text(list).contains(kept) && !text(list).contains(gone) && text(list).contains("Customer removed"));
        click(list.rvCustomerList, kept, R.id.llDelete); // the last one: its row and the footer leave
        positive();
        settle(() -> Form.findByMobile(kept).isEmpty() && !text(list).contains(kept));
    }

    @Test
    public void reviewBadgeOpensTheCustomersToReviewAndApprovingRemovesThem() throws Exception {
        AppSettings.setTelecomName(null); // as in a newly started app
        String me = dealer(token("agent", "agent1234")), token = token(me, "secret1234");
        // Both customers belong to a sub-dealer, so they wait for my review.
        String sub = token(dealer(token), "secret1234"), approved = mobile(), refused = mobile();
        int id = customer(sub, approved, 1, ""), other = customer(sub, refused, 1, "");
        BaseActivity dashboard = (BaseActivity) TestSupport.logIn(me, "secret1234");
        // The review badge is a view in the drawer header, and its text is the count of customers
        // to review.
        View badge = dashboard.navigationView.getHeaderView(0).findViewById(R.id.llCustomerReview);
        // Two of the sub-dealer's customers make the badge read "2".
        settle(() -> TestSupport.visibleText(badge).equals("2"));
        badge.performClick();
        ReviewCustomer review = TestSupport.startNext();
        // llView on a review row opens a screen showing that customer.
        assertTrue(text(open(review.rvCustomerList, refused, R.id.llView)).contains(refused));

        click(review.rvCustomerList, approved, R.id.llApprove);
        // The first positive confirms the approval; the second, after the success dialog,
        // dismisses it.
        positive();
        settle(() -> TestSupport.dialogText().equals("Success | Submitted successfully | OK"));
        positive();
        settle(() -> !text(review).contains(approved));
        // The server records the approval as status 2.
        assertTrue(http("GET", "/api/customer/" + id + "/", token, null).contains("\"status\":2"));

        http("POST", "/api/customer/" + other + "/approve/", token, null); // approved meanwhile on another device
        click(review.rvCustomerList, refused, R.id.llApprove);
        positive();
        // The server refuses to approve an already approved customer, and the app shows the
        // failure dialog.
        settle(() -> TestSupport.dialogText().equals("Error | Submission failed | OK"));
    }

    @Test
    public void reviewModeDisapprovesWithRemarksOrApproves() throws Exception {
        String me = dealer(token("agent", "agent1234")), token = token(me, "secret1234");
        String sub = token(dealer(token), "secret1234"), a = mobile(), b = mobile();
        int ida = customer(sub, a, 1, String.valueOf(image(sub))), idb = customer(sub, b, 1, "");
        TestSupport.logIn(me, "secret1234");
        // Logging in pulls the sub-dealer's customers into local rows marked toReview; the test
        // waits for both before opening the screen directly.
        settle(() -> Form.findToReview().size() == 2);
        ReviewCustomer review = Robolectric.buildActivity(ReviewCustomer.class).setup().get();
        // a row recycled from the one with its ID image in shows the other as a new row does
        RecyclerView rows = review.rvCustomerList;
        assertEquals(state(TestSupport.bound(rows, at(rows, b))), state(TestSupport.bound(rows, at(rows, a), at(rows, b))));
        // llEdit opens EditCustomer in review mode, with approve and disapprove buttons.
        EditCustomer edit = open(review.rvCustomerList, a, R.id.llEdit);
        edit.btnDisapprove.performClick();
        // Disapproving with empty remarks only sets a field error, and the server status stays 1.
        assertEquals("Please enter remarks", edit.etDisapproveRemarks.getError());
        assertTrue(http("GET", "/api/customer/" + ida + "/", token, null).contains("\"status\":1"));
        shadowOf(Looper.getMainLooper()).idle();
        edit.etDisapproveRemarks.setText("Photo is blurred");
        edit.btnDisapprove.performClick();
        // With remarks the disapproval is sent and confirmed.
        settle(() -> TestSupport.dialogText().equals("Success | Submitted successfully | OK"));
        positive();
        // The server now holds status 3 for the customer together with the remarks.
        assertTrue(http("GET", "/api/customer/" + ida + "/", token, null).contains("\"status\":3,\"owner\""));
        assertTrue(http("GET", "/api/customer/" + ida + "/", token, null).contains("\"remarks\":\"Photo is blurred\""));

        // Dismissing the success dialog restarts ReviewCustomer without the disapproved customer.
        ReviewCustomer back = TestSupport.startNext();
        assertFalse(text(back).contains(a));
        EditCustomer approve = open(back.rvCustomerList, b, R.id.llEdit);
        approve.btnApprove.performClick();
        settle(() -> TestSupport.dialogText().equals("Success | Submitted successfully | OK"));
        assertTrue(http("GET", "/api/customer/" + idb + "/", token, null).contains("\"status\":2"));
        // Approving from the edit screen also clears the local toReview flag.
        assertFalse(Form.findByMobile(b).get(0).toReview);
    }

    @Test
    public void pendingTabsListUnsubmittedRowsAndEditOpensThem() throws Exception {
        // The agent account is used so the drawer offers the Dealer and Pending screens.
        BaseActivity dashboard = TestSupport.logIn("agent", "agent1234");
        // what registrations by SMS leave behind until the short code answers (J8, J23, J28)
        Form form = new Form();
        form.mobileNumber = mobile();
        form.fullName = "Gita Rai";
        form.fatherName = form.grandfatherName = form.serialNumber = form.idNumber = form.idImage = form.appImage = "";
        form.telecom = form.carrierType = form.idType = form.customerStatus = form.permanentDistrict = form.currentDistrict = 1;
        form.permanentVdc = form.currentVdc = 11;
        form.permanentWard = form.currentWard = "3";
        form.formStatus = form.syncStatus = form.idImageStatus = form.appImageStatus = 0;
        form.save();
        Form uploaded = new Form(); // one whose ID image went up before its submission failed
        uploaded.mobileNumber = mobile();
        uploaded.idImageStatus = 2;
        uploaded.formStatus = uploaded.appImageStatus = 0;
        uploaded.save();
        // a dealer added offline (J20): network off, the drawer's Dealer screen, Add, OK on "send this by SMS?"
        ConnectivityManager network = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // The permission is granted up front so sending by SMS does not stop to ask for it.
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.nav_dealer, 0);
        TestSupport.<Dealer>startNext().btnAdd.performClick();
        // Runs the main looper's delayed work so the activity that Add starts is ready to take.
        ShadowLooper.idleMainLooper(435, TimeUnit.MILLISECONDS);
        AddDealer add = TestSupport.startNext();
        add.etUsername.setText("hari");
        add.etFName.setText("Hari");
        add.etLName.setText("Rai");
        add.etMobile.setText("9851000009");
        add.etAddress.setText("Patan");
        add.etPassword.setText("secret1234");
        add.etCPassword.setText("secret1234");
        add.etMinBalance.setText("500");
        add.btnSubmit.performClick();
        // Offline, Submit asks whether to send by SMS; positive answers OK, leaving an unsubmitted
        // dealer row.
        TestSupport.until(() -> TestSupport.dialogText().startsWith("No Internet"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Two unsynced ranges for the dealer id that the later /api/sim/?dealer=2 query reads: one
        // to edit and one to delete.
        SimRangeDB range = new SimRangeDB();
        range.range = "9800001100-9800001199";
        range.rangeDealer = 2;
        range.rangeStatus = range.rangeSynced = 0;
        range.save();
        SimRangeDB dropped = new SimRangeDB();
        dropped.range = "9800001200-9800001299";
        dropped.rangeDealer = 2;
        dropped.rangeStatus = dropped.rangeSynced = 0;
        dropped.save();
        // The connection comes back before Pending opens, so the resubmission below can reach the
        // server.
        shadowOf(network).setActiveNetworkInfo(online);
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.nav_pending, 0);
        PendingTask pending = TestSupport.startNext();

        // a row recycled from the one with its ID image up shows the other as a new row does
        RecyclerView forms = tab(pending, 0, PendingCustomerFragment.class);
        assertEquals(state(TestSupport.bound(forms, at(forms, form.mobileNumber))),
                state(TestSupport.bound(forms, at(forms, uploaded.mobileNumber), at(forms, form.mobileNumber))));
        // Tab 0 lists unsubmitted forms; llEdit opens the customer's edit screen filled from its
        // row.
        Activity editCustomer = open(tab(pending, 0, PendingCustomerFragment.class), form.mobileNumber, R.id.llEdit);
        assertTrue(text(editCustomer).contains(form.mobileNumber) && text(editCustomer).contains("Gita Rai"));
        // Tab 1 lists dealers saved offline, and editing keeps the username, names and minimum
        // balance.
        Activity editDealer = open(tab(pending, 1, PendingDealersFragment.class), "hari", R.id.llEdit);
        assertTrue(editDealer instanceof EditDealer && text(editDealer).contains("hari | Hari | Rai"));
        assertEquals("500", ((EditDealer) editDealer).etMinBalance.getText().toString());
        // Submit sends the dealer saved offline as a new one, and its row takes the server's record
        ((EditDealer) editDealer).etEmail.setText("hari@example.com");
        ((EditDealer) editDealer).etPassword.setText("secret1234");
        ((EditDealer) editDealer).etCPassword.setText("secret1234");
        ((EditDealer) editDealer).btnSubmit.performClick();
        // A successful submit gives the local row the server's id and the asserted status and
        // synced values.
        TestSupport.until(() -> TestSupport.dialogText().startsWith("Success"));
        DealerForm dealer = DealerForm.findByUsername("hari").get(0);
        assertTrue(dealer.dealerId != null && dealer.dealerFormStatus == 3 && dealer.dealerSynced == 1);
        String agent = token("agent", "agent1234");
        // [^}]* keeps the username and id within one JSON object, and \b keeps id 12 from matching
        // 123.
        assertTrue(http("GET", "/api/dealer/?page_size=100", agent, null).matches(".*\"username\":\"hari\"[^}]*\"id\":" + dealer.dealerId + "\\b.*"));
        // a removed range leaves the tab's list as it leaves the table
        click(tab(pending, 2, PendingSimRangesFragment.class), dropped.range, R.id.llDelete);
        positive();
        assertTrue(SimRangeDB.findByRange(dropped.range).isEmpty());
        // One range is left in the tab after the delete.
        assertEquals(1, tab(pending, 2, PendingSimRangesFragment.class).getAdapter().getItemCount());
        // UPDATE with other numbers sends them for the range's dealer, and the range leaves the Pending tab
        click(tab(pending, 2, PendingSimRangesFragment.class), range.range, R.id.llEdit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The edit dialog fills its fields from the range split at '-', with Cancel and UPDATE
        // buttons.
        assertTrue(TestSupport.visibleText(dialog.getWindow().getDecorView()).contains("9800001100 | 9800001199 | Cancel | UPDATE"));
        ((TextView) dialog.findViewById(R.id.etTo)).setText("9800001150");
        dialog.findViewById(R.id.btnAdd).performClick();
        // UPDATE restarts PendingTask, so the new activity is the one to check.
        PendingTask restarted = TestSupport.startNext();
        assertTrue(http("GET", "/api/sim/?dealer=2", agent, null).contains("9800001100-9800001150"));
        // The sent range leaves the Pending tab, which now lists none.
        assertEquals(0, tab(restarted, 2, PendingSimRangesFragment.class).getAdapter().getItemCount());
    }

    // ---- screens

    private static Customer openCustomers(Activity withDrawer) {
        ((BaseActivity) withDrawer).navigationView.getMenu().performIdentifierAction(R.id.nav_customer, 0);
        // Takes the Customer activity the drawer item started; the caller's activity must be a
        // BaseActivity for the cast above.
        Customer list = TestSupport.startNext();
        // the first page's callback rows show before it resets the list-mode menu: wait for its CurrentPage row
        settle(() -> list.adapter != null && !CurrentPage.findAll().isEmpty());
        return list;
    }

    /**
     * Selects the page, then idles so its fragment view exists. All three pending fragments use
     * the same list id, so the fragment is chosen by type, and an AssertionError naming the type
     * follows if none is attached.
     */
    private static RecyclerView tab(PendingTask pending, int tab, Class<? extends Fragment> type) {
        pending.vpPendingContent.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : pending.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView().findViewById(R.id.rvPendingCustomerList);
        throw new AssertionError(type);
    }

    /** Taps an action of the list row that shows the text (the row's controls are laid out inside it). */
    private static void click(RecyclerView rows, String text, int action) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the list lays its rows out on the next frame
        // Only the rows currently laid out are children, so a text on a row off screen is not
        // found.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (TestSupport.visibleText(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).findViewById(action).performClick();
                // Idling runs what the click posted, such as starting an activity or showing a
                // dialog.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no row shows " + text);
    }

    /** The position whose row shows the text. */
    private static int at(RecyclerView rows, String text) {
        // Checks positions from 0 upward by binding each through TestSupport.bound, and returns
        // the first whose text matches.
        for (int i = 0; ; i++) if (TestSupport.visibleText(TestSupport.bound(rows, i)).contains(text)) return i;
    }

    /** What a customer row shows: its texts, which actions and error show, and the colours of its status icons. */
    private static String state(View row) {
        // Each listed view that exists appends its visibility code and, for a TextView, its text
        // colour; a view missing from the layout adds nothing.
        StringBuilder shown = new StringBuilder(TestSupport.visibleText(row));
        for (int id : new int[]{R.id.llEdit, R.id.llDelete, R.id.llAddImage, R.id.tvError, R.id.tvIDStatus, R.id.tvAppStatus, R.id.tvFormStatus}) {
            View v = row.findViewById(id);
            if (v != null) shown.append(' ').append(v.getVisibility()).append(v instanceof TextView ? "/" + ((TextView) v).getCurrentTextColor() : "");
        }
        return shown.toString();
    }

    /**
     * T is inferred from the assignment, so a caller expecting the wrong activity type gets a
     * ClassCastException there.
     */
    private static <T extends Activity> T open(RecyclerView rows, String text, int action) {
        click(rows, text, action);
        return TestSupport.startNext();
    }

    /**
     * The latest dialog must be a MaterialDialog; idling lets its callback run.
     */
    private static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down, as a user does, and waits until its spinner stops. */
    private static void swipe(Customer list) throws ReflectiveOperationException {
        // setRefreshing(true) alone does not call the refresh listener, so the private listener is
        // read by reflection and called just as a pull would call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        list.srlSync.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.srlSync)).onRefresh();
        settle(() -> !list.srlSync.isRefreshing());
    }

    private static String text(Activity screen) {
        // Idling first applies pending layout, so the text reflects the latest data.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return TestSupport.visibleText(screen.getWindow().getDecorView());
    }

    /** Idles the main looper, letting its clock run (the app posts delayed work), until done; 60 s at most. */
    private static void settle(BooleanSupplier done) {
        // The deadline is wall-clock time: every pass advances the looper's clock by 100 ms and
        // sleeps 10 ms so background threads can progress.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // ---- the server's state, set through its own routes as other users of it would

    private static String mobile() {
        // Returns the next number and advances the shared counter.
        return String.valueOf(nextMobile++);
    }

    /** A new dealer of the token's user, with password secret1234; returns its username. */
    private static String dealer(String owner) throws IOException {
        // The "d" prefix plus a new mobile makes the username unique.
        String name = "d" + mobile();
        http("POST", "/api/dealer/", owner, "{\"username\":\"" + name + "\",\"first_name\":\"Hari\",\"last_name\":\"Rai\","
                + "\"password\":\"secret1234\",\"repassword\":\"secret1234\"}");
        return name;
    }

    /** A customer of the token's user with the given identity images (ids, comma separated); returns its id. */
    private static int customer(String token, String mobile, int telecom, String images) throws IOException {
        // mobile goes in unquoted, as a JSON number; every other field is fixed except telecom and
        // identity_images.
        String c = http("POST", "/api/customer/", token, "{\"mobile\":" + mobile + ",\"name\":\"Ram Thapa\",\"father\":\"Hari Thapa\","
                + "\"grandfather\":\"Gopal Thapa\",\"serial_number\":\"8977010000001\",\"identity_no\":\"12-34\",\"tole\":\"Baneshwor\","
                + "\"ctole\":\"Baneshwor\",\"ward\":3,\"cward\":3,\"telecom\":" + telecom + ",\"type\":1,\"identity_type\":1,"
                + "\"district\":1,\"vdc_muni\":11,\"cdistrict\":1,\"cvdc_muni\":11,\"identity_images\":[" + images + "]}");
        // The leading .* is greedy, so the last "id": field in the response gives the value.
        return Integer.parseInt(c.replaceAll(".*\"id\":(\\d+).*", "$1"));
    }

    /** Creates customers side by side: each answer of the server takes a while to reach this client. */
    private static void create(String token, int count) throws Exception {
        // Mobiles are drawn on the calling thread before submit, so pool threads never touch the
        // counter; eight requests run at once.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<Integer>> created = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String mobile = mobile();
            created.add(pool.submit(() -> customer(token, mobile, 1, "")));
        }
        // get waits for every creation and rethrows any failure wrapped in an ExecutionException.
        for (Future<Integer> c : created) c.get();
        pool.shutdown();
    }

    /** Uploads a 3x2 PNG as an identity image; returns the attachment id. */
    private static int image(String token) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A multipart body with boundary b0 holding one file part named image.
        body.write("--b0\r\nContent-Disposition: form-data; name=\"image\"; filename=\"id.png\"\r\n\r\n".getBytes(UTF_8));
        // A blank 3x2 bitmap, PNG-encoded, becomes the part's content.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, body);
        body.write("\r\n--b0--\r\n".getBytes(UTF_8));
        String a = send(open("POST", "/api/identity-image/", token, "multipart/form-data; boundary=b0"), body.toByteArray());
        return Integer.parseInt(a.replaceAll(".*\"id\":(\\d+).*", "$1"));
    }

    private static String token(String user, String password) throws IOException {
        // Runs TestSupport.server() before the first request of any test, since each seeds its
        // data through token.
        TestSupport.server();
        // The GET yields a cookie whose value, up to the first ';', is sent as X-CSRFToken with
        // the login form.
        String cookie = open("GET", "/", null, null).getHeaderField("Set-Cookie");
        HttpURLConnection login = open("POST", "/api/login/", null, "application/x-www-form-urlencoded");
        login.setRequestProperty("X-CSRFToken", cookie.substring(10, cookie.indexOf(';')));
        // The returned "Token <key>" string is the Authorization value that every other request
        // sends.
        return "Token " + send(login, ("username=" + user + "&password=" + password).getBytes(UTF_8))
                .replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
    }

    private static String http(String method, String path, String token, String json) throws IOException {
        // A null json sends no body and no Content-Type.
        return send(open(method, path, token, json == null ? null : "application/json"), json == null ? null : json.getBytes(UTF_8));
    }

    private static HttpURLConnection open(String method, String path, String token, String type) throws IOException {
        // The base URL is the app's own base_url string, so the test talks to the server the app
        // uses.
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.base_url) + path).openConnection();
        c.setRequestMethod(method);
        if (type != null) c.setRequestProperty("Content-Type", type);
        if (token != null) c.setRequestProperty("Authorization", token);
        return c;
    }

    private static String send(HttpURLConnection c, byte[] body) throws IOException {
        // Output is enabled only when there is a body, so body-less GET and DELETE requests send
        // none.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // Reading the response code sends the request; any status of 300 or more fails with the
        // code and URL.
        assertTrue(c.getResponseCode() + " " + c.getURL(), c.getResponseCode() < 300);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // The body is read byte by byte, then decoded as UTF-8.
            for (int b; (b = in.read()) >= 0; ) out.write(b);
        }
        return out.toString("UTF-8");
    }
}
