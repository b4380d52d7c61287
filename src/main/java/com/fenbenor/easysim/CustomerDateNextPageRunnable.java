/*
 * Adapts a CustomerDatePageCallback to Runnable, so any code that takes a Runnable can invoke
 * runNextPage; create is the only way to build one.
 */
package com.fenbenor.easysim;

/**
 * Runnable that calls runNextPage on the held callback.
 */
final class CustomerDateNextPageRunnable implements Runnable {
  private final CustomerDatePageCallback callback;

  private CustomerDateNextPageRunnable(CustomerDatePageCallback callback) {
    this.callback = callback;
  }

  public static Runnable create(CustomerDatePageCallback callback) {
    return new CustomerDateNextPageRunnable(callback);
  }

  @Override
  public void run() {
    // Each run forwards again, so running this twice calls runNextPage twice.
    callback.runNextPage();
  }
}
