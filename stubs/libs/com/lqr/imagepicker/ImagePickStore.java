// Stand-in for LQRImagePicker: the current selection, shared by the picker and the crop screen.
package com.lqr.imagepicker;

import com.lqr.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImagePickStore {

    private static final ImagePickStore INSTANCE = new ImagePickStore();

    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();

    public static ImagePickStore getInstance() {
        return INSTANCE;
    }

    public synchronized void clearSelectedImages() {
        selectedImages.clear();
    }

    /** Adds the item at position (isAdd) or takes it out of the selection. */
    public synchronized void addSelectedImageItem(int position, ImageItem item, boolean isAdd) {
        if (!isAdd) {
            selectedImages.remove(item);
        } else if (!selectedImages.contains(item)) {
            selectedImages.add(Math.max(0, Math.min(position, selectedImages.size())), item);
        }
    }

    public synchronized ArrayList<ImageItem> getSelectedImages() {
        return new ArrayList<>(selectedImages);
    }
}
