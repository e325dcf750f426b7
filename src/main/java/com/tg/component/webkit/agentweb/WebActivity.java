/*
 * The static start fills the intent with the title bar text, AgentWebFragment as the fragment to
 * host, and the url, title and show-title flag that fragment reads.
 */
package com.tg.component.webkit.agentweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tg.component.base.TitleBarFragmentActivity;

/**
 * Shows a web page ({@link AgentWebFragment}) under a title bar with the given title.
 */
public class WebActivity extends TitleBarFragmentActivity {

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_FRAGCLS, AgentWebFragment.class);
        intent.putExtra(AgentWebFragment.URL_KEY, url);
        intent.putExtra(AgentWebFragment.URL_TITLE, title);
        intent.putExtra(AgentWebFragment.URL_SHOWTITLE, true);
        // A context that is not an activity, such as the application, has no task to start into,
        // so NEW_TASK is required.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
