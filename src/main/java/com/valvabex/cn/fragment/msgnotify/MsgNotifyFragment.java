/*
 * Lists pending friend applications grouped into first-letter sections and lets the user approve
 * them. Refresh and load-more both fetch every application in one request, group them into
 * sections and hand those to the expandable list. An approve tap in the adapter reaches this
 * fragment as an AgreeAddFriendEvent, subscribed in onCreate. The fragment then sends a pass reply
 * for the applicant and reloads the list once that reply succeeds.
 */
package com.valvabex.cn.fragment.msgnotify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;

import com.tg.baselib.log.network.RetrofitClient;
import com.tg.component.base.BaseFragment;
import com.tg.component.base.TitleBarFragmentActivity;
import com.tg.component.ptr.fragments.PageListDto;
import com.tg.component.ptr.fragments.PullToRefreshAdapter;
import com.tg.component.ptr.pulltorefresh.PullToRefreshExpandListFragment;
import com.tg.component.ptr.pulltorefresh.baseBean.SectionBean;
import com.tg.component.views.PinnedHeaderExpandableListView;
import com.valvabex.cn.R;
import com.valvabex.cn.apiservice.ContactsService;
import com.valvabex.cn.fragment.msgnotify.adapter.MsgNotifyAdapter;
import com.valvabex.cn.fragment.msgnotify.bean.MsgNotifyBean;
import com.valvabex.cn.fragment.msgnotify.event.AgreeAddFriendEvent;

import java.util.ArrayList;
import java.util.Collections;

public class MsgNotifyFragment extends PullToRefreshExpandListFragment<SectionBean<MsgNotifyBean>> {

    public static void launch(BaseFragment fragment) {
        // Opens this fragment inside a title bar activity whose title is the msg_notify string.
        Intent intent = TitleBarFragmentActivity.createIntent(fragment.getContext(),fragment.getContext().getString(R.string.msg_notify),null, MsgNotifyFragment.class);
        fragment.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription links the adapter rows to this fragment: rows only post the event and
        // hold no reference to the fragment.
        subscribeEvent(AgreeAddFriendEvent.class,addFriendEvent->agreeAddFriend(addFriendEvent.mMsgNotify));
    }

    @Override
    protected PullToRefreshAdapter onCreateAdapter(Context context) {
        return new MsgNotifyAdapter((PinnedHeaderExpandableListView) getListView(),context);
    }

    @Override
    protected void refresh(int pageSize) {
        // Refresh goes through the same request with no page key and index 0.
        loadMore(null, 0, pageSize);
    }

    @Override
    protected void loadMore(String pageKey, int pageIndex, int pageSize) {
        // The argument 1 is fixed and passed straight to getAppliesFriends; the page arguments are
        // not used by the request.
        sendRequest(RetrofitClient.get().getService(ContactsService.class).getAppliesFriends(1),
                result -> onLoadSuccess(getListDto(result.list)),
                e -> onLoadFailed(e)
        );
    }

    private PageListDto<SectionBean<MsgNotifyBean>> getListDto(ArrayList<MsgNotifyBean> msgNotifyList) {
        ArrayList<SectionBean<MsgNotifyBean>> sections = new ArrayList<>();
        // Looking sections up by letter gives each letter exactly one section, even when items
        // with that letter are not next to each other in the reply.
        SimpleArrayMap<String, SectionBean<MsgNotifyBean>> map = new SimpleArrayMap<>();
        SectionBean<MsgNotifyBean> s;
        for (MsgNotifyBean project : msgNotifyList) {
            String letter = project.getFirstLetter();
            // Items whose first letter is null or empty join no section and are not shown.
            if (!TextUtils.isEmpty(letter)) {
                s = map.get(letter);
                if (s == null) {
                    s = new SectionBean<>();
                    s.items = new ArrayList<>();
                    s.name = letter;
                    // The new section goes into both the list and the map, so later items with the
                    // same letter are appended to this same object.
                    sections.add(s);
                    map.put(letter, s);
                }
                s.items.add(project);
            }
        }
        PageListDto<SectionBean<MsgNotifyBean>> listDto = new PageListDto<>();
        // Sections are ordered by SectionBean's own ordering; for example, letters B, A, B first
        // build section B with two items and section A with one, and only this sort reorders them.
        Collections.sort(sections);
        listDto.dataList = sections;
        return listDto;
    }

    private void agreeAddFriend(MsgNotifyBean msgNotify) {
        showWaitingProgress();
        // The request sends "pass" and an empty string for the applicant's account id, and the
        // progress dialog stays up until the reply arrives.
        sendRequest(RetrofitClient.get().getService(ContactsService.class).friendsReply(msgNotify.fromAccount.id, "pass", ""),
                result -> {
                    dismissProgress();
                    // The list is reloaded so the approved application's current state is fetched
                    // again; page size 0 has no effect because the request ignores it.
                    refresh(0);
                }
        );
    }
}
