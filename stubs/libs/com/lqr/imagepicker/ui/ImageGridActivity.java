// Stand-in for LQRImagePicker's picker screen: has no grid of its own. It asks the system gallery
// (ACTION_GET_CONTENT, images and, if allowed, videos; the camera offered beside it when asked),
// turns the chosen Uris into ImageItems with a file path, size and mime type, crops a single image
// through ImageCropActivity when asked, and returns the items under
// ImagePicker.EXTRA_RESULT_ITEMS with RESULT_OK.
package com.lqr.imagepicker.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.lqr.imagepicker.ImagePickStore;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.Utils;
import com.lqr.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity {

    private static final int REQUEST_PICK = 1001;
    private static final int REQUEST_CROP = 1002;
    private static final String STATE_CAMERA_PATH = "camera_path";

    private int limit;
    private boolean crop;
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        limit = in.getIntExtra(ImagePicker.EXTRA_SELECT_LIMIT, 9);
        crop = in.getBooleanExtra(ImagePicker.EXTRA_CROP, false);
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString(STATE_CAMERA_PATH);
            return;
        }
        boolean canVideo = in.getBooleanExtra(ImagePicker.EXTRA_CAN_VIDEO, false);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        if (canVideo) {
            pick.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            pick.setType("image/*");
        }
        if (limit > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent start = pick;
        if (in.getBooleanExtra(ImagePicker.EXTRA_SHOW_CAMERA, true)) {
            try {
                String path = Utils.genTakePhotoOutputPath(this);
                Intent camera = Utils.captureIntent(this, path);
                start = Intent.createChooser(pick, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
                cameraPath = path;
            } catch (IllegalArgumentException e) {
                // No file provider for the photo: the gallery alone is offered.
            }
        }
        startActivityForResult(start, REQUEST_PICK);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAMERA_PATH, cameraPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROP) {
            setResult(resultCode, data);
            finish();
            return;
        }
        ArrayList<ImageItem> items = resultCode == RESULT_OK ? readItems(data) : new ArrayList<>();
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ImagePickStore store = ImagePickStore.getInstance();
        store.clearSelectedImages();
        for (int i = 0; i < items.size(); i++) {
            store.addSelectedImageItem(i, items.get(i), true);
        }
        if (crop && items.size() == 1 && items.get(0).mimeType.startsWith("image/")) {
            startActivityForResult(new Intent(this, ImageCropActivity.class), REQUEST_CROP);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        finish();
    }

    private ArrayList<ImageItem> readItems(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data != null ? data.getClipData() : null;
        if (clip != null) {
            // The system gallery cannot be told the limit, so chosen items past it are silently
            // dropped here; the library's own grid instead stops the user from selecting more than
            // the limit.
            for (int i = 0; i < clip.getItemCount() && uris.size() < limit; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (cameraPath != null && new File(cameraPath).length() > 0) {
            Utils.notifyToScanMedia(this, cameraPath);
            uris.add(Uri.fromFile(new File(cameraPath)));
        }
        ArrayList<ImageItem> items = new ArrayList<>();
        for (Uri uri : uris) {
            ImageItem item = toItem(uri);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private ImageItem toItem(Uri uri) {
        ContentResolver resolver = getContentResolver();
        ImageItem item = new ImageItem();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            item.path = uri.getPath();
            item.name = new File(item.path).getName();
        } else {
            String data = null;
            try (Cursor c = resolver.query(uri, null, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    int nameCol = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int dataCol = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                    item.name = nameCol >= 0 ? c.getString(nameCol) : null;
                    data = dataCol >= 0 ? c.getString(dataCol) : null;
                }
            } catch (RuntimeException ignored) {
                // A provider without these columns: the content is copied below.
            }
            if (item.name == null) {
                item.name = uri.getLastPathSegment();
            }
            item.path = data != null && new File(data).canRead() ? data : copyToCache(uri, item.name);
            if (item.path == null) {
                return null;
            }
            item.mimeType = resolver.getType(uri);
        }
        File file = new File(item.path);
        item.size = file.length();
        if (item.mimeType == null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            item.mimeType = type != null ? type : "image/jpeg";
        }
        if (item.mimeType.startsWith("video/")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(item.path);
                item.width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                item.height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                item.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException ignored) {
                // Unreadable metadata leaves the sizes at 0; the callers fill them from a frame.
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.path, options);
            item.width = Math.max(0, options.outWidth);
            item.height = Math.max(0, options.outHeight);
        }
        return item;
    }

    private String copyToCache(Uri uri, String name) {
        File dir = new File(getCacheDir(), "imagepicker");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_" + (name != null ? name.replace('/', '_') : "item"));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            out.delete();
            return null;
        }
    }

    private static int parse(String value) {
        try {
            return value != null ? Integer.parseInt(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
