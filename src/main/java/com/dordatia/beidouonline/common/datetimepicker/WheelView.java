/*
 * Draggable picker wheel: an adapter supplies item strings, currentItem picks the centre row, and
 * onDraw paints it bold with two grey rows on each side. Vertical drags move currentItem one item
 * height at a time through setCurrentItem, which clamps or wraps the index, and each change
 * repaints. Item height, measured size and text all derive from the static TEXT_SIZE.
 */
package com.dordatia.beidouonline.common.datetimepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮：当前项居中显示，上下各显示两项，上下拖动一个项高即换一项
 */
public class WheelView extends View {

	/** 文字大小，使用者按屏幕高度设置 */
	public static int TEXT_SIZE = 24;

	/** 当前项上下各显示的项数 */
	private static final int VISIBLE_ITEMS = 2;

	private WheelAdapter adapter;
	private String label;
	private boolean cyclic;
	private int currentItem;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 循环时越界的下标绕回，否则停在首项或末项
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// The double modulo wraps negative indexes too: with count 12, index -1 gives (-1 % 12
			// + 12) % 12 = 11.
			index = (index % count + count) % count;
		} else {
			// Non-cyclic indexes clamp instead: 15 with 12 items becomes 11, and -3 becomes 0.
			index = Math.max(0, Math.min(count - 1, index));
		}
		currentItem = index;
		invalidate();
	}

	private int getItemHeight() {
		// Row pitch is twice the text size, 48 px at the default 24.
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		// Without an adapter the width is sized for two digits.
		int maxLength = adapter == null ? 2 : adapter.getMaximumLength();
		// The width sample is zeros as long as the longest item, capped at ten, followed by the
		// label.
		String sample = "0000000000".substring(0, Math.min(10, maxLength)) + (label == null ? "" : label);
		int width = (int) paint.measureText(sample) + TEXT_SIZE * 2;
		// The view is five rows tall: 48 × 5 = 240 px at the default size.
		int height = getItemHeight() * (VISIBLE_ITEMS * 2 + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		float centerX = getWidth() / 2f;
		// Shifting down by a third of the text size places the baseline so the text sits roughly
		// centred on the row.
		float centerY = getHeight() / 2f + TEXT_SIZE / 3f;
		for (int i = -VISIBLE_ITEMS; i <= VISIBLE_ITEMS; i++) {
			int index = currentItem + i;
			// Cyclic wheels wrap the neighbours around, while non-cyclic ones leave rows past
			// either end blank.
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (i == 0 && label != null) {
				text = text + label;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			paint.setTypeface(i == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(text, centerX, centerY + i * getItemHeight(), paint);
		}
	}

	/**
	 * 向下拖动显示前面的项，向上拖动显示后面的项
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// The cast truncates toward zero: dragging 100 px down with 48 px rows gives 2 steps,
			// and lastY advances by 96, so the 4 px remainder carries into the next move.
			int steps = (int) ((event.getY() - lastY) / getItemHeight());
			if (steps != 0) {
				setCurrentItem(currentItem - steps);
				lastY += steps * getItemHeight();
			}
			break;
		default:
		}
		// Consuming every event keeps the MOVE and UP events of a drag coming to this view.
		return true;
	}
}
