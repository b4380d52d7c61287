package com.fenbenor.easysim;

import java.util.List;

import rx.functions.Action1;

final class CustomerFetchCallbackD implements Action1 {
  
  private final Customer$8 fetcher;
  private final List customers;

  private CustomerFetchCallbackD(Customer$8 fetcher, List customers) {
    this.fetcher = fetcher;
    this.customers = customers;
  }
  
  public static Action1 create(Customer$8 fetcher, List customers) {
    return new CustomerFetchCallbackD(fetcher, customers);
  }
  
  @Override
  public void call(Object t) {
    // Unchecked cast to List. A null value passes the cast and reaches saveCustomers as null.
    fetcher.saveCustomers(customers, (List) t);
  }


}
