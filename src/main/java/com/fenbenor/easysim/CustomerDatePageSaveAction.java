package com.fenbenor.easysim;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Same shape as CustomerPageSaveAction but bound to CustomerDatePageCallback. The captured lists
 * are kept by reference, not copied.
 */
final class CustomerDatePageSaveAction implements Observable.OnSubscribe {
  
  private final CustomerDatePageCallback fetcher;
  private final List customers;
  private final List items;

  private CustomerDatePageSaveAction(CustomerDatePageCallback fetcher, List customers, List items) {
    this.fetcher = fetcher;
    this.customers = customers;
    this.items = items;
  }
  
  public static Observable.OnSubscribe create(CustomerDatePageCallback fetcher, List customers, List items) {
    return new CustomerDatePageSaveAction(fetcher, customers, items);
  }


  @Override
  public void call(Object t) {
    fetcher.applyResults(customers, items, (Subscriber) t);
  }

}
