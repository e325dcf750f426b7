// Stand-in for XhsEmoticonsKeyboard's emoji set (com.sj.emoji): finds the default emoji in a text.
package com.sj.emoji;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiDisplay {

    private static Pattern pattern;

    /** A matcher over text for every emoji of DefEmoticons. */
    public static Matcher getMatcher(String text) {
        if (pattern == null) {
            StringBuilder sb = new StringBuilder();
            for (EmojiBean bean : DefEmoticons.getDefEmojiArray()) {
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(Pattern.quote(bean.emoji));
            }
            pattern = Pattern.compile(sb.toString());
        }
        return pattern.matcher(text);
    }
}
