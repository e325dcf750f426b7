// Stand-in for AgentWeb (com.just.agentweb): an AgentWeb whose WebView is made but not yet set up.
package com.just.agentweb;

public class PreAgentWeb {

    private final AgentWeb mAgentWeb;
    private boolean mReady;

    PreAgentWeb(AgentWeb agentWeb) {
        mAgentWeb = agentWeb;
    }

    /** Applies the settings to the WebView. */
    public PreAgentWeb ready() {
        if (!mReady) {
            mAgentWeb.ready();
            mReady = true;
        }
        return this;
    }

    /** Loads url (nothing when it is empty) and gives the AgentWeb. */
    public AgentWeb go(String url) {
        ready();
        mAgentWeb.getUrlLoader().loadUrl(url);
        return mAgentWeb;
    }
}
