/*
 * Adapts a Dashboard to SwipeRefreshLayout's listener interface, so each pull-to-refresh gesture
 * on the layout calls the dashboard's refreshData.
 */
package com.fenbenor.easysim;

import android.support.v4.widget.SwipeRefreshLayout;

final class DashboardRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  private final Dashboard dashboard;

  private DashboardRefreshListener(Dashboard dashboard) {
    this.dashboard = dashboard;
  }

  public static SwipeRefreshLayout.OnRefreshListener create(Dashboard dashboard) {
    return new DashboardRefreshListener(dashboard);
  }

  @Override
  public void onRefresh() {
    dashboard.refreshData();
  }
}
