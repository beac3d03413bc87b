/*
 * Draws a thin horizontal bar split by its percentage label: a blue segment up to the progress
 * point, the "NN%" text, then a grey segment to the right edge. The height comes from the text's
 * font metrics plus vertical padding, and the width is whatever the parent allows. setProgress
 * clamps and invalidates, and onDraw recomputes every position from the current size.
 */
package net.alrinex.android.dhqq.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 显示百分比数字的水平进度条：已完成部分、"NN%"、未完成部分
 */
public class NumberProgressBar extends View {

	private static final int REACHED_COLOR = Color.rgb(66, 145, 241);
	private static final int UNREACHED_COLOR = Color.rgb(204, 204, 204);

	/** 进度 0..100 */
	private int progress = 0;

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float barHeight;
	private final float textOffset;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Bar thickness of 2dp and a 4dp gap on each side of the label, converted to pixels for
		// the screen density.
		barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		textOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		textPaint.setColor(REACHED_COLOR);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	/**
	 * 设置进度，超出 0..100 的值取边界值
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// The scaled span leaves out the label width and both gaps, so at 100% the label still
		// ends at the right edge. Example: width 300, no padding, label 30, gaps 4 each: at 50%,
		// reachedEnd = (300 - 30 - 8) * 0.5 = 131.
		float reachedEnd = left + (right - left - textWidth - textOffset * 2) * progress / 100f;

		barPaint.setColor(REACHED_COLOR);
		canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, barPaint);

		float textX = reachedEnd + textOffset;
		// Subtracting half of descent plus ascent centers the glyph box vertically on centerY.
		canvas.drawText(text, textX, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);

		barPaint.setColor(UNREACHED_COLOR);
		canvas.drawRect(textX + textWidth + textOffset, centerY - barHeight / 2, right, centerY + barHeight / 2, barPaint);
	}
}
