/*
 * Adapts a CustomerPageCallback to Runnable, holding one callback fixed at creation.
 */
package com.fenbenor.easysim;

/**
 * Defers CustomerPageCallback.runNextPage until whoever receives this Runnable runs it.
 */
final class CustomerRefreshRunnable implements Runnable {

  private final CustomerPageCallback fetcher;

  private CustomerRefreshRunnable(CustomerPageCallback fetcher) {
    this.fetcher = fetcher;
  }
  
  public static Runnable create(CustomerPageCallback fetcher) {
    return new CustomerRefreshRunnable(fetcher);
  }
  
  @Override
  public void run() {
    // Every run invokes runNextPage again on the same stored callback.
    fetcher.runNextPage();
  }
}
