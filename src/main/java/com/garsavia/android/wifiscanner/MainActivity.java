/*
 * Hosts the app's screens in the activity's content area: HomeFragment on first creation,
 * MessagesAllFragment pushed from the options menu, and SettingsActivity started as a separate
 * activity.
 */
package com.garsavia.android.wifiscanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.garsavia.android.wifiscanner.fragments.HomeFragment;
import com.garsavia.android.wifiscanner.fragments.MessagesAllFragment;

/**
 * Launcher: shows the scan list, with menu items for the Messages screen and the settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation; after a recreation the fragment manager restores the fragment
        // that was showing, and replacing it here would throw that restored one away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomeFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_messages) {
            // Kept on the back stack so that pressing back returns to the HomeFragment list.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MessagesAllFragment())
                    .addToBackStack(null)
                    .commit();
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        // Any other menu item is left to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
