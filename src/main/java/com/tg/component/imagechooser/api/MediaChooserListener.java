package com.tg.component.imagechooser.api;

/**
 * Media (image + video) chooser listener
 */
public interface MediaChooserListener extends ImageChooserListener, VideoChooserListener
{
}
