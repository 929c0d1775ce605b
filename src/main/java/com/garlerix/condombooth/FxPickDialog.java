/*
 * Builds a list dialog of colour effects that shows a thumbnail preview beside each name. The
 * constructor decodes the picture at a reduced sample size, draws it once through each effect's
 * ColorMatrix from ColorEffect, and keeps the results in _previews, indexed like FX_NAMES. The
 * adapter attaches the matching preview to each row, and a tap passes the row position to the
 * listener and then dismisses.
 */
package com.garlerix.condombooth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerix.ImageProcessing.ColorEffect;

/**
 * Lists the effects of EditCover.processCoverFx, in its mode order, each with a small preview of
 * the picture; the chosen position goes to the listener.
 */
public class FxPickDialog extends Dialog
{
	/**
	 * Position i is both the mode given to concatColorMatrix and the value sent to onSelect, so
	 * this order must match the effect modes.
	 */
	private static final String[] FX_NAMES = {"Hue", "Saturation", "Mono", "Black and white", "Contrast",
		"Brightness", "Sepia", "Negative", "Polaroid"};

	private FxPickListener _listener = null;
	/**
	 * Entries stay null when the picture cannot be decoded, and those rows then show text with no
	 * icon.
	 */
	private BitmapDrawable[] _previews = new BitmapDrawable[FX_NAMES.length];

	public interface FxPickListener
	{
		public void onSelect(int chc);
	}

	public FxPickDialog(Context context, FxPickListener listener, String picturePath)
	{
		super(context);
		setTitle("Effects");
		_listener = listener;

		// decode the picture small: halve until both sides fit 96px
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The bounds-only pass reads the size without allocating pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picturePath, opt);
		int scale = 1;
		// For example, a 400x300 picture needs scale 8: 400/4 is 100, still over 96, while 400/8 =
		// 50 and 300/8 = 37 both fit.
		while (opt.outWidth / scale > 96 || opt.outHeight / scale > 96)
		{
			scale *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = scale;
		Bitmap src = BitmapFactory.decodeFile(picturePath, opt);

		if (src != null)
		{
			ColorEffect fx = new ColorEffect();
			for (int i = 0; i < FX_NAMES.length; i++)
			{
				ColorMatrix cm = new ColorMatrix();
				fx.concatColorMatrix(i, cm);
				Paint p = new Paint();
				p.setColorFilter(new ColorMatrixColorFilter(cm));
				// Each effect draws into its own new bitmap, so every preview is independent of
				// src.
				Bitmap bm = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
				new Canvas(bm).drawBitmap(src, 0, 0, p);
				_previews[i] = new BitmapDrawable(context.getResources(), bm);
			}
			// src is no longer needed once every preview has been drawn into its own bitmap.
			src.recycle();
		}

		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, FX_NAMES)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setCompoundDrawablesWithIntrinsicBounds(_previews[position], null, null, null);
				tv.setCompoundDrawablePadding(10);
				return tv;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The listener gets the position before the dialog closes.
				_listener.onSelect(position);
				dismiss();
			}
		});
		setContentView(list);
	}
}
