package com.garvafen.mediasync.adapter;

/**
 * One row of the navigation drawer.
 */
public class DrawerItem {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
