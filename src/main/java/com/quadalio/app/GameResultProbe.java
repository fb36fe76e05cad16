/*
 * Chooses a JavaScript expression to evaluate on a game page, returning one only for the exact
 * host and path of two known games' pages. Each expression yields a number once the result screen
 * is settled, and null otherwise.
 */
package com.quadalio.app;

import java.net.URI;

/** Reads only the settled score shown on a game's own completed-result screen. */
final class GameResultProbe {
    /**
     * Requires six rows of five tiles, all settled; it yields the number of the first all-correct
     * row, -1 if there is none, or null while any tile is unsettled.
     */
    private static final String WORDLE_RESULT = "(() => {"
            + "const rows=[...document.querySelectorAll('[role=group][aria-label^=\"Row \"]')];"
            + "if(rows.length!==6)return null;"
            + "const settled=['correct','present','absent'];"
            + "for(let i=0;i<rows.length;i++){"
            + "const tiles=[...rows[i].querySelectorAll('[data-testid=tile]')];"
            + "if(tiles.length!==5||!tiles.every(t=>settled.includes(t.dataset.state)))return null;"
            + "if(tiles.every(t=>t.dataset.state==='correct'))return i+1;"
            + "}return -1;})()";
    /**
     * Takes a whole line reading a score label and then digits, optionally followed by "points" or
     * "pts", and returns the number without commas, so "Final score 1,250" gives 1250.
     */
    private static final String KRILLION_SCORE = "(() => {"
            + "const text=document.body?.innerText||'';"
            + "const match=text.match(/^(?:final score|total score|score)\\s+([0-9,]+)(?:\\s+(?:points|pts))?$/im);"
            + "return match?Number(match[1].replace(/,/g,'')):null;})()";

    static String script(DailyGames.Game game, String url) {
        URI site = LearningResource.safeUrl(url);
        // A URL with any query string is rejected.
        if (site == null || site.getRawQuery() != null) {
            return null;
        }
        String path = site.getPath();
        if (game == DailyGames.Game.KRILLION && site.getHost().equalsIgnoreCase("krillion.io")
                && path.equals("/")) {
            return KRILLION_SCORE;
        }
        if (game == DailyGames.Game.WORDLE && site.getHost().equalsIgnoreCase("www.nytimes.com")
                && (path.equals("/games/wordle/index.html") || path.equals("/games/wordle/"))) {
            return WORDLE_RESULT;
        }
        return null;
    }

    private GameResultProbe() {}
}
