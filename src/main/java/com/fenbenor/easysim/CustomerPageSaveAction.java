package com.fenbenor.easysim;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Captures both lists at creation. Each call passes them, together with the emitted Subscriber, to
 * CustomerPageCallback.applyResults.
 */
final class CustomerPageSaveAction implements Observable.OnSubscribe {
  
  private final CustomerPageCallback fetcher;
  private final List customers;
  private final List items;

  private CustomerPageSaveAction(CustomerPageCallback fetcher, List customers, List items) {
    this.fetcher = fetcher;
    this.customers = customers;
    this.items = items;
  }
  
  public static Observable.OnSubscribe create(CustomerPageCallback fetcher, List customers, List items) {
    return new CustomerPageSaveAction(fetcher, customers, items);
  }

  @Override
  public void call(Object t) {
    // Unchecked cast: a value that is not a Subscriber throws ClassCastException.
    fetcher.applyResults(customers, items, (Subscriber) t);
  }

}
