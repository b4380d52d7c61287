/*
 * Checks two AppHelper duties under Robolectric: turning server error bodies into text for
 * display, and logging out. The logout test seeds the preferences and the user, form and
 * notification tables, calls logout once, then checks what was cleared, what was kept and which
 * screen was started next.
 */
package com.fenbenor.easysim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.NotificationDB;
import com.fenbenor.easysim.databaseModels.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The helper rules the jobs rest on: server error bodies turned into messages, and logout. */
@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    /**
     * Bound to the Robolectric application, so the preferences and database it touches belong to
     * this test.
     */
    private final AppHelper helper = new AppHelper(RuntimeEnvironment.getApplication());

    @Test
    public void errorBodiesBecomeTheMessagesShown() {
        // formatErrorList puts each message on its own line in the order the JSON lists the
        // fields, and returns an empty string for a body that is not JSON. formatErrorMessage
        // returns the single string value, or a generic sentence when the body cannot be parsed.
        assertEquals("Enter a valid mobile number.\nThis field is required.\n",
                helper.formatErrorList("{\"mobile\":[\"Enter a valid mobile number.\"],\"name\":[\"This field is required.\"]}"));
        assertEquals("", helper.formatErrorList("not json"));
        assertEquals("Insufficient balance", helper.formatErrorMessage("{\"amount\":\"Insufficient balance\"}"));
        assertEquals("Something went wrong, please try again later", helper.formatErrorMessage("<html>"));
    }

    @Test
    public void logoutClearsTheSessionAndTablesAndOpensLogin() {
        SharedPreferences preferences = helper.getPreferences();
        preferences.edit().putString("TOKEN", "t").putString("USERID", "d1").putString("DEALERID", "5")
                .putString("DISTRICT", "{}").putString("LANGUAGE", "NEPALI").apply();
        // Seeds one user and one form, then two unviewed notifications, one pushed and one not, so
        // the checks can tell which kinds logout deletes.
        new User().save();
        Form form = new Form();
        form.mobileNumber = "9811111111";
        form.save();
        for (boolean push : new boolean[]{true, false}) {
            NotificationDB notification = new NotificationDB();
            notification.notificationPush = push;
            notification.notificationViewed = false;
            notification.save();
        }

        helper.logout();

        // The session keys must be gone, but the language choice must survive logout.
        assertFalse(preferences.contains("TOKEN") || preferences.contains("USERID")
                || preferences.contains("DEALERID") || preferences.contains("DISTRICT"));
        assertEquals("NEPALI", preferences.getString("LANGUAGE", ""));
        assertTrue(User.getAllUsers().isEmpty());
        assertFalse(Form.existsByMobile("9811111111"));
        // Only the pushed notification is expected to remain; the unpushed one is deleted.
        assertEquals(1, NotificationDB.findPushedUnviewed().size());
        assertTrue(NotificationDB.findUnpushedUnviewed().isEmpty());
        // logout must start Login; the shadow application's queue of started activities shows
        // this.
        assertEquals(Login.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
