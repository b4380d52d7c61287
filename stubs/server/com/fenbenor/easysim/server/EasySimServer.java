/*
 * EasySimServer: a small in-memory replacement of the EasySim app's REST backend, which can't be had here.
 * It is written from the app's callers only (API/EasySimAPI.java, model/): it answers the
 * routes the app calls, with the JSON keys its model classes read, and does the work itself. State lives in
 * memory, seeded once below; no answer is canned.
 *
 * Use: EasySimServer.start(8000) serves http://127.0.0.1:8000 (R.string.base_url), or returns the instance this
 * class loader already started; stop() ends it. crashReports() lists the bodies posted to /crash-reports/,
 * feedback() and inquiries() what was received.
 * Seeded accounts: "dealer" / "dealer1234" (id 2, a dealer of the agent: balance 1000.00, rate 50, SIM range
 * 9800000000-9800000999) and "agent" / "agent1234" (id 1, staff super agent and banker staff, no owner).
 *
 * Rules:
 * - GET / sets the csrftoken cookie; login and inquiry need it back in X-CSRFToken (else 403). Login returns a
 *   token that every other /api/ call carries as "Authorization: Token <token>" (else 401). Setting a password
 *   or deleting a dealer ends that user's tokens.
 * - A user sees its own customers and those of the dealers under it, and the dealers it owns.
 * - Customers: created Pending, owned by the caller, evaluator = the caller's owner (itself at the top). The
 *   evaluator approves (Approved; a one-SIM bill at the owner's rate goes to the owner's transactions) or
 *   disapproves with remarks (Disapproved, evaluator = owner, who gets a notification); the owner approving a
 *   returned customer sends it up again as Pending. to_review: Pending/Disapproved customers the caller evaluates.
 * - Statistics count the caller's visible, non-obsolete customers of a telecom (and of a dealer): total, one
 *   counter per status, scs = with any image, hcs = with both images, used = with a SIM serial number.
 * - Lists are in id order; page_size/page cut pages and page_range is never empty; mdate keeps modified_on >= mdate.
 *   Deletes are soft: obsolete = true and modified_on bumped.
 * - SIM ranges are "from-to" with two 10-digit numbers, from <= to, not overlapping the ranges of the dealer's
 *   siblings. Payments are stored as negative sales, so a dealer's due is the sum of its sales.
 * - mPOS: a top-up debits the caller (not below its minimum_balance) and earns its NTC or Ncell commission as
 *   profit; balc_transfer moves balance to one of the caller's dealers (who gets a notification); add_balance
 *   credits a banker staff. Each is a log row.
 * - Errors: form errors {"field":["message"]}, mPOS errors {"key":"message"}, others {"detail":"message"}.
 * - Times are "yyyy-MM-dd HH:mm:ss". Uploaded images are served at /media/...; pages at /about/, /help/, /terms/.
 */
package com.fenbenor.easysim.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every request to the one HttpServer goes through the synchronized handle, so the lists and maps
 * below change one request at a time. Rows are Gson JsonObjects kept in plain lists and changed in
 * place.
 */
public final class EasySimServer implements HttpHandler {
    private static final Gson GSON = new Gson();
    /**
     * The server this class loader has started; start hands it back while it runs, and stop clears
     * it.
     */
    private static EasySimServer running;

