/*
 * Maps a main topic name to the drawable resource shown as art on a scroll card, letting several
 * topics share one image.
 */
package com.quadalio.app;

import com.quadalio.planner.R;

final class ScrollCardArt {
    private ScrollCardArt() {}

    static int forTopic(String mainTopic) {
        // Switching on a String throws NullPointerException for null, so callers must pass a
        // non-null name; matching is exact and case-sensitive.
        switch (mainTopic) {
            case "Art":
                return R.drawable.scroll_art;
            case "Cooking":
                return R.drawable.scroll_cooking;
            case "Digital judgment":
                return R.drawable.daily_source;
            case "Exams":
            case "Study planning":
                return R.drawable.scroll_study;
            case "Focus":
            case "Mindset":
                return R.drawable.scroll_focus;
            case "History":
                return R.drawable.scroll_project;
            // Android never assigns 0 as a resource id, so the result cannot be mistaken for a
            // drawable.
            case "Literature":
            case "Reading":
                // No art for these topics.
                return 0;
            case "Math":
                return R.drawable.scroll_math;
            case "Memory":
            case "Working memory":
                return R.drawable.scroll_memory;
            case "Money":
                return R.drawable.scroll_money;
            case "Music":
                return R.drawable.scroll_music;
            case "Physics":
                return R.drawable.scroll_physics;
            case "Programming":
                return R.drawable.scroll_programming;
            case "Spreadsheets":
                return R.drawable.scroll_spreadsheets;
            // Any other name, including a different capitalization of a listed one, falls back to
            // the general practice image.
            default:
                return R.drawable.scroll_practice;
        }
    }
}
