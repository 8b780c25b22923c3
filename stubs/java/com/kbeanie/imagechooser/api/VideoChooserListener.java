/* Stand-in for the video chooser library (not served by any registry): receives the chosen video or the reason it failed. */
package com.kbeanie.imagechooser.api;

public interface VideoChooserListener {
    void onVideoChosen(ChosenVideo video);

    void onError(String reason);
}
