/*
 * Shows the splash screen, prepares session state and then routes to the next screen. onCreate
 * copies the first stored User's staff flag and id into AppSettings. It then runs a one-time wipe
 * of session preferences and local tables keyed on a marker preference, sets the locale from
 * LANGUAGE and shows a fixed version string. A background thread waits 2.5 seconds and starts
 * Dashboard if a TOKEN preference exists, otherwise Login. onPause finishes this activity once the
 * next one covers it.
 */
package com.fenbenor.easysim;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.databaseModels.Agent;
import com.fenbenor.easysim.databaseModels.AgentTypeDB;
import com.fenbenor.easysim.databaseModels.CurrentPage;
import com.fenbenor.easysim.databaseModels.CustomerStatus;
import com.fenbenor.easysim.databaseModels.DealerForm;
import com.fenbenor.easysim.databaseModels.District;
import com.fenbenor.easysim.databaseModels.Form;
import com.fenbenor.easysim.databaseModels.IdType;
import com.fenbenor.easysim.databaseModels.MposAction;
import com.fenbenor.easysim.databaseModels.MposState;
import com.fenbenor.easysim.databaseModels.NotificationDB;
import com.fenbenor.easysim.databaseModels.SimRangeDB;
import com.fenbenor.easysim.databaseModels.Statistics;
import com.fenbenor.easysim.databaseModels.Telecom;
import com.fenbenor.easysim.databaseModels.TransactionDB;
import com.fenbenor.easysim.databaseModels.User;
import com.fenbenor.easysim.databaseModels.VM;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.fenbenor.easysim.mpos.transactionList.LogDB;

import java.util.List;
import java.util.Locale;

public class Splash extends AppCompatActivity {
    AppHelper session;
    @Bind(R.id.tvAppVersion)
    RobotoTextView tvAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.primaryColorDark));
        }

        session = new AppHelper(getApplicationContext());
        SharedPreferences preferences = session.getPreferences();
        // userList is a raw List, so its first element is cast to User; with no users, AppSettings
        // is left untouched.
        List userList = User.getAllUsers();

        if (userList.size() >0){
            AppSettings.setDebugMode(((User)userList.get(0)).isStaff);
            AppSettings.setSessionId(((User)userList.get(0)).userId+ "");
        }
  /*
   * Drop old force-logout flags; without NEWFORCELOGOUT7, clear the
   * session and all local tables once
   */
        if (preferences.contains("NEWFORCELOGOUT5")){
            SharedPreferences.Editor editor = session.getPreferences().edit();
            editor.remove("NEWFORCELOGOUT5");
            editor.apply();
        }
        if (preferences.contains("NEWFORCELOGOUT6")){
            SharedPreferences.Editor editor = session.getPreferences().edit();
            editor.remove("NEWFORCELOGOUT6");
            editor.apply();
        }
        if (!preferences.contains("NEWFORCELOGOUT7")){
            SharedPreferences.Editor editor = session.getPreferences().edit();
            editor.remove("TOKEN");
            editor.remove("USERID");
            editor.remove("DEALERID");
            editor.remove("FULLNAME");
            editor.remove("EMAIL");
            editor.remove("TELECOM");
            editor.remove("CUSTOMERTYPE");
            editor.remove("DISTRICT");
            editor.remove("IDTYPE");
            editor.remove("VDCMUNI");
            editor.remove("COUNT");
            editor.remove("REGISTERED");
            editor.apply();
            Form.deleteAll();
            User.deleteAll();
            CustomerStatus.deleteAll();
            District.deleteAll();
            IdType.deleteAll();
            Telecom.deleteAll();
            Statistics.deleteAll();
            VM.deleteAll();
            DealerForm.deleteAll();
            SimRangeDB.deleteAll();
            CurrentPage.deleteAll();

            TransactionDB.deleteAll();
            // Notifications go through deleteUnpushed rather than deleteAll, unlike the other
            // tables.
            NotificationDB.deleteUnpushed();
            Agent.deleteAll();
            AgentTypeDB.deleteAll();
            MposState.deleteAll();
            LogDB.deleteAll();
            MposAction.deleteAll();
            // The marker is written through the same editor after the earlier apply and applied
            // again, so later launches skip the wipe. Because TOKEN was removed, this launch finds
            // no TOKEN and starts Login.
            editor.putString("NEWFORCELOGOUT7", "true");
            editor.apply();

        }

        // NEPALI maps to language ne with country NP, and ENGLISH to en with no country; any other
        // value keeps the device's default locale.
        if (preferences.getString("LANGUAGE","").equals("NEPALI")){
            setLocale("ne", "NP");
        }
        else if (preferences.getString("LANGUAGE","").equals("ENGLISH")){
            setLocale("en", "");
        }



        tvAppVersion.setText("v" + "1.4.0");

        // The delay runs off the main thread so the splash stays drawn. The routing sits in
        // finally, so an interrupted sleep still moves on to the next screen.
        Thread welcomeThread = new Thread() {

            @Override
            public void run() {
                try {
                    sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (session.getPreferences().contains("TOKEN")) {
                        session.startActivityByName("Dashboard");
                    } else {
                        session.startActivityByName("Login");
                    }
                }
            }
        };
        welcomeThread.start();
    }


    /**
     * Finishing on pause removes the splash from the back stack once another activity covers it,
     * so Back does not return here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
    /**
     * Sets the JVM default locale and pushes a fresh Configuration holding only that locale into
     * the base context's resources; passing null keeps the current display metrics.
     */
    public void setLocale(String lang, String country) {
        Locale myLocale = new Locale(lang, country);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        Splash.this.getBaseContext().getResources().updateConfiguration(config, null);
    }
}
