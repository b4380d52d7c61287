/*
 * Handles one page of the date-filtered customer list. It removes obsolete entries, puts the rest
 * newest first, and saves both lists through saveCustomers on a new thread. Back on the main
 * thread it either moves customer.currentPage forward and calls syncForms again after 400 ms, or
 * calls showCustomers once the last page has arrived. The subscription goes into
 * customer.subscriptions, which onPause unsubscribes. A failed request only stops the refresh
 * indicator.
 */
package com.fenbenor.easysim;

import android.os.Handler;

import com.fenbenor.easysim.model.ApplicationPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Same flow as CustomerPageCallback for date-filtered pages, without updating the empty message or
 * menu here.
 */
class CustomerDatePageCallback implements Callback {

    final Customer customer;

    CustomerDatePageCallback(Customer customer) {
        this.customer = customer;
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((ApplicationPage)o, response);
    }

    public void handleResponse(ApplicationPage applicationPage, Response response){

        // Filter obsolete records
        final List<ApplicationPage.Application> obsolete = new ArrayList<>();
        final List<ApplicationPage.Application> remote = applicationPage.getData();
        // Stored on the activity because showPage reads it after the background save has finished.
        customer.pageCounts = applicationPage.getPageRange();
        for(int s=0;s<remote.size();s++){
            if(remote.get(s).getObsolete()){
                obsolete.add(remote.get(s));
            }
        }
        // Entries are removed after the scan, so the first loop's indices never shift while it
        // runs.
        for(int s=0;s<obsolete.size();s++){
            remote.remove(obsolete.get(s));
        }

        // Reverse display of customer list for newest first
        Collections.reverse(remote);

        // Save in the background, then show on the main thread
        Subscription subscription = Observable.<List<ApplicationPage.Application>>create(
                subscriber -> applyResults(remote, obsolete, subscriber)).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(result -> showPage(remote, result));
        customer.subscriptions.add(subscription);
    }

    final void applyResults(final List<ApplicationPage.Application> remote, final List<ApplicationPage.Application> obsolete,
                                    final Subscriber<? super List<ApplicationPage.Application>> subscriber) {
        customer.saveCustomers(remote, obsolete);
        subscriber.onNext(remote);
    }

    /**
     * The last element of pageCounts is taken as the final page, and pageCounts.get(currentPage)
     * as the next one. With pageCounts [1,2,3] and currentPage 1: 1<3 gives currentPage 2. The
     * next response gives 2<3 and currentPage 3. Then 3<3 is false, so showCustomers runs with
     * that last page.
     */
    void showPage(List<ApplicationPage.Application> remote, List<ApplicationPage.Application> result) {
        // Check if we have more pages
        if(customer.currentPage < customer.pageCounts.get(customer.pageCounts.size() - 1)){

            // Load next page
            customer.currentPage = customer.pageCounts.get(customer.currentPage);

            // showPage runs on the main thread, so the Handler posts there. With currentPage above
            // 1, syncForms sends an empty lastSync.
            new Handler().postDelayed(this::runNextPage,
                    400);
        }else{

            // All pages downloaded
            customer.showCustomers(remote);
        }
    }

    final void runNextPage() {
        customer.syncForms();
    }

    /**
     * currentPage keeps any value already advanced; only the spinner stops.
     */
    @Override
    public void failure(RetrofitError error) {
        // Hide refresh indicator
        customer.hideRefresh();
    }
}
