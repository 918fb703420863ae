/*
 * Draws the image clipped to a circle when the current drawable is a bitmap, and falls back to
 * normal ImageView drawing otherwise. prepareDrawer runs after construction and after every
 * setImageBitmap or setImageDrawable, rebuilding the square bitmap, paint and source rectangle
 * that onDraw uses.
 */
package com.dalrodor.mazika.android.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView
{
	private Paint paint;
	private Rect drawingRect;
	private Bitmap bitmapCopy;

	public RoundedImageView(Context context)
	{
		super(context);
		prepareDrawer();
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		prepareDrawer();
	}

	public RoundedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		prepareDrawer();
	}
	
	private void prepareDrawer()
	{
		if(getDrawable() instanceof BitmapDrawable)
		{
			Bitmap bmp = ((BitmapDrawable)getDrawable()).getBitmap();
			// The side is the bitmap width: a 200 by 300 bitmap is scaled to 200 by 200, while a
			// square one is used as is.
			int radius = bmp.getWidth();
			
			if(bmp.getWidth() == radius && bmp.getHeight() == radius)
			{
				bitmapCopy = bmp;
			}
			else
			{
				bitmapCopy = Bitmap.createScaledBitmap(bmp, radius, radius, false);
			}
			
			paint = new Paint();
			drawingRect = new Rect(0, 0, bitmapCopy.getWidth(), bitmapCopy.getHeight());
			
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			paint.setColor(Color.parseColor("#BAB399"));
			// SRC_IN keeps bitmap pixels only where the layer already holds opaque pixels; onDraw
			// removes this mode briefly to paint the circular mask.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
		else
		{
			bitmapCopy = null;
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		
		prepareDrawer();
	}
	
	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		
		prepareDrawer();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(bitmapCopy != null)
		{
			// Draws into an offscreen layer the size of the bitmap, so the mask and the bitmap
			// combine there before the layer is merged onto the canvas.
			int layer = canvas.saveLayer(0, 0, bitmapCopy.getWidth(), bitmapCopy.getHeight(), null, Canvas.ALL_SAVE_FLAG);
			canvas.drawARGB(0, 0, 0, 0);
			Xfermode xfermode = paint.getXfermode();
			paint.setXfermode(null);
			// For a 100 pixel wide bitmap the circle is centred at 50.7, 50.7 with radius 50.1.
			canvas.drawCircle(bitmapCopy.getWidth() / 2 + 0.7f, bitmapCopy.getHeight() / 2 + 0.7f, bitmapCopy.getWidth() / 2 + 0.1f, paint);
			paint.setXfermode(xfermode);
			canvas.drawBitmap(bitmapCopy, drawingRect, drawingRect, paint);
			canvas.restoreToCount(layer);
		}
		else
		{
			super.onDraw(canvas);
		}
	}
}
