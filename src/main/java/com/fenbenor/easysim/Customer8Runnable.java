package com.fenbenor.easysim;

/**
 * Runnable that calls launchIdChooser on the held callback.
 */
final class Customer8Runnable implements Runnable {
  private final Customer$8 callback;

  private Customer8Runnable(Customer$8 callback) {
    this.callback = callback;
  }

  public static Runnable create(Customer$8 callback) {
    return new Customer8Runnable(callback);
  }

  @Override
  public void run() {
    callback.launchIdChooser();
  }
}