    /**
     * A customer's status number is its index here plus one, matching the ids named() gives
     * CUSTOMER_STATUS: 1 Pending, 2 Approved, 3 Disapproved.
     */
    private static final String[] STATUSES = {"Pending", "Approved", "Disapproved", "Activated", "Fined", "Telecom error"};
    /**
     * The statistics key for the status at the same index; "Telecom error" (6) has none, so such a
     * customer adds only to total and to the image and serial counters.
     */
    private static final String[] COUNTERS = {"pending", "approved", "disapproved", "activated", "fined", null};
    private static final String[] STATES = {"Success", "Failed"};
    /**
     * Indexed by the action argument of topUp and log: 0 to 5 are the six top-up routes in order,
     * 6 is a balance transfer and 7 is added balance. The action filter in logs takes index plus
     * one.
     */
    private static final String[] ACTIONS = {"GSM Prepaid", "GSM Postpaid", "Land-line", "Ncell", "ADSL Volume",
            "ADSL Unlimited", "Balance Transfer", "Add Balance"};
    /**
     * The form keys a customer save copies; any other key sent is ignored.
     */
    private static final String[] CUSTOMER = {"mobile", "serial_number", "name", "father", "grandfather",
            "identity_no", "tole", "ward", "ctole", "cward", "type", "remarks", "telecom", "identity_type", "district",
            "vdc_muni", "cdistrict", "cvdc_muni", "identity_issued_on", "identity_issued_at", "identity_date_type"};
    /**
     * The form keys a dealer save copies; owner, mpos_balance and is_staff are not among them, so
     * a save never changes them.
     */
    private static final String[] DEALER = {"username", "first_name", "last_name", "email", "is_active", "phone",
            "address", "skip_verification", "rate", "is_pos", "agent_id", "agent_type", "minimum_balance",
            "ntc_commission", "ncell_commission"};
    /**
     * copy stores these as JSON numbers after checking that they are whole numbers; mPOS amounts
     * are read as decimals by amount() instead.
     */
    private static final Set<String> NUMBERS = new HashSet<>(Arrays.asList("mobile", "phone", "ward", "cward",
            "type", "telecom", "identity_type", "district", "vdc_muni", "cdistrict", "cvdc_muni", "rate", "agent_type",
            "minimum_balance", "dealer", "amount"));
    /**
     * copy stores these as booleans: "true" in any letter case gives true, and any other text
     * gives false.
     */
    private static final Set<String> BOOLEANS = new HashSet<>(Arrays.asList("is_active", "skip_verification", "is_pos"));
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("/about/", html("About EasySim", "EasySim registers NTC and Ncell SIM customers, manages dealers"
                + " and their SIM ranges, and does mPOS top-ups and balance transfers."));
        PAGES.put("/help/", html("Help", "Log in with your dealer account. Add customers from the dashboard, sync"
                + " and edit them in the customer list, and top up or transfer balance under Balance transfer."));
        PAGES.put("/terms/", html("Terms", "Register only customers who asked for it, keep your password to"
                + " yourself, and note that every transaction is logged."));
    }

    private HttpServer http;
    /**
     * One counter shared by all tables, so no id repeats across users, customers, ranges, bills
     * and notifications.
     */
    private int lastId;
    /**
     * The constants answer; GET /api/constants/ sends a deep copy of it with the caller added as
     * USER.
     */
    private final JsonObject lookups = new JsonObject();
    private final List<JsonObject> users = new ArrayList<>(), customers = new ArrayList<>(),
            attachments = new ArrayList<>(), ranges = new ArrayList<>(), sales = new ArrayList<>(),
            logs = new ArrayList<>(), notifications = new ArrayList<>(), feedback = new ArrayList<>(),
            inquiries = new ArrayList<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    /**
     * Maps a login token to a user id. A user may hold several tokens at once.
     */
    private final Map<String, Integer> tokens = new HashMap<>();
    /**
     * Every token issued by GET / stays accepted for login and inquiry until the server stops.
     */
    private final Set<String> csrfTokens = new HashSet<>();
    /**
     * Uploaded image bytes, keyed by the /media/... path that handle serves them at.
     */
    private final Map<String, byte[]> media = new HashMap<>();
    private final List<String> crashReports = new ArrayList<>();

    /**
     * A second call with another port still returns the running instance and opens nothing new.
     * The socket is bound to the loopback address, and backlog 0 leaves the queue length to the
     * system default.
     */
    public static synchronized EasySimServer start(int port) throws IOException {
        if (running == null) {
            EasySimServer s = new EasySimServer();
            System.setProperty("sun.net.httpserver.nodelay", "true"); // answer at once, not after a delayed ACK
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            // The single "/" context catches every path, so handle does all routing itself.
            s.http.createContext("/", s);
            s.http.start();
            running = s;
        }
        return running;
    }

    /**
     * Stops at once, without waiting for open exchanges. running is cleared only when it is this
     * instance, so the next start builds a new server with freshly seeded data.
     */
    public void stop() {
        synchronized (EasySimServer.class) {
            http.stop(0);
            if (running == this) running = null;
        }
    }

    /**
     * These accessors return copies taken under the instance lock, so callers can read them while
     * requests keep arriving.
     */
    public synchronized List<String> crashReports() {
        return new ArrayList<>(crashReports);
    }

    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<JsonObject> inquiries() {
        return new ArrayList<>(inquiries);
    }

    /**
     * Lookups carry their own ids and do not draw on lastId. The agent is therefore the first add
     * and gets id 1, the dealer gets 2, and the dealer's range gets 3, which matches the password
     * keys below.
     */
    private EasySimServer() {
        JsonArray districts = new JsonArray();
        String[][] places = {{"Kathmandu", "Kathmandu Metropolitan City", "Kirtipur Municipality"},
                {"Lalitpur", "Lalitpur Metropolitan City", "Godawari Municipality"},
                {"Bhaktapur", "Bhaktapur Municipality", "Madhyapur Thimi Municipality"}};
        for (int d = 0; d < places.length; d++) {
            JsonArray vdcs = new JsonArray();
            // A municipality id is the district id times ten plus its position: Kathmandu (1) gets
            // 11 and 12, Bhaktapur (3) gets 31 and 32.
            for (int v = 1; v < places[d].length; v++) vdcs.add(obj("id", (d + 1) * 10 + v, "name", places[d][v]));
            districts.add(obj("id", d + 1, "name", places[d][0], "vdc_muni", vdcs));
        }
        set(lookups, "DISTRICT", districts, "IDENTITY_TYPE", named("Citizenship", "Passport", "Driving License"),
                "CUSTOMER_STATUS", named(STATUSES), "TELECOM", named("NTC", "Ncell"),
                "CUSTOMER_TYPE", named("Pre Paid", "Post Paid"), "AGENT_TYPE", named("Super Agent", "Dealer"),
                "MPOS_STATE", named(STATES), "MPOS_ACTION", named(ACTIONS));
        // defaults(null) leaves out the owner key, which ownerOf reads as having no owner. The
        // agent is the top of the chain and evaluates its own customers.
        add(users, set(defaults(null), "username", "agent", "first_name", "Ram", "last_name", "Shrestha",
                "is_staff", true, "is_banker_staff", true, "agent_type", 1, "phone", 9851000001L,
                "mpos_balance", "50000.00", "ntc_commission", "1.50", "ncell_commission", "2.00"));
        add(users, set(defaults(1), "username", "dealer", "first_name", "Sita", "last_name", "Rai",
                "phone", 9851000002L, "rate", 50, "mpos_balance", "1000.00", "ntc_commission", "2.50",
                "ncell_commission", "3.00"));
        passwords.put(1, "agent1234");
        passwords.put(2, "dealer1234");
        add(ranges, obj("range", "9800000000-9800000999", "dealer", 2, "created_on", now(), "modified_on", now(),
                "obsolete", false));
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = read(ex.getRequestBody());
        try {
            if (media.containsKey(path)) {
                send(ex, 200, "image/jpeg", media.get(path));
            } else if (PAGES.containsKey(path)) {
                send(ex, 200, "text/html; charset=utf-8", PAGES.get(path).getBytes(UTF_8));
            } else if (path.equals("/")) {
                // Each GET / gets a fresh random token, which is added to the accepted set and
                // sent as the csrftoken cookie.
                String token = UUID.randomUUID().toString().replace("-", "");
                csrfTokens.add(token);
                ex.getResponseHeaders().add("Set-Cookie", "csrftoken=" + token + "; Path=/");
                send(ex, 200, "text/html; charset=utf-8", html("EasySim", "EasySim server").getBytes(UTF_8));
            } else if (path.equals("/crash-reports/")) {
                crashReports.add(new String(body, UTF_8));
                sendJson(ex, 200, new JsonObject());
            } else {
                // Numeric path segments become {id}, so one case covers every id: "POST
                // /api/customer/12/approve/" is routed as "POST /api/customer/{id}/approve/",
                // while Req keeps 12 as r.id.
                sendJson(ex, 200, api(new Req(ex, body), ex.getRequestMethod() + " " + path.replaceAll("/\\d+/", "/{id}/")));
            }
        } catch (Fail f) {
            // Fail carries its own status and body. The NumberFormatException branch covers
            // parseInt or parseLong on missing or non-numeric input. Anything else, such as a
            // missing key read by i() or b(), or a malformed JSON body, answers 500 with the
            // exception text.
            sendJson(ex, f.code, f.body);
        } catch (NumberFormatException e) {
            sendJson(ex, 400, Collections.singletonMap("detail", "A valid number is required."));
        } catch (RuntimeException e) {
            sendJson(ex, 500, Collections.singletonMap("detail", e.toString()));
        }
    }

    private Object api(Req r, String route) {
        // Login and inquiry are checked only for the CSRF header and need no token, so on those
        // routes user may be null and me is 0. Every other route needs a known token and fails
        // with 401 before routing.
        if (route.equals("POST /api/login/") || route.equals("POST /api/inquiry/")) {
            if (!csrfTokens.contains(r.csrf)) throw fail(403, "detail", "CSRF Failed: CSRF token missing or incorrect.");
        } else if (r.user == null) {
            throw fail(401, "detail", "Invalid token.");
        }
        JsonObject user = r.user;
        int me = user == null ? 0 : i(user, "id");
        switch (route) {
            case "POST /api/login/": {
                String name = r.form.get("username");
                // Only an active, non-obsolete user with exactly that username can log in. A wrong
                // password and an unknown name give the same error.
                JsonObject u = users.stream().filter(x -> s(x, "username").equals(name) && !b(x, "obsolete")
                        && b(x, "is_active")).findFirst().orElse(null);
                if (u == null || !passwords.get(i(u, "id")).equals(r.form.get("password")))
                    throw fields("non_field_errors", "Unable to log in with provided credentials.");
                // Each login adds a new token, and the user's earlier tokens stay valid.
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, i(u, "id"));
                u.addProperty("last_login", now());
                return obj("token", token);
            }
            case "POST /api/inquiry/":
                return record(r, inquiries, obj(), new String[]{"name", "phone", "email", "title", "description"},
                        "name", "phone", "title", "description");
            case "POST /api/feedback/":
                return record(r, feedback, obj("dealer", me), new String[]{"title", "description"}, "title", "description");
            case "GET /api/constants/":
                // deepCopy keeps USER out of the shared lookups, so each caller's answer starts
                // from the seeded constants.
                return set(lookups.deepCopy(), "USER", user);
            case "GET /api/me/balance/":
                return obj("balance", s(user, "mpos_balance"));
            case "POST /api/dealer/change_password/": {
                Map<String, List<String>> errors = new LinkedHashMap<>();
                // When the password is blank it is recorded as required, and check throws before
                // setPassword. setPassword also ends every token of the caller, including the one
                // used for this call.
                String password = password(r, errors, true);
                check(errors);
                setPassword(me, password);
                return obj();
            }

            case "GET /api/customer/":
                // Obsolete customers are listed too, with obsolete true.
                return page(r, filter(customers, c -> under(i(status(c), "owner"), me)));
            case "GET /api/customer/to_review/":
                return page(r, filter(customers, c -> toReview(c, me)));
            case "GET /api/customer/available/":
                // Only non-obsolete customers hold a number. A missing mobile parameter matches
                // none, so the answer is an empty object.
                if (taken(r.query.get("mobile"), null))
                    throw fail(400, "detail", "Customer with this mobile number already exists.");
                return obj();
            case "GET /api/customer/{id}/":
                return customer(r, me);
            case "POST /api/customer/":
                return saveCustomer(r, null);
            case "PUT /api/customer/{id}/":
                return saveCustomer(r, customer(r, me));
            case "DELETE /api/customer/{id}/":
                return obsolete(customer(r, me));
            // With the seed users: the dealer (2) creates a customer, giving owner 2 and evaluator
            // 1. When the agent (1) approves, owner 2 is not the caller, so the customer becomes
            // Approved and the dealer is billed its rate of 50. Had the agent disapproved first,
            // the evaluator would be 2, and the dealer approving then hits owner == me with up 1,
            // sending it back as Pending to 1. The agent's own customers have no up, so they are
            // approved at once at rate 0.
            case "POST /api/customer/{id}/approve/": {
                JsonObject c = review(customer(r, me), me), status = status(c);
                int owner = i(status, "owner");
                Integer up = ownerOf(owner);
                if (owner == me && up != null) {
                    set(status, "status", 1, "evaluator", up);
                } else {
                    set(status, "status", 2);
                    int rate = i(find(users, owner), "rate");
                    // The bill's ++lastId runs before add gives the sale its id, so the bill id is
                    // one below the sale id.
                    add(sales, obj("date", now(), "amount", rate, "dealer", owner, "bill", obj("id", ++lastId,
                            "date", now(), "sim_count", 1, "commission_rate", rate, "fine_count", 0, "fine_rate", 0)));
                }
                // touch bumps modified_on, so a client listing with mdate sees the new status.
                return touch(c);
            }
            case "POST /api/customer/{id}/disapprove/": {
                JsonObject c = review(customer(r, me), me), status = status(c);
                String remarks = r.form.get("remarks");
                // blank means only null or empty, so remarks made of spaces are accepted.
                if (blank(remarks)) throw fields("remarks", "This field is required.");
                set(status, "status", 3, "remarks", remarks, "evaluator", i(status, "owner"));
                // The owner has just become the evaluator, so the customer appears in its
                // to_review list, and the owner is also notified with the remarks.
                message(i(status, "owner"), "Customer disapproved", s(c, "mobile") + ": " + remarks);
                return touch(c);
            }
            case "GET /api/statistics/":
                return statistics(r, me);
            case "POST /api/identity-image/":
                return upload(r, "identity");
            case "POST /api/application-image/":
                return upload(r, "application");

            case "GET /api/dealer/":
                // Lists only the caller's direct dealers, not users further down. Soft-deleted
                // dealers stay in the list with obsolete true.
                return page(r, filter(users, u -> Objects.equals(ownerOf(i(u, "id")), me)));
            case "POST /api/dealer/":
                return saveDealer(r, null, me);
            case "PUT /api/dealer/{id}/":
                return saveDealer(r, dealer(r.id, me), me);
            case "DELETE /api/dealer/{id}/": {
                JsonObject d = dealer(r.id, me);
                // Removes every token of the deleted dealer, so its sessions get 401 on their next
                // call.
                tokens.values().removeIf(id -> id == r.id);
                return obsolete(d);
            }
            case "GET /api/transaction/": {
                int dealer = Integer.parseInt(r.query.get("dealer"));
                // Answers a plain JSON array, not a page. A missing "dealer" query answers 400
                // through parseInt.
                return filter(sales, x -> i(x, "dealer") == dealer && under(dealer, me));
            }
            case "POST /api/transaction/pay/": {
                Map<String, List<String>> errors = new LinkedHashMap<>();
                JsonObject sale = obj("date", now());
                copy(r, sale, new String[]{"dealer", "amount"}, errors);
                required(sale, errors, "dealer", "amount");
                // This first check stops before i() reads "dealer" or "amount", which would fail
                // on a missing key. The second round then checks for a direct dealer and a
                // non-zero amount.
                check(errors);
                if (!Objects.equals(ownerOf(i(sale, "dealer")), me)) error(errors, "dealer", "Select one of your dealers.");
                if (i(sale, "amount") == 0) error(errors, "amount", "Enter an amount other than 0.");
                check(errors);
                // The amount is stored negated: paying 30 adds a sale of -30, so the dealer's due,
                // the sum of its sales, drops by 30.
                return add(sales, set(sale, "amount", -i(sale, "amount")));
            }

            case "GET /api/sim/": {
                // Without a "dealer" query this returns the caller's own ranges. The answer is not
                // paged, but mdate still applies.
                int dealer = r.query.containsKey("dealer") ? Integer.parseInt(r.query.get("dealer")) : me;
                return since(r, filter(ranges, x -> i(x, "dealer") == dealer && under(dealer, me)));
            }
            case "POST /api/sim/":
                return saveRange(r, null, me);
            case "PUT /api/sim/{id}/":
                return saveRange(r, range(r.id, me), me);
            case "DELETE /api/sim/{id}/":
                return obsolete(range(r.id, me));

            case "GET /api/notification/":
                return filter(notifications, x -> i(x, "user") == me);
            case "POST /api/notification/{id}/view/": {
                // r.id is the id inside "notification", not the id of the row that wraps it. Only
                // the caller's own rows match.
                for (JsonObject x : notifications)
                    if (i(x, "user") == me && i(x.getAsJsonObject("notification"), "id") == r.id)
                        return set(x, "viewed", true);
                throw fail(404, "detail", "Not found.");
            }

            case "GET /api/mpos/":
                return logs(r, me);
            case "POST /api/mpos/prepaid/":
                return topUp(r, user, 0);
            case "POST /api/mpos/postpaid/":
                return topUp(r, user, 1);
            case "POST /api/mpos/landline/":
                return topUp(r, user, 2);
            case "POST /api/mpos/ncell/":
                return topUp(r, user, 3);
            case "POST /api/mpos/adsl_volume/":
                return topUp(r, user, 4);
            case "POST /api/mpos/adsl_unlimited/":
                return topUp(r, user, 5);
            case "POST /api/mpos/balc_transfer/": {
                // A missing or non-numeric "to" fails in parseInt and answers 400 "A valid number
                // is required." A user that is not the caller's direct dealer gets the "to" error.
                JsonObject to = find(users, Integer.parseInt(r.form.get("to")));
                if (to == null || b(to, "obsolete") || !Objects.equals(ownerOf(i(to, "id")), me))
                    throw fail(400, "to", "Select one of your dealers.");
                BigDecimal amount = amount(r);
                // The debit runs first, so when it would drop below minimum_balance, move throws
                // before the dealer is credited and neither balance changes.
                move(user, amount.negate());
                move(to, amount);
                message(i(to, "id"), "Balance received", amount.toPlainString() + " from " + fullName(user));
                return log(user, to, 6, null, amount, BigDecimal.ZERO);
            }
            case "POST /api/mpos/add_balance/": {
                // move checks only debits, so adding balance has no limit.
                if (!b(user, "is_banker_staff")) throw fail(403, "detail", "Only banker staff can add balance.");
                BigDecimal amount = amount(r);
                move(user, amount);
                return log(user, user, 7, null, amount, BigDecimal.ZERO);
            }
            default:
                throw fail(404, "detail", "Not found.");
        }
    }

    // ---- customers

    private JsonObject customer(Req r, int me) {
        // Missing and hidden customers both answer 404. Obsolete customers are still found.
        JsonObject c = find(customers, r.id);
        if (c == null || !under(i(status(c), "owner"), me)) throw fail(404, "detail", "Not found.");
        return c;
    }

    /**
     * Edits a deep copy, so a failed check leaves the stored customer untouched. On success the
     * copy replaces the old row at the same position. Status, owner and dealer are not in
     * CUSTOMER, so an update keeps them.
     */
    private JsonObject saveCustomer(Req r, JsonObject old) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        JsonObject c = old != null ? old.deepCopy() : obj("identity_images", new JsonArray(), "application_images", new JsonArray());
        copy(r, c, CUSTOMER, errors);
        required(c, errors, "mobile", "name", "ward", "cward", "telecom");
        // taken skips old by identity, which lets a customer keep its own number. The copy c is
        // not in the list yet.
        if (c.has("mobile") && taken(s(c, "mobile"), old))
            error(errors, "mobile", "Customer with this mobile number already exists.");
        for (String kind : new String[]{"identity_images", "application_images"}) {
            // Only a JSON body with an array under this key replaces that kind's images; form
            // bodies keep the stored ones. Sending [5] gives [{"image":"/media/identity/5.jpg"}]
            // when upload 5 came through identity-image.
            if (r.json == null || !(r.json.get(kind) instanceof JsonArray)) continue;
            c.add(kind, new JsonArray()); // the ids sent are the kind's images now
            for (JsonElement id : r.json.getAsJsonArray(kind)) {
                JsonObject a = find(attachments, id.getAsInt());
                if (a == null) error(errors, kind, "Image " + id + " does not exist.");
                else c.getAsJsonArray(kind).add(obj("image", s(a, "image")));
            }
        }
        check(errors);
        if (old == null) {
            // A new customer starts Pending with the caller as owner; a caller with no owner is
            // its own evaluator.
            int me = i(r.user, "id");
            Integer up = ownerOf(me);
            add(customers, set(c, "dealer", s(r.user, "username"), "created_on", now(), "obsolete", false,
                    "status", obj("status", 1, "owner", me, "evaluator", up == null ? me : up, "remarks", "")));
        } else {
            customers.set(customers.indexOf(old), c);
        }
        return touch(c);
    }

    private boolean taken(String mobile, JsonObject self) {
        // Obsolete customers never block a number, and self is skipped by identity.
        return customers.stream().anyMatch(c -> c != self && !b(c, "obsolete") && s(c, "mobile").equals(mobile));
    }

    private static boolean toReview(JsonObject c, int me) {
        int status = i(status(c), "status");
        // Only Pending (1) and Disapproved (3) customers wait on their evaluator.
        return i(status(c), "evaluator") == me && (status == 1 || status == 3);
    }

    private static JsonObject review(JsonObject c, int me) {
        if (!toReview(c, me)) throw fail(403, "detail", "This customer is not waiting for your review.");
        return c;
    }

    private static JsonObject status(JsonObject c) {
        return c.getAsJsonObject("status");
    }

    /**
     * Query values are compared as text with the stored numbers, so telecom=1 matches telecom 1
     * and dealer=2 matches owner 2. For example, an Approved customer with one identity image, no
     * application image and a serial number adds one each to total, approved, scs and used, but
     * not to hcs.
     */
    private JsonObject statistics(Req r, int me) {
        JsonObject out = obj("hcs", 0, "scs", 0, "activated", 0, "fined", 0, "used", 0, "disapproved", 0,
                "approved", 0, "pending", 0, "total", 0);
        String telecom = r.query.get("telecom"), dealer = r.query.get("dealer");
        for (JsonObject c : customers) {
            JsonObject status = status(c);
            if (b(c, "obsolete") || !under(i(status, "owner"), me) || telecom != null && !telecom.equals(s(c, "telecom"))
                    || dealer != null && !dealer.equals(s(status, "owner"))) continue;
            int images = (c.getAsJsonArray("identity_images").size() > 0 ? 1 : 0)
                    + (c.getAsJsonArray("application_images").size() > 0 ? 1 : 0);
            for (String k : new String[]{"total", COUNTERS[i(status, "status") - 1], images > 0 ? "scs" : null,
                    images == 2 ? "hcs" : null, blank(s(c, "serial_number")) ? null : "used"})
                if (k != null) out.addProperty(k, i(out, k) + 1);
        }
        return out;
    }

    private JsonObject upload(Req r, String kind) {
        String boundary = "--" + r.type.substring(r.type.indexOf("boundary=") + 9);
        // The body is split as ISO-8859-1, where every byte maps to one char and back, so the
        // image bytes come through unchanged. Only the first part named "image" is stored: head +
        // 4 skips the blank line after its headers, and the last two chars are the CRLF before the
        // next boundary.
        for (String part : new String(r.body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"image\"")) continue;
            // The path is built from the id that add assigns, so each file name matches its
            // attachment.
            JsonObject a = add(attachments, obj("owner", s(r.user, "username")));
            String path = "/media/" + kind + "/" + i(a, "id") + ".jpg";
            media.put(path, part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1));
            return set(a, "image", path);
        }
        throw fields("image", "No file was submitted.");
    }

    // ---- dealers and SIM ranges

    private JsonObject dealer(int id, int me) {
        JsonObject d = find(users, id);
        // Only direct dealers are found. A dealer further down answers 404, and so does the caller
        // itself.
        if (d == null || !Objects.equals(ownerOf(id), me)) throw fail(404, "detail", "Not found.");
        return d;
    }

    private JsonObject defaults(Integer owner) {
        // set drops a null owner, leaving no owner key. New users start active, with rate 0, a
        // balance of 0.00 and a minimum balance of 0.
        return obj("owner", owner, "email", "", "address", "", "agent_id", "", "agent_type", 2, "rate", 0,
                "is_staff", false, "is_active", true, "is_pos", false, "skip_verification", false,
                "is_banker_staff", false, "obsolete", false, "mpos_balance", "0.00", "minimum_balance", 0,
                "ntc_commission", "0.00", "ncell_commission", "0.00", "date_joined", now(), "modified_on", now());
    }

    private JsonObject saveDealer(Req r, JsonObject old, int me) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        JsonObject d = old != null ? old.deepCopy() : defaults(me);
        copy(r, d, DEALER, errors);
        required(d, errors, "username", "first_name", "last_name");
        // The username must be unique among all users, obsolete ones included, except the row
        // being edited.
        if (d.has("username") && users.stream().anyMatch(u -> u != old && s(u, "username").equals(s(d, "username"))))
            error(errors, "username", "A user with that username already exists.");
        // The password is required only on create; an update with a blank password keeps the old
        // one.
        String password = password(r, errors, old == null);
        check(errors);
        // add must run before setPassword, because a new dealer has no id until then.
        if (old == null) add(users, d);
        else users.set(users.indexOf(old), d);
        if (password != null) setPassword(i(d, "id"), password);
        return touch(d);
    }

    private void setPassword(int id, String password) {
        passwords.put(id, password);
        // The user's existing sessions fail with 401 from their next call.
        tokens.values().removeIf(user -> user == id);
    }

    private static String password(Req r, Map<String, List<String>> errors, boolean required) {
        String password = r.form.get("password");
        if (blank(password)) {
            if (required) error(errors, "password", "This field is required.");
            return null;
        }
        // The password is returned even when a check failed, so callers must run check before
        // using it.
        if (password.length() < 8) error(errors, "password", "Ensure this field has at least 8 characters.");
        if (!password.equals(r.form.get("repassword"))) error(errors, "repassword", "The two passwords do not match.");
        return password;
    }

    private JsonObject range(int id, int me) {
        JsonObject x = find(ranges, id);
        // A range is visible when its dealer is the caller or any user below it.
        if (x == null || !under(i(x, "dealer"), me)) throw fail(404, "detail", "Not found.");
        return x;
    }

    private JsonObject saveRange(Req r, JsonObject old, int me) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        JsonObject x = old != null ? old.deepCopy() : obj("created_on", now(), "obsolete", false);
        copy(r, x, new String[]{"dealer", "range"}, errors);
        required(x, errors, "dealer", "range");
        // This first check must come before span() and i() read range and dealer, which would fail
        // on a missing value.
        check(errors);
        long[] span = span(s(x, "range"));
        Integer owner = ownerOf(i(x, "dealer"));
        if (!under(i(x, "dealer"), me)) error(errors, "dealer", "Select yourself or one of your dealers.");
        // A clash is checked against every non-obsolete range other than the one being edited
        // whose dealer has the same owner as this one, the dealer itself included. For example,
        // against 9800000000-9800000999, the range 9800000500-9800001499 overlaps because each
        // start is not above the other's end, while 9800001000-9800001999 does not.
        if (span == null) error(errors, "range", "Enter the range as from-to: two 10-digit numbers, the first not above the second.");
        else if (ranges.stream().anyMatch(o -> o != old && !b(o, "obsolete") && Objects.equals(ownerOf(i(o, "dealer")), owner)
                && span(s(o, "range"))[0] <= span[1] && span[0] <= span(s(o, "range"))[1]))
            error(errors, "range", "The range overlaps another assigned range.");
        check(errors);
        if (old == null) add(ranges, x);
        else ranges.set(ranges.indexOf(old), x);
        return touch(x);
    }

    private static long[] span(String range) {
        // Each side must be exactly ten digits, which fits in a long. "9800000999-9800000000"
        // gives null, as does a nine-digit side.
        Matcher m = Pattern.compile("(\\d{10})-(\\d{10})").matcher(range);
        if (!m.matches() || Long.parseLong(m.group(1)) > Long.parseLong(m.group(2))) return null;
        return new long[]{Long.parseLong(m.group(1)), Long.parseLong(m.group(2))};
    }

    private Integer ownerOf(int id) {
        JsonObject u = find(users, id);
        // Returns null for an unknown id or for a user with no owner.
        return u == null || !u.has("owner") ? null : i(u, "owner");
    }

    /** Whether user id is me or a dealer below me. */
    private boolean under(int id, int me) {
        // Walks up the owner chain: under(2, 1) checks 2, then its owner 1, and returns true;
        // under(1, 2) checks 1, finds no owner and returns false.
        for (Integer u = id; u != null; u = ownerOf(u)) if (u == me) return true;
        return false;
    }

    // ---- mPOS and notifications

    private JsonObject topUp(Req r, JsonObject user, int action) {
        String to = r.form.get("to");
        // The target number must have 8 to 10 digits. The commission is a percentage: 200.00 at
        // ntc_commission 2.50 gives 200.00 × 2.50 / 100 = 5.00 profit, rounded half-up to two
        // places. Only action 3 uses the Ncell rate.
        if (to == null || !to.matches("\\d{8,10}")) throw fail(400, "to", "Enter a valid number.");
        BigDecimal amount = amount(r);
        move(user, amount.negate());
        BigDecimal rate = new BigDecimal(s(user, action == 3 ? "ncell_commission" : "ntc_commission"));
        return log(user, null, action, Long.parseLong(to), amount,
                amount.multiply(rate).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
    }

    private static BigDecimal amount(Req r) {
        try {
            // The amount must be positive with at most two decimals: "10.5" and "10.50" pass,
            // while "0", "-5" and "10.005" fail. A missing value or plain text throws inside the
            // try and ends in the same 400.
            BigDecimal amount = new BigDecimal(r.form.get("amount"));
            if (amount.signum() > 0 && amount.scale() <= 2) return amount;
        } catch (RuntimeException e) {
            // not a number: answered below
        }
        throw fail(400, "amount", "Enter a valid amount.");
    }

    private static void move(JsonObject user, BigDecimal delta) {
        // Only debits are checked against minimum_balance: 1000.00 minus 950 with a minimum of 100
        // leaves 50.00, so the debit fails. Both operands have at most two decimals, so
        // setScale(2) never has to round.
        BigDecimal balance = new BigDecimal(s(user, "mpos_balance")).add(delta);
        if (delta.signum() < 0 && balance.compareTo(BigDecimal.valueOf(i(user, "minimum_balance"))) < 0)
            throw fail(400, "amount", "Insufficient balance.");
        user.addProperty("mpos_balance", balance.setScale(2).toPlainString());
    }

    private JsonObject log(JsonObject by, JsonObject to, int action, Long contact, BigDecimal amount, BigDecimal profit) {
        // log is called after move, so by_balance and to_balance are the balances after the
        // change. set drops nulls, so top-up rows have no to or to_balance key, and transfer and
        // add_balance rows have no contact.
        return add(logs, obj("by", i(by, "id"), "to", to == null ? null : i(to, "id"), "by_full_name", fullName(by),
                "to_full_name", to == null ? "" : fullName(to), "date", now(), "modified_on", now(),
                "action", ACTIONS[action], "contact", contact, "amount", amount.toPlainString(), "state", STATES[0],
                "by_balance", s(by, "mpos_balance"), "to_balance", to == null ? null : s(to, "mpos_balance"),
                "by_is_staff", b(by, "is_staff"), "to_is_superdealer", to != null && b(to, "is_staff"),
                "profit", profit.toPlainString()));
    }

    private JsonObject logs(Req r, int me) {
        Map<String, String> q = r.query;
        String search = q.getOrDefault("search", "").toLowerCase(), to = q.get("to"), sdate = q.get("sdate"), edate = q.get("edate");
        // A row matches when the caller made it or received it. The search is case-insensitive
        // over contact and both names. Dates are compared as text, which follows time order in the
        // now() format.
        List<JsonObject> rows = filter(logs, x -> (i(x, "by") == me || String.valueOf(me).equals(s(x, "to")))
                && (s(x, "contact") + " " + s(x, "to_full_name") + " " + s(x, "by_full_name")).toLowerCase().contains(search)
                && (blank(q.get("status")) || s(x, "state").equals(name(STATES, q.get("status"))))
                && (blank(q.get("action")) || s(x, "action").equals(name(ACTIONS, q.get("action"))))
                && (blank(to) || to.equals(s(x, "to")))
                && (blank(sdate) || s(x, "date").compareTo(sdate) >= 0) && (blank(edate) || s(x, "date").compareTo(edate) <= 0));
        // The profit sum covers the caller's own rows among all filtered rows before paging, so it
        // spans every page.
        BigDecimal profit = rows.stream().filter(x -> i(x, "by") == me).map(x -> new BigDecimal(s(x, "profit")))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        return set(page(r, rows), "extra", obj("profit", profit.setScale(2).toPlainString()));
    }

    private static String name(String[] names, String id) {
        // An id outside 1..length gives "", which matches no row. Non-numeric text answers 400.
        int n = Integer.parseInt(id);
        return n >= 1 && n <= names.length ? names[n - 1] : "";
    }

    private void message(int user, String title, String text) {
        // The inner notification takes one lastId and the wrapping row takes another from add. The
        // view route looks up the inner id.
        add(notifications, obj("viewed", false, "user", user, "notification", obj("id", ++lastId, "title", title,
                "description", text, "created_on", now(), "modified_on", now(), "push", false)));
    }

    private static String fullName(JsonObject user) {
        return s(user, "first_name") + " " + s(user, "last_name");
    }

    // ---- records, forms, pages

    private JsonObject add(List<JsonObject> table, JsonObject o) {
        // This overwrites any id already in o, so callers never set one themselves.
        o.addProperty("id", ++lastId);
        table.add(o);
        return o;
    }

    private JsonObject record(Req r, List<JsonObject> table, JsonObject o, String[] keys, String... required) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        copy(r, o, keys, errors);
        required(o, errors, required);
        check(errors);
        // Used for inquiries and feedback; the date is stamped only after the checks pass.
        return add(table, set(o, "date", now()));
    }

    private static JsonObject page(Req r, List<JsonObject> rows) {
        // Rows are filtered by mdate before paging. For example, 5 rows with page_size 2 and page
        // 3 give page_range [1, 2, 3], because p = 4 gives 6, which is not below 5, and data holds
        // the fifth row. Math.max keeps the size at least 1, so an empty list gets page_range [1]
        // and empty data.
        rows = since(r, rows);
        int size = Math.max(1, Integer.parseInt(r.query.getOrDefault("page_size", String.valueOf(rows.size()))));
        int page = Integer.parseInt(r.query.getOrDefault("page", "1"));
        JsonArray range = new JsonArray(), data = new JsonArray();
        for (int p = 1; p == 1 || (p - 1) * size < rows.size(); p++) range.add(p);
        rows.stream().skip((long) (page - 1) * size).limit(size).forEach(data::add);
        return obj("page_range", range, "data", data);
    }

    private static List<JsonObject> since(Req r, List<JsonObject> rows) {
        String mdate = r.query.get("mdate");
        // Text comparison follows time order in the now() format, and rows changed in the same
        // second as mdate are included.
        return blank(mdate) ? rows : filter(rows, x -> s(x, "modified_on").compareTo(mdate) >= 0);
    }

    private static JsonObject obsolete(JsonObject o) {
        // A soft delete: the row stays in its list and keeps its id.
        return touch(set(o, "obsolete", true));
    }

    private static JsonObject touch(JsonObject o) {
        return set(o, "modified_on", now());
    }

    private static void copy(Req r, JsonObject to, String[] keys, Map<String, List<String>> errors) {
        for (String k : keys) {
            String v = r.form.get(k);
            // Only keys present in the form are touched, so an update leaves the rest as stored. A
            // number may have a minus sign and up to 18 digits, so it always fits a long: " 42 "
            // stores 42, while "4.2" records an error.
            if (v == null) continue;
            if (BOOLEANS.contains(k)) to.addProperty(k, Boolean.parseBoolean(v));
            else if (!NUMBERS.contains(k)) to.addProperty(k, v);
            else if (v.trim().matches("-?\\d{1,18}")) to.addProperty(k, Long.parseLong(v.trim()));
            else error(errors, k, "A valid integer is required.");
        }
    }

    private static void required(JsonObject o, Map<String, List<String>> errors, String... keys) {
        // Keys that already have an error are skipped, so a bad number gets only one message. An
        // empty string counts as missing.
        for (String k : keys) if (blank(s(o, k)) && !errors.containsKey(k)) error(errors, k, "This field is required.");
    }

    private static void error(Map<String, List<String>> errors, String field, String message) {
        errors.computeIfAbsent(field, k -> new ArrayList<>()).add(message);
    }

    private static void check(Map<String, List<String>> errors) {
        // Throws a 400 with every field's messages at once, in the order they were found.
        if (!errors.isEmpty()) throw new Fail(400, errors);
    }

    private static Fail fields(String field, String message) {
        // A form-style error: the message is placed in a one-item list under the field, the same
        // shape check produces.
        return new Fail(400, Collections.singletonMap(field, Collections.singletonList(message)));
    }

    private static Fail fail(int code, String key, String message) {
        // A single key mapped to a plain message, used for detail and mPOS errors.
        return new Fail(code, Collections.singletonMap(key, message));
    }

    private static final class Fail extends RuntimeException {
        final int code;
        final Object body;

        Fail(int code, Object body) {
            // Suppression and the stack trace are turned off, since these exceptions only carry an
            // answer.
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    /**
     * An inner class because it reads tokens and users to find the caller. It is built inside
     * handle's try, so a malformed JSON body ends as a 500.
     */
    private final class Req {
        final Map<String, String> query, form = new HashMap<>();
        final byte[] body;
        final String type, csrf;
        final JsonObject user;
        final int id;
        JsonObject json;

        Req(HttpExchange ex, byte[] body) throws IOException {
            this.body = body;
            // String.valueOf turns a missing header into "null", so the startsWith calls below
            // never meet null.
            type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            csrf = ex.getRequestHeaders().getFirst("X-CSRFToken");
            query = decode(ex.getRequestURI().getRawQuery());
            if (type.startsWith("application/x-www-form-urlencoded")) form.putAll(decode(new String(body, UTF_8)));
            if (type.startsWith("application/json")) {
                json = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
                // JSON primitives are copied into form as text, so copy handles JSON and form
                // bodies alike: true becomes "true" and 42 becomes "42". Arrays stay only in json.
                json.entrySet().stream().filter(e -> e.getValue().isJsonPrimitive())
                        .forEach(e -> form.put(e.getKey(), e.getValue().getAsString()));
            }
            Matcher m = Pattern.compile("/(\\d+)/").matcher(ex.getRequestURI().getPath());
            // The id is the first all-digit path segment, or 0 when there is none.
            id = m.find() ? Integer.parseInt(m.group(1)) : 0;
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            // Only "Token <value>" headers are looked up. Any other value, or an unknown or
            // removed token, leaves user null.
            Integer uid = tokens.get(auth.startsWith("Token ") ? auth.substring(6) : "");
            user = uid == null ? null : find(users, uid);
        }
    }

    // ---- small helpers

    private static JsonObject find(List<JsonObject> table, int id) {
        // Searches only the given list, so an id from another table is not found here.
        for (JsonObject o : table) if (i(o, "id") == id) return o;
        return null;
    }

    private static List<JsonObject> filter(List<JsonObject> rows, Predicate<JsonObject> keep) {
        // Builds a new list of the same row objects, so changing a result row changes the stored
        // row.
        return rows.stream().filter(keep).collect(Collectors.toList());
    }

    private static JsonObject obj(Object... keysAndValues) {
        return set(new JsonObject(), keysAndValues);
    }

    /** Puts key/value pairs into o; a null value is left out. */
    private static JsonObject set(JsonObject o, Object... keysAndValues) {
        for (int k = 0; k < keysAndValues.length; k += 2) {
            Object v = keysAndValues[k + 1];
            // Keys sit at even indexes with their values right after. Non-JSON values go through
            // Gson, so ints and longs stay numbers and strings stay strings.
            if (v != null) o.add((String) keysAndValues[k], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonArray named(String... names) {
        JsonArray a = new JsonArray();
        // Ids start at 1, matching the status, state and action codes used elsewhere.
        for (int n = 0; n < names.length; n++) a.add(obj("id", n + 1, "name", names[n]));
        return a;
    }

    private static String s(JsonObject o, String key) {
        // getAsString also renders numbers and booleans, so owner 2 gives "2". A missing key gives
        // null.
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    private static int i(JsonObject o, String key) {
        // A missing key throws NullPointerException, which handle answers with 500.
        return o.get(key).getAsInt();
    }

    private static boolean b(JsonObject o, String key) {
        return o.get(key).getAsBoolean();
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        // Uses second precision in the JVM's local time zone, with a new formatter on each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    private static Map<String, String> decode(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        // A pair without "=" maps to "", and a repeated key keeps its last value.
        if (!blank(s)) for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json", GSON.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The length is sent before the body is written, and close ends the exchange so the client
        // receives the answer.
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
