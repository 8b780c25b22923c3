/* Stand-in for the image chooser library (not served by any registry): receives the chosen image or the reason it failed. */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
