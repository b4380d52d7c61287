/*
 * Binds balance tiles into a RecyclerView. Each row takes its title, icon text and parsed
 * background color from three parallel lists at the same position, and slides in the first time a
 * higher position is bound. Clicks on a row's clickable container go to the listener given to
 * setListener. The role string decides how many rows show. The enabled flag is applied to each row
 * as it attaches to the window.
 */
package com.fenbenor.easysim.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.fenbenor.easysim.R;
import com.fenbenor.easysim.fonts.MaterialIconTextView;
import com.fenbenor.easysim.fonts.RobotoTextView;

import java.util.List;

/**
 * Adapter for balance tiles. titles, icons and colors are parallel lists read at the same row
 * position, so icons and colors need at least as many entries as the rows shown.
 */
public class BalanceAdapter extends RecyclerView.Adapter<BalanceAdapter.BalanceViewHolder> {

  private LayoutInflater inflater;
  /**
   * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind.
   */
  private int lastPosition = -1;
  OnItemClickListener listener;
  /**
   * Read through isItemEnabled when a row attaches, so a change only reaches rows as they next
   * attach.
   */
  boolean enabled = true;
  String role;
  List<String> colors;
  List<String> titles;
  List<String> icons;
  Context context;

  @Override public BalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateRow(parent, viewType);
  }

  @Override public void onBindViewHolder(BalanceViewHolder holder, int position) {
    bindRow(holder, position);
  }

  @Override public void onViewAttachedToWindow(BalanceViewHolder holder) {
    setRowEnabled(holder);
  }

  // Agents do not see the last row
  @Override public int getItemCount() {
    // role must not be null, since equals is called on it. With role "Agent" and 4 titles, 3 rows
    // show and the title at index 3 is never bound.
    if (role.equals("Agent"))
      return titles.size() - 1;
    else
      return titles.size();
  }

  public BalanceAdapter(Context context, List<String> titles, List<String> icons, List<String> colors, String role) {
    this.context = context;
    this.titles = titles;
    this.icons = icons;
    this.colors = colors;
    this.role = role;
    inflater = LayoutInflater.from(context);
  }

  public BalanceViewHolder inflateRow(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.balance_item_row, parent, false);
    return new BalanceViewHolder(view);
  }

  public void bindRow(BalanceViewHolder viewHolder, int rowPosition) {
    viewHolder.title.setText(titles.get(rowPosition));
    viewHolder.icon.setText(icons.get(rowPosition));
    // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as one
    // without the leading "#".
    viewHolder.container.setBackgroundColor(Color.parseColor(colors.get(rowPosition)));
    animateItem(viewHolder.container, rowPosition);
  }

  public void setRowEnabled(BalanceViewHolder holder) {
    // Runs the base attach handling first, then applies the shared enabled flag to the row's root
    // view.
    super.onViewAttachedToWindow(holder);
    holder.itemView.setEnabled(isItemEnabled());
  }

  public boolean isItemEnabled() {
    return enabled;
  }

  class BalanceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    LinearLayout container;
    RobotoTextView title;
    carbon.widget.LinearLayout clickableContainer;
    MaterialIconTextView icon;

    public BalanceViewHolder(View listItem) {
      super(listItem);
      container = (LinearLayout) listItem.findViewById(R.id.container);
      title = (RobotoTextView) listItem.findViewById(R.id.tvTitle);
      clickableContainer = (carbon.widget.LinearLayout) listItem.findViewById(R.id.llContainer);
      icon = (MaterialIconTextView) listItem.findViewById(R.id.tvIcon);
      clickableContainer.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.llContainer:
          // getLayoutPosition gives the row's current place in the layout. A click before
          // setListener is called throws NullPointerException.
          listener.onItemClick(getLayoutPosition());
          break;
        default:
          break;
      }
    }
  }

  protected void animateItem(View viewToAnimate, int position) {
    // Binding positions 0, 1 and 2 animates each of them. Scrolling back to 1 does not animate it,
    // because 1 is not above 2. lastPosition is never lowered, so a rebuilt list only animates
    // rows past the old maximum.
    if (position > lastPosition) {
      Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
      viewToAnimate.setAnimation(animation);
      lastPosition = position;
    }
  }

  public interface OnItemClickListener {
    void onItemClick(int position);
  }

  public void setListener(OnItemClickListener listener) {
    this.listener = listener;
  }
}
