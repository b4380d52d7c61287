/*
 * Shows a transaction ledger: one header row at position 0 holding the summed balance, then one
 * row per TransactionDB record. Because the header takes position 0, the item row at adapter
 * position p reads transactions.get(p - 1), and getItemCount is one more than the list size.
 * getItemViewType returns 0 for the header and 1 for items. onCreateViewHolder inflates the
 * matching layout, and the holder records the type so onBindViewHolder knows which views it has.
 * Item rows are labelled Payment, Fine or Sim according to the bill id and the sign of the amount.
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
import com.fenbenor.easysim.databaseModels.TransactionDB;
import com.fenbenor.easysim.fonts.RobotoTextView;

import java.util.List;

/**
 * Adapter Class for Transaction Details to show in a recycler view
 * Context is used to get the color resources for various UI element
 */

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {
    Context context;
    /**
     * Only read; the adapter has no method that changes it.
     */
    List<TransactionDB> transactions;
    private LayoutInflater inflater;
    /**
     * Starts at -1; only item rows call animateItem, and they begin at position 1, so the first
     * animated row is 1.
     */
    private int lastPosition = -1;

    public TransactionAdapter(Context context, List<TransactionDB> transactions) {
        this.context = context;
        this.transactions = transactions;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only 0 or 1 arrive here.
        TransactionViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.transaction_list_header, parent, false);
            viewHolder = new TransactionViewHolder(view, viewType);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.transaction_item_row, parent, false);
            viewHolder = new TransactionViewHolder(view, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        // Item positions are offset by one for the header, so position 1 shows
        // transactions.get(0).
        if (holder.viewType == 1) {
            holder.dateText.setText(transactions.get(position - 1).transactionDate);
            holder.totalText.setText(transactions.get(position - 1).transactionAmount.toString());
            // No bill id marks a payment, which shows no quantity or rate. A negative amount is
            // coloured as success, a positive one as danger, and zero keeps the default colour.
            if (transactions.get(position - 1).billId == null) {
                holder.actionText.setText("Payment");
                holder.quantityText.setText("");
                holder.rateText.setText("");
                holder.quantityText.setTextColor(context.getResources().getColor(R.color.primaryText));
                holder.rateText.setTextColor(context.getResources().getColor(R.color.primaryText));
                if (transactions.get(position - 1).transactionAmount < 0) {
                    holder.totalText.setTextColor(context.getResources().getColor(R.color.success));
                } else if (transactions.get(position - 1).transactionAmount > 0) {
                    holder.totalText.setTextColor(context.getResources().getColor(R.color.danger));
                }
            } else {
                // With a bill id, a negative amount is a fine showing fineCount and fineRate, and
                // a positive one a SIM entry showing simCount and commissionRate. An amount of
                // zero with a bill id sets no label, quantity or rate here.
                if (transactions.get(position - 1).transactionAmount < 0) {
                    holder.actionText.setText("Fine");
                    holder.quantityText.setText(transactions.get(position - 1).fineCount.toString());
                    holder.rateText.setText(transactions.get(position - 1).fineRate.toString());
                    holder.totalText.setTextColor(context.getResources().getColor(R.color.success));
                } else if (transactions.get(position - 1).transactionAmount > 0) {
                    holder.actionText.setText("Sim");
                    holder.quantityText.setText(transactions.get(position - 1).simCount.toString());
                    holder.rateText.setText(transactions.get(position - 1).commissionRate.toString());
                    holder.totalText.setTextColor(context.getResources().getColor(R.color.danger));
                }
            }

            animateItem(holder.container, position);
        } else if (holder.viewType == 0) {
            // The header balance is the plain sum of every amount, so 500 and -200 give 300;
            // negative amounts lower it, and it is summed into an int.
            int dueCount = 0;
            for (int index = 0; index < transactions.size(); index++) {
                dueCount += transactions.get(index).transactionAmount;
            }
            holder.dueText.setText("" + dueCount);
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the header, so an empty list still shows the header, with a balance of
        // 0.
        return transactions.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? 0 : 1;
    }

    /**
     * Only position 0 is the header; all later positions are item rows.
     */
    private boolean isHeaderPosition(int pos) {
        return pos == 0;
    }

    /**
     * Holds whichever views its layout has, plus the type it was built for, which onBindViewHolder
     * checks before touching any view.
     */
    class TransactionViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        RobotoTextView dateText, actionText, quantityText, rateText, totalText, dueText;
        LinearLayout container;

        public TransactionViewHolder(View itemView, int viewType) {
            super(itemView);

            // Only the views of this holder's own layout are looked up and the rest stay null,
            // which is why binding branches on viewType first.
            if (viewType == 1) {
                this.viewType = 1;
                container = (LinearLayout) itemView.findViewById(R.id.container);
                dateText = (RobotoTextView) itemView.findViewById(R.id.tvDate);
                actionText = (RobotoTextView) itemView.findViewById(R.id.tvAction);
                quantityText = (RobotoTextView) itemView.findViewById(R.id.tvQuantity);
                rateText = (RobotoTextView) itemView.findViewById(R.id.tvRate);
                totalText = (RobotoTextView) itemView.findViewById(R.id.tvTotal);
            } else {
                this.viewType = 0;
                dueText = (RobotoTextView) itemView.findViewById(R.id.tvDue);
            }
        }
    }

    protected void animateItem(View row, int position) {
        // Only item positions past the highest bound so far slide in, so scrolling back does not
        // replay the animation.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            row.setAnimation(animation);
            lastPosition = position;
        }
    }
}
