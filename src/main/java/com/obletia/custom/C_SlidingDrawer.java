/*
 * Draws a sliding drawer whose handle is painted unclipped while its content is clipped and
 * shifted so only part of it shows below the handle. dispatchDraw replaces the default child
 * drawing: it draws the handle first, then draws the content inside a saved canvas state that is
 * clipped and translated.
 */
package com.obletia.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class C_SlidingDrawer extends SlidingDrawer{

	public C_SlidingDrawer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public C_SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	 protected void dispatchDraw(Canvas canvas) {
		 
		 //执行dispatchDraw时Handle位置不变，只content被裁剪层  
		 View handle = getHandle();  
		 View content = getContent();
		 //单独绘制Handle，不裁剪  
		 long drawingTime = getDrawingTime();
		 this.drawChild(canvas, handle, drawingTime);  
		 canvas.save();
		 	
		 int m_Bottom = getBottom();  
		 int c_height = content.getHeight();
		 //获得Content的半屏高度  
		 int mHalfHeight = c_height >> 1;
		 //获得Handle的底边位置  
		 int v_Bottom = handle.getBottom();
		 //总的高度减去handle底边位置  
		 int total_Bottom = m_Bottom - v_Bottom;
		 // Example: drawer bottom 800, handle bottom 500 and content height 400 give a half height
		 // of 200 and total_Bottom of 300, so the clip starts at 200 - 300 + 2 = -98.
		 int c_cutBottom = mHalfHeight - total_Bottom + 2; 
		  
		 int h_right = handle.getRight();
		  
		 //裁剪指定图层  
		 canvas.clipRect(0, c_cutBottom, h_right, m_Bottom);
		 if (isMoving()){
			 //Handle移动时，偏移content的绘制位置  
			 int h_Bottom = handle.getBottom();
			 // The addition happens before the shift, so this is (h_Bottom + 2) >> 1; a handle
			 // bottom of 100 moves the content down 51.
			 int top = h_Bottom + 2 >> 1;
			 canvas.translate(0, top);  
		 }
		  
		 canvas.translate(0, c_cutBottom);
		 this.drawChild(canvas, content, drawingTime);
		 // Restoring undoes the clip and both translations so they cannot affect later drawing; it
		 // pairs with the save before the clip.
		 canvas.restore();  
		 }

	}
