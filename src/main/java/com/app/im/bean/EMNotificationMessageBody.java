/*
 * Holds the payload of a notification message and turns it into display text. formatNotification
 * switches on getType(). Types 1 and 3 put the sender's quoted name in front of the content, and
 * type 4 builds a group-rename sentence. Type 2 hands off to transformAddGroupMemberMessage for
 * invitation text, and every other type shows content as it is. Names come from the local
 * group-member table first and the user table second, both read through
 * BaseLibConfig.getContext(), and IMChatManager.isMe decides when first-person wording replaces a
 * name. The invitee list is shared with the caller and can be changed while formatting.
 */
package com.app.im.bean;

import android.text.TextUtils;

import com.app.im.util.IMChatManager;
import com.tg.baselib.BaseLibConfig;
import com.tg.commonlibrary.database.dbhelper.DBGroupMemberHelper;
import com.tg.commonlibrary.database.dbhelper.DBUserHelper;
import com.tg.commonlibrary.database.entity.DBGroupMember;
import com.tg.commonlibrary.database.entity.DBUser;

import java.util.List;

public class EMNotificationMessageBody extends EMMessageBody {

    /**
     * Type codes read by formatNotification. getType also reports TYPE_0 when no type was set, and
     * TYPE_0, like TYPE_5 and any unlisted code, shows content unchanged.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;

    private String id;

    /**
     * User id of whoever sent the invitation; transformAddGroupMemberMessage turns it into a name
     * through the group-member and user tables.
     */
    private String invitor;

    /**
     * Group used for the member-table lookups of the invitor and invitees.
     */
    private String groupId;

    /**
     * Invited users. A set name on an entry is used as it is, a missing one is looked up, and the
     * entry for the current user is renamed in place.
     */
    private List<GroupInviteeUserBean> invitees;

    private String userId;

    private String userName;

    /**
     * Neither formatting method reads this; they look the invitor's name up instead.
     */
    private String invitorName;

    /**
     * Boxed so an unset type can be told apart; getType maps null to TYPE_0.
     */
    private Integer type;

    private String content;

    /**
     * Carried with content; neither formatting method reads it.
     */
    private String editText;

    public EMNotificationMessageBody() {

    }

    public EMNotificationMessageBody(Integer type, String content) {
        super();
        this.type = type;
        this.content = content;
    }

