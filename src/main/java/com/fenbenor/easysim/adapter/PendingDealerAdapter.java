/*
 * Binds a list of DealerForm records to RecyclerView rows, showing each dealer's username and full
 * name. Taps on a row's body, edit and delete areas go to a DealerItemListener as the row's layout
 * position. The adapter keeps a reference to the caller's list, so removeItem shrinks that same
 * list. lastPosition is shared by every bind, so the slide-in animation plays only the first time
 * a higher position is bound. setListener has to be called before any row can be tapped, because
 * the click handler calls the listener directly.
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
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.fonts.MaterialIconTextView;
import com.fenbenor.easysim.fonts.RobotoTextView;

import java.util.List;

/**
 * Adapter Class for Dealer Details to show in a recycler view
 * Context is used to load the item animation
 */

public class PendingDealerAdapter extends RecyclerView.Adapter<PendingDealerAdapter.PendingDealerViewHolder> {
    /**
     * Kept so animateItem can load the slide-in animation; the inflater is also built from it once
     * in the constructor.
     */
    Context context;
    List<DealerForm> dealers;
    DealerItemListener listener;
    private LayoutInflater inflater;
    /**
     * Highest position animated so far; it starts at -1 so that position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;

    public PendingDealerAdapter(Context context, List<DealerForm> dealers) {
        this.context = context;
        this.dealers = dealers;
        // Built once so every onCreateViewHolder call reuses the same inflater.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public PendingDealerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View view = inflater.inflate(R.layout.pending_dealer_item_row, parent, false);
        return new PendingDealerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PendingDealerViewHolder holder, final int position) {
        String username = dealers.get(position).dealerUsername;
        // First and last name are joined with one space, so "Ana" and "Lee" show as "Ana Lee".
        String fullName = dealers.get(position).dealerFirstName + " " + dealers.get(position).dealerLastName;
        holder.username.setText(username);
        holder.fullName.setText(fullName);

        animateItem(holder.container, position);
    }

    @Override
    public int getItemCount() {
        return dealers.size();
    }

    /**
     * The list entry is removed first, then the view is told the row left, and every row from that
     * position on is marked changed so it rebinds with its new index. Example: removing position 2
     * of five dealers leaves four, and rows from position 2 rebind.
     */
    public void removeItem(int position) {
        dealers.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    public void setListener(DealerItemListener listener) {
        this.listener = listener;
    }

    /**
     * One holder per inflated row: it looks up its views once and serves as the click listener for
     * the three tappable areas.
     */
    class PendingDealerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        carbon.widget.LinearLayout deleteLayout, containerLayout, editLayout;
        RobotoTextView username, fullName;
        MaterialIconTextView formStatus;
        LinearLayout container;

        public PendingDealerViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.container);
            username = (RobotoTextView) itemView.findViewById(R.id.tvUsername);
            fullName = (RobotoTextView) itemView.findViewById(R.id.tvFName);
            formStatus = (MaterialIconTextView) itemView.findViewById(R.id.tvFormStatus);
            containerLayout = (carbon.widget.LinearLayout) itemView.findViewById(R.id.llContainer);
            deleteLayout = (carbon.widget.LinearLayout) itemView.findViewById(R.id.llDelete);
            editLayout = (carbon.widget.LinearLayout) itemView.findViewById(R.id.llEdit);

            containerLayout.setOnClickListener(this);
            deleteLayout.setOnClickListener(this);
            editLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's current place in the layout, which the listener
            // uses as an index into its list; ids other than the three cases make no call.
            switch (v.getId()) {
                case R.id.llContainer:
                    listener.onItemClick(getLayoutPosition());
                    break;
                case R.id.llEdit:
                    listener.onEditClick(getLayoutPosition());
                    break;
                case R.id.llDelete:
                    listener.onDeleteClick(getLayoutPosition());
                    break;
            }
        }
    }

    /**
     * Every callback gets the tapped row's layout position, which matches the index in the list
     * passed to the constructor.
     */
    public interface DealerItemListener {
        public void onItemClick(int position);

        public void onEditClick(int position);

        public void onDeleteClick(int position);
    }

    protected void animateItem(View row, int position) {
        // Only positions beyond every earlier bind animate: binding 0, 1 and 2 animates all three,
        // but binding 1 again after scrolling back does not, because lastPosition is then 2.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            row.setAnimation(animation);
            lastPosition = position;
        }
    }
}
