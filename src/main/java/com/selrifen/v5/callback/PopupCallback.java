package com.selrifen.v5.callback;

/**
 * Told by BaseWebViewFragment when the user taps a link inside a "fullscreen" popup page.
 */
public interface PopupCallback {

    void onClickFullscreen(Boolean isClickFullScreen);
}
