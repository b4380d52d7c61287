/*
 * Checks where Splash routes and that every Activity the manifest declares can be built. The first
 * test runs Splash twice, first without a stored token and then with one, and reads which screen
 * it starts. The second logs in, stores one customer form and one dealer, and sets the AppSettings
 * values the list screens would hand on. It then builds each declared Activity except Splash,
 * idles the main looper and requires the visible text to begin with the app title.
 */
package com.fenbenor.easysim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as its manifest says, and every screen it declares opens with its layout. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensLoginWithoutTokenAndDashboardWithOne() {
        // The runner's Application must still be a MyApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Robolectric.buildActivity(Splash.class).setup();
        // With no token, Splash must start Login.
        assertEquals(Login.class, TestSupport.startNext().getClass());

        new AppHelper(RuntimeEnvironment.getApplication()).getPreferences().edit().putString("TOKEN", "t").apply();
        Robolectric.buildActivity(Splash.class).setup();
        // The Dashboard route starts later, so the test waits; only the intent's class is read and
        // the Dashboard is not built.
        TestSupport.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(Dashboard.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyScreenOfTheManifestOpens() throws Exception {
        // Logging in first gives the screens a stored session.
        TestSupport.logIn();
        Form customer = new Form();
        customer.mobileNumber = "9841000001";
        // One chained assignment sets these ids and statuses to 1, so the form points at the first
        // telecom, carrier, id type and district.
        customer.customerId = customer.telecom = customer.carrierType = customer.idType = customer.customerStatus = 1;
        customer.owner = customer.evaluator = customer.permanentDistrict = customer.currentDistrict = 1;
        customer.permanentVdc = customer.currentVdc = 11;
        customer.formStatus = 3;
        customer.idImageStatus = customer.appImageStatus = 0;
        // Empty image paths, so screens that read the form find strings rather than nulls.
        customer.idImage = customer.appImage = customer.localIdImage = customer.localAppImage = "";
        customer.fullName = "Ram Thapa";
        customer.save();
        DealerForm dealer = new DealerForm();
        dealer.dealerId = 2;
        dealer.dealerUsername = "dealer";
        // Chained assignment sets rate, agent type and minimum balance to 1.
        dealer.dealerRate = dealer.dealerAgentType = dealer.dealerMinimumBalance = 1;
        dealer.dealerMobile = 9851000002L;
        dealer.save();
        // What the customer and dealer lists hand to the screens they open
        AppSettings.setCustomerMobile(customer.mobileNumber);
        AppSettings.setTelecomName("NTC");
        AppSettings.setCallingScreen("Customer");
        AppSettings.setDealerUsername(dealer.dealerUsername);

        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // GET_ACTIVITIES makes the package info carry every declared Activity.
        for (ActivityInfo info : packages.getPackageInfo("com.fenbenor.easysim", PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith(".Splash")) {
                continue; // its first start resets the tables, as in the test above
            }
            // Each screen is built from its declared class name through create, start and resume.
            Activity screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
            // Runs what the screen posted while starting before its text is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The Activity name is the failure message, so a failing screen is named in the
            // report.
            assertTrue(info.name, TestSupport.visibleText(screen.getWindow().getDecorView()).startsWith("EasySim"));
        }
    }
}
