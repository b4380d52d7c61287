/*
 * Shows customer forms in a RecyclerView with one trailing footer row. Type 0 rows show a form's
 * name, dealer, mobile number, a status name looked up through CustomerStatus, a 1-based serial
 * number, three status icons, and action buttons whose visibility depends on the form's fields.
 * The type 1 footer is inflated from an empty layout and binds nothing. Clicks are routed by view
 * id to a CustomerActionListener with the row's layout position. The forms list is shared with
 * callers: updateForms and filterForms edit it in place, while replaceForms swaps the reference.
 */
package com.fenbenor.easysim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenbenor.easysim.R;
import com.fenbenor.easysim.databaseModels.CustomerStatus;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.fonts.MaterialIconTextView;
import com.fenbenor.easysim.fonts.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder> {

  private LayoutInflater inflater;
  private int lastPosition = -1;
  List<Form> forms;
  /**
   * Result of the latest filterForms call, replaced by a new list on each call.
   */
  List<Form> filteredForms;
  Context context;
  CustomerActionListener listener;

  @Override public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateRow(parent, viewType);
  }

  @Override public void onBindViewHolder(CustomerViewHolder holder, int position) {
    bindRow(holder, position);
  }

  // One extra footer row when the list is not empty
  @Override public int getItemCount() {
    // With 3 forms there are 4 rows and the footer sits at position 3. With 0 forms there are 0
    // rows and no footer.
    return forms.size() > 0 ? forms.size() + 1 : forms.size();
  }

  @Override public int getItemViewType(int position) {
    // Only 0 and 1 are returned, and inflateRow handles exactly those two values.
    return (isFooter(position)) ? 1 : 0;
  }

  private boolean isFooter(int position) {
    return position == forms.size();
  }

  public CustomerAdapter(Context context, List<Form> forms) {
    this.context = context;
    this.forms = forms;
    inflater = LayoutInflater.from(context);
  }

  public CustomerViewHolder inflateRow(ViewGroup parent, int viewType) {
    // Stays null for any view type other than 0 or 1.
    CustomerViewHolder holder = null;
    View view;

    if (viewType == 0) {
      view = inflater.inflate(R.layout.customer_item_row, parent, false);
      holder = new CustomerViewHolder(view, viewType);
    } else if (viewType == 1) {
      view = inflater.inflate(R.layout.empty_layout, parent, false);
      holder = new CustomerViewHolder(view, viewType);
    }
    return holder;
  }

  public void bindRow(CustomerViewHolder viewHolder, int rowPosition) {
    // Footer holders have no child views, so their bind is skipped.
    if (viewHolder.viewType == 0) {
      viewHolder.name.setText(forms.get(rowPosition).fullName);
      viewHolder.dealer.setText(forms.get(rowPosition).dealer);
      String number = forms.get(rowPosition).mobileNumber;
      viewHolder.mobile.setText(number);

      // customerStatus must not be null, since toString is called on it. The first match is used,
      // and get(0) throws IndexOutOfBoundsException when findById returns an empty list.
      String status =
          CustomerStatus.findById(forms.get(rowPosition).customerStatus.toString()).get(0).customerStatusName;
      viewHolder.status.setText(status);

      // Row 0 shows "1", row 4 shows "5".
      int serial = rowPosition + 1;
      viewHolder.serialNumber.setText("" + serial);

      // Image status 2 turns the icon green, and formStatus 3 swaps in a check icon. Any other
      // status, null included, shows the icon as inflated, also on a recycled row.
      viewHolder.idStatusIcon.setTextColor(context.getResources().getColor(R.color.primaryText));
      viewHolder.appStatusIcon.setTextColor(context.getResources().getColor(R.color.primaryText));
      viewHolder.formStatusIcon.setText("");
      viewHolder.formStatusIcon.setTextColor(context.getResources().getColor(R.color.primaryText));
      // The outer null check has to come first, because comparing a null Integer with 2 unboxes it
      // and throws NullPointerException.
      if (forms.get(rowPosition).idImageStatus != null) if (forms.get(rowPosition).idImageStatus == 2) viewHolder.idStatusIcon.setTextColor(
          context.getResources().getColor(R.color.success));
      if (forms.get(rowPosition).appImageStatus != null) if (forms.get(rowPosition).appImageStatus == 2) viewHolder.appStatusIcon.setTextColor(
          context.getResources().getColor(R.color.success));
      if (forms.get(rowPosition).formStatus != null) if (forms.get(rowPosition).formStatus == 3) {
        viewHolder.formStatusIcon.setText(context.getResources().getString(R.string.assignment_check));
        viewHolder.formStatusIcon.setTextColor(context.getResources().getColor(R.color.success));
      }
      // Telecom 2 hides the add-image action. A recycled row first gets every action back and
      // loses the error text, as inflated.
      viewHolder.editLayout.setVisibility(View.VISIBLE);
      viewHolder.deleteLayout.setVisibility(View.VISIBLE);
      viewHolder.addImageLayout.setVisibility(View.VISIBLE);
      viewHolder.errorText.setVisibility(View.GONE);
      // telecom is compared without a null check, so it must be set on every form.
      if (forms.get(rowPosition).telecom == 2) viewHolder.addImageLayout.setVisibility(View.GONE);

      // This unboxes customerStatus, which is already known to be non-null from the lookup above.
      // Status 4 hides edit and delete but keeps add-image unless telecom hid it. Statuses 5 and 6
      // hide all three actions and show the error text. Any other value keeps what was set above.
      switch (forms.get(rowPosition).customerStatus) {
        case 4:
          viewHolder.editLayout.setVisibility(View.GONE);
          viewHolder.deleteLayout.setVisibility(View.GONE);
          break;
        case 5:
          viewHolder.editLayout.setVisibility(View.GONE);
          viewHolder.deleteLayout.setVisibility(View.GONE);
          viewHolder.addImageLayout.setVisibility(View.GONE);
          viewHolder.errorText.setVisibility(View.VISIBLE);
          break;
        case 6:
          viewHolder.editLayout.setVisibility(View.GONE);
          viewHolder.deleteLayout.setVisibility(View.GONE);
          viewHolder.addImageLayout.setVisibility(View.GONE);
          viewHolder.errorText.setVisibility(View.VISIBLE);
          break;
        default:
          break;
      }
    }
  }

  class CustomerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    LinearLayout rootLayout;
    RobotoTextView serialNumber, name, mobile, dealer, status, errorText;
    carbon.widget.LinearLayout itemLayout, viewLayout, editLayout, deleteLayout, addImageLayout;
    int viewType;
    MaterialIconTextView idStatusIcon, appStatusIcon, formStatusIcon;

    public CustomerViewHolder(View _view, int _viewType) {
      super(_view);
      // Only data rows look up child views and register clicks. A footer holder leaves every view
      // field null, which bindRow avoids by checking viewType.
      if (_viewType == 0) {
        viewType = 0;
        rootLayout = (LinearLayout) _view.findViewById(R.id.container);

        mobile = (RobotoTextView) _view.findViewById(R.id.tvMobile);
        errorText = (RobotoTextView) _view.findViewById(R.id.tvError);

        idStatusIcon = (MaterialIconTextView) _view.findViewById(R.id.tvIDStatus);
        appStatusIcon = (MaterialIconTextView) _view.findViewById(R.id.tvAppStatus);
        formStatusIcon = (MaterialIconTextView) _view.findViewById(R.id.tvFormStatus);

        serialNumber = (RobotoTextView) _view.findViewById(R.id.tvSN);
        name = (RobotoTextView) _view.findViewById(R.id.tvName);
        dealer = (RobotoTextView) _view.findViewById(R.id.tvDealer);
        mobile = (RobotoTextView) _view.findViewById(R.id.tvMobile);
        status = (RobotoTextView) _view.findViewById(R.id.tvStatus);
        itemLayout = (carbon.widget.LinearLayout) _view.findViewById(R.id.llContainer);
        viewLayout = (carbon.widget.LinearLayout) _view.findViewById(R.id.llView);
        editLayout = (carbon.widget.LinearLayout) _view.findViewById(R.id.llEdit);
        addImageLayout = (carbon.widget.LinearLayout) _view.findViewById(R.id.llAddImage);
        deleteLayout = (carbon.widget.LinearLayout) _view.findViewById(R.id.llDelete);
        // All five layouts share this holder as listener, and onClick tells them apart by view id.
        itemLayout.setOnClickListener(this);
        viewLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        addImageLayout.setOnClickListener(this);
      } else {
        viewType = 1;
      }
    }

    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.llContainer:
          // A click before setListener is called throws NullPointerException.
          listener.onItemClick(getLayoutPosition());
          break;
        case R.id.llView:
          listener.onViewClick(getLayoutPosition());
          break;
        case R.id.llEdit:
          listener.onEditClick(getLayoutPosition());
          break;
        case R.id.llDelete:
          listener.onDeleteClick(getLayoutPosition());
          break;
        case R.id.llAddImage:
          listener.onAddImageClick(getLayoutPosition());
          break;
        default:
          break;
      }
    }
  }

  /**
   * Swaps the list reference and reports the whole list as changed, since any number of rows
   * may differ.
   */
  public void replaceForms(List<Form> forms) {
    this.forms = forms;
    notifyDataSetChanged();
  }

  /**
   * After removal, rows from position onward are rebound so their serial numbers shift down by
   * one. Removing the last form also removes the footer.
   */
  public void removeAt(int position) {
    forms.remove(position);
    // Removing the only form leaves the list empty, so getItemCount drops from 2 to 0 and both the
    // form row and the footer are reported as removed.
    notifyItemRangeRemoved(position, forms.isEmpty() ? 2 : 1);
    notifyItemRangeChanged(position, getItemCount());
  }

  public interface CustomerActionListener {
    void onItemClick(int position);

    void onViewClick(int position);

    void onEditClick(int position);

    void onDeleteClick(int position);

    void onAddImageClick(int position);
  }

  public void setListener(CustomerActionListener listener) {
    this.listener = listener;
  }

  public void updateForms(List<Form> filteredForms) {
    // filteredForms must be a different list from forms, because clear runs first and would empty
    // it before addAll.
    forms.clear();
    forms.addAll(filteredForms);
    notifyDataSetChanged();
  }

  /**
   * Keeps the forms whose mobileNumber contains searchText and returns how many remain.
   * mobileNumber must not be null. No notify is sent here, so the caller must refresh the view.
   */
  public int filterForms(String searchText, List<Form> fullForms) {
    // Matches are collected into a new list before forms is cleared. This still works when
    // fullForms is the same list as forms, but that list then loses every form that did not match.
    filteredForms = new ArrayList<>();
    for (Form form : fullForms) {
      // An empty searchText matches every form, since String.contains("") is always true.
      if (form.mobileNumber.contains(searchText)) {
        filteredForms.add(form);
      }
    }
    forms.clear();
    forms.addAll(filteredForms);
    return forms.size();
  }
}
