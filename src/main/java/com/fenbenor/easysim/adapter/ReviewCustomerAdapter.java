/*
 * Binds Form records to review rows that show name, dealer, mobile, a 1-based serial number and a
 * customer status name looked up through CustomerStatus, plus icons for image and form state.
 * Numeric codes on each form decide icon colours and which action areas show. Image statuses of 2
 * and a formStatus of 3 mark success, customerStatus 4 hides edit and delete, and 5 or 6 also
 * hides add-image and shows the error text. Taps on the six action areas go to a CustomerListener
 * as the row's layout position. removeItem edits the caller's list and rebinds the rows after it,
 * so their serial numbers shift down.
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
import com.fenbenor.easysim.databaseModels.CustomerStatus;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.fonts.MaterialIconTextView;
import com.fenbenor.easysim.fonts.RobotoTextView;

import java.util.List;

/**
 * Adapter Class for Form Details to show in a recycler view
 * Context is used to get the string resource for various UI element
 */

public class ReviewCustomerAdapter extends RecyclerView.Adapter<ReviewCustomerAdapter.CustomerViewHolder> {
    /**
     * Used to load the animation and to read colours and strings for the status icons on every
     * bind.
     */
    Context context;
    /**
     * The caller's list, held by reference; removeItem deletes from it directly.
     */
    List<Form> customers;
    CustomerListener listener;
    private LayoutInflater inflater;
    /**
     * Starts at -1 so that position 0 animates on its first bind.
     */
    private int lastPosition = -1;

