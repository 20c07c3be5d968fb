/*
 * A button that paints an icon bitmap centred horizontally at its top edge, then draws the normal
 * button text shifted downward. The icon comes from a custom XML attribute or a default drawable,
 * and either setIcon replaces it and redraws.
 */
package com.obletia.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.velverel.yibaiting.R;

public class ImageTextButton extends Button {
	private final String namespace="http://www.javaeye.com/custom";
	
	private Bitmap bitmap;
	private int resourceId=0;

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setClickable(true);
		// If the attribute is absent from this namespace, the default drawable is used.
		resourceId=attrs.getAttributeResourceValue(namespace, "icon", R.drawable.seach2);
		bitmap=BitmapFactory.decodeResource(getResources(), resourceId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left=(getMeasuredWidth()-bitmap.getWidth())>>1;
		canvas.drawBitmap(bitmap, left, 0, null);

		// Shifts the superclass's text drawing down by half the height minus the text size; for
		// example, height 100 and text size 20 give 30 pixels.
		canvas.translate(0, (getMeasuredHeight()>>1)-(int)getTextSize());
		super.onDraw(canvas);
	}
	
	public void setIcon(Bitmap bitmap){
		this.bitmap=bitmap;
		invalidate();
	}
	
	public void setIcon(int resourceId){
		bitmap=BitmapFactory.decodeResource(getResources(), resourceId);
		invalidate();
	}
}
