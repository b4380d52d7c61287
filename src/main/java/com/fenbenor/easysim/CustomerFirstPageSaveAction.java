package com.fenbenor.easysim;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Holds two lists and passes them, with the call's argument, to applyResults.
 */
final class CustomerFirstPageSaveAction implements Observable.OnSubscribe {
  private final CustomerFirstPageCallback callback;
  private final List firstList;
  private final List secondList;

  private CustomerFirstPageSaveAction(CustomerFirstPageCallback callback, List firstList, List secondList) {
    this.callback = callback;
    this.firstList = firstList;
    this.secondList = secondList;
  }

  public static Observable.OnSubscribe create(CustomerFirstPageCallback callback, List firstList, List secondList) {
    return new CustomerFirstPageSaveAction(callback, firstList, secondList);
  }

  @Override
  public void call(Object o) {
    // The argument must be a Subscriber, or the cast throws ClassCastException.
    callback.applyResults(firstList, secondList, (Subscriber) o);
  }
}
