// Stand-in for XhsEmoticonsKeyboard's emoji set (com.sj.emoji): one emoji and its icon.
package com.sj.emoji;

public class EmojiBean {

    public int icon;
    public String emoji;

    public EmojiBean(int icon, String emoji) {
        this.icon = icon;
        this.emoji = emoji;
    }
}
