// Stand-in for GSYVideoPlayer's GSYVideoManager: knows the player that plays now, so playback can
// be stopped from anywhere (one video at a time) and its full screen left with the back key.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.lang.ref.WeakReference;

public class GSYVideoManager {

    private static WeakReference<StandardGSYVideoPlayer> current = new WeakReference<>(null);

    /** Called by a player that starts playing; the one playing before is released. */
    public static void setCurrentPlayer(StandardGSYVideoPlayer player) {
        StandardGSYVideoPlayer previous = current.get();
        if (previous != null && previous != player) {
            previous.release();
        }
        current = new WeakReference<>(player);
    }

    /** Leaves full screen if the current player shows it in this context's screen; true if so. */
    public static boolean backFromWindowFull(Context context) {
        StandardGSYVideoPlayer player = current.get();
        if (player != null && player.isIfCurrentIsFullscreen()
                && CommonUtil.scanForActivity(player.getContext()) == CommonUtil.scanForActivity(context)) {
            player.setFullscreen(false);
            return true;
        }
        return false;
    }

    public static void releaseAllVideos() {
        StandardGSYVideoPlayer player = current.get();
        current = new WeakReference<>(null);
        if (player != null) {
            player.release();
        }
    }
}
