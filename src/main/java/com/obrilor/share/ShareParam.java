/*
 * Carries the content of one share (the postImage string, media and episode names, the aword text,
 * a video URL and an optional bitmap) between Android components as a Parcelable. writeToParcel
 * writes five strings in a fixed order, then an int flag, then the bitmap only when the flag is 1.
 * The Parcel constructor reads them back in that same order, so the two methods must always change
 * together. The nested ShareViewItemData holds two ints that the adapter resolves as a string
 * resource and a drawable resource.
 */
package com.obrilor.share;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ShareParam implements Parcelable {

	private String postImage;
	private String mediaName;
	private String episodeName;
	private String aword;
	private String videoUrl;
	private Bitmap postBitmap;

	public ShareParam() {
		
	}

	/**
	 * The arguments put aword before episodeName, while the fields and the parcel order put
	 * episodeName first, so callers must follow this parameter order.
	 */
	public ShareParam(String postImage, String mediaName, String aword, String episodeName, 
			String videoUrl, Bitmap postBitmap) {
		super();
		this.postImage = postImage;
		this.mediaName = mediaName;
		this.aword = aword;
		this.episodeName = episodeName;
		this.videoUrl = videoUrl;
		this.postBitmap = postBitmap;
	}

	/**
	 * Reads must match writeToParcel exactly: postImage, mediaName, episodeName, aword, videoUrl,
	 * then the flag. Reading in any other order would silently put each value in the wrong field.
	 */
	public ShareParam(Parcel parcel) {
		this.postImage = parcel.readString();
		this.mediaName = parcel.readString();
		this.episodeName = parcel.readString();
		this.aword = parcel.readString();
		this.videoUrl = parcel.readString();

		// a leading flag tells whether a bitmap follows
		if (parcel.readInt() != 0) {
			this.postBitmap = Bitmap.CREATOR.createFromParcel(parcel);
		}
	}

	public String getPostImage() {
		return postImage;
	}

	public void setPostImage(String postImage) {
		this.postImage = postImage;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getAword() {
		return aword;
	}

	public void setAword(String aword) {
		this.aword = aword;
	}

	public String getEpisodeName() {
		return episodeName;
	}

	public void setEpisodeName(String episodeName) {
		this.episodeName = episodeName;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public Bitmap getPostBitmap() {
		return postBitmap;
	}

	public void setPostBitmap(Bitmap postBitmap) {
		this.postBitmap = postBitmap;
	}

	/**
	 * The framework uses this CREATOR to rebuild instances, and arrays of them, from a Parcel
	 * written by writeToParcel.
	 */
	public static final Creator<ShareParam> CREATOR = new Creator<ShareParam>() {

		@Override
		public ShareParam createFromParcel(Parcel parcel) {
			return new ShareParam(parcel);
		}

		@Override
		public ShareParam[] newArray(int size) {
			return new ShareParam[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.postImage);
		dest.writeString(this.mediaName);
		dest.writeString(this.episodeName);
		dest.writeString(this.aword);
		dest.writeString(this.videoUrl);
		
		// The 1/0 flag tells the reader whether bitmap data follows. When postBitmap is null only
		// the 0 is written, and the reader leaves postBitmap null.
		if (this.postBitmap != null) {
			dest.writeInt(1);
			this.postBitmap.writeToParcel(dest, 0);
		} else {
			dest.writeInt(0);
		}
		
	}

	@Override
	public String toString() {
		return "ShareParam [postImage=" + postImage + ", mediaName="
				+ mediaName + ", aword=" + aword + ", episodeName="
				+ episodeName + ", videoUrl=" + videoUrl + ", postBitmap="
				+ postBitmap + "]";
	}

	/**
	 * Both ints are used as resource ids. The adapter passes platFromName to getString and
	 * platFormIcon to getDrawable.
	 */
	public static class ShareViewItemData{
		private int platFormIcon;
		private int platFromName;

		public ShareViewItemData(int platFormIcon, int platFromName) {
			this.platFormIcon = platFormIcon;
			this.platFromName = platFromName;
		}

		public int getPlatFormIcon() {
			return platFormIcon;
		}

		public int getPlatFromName() {
			return platFromName;
		}
		
	}
}
