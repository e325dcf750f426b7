package com.tg.component.webkit.client;

import com.just.agentweb.MiddlewareWebChromeBase;

/**
 * The app's link in AgentWeb's chrome client chain; it passes everything on, and pages extend it
 * to watch what they need.
 */
public class MiddlewareChromeClient extends MiddlewareWebChromeBase {
}
