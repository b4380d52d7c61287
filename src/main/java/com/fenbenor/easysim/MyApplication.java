/*
 * Sets up app-wide services once when the process starts. It stores itself in a static field,
 * prepares analytics, opens the ActiveAndroid database and starts ACRA crash reporting. The class
 * annotation tells ACRA where to send reports and which fields each report includes. onTerminate
 * releases the database again.
 */
package com.fenbenor.easysim;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.app.Application;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

/**
 * Reports are posted to the form URI with basic authentication and carry only the fields listed in
 * customReportContent.
 */
@ReportsCrashes(
        formUri = "https://crash-reports.example/internals/abracadabra/api/report/",
        formUriBasicAuthLogin = "REPORT_LOGIN_PLACEHOLDER",
        formUriBasicAuthPassword = "REPORT_PASSWORD_PLACEHOLDER",
        customReportContent = {
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.PHONE_MODEL,
                ReportField.CUSTOM_DATA,
                ReportField.STACK_TRACE,
                ReportField.INSTALLATION_ID,
                ReportField.PACKAGE_NAME,
                ReportField.CRASH_CONFIGURATION,
                ReportField.USER_CRASH_DATE,
                ReportField.BUILD_CONFIG,
                ReportField.DISPLAY,
                ReportField.AVAILABLE_MEM_SIZE,
                ReportField.USER_APP_START_DATE,
                ReportField.BRAND,
                ReportField.TOTAL_MEM_SIZE,
                ReportField.REPORT_ID,
                ReportField.CUSTOM_DATA,
                ReportField.STACK_TRACE_HASH,
                ReportField.USER_IP
        }
)
public class MyApplication extends Application {
    // Assigned in onCreate, so it stays null until the application object has been created.
    private static MyApplication instance;
    // The simple class name, for use as a log tag.
    public static final String TAG = MyApplication.class
            .getSimpleName();

    // Android runs this once per process before any activity is created, so each service set up
    // here is ready when the first screen opens.
    @Override
    public void onCreate() {
        super.onCreate();

        // initialize the singleton
        instance = this;

        // set up analytics tracking
        AnalyticsTrackers.initialize(this);
        // initialize has to run before getInstance, because the tracker for the APP target is
        // requested from that instance.
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);

        // Initialize active android database
        ActiveAndroid.initialize(this);

        //Error reporting
        ACRA.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closes the database opened in onCreate. Android calls onTerminate only in emulated
        // processes, never on real devices, so this cleanup can't be relied on.
        ActiveAndroid.dispose();
    }
}
