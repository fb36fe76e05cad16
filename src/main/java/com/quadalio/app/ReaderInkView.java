/*
 * Overlays freehand ink on a selectable chapter text view and anchors each stroke to the text
 * rather than to screen pixels. In draw mode each touch becomes a point made of a character offset
 * plus scaled distances from that glyph and its line. trace rebuilds screen paths from the current
 * Layout, so ink moves with the words when the text reflows. Erase mode sweeps a wide band along
 * the finger and drops every stroke the band touches. A stroke or erase gesture first pushes a
 * snapshot of the stroke list onto a bounded undo history, and saveInk writes the strokes as JSON
 * to a per-book, per-chapter file that the constructor reads back.
 */
package com.quadalio.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AtomicFile;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** Draws fixed book-page ink without reading handwriting as text. */
final class ReaderInkView extends TextView {
    /**
     * Caps on the number of strokes, on points across all strokes and on points in one stroke;
     * touch input and loading both stop adding once a cap is reached.
     */
    private static final int MAX_STROKES = 200;
    private static final int MAX_POINTS = 24_000;
    private static final int MAX_STROKE_POINTS = 1_200;
    /**
     * Number of undo snapshots kept; when the history is full the oldest is dropped.
     */
    private static final int MAX_UNDO = 12;
    /**
     * Fixed-point scale for stored positions: x is kept in 1/256ths of the text size and y in
     * 1/256ths of the line height, so points keep their place when font size or line spacing
     * changes.
     */
    private static final float POINT_SCALE = 256f;

    /**
     * COLORS, INK, SIZES and WIDTH_DP each have three entries, and one index picks both a label
     * and its value; a stroke stores only the indexes.
     */
    static final String[] COLORS = {"Graphite", "Green", "Rose"};
    static final String[] SIZES = {"Fine", "Medium", "Bold"};
    /**
     * Alpha 0xE5 is below full, so drawn ink is slightly translucent; swatch forces full alpha.
     */
    private static final int[] INK = {0xE527322C, 0xE51B7951, 0xE5B23957};
    private static final int[] WIDTH_DP = {2, 4, 7};

    private enum Tool { READ, DRAW, ERASE }

    /**
     * offset is the character under the touch, line is the start offset of that character's line
     * at capture time, and x and y are the scaled distances described at POINT_SCALE.
     */
    private static final class Point {
        final int offset, line, x, y;

