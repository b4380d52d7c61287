/*
 * Binds the views of an AddCustomer screen to its fields and wires two click handlers, in the form
 * Butter Knife's runtime expects from a generated ViewBinder. bind walks a fixed list of resource
 * ids: for each one it finds the view in source, casts it to the field's declared type and stores
 * it on the target, so every field is set once bind returns. btnSubmit forwards clicks to
 * submitData, and llID and llApp both forward to addImage with the clicked layout. unbind nulls
 * the same fields, so reading any of them afterwards gives null.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import carbon.widget.LinearLayout;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class AddCustomer$$ViewBinder<T extends AddCustomer> implements ButterKnife.ViewBinder<T> {
  /**
   * ButterKnife.bind calls this when given an AddCustomer, which AddCustomer.onCreate does after
   * setContentView. source is then the activity, and each lookup searches its inflated layout, so
   * binding before the layout exists fails on the first required view. The local view variable is
   * reused for every lookup, and each click listener goes on whichever view it holds at that
   * moment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and castView throws when the view is not of
    // the field's type; the quoted text only names the field in that message. Every view here is
    // required, so a layout missing any of these ids stops binding at that id and leaves the later
    // fields unset.
    view = finder.findRequiredView(source, R.id.spCustomerType, "field 'spCustomerType'");
    target.spCustomerType = finder.castView(view, R.id.spCustomerType, "field 'spCustomerType'");
    view = finder.findRequiredView(source, R.id.etMobile, "field 'etMobile'");
    target.etMobile = finder.castView(view, R.id.etMobile, "field 'etMobile'");
    view = finder.findRequiredView(source, R.id.etSerial, "field 'etSerial'");
    target.etSerial = finder.castView(view, R.id.etSerial, "field 'etSerial'");
    view = finder.findRequiredView(source, R.id.spTelecom, "field 'spTelecom'");
    target.spTelecom = finder.castView(view, R.id.spTelecom, "field 'spTelecom'");
    view = finder.findRequiredView(source, R.id.etFName, "field 'etFName'");
    target.etFName = finder.castView(view, R.id.etFName, "field 'etFName'");
    view = finder.findRequiredView(source, R.id.etFaName, "field 'etFaName'");
    target.etFaName = finder.castView(view, R.id.etFaName, "field 'etFaName'");
    view = finder.findRequiredView(source, R.id.etGName, "field 'etGName'");
    target.etGName = finder.castView(view, R.id.etGName, "field 'etGName'");
    view = finder.findRequiredView(source, R.id.spIdentityType, "field 'spIdentityType'");
    target.spIdentityType = finder.castView(view, R.id.spIdentityType, "field 'spIdentityType'");
    view = finder.findRequiredView(source, R.id.etIdNo, "field 'etIdNo'");
    target.etIdNo = finder.castView(view, R.id.etIdNo, "field 'etIdNo'");
    view = finder.findRequiredView(source, R.id.spPDistrict, "field 'spPDistrict'");
    target.spPDistrict = finder.castView(view, R.id.spPDistrict, "field 'spPDistrict'");
    view = finder.findRequiredView(source, R.id.spPVM, "field 'spPVM'");
    target.spPVM = finder.castView(view, R.id.spPVM, "field 'spPVM'");
    view = finder.findRequiredView(source, R.id.etPTole, "field 'etPTole'");
    target.etPTole = finder.castView(view, R.id.etPTole, "field 'etPTole'");
    view = finder.findRequiredView(source, R.id.etPWard, "field 'etPWard'");
    target.etPWard = finder.castView(view, R.id.etPWard, "field 'etPWard'");
    view = finder.findRequiredView(source, R.id.cbSAA, "field 'cbSAA'");
    target.cbSAA = finder.castView(view, R.id.cbSAA, "field 'cbSAA'");
    view = finder.findRequiredView(source, R.id.spCDistrict, "field 'spCDistrict'");
    target.spCDistrict = finder.castView(view, R.id.spCDistrict, "field 'spCDistrict'");
    view = finder.findRequiredView(source, R.id.spCVM, "field 'spCVM'");
    target.spCVM = finder.castView(view, R.id.spCVM, "field 'spCVM'");
    view = finder.findRequiredView(source, R.id.etCTole, "field 'etCTole'");
    target.etCTole = finder.castView(view, R.id.etCTole, "field 'etCTole'");
    view = finder.findRequiredView(source, R.id.etCWard, "field 'etCWard'");
    target.etCWard = finder.castView(view, R.id.etCWard, "field 'etCWard'");
    view = finder.findRequiredView(source, R.id.ivID, "field 'ivID'");
    target.ivID = finder.castView(view, R.id.ivID, "field 'ivID'");
    view = finder.findRequiredView(source, R.id.ivApp, "field 'ivApp'");
    target.ivApp = finder.castView(view, R.id.ivApp, "field 'ivApp'");
    view = finder.findRequiredView(source, R.id.tvID, "field 'tvID'");
    target.tvID = finder.castView(view, R.id.tvID, "field 'tvID'");
    view = finder.findRequiredView(source, R.id.etRemarks, "field 'etRemarks'");
    target.etRemarks = finder.castView(view, R.id.etRemarks, "field 'etRemarks'");
    // The description names both the field and the method because this one view serves both: the
    // cast stores it in btnSubmit, and the listener below is set on the same view object.
    view = finder.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'submitData'");
    target.btnSubmit = finder.castView(view, R.id.btnSubmit, "field 'btnSubmit'");
    // DebouncingOnClickListener runs doClick for a click and then ignores further clicks on
    // debounced views until a re-enable it posts to the main thread has run. A quick double tap on
    // submit therefore starts one validation, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submitData();
      }
    });
    view = finder.findRequiredView(source, R.id.pbcMobile, "field 'pbcMobile'");
    target.pbcMobile = finder.castView(view, R.id.pbcMobile, "field 'pbcMobile'");
    view = finder.findRequiredView(source, R.id.svContainer, "field 'svContainer'");
    target.svContainer = finder.castView(view, R.id.svContainer, "field 'svContainer'");
    // llID and llApp get separate listener objects that call the same addImage, which tells the
    // two apart by the clicked view's id.
    view = finder.findRequiredView(source, R.id.llID, "field 'llID' and method 'addImage'");
    target.llID = finder.castView(view, R.id.llID, "field 'llID'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // castParam casts the clicked view p0 to carbon.widget.LinearLayout, the declared type of
        // addImage's first parameter. The strings and indexes only describe both parameters for
        // the error raised if that cast fails.
        target.addImage(finder.<LinearLayout>castParam(p0, "doClick", 0, "addImage", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.llApp, "field 'llApp' and method 'addImage'");
    target.llApp = finder.castView(view, R.id.llApp, "field 'llApp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.addImage(finder.<LinearLayout>castParam(p0, "doClick", 0, "addImage", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.llCustomerType, "field 'llCustomerType'");
    target.llCustomerType = finder.castView(view, R.id.llCustomerType, "field 'llCustomerType'");
    view = finder.findRequiredView(source, R.id.llSerial, "field 'llSerial'");
    target.llSerial = finder.castView(view, R.id.llSerial, "field 'llSerial'");
    view = finder.findRequiredView(source, R.id.etLocation, "field 'etLocation'");
    target.etLocation = finder.castView(view, R.id.etLocation, "field 'etLocation'");
    view = finder.findRequiredView(source, R.id.etDate, "field 'etDate'");
    target.etDate = finder.castView(view, R.id.etDate, "field 'etDate'");
    view = finder.findRequiredView(source, R.id.spDateType, "field 'spDateType'");
    target.spDateType = finder.castView(view, R.id.spDateType, "field 'spDateType'");
    view = finder.findRequiredView(source, R.id.llNcellDoc, "field 'llNcellDoc'");
    target.llNcellDoc = finder.castView(view, R.id.llNcellDoc, "field 'llNcellDoc'");
    view = finder.findRequiredView(source, R.id.llremarks, "field 'llremarks'");
    target.llremarks = finder.castView(view, R.id.llremarks, "field 'llremarks'");
    view = finder.findRequiredView(source, R.id.llAddImage, "field 'llAddImage'");
    target.llAddImage = finder.castView(view, R.id.llAddImage, "field 'llAddImage'");
    view = finder.findRequiredView(source, R.id.etDisapproveRemarks, "field 'etDisapproveRemarks'");
    target.etDisapproveRemarks = finder.castView(view, R.id.etDisapproveRemarks, "field 'etDisapproveRemarks'");
    view = finder.findRequiredView(source, R.id.btnDisapprove, "field 'btnDisapprove'");
    target.btnDisapprove = finder.castView(view, R.id.btnDisapprove, "field 'btnDisapprove'");
    view = finder.findRequiredView(source, R.id.btnApprove, "field 'btnApprove'");
    target.btnApprove = finder.castView(view, R.id.btnApprove, "field 'btnApprove'");
    view = finder.findRequiredView(source, R.id.llCustomerReview, "field 'llCustomerReview'");
    target.llCustomerReview = finder.castView(view, R.id.llCustomerReview, "field 'llCustomerReview'");
    view = finder.findRequiredView(source, R.id.etFilter, "field 'etFilter'");
    target.etFilter = finder.castView(view, R.id.etFilter, "field 'etFilter'");
    view = finder.findRequiredView(source, R.id.llAppBar, "field 'llAppBar'");
    target.llAppBar = finder.castView(view, R.id.llAppBar, "field 'llAppBar'");
    view = finder.findRequiredView(source, R.id.flContainer, "field 'flContainer'");
    target.flContainer = finder.castView(view, R.id.flContainer, "field 'flContainer'");
    view = finder.findRequiredView(source, R.id.coorMain, "field 'coorMain'");
    target.coorMain = finder.castView(view, R.id.coorMain, "field 'coorMain'");
    // The resource id navigation_view is bound to a field named navigationView. The pairing comes
    // from the @Bind annotation in AddCustomer, so the two must change together.
    view = finder.findRequiredView(source, R.id.navigation_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.navigation_view, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.dlMain, "field 'dlMain'");
    target.dlMain = finder.castView(view, R.id.dlMain, "field 'dlMain'");
  }

  /**
   * Clears every view reference that bind set, so the target no longer points at the views. The
   * click listeners attached in bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.spCustomerType = null;
    target.etMobile = null;
    target.etSerial = null;
    target.spTelecom = null;
    target.etFName = null;
    target.etFaName = null;
    target.etGName = null;
    target.spIdentityType = null;
    target.etIdNo = null;
    target.spPDistrict = null;
    target.spPVM = null;
    target.etPTole = null;
    target.etPWard = null;
    target.cbSAA = null;
    target.spCDistrict = null;
    target.spCVM = null;
    target.etCTole = null;
    target.etCWard = null;
    target.ivID = null;
    target.ivApp = null;
    target.tvID = null;
    target.etRemarks = null;
    target.btnSubmit = null;
    target.pbcMobile = null;
    target.svContainer = null;
    target.llID = null;
    target.llApp = null;
    target.llCustomerType = null;
    target.llSerial = null;
    target.etLocation = null;
    target.etDate = null;
    target.spDateType = null;
    target.llNcellDoc = null;
    target.llremarks = null;
    target.llAddImage = null;
    target.etDisapproveRemarks = null;
    target.btnDisapprove = null;
    target.btnApprove = null;
    target.llCustomerReview = null;
    target.etFilter = null;
    target.llAppBar = null;
    target.flContainer = null;
    target.coorMain = null;
    target.navigationView = null;
    target.dlMain = null;
  }
}
