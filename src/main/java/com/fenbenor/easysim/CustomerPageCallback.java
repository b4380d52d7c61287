/*
 * Handles one page of the full customer list requested by loadCustomers. It removes obsolete
 * entries, puts the rest newest first, and saves both lists on a new thread through saveCustomers.
 * On the main thread it sets the empty message from this page and either moves currentPage forward
 * and calls syncForms again after 400 ms, or calls showCustomers on the last page. The
 * subscription is kept in customer.subscriptions, so onPause can stop a pending result.
 */
package com.fenbenor.easysim;

import android.os.Handler;
import android.util.Log;
import android.view.View;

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

class CustomerPageCallback implements Callback {

    final Customer customer;

    CustomerPageCallback(Customer customer) {
        this.customer = customer;
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((ApplicationPage)o, response);
    }

    public void handleResponse(final ApplicationPage applicationPage, Response response){

        // Filter obsolete records
        final List<ApplicationPage.Application> obsolete = new ArrayList<>();
        final List<ApplicationPage.Application> remote = applicationPage.getData();
        // Kept on the activity because showResults reads it after the background save.
        customer.pageCounts = applicationPage.getPageRange();
        for(int s=0;s<remote.size();s++){
            if(remote.get(s).getObsolete()){
                obsolete.add(remote.get(s));
            }
        }
        for(int s=0;s<obsolete.size();s++){
            remote.remove(obsolete.get(s));
        }

        // Reverse display of customer list for newest first
        Collections.reverse(remote);

        // Save in the background, then show on the main thread
        Subscription subscription = Observable.<List<ApplicationPage.Application>>create(
                subscriber -> applyResults(remote, obsolete, subscriber)).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(result -> showResults(remote, result));
        customer.subscriptions.add(subscription);
    }

    final void applyResults(final List<ApplicationPage.Application> remote, final List<ApplicationPage.Application> obsolete,
                                    final Subscriber<? super List<ApplicationPage.Application>> subscriber) {
        customer.saveCustomers(remote, obsolete);
        subscriber.onNext(remote);
    }

    /**
     * The empty message depends only on this page's non-obsolete entries. For paging, with
     * pageCounts [1,2] and currentPage 1: 1<2 sets currentPage to pageCounts.get(1)=2 and
     * schedules syncForms. On the next page 2<2 is false, so showCustomers runs, which resets
     * currentPage to 1.
     */
    void showResults(List<ApplicationPage.Application> remote, List<ApplicationPage.Application> result) {
        // Check if we have any forms
        if(remote.size() > 0){
            customer.llMessage.setVisibility(View.GONE);
        }else{
            customer.llMessage.setVisibility(View.VISIBLE);
            customer.tvShowMessage.setText(R.string.no_customer);
        }

        // Check if we have more pages
        if(customer.currentPage < customer.pageCounts.get(customer.pageCounts.size() - 1)){

            // Load next page
            customer.currentPage = customer.pageCounts.get(customer.currentPage);

            // Load the next page of forms
            new Handler().postDelayed(
                    this::runNextPage,
                    400);
        }else{

            // When all pages have been downloaded
            customer.showCustomers(remote);
        }

        // List selection menu
        customer.setMenuItemVisible(R.id.action_my_list, true);
        // Runs after either branch, so the menu is reset once for every page received.
        customer.setMenuItemVisible(R.id.action_all_list, false);
    }

    /**
     * syncForms checks the network again and chooses between loadCustomers and loadCustomersByDate
     * for the updated currentPage.
     */
    final void runNextPage() {
        customer.syncForms();
    }

    @Override
    public void failure(RetrofitError error) {

        // currentPage is not reset here; only showCustomers sets it back to 1.
        Log.i("List Customer", error.toString());
        // Hide refresh indicator
        customer.hideRefresh();
    }
}
