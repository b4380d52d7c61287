package com.fenbenor.easysim;

import java.util.List;

/**
 * Forwards the captured list and the incoming list to access$4400.
 */
final class Customer9Callback implements rx.c.b_2 {
  private final Customer$9 callback;
  private final List list;

  private Customer9Callback(Customer$9 callback, List list) {
    this.callback = callback;
    this.list = list;
  }

  public static rx.c.b_2 create(Customer$9 callback, List list) {
    return new Customer9Callback(callback, list);
  }

  @Override
  public void call(Object o) {
    // The argument must be a List, or the cast throws.
    Customer$9.access$4400(callback, list, (List) o);
  }
}
