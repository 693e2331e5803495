/*
 * launch() creates every declared service and registers its binder with the shadow application
 * before it sets up the launcher activity, so a bindService made while the activity is created is
 * answered with that live service. The static services list links launch() to start(). start()
 * prints the visible view tree and the device list, then destroys the activity and after it each
 * service.
 */
package com.beldalor.yttv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part, which Android plays on a device: it creates each service that the manifest
 * declares, as Android does when the app binds it, and takes the manifest's launcher activity
 * through its lifecycle. README's start command runs start(); the tests start the app with it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Filled by launch(), cleared at its start, and destroyed entry by entry in start(); static so
     * both can reach it.
     */
    static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        services.clear();
        // Without the GET_SERVICES flag the services field of the returned PackageInfo is not
        // filled in.
        ServiceInfo[] declared = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : declared) {
            // info.name is the fully qualified class name; asSubclass throws ClassCastException if
            // that class is not a Service.
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            Intent intent = new Intent(app, type);
            // create() runs onCreate only, so onBind is called by hand in the registration below.
            ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
            services.add(service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(app, type), service.get().onBind(intent));
        }
        // Null when the manifest declares no launcher activity, and then the next statement
        // throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, launcher).setup();
        // Runs work posted to the main looper during setup, such as service connection callbacks,
        // before the caller inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();
        System.out.println("On screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println("Device list:");
        for (int i = 0; i < BrowserActivity.getInstance().getDeviceAdapter().getCount(); i++) {
            DeviceHolder holder = BrowserActivity.getInstance().getDeviceAdapter().getItem(i);
            System.out.println("  " + holder + " (" + holder.getDevice().getType() + ")");
        }
        // The activity goes first, so it can unbind before the services it bound are destroyed.
        controller.pause().stop().destroy();
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
    }

    private static void print(View view, String indent) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Throws Resources.NotFoundException for an id with no resource entry, such as one made by
        // View.generateViewId.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String url = view instanceof HTML5WebView ? " " + shadowOf((HTML5WebView) view).getLastLoadedUrl() : "";
        // A TextView with id title and text Hi, one level below the decor view, prints as four
        // spaces then TextView #title "Hi".
        System.out.println(indent + view.getClass().getSimpleName() + id + text + url);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
