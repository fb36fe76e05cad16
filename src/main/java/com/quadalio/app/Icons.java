/*
 * Renders a named outline icon as a Drawable, with one shared Paint and one shared Path. draw()
 * maps a 24-unit grid onto the bounds, picks the shape with a switch on the name, and builds it
 * from stroke() polylines, box() rounded rectangles and direct canvas calls. Every shape calls
 * reset() on the shared path before using it, so nothing carries over from one shape to the next.
 * Filled variants switch the paint style for one draw and set it back to STROKE afterwards.
 * setAlpha and setColorFilter change that same paint, so their effect lasts for all later draws.
 */
package com.quadalio.app;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Each instance fixes one name and one color at construction; everything else is drawing state
 * reused on every draw call.
 */
final class Icons extends Drawable {
    /**
     * Matched by the switch in draw(); a null name throws NullPointerException there, and any
     * unmatched name falls through to the default shape.
     */
    private final String name;
    /**
     * Anti-aliasing smooths the many diagonal and curved strokes the icons use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every shape and by stroke(), which call reset() before building, so its contents
     * between calls are leftovers.
     */
    private final Path path = new Path();

    /**
     * The color is the only per-instance style setting; the stroke settings are the same for every
     * icon.
     */
    Icons(String name, int color) {
        this.name = name;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The width is in grid units, because the canvas is scaled before drawing; at 48x48 bounds
        // the scale is 2, so strokes come out about 3.4 pixels wide.
        paint.setStrokeWidth(1.7f);
        // Round caps and joins keep polyline ends and corners soft, and let the 0.6-radius circles
        // read as dots.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        // The icon is placed at the bounds' top-left corner, so offset bounds draw in place
        // without the caller translating.
        Rect b = getBounds();
        // Saved so the translate, scale and per-case rotate or mirror calls are undone by
        // restore() at the end; without it they would pile up on the caller's canvas.
        canvas.save();
        canvas.translate(b.left, b.top);
        // Icons are authored on a 24x24 grid
        canvas.scale(b.width() / 24f, b.height() / 24f);
        // Each case draws in 24x24 grid coordinates; with non-square bounds such as 48x36 the
        // scale is 2 by 1.5, so icons stretch rather than keep their proportions.
        switch (name) {
            case "home":
                stroke(canvas, 2.8f, 11, 12, 3, 21.2f, 11);
                stroke(canvas, 5, 10, 5, 21, 9.5f, 21, 9.5f, 14.5f, 14.5f, 14.5f, 14.5f, 21, 19, 21, 19, 10);
                break;
            // The polyline closes on its own start point, giving a rotated diamond inside the
            // circle.
            case "explore": canvas.drawCircle(12, 12, 9, paint); stroke(canvas, 15.8f, 8.2f, 13.4f, 13.4f, 8.2f, 15.8f, 10.6f, 10.6f, 15.8f, 8.2f); break;
            case "train":
                box(canvas, 5, 2.5f, 19, 18, 4);
                stroke(canvas, 5, 10, 19, 10); stroke(canvas, 12, 3, 12, 10); stroke(canvas, 8, 18, 6, 21, 18, 21, 16, 18);
                canvas.drawCircle(9, 14.2f, .6f, paint); canvas.drawCircle(15, 14.2f, .6f, paint);
                break;
            case "calendar":
                box(canvas, 3, 5, 21, 21, 3);
                stroke(canvas, 7, 3, 7, 7); stroke(canvas, 17, 3, 17, 7); stroke(canvas, 3, 10, 21, 10);
                stroke(canvas, 8, 14, 11, 14); stroke(canvas, 14, 14, 17, 14); stroke(canvas, 8, 17, 11, 17);
                break;
            case "cards":
                // The second rotate is applied on top of the first, so the back box is tilted +15
                // degrees about (14,12) and the front box by a net -12 degrees about a different
                // pivot.
                canvas.rotate(15, 14, 12); box(canvas, 10, 3, 22, 18, 2.2f);
                canvas.rotate(-27, 8, 13); box(canvas, 2, 6, 14, 21, 2.2f);
                break;
            case "flame":
                path.reset(); path.moveTo(13, 2.6f); path.cubicTo(14, 8, 20, 10, 20, 15.4f);
                path.cubicTo(20, 19.7f, 16.5f, 22, 12, 22); path.cubicTo(7.5f, 22, 4, 19.7f, 4, 15.4f);
                path.cubicTo(4, 11.5f, 6.6f, 9.3f, 8.9f, 7); path.cubicTo(8.7f, 10, 9.7f, 10.7f, 10.2f, 11);
                path.cubicTo(12.6f, 8.4f, 13.1f, 5.3f, 13, 2.6f); path.close();
                canvas.drawPath(path, paint);
                break;
            case "bolt": stroke(canvas, 13, 2.5f, 5, 13, 11, 13, 10.5f, 21.5f, 19, 10.5f, 13, 10.5f, 13, 2.5f); break;
            case "shield":
                path.reset(); path.moveTo(12, 2.8f); path.lineTo(20, 6); path.lineTo(20, 12);
                path.cubicTo(20, 16.2f, 16.7f, 19.4f, 12, 21.5f); path.cubicTo(7.3f, 19.4f, 4, 16.2f, 4, 12);
                path.lineTo(4, 6); path.close();
                canvas.drawPath(path, paint); stroke(canvas, 8.7f, 12, 11, 14.3f, 15.5f, 9.6f);
                break;
            case "news":
                box(canvas, 3.5f, 4.2f, 20.5f, 19.8f, 2.4f); box(canvas, 7, 8, 11, 12, .6f);
                stroke(canvas, 14, 8, 17, 8); stroke(canvas, 14, 12, 17, 12); stroke(canvas, 7, 15.8f, 17, 15.8f);
                break;
            case "search": canvas.drawCircle(10.5f, 10.5f, 5.5f, paint); stroke(canvas, 14.5f, 14.5f, 20, 20); break;
            case "plus": stroke(canvas, 12, 5, 12, 19); stroke(canvas, 5, 12, 19, 12); break;
            case "settings":
                stroke(canvas, 3, 6, 21, 6); stroke(canvas, 3, 12, 21, 12); stroke(canvas, 3, 18, 21, 18);
                stroke(canvas, 9, 3.5f, 9, 8.5f); stroke(canvas, 15, 9.5f, 15, 14.5f); stroke(canvas, 11, 15.5f, 11, 20.5f);
                break;
            case "close": stroke(canvas, 5.5f, 5.5f, 18.5f, 18.5f); stroke(canvas, 18.5f, 5.5f, 5.5f, 18.5f); break;
            case "closeCircle": canvas.drawCircle(12, 12, 9, paint); stroke(canvas, 9, 9, 15, 15); stroke(canvas, 15, 9, 9, 15); break;
            case "pauseCircle": canvas.drawCircle(12, 12, 9, paint); stroke(canvas, 10, 8.5f, 10, 15.5f); stroke(canvas, 14, 8.5f, 14, 15.5f); break;
            case "choiceRing": canvas.drawCircle(12, 12, 8, paint); break;
            case "next": stroke(canvas, 9, 6, 15, 12, 9, 18); break;
            case "back": stroke(canvas, 15, 6, 9, 12, 15, 18); break;
            case "chevronUp": stroke(canvas, 6, 15, 12, 9, 18, 15); break;
            case "arrowOut": stroke(canvas, 6, 18, 18, 6, 18, 14); stroke(canvas, 10, 6, 18, 6); break;
            case "arrowLoop": stroke(canvas, 18, 18, 6, 6, 6, 14); stroke(canvas, 14, 6, 6, 6); break;
            // Android arcs measure degrees clockwise from three o'clock; starting at -148 and
            // sweeping 295 leaves a 65-degree gap near the upper left, where the arrow strokes
            // sit.
            case "historyClock": canvas.drawArc(3, 3, 21, 21, -148, 295, false, paint); stroke(canvas, 3, 5, 3, 11, 8, 11); stroke(canvas, 12, 7, 12, 12, 16, 14); break;
            // The tick at the top is redrawn eight times, each after a further 45-degree turn
            // about the center; 8 × 45 = 360, so the rays cover the full circle.
            case "today": canvas.drawCircle(12, 12, 4, paint); for (int i = 0; i < 8; i++) { stroke(canvas, 12, 2.2f, 12, 5); canvas.rotate(45, 12, 12); } break;
            // Two 160-degree arcs on slightly offset ovals make the upper and lower halves, and
            // the two three-point strokes add the arrowheads at their ends.
            case "repeat": canvas.drawArc(3, 3, 21, 20, 190, 160, false, paint); canvas.drawArc(3, 4, 21, 21, 10, 160, false, paint); stroke(canvas, 16, 10, 21, 10, 21, 5); stroke(canvas, 3, 19, 3, 14, 8, 14); break;
            case "heart":
            case "heartFilled":
                path.reset(); path.moveTo(12, 20); path.cubicTo(8.5f, 17, 3, 12.7f, 3, 8.8f); path.cubicTo(3, 4.6f, 8.5f, 3, 12, 7);
                path.cubicTo(15.5f, 3, 21, 4.6f, 21, 8.8f); path.cubicTo(21, 12.7f, 15.5f, 17, 12, 20);
                // The path is left open, but filling treats it as closed, so the filled variant
                // still shows a solid heart.
                if (name.equals("heartFilled")) paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Setting the style back to STROKE keeps the shared paint outlined for every later
                // draw of this instance.
                canvas.drawPath(path, paint); paint.setStyle(Paint.Style.STROKE); break;
            case "bell":
                // The body is the two side polylines plus a 180-degree arc starting at 180 (the
                // top half), and the clapper is a bottom half-arc from 0 to 180.
                stroke(canvas, 4, 17, 7, 14, 7, 8); canvas.drawArc(7, 3, 17, 13, 180, 180, false, paint);
                stroke(canvas, 17, 8, 17, 14, 20, 17, 4, 17); canvas.drawArc(9, 16, 15, 21, 0, 180, false, paint); break;
            case "user":
                // The lower oval runs to y=24, and only its top half is drawn, so the shoulders
                // end at the edge of the grid.
                canvas.drawCircle(12, 8, 3.3f, paint); canvas.drawArc(5, 12.5f, 19, 24, 180, 180, false, paint); break;
            case "sparkle":
                path.reset(); path.moveTo(12, 2.8f); path.quadTo(13.5f, 10.7f, 21, 12); path.quadTo(13.5f, 13.3f, 12, 21.2f);
                path.quadTo(10.5f, 13.3f, 3, 12); path.quadTo(10.5f, 10.7f, 12, 2.8f); canvas.drawPath(path, paint); break;
            case "cloud":
                path.reset(); path.moveTo(6, 18); path.cubicTo(1, 18, 1, 10.5f, 6, 10.5f);
                path.cubicTo(6, 3, 16, 3, 17, 9); path.cubicTo(24, 9, 24, 18, 18, 18); path.close();
                canvas.drawPath(path, paint); break;
            case "grid": box(canvas, 3, 3, 10, 10, 1.5f); box(canvas, 14, 3, 21, 10, 1.5f); box(canvas, 3, 14, 10, 21, 1.5f); box(canvas, 14, 14, 21, 21, 1.5f); break;
            case "bookmark": stroke(canvas, 6, 21, 6, 5, 18, 5, 18, 21, 12, 16, 6, 21); break;
            case "bookmarkFilled":
                // FILL, not FILL_AND_STROKE, so the filled bookmark keeps the outlined one's size;
                // the next line sets the style back to STROKE.
                paint.setStyle(Paint.Style.FILL); stroke(canvas, 6, 21, 6, 5, 18, 5, 18, 21, 12, 16, 6, 21);
                paint.setStyle(Paint.Style.STROKE); break;
            case "clock": canvas.drawCircle(12, 12, 8.8f, paint); stroke(canvas, 12, 7, 12, 12, 15, 14); break;
            case "trend": stroke(canvas, 3.5f, 4, 3.5f, 20.5f, 21, 20.5f); stroke(canvas, 7, 15.5f, 11, 11.5f, 14.5f, 14, 20.5f, 7); stroke(canvas, 16, 7, 20.5f, 7, 20.5f, 11.5f); break;
            case "watch": box(canvas, 3, 5, 21, 19, 3); stroke(canvas, 10, 9, 15, 12, 10, 15, 10, 9); break;
            case "work": box(canvas, 3, 7, 21, 20, 2.5f); stroke(canvas, 8, 7, 8, 4, 16, 4, 16, 7); stroke(canvas, 3, 12, 21, 12); break;
            case "project": stroke(canvas, 4, 21, 4, 16, 9, 16, 9, 11, 14, 11, 14, 6, 20, 6); stroke(canvas, 17, 3, 20, 6, 17, 9); break;
            case "cook":
                stroke(canvas, 4, 11, 20, 11, 18, 18, 6, 18, 4, 11); stroke(canvas, 8, 20, 16, 20);
                stroke(canvas, 9, 8, 8, 5.5f, 9, 3); stroke(canvas, 15, 8, 14, 5.5f, 15, 3); break;
            case "math":
                stroke(canvas, 4, 7, 10, 7); stroke(canvas, 7, 4, 7, 10); stroke(canvas, 14, 7, 20, 7);
                stroke(canvas, 4.7f, 14.7f, 9.3f, 19.3f); stroke(canvas, 9.3f, 14.7f, 4.7f, 19.3f);
                stroke(canvas, 14, 15.5f, 20, 15.5f); stroke(canvas, 14, 18.5f, 20, 18.5f); break;
            case "school": stroke(canvas, 2, 9, 12, 4, 22, 9, 12, 14, 2, 9); stroke(canvas, 6, 11.3f, 6, 16, 12, 19, 18, 16, 18, 11.3f); stroke(canvas, 22, 9, 22, 15); break;
            case "phone":
                box(canvas, 7, 2.8f, 17, 21.2f, 2.6f); stroke(canvas, 11, 17.9f, 13, 17.9f); break;
            case "book": stroke(canvas, 12, 7, 8, 4.5f, 3, 5, 3, 18, 8, 17.5f, 12, 20, 16, 17.5f, 21, 18, 21, 5, 16, 4.5f, 12, 7, 12, 20); break;
            case "code": stroke(canvas, 8, 7, 3, 12, 8, 17); stroke(canvas, 16, 7, 21, 12, 16, 17); stroke(canvas, 14, 4, 10, 20); break;
            case "pencil": stroke(canvas, 5, 19, 8, 18.5f, 19, 7.5f, 16.5f, 5, 5.5f, 16, 5, 19); stroke(canvas, 14.5f, 7, 17, 9.5f); break;
            case "memory": box(canvas, 4, 6.5f, 10, 12.5f, 1.3f); box(canvas, 14, 3, 20, 9, 1.3f); box(canvas, 14, 15, 20, 21, 1.3f); stroke(canvas, 10, 9.5f, 12, 9.5f, 12, 6, 14, 6); stroke(canvas, 10, 9.5f, 12, 9.5f, 12, 18, 14, 18); break;
            case "spreadsheet": box(canvas, 3, 4, 21, 20, 2); stroke(canvas, 3, 9, 21, 9); stroke(canvas, 3, 14.5f, 21, 14.5f); stroke(canvas, 9, 9, 9, 20); stroke(canvas, 15, 9, 15, 20); break;
            case "music": stroke(canvas, 9, 16, 9, 6, 19, 3.5f, 19, 14, 19, 7.5f, 9, 10); canvas.drawOval(4, 15, 9, 19.5f, paint); canvas.drawOval(14, 13, 19, 17.5f, paint); break;
            case "gamepad":
                canvas.drawRoundRect(2.4f, 6, 21.6f, 18, 5, 5, paint); stroke(canvas, 5.4f, 12, 10.6f, 12); stroke(canvas, 8, 9.4f, 8, 14.6f); canvas.drawCircle(15.6f, 12.9f, .6f, paint); canvas.drawCircle(18.5f, 10.9f, .6f, paint); break;
            case "help":
                canvas.drawCircle(12, 12, 9, paint); canvas.drawArc(9, 6.7f, 15, 12.7f, 180, 216, false, paint);
                stroke(canvas, 14.4f, 11.6f, 12, 13.4f, 12, 14.7f); canvas.drawCircle(12, 17.4f, .33f, paint); break;
            case "art": box(canvas, 3, 4, 21, 20, 2.7f); canvas.drawCircle(8, 9.5f, 1.5f, paint); stroke(canvas, 4, 17, 10, 13, 13, 16, 16, 11, 20.5f, 15); break;
            case "globe": canvas.drawCircle(12, 12, 9, paint); canvas.drawOval(8.2f, 3, 15.8f, 21, paint); stroke(canvas, 3, 12, 21, 12); break;
            case "check": stroke(canvas, 5, 12, 9.5f, 16.5f, 19, 7); break;
            case "eraser": stroke(canvas, 4, 14, 13, 5, 20, 12, 13, 19, 9, 19, 4, 14); stroke(canvas, 9.5f, 8.5f, 16.5f, 15.5f); stroke(canvas, 13, 19, 21, 19); break;
            case "route": canvas.drawCircle(5, 19, 2.4f, paint); canvas.drawCircle(19, 5, 2.4f, paint); stroke(canvas, 7.5f, 19, 13, 19, 13, 13, 5, 13, 5, 5, 16.5f, 5); break;
            case "feed": box(canvas, 4, 2, 20, 22, 3.2f); box(canvas, 7, 5, 17, 15, 1.5f); stroke(canvas, 9.5f, 19, 12, 16.8f, 14.5f, 19); break;
            case "thumbUp": drawThumb(canvas); break;
            // Mirrors vertically about the grid center, so thumbDown reuses the thumbUp geometry;
            // restore() undoes the flip.
            case "thumbDown": canvas.scale(1, -1, 12, 12); drawThumb(canvas); break;
            case "feedDone": box(canvas, 3, 5, 18, 21, 2.8f); stroke(canvas, 8, 2.5f, 18.5f, 2.5f, 21, 5, 21, 16); stroke(canvas, 6.8f, 13, 9.8f, 16, 14.6f, 10.1f); break;
            // The rotation tilts the whole card and its marks by 23 degrees about the center.
            case "dots": canvas.rotate(23, 12, 12); box(canvas, 7, 2, 17, 22, 2); stroke(canvas, 8, 12, 16, 12); canvas.drawCircle(12, 7, .7f, paint); canvas.drawCircle(10, 15.5f, .65f, paint); canvas.drawCircle(14, 18.5f, .65f, paint); break;
            case "focus": canvas.drawCircle(12, 12, 8.4f, paint); canvas.drawCircle(12, 12, 4, paint); canvas.drawCircle(12, 12, .5f, paint); break;
            case "wallet": stroke(canvas, 4.5f, 7, 4.5f, 5.3f, 17.5f, 3.6f, 18, 7); box(canvas, 3.6f, 7, 20.4f, 19.5f, 2.5f); box(canvas, 14, 11.2f, 20.4f, 15.9f, 1.6f); canvas.drawCircle(16.4f, 13.6f, .45f, paint); break;
            case "history": stroke(canvas, 2.5f, 8.5f, 12, 3, 21.5f, 8.5f, 2.5f, 8.5f); stroke(canvas, 6, 11, 6, 18); stroke(canvas, 12, 11, 12, 18);
                    stroke(canvas, 18, 11, 18, 18); stroke(canvas, 3, 21, 21, 21); break;
            // Unknown names draw the same strokes as the "pencil" case, so a misspelled name still
            // shows an icon.
            default:
                stroke(canvas, 5, 19, 8, 18.5f, 19, 7.5f, 16.5f, 5, 5.5f, 16, 5, 19);
                stroke(canvas, 14.5f, 7, 17, 9.5f);
                break;
        }
        // Pairs with save() above and also undoes any rotate or scale from the chosen case.
        canvas.restore();
    }

