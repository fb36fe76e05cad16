/*
 * Builds custom-drawn Android Views for the progress screens: a donut of time shares, a bar chart
 * of daily time and a line chart of game results. Each factory works out its values before
 * creating the view, and an anonymous Chart subclass draws them in onDraw with the shared Paint,
 * the dp() conversion and the text() helper. Chart views start hidden from accessibility; days and
 * results turn that on and set a description listing each date and its value. Segment colors cycle
 * through a fixed ten-entry palette.
 */
package com.quadalio.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ProgressCharts {
    /**
     * One donut segment: a label, its tracked time in milliseconds and the ARGB color it is drawn
     * with.
     */
    static final class Slice {
        final String label;
        final long millis;
        final int color;
        Slice(String label, long millis, int color) {
            this.label = label;
            this.millis = millis;
            this.color = color;
        }
    }

    private static final int GRID = 0xffd5e0d4;
    private static final int[] SEGMENTS = {
        0xff266653, 0xffca8c42, 0xff5d80a0, 0xff8f72ae, 0xffbf7164,
        0xff508b9c, 0xff8b8c44, 0xff768ac6, 0xffac7458, 0xff637469
    };

    /**
     * Wraps around the palette, so index 12 gets the same color as index 2.
     */
    static int color(int index) { return SEGMENTS[index % SEGMENTS.length]; }

    static View share(Context context, List<Slice> slices, long total) {
        return new Chart(context) {
            @Override protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The dp(14) margin from the shorter side leaves room for half of the dp(21)
                // stroke; if the view is too small the radius is not positive and nothing is
                // drawn, not even the centre text.
                float radius = Math.min(getWidth(), getHeight()) / 2f - dp(14);
                float centerX = getWidth() / 2f, centerY = getHeight() / 2f;
                if (radius <= 0) return;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(21));
                RectF arc = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                // Arcs start at the top of the circle and run clockwise, each sweeping its share
                // of 360 degrees: 30 minutes of a 2-hour total sweeps 90. Slices with no time are
                // skipped without moving the start, and the ring closes only when total equals the
                // sum of the slices.
                float start = -90;
                for (Slice slice : slices) {
                    if (slice.millis <= 0) continue;
                    paint.setColor(slice.color);
                    float sweep = (float) (slice.millis * 360.0 / total);
                    canvas.drawArc(arc, start, sweep, false, paint);
                    start += sweep;
                }
                text(canvas, GameResults.duration(total), centerX, centerY + dp(2), 20, 0xff142920, Paint.Align.CENTER);
                text(canvas, "Tracked time", centerX, centerY + dp(22), 11, 0xff435c50, Paint.Align.CENTER);
            }
        };
    }

    static View days(Context context, Map<LocalDate, Long> history, LocalDate start, int count) {
        // Labels are short weekday names in the default locale; dates missing from history count
        // as zero, and the largest value becomes the scale for every bar.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEE", Locale.getDefault());
        List<String> labels = new ArrayList<>(count);
        long[] values = new long[count];
        long max = 0;
        StringBuilder description = new StringBuilder("Daily learning time.");
        for (int i = 0; i < count; i++) {
            LocalDate date = start.plusDays(i);
            labels.add(date.format(formatter));
            values[i] = history.getOrDefault(date, 0L);
            max = Math.max(max, values[i]);
            description.append(' ').append(date).append(", ").append(GameResults.duration(values[i])).append('.');
        }
        // max is reassigned in the loop, so this copy is what the anonymous view captures.
        long peak = max;
        Chart chart = new Chart(context) {
            @Override protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // Each of count equal columns gets a bar at most dp(25) wide or half the column.
                // Heights scale against peak: with peak 60 minutes and maxHeight 100px, a
                // 15-minute day is 25px. A light full-height track is drawn first; a nonzero day
                // gets at least dp(4) so short sessions stay visible, with its compact time above
                // the bar.
                float columnWidth = getWidth() / (float) count;
                float bottom = getHeight() - dp(24), barWidth = Math.min(dp(25), columnWidth * 0.5f);
                float maxHeight = bottom - dp(20);
                for (int i = 0; i < count; i++) {
                    float centerX = columnWidth * (i + 0.5f);
                    float barHeight = peak == 0 ? 0 : (float) ((double) maxHeight * values[i] / peak);
                    paint.setColor(GRID);
                    canvas.drawRoundRect(centerX - barWidth / 2f, dp(20), centerX + barWidth / 2f,
                            bottom, dp(7), dp(7), paint);
                    if (values[i] > 0) {
                        paint.setColor(SEGMENTS[0]);
                        canvas.drawRoundRect(centerX - barWidth / 2f, bottom - Math.max(dp(4), barHeight),
                                centerX + barWidth / 2f, bottom, dp(7), dp(7), paint);
                        text(canvas, compactTime(values[i]), centerX, bottom - Math.max(dp(4), barHeight) - dp(4), 11, 0xff142920, Paint.Align.CENTER);
                    }
                    text(canvas, labels.get(i), centerX, getHeight() - dp(4), 11, 0xff435c50, Paint.Align.CENTER);
                }
            }
        };
        chart.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        chart.setContentDescription(description.toString());
        return chart;
    }

    static View results(Context context,
            List<Map.Entry<LocalDate, Integer>> results, GameResults.Metric metric) {
        // Min and max over all results set the vertical scale. onDraw reads the first and last
        // entries for the date labels, so the list must not be empty.
        int lowest = results.stream().mapToInt(Map.Entry::getValue).min().orElse(0);
        int highest = results.stream().mapToInt(Map.Entry::getValue).max().orElse(0);
        DateTimeFormatter dateFormatter = DateTimeFormatter
                .ofPattern("MMM d", Locale.getDefault());
        Chart chart = new Chart(context) {
            @Override protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                float left = dp(39), right = getWidth() - dp(12);
                float bottom = getHeight() - dp(28), top = dp(18);
                paint.setColor(GRID);
                paint.setStrokeWidth(dp(1));
                canvas.drawLine(left, top, right, top, paint);
                float middle = (top + bottom) / 2f;
                canvas.drawLine(left, middle, right, middle, paint);
                canvas.drawLine(left, bottom, right, bottom, paint);
                // With all values equal the scale would divide by zero, so one label sits on the
                // middle line and every point is plotted there.
                if (highest == lowest) {
                    text(canvas, axisValue(highest, metric), left - dp(5),
                            middle + dp(3), 10, 0xff435c50, Paint.Align.RIGHT);
                } else {
                    text(canvas, axisValue(highest, metric), left - dp(5),
                            top + dp(3), 10, 0xff435c50, Paint.Align.RIGHT);
                    text(canvas, axisValue(lowest, metric), left - dp(5),
                            bottom + dp(3), 10, 0xff435c50, Paint.Align.RIGHT);
                }

                float previousX = 0, previousY = 0;
                for (int index = 0; index < results.size(); index++) {
                    // Points are spaced evenly by position, not by the gap between dates; max(1,
                    // ...) keeps a single result from dividing by zero. With lowest 10, highest 30
                    // and value 20, the point lands on the middle line.
                    float x = left + (right - left) * index
                            / (float) Math.max(1, results.size() - 1);
                    int value = results.get(index).getValue();
                    float y = highest == lowest ? middle
                            : bottom - (bottom - top) * ((value - lowest) / (float) (highest - lowest));
                    paint.setColor(0xff244f42);
                    paint.setStrokeWidth(dp(2));
                    if (index > 0) canvas.drawLine(previousX, previousY, x, y, paint);
                    canvas.drawCircle(x, y, dp(4), paint);
                    previousX = x;
                    previousY = y;
                }
                text(canvas, results.get(0).getKey().format(dateFormatter), left, getHeight() - dp(6),
                        11, 0xff435c50, Paint.Align.LEFT);
                text(canvas, results.get(results.size() - 1).getKey().format(dateFormatter), right,
                        getHeight() - dp(6), 11, 0xff435c50, Paint.Align.RIGHT);
            }
        };
        // Read aloud in list order, matching the plotted points.
        StringBuilder description = new StringBuilder(metric.label).append('.');
        for (Map.Entry<LocalDate, Integer> result : results) {
            description.append(' ').append(result.getKey().format(dateFormatter))
                    .append(", ").append(metric.display(result.getValue())).append('.');
        }
        chart.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        chart.setContentDescription(description.toString());
        return chart;
    }

    /**
     * Rounds to the largest unit reached: 5,400,000 ms gives "2h" (1.5 rounds up) and 90,000 ms
     * gives "2m". Anything under a second still reads "1s".
     */
    private static String compactTime(long millis) {
        if (millis >= 3_600_000L) return Math.round(millis / 3_600_000d) + "h";
        if (millis >= 60_000L) return Math.round(millis / 60_000d) + "m";
        return Math.max(1, Math.round(millis / 1_000d)) + "s";
    }

    private static String axisValue(int value, GameResults.Metric metric) {
        // SECONDS values are whole seconds and go through compactTime; other values from 10,000 up
        // show rounded thousands, so 12,600 becomes "13k".
        if (metric == GameResults.Metric.SECONDS) return compactTime(value * 1_000L);
        if (value >= 10_000) return Math.round(value / 1_000d) + "k";
        return Integer.toString(value);
    }

    /**
     * All drawing shares one anti-aliased Paint, so each call sets the style, color and width it
     * needs before drawing; text() always switches to FILL. Text sizes use scaledDensity so they
     * follow the user's font scale, while dp() uses plain density.
     */
    private abstract static class Chart extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float density;
        Chart(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            // Stays hidden unless a factory sets a description and turns this back on, which share
            // does not do.
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        float dp(int value) { return value * density; }
        void text(Canvas canvas, String value, float x, float y, int size, int color, Paint.Align align) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            paint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
            paint.setTextAlign(align);
            canvas.drawText(value, x, y, paint);
        }
    }
}