    /**
     * Unboxes type and returns TYPE_0 for null, so the int comparisons in formatNotification
     * cannot throw NullPointerException.
     */
    public int getType() {
        if (type == null) {
            return TYPE_0;
        }
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEditText() {
        return editText;
    }

    public void setEditText(String editText) {
        this.editText = editText;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getInvitor() {
        return invitor;
    }

    public void setInvitor(String invitor) {
        this.invitor = invitor;
    }

    public List<GroupInviteeUserBean> getInvitees() {
        return invitees;
    }

    public void setInvitees(List<GroupInviteeUserBean> invitees) {
        this.invitees = invitees;
    }

    public String getInvitorName() {
        return invitorName;
    }

    public void setInvitorName(String invitorName) {
        this.invitorName = invitorName;
    }

    /**
     * Returns "" when the body is null. For TYPE_1, TYPE_3 and TYPE_4 from another user, the group
     * member show name is tried first, then the user table; without a name the text has no sender.
     */
    public static String formatNotification(String fromUserId, String groupId, EMNotificationMessageBody notificationMessageBody) {
        // Starts empty so a null body gives an empty string, and so the later emptiness checks can
        // tell whether a sender name was found.
        String showMessage = "";
        if (notificationMessageBody != null) {
            if (notificationMessageBody.getType() == TYPE_1) {
                // Message from another user: look the sender up to prefix a quoted name. For
                // example, show name Tom and content X give "Tom" X, quotes included.
                if (!IMChatManager.isMe(fromUserId)) {
                    DBGroupMember dbGroupMember = DBGroupMemberHelper.queryById(BaseLibConfig.getContext(), groupId, fromUserId);
                    // The user table is tried only when no member row exists. A member row with an
                    // empty show name leaves showMessage empty and does not fall back to the user
                    // table.
                    if (dbGroupMember != null) {
                        String userName = dbGroupMember.getShowName();
                        if (!TextUtils.isEmpty(userName)) {
                            showMessage = "\"" + userName + "\"" + " " + notificationMessageBody.getContent();
                        }
                    } else {
                        DBUser dbUser = DBUserHelper.queryUserIdOrExternalId(BaseLibConfig.getContext(), fromUserId);
                        if (dbUser != null) {
                            String userName = dbUser.getUsername();
                            if (!TextUtils.isEmpty(userName)) {
                                showMessage = "\"" + userName + "\"" + " " + notificationMessageBody.getContent();
                            }
                        }
                    }
                } else {
                    // For the current user, 您 (you) is put directly in front of the content with
                    // no space.
                    showMessage = "您" + notificationMessageBody.getContent();
                }
                // No name was resolved, so the bare content is shown without a sender.
                if (TextUtils.isEmpty(showMessage)) {
                    showMessage = notificationMessageBody.getContent();
                }
            } else if (notificationMessageBody.getType() == TYPE_2) {
                // Invitation notices get their whole text from the helper, which may build it from
                // invitor and invitees.
                showMessage = transformAddGroupMemberMessage(notificationMessageBody);
            } else if (notificationMessageBody.getType() == TYPE_3) {
                // Same sender-name steps as TYPE_1, including the member-row-first order.
                if (!IMChatManager.isMe(fromUserId)) {
                    DBGroupMember dbGroupMember = DBGroupMemberHelper.queryById(BaseLibConfig.getContext(), groupId, fromUserId);
                    if (dbGroupMember != null) {
                        String userName = dbGroupMember.getShowName();
                        if (!TextUtils.isEmpty(userName)) {
                            showMessage = "\"" + userName + "\"" + " " + notificationMessageBody.getContent();
                        }
                    } else {
                        DBUser dbUser = DBUserHelper.queryUserIdOrExternalId(BaseLibConfig.getContext(), fromUserId);
                        if (dbUser != null) {
                            String userName = dbUser.getUsername();
                            if (!TextUtils.isEmpty(userName)) {
                                showMessage = "\"" + userName + "\"" + " " + notificationMessageBody.getContent();
                            }
                        }
                    }
                } else {
                    showMessage = "您" + notificationMessageBody.getContent();
                }
                if (TextUtils.isEmpty(showMessage)) {
                    showMessage = notificationMessageBody.getContent();
                }
            } else if (notificationMessageBody.getType() == TYPE_4) {
                // Here content is the new group name, so it is quoted after 修改群名为 (changed the
                // group name to). For example, sender Amy and content Team give "Amy" 修改群名为"Team".
                if (!IMChatManager.isMe(fromUserId)) {

                    DBGroupMember dbGroupMember = DBGroupMemberHelper.queryById(BaseLibConfig.getContext(), groupId, fromUserId);
                    if (dbGroupMember != null) {
                        String userName = dbGroupMember.getShowName();
                        if (!TextUtils.isEmpty(userName)) {
                            showMessage = "\"" + userName + "\"" + " " + "修改群名为" + "\"" + notificationMessageBody.getContent() + "\"";
                        }
                    } else {
                        DBUser dbUser = DBUserHelper.queryUserIdOrExternalId(BaseLibConfig.getContext(), fromUserId);
                        if (dbUser != null) {
                            String userName = dbUser.getUsername();
                            if (!TextUtils.isEmpty(userName)) {
                                showMessage = "\"" + userName + "\"" + " " + "修改群名为" + "\"" +notificationMessageBody.getContent()  + "\"";
                            }
                        }
                    }
                } else {
                    showMessage = "您" + "修改群名为" + "\"" + notificationMessageBody.getContent() + "\"";
                }
                // Without a sender name the rename sentence is still built, just with no subject
                // in front.
                if (TextUtils.isEmpty(showMessage)) {
                    showMessage = "修改群名为" + "\"" + notificationMessageBody.getContent() + "\"";
                }
            } else if (notificationMessageBody.getType() == TYPE_5) {
                // TYPE_5 shows content as it is, the same as the final branch.
                showMessage = notificationMessageBody.getContent();
            } else {
                showMessage = notificationMessageBody.getContent();
            }
        }
        return showMessage;
    }

    /**
     * Builds an inviter 邀请了 (invited) names 加入群聊 (joined the group chat) sentence only when
     * content is empty or the literal text null. Any other content is returned as the finished
     * text.
     */
    private static String transformAddGroupMemberMessage(EMNotificationMessageBody notificationMessageBody) {
        if (notificationMessageBody == null) {
            return "";
        }
        if (TextUtils.isEmpty(notificationMessageBody.getContent())
                || "null".equals(notificationMessageBody.getContent())) {
            StringBuffer memberList = new StringBuffer();
            String invitor = notificationMessageBody.getInvitor();
            // The invitor is the current user, so 您 is used in place of a looked-up name.
            if (invitor != null && IMChatManager.isMe(invitor)) {
                memberList.append("您");
            } else {
                DBGroupMember dbGroupMember = DBGroupMemberHelper.queryById(BaseLibConfig.getContext(), notificationMessageBody.getGroupId(), invitor);
                // Member show name first. An empty one falls through to the user table here,
                // unlike in formatNotification.
                if (dbGroupMember != null && !TextUtils.isEmpty(dbGroupMember.getShowName())) {
                    memberList.append("\"" + dbGroupMember.getShowName() + "\"");
                }else {
                    DBUser dbUser = DBUserHelper.queryUserIdOrExternalId(BaseLibConfig.getContext(),invitor);
                    // If neither lookup finds the invitor, the sentence starts with just the
                    // spaced verb.
                    if (dbUser != null) {
                        memberList.append("\"" + dbUser.getShowName() + "\"");
                    }
                }
            }
            memberList.append(" 邀请了 ");
            // A null invitee list leaves only the invitor and the verb, without the closing
            // phrase.
            if (notificationMessageBody.getInvitees() != null) {
                for (int i = 0; i < notificationMessageBody.getInvitees().size(); i++) {
                    GroupInviteeUserBean bean = notificationMessageBody.getInvitees().get(i);
                    // The current user's entry is renamed to 我 (me) on the shared bean itself.
                    // This changes the list passed to setInvitees as a side effect, and the name
                    // then skips the lookups below.
                    if (IMChatManager.isMe(bean.getUserId())) {
                        bean.setUserName("我");
                    }
                    String name = bean.getUserName();
                    // Only entries without a name are looked up, in the member table first and
                    // then the user table.
                    if (TextUtils.isEmpty(name)) {
                        DBGroupMember dbGroupMember = DBGroupMemberHelper.queryById(BaseLibConfig.getContext(),
                                notificationMessageBody.getGroupId(), bean.getUserId());
                        if (dbGroupMember != null && !TextUtils.isEmpty(dbGroupMember.getShowName())) {
                            name = dbGroupMember.getShowName();
                        }else{
                            DBUser dbUser = DBUserHelper.queryUserIdOrExternalId(BaseLibConfig.getContext(),bean.getUserId());
                            if (dbUser != null) {
                                name = dbUser.getShowName();
                            }
                        }
                    }
                    // Every name except the last is followed by the separator 、. For example,
                    // invitor me with invitees A and B gives 您 邀请了 "A"、"B" 加入群聊, quotes included.
                    if (i < notificationMessageBody.getInvitees().size() - 1) {
                        memberList.append("\"" + name + "\"、");
                    } else {
                        memberList.append("\"" + name + "\"");
                    }
                }
                memberList.append(" 加入群聊");
            }
            return memberList.toString();
        }
        return notificationMessageBody.getContent();
    }
}
