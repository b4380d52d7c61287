package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Bound to one AddCustomer$2 instance. It forwards the click to that instance's dismissDialog2,
 * not to a static method.
 */
final class AddCustomerInnerClickCallback implements MaterialDialog.SingleButtonCallback {

    private final AddCustomer$2 owner;

    private AddCustomerInnerClickCallback(AddCustomer$2 owner) {
        this.owner = owner;
    }

    public static MaterialDialog.SingleButtonCallback create(AddCustomer$2 owner) {
        return new AddCustomerInnerClickCallback(owner);
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        owner.dismissDialog2(materialDialog, dialogAction);
    }
}
