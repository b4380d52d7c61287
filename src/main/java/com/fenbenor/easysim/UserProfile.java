/*
 * Activity showing the profile of the first stored user. Contact details, balances and commissions
 * come straight from that record. The SIM section is built from the synced, submitted SIM ranges
 * for the dealer id in preferences: the ranges are deduplicated, joined one per line, and summed
 * into a SIM count.
 */
package com.fenbenor.easysim;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenbenor.easysim.databaseModels.SimRangeDB;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.fonts.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

public class UserProfile extends BaseActivity {


    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.collapsingToolbar) CollapsingToolbarLayout collapsingToolbar;
    @Bind(R.id.appBarLayout) AppBarLayout appBarLayout;

    @Bind(R.id.tvMposBalance)RobotoTextView tvMposBalance;
    @Bind(R.id.tvMinimumBalance)RobotoTextView tvMinimumBalance;
    @Bind(R.id.tvNtcCommission)RobotoTextView tvNtcCommission;
    @Bind(R.id.tvNcellCommission)RobotoTextView tvNcellCommission;

    @Bind(R.id.tvEmail)RobotoTextView tvEmail;
    @Bind(R.id.tvMobile)RobotoTextView tvMobile;
    @Bind(R.id.tvAddress)RobotoTextView tvAddress;
    @Bind(R.id.tvRate)RobotoTextView tvRate;
    @Bind(R.id.tvDateJoined)RobotoTextView tvDateJoined;
    @Bind(R.id.tvSimRange)RobotoTextView tvSimRange;
    @Bind(R.id.tvSimCount)RobotoTextView tvSimCount;

    List<User> userList;
    List<SimRangeDB> simRanges;
    /**
     * Range strings as read from the database, then the same strings with duplicates dropped and
     * the first occurrence kept.
     */
    List<String> rawRanges = new ArrayList<>();
    List<String> uniqueRanges = new ArrayList<>();

    AppHelper appHelper;

    /**
     * Accumulators filled while walking the unique ranges.
     */
    String rangeSummary ="";
    Integer simCount=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appHelper=new AppHelper(getApplicationContext());
        appHelper.applyLanguage(getBaseContext());
        setContentView(R.layout.user_profile);
        initDrawer();
        ButterKnife.bind(this);


        userList = User.getAllUsers();
        // Only the first user row is used, and an empty user table throws here; staff users read
        // their ranges through the dummy-dealer query.
        if(userList.get(0).isStaff==true)
        {


            simRanges = SimRangeDB.findSyncedSubmittedByDummyDealer(preferences.getString("DEALERID",""));

        }
        else
        {
            simRanges = SimRangeDB.findSyncedSubmittedByDealer(preferences.getString("DEALERID",""));
        }
        for ( int i= 0; i<simRanges.size(); i++ )
        {
            rawRanges.add(simRanges.get(i).range);
        }
        // contains keeps only the first occurrence of each range, so the order of first appearance
        // is preserved.
        for ( int i = 0 ; i< rawRanges.size()  ; i++ ) {
            if ( !uniqueRanges.contains(rawRanges.get(i)) )
                uniqueRanges.add(rawRanges.get(i));
        }

        // Each range is "start-end", and its size is |end - start| + 1; for example "100-109"
        // gives 9 + 1 = 10, and "109-100" also gives 10. Every range except the last gets a
        // trailing newline.
        for( int i= 0 ; i< uniqueRanges.size(); i++ )
        {
            if(i< uniqueRanges.size()-1) {
                String[] temp = uniqueRanges.get(i).split("-");
                // A string without "-" throws ArrayIndexOutOfBoundsException, non-numeric parts
                // make Long.parseLong throw, and a difference beyond int range makes
                // Integer.parseInt throw NumberFormatException.
                String count = String.valueOf(Long.parseLong(temp[1]) - Long.parseLong(temp[0]));
                simCount = simCount + (Math.abs(Integer.parseInt(count))+1);
                rangeSummary=rangeSummary+uniqueRanges.get(i)+"\n";
            }
            else
            {

                String[] temp = uniqueRanges.get(i).split("-");
                String count = String.valueOf(Long.parseLong(temp[1]) - Long.parseLong(temp[0]));
                simCount=simCount+ (Math.abs(Integer.parseInt(count))+1);
                rangeSummary=rangeSummary+uniqueRanges.get(i);
            }

        }
        // With no ranges, the summary shows "-" and the count shows 0.
        if(rangeSummary.length()==0)
        {
            rangeSummary="-";
            simCount=0;
        }

        collapsingToolbar.setTitle(userList.get(0).firstName+" "+userList.get(0).lastName);
        tvMposBalance.setText(userList.get(0).mposBalanceActual);
        // Appending "" passes a String to setText, so a numeric value is shown as text and not
        // looked up as a resource id.
        tvMinimumBalance.setText(userList.get(0).minimumBalance+"");
        tvNtcCommission.setText(userList.get(0).ntcCommission);
        tvNcellCommission.setText(userList.get(0).ncellCommission);

        tvEmail.setText(userList.get(0).email);
        tvMobile.setText(userList.get(0).phone+"");
        tvAddress.setText(userList.get(0).address);
        tvRate.setText(userList.get(0).rate+"");
        tvDateJoined.setText(userList.get(0).dateJoined);
        tvSimRange.setText(rangeSummary);
        tvSimCount.setText(simCount+"");


    }
}
