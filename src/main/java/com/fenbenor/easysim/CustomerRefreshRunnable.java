package com.fenbenor.easysim;

/**
 * Defers PageFetchCallback7.runNextPage until whoever receives this Runnable runs it.
 */
final class CustomerRefreshRunnable implements Runnable {

  private final PageFetchCallback7 fetcher;

  private CustomerRefreshRunnable(PageFetchCallback7 fetcher) {
    this.fetcher = fetcher;
  }
  
  public static Runnable create(PageFetchCallback7 fetcher) {
    return new CustomerRefreshRunnable(fetcher);
  }
  
  @Override
  public void run() {
    fetcher.runNextPage();
  }
}