    public ReviewCustomerAdapter(Context context, List<Form> customers) {
        this.context = context;
        this.customers = customers;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.customer_item_row, parent, false);
        // getItemViewType is not overridden, so viewType is always the default 0 and the holder
        // does not read it.
        return new CustomerViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final CustomerViewHolder holder, final int position) {
        holder.name.setText(customers.get(position).fullName);
        holder.dealer.setText(customers.get(position).dealer);
        String mobile = customers.get(position).mobileNumber;
        holder.mobile.setText(mobile);
        // customerStatus is turned into a string to query CustomerStatus.findById, and the first
        // match's name is shown. At least one match must exist, or get(0) throws.
        String status = CustomerStatus.findById(customers.get(position).customerStatus.toString()).get(0).customerStatusName;
        holder.status.setText(status);
        // Serial numbers are 1-based, so position 0 shows "1"; after removeItem the range rebind
        // renumbers the rows that follow.
        holder.serialNumber.setText("" + (position + 1));
        // Only an image status of 2 changes the icon colour, to the success colour. Every row,
        // recycled ones too, starts from the inflated icons and actions.
        holder.idStatus.setTextColor(context.getResources().getColor(R.color.primaryText));
        holder.appStatus.setTextColor(context.getResources().getColor(R.color.primaryText));
        holder.formStatus.setText("");
        holder.formStatus.setTextColor(context.getResources().getColor(R.color.primaryText));
        holder.editLayout.setVisibility(View.VISIBLE);
        holder.deleteLayout.setVisibility(View.VISIBLE);
        holder.addImageLayout.setVisibility(View.VISIBLE);
        holder.error.setVisibility(View.GONE);
        if (customers.get(position).idImageStatus == 2) {
            holder.idStatus.setTextColor(context.getResources().getColor(R.color.success));
        }
        if (customers.get(position).appImageStatus == 2) {
            holder.appStatus.setTextColor(context.getResources().getColor(R.color.success));
        }
        // A formStatus of 3 puts the assignment_check string into the form icon in the success
        // colour; any other value leaves the icon blank after the reset above.
        if (customers.get(position).formStatus == 3) {
            holder.formStatus.setText(context.getResources().getString(R.string.assignment_check));
            holder.formStatus.setTextColor(context.getResources().getColor(R.color.success));
        }

        // Codes 1 to 3 keep every action shown, and unlisted codes also keep the reset state. The
        // view and approve areas are never hidden here.
        switch (customers.get(position).customerStatus) {
            case 1:
            case 2:
            case 3:
                break;
            case 4:
                holder.editLayout.setVisibility(View.GONE);
                holder.deleteLayout.setVisibility(View.GONE);
                break;
            case 5:
                holder.editLayout.setVisibility(View.GONE);
                holder.deleteLayout.setVisibility(View.GONE);
                holder.addImageLayout.setVisibility(View.GONE);
                holder.error.setVisibility(View.VISIBLE);
                break;
            case 6:
                holder.editLayout.setVisibility(View.GONE);
                holder.deleteLayout.setVisibility(View.GONE);
                holder.addImageLayout.setVisibility(View.GONE);
                holder.error.setVisibility(View.VISIBLE);
                break;
        }

        animateItem(holder.container, position);
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    /**
     * The list entry is removed first, then the view is notified, and rows from that position on
     * rebind so their serial numbers drop by one. Example: removing position 1 of four forms turns
     * the old serial 3 into 2.
     */
    public void removeItem(int position) {
        customers.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    public void setListener(CustomerListener listener) {
        this.listener = listener;
    }

    /**
     * One holder per inflated row; it finds its views once and is the single click listener for
     * all six action areas.
     */
    class CustomerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        carbon.widget.LinearLayout deleteLayout, viewLayout, containerLayout, addImageLayout, approveLayout, editLayout;
        RobotoTextView name, dealer, serialNumber, mobile, status, error;
        MaterialIconTextView idStatus, appStatus, formStatus;
        LinearLayout container;

        public CustomerViewHolder(View itemView, int viewType) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.container);
            mobile = (RobotoTextView) itemView.findViewById(R.id.tvMobile);
            error = (RobotoTextView) itemView.findViewById(R.id.tvError);
            idStatus = (MaterialIconTextView) itemView.findViewById(R.id.tvIDStatus);
            appStatus = (MaterialIconTextView) itemView.findViewById(R.id.tvAppStatus);
            formStatus = (MaterialIconTextView) itemView.findViewById(R.id.tvFormStatus);
            serialNumber = (RobotoTextView) itemView.findViewById(R.id.tvSN);
            name = (RobotoTextView) itemView.findViewById(R.id.tvName);
            dealer = (RobotoTextView) itemView.findViewById(R.id.tvDealer);
            mobile = (RobotoTextView) itemView.findViewById(R.id.tvMobile);
            status = (RobotoTextView) itemView.findViewById(R.id.tvStatus);
            containerLayout = (carbon.widget.LinearLayout) itemView.findViewById(R.id.llContainer);
            viewLayout = (carbon.widget.LinearLayout) itemView.findViewById(R.id.llView);
            editLayout = (carbon.widget.LinearLayout) itemView.findViewById(R.id.llEdit);
            addImageLayout = (carbon.widget.LinearLayout) itemView.findViewById(R.id.llAddImage);
            deleteLayout = (carbon.widget.LinearLayout) itemView.findViewById(R.id.llDelete);
            approveLayout = (carbon.widget.LinearLayout) itemView.findViewById(R.id.llApprove);
            // Approve is made visible here whatever the layout says, and no bind step hides it, so
            // every row offers approve.
            approveLayout.setVisibility(View.VISIBLE);

            containerLayout.setOnClickListener(this);
            viewLayout.setOnClickListener(this);
            editLayout.setOnClickListener(this);
            deleteLayout.setOnClickListener(this);
            addImageLayout.setOnClickListener(this);
            approveLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The clicked area's id picks the callback, and getLayoutPosition gives the index as
            // currently laid out; any other id makes no call.
            switch (v.getId()) {
                case R.id.llContainer:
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
                case R.id.llApprove:
                    listener.onApproveClick(getLayoutPosition());
                    break;
            }
        }
    }

    /**
     * Every callback gets the tapped row's layout position, which indexes the list passed to the
     * constructor.
     */
    public interface CustomerListener {
        public void onItemClick(int position);

        public void onViewClick(int position);

        public void onEditClick(int position);

        public void onDeleteClick(int position);

        public void onAddImageClick(int position);

        public void onApproveClick(int position);
    }

    protected void animateItem(View row, int position) {
        // Only positions past the highest bound so far slide in, so scrolling back up does not
        // replay the animation.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            row.setAnimation(animation);
            lastPosition = position;
        }
    }
}