        Point(int offset, int line, int x, int y) {
            this.offset = offset;
            this.line = line;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * color and size are indexes into INK and WIDTH_DP; path caches the screen path traced from
     * points against the last layout seen.
     */
    private static final class Stroke {
        final List<Point> points = new ArrayList<>();
        final Path path = new Path();
        final int color, size;

        Stroke(int color, int size) {
            this.color = color;
            this.size = size;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Each entry is a copy of the stroke list from before one gesture changed it; the Stroke
     * objects themselves are shared between copies.
     */
    private final Deque<List<Stroke>> undoHistory = new ArrayDeque<>();
    private final AtomicFile inkFile;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path preview = new Path();
    private final Path sweep = new Path();
    private final Path filledPath = new Path();
    private final RectF sweepBounds = new RectF();
    private final RectF inkBounds = new RectF();
    private final Region sweepClip = new Region();
    private final Region sweepArea = new Region();
    private final Region hitArea = new Region();
    /**
     * Snapshot taken at the first removal in the current erase gesture; null until something is
     * erased, and turned into a single undo entry by finishErasure.
     */
    private List<Stroke> beforeErasing;
    /**
     * Sum of points over all strokes, kept in step on add, erase, undo and load and checked
     * against MAX_POINTS.
     */
    private int totalPoints;
    private Tool tool = Tool.READ;
    private int color, size;
    private boolean dirty;
    /**
     * Previous touch position in view coordinates: the start of the next eraser sweep and the
     * reference for the 2dp jitter filter.
     */
    private float lastX, lastY;
    /**
     * Stroke being drawn; stays null when the limits refused to start one, so later moves add
     * nothing.
     */
    private Stroke current;
    /**
     * Layout that the cached stroke paths were traced against; null forces a retrace.
     */
    private Layout lastLayout;

    ReaderInkView(Context context, BookLibrary.Book book, int chapter, String text,
            int textSize) {
        super(context);
        // The ink file is named from the book id and chapter index, so each chapter keeps its own
        // drawing.
        File folder = new File(context.getFilesDir(), "book_ink");
        inkFile = new AtomicFile(
                new File(folder, book.id + "-" + chapter + ".json"));
        setText(text);
        setTextSize(textSize);
        setTextColor(0xFF142920);
        setTypeface(Typeface.create("serif", Typeface.NORMAL));
        setLineSpacing(dp(5), 1.12f);
        setTextIsSelectable(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Runs after setText because loadInk checks stored offsets against length().
        loadInk();
    }

    boolean drawing() {
        return tool == Tool.DRAW;
    }

    boolean erasing() {
        return tool == Tool.ERASE;
    }

    int color() {
        return color;
    }

    int size() {
        return size;
    }

    /**
     * Opaque version of an ink colour, e.g. for showing the colour choices.
     */
    static int swatch(int index) {
        return 0xFF000000 | INK[index];
    }

    boolean hasInk() {
        return !strokes.isEmpty();
    }

    /**
     * Loaded strokes have no history entry, so with an empty history undo can still remove strokes
     * one at a time.
     */
    boolean canUndo() {
        return !undoHistory.isEmpty() || hasInk();
    }

    void beginDrawing(int color, int size) {
        this.color = color;
        this.size = size;
        tool = Tool.DRAW;
    }

    void beginErasing() {
        tool = Tool.ERASE;
    }

    void finishDrawing() {
        finishErasure();
        tool = Tool.READ;
    }

    /**
     * An open erase gesture is pushed to history first, so this undo reverts that erase.
     */
    void undo() {
        finishErasure();
        if (!canUndo()) {
            return;
        }
        // With no snapshot left only the newest stroke is dropped; otherwise the whole list goes
        // back to the latest snapshot.
        if (undoHistory.isEmpty()) {
            strokes.remove(strokes.size() - 1);
        } else {
            strokes.clear();
            strokes.addAll(undoHistory.removeLast());
        }
        // The restored list can differ in any way, so the point total is recounted.
        totalPoints = 0;
        for (Stroke stroke : strokes) {
            totalPoints += stroke.points.size();
        }
        // Restored strokes may carry paths traced against an older layout, so the cache is cleared
        // to retrace on the next draw.
        lastLayout = null;
        dirty = true;
        invalidate();
    }

    /**
     * Returns true when nothing changed or the write succeeded; on failure dirty stays set, so a
     * later call tries again.
     */
    boolean saveInk() {
        if (!dirty) {
            return true;
        }
        FileOutputStream output = null;
        try {
            JSONArray serialized = new JSONArray();
            for (Stroke stroke : strokes) {
                JSONArray points = new JSONArray();
                for (Point point : stroke.points) {
                    // Each stroke becomes [color, size, [offset, line, x, y, ...]] with points
                    // flattened four values at a time, the shape loadInk reads.
                    points.put(point.offset).put(point.line)
                            .put(point.x).put(point.y);
                }
                serialized.put(new JSONArray().put(stroke.color).put(stroke.size)
                        .put(points));
            }
            // AtomicFile writes beside the old file and replaces it only on finishWrite, so a
            // failed write leaves the earlier drawing readable.
            output = inkFile.startWrite();
            output.write(serialized.toString().getBytes(StandardCharsets.UTF_8));
            inkFile.finishWrite(output);
            dirty = false;
            return true;
        } catch (IOException failed) {
            inkFile.failWrite(output);
            Log.w("MindFlowBooks", "Could not save book drawing", failed);
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        // Nothing to paint without a layout or without saved and in-progress strokes.
        if (layout == null || strokes.isEmpty() && current == null) {
            return;
        }
        canvas.save();
        // Stroke coordinates are relative to the text layout, so the canvas is shifted past the
        // padding.
        canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
        // Saved strokes are retraced only on a new layout; the in-progress stroke is retraced
        // every frame because it keeps growing.
        updatePaths(layout);
        for (Stroke stroke : strokes) {
            drawInk(canvas, stroke, stroke.path);
        }
        if (current != null) {
            trace(preview, current.points, layout);
            drawInk(canvas, current, preview);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In reading mode, or before a layout exists, touches go to TextView for selection and
        // scrolling.
        if (tool == Tool.READ || getLayout() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops ancestor views from intercepting the rest of this gesture; clearStroke
                // releases it.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = event.getX();
                lastY = event.getY();
                if (erasing()) {
                    eraseAt(lastX, lastY);
                } else if (strokes.size() < MAX_STROKES
                        && totalPoints < MAX_POINTS) {
                    current = new Stroke(color, size);
                    addPoint(lastX, lastY);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched samples are replayed in order so a fast stroke keeps its intermediate
                // points.
                for (int index = 0; index < event.getHistorySize(); index++) {
                    editAt(event.getHistoricalX(index),
                            event.getHistoricalY(index));
                }
                editAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                editAt(event.getX(), event.getY());
                if (current != null && !current.points.isEmpty()) {
                    trace(current.path, current.points, getLayout());
                    // The snapshot is taken before the stroke is added, so undo removes just this
                    // stroke.
                    remember(new ArrayList<>(strokes));
                    strokes.add(current);
                    totalPoints += current.points.size();
                    dirty = true;
                }
                clearStroke();
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
            // A second finger or a cancel discards the unfinished stroke; an erase already under
            // way is still committed through clearStroke.
            case MotionEvent.ACTION_POINTER_DOWN:
                clearStroke();
                return true;
            default:
                return true;
        }
    }

    /**
     * Runs at the end of each drawing or erasing gesture so click listeners and accessibility
     * still see a click.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Ends a gesture: drops the preview stroke, commits any erase snapshot and lets ancestors
     * intercept touches again.
     */
    private void clearStroke() {
        current = null;
        finishErasure();
        getParent().requestDisallowInterceptTouchEvent(false);
        invalidate();
    }

    private void editAt(float localX, float localY) {
        if (erasing()) {
            eraseAt(localX, localY);
        } else {
            addPoint(localX, localY);
        }
    }

    /**
     * Builds a 20dp band from the previous touch to this one as a Region and removes every stroke
     * whose drawn outline overlaps it.
     */
    private void eraseAt(float localX, float localY) {
        // The last position still advances so the next sweep starts from here.
        if (strokes.isEmpty()) {
            lastX = localX;
            lastY = localY;
            return;
        }
        Layout layout = getLayout();
        // Stroke paths must match the current layout before hit testing.
        updatePaths(layout);
        float origin = getTotalPaddingLeft();
        float topInset = getTotalPaddingTop();
        sweep.rewind();
        sweep.moveTo(lastX - origin, lastY - topInset);
        // The extra 0.1 px keeps a tap without movement from giving an empty segment, so it still
        // erases a round spot.
        sweep.lineTo(localX - origin + 0.1f, localY - topInset);
        paint.setStrokeWidth(dp(20));
        // getFillPath turns the stroked line into its outline using the paint's round caps and
        // width, so the region covers what is visible.
        paint.getFillPath(sweep, filledPath);
        filledPath.computeBounds(sweepBounds, true);
        // Region.setPath needs a clip; the rounded-out sweep bounds serve for the sweep and for
        // each stroke, which keeps the stroke regions small.
        sweepClip.set((int) Math.floor(sweepBounds.left),
                (int) Math.floor(sweepBounds.top),
                (int) Math.ceil(sweepBounds.right),
                (int) Math.ceil(sweepBounds.bottom));
        sweepArea.setPath(filledPath, sweepClip);
        // Walks backwards so removing one index does not skip the stroke after it.
        for (int index = strokes.size() - 1; index >= 0; index--) {
            Stroke stroke = strokes.get(index);
            float width = dp(WIDTH_DP[stroke.size]);
            stroke.path.computeBounds(inkBounds, true);
            // Cheap rejection: path bounds widened by half the stroke width are compared with the
            // sweep bounds before any region work.
            inkBounds.inset(-width / 2f, -width / 2f);
            if (!RectF.intersects(inkBounds, sweepBounds)) {
                continue;
            }
            paint.setStrokeWidth(width);
            paint.getFillPath(stroke.path, filledPath);
            hitArea.setPath(filledPath, sweepClip);
            // INTERSECT returns true when the result is non-empty, i.e. the stroke touches the
            // sweep.
            if (hitArea.op(sweepArea, Region.Op.INTERSECT)) {
                // Snapshot only once per gesture, so erasing many strokes in one drag undoes as
                // one step.
                if (beforeErasing == null) {
                    beforeErasing = new ArrayList<>(strokes);
                }
                strokes.remove(index);
                totalPoints -= stroke.points.size();
                dirty = true;
                invalidate();
            }
        }
        lastX = localX;
        lastY = localY;
    }

    private void finishErasure() {
        if (beforeErasing == null) {
            return;
        }
        remember(beforeErasing);
        beforeErasing = null;
    }

    /**
     * Example: with 12 entries stored, a new gesture drops the oldest and 12 remain.
     */
    private void remember(List<Stroke> state) {
        if (undoHistory.size() == MAX_UNDO) {
            undoHistory.removeFirst();
        }
        undoHistory.addLast(state);
    }

    private void updatePaths(Layout layout) {
        // Compared by identity: any new Layout object triggers a retrace.
        if (layout == lastLayout) {
            return;
        }
        for (Stroke stroke : strokes) {
            trace(stroke.path, stroke.points, layout);
        }
        lastLayout = layout;
    }

    private void addPoint(float localX, float localY) {
        // Past the per-stroke or total cap, further points are ignored; the stroke still finishes
        // with the points gathered.
        if (current == null || current.points.size() >= MAX_STROKE_POINTS
                || current.points.size() + totalPoints >= MAX_POINTS) {
            return;
        }
        // Moves under 2dp in both directions from the last kept point are dropped; the first point
        // is always kept.
        if (!current.points.isEmpty()
                && Math.abs(localX - lastX) < dp(2)
                && Math.abs(localY - lastY) < dp(2)) {
            return;
        }
        lastX = localX;
        lastY = localY;
        Layout layout = getLayout();
        // From view coordinates to layout coordinates.
        localX -= getTotalPaddingLeft();
        localY -= getTotalPaddingTop();
        int line = layout.getLineForVertical(Math.round(localY));
        int lineStart = layout.getLineStart(line);
        int lineEnd = layout.getLineEnd(line);
        int offset = layout.getOffsetForHorizontal(line, localX);
        // getLineForOffset maps lineEnd to the following line, so the offset is held on the
        // touched line; e.g. a line spanning 40 to 80 allows at most 79, and an empty line keeps
        // lineStart.
        offset = Math.min(offset, Math.max(lineStart, lineEnd - 1));
        int lineTop = layout.getLineTop(line);
        // At least 1 so the division below can never be by zero.
        int lineHeight = Math.max(1, layout.getLineBottom(line) - lineTop);
        // Example: 10px right of the glyph at a 40px text size gives 10 × 256 / 40 = 64; 30px
        // below the top of a 60px line gives 128.
        int offsetX = Math.round((localX - layout.getPrimaryHorizontal(offset))
                * POINT_SCALE / getTextSize());
        int offsetY = Math.round((localY - lineTop) * POINT_SCALE / lineHeight);
        current.points.add(new Point(offset, lineStart, offsetX, offsetY));
        invalidate();
    }

    /**
     * Maps each point back through the layout: glyph position plus x scaled by text size, and line
     * top plus y scaled by line height.
     */
    private void trace(Path target, List<Point> points, Layout layout) {
        target.rewind();
        Point previous = null;
        int previousLine = -1;
        for (Point point : points) {
            int line = layout.getLineForOffset(point.offset);
            float x = layout.getPrimaryHorizontal(point.offset)
                    + point.x * getTextSize() / POINT_SCALE;
            float y = layout.getLineTop(line)
                    + point.y * (layout.getLineBottom(line)
                            - layout.getLineTop(line)) / POINT_SCALE;
            // A new subpath starts at the first point, or when two points captured on the same
            // line now fall on different lines after rewrapping, so no segment is drawn across the
            // wrap.
            if (previous == null || line != previousLine
                    && previous.line == point.line) {
                target.moveTo(x, y);
                // A single-point stroke gets a tiny segment so the round cap draws a dot.
                if (points.size() == 1) {
                    target.lineTo(x + 0.1f, y);
                }
            } else {
                target.lineTo(x, y);
            }
            previous = point;
            previousLine = line;
        }
    }

    private void drawInk(Canvas canvas, Stroke stroke, Path path) {
        // The shared paint is set per stroke because eraseAt also changes its width.
        paint.setColor(INK[stroke.color]);
        paint.setStrokeWidth(dp(WIDTH_DP[stroke.size]));
        canvas.drawPath(path, paint);
    }

    /**
     * Bad data is skipped piece by piece: an out-of-range colour or size drops a stroke, an offset
     * outside the text drops a point, and empty strokes are dropped; a JSON error stops loading
     * but keeps the strokes read so far.
     */
    private void loadInk() {
        try {
            JSONArray ink = new JSONArray(
                    new String(inkFile.readFully(), StandardCharsets.UTF_8));
            for (int index = 0; index < Math.min(MAX_STROKES, ink.length());
                    index++) {
                JSONArray saved = ink.getJSONArray(index);
                int color = saved.getInt(0);
                int size = saved.getInt(1);
                if (color < 0 || color >= INK.length || size < 0
                        || size >= WIDTH_DP.length) {
                    continue;
                }
                Stroke stroke = new Stroke(color, size);
                JSONArray points = saved.getJSONArray(2);
                // Reads four values per point; an incomplete trailing group is ignored.
                for (int pointIndex = 0; pointIndex + 3 < points.length()
                        && stroke.points.size() < MAX_STROKE_POINTS
                        && totalPoints < MAX_POINTS; pointIndex += 4) {
                    int offset = points.getInt(pointIndex);
                    // An offset may equal length(), the end of the text.
                    if (offset < 0 || offset > length()) {
                        continue;
                    }
                    stroke.points.add(new Point(offset,
                            points.getInt(pointIndex + 1),
                            points.getInt(pointIndex + 2),
                            points.getInt(pointIndex + 3)));
                    totalPoints++;
                }
                if (!stroke.points.isEmpty()) {
                    strokes.add(stroke);
                }
            }
        } catch (FileNotFoundException ignored) {
            // First drawing on this page starts from an empty page.
        } catch (IOException | JSONException failed) {
            Log.w("MindFlowBooks", "Could not reopen book drawing", failed);
        }
    }

    /**
     * Density-independent pixels to pixels; at density 2, dp(20) is 40.
     */
    private float dp(int value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
