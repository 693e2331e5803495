/*
 * Launcher activity that shows an HTML5WebView opened at START_PAGE, starts UPnP discovery through
 * an UpnpController and collects the devices found into an adapter that the device list screen
 * reads through the static instance. A video reaching castVideo is sent to the selected device;
 * with none selected, DevicesActivity opens with the URL as its videoUrl extra. Discovery
 * callbacks and errors are posted with runOnUiThread before they touch the adapter or show a
 * toast.
 */
package com.beldalor.yttv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import org.jupnp.model.meta.Device;

/**
 * The launcher: browses video pages and casts their videos to the selected device.
 */
public class BrowserActivity extends Activity implements ControllerListener {
    static final String START_PAGE = "https://m.youtube.com/";
    static final int MENU_DEVICES = Menu.FIRST;
    static final int MENU_STOP = Menu.FIRST + 1;

    /**
     * Set in onCreate and cleared nowhere here, so getInstance returns the most recently created
     * activity, or null before the first onCreate.
     */
    private static BrowserActivity instance = null;

    public boolean debugLogging = false;
    /** The video's length in seconds, as the page's stream URL gives it */
    String mediaDuration;
    HTML5WebView webView;
    UpnpController controller;
    private ArrayAdapter<DeviceHolder> deviceAdapter;
    private DeviceHolder selectedDevice;

    public static BrowserActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Uses the single-choice row layout so the device list can mark one device as checked;
        // entries are DeviceHolders, whose equality compares UDNs.
        deviceAdapter = new ArrayAdapter<DeviceHolder>(this, android.R.layout.simple_list_item_single_choice);

        webView = new HTML5WebView(this);
        setContentView(webView.getLayout());

        // This activity is handed to the controller as its ControllerListener, so found and lost
        // devices come back through onDeviceAdded and onDeviceRemoved; discovery starts before the
        // start page loads.
        controller = new UpnpController(this, this, false);
        controller.startDiscovery();
        webView.loadUrl(START_PAGE);
    }

    @Override
    protected void onDestroy() {
        // The controller is shut down before super.onDestroy; the tests expect leaving to unbind
        // its service connections and drop the restream connection.
        controller.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a full-screen view, then walks the page history, and leaves the
        // activity only when neither applies.
        if (webView.isCustomViewShowing()) {
            webView.hideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DEVICES, Menu.NONE, R.string.menu_devices);
        menu.add(Menu.NONE, MENU_STOP, Menu.NONE, R.string.menu_stop);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DEVICES:
                // A fresh search is sent before the list opens, so devices can appear or refresh
                // while it shows.
                controller.search();
                startActivity(new Intent(this, DevicesActivity.class));
                return true;
            case MENU_STOP:
                controller.stop();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public ArrayAdapter<DeviceHolder> getDeviceAdapter() {
        return deviceAdapter;
    }

    public DeviceHolder getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(DeviceHolder device) {
        selectedDevice = device;
    }

    /**
     * With a device selected, the URL and the page title are set on the controller before
     * handleDevice sends them to that device; otherwise the device list opens with the URL so the
     * user can pick a target and play from there.
     */
    public void castVideo(String url) {
        if (selectedDevice != null) {
            controller.setMedia(url, webView.getTitle());
            controller.handleDevice(selectedDevice.getDevice());
        } else {
            startActivity(new Intent(this, DevicesActivity.class).putExtra("videoUrl", url));
        }
    }

    @Override
    public void onDeviceAdded(final Device device) {
        runOnUiThread(new Runnable() {
            public void run() {
                DeviceHolder holder = new DeviceHolder(device);
                // getPosition relies on DeviceHolder.equals, so a device already listed under the
                // same UDN is not added twice.
                if (deviceAdapter.getPosition(holder) < 0) {
                    deviceAdapter.add(holder);
                }
            }
        });
    }

    @Override
    public void onDeviceRemoved(final Device device) {
        runOnUiThread(new Runnable() {
            public void run() {
                // A new holder for the same device equals the listed one by UDN, so remove finds
                // it without the original holder being kept.
                deviceAdapter.remove(new DeviceHolder(device));
            }
        });
    }

    @Override
    public void showError(final String msg) {
        // Toasts need the UI thread, so the message is posted there from whatever thread reported
        // it.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(BrowserActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
