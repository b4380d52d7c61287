package com.fenbenor.easysim;

/**
 * Defers Customer$7.refresh until whoever receives this Runnable runs it.
 */
final class CustomerRefreshRunnable implements Runnable {

  private final Customer$7 fetcher;

  private CustomerRefreshRunnable(Customer$7 fetcher) {
    this.fetcher = fetcher;
  }
  
  public static Runnable create(Customer$7 fetcher) {
    return new CustomerRefreshRunnable(fetcher);
  }
  
  @Override
  public void run() {
    fetcher.refresh();
  }
}
