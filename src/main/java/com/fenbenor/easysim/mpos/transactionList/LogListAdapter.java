/*
 * Feeds a RecyclerView with one row per LogDB entry followed by a single load-more footer.
 * getItemCount adds one to the list size, getItemViewType marks the last position as type 2, and
 * both the holder constructor and the bind step branch on that type to find or fill the right
 * views. setLogs swaps in a new list and refreshes everything, while setShowFooter only changes a
 * flag that is read the next time the footer is bound.
 */
package com.fenbenor.easysim.mpos.transactionList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenbenor.easysim.R;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.fonts.RobotoTextView;

import java.util.List;

public class LogListAdapter extends RecyclerView.Adapter {

    private int selectedPosition = -1;
    /**
     * Read only when the footer is bound; setting it triggers no rebind, so the change appears at
     * the next refresh.
     */
    boolean showFooter = false;
    private LayoutInflater inflater;
    Context context;
    List<LogDB> logs;

    public LogListAdapter(Context context, List<LogDB> logs) {
        this.context = context;
        // The list is held by reference, not copied, and must not be null because getItemCount
        // reads its size.
        this.logs = logs;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createLogViewHolder(viewGroup,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLogViewHolder((LogViewHolder) holder,position);
    }

    // View type 1 is a log row, 2 is the load-more footer
    public LogViewHolder createLogViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        if (viewType == 1) view = inflater.inflate(R.layout.log_item_row, viewGroup, false);
        else if (viewType == 2) view = inflater.inflate(R.layout.list_footer, viewGroup, false);
        return new LogViewHolder(view, viewType);
    }

    public void bindLogViewHolder(LogViewHolder holder, int position) {
        // Row positions index straight into logs because the footer always sits after the last
        // entry.
        if (holder.viewType == 1) {
            holder.fromView.setText(logs.get(position).byFullname);
            holder.toView.setText(logs.get(position).toFullname);
            holder.amountView.setText(logs.get(position).amountActual.toString());
            holder.actionView.setText(logs.get(position).action);
            holder.dateView.setText(logs.get(position).date);
            holder.balanceView.setText(getBalance(position));
            holder.statusView.setText(logs.get(position).stateName);
        } else if (showFooter) holder.loadMoreLayout.setVisibility(View.VISIBLE);
        else holder.loadMoreLayout.setVisibility(View.GONE);
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) return 2;
        else return 1;
    }

    @Override
    public int getItemCount() {
        // Example: 20 logs give 21 items, positions 0 to 19 for rows and 20 for the footer; an
        // empty list still shows the footer alone.
        return logs.size()+1;
    }

    public void setLogs(List<LogDB> logDBs) {
        logs = logDBs;
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    private boolean isFooterPosition(int position) {
        // The footer position equals the list size, one past the last log index.
        return position == logs.size();
    }

    /**
     * Holds either the row's container and seven text views or the load-more layout, never both;
     * viewType records which set was looked up.
     */
    class LogViewHolder extends RecyclerView.ViewHolder {

        RobotoTextView fromView;
        RobotoTextView toView;
        RobotoTextView amountView;
        RobotoTextView actionView;
        RobotoTextView dateView;
        RobotoTextView statusView;
        RobotoTextView balanceView;
        LinearLayout container;
        RelativeLayout loadMoreLayout;
        int viewType;

        public LogViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 1) {
                container = (LinearLayout) itemView.findViewById(R.id.container);
                fromView = (RobotoTextView) itemView.findViewById(R.id.tvFrom);
                toView = (RobotoTextView) itemView.findViewById(R.id.tvTo);
                amountView = (RobotoTextView) itemView.findViewById(R.id.tvAmount);
                actionView = (RobotoTextView) itemView.findViewById(R.id.tvAction);
                dateView = (RobotoTextView) itemView.findViewById(R.id.tvDate);
                statusView = (RobotoTextView) itemView.findViewById(R.id.tvStatus);
                balanceView = ((RobotoTextView) itemView.findViewById(R.id.tvBalance));
                this.viewType = 1;
            } else {
                this.viewType = 2;
                loadMoreLayout = (RelativeLayout) itemView.findViewById(R.id.rlLoadMore);
            }
        }
    }

    // Picks the balance of whichever side of the transaction belongs to the current user
    public String getBalance(int position) {
        // Checks in order: a super-dealer recipient or a staff sender while debug mode is on, then
        // the sender's dealer id matching the session id, then the recipient's. Example:
        // byDealerId 42, session id "42" and neither debug case gives byBalance; if nothing
        // matches, the text view receives null.
        return logs.get(position).toIsSuperDealer && AppSettings.isDebugMode()
                ? logs.get(position).toBalance
                : logs.get(position).byIsStaff && AppSettings.isDebugMode()
                ? logs.get(position).byBalance
                : (logs.get(position).byDealerId != null && logs.get(position).byDealerId.toString().equals(AppSettings.getSessionId()))
                ? logs.get(position).byBalance
                : (logs.get(position).toDealerId != null && logs.get(position).toDealerId.toString().equals(AppSettings.getSessionId()))
                ? logs.get(position).toBalance
                : null;
    }

}
