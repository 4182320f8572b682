/*
 * Action-bar drawer toggle that keeps the main activity's drawerClosed flag in step with the
 * drawer and rebuilds the options menu on each open and close. Opening also calls onDrawerShown,
 * and closing calls delayedHide.
 */
package com.garvafen.mediasync;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.View;

final class DrawerToggle extends ActionBarDrawerToggle {
final ActivityFragmentMain mainActivity;
DrawerToggle(ActivityFragmentMain fragmentMainActivity, Activity activity, DrawerLayout layout, int drawerOpen, int drawerClose) {
	super(activity, layout, R.string.drawer_open, R.string.drawer_close);
	this.mainActivity=fragmentMainActivity;
}

@Override
public final void onDrawerOpened(View drawerView) {
	super.onDrawerOpened(drawerView);
	Log.d("ActivityFragmentMain", "onDrawerOpened");
	mainActivity.drawerClosed = false;
	mainActivity.onDrawerShown();
	mainActivity.invalidateOptionsMenu();
}

@Override
public final void onDrawerClosed(View view) {
	super.onDrawerClosed(view);
	Log.d("ActivityFragmentMain", "onDrawerClosed");
	// The flag is set before delayedHide is called, so the hide check that follows sees the drawer
	// as closed.
	mainActivity.drawerClosed = true;
	mainActivity.invalidateOptionsMenu();
	mainActivity.delayedHide();
}
}
