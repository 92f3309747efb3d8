/*
 * Shows the Up arrow on the support action bar and finishes the screen when it is tapped. A
 * subclass that overrides onCreate must call super so that setupActionBar runs.
 */
package xin.sparkle.wechatlite.common.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base screen whose action bar shows Up; Up finishes the screen.
 */
public class SupportBackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate so that the support action bar already exists. The bar is
        // null when the theme has none, which is why setupActionBar checks for it.
        setupActionBar();
    }

    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow reports the platform id android.R.id.home. Returning true stops any other
        // handler from also acting on it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
