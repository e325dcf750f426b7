// Stand-in for XhsEmoticonsKeyboard's emoji set (com.sj.emoji): the image span an emoji is shown with.
package com.sj.emoji;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmojiSpan extends ImageSpan {

    public EmojiSpan(Drawable drawable) {
        super(drawable);
    }
}
