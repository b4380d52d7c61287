package com.fenbenor.easysim;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Central location to keep all analytics trackers
 */
public class AnalyticsTrackers {
  
  private static AnalyticsTrackers instance;
  private final Context context;
  
  /**
   * Initialize the instance of this class; fails if it was already initialized
   */
  public static synchronized void initialize(Context appContext) {
    // Initialization happens once. A second call throws instead of replacing the instance, so
    // trackers already handed out stay attached to it.
    if (instance != null) {
      throw new IllegalStateException("Extra call to initialize analytics trackers");
    }
    instance = new AnalyticsTrackers(appContext);
  }
  
  /**
   * Retrieve the instance of this class
   */
  public static synchronized AnalyticsTrackers getInstance() {
    if (instance == null) {
      throw new IllegalStateException("Call initialize() before getInstance()");
    }
    return instance;
  }

  /**
   * Private constructor to ensure singleton
   */
  private AnalyticsTrackers(Context context) {
    // Keeps the application context rather than the argument itself, so a passed-in activity is
    // not held by the singleton.
    this.context = context.getApplicationContext();
  }

  /**
   * Return a Tracker for the given target. If a tracker has already been created for this target it
   * is returned. Otherwise, a new tracker is created and returned.
   */
  public synchronized Tracker getTracker(Target trackerName) {
    // Creating trackers lazily under the method lock gives each target at most one Tracker, even
    // with concurrent callers.
    if (!trackers.containsKey(trackerName)) {

      Tracker t = null;
      switch (trackerName) {
        case APP:
          t = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
          break;
        default:
          // Every Target value needs a case. A constant added without one throws at first use.
          throw new IllegalArgumentException("Unhandled analytics target "
                  + trackerName);
      }
      trackers.put(trackerName, t);

    }
    return trackers.get(trackerName);
  }
  
  /**
   * Enum used to identify the tracker that needs to be used for tracking.
   */
  public enum Target {
    APP,
  }

  /**
   * Trackers created so far, keyed by target.
   */
  private final Map<Target, Tracker> trackers = new HashMap<>();

}
