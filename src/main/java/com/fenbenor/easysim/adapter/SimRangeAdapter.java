/*
 * Lists SimRangeDB ranges, each with its range text and the number of SIMs it covers, worked out
 * from the numbers on either side of the dash. Taps on a row's body, edit and delete areas go to a
 * SimRangeListener as the row's layout position. The list can be replaced with updateRanges or
 * appendRanges, which differ in how much of the view they refresh, or shrunk with removeItem.
 * lastPosition survives list swaps, so after a swap only positions beyond the highest one bound so
 * far slide in.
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
import com.fenbenor.easysim.databaseModels.SimRangeDB;
import com.fenbenor.easysim.fonts.RobotoTextView;

import java.util.List;

/**
 * Adapter Class for Sim Range Details to show in a recycler view
 * Context is used to load the item animation
 */

public class SimRangeAdapter extends RecyclerView.Adapter<SimRangeAdapter.SimRangeViewHolder> {
    Context context;
    List<SimRangeDB> ranges;
    SimRangeListener listener;
    private LayoutInflater inflater;
    /**
     * Starts at -1 so position 0 animates on its first bind.
     */
    private int lastPosition = -1;

    public SimRangeAdapter(Context context, List<SimRangeDB> ranges) {
        this.context = context;
        this.ranges = ranges;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public SimRangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sim_range_item_row, parent, false);
        return new SimRangeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimRangeViewHolder holder, final int position) {
        String rawRange = ranges.get(position).range;
        // The range is expected as "start-end". Both parts must parse as long, or Long.valueOf
        // throws, and the split must give at least two parts.
        String[] rawRanges = rawRange.split("-");
        // The count is inclusive and independent of order: "100-109" gives |109 - 100| + 1 = 10,
        // and "109-100" gives 10 as well.
        Long count = Math.abs(Long.valueOf(rawRanges[1]) - Long.valueOf(rawRanges[0]));

        holder.rangeText.setText(ranges.get(position).range);
        holder.countText.setText("" + (count+1));

        animateItem(holder.container, position);
    }

    @Override
    public int getItemCount() {
        return ranges.size();
    }

    /**
     * Swaps in the new list but refreshes only its last position; for a new list of 5 that is
     * position 4, and the other rows keep what they showed until they are rebound.
     */
    public void updateRanges(List<SimRangeDB> ranges) {
        this.ranges = ranges;
        notifyItemChanged(ranges.size() - 1);
    }

    /**
     * Replaces the whole list, so the caller passes every range, not just the new ones, and
     * every row is refreshed.
     */
    public void appendRanges(List<SimRangeDB> ranges) {
        this.ranges = ranges;
        notifyDataSetChanged();
    }

    /**
     * The list entry is removed first, then the view is notified, and rows from that position on
     * rebind with their new indices.
     */
    public void removeItem(int position) {
        ranges.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    /**
     * One holder per inflated row; it finds its views once and handles clicks for the body, edit
     * and delete areas.
     */
    class SimRangeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        carbon.widget.LinearLayout deleteLayout, editLayout, containerLayout;
        RobotoTextView countText, rangeText;
        LinearLayout container;

        public SimRangeViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.container);
            rangeText = (RobotoTextView) itemView.findViewById(R.id.tvRange);
            countText = (RobotoTextView) itemView.findViewById(R.id.tvCount);
            containerLayout = (carbon.widget.LinearLayout) itemView.findViewById(R.id.llContainer);
            editLayout = (carbon.widget.LinearLayout) itemView.findViewById(R.id.llEdit);
            deleteLayout = (carbon.widget.LinearLayout) itemView.findViewById(R.id.llDelete);

            containerLayout.setOnClickListener(this);
            deleteLayout.setOnClickListener(this);
            editLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The clicked area's id picks the callback, and getLayoutPosition supplies the index
            // as laid out; any other id makes no call.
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

    protected void animateItem(View row, int position) {
        // Animates only a position past the highest bound so far: after rows 0 to 5 have shown,
        // binding row 3 again does nothing.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            row.setAnimation(animation);
            lastPosition = position;
        }
    }

    public void setListener(SimRangeListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks receive the tapped row's layout position, an index into the list currently held.
     */
    public interface SimRangeListener {
        public void onItemClick(int position);

        public void onDeleteClick(int position);

        public void onEditClick(int position);
    }
}
