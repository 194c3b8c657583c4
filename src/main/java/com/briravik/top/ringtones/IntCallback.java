package com.briravik.top.ringtones;

/**
 * Called back by the list adapter with the position of the row whose button was tapped.
 */
public interface IntCallback {

    /** The row's play button was tapped. */
    void onSelected(int position);

    /** The row's options button was tapped. */
    void onOptionsClicked(int position);

    /** The row's bookmark star was tapped. */
    void onBookmarkClicked(int position);
}
