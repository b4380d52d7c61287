package com.fenbenor.easysim;

import java.util.List;

import rx.e_2;
import rx.f_2;

/**
 * Same shape as CustomerFetchCallbackA but bound to Customer$8. The captured lists are kept by
 * reference, not copied.
 */
final class CustomerFetchCallbackC implements e_2.a_2 {
  
  private final Customer$8 fetcher;
  private final List customers;
  private final List items;

  private CustomerFetchCallbackC(Customer$8 fetcher, List customers, List items) {
    this.fetcher = fetcher;
    this.customers = customers;
    this.items = items;
  }
  
  public static e_2.a_2 create(Customer$8 fetcher, List customers, List items) {
    return new CustomerFetchCallbackC(fetcher, customers, items);
  }


  @Override
  public void call(Object t) {
    fetcher.emitCustomers(customers, items, (f_2) t);
  }

}
