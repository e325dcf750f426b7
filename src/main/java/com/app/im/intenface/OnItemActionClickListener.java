/*
 * Callbacks for actions on a list item of any type T, each given the item and its adapter
 * position.
 */
package com.app.im.intenface;

public interface OnItemActionClickListener<T> {

    void onCollect(T emMessage, int position);
    void onRecall(T emMessage, int position);
    void onDelelte(T emMessage, int position);
    void onForward(T emMessage, int position);
    void onReply(T emMessage, int position);
    void onMultiSelected(T emMessage, int position);
    void onCopy(T emMessage, int position);
}
