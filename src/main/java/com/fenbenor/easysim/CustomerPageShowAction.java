package com.fenbenor.easysim;

import java.util.List;

import rx.functions.Action1;

final class CustomerPageShowAction implements Action1 {
  
  private final CustomerPageCallback fetcher;
  private final List customers;

  private CustomerPageShowAction(CustomerPageCallback fetcher, List customers) {
    this.fetcher = fetcher;
    this.customers = customers;
  }
  
  public static Action1 create(CustomerPageCallback fetcher, List customers) {
    return new CustomerPageShowAction(fetcher, customers);
  }

  @Override
  public void call(Object t) {
    // The value is cast to List, so a non-List throws ClassCastException before showResults
    // runs.
    fetcher.showResults(customers, (List) t);
  }

}
