/*
 * Shows the logged-in dealer's profile: name, balances, commissions, contact details, rate and
 * join date from the first stored dealer record. It also lists that dealer's synced, submitted SIM
 * ranges, one per line, and totals how many SIM numbers they cover. The views must be bound before
 * any text is set, and the dealer lookup must find at least one record.
 */
package com.fenbenor.easysim;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.SimRangeDB;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

public class DealerDetails extends BaseActivity {
    @Bind(R.id.tvName)
    RobotoTextView tvName;
    @Bind(R.id.llAmount)
    LinearLayout llAmount;
    @Bind(R.id.tvMposBalance)
    RobotoTextView tvMposBalance;
    @Bind(R.id.tvMinimumBalance)
    RobotoTextView tvMinimumBalance;
    @Bind(R.id.tvNtcCommission)
    RobotoTextView tvNtcCommission;
    @Bind(R.id.tvNcellCommission)
    RobotoTextView tvNcellCommission;
    @Bind(R.id.tvEmail)
    RobotoTextView tvEmail;
    @Bind(R.id.tvMobile)
    RobotoTextView tvMobile;
    @Bind(R.id.tvAddress)
    RobotoTextView tvAddress;
    @Bind(R.id.tvRate)
    RobotoTextView tvRate;
    @Bind(R.id.tvDateJoined)
    RobotoTextView tvDateJoined;
    @Bind(R.id.tvSimRange)
    RobotoTextView tvSimRange;
    @Bind(R.id.svContainer)
    ScrollView svContainer;
    @Bind(R.id.etFilter)
    MaterialEditText etFilter;
    @Bind(R.id.llAppBar)
    LinearLayout llAppBar;
    @Bind(R.id.flContainer)
    FrameLayout flContainer;
    @Bind(R.id.coorMain)
    CoordinatorLayout coorMain;
    @Bind(R.id.navigation_view)
    NavigationView navigationView;
    @Bind(R.id.dlMain)
    DrawerLayout dlMain;
    @Bind(R.id.tvSimCount)
    RobotoTextView tvSimCount;
    /**
     * Both lists are read only at index 0 or by iteration; dealers comes from the username stored
     * in AppSettings.
     */
    List<DealerForm> dealers;
    List<SimRangeDB> simRanges;
    AppHelper helper;
    /**
     * simRangeText and simCount are built up across the loop in onCreate, and each starts empty or
     * zero for the sum.
     */
    String simRangeText = "";
    Integer simCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper uses the application context here, unlike CustomerDetails, which passes the
        // activity.
        helper = new AppHelper(getApplicationContext());
        helper.applyLanguage(getBaseContext());
        setContentView(R.layout.dealer_details);
        initDrawer();
        ButterKnife.bind(this);
        dealers = DealerForm.findByUsername(AppSettings.getDealerUsername());
        // The ranges are looked up by the first dealer's id as a string, so an empty dealers list
        // throws before this point.
        simRanges = SimRangeDB.findSyncedSubmittedByDealer(dealers.get(0).dealerId.toString());
        // Each range is stored as "start-end"
        for (int i = 0; i < simRanges.size(); i++) {
            // Every range except the last gets a trailing newline, so the text has no blank line
            // at the end.
            if (i < simRanges.size() - 1) {
                String[] range = simRanges.get(i).range.split("-");
                // The count is inclusive. For example, "100-105" gives 105-100=5, and adding 1
                // makes 6 numbers. Math.abs makes a reversed range such as "105-100" count the
                // same. The long difference goes through a string into parseInt, which throws when
                // it exceeds the int range.
                Integer count = Math.abs(Integer.parseInt(Long.valueOf(Long.parseLong(range[1]) - Long.parseLong(range[0])).toString()));
                simCount = simCount + count + 1;
                simRangeText += simRanges.get(i).range + "\n";
            } else {
                String[] range = simRanges.get(i).range.split("-");
                Integer count = Math.abs(Integer.parseInt(Long.valueOf(Long.parseLong(range[1]) - Long.parseLong(range[0])).toString()));
                simCount = simCount + count + 1;
                simRangeText += simRanges.get(i).range;

            }
        }
        // With no ranges the text becomes "-" and the count is 0.
        if (simRangeText.length() == 0) {
            simRangeText = "-";
            simCount = 0;
        }
        // The first name and last name are joined with one space; the numeric fields are turned
        // into text by appending "".
        tvName.setText(dealers.get(0).dealerFirstName+" "+dealers.get(0).dealerLastName);
        tvMposBalance.setText(dealers.get(0).dealerMposBalanceActual);
        tvMinimumBalance.setText(dealers.get(0).dealerMinimumBalance + "");
        tvNtcCommission.setText(dealers.get(0).dealerNtcCommission);
        tvNcellCommission.setText(dealers.get(0).dealerNcellCommission);
        tvEmail.setText(dealers.get(0).dealerEmail);
        tvMobile.setText(dealers.get(0).dealerMobile + "");
        tvAddress.setText(dealers.get(0).dealerAddress);
        tvRate.setText(dealers.get(0).dealerRate + "");
        tvDateJoined.setText(dealers.get(0).dealerJoinedOn);
        // Shows "-" when the dealer has no synced ranges, and the newline-separated list
        // otherwise.
        tvSimRange.setText(simRangeText);
        tvSimCount.setText(simCount + "");
    }
}
