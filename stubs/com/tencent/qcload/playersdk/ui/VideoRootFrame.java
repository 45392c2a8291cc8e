/*
 * Stand-in for the Tencent qcloud player SDK's VideoRootFrame. The player is a renderer this
 * machine can't run, so this plain view plays nothing: it keeps the streams it was asked to play
 * and the full-screen state, and tells the toggle handler when that state changes.
 */
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.List;

public class VideoRootFrame extends FrameLayout {
	private List<VideoInfo> playing;
	private boolean fullScreen;
	private UiChangeInterface toggleFullScreenHandler;

	public VideoRootFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void play(List<VideoInfo> videos) {
		playing = videos;
	}

	/** What play was last given. */
	public List<VideoInfo> getPlaying() {
		return playing;
	}

	public void setToggleFullScreenHandler(UiChangeInterface handler) {
		toggleFullScreenHandler = handler;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	/** The handler is told before the switch, so it still reads the state being left. */
	public void toggleFullScreen() {
		if (toggleFullScreenHandler != null) {
			toggleFullScreenHandler.OnChange();
		}
		// Only the flag flips; the SDK's toggle also resizes the player to fill or leave the
		// screen, which this view never does.
		fullScreen = !fullScreen;
	}
}
