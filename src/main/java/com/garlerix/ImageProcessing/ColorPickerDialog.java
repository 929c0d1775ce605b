package com.garlerix.ImageProcessing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows the current colour on top and a grid of swatches; a tap sends that colour to the listener
 * once and closes.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Twelve colours at four per row make three rows of swatches.
	 */
	private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN,
		Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA,
		0xFFFF8000, Color.GRAY, 0xFF800080, 0xFF8B4513};

	private OnColorChangedListener _listener = null;

	public interface OnColorChangedListener
	{
		public void colorChanged(int color);
	}

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor)
	{
		super(context);
		setTitle("Pick a color");
		_listener = listener;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		View current = new View(context);
		current.setBackgroundColor(initialColor);
		// Full-width strip, 40px tall, showing the starting colour.
		root.addView(current, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 40));

		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++)
		{
			// A row starts at every fourth swatch. Because i == 0 starts one, row is never null
			// when used.
			if (i % 4 == 0)
			{
				row = new LinearLayout(context);
				root.addView(row);
			}
			View swatch = new View(context);
			swatch.setBackgroundColor(COLORS[i]);
			// The tag carries the colour as an Integer, which the cast in onClick expects.
			swatch.setTag(COLORS[i]);
			swatch.setOnClickListener(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(60, 60);
			lp.setMargins(4, 4, 4, 4);
			row.addView(swatch, lp);
		}
		setContentView(root);
	}

	@Override
	public void onClick(View v)
	{
		// the listener is dropped after the first tap, so a quick second tap sends nothing
		if (_listener != null)
		{
			_listener.colorChanged((Integer) v.getTag());
			_listener = null;
		}
		// Dismisses on every tap, even when the listener is already gone.
		dismiss();
	}
}
