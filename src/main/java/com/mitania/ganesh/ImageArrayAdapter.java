/*
 * Builds list rows, each with a downsampled image from resourceIds1 and a checkable label from
 * name, where the row at the selected index starts checked. The row count comes from resourceIds1,
 * not from the CharSequence array given to the superclass, so name must be at least as long.
 */
package com.mitania.ganesh;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

public class ImageArrayAdapter extends ArrayAdapter<CharSequence>
{

	private int						index		= 0;
	private int[]					resourceIds	= null;
	private int[]					resourceIds1;
	private String[]				name;
	private Context					context;
	private int						widthTmp, heightTmp, widthRatio, heightRatio, scale;
	private BitmapFactory.Options	options;

	@Override
	public int getCount()
	{
		// Every position below this count indexes both resourceIds1 and name in getView.
		return resourceIds1.length;
	}

	public ImageArrayAdapter(Context context, int textViewResourceId, CharSequence[] objects, int[] ids,
			int[] resourceIds1, String[] name, int selected)
	{
		super(context, textViewResourceId, objects);
		this.context = context;
		this.index = selected;
		this.resourceIds = ids;
		this.resourceIds1 = resourceIds1;
		this.name = name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = null;
		try
		{
			// Requires an Activity context because of the cast; a new row is inflated on every
			// call and convertView is never reused.
			row = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.listitem, parent, false);
			options = new BitmapFactory.Options();
			// The first decode only reads the image's dimensions into options, without allocating
			// a bitmap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), resourceIds1[position], options);

			widthTmp = options.outWidth;
			heightTmp = options.outHeight;
			final int REQUIRED_HEIGHT = 120;
			final int REQUIRED_WIDTH = 170;
			scale = 1;

			if (heightTmp > REQUIRED_HEIGHT || widthTmp > REQUIRED_WIDTH)
			{

				// Example: a 400x300 image gives round(300/120 = 2.5) = 3 and round(400/170 ≈
				// 2.35) = 2, so scale is 2 and the image decodes at about 200x150.
				heightRatio = Math.round((float) heightTmp / (float) REQUIRED_HEIGHT);
				widthRatio = Math.round((float) widthTmp / (float) REQUIRED_WIDTH);

				// Use the smaller ratio as inSampleSize so the image is not
				// reduced more than needed in either dimension.
				scale = heightRatio < widthRatio ? heightRatio : widthRatio;
			}

			// Decode bitmap with inSampleSize set
			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceIds1[position], options);

			ImageView image = (ImageView) row.findViewById(R.id.image1);

			image.setImageBitmap(bitmap);

			// Names containing "bg" or "fog" are stretched to fill the view, ignoring their aspect
			// ratio.
			if (name[position].contains("bg") || name[position].contains("fog"))
			{
				image.setScaleType(ImageView.ScaleType.FIT_XY);
			}

			CheckedTextView label = (CheckedTextView) row.findViewById(R.id.check);
			label.setText(name[position]);

			// Because each row is freshly inflated, only the selected position needs to be set,
			// and no row has to be unchecked.
			if (position == index)
			{
				label.setChecked(true);
			}
		}
		catch (Exception e)
		{
			// Errors are only logged, so the returned row may be partly filled, or null if
			// inflating failed.
			Log.d("4", "" + e);
		}
		return (row);
	}

}
