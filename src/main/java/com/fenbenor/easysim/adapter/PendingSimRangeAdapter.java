/*
 * Shows the range text of each SimRangeDB record in a RecyclerView row. Taps on a row's body, edit
 * and delete areas go to a PendingSimRangeListener as the row's layout position. The adapter keeps
 * the list it was given and has no method of its own that changes it. Rows slide in only the first
 * time a position beyond all earlier ones is bound, tracked in lastPosition. setListener is
 * expected to be called before any row can be tapped.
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
import com.fenbenor.easysim.fonts.MaterialIconTextView;
import com.fenbenor.easysim.fonts.RobotoTextView;

import java.util.List;

/**
 * Adapter Class for Sim Range Details to show in a recycler view
 * Context is used to load the item animation
 */

public class PendingSimRangeAdapter extends RecyclerView.Adapter<PendingSimRangeAdapter.PendingSimRangeViewHolder> {
    /**
     * Kept so animateItem can load the slide-in animation; the inflater is also built from it in
     * the constructor.
     */
    Context context;
    List<SimRangeDB> ranges;
    PendingSimRangeListener listener;
    private LayoutInflater inflater;
    /**
     * Starts at -1 so that the first row, position 0, gets the slide-in.
     */
    private int lastPosition = -1;

    public PendingSimRangeAdapter(Context context, List<SimRangeDB> ranges) {
        this.context = context;
        this.ranges = ranges;
        // Created once and reused by every onCreateViewHolder call.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public PendingSimRangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only to resolve layout params.
        View view = inflater.inflate(R.layout.pending_sim_range_item_row, parent, false);
        return new PendingSimRangeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PendingSimRangeViewHolder holder, final int position) {
        // The stored range string is shown as it is, with no parsing or count.
        String range = ranges.get(position).range;
        holder.rangeText.setText(range);

        animateItem(holder.container, position);
    }

    @Override
    public int getItemCount() {
        return ranges.size();
    }

    public void setListener(PendingSimRangeListener listener) {
        this.listener = listener;
    }

    /**
     * One holder per inflated row; it finds its views once and handles clicks for the body, edit
     * and delete areas.
     */
    class PendingSimRangeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        carbon.widget.LinearLayout deleteLayout, containerLayout, editLayout;
        RobotoTextView rangeText;
        MaterialIconTextView formStatus;
        LinearLayout container;

        public PendingSimRangeViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.container);
            rangeText = (RobotoTextView) itemView.findViewById(R.id.tvRange);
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
            // The tapped area's id picks the callback, and getLayoutPosition supplies the index of
            // the row as currently laid out; any other id makes no call.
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
     * Callbacks receive the tapped row's layout position, an index into the list given to the
     * constructor.
     */
    public interface PendingSimRangeListener {
        public void onItemClick(int position);

        public void onEditClick(int position);

        public void onDeleteClick(int position);
    }

    protected void animateItem(View row, int position) {
        // Animates only a position past the highest one bound so far: after rows 0 to 3 have
        // shown, binding row 2 again does nothing.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            row.setAnimation(animation);
            lastPosition = position;
        }
    }
}
