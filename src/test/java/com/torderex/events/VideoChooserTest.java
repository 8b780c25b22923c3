/*
 * Checks that IRoidVideoChooser hands chosen videos to its listener. The gallery and camera
 * requests are read from the shadow activity. Their results are fed straight to the chooser's
 * manager with submit(), and each chosen path is recorded in a list in arrival order. Any onError
 * call fails the test.
 */
package com.torderex.events;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.kbeanie.imagechooser.api.ChosenVideo;
import com.kbeanie.imagechooser.api.IRoidVideoChooser;
import com.kbeanie.imagechooser.api.VideoChooserListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** IRoidVideoChooser hands the video from the gallery or the camera to its listener. */
public class VideoChooserTest extends AppTestBase {
	/**
	 * Collects the paths passed to onVideoChosen; the first entry is the gallery video and the
	 * second is the camera video.
	 */
	private final List<String> chosen = new ArrayList<>();

	@Test
	public void galleryAndCameraVideoReachListener() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		IRoidVideoChooser chooser = new IRoidVideoChooser(act, "Videos", new VideoChooserListener() {
			public void onVideoChosen(ChosenVideo video) {
				chosen.add(video.getVideoFilePath());
			}

			public void onError(String reason) {
				fail(reason);
			}
		});
		// The content is arbitrary bytes; only a byte-for-byte copy is checked, not a valid video.
		byte[] clip = "not really an mp4".getBytes("US-ASCII");

		chooser.ChooseFromGallery();
		ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		// The gallery request uses code 295 and asks for any video type.
		assertEquals(295, req.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
		assertEquals("video/*", req.intent.getType());
		File picked = File.createTempFile("clip", ".mp4");
		Files.write(picked.toPath(), clip);
		// Passing the request code to submit() routes the result to the gallery path without going
		// through the activity.
		chooser.getvideoChooserManager().submit(req.requestCode, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(1, chosen.size());
		// The gallery file is copied under a Videos folder, named by the "Videos" argument, with
		// its bytes unchanged.
		assertTrue(chosen.get(0).contains("/Videos/"));
		assertArrayEquals(clip, Files.readAllBytes(new File(chosen.get(0)).toPath()));

		chooser.ChooseFromCamera();
		req = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(292, req.requestCode);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, req.intent.getAction());
		Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to the path the chooser holds in getFilePath(), so the test writes the
		// clip there itself.
		assertEquals(chooser.getFilePath(), out.getPath());
		Files.write(new File(out.getPath()).toPath(), clip);
		// The camera result carries no intent (null); the chooser reports its own file path.
		chooser.getvideoChooserManager().submit(req.requestCode, null);
		assertEquals(chooser.getFilePath(), chosen.get(1));
	}
}
