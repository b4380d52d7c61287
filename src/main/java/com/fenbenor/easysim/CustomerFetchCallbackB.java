package com.fenbenor.easysim;

import java.util.List;

import rx.functions.Action1;

final class CustomerFetchCallbackB implements Action1 {
  
  private final Customer$7 fetcher;
  private final List customers;

  private CustomerFetchCallbackB(Customer$7 fetcher, List customers) {
    this.fetcher = fetcher;
    this.customers = customers;
  }
  
  public static Action1 create(Customer$7 fetcher, List customers) {
    return new CustomerFetchCallbackB(fetcher, customers);
  }

  @Override
  public void call(Object t) {
    // The value is cast to List, so a non-List throws ClassCastException before saveCustomers
    // runs.
    fetcher.saveCustomers(customers, (List) t);
  }

}
