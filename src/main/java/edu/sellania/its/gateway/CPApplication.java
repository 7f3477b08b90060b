package edu.sellania.its.gateway;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import edu.sellania.its.gateway.dining.LocationHoursUtil;

/**
 * The application object. Gives the rest of the app a Context that outlives any screen, the
 * version text and the network state.
 */
public class CPApplication extends Application {

    private static CPApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Logger prints nothing until an adapter is added. The adapters are cleared first so a
        // second application object in the same process does not print every line twice.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());

        // Dining hours are read as "HH:mm" and shown as "h:mm a" instead of full date-times.
        LocationHoursUtil.setDateFormat(Constants.Location.LOCATION_HOURS_FORMAT,
                Constants.Location.LOCATION_HOURS_DISPLAY_FORMAT);
    }

    public static CPApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * @return "Version " followed by the manifest's versionName, for example "Version 1.0"
     */
    public static String getVersionString() {
        String result = "";
        try {
            result = "Version " + instance.getPackageManager()
                    .getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Safe to call from any thread.
     *
     * @return true when there is an active network and it is connected
     */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
