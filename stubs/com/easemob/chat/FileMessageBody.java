/*
 * Stand-in for the Easemob chat SDK's FileMessageBody (not served by any registry): the file a
 * chat message carries, where it lies on the server, where it goes on this device, and the
 * secret the server asks for.
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class FileMessageBody implements Parcelable {
	private final String localUrl;
	private final String remoteUrl;
	private final String secret;

	public FileMessageBody(String localUrl, String remoteUrl, String secret) {
		this.localUrl = localUrl;
		this.remoteUrl = remoteUrl;
		this.secret = secret;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSecret() {
		return secret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(localUrl);
		dest.writeString(remoteUrl);
		dest.writeString(secret);
	}

	public static final Creator<FileMessageBody> CREATOR = new Creator<FileMessageBody>() {
		@Override
		public FileMessageBody createFromParcel(Parcel in) {
			return new FileMessageBody(in.readString(), in.readString(), in.readString());
		}

		@Override
		public FileMessageBody[] newArray(int size) {
			return new FileMessageBody[size];
		}
	};
}
