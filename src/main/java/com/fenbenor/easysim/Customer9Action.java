package com.fenbenor.easysim;

import java.util.List;

import rx.e_2;
import rx.f_2;

/**
 * Holds two lists and passes them, with the call's argument, to emitLists.
 */
final class Customer9Action implements e_2.a_2 {
  private final Customer$9 callback;
  private final List firstList;
  private final List secondList;

  private Customer9Action(Customer$9 callback, List firstList, List secondList) {
    this.callback = callback;
    this.firstList = firstList;
    this.secondList = secondList;
  }

  public static e_2.a_2 create(Customer$9 callback, List firstList, List secondList) {
    return new Customer9Action(callback, firstList, secondList);
  }

  @Override
  public void call(Object o) {
    // The argument must be an f_2, or the cast throws ClassCastException.
    callback.emitLists(firstList, secondList, (f_2) o);
  }
}
