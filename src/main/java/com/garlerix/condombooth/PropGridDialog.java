/*
 * Shows a three-column grid whose cells are EditCover.PropArray resources decoded small. A cell's
 * position is both its index in that array and the value passed to onPicked, after which the
 * dialog dismisses.
 */
package com.garlerix.condombooth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Shows EditCover.PropArray as a grid of small pictures; the tapped index goes to the listener.
 */
public class PropGridDialog extends Dialog
{
	private OnPropPickedLstnr _lstnr = null;

	public interface OnPropPickedLstnr
	{
		public void onPicked(int idx);
	}

	public PropGridDialog(final Context context, OnPropPickedLstnr lstnr)
	{
		super(context);
		setTitle("Props");
		_lstnr = lstnr;

		GridView grid = new GridView(context);
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return EditCover.PropArray.length;
			}

			@Override
			public Object getItem(int position)
			{
				return position;
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ImageView iv;
				// A recycled ImageView from the grid is reused as is; only newly made cells get
				// the 96x96 layout and the scale type.
				if (convertView == null)
				{
					iv = new ImageView(context);
					iv.setLayoutParams(new GridView.LayoutParams(96, 96));
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				else
				{
					iv = (ImageView) convertView;
				}

				// halve the prop until both sides fit 96px
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Every getView call decodes the resource again, bounds first and then pixels,
				// because nothing is cached between calls.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(context.getResources(), EditCover.PropArray[position], opt);
				int scale = 1;
				// For example, a 300x200 prop gives scale 4: 300/2 is 150, still over 96, while
				// 300/4 = 75 and 200/4 = 50 fit.
				while (opt.outWidth / scale > 96 || opt.outHeight / scale > 96)
				{
					scale *= 2;
				}
				opt.inJustDecodeBounds = false;
				opt.inSampleSize = scale;
				iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), EditCover.PropArray[position], opt));
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				_lstnr.onPicked(position);
				dismiss();
			}
		});
		setContentView(grid);
	}
}
