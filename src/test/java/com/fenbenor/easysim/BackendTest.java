/*
 * Runs the app's EasySimAPI Retrofit interface against a local server started once for the class
 * on port 8000. It covers login and tokens, customer creation and paged listing, sync of deleted
 * customers, status changes between dealer and agent, balance movements, and form error bodies.
 * Every call goes through call(), which hands a Callback to the async API method and waits with
 * TestSupport.until until that callback stores a result. ok() returns the body or fails with the
 * HTTP status and body, and failure() insists on a RetrofitError that carries an HTTP response.
 * The server state is shared across tests, so fresh mobile numbers come from a counter and counts
 * are compared with a snapshot taken first.
 */
package com.fenbenor.easysim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.fenbenor.easysim.API.EasySimAPI;
import com.fenbenor.easysim.model.ApplicationPage;
import com.fenbenor.easysim.model.ApplicationStatistics;
import com.fenbenor.easysim.model.Attachment;
import com.fenbenor.easysim.model.AuthToken;
import com.fenbenor.easysim.model.Balance;
import com.fenbenor.easysim.model.IdentityVerification;
import com.fenbenor.easysim.model.NotificationRecord;
import com.fenbenor.easysim.model.TransactionPage;
import com.fenbenor.easysim.server.EasySimServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

