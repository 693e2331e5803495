/*
 * Screen that lists devices and lets the user pick a media renderer for casting. The list comes
 * from the adapter owned by BrowserActivity, and the chosen device is stored back there with
 * setSelectedDevice, so this screen keeps no selection of its own. It checks that stored selection
 * in the single-choice list in three places: when the adapter reports a change, when the user
 * picks a device that can't play, and in onResume. If the launching intent carries a videoUrl
 * extra, a play button casts that URL to the selected device and closes the screen. A Flurry
 * analytics session is kept open between onStart and onStop.
 */
package com.beldalor.yttv;

import android.app.ListActivity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class DevicesActivity extends ListActivity implements View.OnClickListener {

    /**
     * Read again from the intent on every onResume, and null when the intent has no videoUrl
     * extra.
     */
    private String videoUrl;

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play_button:
                    // Cast 
                    if (BrowserActivity.getInstance().getSelectedDevice() == null) {
                        // Without a selected device the screen stays open so the user can still
                        // choose one.
                        Toast.makeText(this, getResources().getString(R.string.please_select), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // If no URL was passed, the screen just closes without casting.
                    if (videoUrl != null) {
                        BrowserActivity.getInstance().castVideo(videoUrl);
                    }
                    finish();
                    break;
            }
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy only when it still points at this object, so an
     * older screen being destroyed never clears a newer one.
     */
    private static DevicesActivity instance = null;
    private DataSetObserver observer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_devices);

        instance = this;

        // Should not happen, just in case
        final ArrayAdapter<DeviceHolder> adapter = BrowserActivity.getInstance().getDeviceAdapter();
        if (adapter == null) {
            finish();
        }

        setListAdapter(adapter);

        // Should not happen, just in case
        final ListView listView = getListView();
        if (listView == null) {
            finish();
        }

        listView.setItemsCanFocus(false);
        // Single choice mode lets setItemChecked mark exactly one row as the current device.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Shown in place of the list while the adapter has no devices.
        listView.setEmptyView(findViewById(R.id.empty_control));

        // Discovery can add or remove devices at any time, which changes row positions. The
        // observer therefore searches for the selected device again and re-checks its row.
        observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                if (BrowserActivity.getInstance().getSelectedDevice() != null) {

                    for (int i = 0; i < adapter.getCount(); i++) {
                        DeviceHolder holder = (DeviceHolder) getListAdapter().getItem(i);
                        if (holder != null && holder.equals(BrowserActivity.getInstance().getSelectedDevice())) {
                            listView.setItemChecked(i, true);
                            break;
                        }
                    }
                }
            }
        };
        adapter.registerDataSetObserver(observer);

        findViewById(R.id.play_button).setOnClickListener(this);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        DeviceHolder holder = (DeviceHolder) getListAdapter().getItem(position);

        // Only devices whose UPnP device type is MediaRenderer can become the selected device.
        if (holder.getDevice().getType().getType().equals("MediaRenderer")) {
            BrowserActivity.getInstance().setSelectedDevice(holder);
        } else {
            // Undoes the check the list applied on click. The next lines restore the check on the
            // previous selection, if there is one.
            getListView().setItemChecked(position, false);
            Toast.makeText(this, holder.toString() + getResources().getString(R.string.cant_play), Toast.LENGTH_SHORT).show();
            
            if (BrowserActivity.getInstance().getSelectedDevice() != null) {
                for (int i = 0; i < getListAdapter().getCount(); i++) {
                    DeviceHolder oldholder = (DeviceHolder) getListAdapter().getItem(i);
                    
                    if (oldholder.equals(BrowserActivity.getInstance().getSelectedDevice())) {
                        getListView().setItemChecked(i, true);
                        return;
                    }
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Read here rather than in onCreate, so the play button's visibility follows the current
        // intent each time the screen returns.
        videoUrl = getIntent().getStringExtra("videoUrl");
        findViewById(R.id.play_button).setVisibility(videoUrl != null ? View.VISIBLE : View.GONE);
        final ArrayAdapter<DeviceHolder> adapter = BrowserActivity.getInstance().getDeviceAdapter();

        if (BrowserActivity.getInstance().getSelectedDevice() != null) {
            for (int i = 0; i < adapter.getCount(); i++) {

                DeviceHolder holder = (DeviceHolder) getListAdapter().getItem(i);
                if (holder.equals(BrowserActivity.getInstance().getSelectedDevice())) {
                    getListView().setItemChecked(i, true);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter outlives this screen, so the observer must be removed to stop callbacks to a
        // destroyed activity.
        getListAdapter().unregisterDataSetObserver(observer);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the analytics session, which onStop ends.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
