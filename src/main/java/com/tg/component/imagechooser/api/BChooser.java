package com.tg.component.imagechooser.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Base of the choosers: started from an activity or a fragment for one request type
 * ({@link ChooserType}); picked files are kept in the chooser's own folder.
 */
public abstract class BChooser {

    protected Activity activity;
    protected Fragment fragment;
    protected int type;
    protected boolean shouldCreateThumbnails;
    protected String foldername = "imagechooser";

    public BChooser(Activity activity, int type, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
        this.shouldCreateThumbnails = shouldCreateThumbnails;
    }

    public BChooser(Fragment fragment, int type, boolean shouldCreateThumbnails) {
        this.fragment = fragment;
        this.type = type;
        this.shouldCreateThumbnails = shouldCreateThumbnails;
    }

    /**
     * Starts the choice; the result comes back through {@link #submit(int, Intent)}.
     */
    public abstract String choose(int maxCount) throws Exception;

    /**
     * Hands the activity result of the request over to the chooser.
     */
    public abstract void submit(int requestCode, Intent intent);

    /**
     * Stops the chooser: the host is let go.
     */
    public void cancel() {
        activity = null;
        fragment = null;
    }

    protected Context getContext() {
        // Null once cancel() has run, or while the fragment has no context.
        return activity != null ? activity : fragment != null ? fragment.getContext() : null;
    }

    /**
     * Makes sure the folder for picked files exists.
     */
    protected void checkDirectory() throws Exception {
        Context context = getContext();
        if (context == null) {
            // A cancelled chooser has no context to find the folder with.
            throw new Exception("Chooser was cancelled");
        }
        // The external cache is used when available, the internal cache otherwise.
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File directory = new File(base, foldername);
        // An existing folder is fine; if mkdirs fails, the choice is aborted.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new Exception("Error creating directory: " + directory);
        }
    }
}
