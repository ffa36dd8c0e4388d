package com.valrevio.animehyper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Shared state and small helpers used by every screen.
 */
public class Utils {

    /**
     * Built up step by step during the splash; the screens use it as their decryption key.
     */
    public static String w = "";

    /**
     * True once the catalogue cache files have been written in this process.
     */
    public static boolean catalogueSaved = false;

    /**
     * How many times EpisodeList has been opened in this process.
     */
    public static int episodeListOpens = 0;

    /**
     * Replaces the app-private file with the given text.
     */
    public static void WriteInFile(String fileName, String text, Context context) {
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fos.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole text of an app-private file, or "" when it is missing or unreadable.
     */
    public static String FileToString(String fileName, Context context) {
        try (FileInputStream fis = context.openFileInput(fileName)) {
            byte[] bytes = new byte[fis.available()];
            int read = 0;
            while (read < bytes.length) {
                int n = fis.read(bytes, read, bytes.length - read);
                if (n < 0)
                    break;
                read += n;
            }
            return new String(bytes, 0, read, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static int DpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int PxToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Gives the grid as many columns as fit at the given width in dp, and at least one.
     */
    public static void FixColumnsWidth(GridView gridView, int columnWidth, Context context) {
        int screenWidth = PxToDp(context.getResources().getDisplayMetrics().widthPixels, context);
        gridView.setNumColumns(Math.max(1, screenWidth / columnWidth));
    }

    public static List<Anime> SetInAlphabeticOrder(List<Anime> animes) {
        List<Anime> sorted = new ArrayList<>(animes);
        Collections.sort(sorted, new Comparator<Anime>() {
            @Override
            public int compare(Anime a1, Anime a2) {
                return a1.getName().compareToIgnoreCase(a2.getName());
            }
        });
        return sorted;
    }

    /**
     * Cuts the text to max characters, ending it with "..." when it was longer.
     */
    public static String limitString(String text, int max) {
        if (text.length() <= max)
            return text;
        return text.substring(0, max - 3) + "...";
    }

    /**
     * A readable download speed, for example 1536 gives "1.5 KB/s".
     */
    public static String SpeedCal(long bytesPerSecond) {
        if (bytesPerSecond < 1024)
            return bytesPerSecond + " B/s";
        if (bytesPerSecond < 1024 * 1024)
            return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024.0);
        return String.format(Locale.US, "%.1f MB/s", bytesPerSecond / (1024.0 * 1024.0));
    }

    /**
     * The shortcode of an Instagram post link, the path part after /p/, /tv/ or /reel/.
     * For example, "https://www.instagram.com/p/AbC12/?x=1" gives "AbC12".
     */
    public static String simplify(String url) {
        String code = url;
        for (String kind : new String[]{"/p/", "/tv/", "/reel/"}) {
            if (code.contains(kind))
                code = code.substring(code.indexOf(kind) + kind.length());
        }
        if (code.contains("/"))
            code = code.substring(0, code.indexOf("/"));
        if (code.contains("?"))
            code = code.substring(0, code.indexOf("?"));
        return code;
    }

    /**
     * The text between the first start marker and the end marker that follows it, or "" when
     * either is missing. For example, "a:\"x\",b" between "a:\"" and "\"," gives "x".
     */
    public static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0)
            return "";
        from += start.length();
        int to = text.indexOf(end, from);
        return to < 0 ? "" : text.substring(from, to);
    }

    public static class CheckNetwork {

        public static boolean isInternetAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

    }

}
