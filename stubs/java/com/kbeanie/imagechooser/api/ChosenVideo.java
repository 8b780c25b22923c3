/* Stand-in for the video chooser library (not served by any registry): path of a chosen video. */
package com.kbeanie.imagechooser.api;

public class ChosenVideo {
    private final String videoFilePath;

    public ChosenVideo(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }
}
