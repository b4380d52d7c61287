/*
 * Lets the user pick English or Nepali and stores the choice under the LANGUAGE preference.
 * onCreate applies the current language, builds the drawer screen and checks the radio button that
 * matches the stored value. save maps the checked button's position to a language name. If that
 * name differs from the stored one, save stores it, applies it and restarts at Dashboard.
 */
package com.fenbenor.easysim;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import carbon.widget.Button;

public class Settings extends BaseActivity {
    @Bind(R.id.rbNep)
    RadioButton rbNep;
    @Bind(R.id.rbEng)
    RadioButton rbEng;
    @Bind(R.id.rgLanguage)
    RadioGroup rgLanguage;
    @Bind(R.id.btnSave)
    Button btnSave;
    SharedPreferences prefs;

    AppHelper appHelper;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appHelper = new AppHelper(getApplicationContext());
        appHelper.applyLanguage(getBaseContext());
        setContentView(R.layout.settings);
        initDrawer();
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.primaryColorDark));
        }

        prefs = appHelper.getPreferences();
        String lang = prefs.getString("LANGUAGE", "");
        // Only the exact values NEPALI and ENGLISH check a button; a missing or other value leaves
        // the group as the layout sets it.
        switch (lang) {
            case "NEPALI":
                rbNep.setChecked(true);
                break;
            case "ENGLISH":
                rbEng.setChecked(true);
                break;
        }
    }



    @OnClick(R.id.btnSave)
    public void save() {
        String previousLang = prefs.getString("LANGUAGE", "");
        // The language comes from the checked button's position in rgLanguage, not its id, so
        // index 0 means ENGLISH and 1 means NEPALI. Reordering the buttons in the layout would
        // swap the two, and any other index leaves language null.
        int index = rgLanguage.indexOfChild(findViewById(rgLanguage.getCheckedRadioButtonId()));
        AppHelper.logDebug("Selected", index+"");
        String language = null;
        if (index == 0) {
            language = "ENGLISH";
        } else if (index ==1) {
            language = "NEPALI";
        }
        AppHelper.logDebug("Selected", language+"");

        SharedPreferences.Editor editor = prefs.edit();
        assert language != null;
        // Only a changed language is saved and applied. The app then restarts at Dashboard and
        // this screen finishes, so screens are rebuilt in the new locale. Choosing the same
        // language, or none, does nothing.
        if(language != null && !language.equals(previousLang)) {
            editor.putString("LANGUAGE", language);
            editor.apply();
            AppHelper.logDebug("Language", prefs.getString("LANGUAGE", ""));
            appHelper.applyLanguage(getBaseContext());
            startActivity(new Intent(getApplicationContext(), Dashboard.class));
            finish();
        }
    }
}
