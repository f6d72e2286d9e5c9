/*
 * Builds the start list from the class names in R.array.activity_000_classes. onCreate asks
 * PackageManager for each activity's manifest label and falls back to the raw class name when the
 * activity is not found. Labels keep the array order, so a tapped position indexes straight back
 * into the array to build an explicit intent, which IntentLauncher starts. The base class's
 * onCreate sets the layout and action bar before the list is filled.
 */
package com.mivorio.dev542273.app638084;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen ("activity 000"): lists the galleries named in activity_000_classes by their
 * manifest labels, and a tap opens that gallery.
 */
public class HomeActivity extends MivorioActivity implements AdapterView.OnItemClickListener {

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Home gets no up arrow, because the base onCreate passes this value to
        // setDisplayHomeAsUpEnabled.
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.home_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<CharSequence> labels = new ArrayList<CharSequence>();
        PackageManager packageManager = getPackageManager();
        // The array is read again on each tap from the same resource, so list positions and class
        // names stay aligned.
        for (String className : getParentClassNamesArray()) {
            try {
                // ComponentName(this, className) looks the class up inside this app's own package.
                labels.add(packageManager.getActivityInfo(new ComponentName(this, className), 0).loadLabel(packageManager));
            } catch (PackageManager.NameNotFoundException e) {
                // Still adds one entry per array item, so positions never shift against the class
                // names.
                labels.add(className);
            }
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IntentLauncher.launch(this, new Intent().setClassName(this, getParentClassNamesArray()[position]));
    }
}
