package edu.sellania.its.gateway.map;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles read/writes to store data offline.
 *
 */
class FileManager {
    /**
     * Lives in app-private storage, and each save replaces the whole file.
     */
    private static final String FILE_NAME = "bikelocation.loc";

    /**
     * Saves a bike location. Saves this file as comma separated doubles. That is
     * latitude,longitude without any extra whitespace or lines.
     *
     * @param context Application context.
     * @param loc     Location object to save to the file
     * @return True if successful. False if not.
     */
    public static boolean saveBikeLocation(Context context, Location loc) {
        boolean success = false;
        FileOutputStream file = null;
        try {
            file = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            // For example, latitude 35.3 and longitude -120.66 are written as "35.3,-120.66".
            String content = loc.getLatitude() + "," + loc.getLongitude();
            file.write(content.getBytes());
            file.close();
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Gets the stored location of the bike.
     *
     * @param context Application context.
     * @return LatLng object of stored bike location. null on error.
     */
    public static LatLng getBikeLocation(Context context) {
        FileInputStream fis = null;
        LatLng location = null;
        try {
            fis = context.openFileInput(FILE_NAME);
            // Each coordinate must fit in 32 characters. Unused slots stay '\0'.
            char[] latitude = new char[32];
            char[] longitude = new char[32];
            int ch = fis.read();
            int i = 0;
            // Stops at the comma without storing it. The read below skips past the comma to the
            // first longitude character.
            while ((char) ch != ',' && ch != -1) {
                latitude[i] = (char) ch;
                ch = fis.read();
                i++;
            }
            ch = fis.read();
            i = 0;
            while (ch != -1) {
                longitude[i] = (char) ch;
                ch = fis.read();
                i++;
            }
            fis.close();
            // Double.parseDouble trims characters up to the space character, '\0' among them, so
            // the unfilled buffer tail is ignored. A file with no digits throws
            // NumberFormatException, and the method returns null.
            double lat = Double.parseDouble(new String(latitude));
            double lng = Double.parseDouble(new String(longitude));
            location = new LatLng(lat, lng);
        } catch (FileNotFoundException e) {
            // The user has probably never saved their bike.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return location;
    }
}
