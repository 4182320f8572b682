package com.garvafen.mediasync.mplayer;

/**
 * A playlist entry. AudioService keeps the data source in title, the article title in artist and
 * the icon in path.
 */
public class Track {
	private String title;
	private String artist;
	private String path;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return artist + " (" + title + ")";
	}
}
