/*
 * Holds session and screen state in static fields, so every caller in the process reads and writes
 * one shared copy through paired static setters and getters. Values live only in memory: nothing
 * here saves or restores them. They start as null or false each time the process starts, and a
 * value set on one screen is what the next screen reads.
 */
package com.fenbenor.easysim.Utils;

public class AppSettings {

    private static String customerMobile;

    private static String dealerUsername;

    /**
     * Plain strings with no fixed set of values checked here; whatever the setter receives is
     * returned unchanged.
     */
    private static String callingScreen;
    private static String notificationType;

    /**
     * Read back by getSessionId; null until setSessionId has been called in this process.
     */
    private static String sessionId;
    public static String getSessionId() {
        return sessionId;
    }
    public static void setSessionId(final String sessionId) {
        AppSettings.sessionId = sessionId;
    }

    private static boolean debugMode = false;
    public static boolean isDebugMode() {
        return debugMode;
    }
    public static void setDebugMode(final boolean debugMode) {
        AppSettings.debugMode = debugMode;
    }

    private static String telecomName;
    public static String getTelecomName() {
        return telecomName;
    }
    public static void setTelecomName(final String telecomName) {
        AppSettings.telecomName = telecomName;
    }

    private static String dateError;
    public static void setDateError(final String dateError) {
        AppSettings.dateError = dateError;
    }

    /**
     * Filled by ImagePicker after an image is picked or captured for the llID slot; holds a file
     * system path, or null before any image.
     */
    private static String idImagePath;

    public static String getIdImagePath() {
        return idImagePath;
    }
    /**
     * Set the same way by ImagePicker for the image shown in the llApp slot.
     */
    private static String appImagePath;

    public static String getAppImagePath() {
        return appImagePath;
    }
    public static void setIdImagePath(final String anIdImagePath) {
        idImagePath = anIdImagePath;
    }
    public static void setAppImagePath(final String anAppImagePath) {
        appImagePath = anAppImagePath;
    }
    public static void setCustomerMobile(final String customerMobile) {
        AppSettings.customerMobile = customerMobile;
    }
    public static void setDealerUsername(final String dealerUsername) {
        AppSettings.dealerUsername = dealerUsername;
    }
    public static String getDealerUsername() {
        return dealerUsername;
    }
    public static String getCustomerMobile() {
        return customerMobile;
    }
    public static String getCallingScreen() {
        return callingScreen;
    }

    public static void setCallingScreen(final String callingScreen) {
        AppSettings.callingScreen = callingScreen;
    }
    public static String getNotificationType() {
        return notificationType;
    }

    public static void setNotificationType(final String notificationType) {
        AppSettings.notificationType = notificationType;
    }

    private static boolean loggedIn = false;
    private static boolean smsEnabled = false;

    public static void setSmsEnabled(boolean smsEnabled) {
        AppSettings.smsEnabled = smsEnabled;
    }

    private static String serverToken;

    public static void setServerToken(String serverToken) {
        AppSettings.serverToken = serverToken;
    }
}
