package com.fenbenor.easysim;

/**
 * Runnable that calls runNextPage on the held callback.
 */
final class Customer8Runnable implements Runnable {
  private final PageFetchCallback8 callback;

  private Customer8Runnable(PageFetchCallback8 callback) {
    this.callback = callback;
  }

  public static Runnable create(PageFetchCallback8 callback) {
    return new Customer8Runnable(callback);
  }

  @Override
  public void run() {
    callback.runNextPage();
  }
}