    /**
     * Shared by thumbUp and thumbDown: a small rounded cuff plus an open hand outline that starts
     * at (7,11) on the cuff's right edge and ends at (7,19) without closing.
     */
    private void drawThumb(Canvas canvas) {
        box(canvas, 3, 10, 7, 20, 1);
        path.reset();
        path.moveTo(7, 11);
        path.lineTo(11.4f, 4.3f);
        path.quadTo(12.7f, 2.4f, 14.1f, 4.4f);
        path.quadTo(14.7f, 5.2f, 14.5f, 6.9f);
        path.lineTo(14, 10);
        path.lineTo(19, 10);
        path.quadTo(21.4f, 10, 20.9f, 12.5f);
        path.lineTo(19.6f, 18.3f);
        path.quadTo(19.1f, 20, 17.6f, 20);
        path.lineTo(10, 20);
        path.lineTo(7, 19);
        canvas.drawPath(path, paint);
    }

    // Draws a polyline through the given x,y pairs
    private void stroke(Canvas c, float... p) {
        // Needs an even number of values, at least two; an odd count makes the last lineTo read
        // past the array and throw. For example, (12,5,12,19) gives moveTo(12,5) and
        // lineTo(12,19), a vertical bar.
        path.reset(); path.moveTo(p[0], p[1]);
        // Each step consumes one x,y pair, so a list that repeats its first point, as in "bolt" or
        // "bookmark", closes the shape visually without close().
        for (int i = 2; i < p.length; i += 2) path.lineTo(p[i], p[i + 1]);
        c.drawPath(path, paint);
    }

    /**
     * r2 is used as both corner radii, so corners are circular in grid units, but they turn
     * elliptical when the bounds are not square.
     */
    private void box(Canvas c, float l, float t, float r, float b, float r2) {
        c.drawRoundRect(l, t, r, b, r2, r2, paint);
    }

    /**
     * Alpha is stored on the shared paint, so it applies to every later draw, including the filled
     * variants.
     */
    @Override public void setAlpha(int a) { paint.setAlpha(a); }
    /**
     * The filter is stored on the shared paint and so applies to every shape this instance draws
     * afterwards.
     */
    @Override public void setColorFilter(ColorFilter f) { paint.setColorFilter(f); }
    /**
     * TRANSLUCENT because the strokes cover only part of the bounds and the background shows
     * through.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
