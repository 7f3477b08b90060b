package edu.sellania.its.gateway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

/**
 * Utilities for working with files and XML files.
 */
public class FileUtils {

    // caching times
    public final static long TIME_DAY = 86400000;
    /**
     * Both values are in milliseconds. A day is 24*60*60*1000 = 86,400,000 and a week is 7 days =
     * 604,800,000.
     */
    public final static long TIME_WEEK = 604800000;

    /**
     * Simple writing of XML files (based on stream) for application Internal
     * storage
     * @param context
     * @param filename - filename to save data under
     * @param xmlStream - incoming xml stream (http or local)
     */
    public static void writeAppFile(Context context, String filename, InputStream xmlStream) {
        FileOutputStream xmlFile = null;
        int nextByte;

        // The copy is written beside the earlier one, which it replaces only once complete. If
        // the read fails partway, the earlier copy stays and the partial one is removed.
        try {
            xmlFile = context.openFileOutput(filename + ".part", Context.MODE_PRIVATE);
            // Copies one byte at a time until end of stream. The input stream is not closed here,
            // so the caller keeps ownership of it.
            while ((nextByte = xmlStream.read()) != -1) {
                xmlFile.write(nextByte);
            }
            xmlFile.close(); // be sure to close the file
            context.deleteFile(filename);
            context.getFileStreamPath(filename + ".part").renameTo(context.getFileStreamPath(filename));
        } catch (Exception e) {
            e.printStackTrace();
            close(xmlFile);
            context.deleteFile(filename + ".part");
        }
    }

    /**
     * Closes a stream that reads or writes a cached file; a null stream is skipped.
     */
    public static void close(Closeable stream) {
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Basic reading of XML files (based on filename) for application Internal
     * storage
     * @param context
     * @param filename - filename to read data for
     * @return XML InputStream
     */
    public static InputStream readAppFile(Context context, String filename) {
        FileInputStream fileStream = null;
        try {
            fileStream = context.openFileInput(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns null when the file cannot be opened, so callers must handle a null stream.
        return fileStream;
    }

    /**
     * Used to check if a current cache of the given file exists and is older
     * than the given time limit
     * @param context current activity context
     * @param filename cached file we are looking into
     * @param maxAgeMillis time limit for caching
     * @return - boolean whether cache is old
     */
    public static boolean ifReCache(Context context, String filename, Long maxAgeMillis) {
        File file = context.getFileStreamPath(filename);
        if (file.exists()) {
            Date lastModified = new Date(file.lastModified());
            Calendar calendar = Calendar.getInstance();
            Date currDate = calendar.getTime();

            // Age is the time since the file was last modified. A file exactly maxAgeMillis old
            // counts as stale, so with TIME_DAY a file written 25 hours ago returns true.
            if ((currDate.getTime() - lastModified.getTime()) >= maxAgeMillis) {
                return true;
            }
            return false;
        }
        // A missing file returns false, so callers check for existence separately before asking
        // about age.
        return false;
    }

    /**
     * Used to compare last modified time of website and a file stored locally.
     * Used to know if we need to use a locally stored file, or download the new
     * version
     * @param context
     * @param localFile
     * @param fileUrl
     * @return boolean whether remote file has been modified
     */
    public static boolean wasModified(Context context, String localFile, URL fileUrl) {
        File file = context.getFileStreamPath(localFile);

        if (file.exists()) {
            // The redirect setting below is static and applies to every later HttpURLConnection in
            // the process.
            long urlDate = 0, fileDate;

            // stop this method from following redirects
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) fileUrl.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                // getLastModified returns 0 when the server sends no Last-Modified header, which
                // makes the remote copy count as not modified.
                urlDate = connection.getLastModified();
                fileDate = file.lastModified();
                connection.disconnect();

                return urlDate > fileDate;
            }
        }

        // A missing local file and a failed connection both return true, which tells the caller to
        // download.
        return true;
    }

    /**
     * Checks if a particular local file exists or not
     * @param context: Activity context
     * @param filename: filename to search for
     * @return boolean whether file exists or not
     */
    public static boolean checkAppFile(Context context, String filename) {
        boolean fileExists = false;
        try {
            File file = context.getFileStreamPath(filename);
            if (file.exists()) {
                fileExists = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return fileExists;
    }

    /**
     * Recycles the bitmap shown by the given ImageView.
     * @param theView - imageView whose bitmap is recycled
     * @return whether the view had a drawable
     */
    public static boolean recycleBitmap(ImageView theView) {
        boolean returnResult = false;
        Drawable d = theView.getDrawable();
        if (d != null) {
            // The drawable must be a BitmapDrawable; any other Drawable type throws
            // ClassCastException here.
            Bitmap toRecycle = ((BitmapDrawable) d).getBitmap();
            if (toRecycle != null) {
                if (!toRecycle.isRecycled()) {
                    toRecycle.recycle();
                }
            }
            // Returns true whenever a drawable is present, even if its bitmap was null or already
            // recycled.
            returnResult = true;
        }
        return returnResult;
    }

}
