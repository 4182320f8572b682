package com.garvafen.mediasync;

/**
 * One entry of SampleListFragment: a title and an icon.
 */
final class SampleItem {
	final String title;
	final int iconRes;

	SampleItem(SampleListFragment fragment, String title, int iconRes) {
		this.title = title;
		this.iconRes = iconRes;
	}
}
