package com.fenbenor.easysim;

/**
 * Runnable that calls runNextPage on the held callback.
 */
final class Customer8Runnable implements Runnable {
  private final CustomerDatePageCallback callback;

  private Customer8Runnable(CustomerDatePageCallback callback) {
    this.callback = callback;
  }

  public static Runnable create(CustomerDatePageCallback callback) {
    return new Customer8Runnable(callback);
  }

  @Override
  public void run() {
    callback.runNextPage();
  }
}
