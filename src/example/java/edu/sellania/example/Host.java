package edu.sellania.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import campusserver.CampusServer;

/**
 * The host's part, which a device and the campus servers would do: starts the campus server
 * stand-in and gives the Robolectric device what a phone holds (Google Maps and Play services
 * installed, a last known location). Used by the start and by the tests.
 */
public final class Host {

    /** Where the device says it is: in front of the University Union. */
    public static final double LATITUDE = 35.300100;
    public static final double LONGITUDE = -120.658400;

    private Host() {
    }

    /** Starts the campus server with the data folder given as system property campus.data. */
    public static void startServer() {
        CampusServer.ensureRunning(new File(System.getProperty("campus.data", "stubs/data")));
    }

    /** Starts the server and sets up the device; call before the first activity is built. */
    public static void prepareDevice() {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[] {"com.google.android.apps.maps", "com.google.android.gms"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LATITUDE);
        here.setLongitude(LONGITUDE);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the screen settle: runs the main looper while background work still posts to it. */
    public static void settle() throws Exception {
        long quiet = 0;
        long end = System.currentTimeMillis() + 10000;
        while (quiet < 500 && System.currentTimeMillis() < end) {
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = ran ? 0 : quiet + 50;
            Thread.sleep(50);
        }
    }
}
