/*
 * Binds the EditCustomer screen's views into fields of a target object and clears them again,
 * using ButterKnife's Finder. bind looks up each view by resource id inside source, casts it to
 * the field's type and stores it. Four of those views also get debounced click listeners that call
 * target methods: addImage with the clicked layout, submitData, disApprove and approve. unbind
 * sets every field that bind filled back to null, so bind must run before any of these fields are
 * read, and they cannot be read again after unbind.
 */
package com.fenbenor.easysim;

import android.view.View;
import android.widget.ScrollView;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import carbon.widget.Button;
import carbon.widget.CheckBox;
import carbon.widget.ImageView;
import carbon.widget.LinearLayout;
import carbon.widget.ProgressBar;

import com.fenbenor.easysim.fonts.RobotoBoldTextView;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Holds no state of its own, so one instance can bind any number of targets. T is bounded by
 * EditCustomer, so subclasses of that screen can be bound as well.
 */
public class EditCustomer$$ViewBinder<T extends EditCustomer> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root that finder searches. findRequiredView fails with an exception when an id
   * is absent from that root, and castView fails when the found view does not match the field's
   * type. The quoted description names the field in either error, so a layout that lacks any one
   * of these ids stops binding at that point.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup, and it only matters until the next findRequiredView overwrites it.
    // The listener calls below must run before that happens so that they attach to the intended
    // view.
    View view;
    view = finder.findRequiredView(source, R.id.spCustomerType, "field 'spCustomerType'");
    // castView is generic, so the cast type comes from the declared type of the field it is
    // assigned to; a Spinner field gets a Spinner.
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
    // The description names both the field and the method, because this view is stored and also
    // wired to addImage, so a lookup error reports both uses.
    view = finder.findRequiredView(source, R.id.llApp, "field 'llApp' and method 'addImage'");
    target.llApp = finder.castView(view, R.id.llApp, "field 'llApp'");
    // When a click is accepted, DebouncingOnClickListener turns off all debounced listeners until
    // the main thread turns them back on. A quick double tap, or taps on two of these buttons in
    // the same frame, therefore reaches the target only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        // castParam passes the clicked view as addImage's first parameter, typed as a
        // LinearLayout, and the names and indices appear only in its error message. The listener
        // sits on llApp, so clickedView here is llApp itself.
        target.addImage(
          finder.<LinearLayout>castParam(clickedView, "doClick", 0, "addImage", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.llID, "field 'llID' and method 'addImage'");
    target.llID = finder.castView(view, R.id.llID, "field 'llID'");
    // Goes to the same addImage as llApp. The handler can tell the two apart only by which layout
    // instance it receives, here llID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.addImage(
          finder.<LinearLayout>castParam(clickedView, "doClick", 0, "addImage", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.etRemarks, "field 'etRemarks'");
    target.etRemarks = finder.castView(view, R.id.etRemarks, "field 'etRemarks'");
    view = finder.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'submitData'");
    target.btnSubmit = finder.castView(view, R.id.btnSubmit, "field 'btnSubmit'");
    // Takes no argument, so the clicked button is not passed and submitData must read its inputs
    // from the bound fields.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.submitData();
      }
    });
    view = finder.findRequiredView(source, R.id.pbcMobile, "field 'pbcMobile'");
    target.pbcMobile = finder.castView(view, R.id.pbcMobile, "field 'pbcMobile'");
    view = finder.findRequiredView(source, R.id.svContainer, "field 'svContainer'");
    target.svContainer = finder.castView(view, R.id.svContainer, "field 'svContainer'");
    view = finder.findRequiredView(source, R.id.tvRemarks, "field 'tvRemarks'");
    target.tvRemarks = finder.castView(view, R.id.tvRemarks, "field 'tvRemarks'");
    view = finder.findRequiredView(source, R.id.llremarks, "field 'llremarks'");
    target.llremarks = finder.castView(view, R.id.llremarks, "field 'llremarks'");
    view = finder.findRequiredView(source, R.id.remarkBorder, "field 'remarkBorder'");
    // Stored without castView, so the field accepts a plain View and no type check happens for
    // this id.
    target.remarkBorder = view;
    view = finder.findRequiredView(source, R.id.etDisapproveRemarks, "field 'etDisapproveRemarks'");
    target.etDisapproveRemarks = finder.castView(view, R.id.etDisapproveRemarks, "field 'etDisapproveRemarks'");
    view = finder.findRequiredView(source, R.id.btnDisapprove, "field 'btnDisapprove' and method 'disApprove'");
    target.btnDisapprove = finder.castView(view, R.id.btnDisapprove, "field 'btnDisapprove'");
    // Both review buttons are wired here, each to a method with no parameters. Because their
    // debouncing is shared, a tap on disapprove directly followed by one on approve within a frame
    // runs only disApprove.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.disApprove();
      }
    });
    view = finder.findRequiredView(source, R.id.btnApprove, "field 'btnApprove' and method 'approve'");
    target.btnApprove = finder.castView(view, R.id.btnApprove, "field 'btnApprove'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.approve();
      }
    });
    // The fields from here to the end of bind have no listeners, so any clicks or selection
    // changes on them are wired by the target itself.
    view = finder.findRequiredView(source, R.id.llCustomerReview, "field 'llCustomerReview'");
    target.llCustomerReview = finder.castView(view, R.id.llCustomerReview, "field 'llCustomerReview'");
    view = finder.findRequiredView(source, R.id.tvDisapprovedRemarks, "field 'tvDisapprovedRemarks'");
    target.tvDisapprovedRemarks = finder.castView(view, R.id.tvDisapprovedRemarks, "field 'tvDisapprovedRemarks'");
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
    view = finder.findRequiredView(source, R.id.llAddImage, "field 'llAddImage'");
    target.llAddImage = finder.castView(view, R.id.llAddImage, "field 'llAddImage'");
  }

  /**
   * Clears the fields in the same order as bind. The click listeners set in bind stay on their
   * views and still refer to target and finder, so a click on a view that is still alive after
   * unbind calls into target, which then finds its fields null.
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
    target.llApp = null;
    target.llID = null;
    target.etRemarks = null;
    target.btnSubmit = null;
    target.pbcMobile = null;
    target.svContainer = null;
    target.tvRemarks = null;
    target.llremarks = null;
    target.remarkBorder = null;
    target.etDisapproveRemarks = null;
    target.btnDisapprove = null;
    target.btnApprove = null;
    target.llCustomerReview = null;
    target.tvDisapprovedRemarks = null;
    target.llCustomerType = null;
    target.llSerial = null;
    target.etLocation = null;
    target.etDate = null;
    target.spDateType = null;
    target.llNcellDoc = null;
    // The last field bind sets. A field added to bind also needs a null assignment here, or that
    // view stays reachable from the target after unbind.
    target.llAddImage = null;
  }
}
