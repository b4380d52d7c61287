/*
 * A base activity that the app's screens extend to share a navigation drawer, an action-bar menu,
 * screen-to-screen navigation, SIM range syncing and an SMS balance inquiry. Most behaviour
 * branches on activityName, the runtime subclass's simple name, compared against fixed strings.
 * initDrawer must run first, usually from the subclass's onCreate, because it sets session, users,
 * preferences and the drawer objects that later methods read. A drawer sync click downloads ranges
 * into the local database, then fetches the balance, then reopens the current screen. Subclasses
 * receive menu actions through listener interfaces that they register with the set...Handler
 * methods.
 */
package com.fenbenor.easysim;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.IntentCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import carbon.widget.LinearLayout;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.NotificationDB;
import com.fenbenor.easysim.databaseModels.SimRangeDB;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.fonts.RobotoBoldTextView;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.fenbenor.easysim.model.Balance;
import com.fenbenor.easysim.model.RangeRecord;
import com.fenbenor.easysim.mpos.transactionList.Logs;
import com.fenbenor.easysim.mpos.transactions.Transaction;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * For common features
 */

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    /**
     * Badge text holding the count of unviewed notifications; filled in initDrawer only when that
     * count is above zero.
     */
    public RobotoTextView dealerNotificationText;
    /**
     * Badge text holding the count of forms waiting for review; filled in initDrawer only when
     * that count is above zero.
     */
    public RobotoTextView customerReviewNotificationText;
    /**
     * Badge container for the notification count; initDrawer makes it visible only when there is
     * at least one unviewed notification.
     */
    public LinearLayout dealerNotificationLayout;
    /**
     * Clickable header row that opens the review screen through navigateTo("ReviewCustomer").
     */
    public LinearLayout customerReviewLayout;
    /**
     * The action-bar menu, captured in onCreateOptionsMenu; it stays null until then, which is why
     * setMenuItemVisible checks it first.
     */
    public Menu optionsMenu;
    /**
     * Clickable header row that opens the notification screen through navigateTo("Notification").
     */
    public LinearLayout notificationLayout;
    /**
     * Helper created in initDrawer for every screen; sync, logout, permission and network checks
     * all go through it, so initDrawer must have run before any of them.
     */
    public AppHelper session;
    /**
     * Scratch intent reused by every navigation branch; it only carries the target component
     * between two statements.
     */
    Intent navIntent;
    /**
     * Anchor view for the snackbars shown by navigateTo and by the SMS sent receiver.
     */
    public CoordinatorLayout coordinatorLayout;
    /**
     * Badge container for the review count; made visible only when Form.findToReview() returns at
     * least one form.
     */
    public LinearLayout customerReviewNotificationLayout;
    /**
     * Assigned only inside the drawer branch of initDrawer; the TOKEN, DEALERID and USERID keys
     * read by the sync, balance and SMS code come from here.
     */
    public SharedPreferences preferences;
    /**
     * Simple name of the concrete subclass, for example "Customer" for a subclass named Customer;
     * renaming a subclass changes which menu items, navigation mode and back behaviour it gets.
     */
    String activityName = this.getClass().getSimpleName();
    /**
     * Loaded in initDrawer; navigateTo and the range handlers read element 0 as the signed-in
     * user, so at least one stored User is expected.
     */
    List<User> users = new ArrayList<>();
    /**
     * progressDialog is shown by the two range sync methods and dismissed only in refreshBalance's
     * callbacks; confirmDialog holds the latest logout or exit prompt.
     */
    MaterialDialog progressDialog, confirmDialog;
    /**
     * Reply listener registered by registerSmsReceiver once the balance SMS is sent, and
     * unregistered in onPause.
     */
    BroadcastReceiver smsBalanceReceiver;
    /**
     * Tracks which of the two drawer menu groups is showing; the header user row flips it on each
     * tap.
     */
    boolean optionsVisible = false;
    // Navigation Drawer
    RecyclerView.LayoutManager layoutManager;
    /**
     * Drawer views and toggle are created only for screens other than Login, Inquiry and Settings;
     * onPostCreate and onConfigurationChanged use the same name check so they never touch a null
     * toggle.
     */
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Item last looked up by setMenuItemVisible.
     */
    public MenuItem menuItem;
    //for handling listeners
    RefreshListener refreshHandler;
    SyncListener syncHandler;
    DownloadListener downloadHandler;
    FilterListener filterHandler;
    AutoCompleteListener autoCompleteHandler;
    ListModeListener listModeHandler;
    MyListListener myListHandler;

    /**
     * Needs a content view that contains the toolbar, coordinator and, on drawer screens, the
     * drawer layout and navigation view. Login, Inquiry and Settings get only the toolbar,
     * session, user list and coordinator. Every other screen also gets the home button,
     * preferences, the header contents, menu routing, badges and the sync and profile shortcuts.
     */
    protected void initDrawer() {
        // Initializes the default nav drawer
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        // session and users are set before the screen-name check, so excluded screens can still
        // use them.
        session = new AppHelper(this);
        users = User.getAllUsers();

        coordinatorLayout = findViewById(R.id.coorMain);

        // Excluded screens stop here, leaving drawerLayout and drawerToggle null.
        if (!(activityName.equals("Login") || activityName.equals("Inquiry") || activityName.equals("Settings"))) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            preferences = session.getPreferences();

            // Initialize string variables and assign content
            String fullname = preferences.getString("FULLNAME", "");
            String email = preferences.getString("EMAIL", "");
            // Takes the balance from the first stored user, so at least one User row must exist
            // for drawer screens.
            String mposBalanceActual = User.getAllUsers().get(0).mposBalanceActual.toString();

            // Creating icon text
            String firstName;
            String lastName;
            String iconText = "";

            AppHelper.logDebug("Name length", fullname.length()+"");

            // Check if empty string
            if (fullname.length() > 0) {

                // Splits on runs of whitespace, so "ab  cd ef" gives three parts and the initials
                // of the first and last part: "AE".
                String[] name = fullname.split("\\s+");
                int len = name.length;
                if (len > 1) {
                    firstName = name[0].substring(0, 1);
                    lastName = name[len - 1].substring(0, 1);
                    iconText = firstName + lastName;
                    iconText = iconText.toUpperCase();
                } else if (name.length > 0) {
                    firstName = name[0].substring(0, 1);
                    iconText = firstName.toUpperCase();
                }
            }
            else {
                // An empty stored full name falls back to "A".
                iconText = "A";
            }

            // Returns A in icon box if nav user name is not set
            if (iconText.length() == 0)
                iconText = "A";


            // Navigation Drawer (NavigationView)
            // Initialize variables
            drawerLayout = findViewById(R.id.dlMain);

            // Initialize drawerToggle for left panel
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_drawer, R.string.close_drawer) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);

                }
            };

            // Without this listener the toggle would not see drawer slides, and its icon would not
            // animate or sync.
            drawerLayout.setDrawerListener(drawerToggle);

            // Find View by Id and save to variables (NavigationView)
            navigationView = findViewById(R.id.navigation_view);
            // Declared final so the header user-row click listener below can switch groups on this
            // menu.
            final Menu menu = navigationView.getMenu();
            final View headerView = navigationView.getHeaderView(0);

            // Find View by Id and save to variables (Linear Layout)
            LinearLayout llUser = headerView.findViewById(R.id.llUser);
            LinearLayout llSync = headerView.findViewById(R.id.llSync);
            LinearLayout llProfilePic = headerView.findViewById(R.id.llProfilePic);

            // Find View by Id and save to variables (TextViews)
            RobotoBoldTextView tvFullname = headerView.findViewById(R.id.tvFullname);
            RobotoTextView tvEmail = headerView.findViewById(R.id.tvEmail);
            RobotoTextView tvBalance = headerView.findViewById(R.id.tvBalance);
            RobotoTextView tvIcon = headerView.findViewById(R.id.tvIcon);

            // Most items route through navigateTo, which picks the launch mode and closes the
            // drawer. Feedback and change password start their screens directly and finish this
            // one. Logout only opens a confirmation dialog. Returning true keeps the tapped item
            // shown as selected.
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Marks the item checked before dispatch, so it stays highlighted even when
                    // navigateTo only shows the permission snackbar.
                    menuItem.setChecked(true);
                    switch (menuItem.getItemId()) {
                        case R.id.nav_dashboard: {
                            try {
                                navigateTo("Dashboard");
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case R.id.nav_pending: {
                            try {
                                navigateTo("Pending Tasks");
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case R.id.nav_customer: {
                            try {
                                navigateTo("Customer");
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case R.id.nav_dealer: {
                            try {
                                navigateTo("Dealer");
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case R.id.nav_balance_transfer: {

                            try {
                                navigateTo("BalanceTransfer");
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case R.id.nav_settings: {
                            try {
                                navigateTo("Settings");
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case R.id.nav_feedback: {
                            // Started with a plain intent and this screen finished, so back from
                            // Feedback does not return here.
                            navIntent = new Intent(getApplicationContext(), Feedback.class);
                            startActivity(navIntent);
                            finish();
                            break;
                        }
                        case R.id.nav_change_password: {
                            // Same direct launch as Feedback: the new screen is pushed and this
                            // one finished.
                            navIntent = new Intent(getApplicationContext(), ChangePassword.class);
                            startActivity(navIntent);
                            finish();
                            break;
                        }
                        case R.id.nav_about: {
                            try {
                                navigateTo("About");
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case R.id.nav_Help: {
                            try {
                                navigateTo("Help");
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case R.id.nav_terms: {
                            try {
                                navigateTo("Terms");
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case R.id.nav_logout:
                            // Nothing is torn down until the user confirms the dialog.
                            logout();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });

            // The balance shown here is the cached value in the local User row; refreshBalance and
            // the SMS reply receiver overwrite it later.
            tvFullname.setText(fullname);
            tvEmail.setText(email);
            tvBalance.setText(mposBalanceActual);
            tvIcon.setText(iconText);

            llUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap swaps the visible menu group, gMain for gOptions and back, so the
                    // header acts as a two-state switch.
                    if (!optionsVisible) {
                        menu.setGroupVisible(R.id.gOptions, true);
                        menu.setGroupVisible(R.id.gMain, false);
                        optionsVisible = true;
                    } else {
                        menu.setGroupVisible(R.id.gOptions, false);
                        menu.setGroupVisible(R.id.gMain, true);
                        optionsVisible = false;
                    }
                }
            });

            llSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Online: starts the range sync. Offline: the Transaction screen gets a plain
                    // error dialog, and every other screen gets a dialog that offers the SMS
                    // balance inquiry.
                    if (session.isNetworkAvailable()) {
                        syncRanges();
                    } else {
                        if (!activityName.equals("Transaction")) {
                            showNoInternetDialog();
                        } else {
                            showNetworkErrorDialog();
                        }
                    }
                }
            });

            llProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile through the helper rather than through navigateTo, so the
                    // drawer stays as it is.
                    session.startActivity(UserProfile.class);
                }
            });

            // On Lollipop and later the header is set to 200dp tall and the profile block gets a
            // 20dp top margin; at a density of 2.0 that is 400px and 40px, truncated to int by the
            // cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                FrameLayout frameLayout = headerView.findViewById(R.id.nav_header);
                RelativeLayout rlProfileImage = headerView.findViewById(R.id.rlProfileImage);

                int navPxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());

                int navPxTopMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

                ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) rlProfileImage.getLayoutParams();

                // The height is changed on the params object the frame already holds; only the
                // relative layout's params are passed back with setLayoutParams.
                layoutParams.height = navPxHeight;
                relativeLayoutParams.setMargins(0, navPxTopMargin, 0, 0);
                rlProfileImage.setLayoutParams(relativeLayoutParams);
            }

            // Dealer notification
            dealerNotificationLayout = headerView.findViewById(R.id.llDealerNotification);

            // Notification layout
            notificationLayout = headerView.findViewById(R.id.llNotification);

            customerReviewLayout = headerView.findViewById(R.id.llCustomerReview);
            customerReviewNotificationLayout = headerView.findViewById(R.id.llCustomerReviewNotification);

            // Dealer and Customer review notification counts
            dealerNotificationText = headerView.findViewById(R.id.tvDealerNotification);
            customerReviewNotificationText = headerView.findViewById(R.id.tvCustomerReviewNotification);

            // Each count query runs twice, once for the test and once for the text; the badge
            // layout is switched to visible only when the count is positive.
            if (NotificationDB.findUnviewed().size() > 0) {
                dealerNotificationLayout.setVisibility(View.VISIBLE);
                dealerNotificationText.setText(NotificationDB.findUnviewed().size() + "");
            }

            // Same pattern for forms awaiting review: the badge is shown only when at least one
            // exists.
            if (Form.findToReview().size() > 0) {
                customerReviewNotificationLayout.setVisibility(View.VISIBLE);
                customerReviewNotificationText.setText(Form.findToReview().size() + "");
            }

            // navigateTo declares ClassNotFoundException, so every call site wraps it and prints
            // the trace.
            notificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        navigateTo("Notification");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            customerReviewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        navigateTo("ReviewCustomer");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Inflates the shared settings menu on every screen, then switches on extra items by screen
     * name. This method sets no item to hidden, so any item it does not turn on keeps its inflated
     * visibility.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        optionsMenu = menu;

        // The menu is stored before inflation, so setMenuItemVisible works once this method has
        // run.
        getMenuInflater().inflate(R.menu.settings, menu);

        if (activityName.equals("AddCustomer")) menu.findItem(R.id.action_refresh).setVisible(true);

        // Customer gets filter, my-list and autocomplete, which pair with FilterListener,
        // ListModeListener and AutoCompleteListener.
        if (activityName.equals("Customer")) {
            menu.findItem(R.id.action_filter).setVisible(true);
            menu.findItem(R.id.action_my_list).setVisible(true);
            menu.findItem(R.id.action_autoComplete).setVisible(true);
        }

        // Download appears on CustomerDetails only when the configured telecom name differs,
        // ignoring case, from one fixed value.
        if (activityName.equals("CustomerDetails") && !AppSettings.getTelecomName().equalsIgnoreCase("ncell"))
            menu.findItem(R.id.action_download).setVisible(true);

        // Transaction gets the log action, which opens Logs through navigateTo.
        if (activityName.equals("Transaction"))
            menu.findItem(R.id.action_log).setVisible(true);

        // Logs and Dashboard show my-list too, but onOptionsItemSelected routes it to
        // MyListListener instead of the list-mode swap.
        if (activityName.equals("Logs")) {
            menu.findItem(R.id.action_my_list).setVisible(true);
        }

        if (activityName.equals("Dashboard")) {
            menu.findItem(R.id.action_my_list).setVisible(true);
        }

        return true;
    }

    /**
     * Runs the app action for the item, then still asks the drawer toggle and the base class. The
     * return value depends only on those two calls, not on whether the switch handled the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle click events on action bar items
        boolean pass = false;

        switch (item.getItemId()) {
            // Filter and cancel swap places: showing the filter hides the filter icon and shows
            // cancel, and cancel reverses it, so exactly one of them is visible after each tap.
            case R.id.action_filter: {
                setMenuItemVisible(R.id.action_filter, false);
                setMenuItemVisible(R.id.action_cancel, true);
                filterHandler.onFilterShown();
                break;
            }

            case R.id.action_cancel: {
                setMenuItemVisible(R.id.action_filter, true);
                setMenuItemVisible(R.id.action_cancel, false);
                filterHandler.onFilterHidden();
                break;
            }

            case R.id.action_autoComplete: {
                autoCompleteHandler.onAutoCompleteRequested();
                break;
            }

            case R.id.action_download: {
                downloadHandler.onDownloadRequested();
                break;
            }

            case R.id.action_refresh: {
                refreshHandler.onRefreshRequested();
                break;
            }

            // All-list and my-list swap the same way, with ListModeListener told which list is now
            // selected.
            case R.id.action_all_list: {
                setMenuItemVisible(R.id.action_all_list, false);
                setMenuItemVisible(R.id.action_my_list, true);
                listModeHandler.onAllListSelected();
                break;
            }

            case R.id.action_my_list: {
                // On Logs and Dashboard my-list is a one-shot action with no icon swap.
                if (activityName.equals("Logs") || activityName.equals("Dashboard")) {
                    myListHandler.onMyListRequested();
                } else {
                    setMenuItemVisible(R.id.action_my_list, false);
                    setMenuItemVisible(R.id.action_all_list, true);
                    listModeHandler.onMyListSelected();
                }
                break;
            }

            case R.id.action_sync: {
                syncHandler.onSyncRequested();
                break;
            }

            case R.id.action_log: {
                try {
                    navigateTo("Logs");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        // The toggle consumes the home button to open or close the drawer; the null check covers
        // the excluded screens, which never create a toggle.
        if ((drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item)) pass = true;

        return pass;
    }

    /**
     * syncState must run after state restore so the toggle icon matches a drawer that was restored
     * open or closed.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (!(activityName.equals("Login") || activityName.equals("Inquiry") || activityName.equals("Settings"))) {
            drawerToggle.syncState();
        }
    }

    /**
     * Forwards configuration changes to the toggle so its icon keeps in step; it uses the same
     * screen-name guard as onPostCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle

        if (!(activityName.equals("Login") || activityName.equals("Inquiry") || activityName.equals("Settings"))) {
            drawerToggle.onConfigurationChanged(newConfig);
        }

    }

    /**
     * Two launch modes, chosen by the current screen. From the listed customer, dealer, range,
     * history, dashboard and balance-transfer screens, each target starts as the root of a fresh
     * task and this screen finishes. From any other screen, most targets are pushed on top, but
     * Settings, About, Help and Terms restart the task there too. Logs is always pushed normally.
     * An unknown name starts nothing but still closes the drawer.
     */
    public void navigateTo(String activityTo) throws ClassNotFoundException {
        if (!(activityName.equals("Customer") || activityName.equals("EditRegisteredCustomer") || activityName.equals("EditCustomer")
                || activityName.equals("AddCustomer") || activityName.equals("CustomerDetails") || activityName.equals("AddImage")
                || activityName.equals("Dealer") || activityName.equals("AddDealer") || activityName.equals("SimRange")
                || activityName.equals("EditDealer") || activityName.equals("TransactionHistory") || activityName.equals("Dashboard")
                || activityName.equals("BalanceTransfer"))) {
            switch (activityTo) {
                case "Dashboard":
                    navIntent = new Intent(getApplicationContext(), Dashboard.class);
                    startActivity(navIntent);
                    break;
                case "Pending Tasks":

                    navIntent = new Intent(getApplicationContext(), PendingTask.class);
                    startActivity(navIntent);
                    break;
                case "Customer":

                    navIntent = new Intent(getApplicationContext(), Customer.class);
                    startActivity(navIntent);
                    break;
                case "Dealer":

                    // Dealer opens only when the first stored user is not a POS user; otherwise a
                    // snackbar explains the missing permission and nothing starts.
                    if (!users.get(0).isPos) {
                        navIntent = new Intent(getApplicationContext(), Dealer.class);
                        startActivity(navIntent);
                    } else {
                        Snackbar.make(coordinatorLayout, R.string.dealer_no_permission, Snackbar.LENGTH_SHORT).show();
                    }
                    break;
                case "BalanceTransfer":
                    navIntent = new Intent(getApplicationContext(), Transaction.class);
                    startActivity(navIntent);
                    break;
                case "Notification":
                    navIntent = new Intent(getApplicationContext(), Notification.class);
                    startActivity(navIntent);
                    break;
                case "ReviewCustomer":
                    navIntent = new Intent(getApplicationContext(), ReviewCustomer.class);
                    startActivity(navIntent);
                    break;
                case "Settings":
                    navIntent = new Intent(getApplicationContext(), Settings.class);
                    // makeRestartActivityTask builds an intent with NEW_TASK and CLEAR_TASK, so
                    // the target becomes the only activity in the task and back leaves the app
                    // from there.
                    startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
                    finish();
                    break;
                case "About":
                    navIntent = new Intent(getApplicationContext(), About.class);
                    startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
                    finish();
                    break;
                case "Help":
                    navIntent = new Intent(getApplicationContext(), Help.class);
                    startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
                    finish();
                    break;
                case "Terms":
                    navIntent = new Intent(getApplicationContext(), Terms.class);
                    startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
                    finish();
                    break;
                case "Logs":
                    navIntent = new Intent(getApplicationContext(), Logs.class);
                    startActivity(navIntent);
                    break;
            }
        } else {
            switch (activityTo) {
                // Same targets as above, but here every target except Logs clears the task and
                // finishes this screen.
                case "Dashboard":
                    navIntent = new Intent(getApplicationContext(), Dashboard.class);
                    startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
                    finish();
                    break;
                case "Pending Tasks":
                    navIntent = new Intent(getApplicationContext(), PendingTask.class);
                    startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
                    finish();
                    break;
                case "Customer":
                    navIntent = new Intent(getApplicationContext(), Customer.class);
                    startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
                    finish();
                    break;
                case "Dealer":

                    if (!users.get(0).isPos) {
                        navIntent = new Intent(getApplicationContext(), Dealer.class);
                        startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
                        finish();
                    } else {
                        Snackbar.make(coordinatorLayout, R.string.dealer_no_permission, Snackbar.LENGTH_SHORT).show();
                    }
                    break;
                case "BalanceTransfer":
                    navIntent = new Intent(getApplicationContext(), Transaction.class);
                    startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
                    finish();
                    break;
                case "Notification":
                    navIntent = new Intent(getApplicationContext(), Notification.class);
                    startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
                    finish();
                    break;
                case "ReviewCustomer":
                    navIntent = new Intent(getApplicationContext(), ReviewCustomer.class);
                    startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
                    finish();
                    break;
                case "Settings":
                    navIntent = new Intent(getApplicationContext(), Settings.class);
                    startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
                    finish();
                    break;
                case "About":
                    navIntent = new Intent(getApplicationContext(), About.class);
                    startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
                    finish();
                    break;
                case "Help":
                    navIntent = new Intent(getApplicationContext(), Help.class);
                    startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
                    finish();
                    break;
                case "Terms":
                    navIntent = new Intent(getApplicationContext(), Terms.class);
                    startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
                    finish();
                    break;
                // Logs is pushed on top even from these screens, so back returns to the screen
                // that opened it.
                case "Logs":
                    navIntent = new Intent(getApplicationContext(), Logs.class);
                    startActivity(navIntent);
                    break;
            }
        }
        // Runs for every name, including after finish(), so drawerLayout must have been set by
        // initDrawer.
        drawerLayout.closeDrawers();
    }

    /**
     * Each setter replaces any earlier listener of its kind; a screen can hold only one handler
     * per action.
     */
    public void setDownloadHandler(DownloadListener downloadListener) {
        this.downloadHandler = downloadListener;
    }

    public void setSyncHandler(SyncListener syncListener) {
        this.syncHandler = syncListener;
    }

    public void setRefreshHandler(RefreshListener refreshListener) {
        this.refreshHandler = refreshListener;
    }

    public void setFilterHandler(FilterListener filterListener) {
        this.filterHandler = filterListener;
    }

    public void setAutoCompleteHandler(AutoCompleteListener autoCompleteListener) {
        this.autoCompleteHandler = autoCompleteListener;
    }

    public void setListModeHandler(ListModeListener listModeListener) {
        this.listModeHandler = listModeListener;
    }

    public void setMyListHandler(MyListListener myListListener) {
        this.myListHandler = myListListener;
    }

    //Method for menu visibility control
    public void setMenuItemVisible(int actionId, boolean state) {
        //For other options in the list
        if (optionsMenu != null) {
            // Does nothing before onCreateOptionsMenu has stored the menu; the looked-up item is
            // also kept in the menuItem field.
            menuItem = optionsMenu.findItem(actionId);
            menuItem.setVisible(state);
        }
    }

    public void logout() {
        // Only the positive button logs out; cancel just closes the dialog.
        confirmDialog = new MaterialDialog.Builder(this)
                .content(R.string.logout_warning)
                .positiveText(R.string.button_ok)
                .negativeText(R.string.button_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        //Adds the delay
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The session helper clears the signed-in state, then this screen
                                // finishes.
                                session.logout();
                                finish();
                            }
                        }, 100);
                    }
                }).show();
    }

    /**
     * Same confirmation pattern as logout, but the positive path only finishes this activity, with
     * no session change.
     */
    public void exitApp() {
        confirmDialog = new MaterialDialog.Builder(this)
                .content(R.string.exit_warning)
                .positiveText(R.string.button_ok)
                .negativeText(R.string.button_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        //Adds the delay
                        Handler handler = new Handler();
                        // Finishing runs 100 ms later on the main looper, after the dismiss call
                        // has returned.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 100);
                    }
                }).show();
    }

    /**
     * Chooses a full download or an incremental one from the dealer's locally stored ranges. No
     * ranges at all, or only unsynced ones, leads to syncAllRanges. Any synced range leads to
     * syncRangesByDate with the rangeModifiedOn of the last synced element in query order; for
     * example, three synced and zero unsynced uses the third one's date.
     */
    public void syncRanges() {
        if (session.isNetworkAvailable()) {
            String lastRangeModified;

            // Both lookups filter by the DEALERID stored in preferences.
            List<SimRangeDB> syncedRanges = SimRangeDB.findSyncedSubmittedByDealer(preferences.getString("DEALERID", ""));
            List<SimRangeDB> unsyncedRanges = SimRangeDB.findUnsyncedSubmittedByDealer(preferences.getString("DEALERID", ""));

            if (syncedRanges.size() + unsyncedRanges.size() == 0) {
                syncAllRanges();
            } else {
                if (unsyncedRanges.size() > 0) {

                    if (syncedRanges.size() > 0) {

                        // Both arms read the last element, so with a single synced range that is
                        // index 0.
                        if (syncedRanges.size() == 1) {
                            lastRangeModified = syncedRanges.get(syncedRanges.size()-1).rangeModifiedOn;
                        } else {
                            lastRangeModified = syncedRanges.get(syncedRanges.size()-1).rangeModifiedOn;
                        }

                        syncRangesByDate(lastRangeModified);
                    } else {
                        syncAllRanges();
                    }
                } else {
                    // Only synced ranges exist, so the incremental path is taken with the last
                    // one's date.
                    lastRangeModified = syncedRanges.get(syncedRanges.size()-1).rangeModifiedOn;
                    syncRangesByDate(lastRangeModified);
                }
            }
        } else {
            // Offline at call time: the helper shows its network error and no dialog or request
            // starts.
            session.showNetworkError(this);
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then requests ranges changed since
     * rangeDate. Success stores them and calls refreshBalance(true); failure calls
     * refreshBalance(false). In both cases refreshBalance is what dismisses the dialog.
     */
    public void syncRangesByDate(String rangeDate) {
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.syncing_user)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The API expects a "Token " prefix before the stored token value.
        String token = "Token " + preferences.getString("TOKEN", "");

        // Re-creates the API client on each call before session.api is used.
        session.initApi(session.getResourceString(R.string.base_url));

        session.api.getMyRangeByDate(token, rangeDate, new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                // The untyped callback delivers an Object, which is cast to a RangeRecord list; a
                // different response type would raise ClassCastException here.
                handleRanges((List<RangeRecord>) o, response);

            }

            @Override
            public void failure(RetrofitError error) {
                refreshBalance(false);
            }

            // Moves ranges flagged obsolete out of the list, then upserts each remaining one by
            // server id inside one database transaction and deletes the obsolete ids. After the
            // commit it refreshes the balance and reopens the screen.
            void handleRanges(List<RangeRecord> list, Response response) {
                Log.i("User", "Success");

                // Obsolete entries are collected first and removed afterwards, so the index loop
                // never shrinks the list it is walking; remove(Object) drops the first element
                // equal to each one.
                List<RangeRecord> toRemove = new ArrayList<>();
                for(int i=0; i< list.size(); i++) {
                    if (list.get(i).getObsolete()) {
                        toRemove.add(list.get(i));
                    }
                }
                for(int u=0; u< toRemove.size(); u++) {
                    list.remove(toRemove.get(u));
                }

                // All saves and deletes commit together; if anything throws, endTransaction runs
                // without setTransactionSuccessful and the batch is rolled back.
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = 0; i < list.size(); i++) {
                        // Looks up an existing row by Range_ID; executeSingle returns the first
                        // match or null, which decides between updating and inserting.
                        SimRangeDB simRange = new Select().from(SimRangeDB.class).where("Range_ID =? ", list.get(i).getId().toString()).executeSingle();

                        if (simRange != null) {
                            simRange.rangeId = list.get(i).getId();
                            simRange.range = list.get(i).getRange();
                            simRange.rangeDealer = list.get(i).getDealer();
                            simRange.rangeCreatedOn = list.get(i).getCreatedOn();
                            simRange.rangeModifiedOn = list.get(i).getModifiedOn();

                            // For staff users the row also records the user's own userId in
                            // rangeDummyDealer.
                            if (users.get(0).isStaff)
                                simRange.rangeDummyDealer = users.get(0).userId;

                            // Every row written from the server gets the fixed values rangeStatus
                            // 3 and rangeSynced 1; the insert branch below sets the same pair.
                            simRange.rangeStatus = 3;
                            simRange.rangeSynced = 1;
                            simRange.save();
                        } else {
                            SimRangeDB rangeDB = new SimRangeDB();
                            rangeDB.rangeId = list.get(i).getId();
                            rangeDB.range = list.get(i).getRange();
                            rangeDB.rangeDealer = list.get(i).getDealer();
                            rangeDB.rangeCreatedOn = list.get(i).getCreatedOn();
                            rangeDB.rangeModifiedOn = list.get(i).getModifiedOn();

                            if (users.get(0).isStaff)
                                rangeDB.rangeDummyDealer = users.get(0).userId;

                            rangeDB.rangeStatus = 3;
                            rangeDB.rangeSynced = 1;
                            rangeDB.save();
                        }
                    }

                    // Obsolete ranges are deleted by server id in the same transaction as the
                    // upserts.
                    if(toRemove.size() > 0) {
                        for(int r=0; r< toRemove.size(); r++) {
                            SimRangeDB.deleteById(toRemove.get(r).getId().toString());
                        }
                    }

                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                // Runs only after a successful commit; with true, the balance refresh ends by
                // reopening this screen so it shows the new data.
                refreshBalance(true);
            }
        });
    }

    /**
     * Same flow as syncRangesByDate without a date filter: it fetches every range for the token
     * and replaces local rows by server id.
     */
    public void syncAllRanges() {
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.syncing_user)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        String token = "Token " + preferences.getString("TOKEN", "");

        session.initApi(session.getResourceString(R.string.base_url));

        session.api.getMyRange(token, new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                handleRanges((List<RangeRecord>) o, response);

            }

            @Override
            public void failure(RetrofitError error) {
                // Logs the Retrofit message; refreshBalance(false) then closes the progress dialog
                // without restarting the screen.
                AppHelper.logDebug("Error", error.getMessage());
                refreshBalance(false);
            }

            // Same steps as the date-based handler: drop obsolete entries, upsert the rest by
            // Range_ID, delete obsolete ids, commit, then refresh with restart.
            void handleRanges(List<RangeRecord> list, Response response) {

                List<RangeRecord> toRemove = new ArrayList<>();
                for(int i=0; i< list.size(); i++) {
                    if (list.get(i).getObsolete()) {
                       toRemove.add(list.get(i));
                    }
                }
                for(int u=0; u< toRemove.size(); u++) {
                    list.remove(toRemove.get(u));
                }

                // As above, a failure inside the loop rolls back the whole batch because
                // setTransactionSuccessful is never reached.
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = 0; i < list.size(); i++) {
                        SimRangeDB simRange = new Select().from(SimRangeDB.class).where("Range_ID =? ", list.get(i).getId().toString()).executeSingle();

                        if (simRange != null) {
                            simRange.rangeId = list.get(i).getId();
                            simRange.range = list.get(i).getRange();
                            simRange.rangeDealer = list.get(i).getDealer();
                            simRange.rangeCreatedOn = list.get(i).getCreatedOn();
                            simRange.rangeModifiedOn = list.get(i).getModifiedOn();

                            if (users.get(0).isStaff)
                                simRange.rangeDummyDealer = users.get(0).userId;

                            simRange.rangeStatus = 3;
                            simRange.rangeSynced = 1;
                            simRange.save();
                        } else {
                            SimRangeDB rangeDB = new SimRangeDB();
                            rangeDB.rangeId = list.get(i).getId();
                            rangeDB.range = list.get(i).getRange();
                            rangeDB.rangeDealer = list.get(i).getDealer();
                            rangeDB.rangeCreatedOn = list.get(i).getCreatedOn();
                            rangeDB.rangeModifiedOn = list.get(i).getModifiedOn();

                            if (users.get(0).isStaff)
                                rangeDB.rangeDummyDealer = users.get(0).userId;

                            rangeDB.rangeStatus = 3;
                            rangeDB.rangeSynced = 1;
                            rangeDB.save();
                        }
                    }

                    if(toRemove.size() > 0) {
                        for(int r=0; r < toRemove.size(); r++) {
                            SimRangeDB.deleteById(toRemove.get(r).getId().toString());
                        }
                    }

                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                refreshBalance(true);
            }
        });
    }

    /**
     * Fetches the current balance and, on success, writes it to the drawer header and to the
     * signed-in User row. Both outcomes dismiss progressDialog, so a caller must have shown it
     * first. With restart true, the screen named by activityName is reopened and this instance
     * finishes.
     */
    public void refreshBalance(final boolean restart) {

        String token = "Token " + preferences.getString("TOKEN", "");

        session.initApi(session.getResourceString(R.string.base_url));

        session.api.getCurrentBalance(token, new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                handleBalance((Balance) o, response);
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure still closes the dialog and honours restart, so a sync whose ranges were
                // saved still reloads the screen even when the balance call fails.
                progressDialog.dismiss();
                if (restart) {
                    session.openScreen(activityName);
                    finish();
                }
            }

            void handleBalance(Balance balance, Response response) {
                // Looks the header up again because the callback cannot reach initDrawer's locals;
                // this needs the navigation view in the current layout.
                NavigationView navigationView = findViewById(R.id.navigation_view);
                final View headerView = navigationView.getHeaderView(0);

                RobotoTextView tvBalance = headerView.findViewById(R.id.tvBalance);
                tvBalance.setText(balance.getBalance() + "");

                // Matches the Username column against the USERID preference; if no row matches,
                // only the header text changes.
                User user = new Select().from(User.class).where("Username =? ", preferences.getString("USERID", "")).executeSingle();

                if (user != null) {
                    user.mposBalanceActual = balance.getBalance();
                    user.save();
                }

                progressDialog.dismiss();
                // Restart happens only after the dialog is dismissed, so it does not outlive this
                // activity.
                if (restart) {
                    session.openScreen(activityName);
                    finish();
                }
            }
        });
    }

    /**
     * Offered when the drawer sync finds no network: OK starts the SMS balance inquiry, and Cancel
     * only closes the dialog.
     */
    public void showNoInternetDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.network_error)
                .content(R.string.no_internet_body)
                .positiveText(R.string.button_ok)
                .negativeText(R.string.button_cancel)
                .onPositive(this::menuSmsRequest)
                .onNegative(BaseActivity::dismissDialog)
                .show();
    }

    /**
     * Closes the dialog and the drawer, then sends the inquiry to the short code. Without SEND_SMS
     * it asks the helper to request the permission with a rationale string and hands it
     * sendBalanceSms as the callback.
     */
    private void menuSmsRequest(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        drawerLayout.closeDrawers();
        if (!session.hasPermission(Manifest.permission.SEND_SMS))
            session.requestPermission(this, this, Manifest.permission.SEND_SMS, session.getResourceString(R.string.sms_permission), this::sendBalanceSms);
        else {
            sendSms(session.getResourceString(R.string.shortCode),
                    buildBalanceSmsBody());
        }
    }

    /**
     * Same send as the granted branch of menuSmsRequest, in a no-argument form so it can be passed
     * as a callback.
     */
    private void sendBalanceSms() {
        sendSms(
                session.getResourceString(R.string.shortCode),
                buildBalanceSmsBody());
    }

    /**
     * Static and matching SingleButtonCallback's signature, so it can be used as a method
     * reference for a dismiss-only button.
     */
    static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }


    /**
     * Used on the Transaction screen instead of the SMS offer; its single OK button only closes
     * the dialog.
     */
    public void showNetworkErrorDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.network_error)
                .content(R.string.network_error_body)
                .positiveText(R.string.button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();


    }

    // Builds the balance inquiry SMS body
    public String buildBalanceSmsBody() {
        // Reads the first stored user's username, encodes its UTF-8 bytes in Base64 and prefixes
        // "BL ". Base64.DEFAULT appends a newline, so "ab" becomes "BL YWI=\n".
        List<User> users = User.getAllUsers();
        String username = users.get(0).username;
        // The empty array is kept only if getBytes throws; every Java platform is required to
        // support UTF-8.
        byte[] toSend = new byte[0];
        try {
            toSend = username.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String b64 = Base64.encodeToString(toSend, Base64.DEFAULT);
        return "BL" + " " + b64;
    }

    public void sendSms(String phoneNumber, String message) {
        // Math.random() is in [0,1), so Math.ceil gives 1.0 for any nonzero draw and the key is
        // the package name followed by "1.0"; it is logged and attached to the sent intent.
        String key = getApplicationContext().getPackageName() + Math.ceil(Math.random());

        Log.i("TempID", key);

        // Used to identify request
        final Intent sentIntent = new Intent("Sent");
        sentIntent.putExtra("KEY", key);

        final Intent deliveredIntent = new Intent("Delivered");

        // Both use request code 0, but their actions differ, so they are separate PendingIntents;
        // FLAG_CANCEL_CURRENT replaces any earlier one with the same action, so only the latest
        // send's intents are live.
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(this, 0, sentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(this, 0, deliveredIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Registered before sendTextMessage so the sent result cannot arrive first. It handles a
        // single result and unregisters itself in every branch, including default.
        registerReceiver(new BroadcastReceiver() {
            String status;
            String key = sentIntent.getExtras().getString("KEY");
            @Override
            public void onReceive(Context context, Intent intent) {

                // The result code is the one the SMS system sets when it fires the sent
                // PendingIntent.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:

                        // Log result, show message and listen for the reply
                        status = "Successfull";
                        Log.i("SendSMS", "SMS sent");
                        // A successful send shows a snackbar, then starts listening for the short
                        // code's reply before this one-shot receiver removes itself.
                        Snackbar.make(coordinatorLayout, R.string.sms_sent, Snackbar.LENGTH_SHORT).show();

                        // Register receiver for the reply that updates the user balance
                        registerSmsReceiver();
                        context.unregisterReceiver(this);

                        break;

                    // Each failure is only logged; no dialog is shown and no reply receiver is
                    // registered.
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:

                        // Log failure
                        status = "Failed: Generic failure";
                        Log.i("SendSMS", "SMS failed");
                        context.unregisterReceiver(this);
                        break;

                    case SmsManager.RESULT_ERROR_RADIO_OFF:

                        // Log failure
                        status = "Failed: Radio off";
                        Log.i("SendSMS", "Radio is off");
                        context.unregisterReceiver(this);
                        break;

                    case SmsManager.RESULT_ERROR_NULL_PDU:

                        // Log failure
                        status = "Failed: Null PDU";
                        Log.i("SendSMS", "Null PDU");
                        context.unregisterReceiver(this);
                        break;

                    case SmsManager.RESULT_ERROR_NO_SERVICE:

                        // Log failure
                        status = "Failed: No Service";
                        Log.i("SendSMS", "No Service");
                        context.unregisterReceiver(this);
                        break;

                    default:
                        context.unregisterReceiver(this);
                        break;
                }
            }
        }, new IntentFilter("Sent"));

        // One-shot delivery-report listener: it logs the outcome, then unregisters whatever the
        // result code.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.i("SendSMS", "SMS delivered");
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i("SendSMS", "Sms delivery failed");
                        break;
                    default:
                        Log.i("SendSMS", "Cannot generate delivery report");
                        break;
                }
                context.unregisterReceiver(this);
            }
        }, new IntentFilter("Delivered"));

        // Sends a single-part message with no service-centre override; the caller must already
        // hold SEND_SMS.
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(phoneNumber, null, message, sentPendingIntent, deliveredPendingIntent);

    }

    public void registerSmsReceiver() {
        IntentFilter intentFilter;
        intentFilter = new IntentFilter("SmsMessage.intent1.MAIN");

        //registering our receiver
        smsBalanceReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Compares the sender with the short-code resource while ignoring case; other
                // senders are left untouched.
                if (intent.getStringExtra("SENDER").equalsIgnoreCase(getString(R.string.shortCode))) {
                    String message = intent.getStringExtra("GETMSG");

                    // Splits on LF or CRLF, so "0\r\nLow" gives ["0", "Low"].
                    String[] lines = message.split("\\r?\\n");
                    if (lines[0].equals("0")) {
                        //if its zero means failed balance request

                        Toast.makeText(getApplicationContext(), "Balance Inquiry Failed : " + lines[1], Toast.LENGTH_LONG).show();

                    } else {
                        //if its number means it is success and it contains mpos balance
                        if (TextUtils.isDigitsOnly(TextUtils.split(lines[0], ".")[0])) {

                            //Adds the new mpos balance to model
                            User user = new Select().from(User.class).where("Username =? ", preferences.getString("USERID", "")).executeSingle();

                            if (user != null) {
                                user.mposBalanceActual = lines[0];
                                user.save();
                            }
                        } else {
                            // Reply is not a balance

                            Toast.makeText(getApplicationContext(), "Balance Inquiry Failed : " + lines[0], Toast.LENGTH_LONG).show();
                        }
                    }

                    // Reopens this screen by name in a new task, whether or not the reply was a
                    // balance, so the drawer rereads the stored value.
                    AppHelper appHelper = new AppHelper(context);
                    appHelper.startActivityByNameNewTask(activityName);

                }
            }
        };
        // Passing a broadcast permission means only senders holding that app permission can reach
        // this receiver; with no Handler given, onReceive runs on the main thread.
        registerReceiver(smsBalanceReceiver, intentFilter, "com.fenbenor.easysim.permission.SMS_REPLY", null);

    }

    /**
     * Dashboard and Login ask before exiting. Every other screen first does the normal back
     * handling, then screens missing from the list below go to Dashboard, Inquiry goes to Login,
     * and SimRange restarts the task at Dealer. SimRange is not in the list, so it starts
     * Dashboard before the Dealer restart clears the task.
     */
    @Override
    public void onBackPressed() {
        if (activityName.equals("Dashboard") || activityName.equals("Login")) {
            exitApp();
        } else {
            super.onBackPressed();
            if (!(activityName.equals("CustomerDetails") || activityName.equals("Dashboard") || activityName.equals("Login")
                    || activityName.equals("EditCustomer") || activityName.equals("AddImage") || activityName.equals("Inquiry")
                    || activityName.equals("AddDealer") || activityName.equals("EditDealer") || activityName.equals("TransactionHistory")
                    || activityName.equals("Logs") || activityName.equals("UserProfile") || activityName.equals("DealerDetails"))) {
                navIntent = new Intent(getApplicationContext(), Dashboard.class);
                startActivity(navIntent);
                finish();
            }

            if (activityName.equals("Inquiry")) {
                navIntent = new Intent(getApplicationContext(), Login.class);
                startActivity(navIntent);
                finish();
            }

            if (activityName.equals("SimRange")) {
                navIntent = new Intent(getApplicationContext(), Dealer.class);
                startActivity(Intent.makeRestartActivityTask(navIntent.getComponent()));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The field keeps its value after unregistering, so a later pause calls
            // unregisterReceiver again; the resulting IllegalArgumentException is caught and only
            // printed.
            if (smsBalanceReceiver != null) {
                unregisterReceiver(smsBalanceReceiver);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when the download action is tapped, which onCreateOptionsMenu shows only on
     * CustomerDetails.
     */
    public interface DownloadListener {
        void onDownloadRequested();
    }

    /**
     * Called when the sync action is tapped; the drawer header's own sync row uses syncRanges
     * instead.
     */
    public interface SyncListener {
        void onSyncRequested();
    }

    /**
     * Called when the refresh action is tapped, which onCreateOptionsMenu shows on AddCustomer.
     */
    public interface RefreshListener {
        void onRefreshRequested();
    }

    /**
     * Shown and hidden are called in pairs as the filter and cancel icons swap in the action bar.
     */
    public interface FilterListener {
        void onFilterShown();
        void onFilterHidden();
    }

    /**
     * Called when the autocomplete action is tapped; the icon does not change.
     */
    public interface AutoCompleteListener {
        void onAutoCompleteRequested();
    }

    /**
     * Told which list is active after each my-list or all-list tap, except on Logs and Dashboard.
     */
    public interface ListModeListener {
        void onMyListSelected();
        void onAllListSelected();
    }

    /**
     * Used only on Logs and Dashboard, where my-list is a plain action rather than a mode switch.
     */
    public interface MyListListener {
        void onMyListRequested();
    }

}
