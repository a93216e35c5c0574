/*
 * Each instance hosts one BestFragment in its content area. A page handed over by show(Context) is
 * used once; otherwise the class named in the manifest is built. Live instances are tracked for
 * finishAll, and back and up are both offered to the fragment first.
 */
package com.ixvoro.android.kit.view;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 承载BestFragment的页面。页面实例经Intent中的键从REGISTRY取得，没有时用清单meta-data "fragment"指定的类。
 */
public class BestActivity extends AppCompatActivity {

    static final String EXTRA_FRAGMENT = "fragment";
    static final Map<String, BestFragment> REGISTRY = new HashMap<>();
    /**
     * Holds every created instance until onDestroy removes it; BestFragment.finishAll finishes
     * each one.
     */
    static final List<BestActivity> ACTIVITIES = new ArrayList<>();

    private BestFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removing the entry means each handed-over instance is used only once; an intent without
        // the extra looks up null and falls through.
        BestFragment page = REGISTRY.remove(getIntent().getStringExtra(EXTRA_FRAGMENT));
        if (page == null) {
            page = newFragment();
        }
        // Runs before super.onCreate, so a theme the page sets is in place before any view is
        // built.
        page.onApplyTheme(this);
        super.onCreate(savedInstanceState);
        ACTIVITIES.add(this);
        if (getSupportActionBar() != null) {
            // The up arrow arrives as android.R.id.home, which onOptionsItemSelected routes to the
            // same back handling.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            // On first creation the page is added into the content view; after recreation the
            // fragment manager has already restored the fragment, so that one is kept.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        } else {
            page = (BestFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        fragment = page;
    }

    private BestFragment newFragment() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            // Missing meta-data, or a class that can't be loaded or instantiated, ends in
            // IllegalStateException.
            return (BestFragment) Class.forName(info.metaData.getString(EXTRA_FRAGMENT)).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("No fragment for " + getComponentName(), e);
        }
    }

    @Override
    public void onBackPressed() {
        if (!fragment.onBackPressed()) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        ACTIVITIES.remove(this);
        super.onDestroy();
    }

}
