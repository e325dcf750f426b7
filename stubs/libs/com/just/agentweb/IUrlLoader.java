// Stand-in for AgentWeb (com.just.agentweb): loading in the AgentWeb's WebView.
package com.just.agentweb;

public interface IUrlLoader {
    void loadUrl(String url);

    void reload();
}
