// Stand-in for ViewAnimator (com.github.florent37:viewanimator): the listener types of the builder.
package com.github.florent37.viewanimator;

import android.view.View;

public class AnimationListener {

    private AnimationListener() {
    }

    /** Called on each frame of a custom animation with the current value. */
    public interface Update {
        void update(View view, float value);
    }
}
