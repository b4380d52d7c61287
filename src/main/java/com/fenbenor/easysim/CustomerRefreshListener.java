package com.fenbenor.easysim;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * A lambda class handling swipe-to-refresh on the {@link Customer} screen
 */
final class CustomerRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  
  private final Customer customer;

  private CustomerRefreshListener(Customer customer) {
    this.customer = customer;
  }
  
  /**
   * Public static method to return the instance of this listener
   */
  public static SwipeRefreshLayout.OnRefreshListener create(Customer customer) {
    return new CustomerRefreshListener(customer);
  }
  
  @Override
  public void onRefresh() {
    // Every swipe triggers a full syncForms call. This listener does not itself stop the refresh
    // indicator.
    customer.syncForms();
  }
}
