/*
 * Draws a vertical reading-position track with a filled part and a rounded percentage label, and
 * turns touch drags, D-pad keys and accessibility actions into seeks. Every input goes through
 * setPosition, which clamps to 0..1, stores the preview, redraws and reports through Seek.move;
 * drags report with commit false, and the release, keys and accessibility actions with commit
 * true. When not pressed the drawing shows only the fraction given to update, so the owner must
 * feed positions back for the label and key steps to advance.
 */
package com.quadalio.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

/**
 * Vertical reading-position track with a draggable percentage label.
 */
final class ChapterScrollControl extends View {
    interface Seek { void move(double fraction, boolean commit); }

    private final Seek seek;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int labelHeight;
    private double fraction;
    /**
     * Clamped user choice, drawn in place of fraction while the view is pressed.
     */
    private double preview;

    ChapterScrollControl(Context context, Seek seek) {
        super(context);
        this.seek = seek;
        labelHeight = dp(24);
        paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        // Caps text at 15dp under large font scales: density 2 and scaled density 3 give min(30,
        // 36) = 30 px.
        paint.setTextSize(Math.min(dp(15), 12 * scaled));
        paint.setTextAlign(Paint.Align.CENTER);
        setFocusable(true);
        setClickable(true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        setContentDescription("Reading position");
    }

    void update(double fraction) {
        if (fraction == this.fraction) return;
        this.fraction = fraction;
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        // Inset the track so the label stays inside the view at both ends.
        float top = labelHeight / 2f + dp(2);
        // At density 1 a 200 px view gives top 14 and range 172, so fraction 0.5 puts the label
        // centre at y 100.
        float range = Math.max(0, getHeight() - top * 2f);
        double shown = isPressed() ? preview : fraction;
        float y = top + (float) (range * shown);

        paint.setColor(0xFFA8C1B4);
        paint.setStrokeWidth(dp(3));
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(x, top, x, top + range, paint);

        paint.setColor(0xFF335E50);
        paint.setStrokeWidth(dp(3));
        canvas.drawLine(x, top, x, y, paint);

        // Capping at x keeps the label inside a narrow view.
        float halfWidth = Math.min(dp(21), x);
        canvas.drawRoundRect(x - halfWidth, y - labelHeight / 2f,
                x + halfWidth, y + labelHeight / 2f, dp(9), dp(9), paint);
        paint.setColor(0xFFFFFFFF);
        // Subtracting half of ascent plus descent centres the text on y.
        canvas.drawText(Math.round(shown * 100) + "%", x,
                y - (paint.ascent() + paint.descent()) / 2f, paint);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                seekTouch(event.getY(), false);
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTouch(event.getY(), false);
                return true;
            case MotionEvent.ACTION_UP:
                // Unpressing before the committing seek makes the redraw fall back to fraction.
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                performClick();
                seekTouch(event.getY(), true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Nothing is committed; the redraw drops the preview and returns to fraction.
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override public boolean performClick() { super.performClick(); return true; }

    @Override public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Presenting as a seek bar with a 0 to 100 range lets accessibility services treat it like
        // a slider.
        info.setClassName(SeekBar.class.getName());
        info.setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(
                AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_INT, 0f, 100f,
                Math.round(fraction * 100)));
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
    }

    @Override public boolean performAccessibilityAction(int action, Bundle args) {
        if (action == AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS.getId() && args != null) {
            // The argument is a percentage, so 40 becomes 0.4; a missing value reads as 0.
            setPosition(args.getFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, 0f) / 100.0, true);
            return true;
        }
        if (action == AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD.getId()
                || action == AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD.getId()) {
            setPosition(fraction + (action == AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD.getId() ? .1 : -.1), true);
            return true;
        }
        return super.performAccessibilityAction(action, args);
    }

    @Override public boolean onKeyDown(int key, KeyEvent event) {
        if (key == KeyEvent.KEYCODE_DPAD_DOWN || key == KeyEvent.KEYCODE_DPAD_UP) {
            // Down steps toward 100% because the track runs from 0 at the top.
            setPosition(fraction + (key == KeyEvent.KEYCODE_DPAD_DOWN ? .1 : -.1), true);
            return true;
        }
        return super.onKeyDown(key, event);
    }

    private void seekTouch(float y, boolean commit) {
        // Mirrors the inset in onDraw so a touch lands where the label is drawn: with top 14 and
        // range 172, y 14 gives 0 and y 186 gives 1.
        float top = labelHeight / 2f + dp(2);
        float range = getHeight() - top * 2f;
        // A view too short for the inset has no usable range, so the touch is ignored rather than
        // divided by zero or a negative length.
        if (range <= 0) return;
        setPosition((y - top) / range, commit);
    }

    private void setPosition(double value, boolean commit) {
        // Clamping bounds off-track touches and steps, so 0.95 plus 0.1 becomes 1.
        preview = Math.max(0, Math.min(1, value));
        invalidate();
        seek.move(preview, commit);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
