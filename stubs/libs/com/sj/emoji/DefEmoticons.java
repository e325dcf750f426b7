// Stand-in for XhsEmoticonsKeyboard's emoji set (com.sj.emoji): the default emoji, each with its icon
// drawable emoji_0x<code point>.
package com.sj.emoji;

import com.keyboard.view.R;

public class DefEmoticons {

    /**
     * Holds only 21 emoji, far fewer than the default set that XhsEmoticonsKeyboard ships.
     */
    private static final int[][] EMOJI = {
            {0x1f600, R.drawable.emoji_0x1f600}, {0x1f601, R.drawable.emoji_0x1f601},
            {0x1f602, R.drawable.emoji_0x1f602}, {0x1f603, R.drawable.emoji_0x1f603},
            {0x1f604, R.drawable.emoji_0x1f604}, {0x1f605, R.drawable.emoji_0x1f605},
            {0x1f606, R.drawable.emoji_0x1f606}, {0x1f609, R.drawable.emoji_0x1f609},
            {0x1f60a, R.drawable.emoji_0x1f60a}, {0x1f60b, R.drawable.emoji_0x1f60b},
            {0x1f60d, R.drawable.emoji_0x1f60d}, {0x1f60e, R.drawable.emoji_0x1f60e},
            {0x1f618, R.drawable.emoji_0x1f618}, {0x1f61c, R.drawable.emoji_0x1f61c},
            {0x1f622, R.drawable.emoji_0x1f622}, {0x1f62d, R.drawable.emoji_0x1f62d},
            {0x1f621, R.drawable.emoji_0x1f621}, {0x1f631, R.drawable.emoji_0x1f631},
            {0x1f914, R.drawable.emoji_0x1f914}, {0x1f44d, R.drawable.emoji_0x1f44d},
            {0x1f64f, R.drawable.emoji_0x1f64f},
    };

    /** A new array on each call. */
    public static EmojiBean[] getDefEmojiArray() {
        EmojiBean[] beans = new EmojiBean[EMOJI.length];
        for (int i = 0; i < EMOJI.length; i++) {
            beans[i] = new EmojiBean(EMOJI[i][1], new String(Character.toChars(EMOJI[i][0])));
        }
        return beans;
    }
}
