package com.obletia.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The controls inflated from the README's example layouts, laid out and drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {

	private static View inflate(String layout, int width, int height) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int id = activity.getResources().getIdentifier(layout, "layout", activity.getPackageName());
		View view = LayoutInflater.from(activity).inflate(id, null);
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		return view;
	}

	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void drawerDrawsItsContentShiftedAndClipped() {
		C_SlidingDrawer drawer = (C_SlidingDrawer) inflate("drawer_example", 400, 800);
		drawer.open();
		View handle = drawer.getHandle();
		View content = drawer.getContent();
		// The content is drawn shifted by the cut: half its height less the room below the handle.
		int cut = (content.getHeight() >> 1) - (drawer.getBottom() - handle.getBottom()) + 2;
		assertEdge(draw(drawer), content.getBottom() + cut);

		drawer.animateClose();
		assertTrue(drawer.isMoving());
		// While it moves, the content is shifted again by half the handle's bottom.
		assertEdge(draw(drawer), content.getBottom() + cut + ((handle.getBottom() + 2) >> 1));
	}

	private static void assertEdge(Bitmap bitmap, int edge) {
		assertEquals(0xffff0000, bitmap.getPixel(200, edge - 2));
		assertEquals(0, bitmap.getPixel(200, edge + 2));
	}

	@Test
	public void buttonDrawsItsIconAboveTheText() {
		ViewGroup buttons = (ViewGroup) inflate("button_example", 480, 200);
		ImageTextButton play = (ImageTextButton) buttons.getChildAt(0);
		ImageTextButton search = (ImageTextButton) buttons.getChildAt(1);
		// The icon's top row is centred at the top: play_1 is green, the default seach2 teal.
		assertEquals(0xff2e7d32, draw(play).getPixel(play.getWidth() / 2, 1));
		assertEquals(0xff00897b, draw(search).getPixel(search.getWidth() / 2, 1));
	}
}
