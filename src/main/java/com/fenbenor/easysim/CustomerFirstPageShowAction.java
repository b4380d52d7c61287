/*
 * RxJava Action1 adapter that pairs a list fixed at creation with each value the stream delivers,
 * and passes both to the shared CustomerFirstPageCallback.
 */
package com.fenbenor.easysim;

import java.util.List;

/**
 * Forwards the captured list and the incoming list to updateCurrentPage.
 */
final class CustomerFirstPageShowAction implements rx.functions.Action1 {
  private final CustomerFirstPageCallback callback;
  private final List list;

  private CustomerFirstPageShowAction(CustomerFirstPageCallback callback, List list) {
    this.callback = callback;
    this.list = list;
  }

  public static rx.functions.Action1 create(CustomerFirstPageCallback callback, List list) {
    return new CustomerFirstPageShowAction(callback, list);
  }

  @Override
  public void call(Object o) {
    // A delivered value that is not a List throws ClassCastException here.
    callback.updateCurrentPage(list, (List) o);
  }
}
