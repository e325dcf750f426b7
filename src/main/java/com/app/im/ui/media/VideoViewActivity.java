/*
 * Full-screen player for one video. The starters put "path" and "url" extras, and the one-argument
 * form uses the path for both. onCreate plays "path" in a VideoView with standard media controls,
 * and the close button finishes the activity.
 */
package com.app.im.ui.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.app.im.R;
import com.tg.component.base.BaseActivity;

/**
 * Plays one video, a local path or a URL; the optional "url" extra is the file's address in the
 * file store.
 */
public class VideoViewActivity extends BaseActivity {

    public static void startActivity(Context context, String path) {
        startActivity(context, path, path);
    }

    public static void startActivity(Context context, String path, String url) {
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        VideoView videoView = findViewById(R.id.video_view);
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        // Playback begins only once the player is prepared, which for a URL means after it has
        // started buffering.
        videoView.setOnPreparedListener(mp -> videoView.start());
    }
}
