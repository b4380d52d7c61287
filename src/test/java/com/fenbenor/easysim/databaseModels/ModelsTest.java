/*
 * Runs under Robolectric, so each model's save and static finders work against a real SQLite
 * database. Each test seeds rows through the form and range helpers or through direct saves, then
 * checks which rows the finders return and in what order. The only helper asserts that a finder
 * returned exactly one row and hands that row back.
 */
package com.fenbenor.easysim.databaseModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenbenor.easysim.MyApplication;
import com.fenbenor.easysim.mpos.transactionList.LogDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The local tables the jobs rest on, through the app's own models. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /**
     * Fails the test unless exactly one row came back, then returns that row.
     */
    private static <T> T only(List<T> rows) {
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static Form form(String mobile, Integer synced, Boolean toReview) {
        Form form = new Form();
        form.mobileNumber = mobile;
        // Every helper-made form gets formStatus 3; the last test checks that this value survives
        // a later update.
        form.formStatus = 3;
        form.syncStatus = synced;
        form.toReview = toReview;
        form.save();
        return form;
    }

    private static void range(String range, String modifiedOn, Integer dummyDealer) {
        SimRangeDB row = new SimRangeDB();
        row.range = range;
        row.rangeModifiedOn = modifiedOn;
        row.rangeDummyDealer = dummyDealer;
        row.save();
    }

    @Test
    public void staticQueriesReturnTheRowsTheyName() {
        Form review = form("9811111111", 1, true);
        // This row's toReview is left null, so finding only the first form shows that null does
        // not count as a review.
        form("9822222222", 0, null);
        assertTrue(Form.existsByMobile("9811111111"));
        assertFalse(Form.existsByMobile("9800000000"));
        assertEquals(review.getId(), only(Form.findToReview()).getId());
        assertEquals("9822222222", only(Form.findUnsyncedSubmitted()).mobileNumber);
        assertEquals("9811111111", only(Form.findById(review.getId().toString())).mobileNumber);

        // Ranges are saved as B, A, C. Dealer 4 owns A and B, and they must come back as A then B.
        // A is first both by range text and by modifiedOn, so either order key passes. C belongs
        // to dealer 5 and must be left out.
        range("B", "2024-02", 4);
        range("A", "2024-01", 4);
        range("C", "2023-12", 5);
        // The dealer is passed as the text "4" although the column holds an Integer.
        List<SimRangeDB> ranges = SimRangeDB.findByDummyDealer("4");
        assertEquals(2, ranges.size());
        assertEquals("A", ranges.get(0).range);
        assertEquals("B", ranges.get(1).range);

        // No CustomerStatus row was saved, so the lookup must give an empty list.
        assertTrue(CustomerStatus.findById("1").isEmpty());
        // This asserts nothing; it passes as long as deleting from an empty table does not throw.
        Agent.deleteAll();
    }

    @Test
    public void deleteUnpushedKeepsPushedRows() {
        // One row each with push true, false and null, all unviewed.
        for (Boolean push : new Boolean[]{true, false, null}) {
            NotificationDB row = new NotificationDB();
            row.notificationPush = push;
            row.notificationViewed = false;
            row.save();
        }
        NotificationDB.deleteUnpushed();
        assertEquals(Boolean.TRUE, only(NotificationDB.findPushedUnviewed()).notificationPush);
        // Two unviewed rows remain, so of the false and null rows exactly one was deleted.
        assertEquals(2, NotificationDB.findUnviewed().size());
    }

    @Test
    public void logsComeNewestFirst() {
        // The dates are saved out of order; only the 2023 one is marked unsynced (sync 0).
        for (String date : new String[]{"2024-01-05 10:00:00", "2024-03-01 09:30:00", "2023-12-31 23:59:59"}) {
            LogDB log = new LogDB();
            log.date = date;
            log.sync = date.startsWith("2023") ? 0 : 1;
            // 9812345678 is above Integer.MAX_VALUE (2147483647), so this checks that contact
            // round-trips as a long.
            log.contact = 9812345678L;
            log.byIsStaff = true;
            log.save();
        }
        List<LogDB> logs = LogDB.findAllByDateDesc();
        // In the fixed "yyyy-MM-dd HH:mm:ss" form, comparing the text orders the dates by time,
        // newest first.
        assertEquals("2024-03-01 09:30:00", logs.get(0).date);
        assertEquals("2024-01-05 10:00:00", logs.get(1).date);
        assertEquals("2023-12-31 23:59:59", logs.get(2).date);
        LogDB unsynced = only(LogDB.findUnsynced());
        assertEquals("2023-12-31 23:59:59", unsynced.date);
        assertEquals(Long.valueOf(9812345678L), unsynced.contact);
        assertTrue(unsynced.byIsStaff);
    }

    @Test
    public void deletingADistrictRemovesItsVms() {
        District district = new District();
        district.districtName = "Kaski";
        district.save();
        VM vm = new VM();
        vm.vmId = 7;
        vm.district = district;
        vm.save();
        // Loading the VM also loads its referenced District row, so the district's name can be
        // read.
        assertEquals("Kaski", only(VM.findByVmId("7")).district.districtName);
        // The VM row disappears with its district only if the VM's district column cascades
        // deletes.
        District.deleteAll();
        assertTrue(VM.findByVmId("7").isEmpty());
    }

    @Test
    public void savedRowUpdatedAndSavedAgainStaysOneRow() {
        // Confirms Robolectric built the app under test as MyApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Form form = form("9811111111", 0, true);
        // A second save of an already saved object must update its row, not insert another one.
        form.save();
        Form loaded = only(Form.findByMobile("9811111111"));
        loaded.syncStatus = 1;
        loaded.save();
        Form saved = only(Form.findByMobile("9811111111"));
        assertEquals(Integer.valueOf(1), saved.syncStatus);
        // The update writes every column from the loaded object, so formStatus keeps its value 3.
        assertEquals(Integer.valueOf(3), saved.formStatus);
    }
}
