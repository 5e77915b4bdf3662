package com.dorvivel.Modern.Tv.Stand;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the gallery screens. onCreate applies the screen's detail style, calls its
 * setContentView() hook, sets up the toolbar and offers Up when the parent is reachable.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether a screen's parent is reachable: only while the app runs under the given theme.
     */
    public static class AndromoHelper {
        public boolean isParentReachable(Activity activity, String theme) {
            return theme.equals(activity.getString(R.string.app_theme));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTheme().applyStyle(getDetailOverridesResId(), true);
        super.onCreate(savedInstanceState);
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    /**
     * Up opens the first parent class in getParentClassNamesArray() that the app declares, and
     * closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        for (String className : getParentClassNamesArray()) {
            ComponentName parent = new ComponentName(this, className);
            try {
                getPackageManager().getActivityInfo(parent, 0);
                startActivity(new Intent().setComponent(parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            } catch (PackageManager.NameNotFoundException notDeclared) {
                // Try the next name.
            }
        }
        finish();
        return true;
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called when a delayed ad load comes (AdBanner, after an interstitial is over).
     */
    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();
}
