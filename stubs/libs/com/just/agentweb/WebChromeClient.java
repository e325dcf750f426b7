// Stand-in for AgentWeb (com.just.agentweb): the app's WebChromeClient; what a subclass passes to super goes
// on to AgentWeb's own client.
package com.just.agentweb;

public class WebChromeClient extends MiddlewareWebChromeBase {
}
