/*
 * Lists the notifications that NotificationDB.findUnpushedUnviewed returns, in the reverse of the
 * query's order. Swiping a row left or right sends a dismiss request for it. On success the
 * matching local row is marked viewed, the swiped row leaves the list, and the unviewed badge in
 * the host activity is refreshed. On failure, or with no network, the list is redrawn so the row
 * comes back. The progress bar is bound through ButterKnife at the end of onCreateView and unbound
 * in onDestroyView.
 */
package com.fenbenor.easysim.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import carbon.widget.ProgressBar;

import com.activeandroid.query.Select;
import com.fenbenor.easysim.AppHelper;
import com.fenbenor.easysim.R;
import com.fenbenor.easysim.adapter.NotificationAdapter;
import com.fenbenor.easysim.databaseModels.NotificationDB;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.fenbenor.easysim.model.NotificationRecord;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DealerNotificationFragment extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    NotificationAdapter adapter;
    FragmentActivity activity;
    /**
     * The rows handed to the adapter, already reversed. A swipe's adapter position indexes into
     * this list.
     */
    List<NotificationDB> notifications;
    RobotoTextView messageText;
    LinearLayout messageLayout;
    /**
     * Size captured once at creation; it only decides whether the empty message is shown.
     */
    int notificationCount;
    /**
     * Built from the application context. It supplies the network check, the preferences,
     * resources and the API client used below.
     */
    AppHelper session;
    @Bind(R.id.pdTopProgressBar)
    ProgressBar pdNotification;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        notifications = NotificationDB.findUnpushedUnviewed();
        Collections.reverse(notifications);
        notificationCount = notifications.size();
        rootView = inflater.inflate(R.layout.pending_customer_fragment, container, false);
        activity = getActivity();
        session = new AppHelper(activity.getApplicationContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvPendingCustomerList);
        messageText = (RobotoTextView) rootView.findViewById(R.id.tvShowMessage);
        messageLayout = (LinearLayout) rootView.findViewById(R.id.llMessage);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // The adapter is built on a worker thread and attached on the UI thread. Until then the
        // list has no rows, so no swipe can reach the callbacks that use adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                adapter = new NotificationAdapter(activity, notifications);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        }).start();

        // This is checked only here, so the message does not appear later even if swipes empty the
        // list.
        if(notificationCount == 0){
            messageLayout.setVisibility(View.VISIBLE);
            messageText.setText("No notifications found");
        }

        // Drag flags of 0 turn reordering off; only horizontal swipes in either direction reach
        // onSwiped.
        ItemTouchHelper.SimpleCallback itemTouchCallBack = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The swiped row's tvMainID text carries the notification id sent to the server.
                // The row's view is fetched through the layout manager at the holder's adapter
                // position.
                int position = viewHolder.getAdapterPosition();
                View v = layoutManager.findViewByPosition(position);

                int id = v.findViewById(R.id.tvMainID).getId();
                RobotoTextView mainID = (RobotoTextView) v.findViewById(id);
                AppHelper.logDebug("Notification ID", mainID.getText() + "");

                // The swiped row stays slid out of view while the request runs.
                // notifyDataSetChanged, here or in failure, rebinds the rows so it slides back.
                if(session.isNetworkAvailable()){
                    pdNotification.setVisibility(View.VISIBLE);
                    dismissNotification(mainID.getText().toString(), position);
                }else {
                    session.showNetworkError(activity);
                    adapter.notifyDataSetChanged();
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallBack);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Binding runs last, so pdNotification stays null until onCreateView returns.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    /**
     * Sends the dismiss request with the stored auth token. position is the adapter position at
     * swipe time and is used only to capture the swiped row object before the request goes out.
     */
    public void dismissNotification(String notificationId, final int position){
        // The header value is the word Token, a space, then the stored TOKEN preference.
        String token = session.getPreferences().getString("TOKEN", "");
        token = "Token " + token;
        String baseUrl = session.getResourceString(R.string.base_url);
        // The API client is set up again from the base_url resource before each request, and
        // session.api is used right after.
        session.initApi(baseUrl);
        // The swiped row, found again by itself when the reply comes: earlier replies may have
        // moved it.
        final NotificationDB swiped = notifications.get(position);

        session.api.dismissDealerNtification(token, notificationId, new Callback<NotificationRecord>() {
            @Override
            public void success(NotificationRecord record, Response response) {
                // The view, and the bound progress bar with it, may be gone by now.
                if (pdNotification != null) pdNotification.setVisibility(View.GONE);
                AppHelper.logDebug("notification id bb", record.getId() + "");

                // The local row is found by the notification id in the server's reply, not by the
                // swiped row. executeSingle takes the first match.
                NotificationDB notificationDB = new Select().from(NotificationDB.class)
                        .where("Notification_id=?", record.getNotification().getId())
                        .executeSingle();

                notificationDB.notificationViewed = true;
                notificationDB.save();

                // indexOf finds the captured row by equals in the current list. For example, if a
                // reply for row 1 arrives first and removes it, a row swiped at position 3 is now
                // found at index 2.
                adapter.removeAt(notifications.indexOf(swiped));
                // These views belong to the host activity's layout, not this fragment. The badge
                // shows the size of findUnviewed, and the whole layout is hidden once that count
                // reaches zero.
                carbon.widget.LinearLayout dealerNotificationLayout = (carbon.widget.LinearLayout) activity.findViewById(R.id.llDealerNotification);
                RobotoTextView unviewedNotiCount = (RobotoTextView) activity.findViewById(R.id.tvDealerNotification);
                unviewedNotiCount.setText(NotificationDB.findUnviewed().size() + "");
                if(NotificationDB.findUnviewed().size() == 0){
                    dealerNotificationLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (pdNotification != null) pdNotification.setVisibility(View.GONE);
                // A redraw brings the swiped row back into view; nothing is saved.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pdNotification, which is why both callbacks check it for null before using it.
        ButterKnife.unbind(this);
    }
}
