package com.fenbenor.easysim;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Same shape as CustomerFetchCallbackA but bound to CustomerDatePageCallback. The captured lists are kept by
 * reference, not copied.
 */
final class CustomerFetchCallbackC implements Observable.OnSubscribe {
  
  private final CustomerDatePageCallback fetcher;
  private final List customers;
  private final List items;

  private CustomerFetchCallbackC(CustomerDatePageCallback fetcher, List customers, List items) {
    this.fetcher = fetcher;
    this.customers = customers;
    this.items = items;
  }
  
  public static Observable.OnSubscribe create(CustomerDatePageCallback fetcher, List customers, List items) {
    return new CustomerFetchCallbackC(fetcher, customers, items);
  }


  @Override
  public void call(Object t) {
    fetcher.applyResults(customers, items, (Subscriber) t);
  }

}
