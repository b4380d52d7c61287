package com.fenbenor.easysim;

import java.util.List;

import rx.e_2;
import rx.f_2;

/**
 * Captures both lists at creation. Each call passes them, together with the emitted f_2, to
 * Customer$7.emitCustomers.
 */
final class CustomerFetchCallbackA implements e_2.a_2 {
  
  private final Customer$7 fetcher;
  private final List customers;
  private final List items;

  private CustomerFetchCallbackA(Customer$7 fetcher, List customers, List items) {
    this.fetcher = fetcher;
    this.customers = customers;
    this.items = items;
  }
  
  public static e_2.a_2 create(Customer$7 fetcher, List customers, List items) {
    return new CustomerFetchCallbackA(fetcher, customers, items);
  }

  @Override
  public void call(Object t) {
    // Unchecked cast: a value that is not an f_2 throws ClassCastException.
    fetcher.emitCustomers(customers, items, (f_2) t);
  }

}
