// Stand-in for AgentWeb (com.just.agentweb): the UI AgentWeb shows around its WebView (main-frame error view,
// messages); subclasses change it.
package com.just.agentweb;

import android.webkit.WebView;
import android.widget.Toast;

public class AgentWebUIControllerImplBase {

    private AgentWeb mAgentWeb;

    public AgentWebUIControllerImplBase() {
    }

    final void bindAgentWeb(AgentWeb agentWeb) {
        mAgentWeb = agentWeb;
    }

    /** The main frame failed to load: shows the error view. */
    public void onMainFrameError(WebView view, int errorCode, String description, String failingUrl) {
        mAgentWeb.showMainFrameError();
    }

    /** The main frame loaded: hides the error view. */
    public void onShowMainFrame() {
        mAgentWeb.hideMainFrameError();
    }

    public void onShowMessage(String message, String from) {
        Toast.makeText(mAgentWeb.getWebCreator().getWebView().getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
