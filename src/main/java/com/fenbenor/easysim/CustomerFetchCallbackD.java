package com.fenbenor.easysim;

import java.util.List;

import rx.functions.Action1;

final class CustomerFetchCallbackD implements Action1 {
  
  private final PageFetchCallback8 fetcher;
  private final List customers;

  private CustomerFetchCallbackD(PageFetchCallback8 fetcher, List customers) {
    this.fetcher = fetcher;
    this.customers = customers;
  }
  
  public static Action1 create(PageFetchCallback8 fetcher, List customers) {
    return new CustomerFetchCallbackD(fetcher, customers);
  }
  
  @Override
  public void call(Object t) {
    // Unchecked cast to List. A null value passes the cast and reaches showPage as null.
    fetcher.showPage(customers, (List) t);
  }


}
