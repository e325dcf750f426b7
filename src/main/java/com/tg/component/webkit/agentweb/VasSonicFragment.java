/*
 * Runs the base page fragment with a SonicImpl session tied to the launch URL. The session is
 * created before the base view setup, bound to the AgentWeb after that setup, and destroyed with
 * the view. getUrl returns null, so the base's query-parameter checks see no parameters.
 */
package com.tg.component.webkit.agentweb;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tg.component.base.TitleBarFragmentActivity;
import com.tg.component.webkit.javascript.JavaScriptInterface;
import com.tg.component.webkit.sonic.SonicImpl;

public class VasSonicFragment extends AgentWebFragment {

    private SonicImpl mSonicImpl;

    /**
     * Shows the title bar; the URL-only overload below hides it, unlike the base class.
     */
    public static void launch(Context context, String title, String url) {
        launch(context, TextUtils.isEmpty(title) ? null : title, url, true);
    }

    public static void launch(Context context, String url) {
        launch(context, null, url, false);
    }

    public static void launch(Context context, String title, String url, boolean isShowTitle) {
        Bundle param = new Bundle();
        param.putString(AgentWebFragment.URL_TITLE, title);
        param.putString(AgentWebFragment.URL_KEY, url);
        param.putBoolean(AgentWebFragment.URL_SHOWTITLE, isShowTitle);
        // No "extra.volunteer" argument is set, so the base stores null in mVolunteerBean.
        context.startActivity(TitleBarFragmentActivity.createIntent(context, title, param, VasSonicFragment.class));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The session is created from the raw argument URL before super.onViewCreated builds the
        // AgentWeb. It is bound only afterwards, once mAgentWeb is set.
        mSonicImpl = new SonicImpl(getArguments().getString(URL_KEY), getContext());
        mSonicImpl.onCreateSession();
        super.onViewCreated(view, savedInstanceState);
        if (mAgentWeb != null) {
            // Registers another JavaScriptInterface under the same "jsObj" name the base class
            // already used.
            mAgentWeb.getJsInterfaceHolder().addJavaObject("jsObj", new JavaScriptInterface(this, getContext(), mAgentWeb));
        }
        mSonicImpl.bindAgentWeb(mAgentWeb);
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view that was destroyed before onViewCreated ran.
        if (mSonicImpl != null) {
            mSonicImpl.destrory();
        }
    }
}
