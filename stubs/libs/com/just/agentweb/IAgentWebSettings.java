// Stand-in for AgentWeb (com.just.agentweb): settings applied to the WebView that AgentWeb creates.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings {
    IAgentWebSettings toSetting(WebView webView);

    WebSettings getWebSettings();
}
