package com.fenbenor.easysim;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.model.Account;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Retrofit callback for updateDealer, and for addDealer when the dealer was saved offline. It
 * holds the activity and the progress dialog so both can be closed when the reply comes.
 */
class EditDealerUpdateCallback implements Callback<Account> {
    final EditDealer editDealer;
    final MaterialDialog dialog;

    EditDealerUpdateCallback(EditDealer editDealer, MaterialDialog materialDialog) {
        this.editDealer = editDealer;
        dialog = materialDialog;
    }

    @Override
    public void success(Account account, Response response) {
        onSuccessResponse(account, response);
    }

    public void onSuccessResponse(Account account, Response response) {
        dialog.dismiss();
        // This assumes the response body is a TypedByteArray, and the cast throws otherwise. The
        // text is only logged.
        AppHelper.logDebug("Response String", new String(((TypedByteArray) response.getBody()).getBytes()));
        // The row is found by the id held before the update, because dealerId is overwritten below
        // with the server's value. executeSingle returns null when no row matches. A dealer saved
        // offline has no id yet, so its own row takes the reply.
        DealerForm dealerModel = editDealer.dealerForms.get(0).dealerId == null ? editDealer.dealerForms.get(0)
                : new Select().from(DealerForm.class).where("Dealer_ID =? ", editDealer.dealerForms.get(0).dealerId).executeSingle();
        // Every field is taken from the server reply, so the local row holds what the server
        // stored, not what was typed.
        dealerModel.dealerId = account.getId();
        dealerModel.dealerUsername = account.getUsername();
        dealerModel.dealerFirstName = account.getFirstName();
        dealerModel.dealerLastName = account.getLastName();
        dealerModel.dealerEmail = account.getEmail();
        dealerModel.dealerIsStaff = account.getIsStaff();
        dealerModel.dealerActive = account.getIsActive();
        dealerModel.dealerJoinedOn = account.getDateJoined();
        dealerModel.dealerMobile = account.getPhone();
        dealerModel.dealerAddress = account.getAddress();
        dealerModel.dealerSkipVerification = account.getSkipVerification();
        dealerModel.dealerRate = account.getRate();
        dealerModel.dealerMposBalanceActual = account.getMposBalance();
        dealerModel.dealerMinimumBalance = account.getMinimumBalance();
        dealerModel.dealerIsPos = account.getIsPos();
        dealerModel.dealerModifiedOn = account.getModifiedOn();
        dealerModel.dealerOwner = account.getOwner();
        dealerModel.dealerAgentId = account.getAgentId();
        dealerModel.dealerAgentType = account.getAgentType();
        dealerModel.dealerNtcCommission = account.getNtcCommission();
        dealerModel.dealerNcellCommission = account.getNcellCommission();
        dealerModel.dealerFormStatus = 3;
        dealerModel.dealerSynced = 1;
        dealerModel.save();

        new MaterialDialog.Builder(editDealer)
                .title(R.string.success)
                .content(R.string.update_dealer_success)
                .positiveText(R.string.button_ok)
                .onPositive(this::onPositiveClick)
                .show();
    }

    final void onPositiveClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        // Opens the dealer screen as a new task and finishes this activity.
        editDealer.session.startActivityByNameNewTask("Dealer");
        editDealer.finish();
    }

    @Override
    public void failure(RetrofitError error) {
        dialog.dismiss();
        AppHelper.logDebug("Failed", "Failed to update dealer");
        // A null response means no HTTP reply arrived; it and a reply without a body show the
        // connection message. Otherwise the server's error body is formatted for display.
        if (error.getResponse() != null && error.getResponse().getBody() != null) {
            String responseBody = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
            new MaterialDialog.Builder(editDealer)
                    .title(R.string.error)
                    .content(editDealer.session.formatErrorList(responseBody))
                    .positiveText(R.string.button_ok)
                    .onPositive(EditDealerUpdateCallback::dismissDialogOnClick)
                    .show();
        } else {
            new MaterialDialog.Builder(editDealer)
                    .title(R.string.error)
                    .content(R.string.connection_failed)
                    .positiveText(R.string.button_ok)
                    .onPositive(EditDealerUpdateCallback::dismissDialogOnClickAlt)
                    .show();
        }
    }

    static void dismissDialogOnClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
    }


    static void dismissDialogOnClickAlt(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
    }
}
