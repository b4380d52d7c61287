/*
 * Lists pending customer forms by mobile number, with three status icons and edit and delete
 * actions. bindRow resets every icon to the primary text color, and the form icon to empty text,
 * before tinting, so a recycled row never keeps another form's state. A row then slides in the
 * first time its position is reached. Clicks on the container, edit and delete layouts go through
 * onClick to a PendingActionListener, which must be set before any click.
 */
package com.fenbenor.easysim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.fenbenor.easysim.R;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.fonts.MaterialIconTextView;
import com.fenbenor.easysim.fonts.RobotoTextView;

import java.util.List;

public class PendingCustomerAdapter extends RecyclerView.Adapter<PendingCustomerAdapter.PendingCustomerViewHolder> {

  private LayoutInflater inflater;
  /**
   * Highest position animated so far, starting at -1 so position 0 animates.
   */
  private int lastPosition = -1;
  List<Form> forms;
  Context context;
  PendingActionListener listener;

  @Override public PendingCustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateRow(parent, viewType);
  }

  @Override public void onBindViewHolder(PendingCustomerViewHolder holder, int position) {
    bindRow(holder, position);
  }

  @Override public int getItemCount() {
    // There is no footer row here, so the count equals the list size.
    return forms.size();
  }

  public PendingCustomerAdapter(Context context, List<Form> forms) {
    this.context = context;
    this.forms = forms;
    inflater = LayoutInflater.from(context);
  }

  public PendingCustomerViewHolder inflateRow(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.pending_customer_item_row, parent, false);
    return new PendingCustomerViewHolder(view);
  }

  public void bindRow(PendingCustomerViewHolder viewHolder, int rowPosition) {
    String number = forms.get(rowPosition).mobileNumber;
    viewHolder.mobile.setText(number);

    // These statuses are compared without a null check. idImageStatus, appImageStatus and
    // formStatus must be set on every pending form, since unboxing a null throws
    // NullPointerException. A recycled row first gets the inflated icons back.
    viewHolder.idStatusIcon.setTextColor(context.getResources().getColor(R.color.primaryText));
    viewHolder.appStatusIcon.setTextColor(context.getResources().getColor(R.color.primaryText));
    viewHolder.formStatusIcon.setText("");
    viewHolder.formStatusIcon.setTextColor(context.getResources().getColor(R.color.primaryText));
    // An idImageStatus of 2 tints the ID icon with the success color. Any other value leaves the
    // primary text color set above.
    if (forms.get(rowPosition).idImageStatus == 2) {
      viewHolder.idStatusIcon.setTextColor(context.getResources().getColor(R.color.success));
    }
    if (forms.get(rowPosition).appImageStatus == 2) {
      viewHolder.appStatusIcon.setTextColor(context.getResources().getColor(R.color.success));
    }
    // A formStatus of 3 sets both the check glyph and its color. Other values leave the form icon
    // with empty text, so nothing shows there.
    if (forms.get(rowPosition).formStatus == 3) {
      viewHolder.formStatusIcon.setText(context.getResources().getString(R.string.assignment_check));
      viewHolder.formStatusIcon.setTextColor(context.getResources().getColor(R.color.success));
    }
    // Animation depends only on position, so a new form bound at an already-reached position does
    // not slide in.
    animateItem(viewHolder.container, rowPosition);
  }

  class PendingCustomerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    LinearLayout container;
    RobotoTextView mobile;
    carbon.widget.LinearLayout itemLayout, deleteLayout, editLayout;
    MaterialIconTextView idStatusIcon, appStatusIcon, formStatusIcon;

    public PendingCustomerViewHolder(View listItem) {
      super(listItem);
      container = (LinearLayout) listItem.findViewById(R.id.container);
      mobile = (RobotoTextView) listItem.findViewById(R.id.tvMobile);
      idStatusIcon = (MaterialIconTextView) listItem.findViewById(R.id.tvIDStatus);
      appStatusIcon = (MaterialIconTextView) listItem.findViewById(R.id.tvAppStatus);
      formStatusIcon = (MaterialIconTextView) listItem.findViewById(R.id.tvFormStatus);
      itemLayout = (carbon.widget.LinearLayout) listItem.findViewById(R.id.llContainer);
      deleteLayout = (carbon.widget.LinearLayout) listItem.findViewById(R.id.llDelete);
      editLayout = (carbon.widget.LinearLayout) listItem.findViewById(R.id.llEdit);
      itemLayout.setOnClickListener(this);
      deleteLayout.setOnClickListener(this);
      editLayout.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.llContainer:
          // getLayoutPosition gives the row's current position, which stays correct after removeAt
          // shifts rows.
          listener.onItemClick(getLayoutPosition());
          break;
        case R.id.llEdit:
          listener.onEditClick(getLayoutPosition());
          break;
        case R.id.llDelete:
          listener.onDeleteClick(getLayoutPosition());
          break;
        default:
          break;
      }
    }
  }

  public void removeAt(int position) {
    // Removes from the caller's list in place.
    forms.remove(position);
    notifyItemRemoved(position);
    // Rebinds rows from the removed position onward so their positions line up again.
    notifyItemRangeChanged(position, getItemCount());
  }

  public interface PendingActionListener {
    void onItemClick(int position);

    void onEditClick(int position);

    void onDeleteClick(int position);
  }

  public void setListener(PendingActionListener listener) {
    this.listener = listener;
  }

  protected void animateItem(View viewToAnimate, int position) {
    // Binding positions 0, 1 and 2 animates each one. Rebinding 1 afterwards does not, and
    // lastPosition is never lowered.
    if (position > lastPosition) {
      Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
      viewToAnimate.setAnimation(animation);
      lastPosition = position;
    }
  }
}
