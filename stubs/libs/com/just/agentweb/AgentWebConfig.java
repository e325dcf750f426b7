// Stand-in for AgentWeb (com.just.agentweb): global switches.
package com.just.agentweb;

import android.webkit.WebView;

public class AgentWebConfig {

    public static boolean DEBUG = false;

    /** Lets desktop developer tools inspect the app's WebViews. */
    public static void debug() {
        DEBUG = true;
        WebView.setWebContentsDebuggingEnabled(true);
    }
}
