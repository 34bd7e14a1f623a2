package com.dalsatec.preferences;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.dalsatec.anglemeterpro.R;

import java.util.List;

/**
 * The settings list the drawer opens: one header per settings screen, each starting that screen
 * (ActivityPreferencesGeneral, ActivityPreferencesLaser) through the intent it carries.
 */
public class ActivityPreferences extends AppCompatPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    /**
     * Single pane everywhere: the headers hold intents, not fragments, and a two-pane layout would
     * look for a fragment header to show first.
     */
    @Override
    public boolean onIsMultiPane() {
        return false;
    }

    /**
     * No header names a fragment, so none may be loaded here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
