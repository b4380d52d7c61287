package com.fenbenor.easysim;

import java.util.List;

import rx.functions.Action1;

final class CustomerDatePageShowAction implements Action1 {
  
  private final CustomerDatePageCallback fetcher;
  private final List customers;

  private CustomerDatePageShowAction(CustomerDatePageCallback fetcher, List customers) {
    this.fetcher = fetcher;
    this.customers = customers;
  }
  
  public static Action1 create(CustomerDatePageCallback fetcher, List customers) {
    return new CustomerDatePageShowAction(fetcher, customers);
  }
  
  @Override
  public void call(Object t) {
    // Unchecked cast to List. A null value passes the cast and reaches showPage as null.
    fetcher.showPage(customers, (List) t);
  }


}
