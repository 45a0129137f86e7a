package com.fenrovia.android.diabetes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

/**
 * Progress drawable of the rating seek bars: draws the fill drawable over the part that the level
 * sets, and the label of the value (the number, yes/no or good/normal/bad).
 */
public class AnimSeekBarDrawable extends Drawable {

	public enum Mode {
		NUMBER, YES_NO, GOOD_NORMAL_BAD
	}

	private final Drawable mFill;
	private final Mode mMode;
	/** true: the fill is short, the label stands behind it; false: inside the fill */
	private boolean mLabelBehindFill;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mFillBounds = new Rect();

	private String mYes = "yes", mNo = "no";
	private String mGood = "good", mNormal = "normal", mBad = "bad";

	public AnimSeekBarDrawable(Drawable fill, boolean labelBehindFill, Mode mode) {
		mFill = fill;
		mLabelBehindFill = labelBehindFill;
		mMode = mode;
		mPaint.setColor(Color.BLACK);
		mPaint.setFakeBoldText(true);
	}

	public void changeYesNoNames(String yes, String no) {
		mYes = yes;
		mNo = no;
	}

	public void changeGoodNormalBadNames(String good, String normal, String bad) {
		mGood = good;
		mNormal = normal;
		mBad = bad;
	}

	@Override
	protected boolean onLevelChange(int level) {
		mLabelBehindFill = level < 5000;
		invalidateSelf();
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		int right = b.left + (int) ((long) b.width() * getLevel() / 10000);
		mFillBounds.set(b.left, b.top, right, b.bottom);
		mFill.setBounds(mFillBounds);
		mFill.draw(canvas);

		String label = getLabel();
		if (label == null) return;
		mPaint.setTextSize(b.height() * 0.6f);
		float y = b.centerY() - (mPaint.descent() + mPaint.ascent()) / 2;
		float pad = b.height() / 4f;
		if (mLabelBehindFill) {
			mPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, right + pad, y, mPaint);
		} else {
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(label, right - pad, y, mPaint);
		}
	}

	/** The value comes from the seek bar that holds this drawable (its callback). */
	private String getLabel() {
		if (!(getCallback() instanceof ProgressBar)) return null;
		int value = ((ProgressBar) getCallback()).getProgress();
		switch (mMode) {
		case YES_NO:
			return value == 0 ? mNo : mYes;
		case GOOD_NORMAL_BAD:
			return value == 0 ? mGood : (value == 1 ? mNormal : mBad);
		default:
			return String.valueOf(value);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
