/*
 * Paints a fixed decorative scene of contour lines, an arched window, an open book and small
 * four-point stars over a rounded two-colour gradient background. Every helper shares one Paint
 * and one Path: each resets the Path before building its shape and sets the Paint through fill or
 * stroke right before drawing, so the call order inside a helper decides which style a shape gets.
 */
package com.quadalio.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

// Small vector thumbnail for the Welcome card, drawn in a 360x148 design space that is
// scaled and centred to fit the view.
final class WelcomeArtwork extends View {
    private static final int FIELD = 0xFF173A31;
    private static final int PAPER = 0xFFF3ECD6;
    private static final int SAGE  = 0xFFC2D8BA;
    private static final int GOLD  = 0xFFE6BF78;
    private static final int CONTOUR = 0xFF497164;

    /**
     * Style, colour and width persist between draws, so each draw must be preceded by fill or
     * stroke.
     */
    private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path p0 = new Path();

    WelcomeArtwork(Context ctx) {
        super(ctx);
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[] {FIELD, 0xFF284F42});
        // The 24 dp radius converted to pixels, e.g. 72 px at density 3.
        d.setCornerRadius(getResources().getDisplayMetrics().density * 24);
        setBackground(d);
        // Clips drawing to the background's rounded outline, so shapes reaching the edges are cut
        // at the corners.
        setClipToOutline(true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override protected void onDraw(Canvas c) {
        super.onDraw(c);
        // One uniform scale keeps the aspect ratio: a 720x148 view gives s = min(2, 1) = 1, and
        // the translate below centres it with (720 - 360) / 2 = 180 px on each side.
        float s = Math.min(getWidth() / 360f, getHeight() / 148f);
        // Width or height is zero before layout, which would scale everything to nothing.
        if (s <= 0) return;
        // Save and restore keep the translate and scale from leaking into later drawing on this
        // canvas.
        c.save();
        c.translate((getWidth() - 360f * s) / 2f, (getHeight() - 148f * s) / 2f);
        c.scale(s, s);
        // Later calls paint over earlier ones, so contours form the backdrop and the stars land on
        // top.
        contours(c);
        window(c);
        book(c);
        star(c, 251, 49, 8, GOLD);
        star(c, 105, 51, 5, SAGE);
        star(c, 265, 80, 3.5f, SAGE);
        c.restore();
    }

    private void contours(Canvas c) {
        stroke(CONTOUR, 0.9f);
        p0.reset();
        // The curves run from x = -18 to 378, past the 0..360 design space, so they leave the
        // picture at its edges.
        p0.moveTo(-18, 117); p0.cubicTo(41, 86, 68, 110, 107, 109);
        p0.moveTo(-18, 130); p0.cubicTo(46, 98, 67, 123, 107, 120);
        p0.moveTo(253, 109); p0.cubicTo(292, 110, 319, 86, 378, 117);
        p0.moveTo(253, 120); p0.cubicTo(293, 123, 314, 98, 378, 130);
        c.drawPath(p0, p);
        fill(CONTOUR);
        c.drawCircle(69, 66, 1.7f, p);
        c.drawCircle(282, 37, 1.7f, p);
        c.drawCircle(291, 96, 1.3f, p);
    }

    private void window(Canvas c) {
        p0.reset();
        p0.moveTo(128, 113); p0.lineTo(128, 68);
        p0.cubicTo(128, 38, 151, 17, 180, 17);
        p0.cubicTo(209, 17, 232, 38, 232, 68); p0.lineTo(232, 113); p0.close();
        // The same closed arch is filled first and then stroked, giving it an outline.
        fill(0xFF325A4C); c.drawPath(p0, p);
        stroke(SAGE, 1.4f); c.drawPath(p0, p);

        p0.reset();
        p0.moveTo(137, 109); p0.lineTo(137, 68);
        p0.cubicTo(137, 44, 156, 26, 180, 26);
        p0.cubicTo(204, 26, 223, 44, 223, 68); p0.lineTo(223, 109);
        stroke(CONTOUR, 1.1f); c.drawPath(p0, p);
        c.drawLine(180, 26, 180, 106, p); c.drawLine(137, 69, 223, 69, p);
        fill(GOLD); c.drawCircle(193, 49, 7.5f, p);
    }

    private void book(Canvas c) {
        stroke(CONTOUR, 1); c.drawLine(111, 128, 249, 128, p);
        p0.reset(); p0.moveTo(117, 109); p0.cubicTo(135, 95, 158, 96, 180, 110);
        p0.cubicTo(202, 96, 225, 95, 243, 109); p0.lineTo(243, 122);
        // The sage shape is drawn before the smaller paper shape so its edges show as a border
        // beneath the pages.
        p0.cubicTo(220, 117, 200, 119, 180, 129); p0.cubicTo(160, 119, 140, 117, 117, 122); p0.close();
        fill(SAGE); c.drawPath(p0, p);

        p0.reset(); p0.moveTo(124, 99); p0.cubicTo(143, 87, 163, 90, 180, 104);
        p0.cubicTo(197, 90, 217, 87, 236, 99); p0.lineTo(236, 115);
        p0.cubicTo(214, 111, 196, 114, 180, 124); p0.cubicTo(164, 114, 146, 111, 124, 115); p0.close();
        fill(PAPER); c.drawPath(p0, p);
        stroke(0xFF8F9E83, 1); c.drawLine(180, 104, 180, 123, p);
        p0.reset(); p0.moveTo(133, 102); p0.quadTo(151, 98, 168, 109);
        p0.moveTo(192, 109); p0.quadTo(209, 98, 227, 102); c.drawPath(p0, p);
    }

    private void star(Canvas c, float x, float y, float r, int color) {
        // Tips lie r from the centre on each axis, e.g. r = 8 at (251, 49) gives (251, 41), (259,
        // 49), (251, 57), (243, 49); control points stay 1.5 from the centre, which pinches the
        // sides inward.
        p0.reset(); p0.moveTo(x, y - r); p0.quadTo(x + 1.5f, y - 1.5f, x + r, y);
        p0.quadTo(x + 1.5f, y + 1.5f, x, y + r); p0.quadTo(x - 1.5f, y + 1.5f, x - r, y);
        p0.quadTo(x - 1.5f, y - 1.5f, x, y - r); p0.close();
        fill(color); c.drawPath(p0, p);
    }

    private void fill(int color) { p.setStyle(Paint.Style.FILL); p.setColor(color); }
    private void stroke(int color, float width) {
        p.setStyle(Paint.Style.STROKE); p.setColor(color); p.setStrokeWidth(width);
    }
}
