package com.tg.component.imagechooser.threads;

import com.tg.component.imagechooser.api.ChosenImage;

/**
 * Result of processing a chosen image.
 */
public interface ImageProcessorListener {

    void onProcessedImage(ChosenImage image, boolean isFinal);

    void onError(String reason);
}
