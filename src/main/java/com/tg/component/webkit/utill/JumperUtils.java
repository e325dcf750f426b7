package com.tg.component.webkit.utill;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

/**
 * Hands links a web page opens that are not web pages (tel:, mailto:, an app's scheme) to the
 * app that handles them.
 */
public class JumperUtils {

    /** @return whether url was handed to another app */
    public static boolean intentApp(Fragment fragment, String url) {
        if (TextUtils.isEmpty(url) || fragment.getActivity() == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        // Schemes the WebView loads itself are left to it, and so is a url without a scheme.
        // Comparison ignores case because schemes may be written in any case.
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "about".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Opens the other app in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // No app handles the scheme; false lets the WebView deal with the url.
            return false;
        }
    }
}
