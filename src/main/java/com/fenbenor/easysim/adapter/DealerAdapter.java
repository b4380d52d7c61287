/*
 * Lists dealers in a RecyclerView, each row showing the dealer's first and last name joined by a
 * space, plus the username. Seven clickable layouts per row share one onClick, which calls the
 * matching DealerActionListener method by view id with the row's layout position. The enabled flag
 * is applied to each row as it attaches. removeAt edits the shared list in place, while
 * replaceDealers swaps the reference.
 */
package com.fenbenor.easysim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenbenor.easysim.R;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.fonts.RobotoTextView;

import java.util.List;

public class DealerAdapter extends RecyclerView.Adapter<DealerAdapter.DealerViewHolder> {

  private LayoutInflater inflater;
  private int lastPosition = -1;
  List<DealerForm> dealers;
  Context context;
  /**
   * Read through isItemEnabled on attach, so a change only reaches rows as they next attach.
   */
  boolean enabled = true;
  DealerActionListener listener;

  @Override public DealerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateRow(parent, viewType);
  }

  @Override public void onBindViewHolder(DealerViewHolder holder, int position) {
    bindRow(holder, position);
  }

  @Override public int getItemCount() {
    // There is no footer here, so the row count equals the list size.
    return dealers.size();
  }

  @Override public void onViewAttachedToWindow(DealerViewHolder holder) {
    setRowEnabled(holder);
  }

  public DealerAdapter(Context context, List<DealerForm> dealers) {
    this.context = context;
    this.dealers = dealers;
    inflater = LayoutInflater.from(context);
  }

  public DealerViewHolder inflateRow(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.dealer_item_row, parent, false);
    return new DealerViewHolder(view);
  }

  public void bindRow(DealerViewHolder viewHolder, int rowPosition) {
    // A null first or last name is joined as the text "null", following Java string concatenation.
    viewHolder.name.setText(dealers.get(rowPosition).dealerFirstName + " " + dealers.get(rowPosition).dealerLastName);
    viewHolder.username.setText(dealers.get(rowPosition).dealerUsername);
  }

  public void setRowEnabled(DealerViewHolder holder) {
    // Runs the base attach handling before applying the enabled flag to the row's root view.
    super.onViewAttachedToWindow(holder);
    holder.itemView.setEnabled(isItemEnabled());
  }

  public boolean isItemEnabled() {
    return enabled;
  }

  class DealerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    LinearLayout rootLayout;
    RobotoTextView name, username;
    carbon.widget.LinearLayout itemLayout, editLayout, deleteLayout, viewLayout, simRangeLayout, makePaymentLayout, transactionHistoryLayout;

    public DealerViewHolder(View _view) {
      super(_view);
      rootLayout = (LinearLayout) _view.findViewById(R.id.container);
      name = (RobotoTextView) _view.findViewById(R.id.tvName);
      username = (RobotoTextView) _view.findViewById(R.id.tvUsername);
      itemLayout = (carbon.widget.LinearLayout) _view.findViewById(R.id.llContainer);
      editLayout = (carbon.widget.LinearLayout) _view.findViewById(R.id.llEdit);
      simRangeLayout = (carbon.widget.LinearLayout) _view.findViewById(R.id.llSimRange);
      deleteLayout = (carbon.widget.LinearLayout) _view.findViewById(R.id.llDelete);
      makePaymentLayout = (carbon.widget.LinearLayout) _view.findViewById(R.id.llMakePayment);
      transactionHistoryLayout = (carbon.widget.LinearLayout) _view.findViewById(R.id.llTransactionHistory);
      viewLayout = (carbon.widget.LinearLayout) _view.findViewById(R.id.llView);

      // Each layout looked up above must exist in dealer_item_row, because its result is used here
      // at once and a null would throw.
      itemLayout.setOnClickListener(this);
      simRangeLayout.setOnClickListener(this);
      deleteLayout.setOnClickListener(this);
      editLayout.setOnClickListener(this);
      makePaymentLayout.setOnClickListener(this);
      transactionHistoryLayout.setOnClickListener(this);
      viewLayout.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.llContainer:
          // The listener must be set through setListener before any click, or this throws
          // NullPointerException.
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
        case R.id.llSimRange:
          listener.onSimRangeClick(getLayoutPosition());
          break;
        case R.id.llMakePayment:
          listener.onMakePaymentClick(getLayoutPosition());
          break;
        case R.id.llTransactionHistory:
          listener.onTransactionHistoryClick(getLayoutPosition());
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
  public void replaceDealers(List<DealerForm> dealers) {
    this.dealers = dealers;
    notifyDataSetChanged();
  }

  public void removeAt(int position) {
    // Removing position 1 from 4 dealers leaves 3. The rows that were at positions 2 and 3 move up
    // to 1 and 2.
    dealers.remove(position);
    notifyItemRemoved(position);
    // Rebinds from the removed position onward, so holders whose positions shifted refresh their
    // content.
    notifyItemRangeChanged(position, getItemCount());
  }

  public interface DealerActionListener {
    void onItemClick(int position);

    void onViewClick(int position);

    void onSimRangeClick(int position);

    void onDeleteClick(int position);

    void onEditClick(int position);

    void onMakePaymentClick(int position);

    void onTransactionHistoryClick(int position);
  }

  public void setListener(DealerActionListener listener) {
    this.listener = listener;
  }
}
