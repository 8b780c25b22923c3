/* Stand-in for the video chooser library (not served by any registry): picks a video from the gallery or camera and hands the file in the chooser's folder to the listener. */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class VideoChooserManager extends MediaChooser {
    public static final int CAPTURE_VIDEO = 292, PICK_VIDEO = 295;
    private VideoChooserListener listener;

    public VideoChooserManager(Activity activity, int chooserType, String folderName, boolean shouldCreateThumbnails) {
        super(activity, chooserType, folderName, shouldCreateThumbnails, PICK_VIDEO, CAPTURE_VIDEO,
                "video/*", MediaStore.ACTION_VIDEO_CAPTURE, "VID_", ".mp4");
    }

    public void setVideoChooserListener(VideoChooserListener listener) {
        this.listener = listener;
    }

    /** Handles the result of the started intent on the calling thread; reports to the listener. */
    public void submit(int requestCode, Intent data) {
        ChosenVideo video;
        try {
            video = new ChosenVideo(takeFile(requestCode, data).getAbsolutePath());
        } catch (Exception e) {
            if (listener != null) listener.onError(reason(e));
            return;
        }
        if (listener != null) listener.onVideoChosen(video);
    }
}
