/*
 * Draws the 28 symbols evenly down the view's height and turns a touch's vertical position into
 * one of them.
 */
package com.renmeren.kaoba.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of "#" (names with no known spelling), the letters A to Z and '@' (names without a letter); touching a letter reports it.
 */
public class LettersSelectionBar extends View {

	public interface OnLetterSelectedListener {
		void onLetterSelected(char letter);
	}

	static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ@";

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnLetterSelectedListener listener;

	public LettersSelectionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnLetterSelectedListener(OnLetterSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With a height of 560 px each cell is 20 px. With a 30 px width the text size is min(20,
		// 30) × 0.8 = 16 px.
		float cell = (float) getHeight() / LETTERS.length();
		paint.setTextSize(Math.min(cell, getWidth()) * 0.8f);
		for (int i = 0; i < LETTERS.length(); i++) {
			// The baseline sits 20% of a cell above the cell's bottom, so the first symbol is
			// drawn at y = 16 when cells are 20 px.
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// With a 560 px height, y = 100 gives 100 × 28 / 560 = 5, which is 'E'. The max guards
			// against a zero height.
			int index = (int) (event.getY() * LETTERS.length() / Math.max(getHeight(), 1));
			// Touches above or below the view clamp to '#' or '@'.
			index = Math.max(0, Math.min(LETTERS.length() - 1, index));
			if (listener != null) {
				listener.onLetterSelected(LETTERS.charAt(index));
			}
		}
		// Returning true claims ACTION_DOWN, which is what lets the view receive the following
		// ACTION_MOVE events.
		return true;
	}
}
