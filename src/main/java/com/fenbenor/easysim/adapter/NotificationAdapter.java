/*
 * Shows notifications in a RecyclerView with title, description and notification id, and handles
 * no clicks. Each newly reached position slides in once, tracked by lastPosition. removeAt deletes
 * from the shared list and tells the view which rows moved.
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

import com.fenbenor.easysim.AppHelper;
import com.fenbenor.easysim.R;
import com.fenbenor.easysim.databaseModels.NotificationDB;
import com.fenbenor.easysim.fonts.RobotoTextView;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

  private LayoutInflater inflater;
  /**
   * Highest position animated so far. Starting at -1 means position 0 animates on its first bind.
   */
  private int lastPosition = -1;
  List<NotificationDB> notifications;
  Context context;

  @Override public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateRow(parent, viewType);
  }

  @Override public void onBindViewHolder(NotificationViewHolder holder, int position) {
    bindRow(holder, position);
  }

  @Override public int getItemCount() {
    return notifications.size();
  }

  public NotificationAdapter(Context context, List<NotificationDB> notifications) {
    this.context = context;
    this.notifications = notifications;
    inflater = LayoutInflater.from(context);
  }

  public NotificationViewHolder inflateRow(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.notification_item_row, parent, false);
    return new NotificationViewHolder(view);
  }

  public void bindRow(NotificationViewHolder viewHolder, int rowPosition) {
    viewHolder.title.setText(notifications.get(rowPosition).notificationTitle);
    viewHolder.description.setText(notifications.get(rowPosition).notificationDescription);
    AppHelper.logDebug("Main id", notifications.get(rowPosition).notificationMainId+"");
    // Appending "" turns the number into a String. Passing a plain int to setText would make
    // TextView treat it as a resource id.
    viewHolder.mainId.setText(notifications.get(rowPosition).notificationId+"");
    animateItem(viewHolder.container, rowPosition);
  }

  class NotificationViewHolder extends RecyclerView.ViewHolder {
    LinearLayout container;
    RobotoTextView title, description, mainId;
    /**
     * Looked up, but no click listener is attached to it here.
     */
    carbon.widget.LinearLayout itemLayout;

    public NotificationViewHolder(View listItem) {
      super(listItem);
      container = (LinearLayout) listItem.findViewById(R.id.container);
      title = (RobotoTextView) listItem.findViewById(R.id.tvTitle);
      description = (RobotoTextView) listItem.findViewById(R.id.tvDescription);
      mainId = (RobotoTextView) listItem.findViewById(R.id.tvMainID);
      itemLayout = (carbon.widget.LinearLayout) listItem.findViewById(R.id.llContainer);
    }
  }

  public void removeAt(int position) {
    // Edits the list passed to the constructor in place, so the caller's list shrinks too.
    notifications.remove(position);
    notifyItemRemoved(position);
    // Rebinds from position onward so the shifted rows show their new content.
    notifyItemRangeChanged(position, getItemCount());
  }

  protected void animateItem(View viewToAnimate, int position) {
    // Positions 0, 1 and 2 each animate once when first bound. Rebinding 1 after 2 does not,
    // because 1 is not above lastPosition.
    if (position > lastPosition) {
      Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
      viewToAnimate.setAnimation(animation);
      lastPosition = position;
    }
  }
}
