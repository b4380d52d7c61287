/*
 * Handles the single page-1 response requested by loadFirstPage. It hides the progress view,
 * removes obsolete entries, and saves both lists through saveCustomers on a new thread. On the
 * main thread it then records page 1 in the CurrentPage table, shows the list or the empty
 * message, and resets the list menu items. It never requests further pages. On failure it shows
 * the empty message only if nothing is cached locally.
 */
package com.fenbenor.easysim;

import android.view.View;

import com.fenbenor.easysim.model.ApplicationPage;
import com.fenbenor.easysim.databaseModels.CurrentPage;
import com.fenbenor.easysim.databaseModels.Form;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class CustomerFirstPageCallback implements Callback {

    final Customer customer;

    CustomerFirstPageCallback(Customer customer) {
        this.customer = customer;
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((ApplicationPage)o, response);
    }

    /**
     * Progress is hidden first, so it goes away even when every entry is obsolete. Unlike the
     * other page callbacks, this list is not reversed.
     */
    public void handleResponse(ApplicationPage applicationPage, Response response){

        // Hide progress
        customer.llProgress.setVisibility(View.GONE);

        // Filter obsolete records
        final List<ApplicationPage.Application> obsolete = new ArrayList<>();
        final List<ApplicationPage.Application> remote = applicationPage.getData();
        for(int s=0; s<remote.size(); s++){
            if(remote.get(s).getObsolete()){
                obsolete.add(remote.get(s));
            }
        }
        for(int s=0;s<obsolete.size();s++){
            remote.remove(obsolete.get(s));
        }

        // Save in the background, then show on the main thread
        Subscription subscription = Observable.<List<ApplicationPage.Application>>create(
                subscriber -> applyResults(remote, obsolete, subscriber)).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(result -> updateCurrentPage(remote, result));
        customer.subscriptions.add(subscription);
    }

    final void applyResults(final List<ApplicationPage.Application> remote, final List<ApplicationPage.Application> obsolete,
                                    final Subscriber<? super List<ApplicationPage.Application>> subscriber) {
        // saveCustomers also appends every saved Form to customer.forms, and refreshAdapter later
        // hands that list to the adapter.
        customer.saveCustomers(remote, obsolete);
        subscriber.onNext(remote);
    }

    void updateCurrentPage(List<ApplicationPage.Application> remote, List<ApplicationPage.Application> result) {

        // Update current page
        List<CurrentPage> updateData = CurrentPage.findAll();
        // Keeps one CurrentPage row. The first existing row is reset to page 1; otherwise a new
        // row is created.
        if(updateData.size() > 0){
            updateData.get(0).customerPage = 1;
            updateData.get(0).save();
        }else{
            CurrentPage currentPage = new CurrentPage();
            currentPage.customerPage = 1;
            currentPage.save();
        }

        // Check if we have any forms
        if(remote.size() > 0){
            customer.llMessage.setVisibility(View.GONE);
            // Needs customer.adapter, which exists only once loadForms' background task has
            // finished.
            customer.refreshAdapter(customer.adapter);
            // Counted after the saves, so it includes the rows just appended to forms.
            customer.totalCount = customer.forms.size();
        }else{
            customer.llMessage.setVisibility(View.VISIBLE);
            customer.tvShowMessage.setText(R.string.no_customer);
        }

        // Set up menu items
        customer.setMenuItemVisible(R.id.action_my_list, true);
        customer.setMenuItemVisible(R.id.action_all_list, false);
    }

    @Override
    public void failure(RetrofitError error) {
        // Hide progress
        customer.llProgress.setVisibility(View.GONE);
        // The empty message appears only when the local database also holds no synced submitted
        // forms.
        if(Form.findSyncedSubmitted().size() == 0){
            customer.llMessage.setVisibility(View.VISIBLE);
            customer.tvShowMessage.setText(R.string.no_customer);
        }
    }
}