/** The backend rules the app's jobs rest on, through the app's EasySimAPI and model classes against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class BackendTest {
    // Read from the app's base_url resource in setUp; static so the static helpers can build URLs
    // from it.
    private static String BASE;
    private static AppHelper helper;
    // Starts at 9760000000 plus a random offset below 9,000,000, so each run draws from a
    // different part of that range; mobile() post-increments it, giving a new number per call.
    private static long nextMobile = 9760000000L + new Random().nextInt(9_000_000);
    private static EasySimAPI api;

    // Runs once for the class, while setUp runs before each test.
    @BeforeClass
    public static void startServer() throws Exception {
        EasySimServer.start(8000);
    }

    @Before
    public void setUp() {
        // Rebuilt per test because Robolectric gives each test a new application; initApi must run
        // before helper.api is read.
        helper = new AppHelper(RuntimeEnvironment.getApplication());
        BASE = helper.getResourceString(R.string.base_url);
        helper.initApi(BASE);
        api = helper.api;
    }

    @Test
    public void loginNeedsTheRightPasswordAndEveryCallTheToken() throws Exception {
        // Login needs a CSRF token fetched from the site root. A wrong password is expected to
        // give 400, and a forged CSRF value 403.
        String csrf = helper.fetchCsrfToken(BASE + "/");
        assertEquals(400, failure(cb -> api.login(csrf, "dealer", "dealer9999", cb)).getStatus());
        assertEquals(403, failure(cb -> api.login("forged", "dealer", "dealer1234", cb)).getStatus());
        String token = login("dealer", "dealer1234");
        // "Token " with no key after it must be refused with 401.
        assertEquals(401, failure(cb -> api.getCurrentBalance("Token ", cb)).getStatus());
        Balance balance = ok(cb -> api.getCurrentBalance(token, cb));
        assertNotNull(balance.getBalance());
    }

    @Test
    public void createdCustomersComeBackPagedAndByMdate() throws Exception {
        String token = login("dealer", "dealer1234");
        File photo = File.createTempFile("photo", ".jpg");
        // The file mixes bytes that look like line breaks, multipart dashes and a zero byte. If
        // the multipart upload altered them, the byte-for-byte comparison against the served copy
        // would fail.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, '\r', '\n', '-', '-', 0, (byte) 0xD9});
        Attachment image = ok(cb -> api.uploadIDImage(token, new TypedFile("multipart/form-data", photo), "form-data",
                photo.getName(), "image/jpeg", cb));
        String ntcMobile = mobile(), ncellMobile = mobile();
        IdentityVerification ntc = ok(cb -> api.addNtcCustomer(token, customer(ntcMobile, "Ram Thapa", image.getId()), cb));
        // Fetches the image with plain OkHttp and no token, by joining BASE to the relative path
        // the server returned.
        byte[] served = new OkHttpClient().newCall(new Request.Builder()
                .url(BASE + ntc.getIdentityImages().get(0).getImage()).build()).execute().body().bytes();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), served);
        ok(cb -> api.addNcellCustomer(token, "dealer", ncellMobile, "Sita Rai", "Hari Rai", "Gopal Rai", "12-34",
                "Baneshwor", "3", "Baneshwor", "3", 2, 1, 1, 11, 1, 11, "2070-01-15", "N", cb));

        // The third argument is "1" and the fourth is the page number, so each page holds one
        // customer and the page range has one entry per customer.
        List<Integer> pages = ((ApplicationPage) ok(cb -> api.listCustomer(token, "True", "1", "1", "asc", cb))).getPageRange();
        String lastPage = String.valueOf(pages.get(pages.size() - 1));
        // The range is expected to run from 1 to n, so its size equals its last entry.
        assertEquals(pages.size(), Integer.parseInt(lastPage));
        // In ascending order the last single-item page holds the newest customer, the Ncell one
        // added just before.
        assertEquals(mobiles(ok(cb -> api.listCustomer(token, "True", "1", lastPage, "asc", cb))), listOf(ncellMobile));

        // Listing by the NTC customer's modified-on time must return both customers created from
        // then on.
        List<String> changed = mobiles(ok(cb -> api.listCustomerByDate(token, ntc.getModifiedOn(), "True", "200", "1", "asc", cb)));
        assertTrue(changed.contains(ntcMobile) && changed.contains(ncellMobile));
        // A date after every record returns no data but still a page range of [1].
        ApplicationPage none = ok(cb -> api.listCustomerByDate(token, "9999-12-31 00:00:00", "True", "200", "1", "asc", cb));
        assertTrue(none.getData().isEmpty());
        assertEquals(listOf(1), none.getPageRange());
    }

    @Test
    public void deletedCustomerComesBackObsoleteInALaterSync() throws Exception {
        String token = login("dealer", "dealer1234"), mobile = mobile();
        IdentityVerification created = ok(cb -> api.addNtcCustomer(token, customer(mobile, "Ram Thapa", null), cb));
        Thread.sleep(1000); // the last sync: a second after the customer was created
        // Seconds precision; the one-second sleep puts creation before this stamp, so only the
        // deletion falls after it.
        String lastSync = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        ok(cb -> api.deleteCustomer(token, String.valueOf(created.getId()), cb));
        ApplicationPage sync = ok(cb -> api.listCustomerByDate(token, lastSync, "True", "200", "1", "asc", cb));
        // The deleted customer must still come back, flagged obsolete, so a client syncing from
        // lastSync learns of the deletion.
        assertTrue(sync.getData().stream().anyMatch(c -> c.getId().equals(created.getId()) && c.getObsolete()));
        // After deletion the mobile number is free again, so the availability check succeeds.
        ok(cb -> api.checkAvailability(token, mobile, cb));
    }

    @Test
    public void reviewMovesCustomersThroughStatusesAndReviewLists() throws Exception {
        String dealer = login("dealer", "dealer1234"), agent = login("agent", "agent1234"), mobile = mobile();
        // The approved count is taken first because other tests add customers to the same server.
        int approvedBefore = ((ApplicationStatistics) ok(cb -> api.getStats(dealer, 1, cb))).getApproved();
        IdentityVerification c = ok(cb -> api.addNtcCustomer(dealer, customer(mobile, "Ram Thapa", null), cb));
        String id = String.valueOf(c.getId());
        // Status codes as this test expects them: 1 on creation, 3 after the agent disapproves, 2
        // after the agent approves. Status 1 customers appear in the agent's getToReviewCustomers
        // list.
        assertEquals(1, (int) c.getStatus().getStatus());
        assertTrue(reviewMobiles(agent).contains(mobile));

        IdentityVerification disapproved = ok(cb -> api.disapproveCustomer(agent, id, "Photo is blurred", cb));
        assertEquals(3, (int) disapproved.getStatus().getStatus());
        assertFalse(reviewMobiles(agent).contains(mobile));
        // A disapproved customer moves to the dealer's list with the agent's remark, and the
        // dealer gets a notification described as mobile, colon, remark.
        ApplicationPage returned = ok(cb -> api.getToReviewCustomers(dealer, cb));
        assertTrue(returned.getData().stream().anyMatch(x -> x.getId().equals(c.getId())
                && "Photo is blurred".equals(x.getStatus().getRemarks())));
        List<NotificationRecord> notes = ok(cb -> api.getDealerNotification(dealer, cb));
        assertTrue(notes.stream().anyMatch(n -> n.getNotification().getDescription().equals(mobile + ": Photo is blurred")));

        // The dealer's approve call sends the customer back to the agent's list; only the agent's
        // approval reaches status 2.
        ok(cb -> api.approveCustomer(dealer, id, cb));
        assertTrue(reviewMobiles(agent).contains(mobile));
        IdentityVerification approved = ok(cb -> api.approveCustomer(agent, id, cb));
        assertEquals(2, (int) approved.getStatus().getStatus());
        assertFalse(reviewMobiles(agent).contains(mobile));
        assertEquals(approvedBefore + 1, (int) ((ApplicationStatistics) ok(cb -> api.getStats(dealer, 1, cb))).getApproved());
    }

    @Test
    public void topUpsTransfersAndAddBalanceMoveBalances() throws Exception {
        String dealer = login("dealer", "dealer1234"), agent = login("agent", "agent1234");
        // Worked numbers: the agent adds 500 and transfers 300 to account "2", a net gain of 200.
        // The dealer is expected to end 200 up, that is 300 received less the 100 top-up.
        BigDecimal agentBefore = balance(agent), dealerBefore = balance(dealer);
        ok(cb -> api.addBalance(agent, "500", cb));
        ok(cb -> api.balanceTransfer(agent, "2", "300", cb));
        assertEquals(agentBefore.add(new BigDecimal(200)), balance(agent));
        ok(cb -> api.prepaidTopup(dealer, "9841000000", "100", cb));
        assertEquals(dealerBefore.add(new BigDecimal(200)), balance(dealer));

        // A top-up larger than the balance is refused with an amount error body and leaves the
        // balance unchanged.
        Response refused = failure(cb -> api.prepaidTopup(dealer, "9841000000", "99999999", cb));
        assertEquals("{\"amount\":\"Insufficient balance.\"}", body(refused));
        assertEquals(dealerBefore.add(new BigDecimal(200)), balance(dealer));
        // The log is listed ascending, so its last entry is the top-up just made, with the contact
        // stored as a number.
        TransactionPage log = ok(cb -> api.listLog(dealer, "100", "1", "asc", cb));
        TransactionPage.Transaction last = log.getData().get(log.getData().size() - 1);
        assertEquals("GSM Prepaid", last.getAction());
        assertEquals(9841000000L, (long) last.getContact());
    }

    @Test
    public void formErrorsReadAsTheAppsMessage() throws Exception {
        String token = login("dealer", "dealer1234"), mobile = mobile();
        // The first call takes the mobile number. The second, with an empty name, gets two field
        // errors, which formatErrorList joins in field order.
        ok(cb -> api.addNtcCustomer(token, customer(mobile, "Ram Thapa", null), cb));
        Response refused = failure(cb -> api.addNtcCustomer(token, customer(mobile, "", null), cb));
        assertEquals(400, refused.getStatus());
        assertEquals("This field is required.\nCustomer with this mobile number already exists.\n", helper.formatErrorList(body(refused)));
        Response taken = failure(cb -> api.checkAvailability(token, mobile, cb));
        assertEquals("{\"detail\":\"Customer with this mobile number already exists.\"}", body(taken));
    }

    // ---- helpers

    private static String login(String username, String password) throws Exception {
        // Every login fetches a new CSRF token first.
        String csrf = helper.fetchCsrfToken(BASE + "/");
        AuthToken token = ok(cb -> api.login(csrf, username, password, cb));
        // Every authenticated call in these tests sends this "Token <key>" header value.
        return "Token " + token.getToken();
    }

    private static String mobile() {
        return String.valueOf(nextMobile++);
    }

    private static CustomerRequest customer(String mobile, String name, Integer idImage) {
        ArrayList<Integer> idImages = new ArrayList<>();
        // A null image id gives an empty identity-image list.
        if (idImage != null) idImages.add(idImage);
        return new CustomerRequest(idImages, new ArrayList<>(), "dealer", mobile, "8977010000001", name, "Hari Thapa",
                "Gopal Thapa", "12-34-567", "Baneshwor", "3", "Baneshwor", "3", "", false, false, 1, 1, 1, 1, 11, 1, 11);
    }

    private static BigDecimal balance(String token) throws Exception {
        // The balance comes back as a string and is parsed into a BigDecimal, so sums compare
        // exactly.
        return new BigDecimal(((Balance) ok(cb -> api.getCurrentBalance(token, cb))).getBalance());
    }

    private static List<String> reviewMobiles(String token) throws Exception {
        return mobiles(ok(cb -> api.getToReviewCustomers(token, cb)));
    }

    private static List<String> mobiles(ApplicationPage page) {
        // String.valueOf turns the mobile getter's result into text, so lists of mobiles compare
        // as strings.
        return page.getData().stream().map(c -> String.valueOf(c.getMobile())).collect(Collectors.toList());
    }

    // Builds a one-element list, which List.equals compares with the result of mobiles.
    private static <T> List<T> listOf(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private static String body(Response response) {
        // Casts to TypedByteArray; a body of any other type would throw ClassCastException here.
        return new String(((TypedByteArray) response.getBody()).getBytes());
    }

    /** Starts one async call and idles the paused main looper until its callback has run. */
    private static Object call(Consumer<Callback> call) {
        // An AtomicReference lets the callback's write be seen by the polling condition, and lets
        // the lambda assign a captured variable.
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new Callback() {
            // A success with a null body stores the Response instead, so the wait still ends; ok()
            // then returns that Response.
            @Override public void success(Object body, Response response) { result.set(body != null ? body : response); }
            @Override public void failure(RetrofitError error) { result.set(error); }
        });
        TestSupport.until(() -> result.get() != null);
        return result.get();
    }

    private static <T> T ok(Consumer<Callback> call) throws InterruptedException {
        Object result = call(call);
        // An error with no HTTP response, such as a connection failure, is reported through its
        // toString.
        if (result instanceof RetrofitError) {
            Response r = ((RetrofitError) result).getResponse();
            throw new AssertionError(r == null ? result.toString() : r.getStatus() + " " + body(r));
        }
        return (T) result;
    }

    private static Response failure(Consumer<Callback> call) throws InterruptedException {
        Object result = call(call);
        // A network error alone does not pass; the failure must carry an HTTP response for status
        // and body checks.
        assertTrue("expected a failure, got " + result, result instanceof RetrofitError);
        assertNotNull(((RetrofitError) result).getResponse());
        return ((RetrofitError) result).getResponse();
    }
}
