/*
 * Stand-in for the Tencent qcloud player SDK's VideoInfo (a renderer this machine can't run):
 * one stream that VideoRootFrame is asked to play.
 */
package com.tencent.qcload.playersdk.util;

public class VideoInfo {
	public enum VideoType {
		MP4
	}

	public String description;
	public VideoType type;
	public String url;
}
