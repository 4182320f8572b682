/*
 * Builds a dialog with three sliders that are set from the starting colour; every slider move
 * repaints the preview with getColor. Only the OK button has a listener, and it passes the current
 * colour to the callback; Cancel just closes the dialog.
 */
package com.garvafen.mediasync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.garvafen.mediasync.download.ColorCallback;

/**
 * Picks a colour with red, green and blue sliders; OK tells the callback the colour shown in the
 * preview, Cancel tells it nothing.
 */
final class ColorPickerDialog extends AlertDialog
		implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener {
	private final ColorCallback callback;
	private final View preview;
	private final SeekBar red;
	private final SeekBar green;
	private final SeekBar blue;

	ColorPickerDialog(Context context, int color, ColorCallback callback) {
		super(context);
		this.callback = callback;
		View view = getLayoutInflater().inflate(R.layout.color_picker, null);
		preview = view.findViewById(R.id.color_preview);
		red = (SeekBar) view.findViewById(R.id.color_red);
		green = (SeekBar) view.findViewById(R.id.color_green);
		blue = (SeekBar) view.findViewById(R.id.color_blue);
		// Example: the starting colour 0xFF336699 sets the sliders to 51, 102 and 153.
		red.setProgress(Color.red(color));
		green.setProgress(Color.green(color));
		blue.setProgress(Color.blue(color));
		// The preview is painted once here because the listeners are attached only afterwards, so
		// the setProgress calls above trigger no repaint.
		preview.setBackgroundColor(getColor());
		red.setOnSeekBarChangeListener(this);
		green.setOnSeekBarChangeListener(this);
		blue.setOnSeekBarChangeListener(this);
		setView(view);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
		// A null listener makes Cancel just dismiss the dialog.
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	int getColor() {
		// Color.rgb always gives full alpha, so the alpha of the starting colour is lost.
		return Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This fires only for the positive button, the one button registered with this listener.
		callback.colorPicked(getColor());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		preview.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
