/*
 * Builds an interactive spreadsheet lesson card for three exercises: writing a product formula for
 * C2, predicting the formula that copying puts in C3, and locking a minutes-per-page cell with $
 * for column D. The constructor restores state from a draft string, and createView lays out a grid
 * of rows 2 to 4, a formula editor, insert keys and a check button. The editor's change callback
 * runs formulaChanged, which redraws the grid through updateSheet and hands a new draft to
 * saveDraft. check parses the text into a Formula, simulates copying it down, and grades it with
 * correct. Formula and Operand evaluate the typed text against one of two fixed Sample data sets.
 */
package com.quadalio.app;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SpreadsheetLab {
    /**
     * Exercise ids, compared with the exercise argument and written as the first digit of the
     * draft, which DRAFT limits to 0 to 2.
     */
    private static final int WRITE_FORMULA = 0;
    private static final int COPY_DOWN = 1;
    private static final int ANCHOR = 2;
    /**
     * Sheet rows shown in the grid; Sample arrays and cells are indexed by row minus FIRST_ROW, so
     * row 2 is index 0.
     */
    private static final int FIRST_ROW = 2;
    private static final int LAST_ROW = 4;
    private static final int MAX_FORMULA_LENGTH = 36;
    /**
     * A cell in columns A to E and rows 1 to 9, with an optional $ before the column and before
     * the row, or a constant of one to four digits; Operand.parse relies on the row being a single
     * last digit.
     */
    private static final String OPERAND =
            "(\\$?[A-E]\\$?[1-9]|[0-9]{1,4})";
    /**
     * Draft layout is sheet:<exercise>:<sample><copied><solved>:<formula>, e.g.
     * sheet:2:110:=C2*$E$2 for the alternate sample, copied, not solved; the formula part allows
     * up to 36 characters of any kind, so a longer saved text fails to match and the defaults
     * stay.
     */
    private static final Pattern DRAFT =
            Pattern.compile("sheet:([0-2]):([01])([01])([01]):([\\s\\S]{0,36})");
    /**
     * Row totals are 2×180=360, 3×240=720 and 1×320=320 pages, at 2 minutes per page.
     */
    private static final Sample ORIGINAL = new Sample(
            new int[]{2, 3, 1},
            new int[]{180, 240, 320},
            2);
    /**
     * Row totals are 4×165=660, 1×210=210 and 3×95=285 pages, at 3 minutes per page.
     */
    private static final Sample ALTERNATE = new Sample(
            new int[]{4, 1, 3},
            new int[]{165, 210, 95},
            3);
    /**
     * Accepts = and one operand, or two joined by × or *, with spaces between parts and letters in
     * any case, e.g. "= c2 × $E$2"; any other text parses to null.
     */
    private static final Pattern FORMULA = Pattern.compile(
            "^\\s*=\\s*" + OPERAND +
                    "\\s*(?:[×*]\\s*" + OPERAND + "\\s*)?$",
            Pattern.CASE_INSENSITIVE);
    /**
     * The fixed C2 formula that COPY_DOWN shows in the grid and shifts to display the copied rows.
     */
    private static final Formula READING_FORMULA = Formula.parse("=A2*B2");

    private final MainActivity app;
    private final int exercise;
    private final Consumer<String> saveDraft;
    private final Runnable save;
    /**
     * Value cells for three rows by three columns; they stay null until sheet() runs, which
     * formulaChanged uses as its guard.
     */
    private final TextView[][] cells = new TextView[3][3];
    private final TextView feedback;
    private final TextView preview;
    private final EditText editor;
    private final Button submit;

    private Sample sample = ORIGINAL;
    /**
     * Whether rows 3 and 4 show results as if copied down; only check sets it, and edits leave it
     * as it is.
     */
    private boolean copied;
    private boolean solved;

    private SpreadsheetLab(MainActivity app, int exercise, String draft,
                           Consumer<String> saveDraft, Runnable save) {
        this.app = app;
        this.exercise = exercise;
        this.saveDraft = saveDraft;
        this.save = save;
        feedback = app.label("", 15, 0xFF142920, false);
        feedback.setAccessibilityLiveRegion(
                View.ACCESSIBILITY_LIVE_REGION_POLITE);
        feedback.setVisibility(View.GONE);
        preview = app.label("", 14, 0xFF435C50, false);
        preview.setVisibility(View.GONE);
        // The editor starts with = when no matching draft exists.
        String savedFormula = "=";
        Matcher matcher = DRAFT.matcher(draft == null ? "" : draft);
        // A draft that does not match the format, or was saved for another exercise, is ignored.
        if (matcher.matches() && matcher.group(1).equals(Integer.toString(exercise))) {
            sample = matcher.group(2).equals("1") ? ALTERNATE : ORIGINAL;
            // WRITE_FORMULA never shows copied rows, so its copied flag is dropped.
            copied = exercise != WRITE_FORMULA && matcher.group(3).equals("1");
            savedFormula = matcher.group(5);
            // The stored solved flag counts only if the saved formula still grades as correct and,
            // for the copy exercises, was copied.
            solved = matcher.group(4).equals("1")
                    && (exercise == WRITE_FORMULA || copied)
                    && correct(Formula.parse(savedFormula));
        }
        editor = app.lessonField("Enter a formula", savedFormula,
                MAX_FORMULA_LENGTH, ignored -> formulaChanged());
        editor.setSingleLine(true);
        editor.setMinLines(1);
        editor.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editor.setTypeface(Typeface.MONOSPACE);
        editor.setTextSize(19);
        editor.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        editor.setMinHeight(app.dp(48));
        editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
        submit = app.action(checkLabel(), true, this::check);
        // A restored success shows its message and the finishing label at once, so the next press
        // saves.
        if (solved) showSuccess();
    }

    static View create(MainActivity app, int exercise, String draft,
                       Consumer<String> saveDraft, Runnable save) {
        return new SpreadsheetLab(app, exercise, draft, saveDraft, save)
                .createView();
    }

    private View createView() {
        LinearLayout layout = app.card(0xFFFCFDF9);
        TextView title = app.label("Reading log", 22, 0xFF142920, true);
        app.add(layout, title, 0);
        // Exercise 2 is ANCHOR, which shows the reading-time columns C, D and E instead of A, B
        // and C.
        String description = exercise == 2
                ? "C = pages · D = reading minutes · E = minutes per page"
                : "A = books · B = pages per book · C = total pages";
        app.add(layout, app.label(description, 14, 0xFF435C50, false), 5);
        app.add(layout, sheet(), 9);
        app.add(layout, preview, 6);
        // Toggles between the two data sets, relabels itself to name the other one, redraws and
        // stores the choice in the draft.
        Button alternate = app.action(dataLabel(), false, null);
        alternate.setOnClickListener(ignored -> {
            sample = sample == ORIGINAL ? ALTERNATE : ORIGINAL;
            alternate.setText(dataLabel());
            updateSheet();
            persistDraft();
        });
        app.add(layout, alternate, 8);
        String instruction = exercise == COPY_DOWN
                ? "Predict the formula in C3"
                : "Formula for C2";
        if (exercise == ANCHOR) instruction = "Formula for D2";
        TextView instructionView =
                app.label(instruction, 17, 0xFF142920, true);
        // A generated id lets the instruction label be announced as the editor's label.
        editor.setId(View.generateViewId());
        instructionView.setLabelFor(editor.getId());
        app.add(layout, instructionView, 14);
        app.add(layout, editor, 5);
        addFormulaKeys(layout);
        app.add(layout, submit, 10);
        app.add(layout, feedback, 8);
        updateSheet();
        return layout;
    }

    /**
     * A header row of column letters plus one row per sheet row; layout is forced left to right so
     * the first column stays on the left in right-to-left locales.
     */
    private View sheet() {
        LinearLayout sheet = new LinearLayout(app);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        String columns = columns();
        LinearLayout header = app.horizontal();
        header.setBaselineAligned(false);
        // Blank corner above the row numbers, so the letters line up with the value columns.
        cell(header, "", false, true);
        for (int i = 0; i < columns.length(); i++) {
            cell(header, columns.substring(i, i + 1), false, true);
        }
        app.add(sheet, header, 0);
        for (int row = FIRST_ROW; row <= LAST_ROW; row++) {
            LinearLayout line = app.horizontal();
            line.setBaselineAligned(false);
            cell(line, Integer.toString(row), true, false);
            for (int column = 0; column < columns.length(); column++) {
                TextView value = cell(line, "", false, false);
                // Highlights the column that updateSheet fills from the formula: D (index 1) for
                // ANCHOR, C (index 2) otherwise.
                boolean changedInput = column ==
                        (exercise == ANCHOR ? 1 : 2);
                if (changedInput) {
                    value.setBackgroundColor(0xFFE4EFDF);
                }
                cells[row - FIRST_ROW][column] = value;
            }
            app.add(sheet, line, 2);
        }
        return sheet;
    }

    /**
     * The first child added to a row becomes a fixed 32dp row-number column with no weight; later
     * children split the rest equally with 2dp gaps, so cells must be added left to right.
     */
    private TextView cell(LinearLayout row, String text,
                          boolean header, boolean columnHeader) {
        TextView view = app.label(text, 15,
                header || columnHeader ? 0xFF244F42 : 0xFF142920,
                columnHeader || header);
        view.setBackgroundColor(header || columnHeader
                ? 0xFFD8E6D6 : 0xFFEDF1E8);
        view.setTextDirection(View.TEXT_DIRECTION_LTR);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(app.dp(40));
        boolean first = row.getChildCount() == 0;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                first ? app.dp(32) : 0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                first ? 0 : 1f);
        if (!first) params.leftMargin = app.dp(2);
        row.addView(view, params);
        return view;
    }

    private void addFormulaKeys(LinearLayout parent) {
        LinearLayout row = app.horizontal();
        row.setBaselineAligned(false);
        if (exercise == ANCHOR) {
            addKey(row, "C2", "C2", "Insert cell C2");
            addKey(row, "E2", "E2", "Insert cell E2");
            addKey(row, "$E$2", "$E$2", "Insert fixed cell E2");
        } else {
            addKey(row, "A2", "A2", "Insert cell A2");
            addKey(row, "B2", "B2", "Insert cell B2");
        }
        // Shows × but inserts *, which FORMULA also accepts and shiftedText writes back.
        addKey(row, "×", "*", "Insert multiplication sign");
        app.add(parent, row, 6);
        if (exercise == COPY_DOWN) {
            LinearLayout second = app.horizontal();
            second.setBaselineAligned(false);
            addKey(second, "A3", "A3", "Insert cell A3");
            addKey(second, "B3", "B3", "Insert cell B3");
            app.add(parent, second, 5);
        }
    }

    private void addKey(LinearLayout row, String text, String value,
                        String description) {
        // Replaces the selection when the editor has focus, otherwise appends at the end; a
        // negative position means no selection, and min/max handle a selection made backwards.
        // E.g. unfocused "=" plus A2 gives "=A2".
        Button button = app.action(text, false, () -> {
            Editable editable = editor.getText();
            int start = editor.hasFocus()
                    ? editor.getSelectionStart() : editable.length();
            int end = editor.hasFocus()
                    ? editor.getSelectionEnd() : editable.length();
            if (start < 0 || end < 0) {
                start = editable.length();
                end = start;
            }
            editable.replace(Math.min(start, end), Math.max(start, end), value);
        });
        button.setContentDescription(description);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        if (row.getChildCount() > 0) params.setMarginStart(app.dp(5));
        row.addView(button, params);
    }

    private void formulaChanged() {
        // Skips edits made before the grid exists.
        if (cells[0][0] == null) return;
        // Any edit clears success, so the button checks again instead of saving.
        solved = false;
        submit.setText(checkLabel());
        feedback.setVisibility(View.GONE);
        updateSheet();
        persistDraft();
    }

    private String dataLabel() {
        return sample == ORIGINAL
                ? "Try new sample data"
                : "Return to first sample";
    }

    private void persistDraft() {
        // E.g. the original sample, copied and solved gives code 011.
        String code = (sample == ALTERNATE ? "1" : "0")
                + (copied ? "1" : "0")
                + (solved ? "1" : "0");
        saveDraft.accept("sheet:" + exercise + ":" + code + ":"
                + editor.getText());
    }

    private void updateSheet() {
        boolean reading = exercise == ANCHOR;
        // Unparsable text yields null, and result shows "—" for it.
        Formula formula = Formula.parse(editor.getText().toString());
        String columns = columns();
        for (int row = FIRST_ROW; row <= LAST_ROW; row++) {
            if (reading) {
                // D shows a result in row 2, and in rows 3 and 4 only after check sets copied; E
                // has a value only in row 2, the cell the formula must lock.
                boolean showResult = row == FIRST_ROW || copied;
                String[] update = new String[]{
                        Integer.toString(sample.pages(row)),
                        showResult ? result(formula, row - FIRST_ROW) : "—",
                        row == FIRST_ROW
                                ? Integer.toString(sample.minutesPerPage)
                                : "—"
                };
                display(columns, row, update);
            } else {
                // COPY_DOWN always computes column C from =A2*B2, whatever is typed; the typed
                // answer is only graded.
                Formula row2Formula = exercise == COPY_DOWN
                        ? READING_FORMULA : formula;
                // WRITE_FORMULA only ever shows the C2 result.
                boolean showResult = row == FIRST_ROW
                        || (exercise == COPY_DOWN && copied);
                String[] update = new String[]{
                        Integer.toString(sample.books[row - FIRST_ROW]),
                        Integer.toString(sample.pagesPerBook[row - FIRST_ROW]),
                        showResult
                                ? result(row2Formula, row - FIRST_ROW)
                                : "—"
                };
                display(columns, row, update);
            }
        }
        // The preview is hidden for WRITE_FORMULA, always shown for COPY_DOWN, and shown for
        // ANCHOR only after copying with a parsable formula, e.g. "D3 uses =C3*$E$2 · D4 uses
        // =C4*$E$2".
        if (exercise != COPY_DOWN && (!reading || !copied
                || formula == null)) {
            preview.setVisibility(View.GONE);
        } else {
            String text;
            if (exercise == COPY_DOWN) {
                text = "C2 contains " + READING_FORMULA.shiftedText(0);
                if (copied) {
                    text = "C3 uses " + READING_FORMULA.shiftedText(1)
                            + "   ·   C4 uses "
                            + READING_FORMULA.shiftedText(2);
                }
            } else {
                text = "D3 uses " + formula.shiftedText(1)
                        + "   ·   D4 uses " + formula.shiftedText(2);
            }
            preview.setText(text);
            preview.setVisibility(View.VISIBLE);
        }
    }

    private String columns() {
        return exercise == ANCHOR ? "CDE" : "ABC";
    }

    /**
     * Besides the text, sets a spoken description such as "D3, 1440" or "E3, empty" for a dash.
     */
    private void display(String columns, int row, String... values) {
        for (int column = 0; column < values.length; column++) {
            TextView view = cells[row - FIRST_ROW][column];
            view.setText(values[column]);
            view.setContentDescription(columns.substring(column, column + 1)
                    + row + ", " + (values[column].equals("—")
                    ? "empty" : values[column]));
        }
    }

    /**
     * row is an offset from row 2; "#REF!" marks a reference that shifts outside rows 2 to 4 or
     * names a column without data.
     */
    private String result(Formula formula, int row) {
        if (formula == null) return "—";
        Integer value = formula.evaluate(sample, exercise == ANCHOR, row);
        return value == null ? "#REF!" : Integer.toString(value);
    }

    private String checkLabel() {
        if (exercise == COPY_DOWN) return "Copy & compare";
        return exercise == ANCHOR ? "Copy & check" : "Check formula";
    }

    private void check() {
        // After a success, the same button saves instead of checking.
        if (solved) {
            save.run();
            return;
        }
        Formula formula = Formula.parse(editor.getText().toString());
        if (formula == null) {
            showFeedback("Start with = and put a multiplication sign "
                    + "between two cells. The formula keys above can help.");
            return;
        }
        // Setting copied before updateSheet shows the copied rows even when the answer is wrong,
        // so the learner sees what copying did.
        copied = exercise != WRITE_FORMULA;
        updateSheet();
        solved = correct(formula);
        if (solved) {
            showSuccess();
        } else if (exercise == COPY_DOWN) {
            showFeedback("Look at the copied formulas above. Each reference "
                    + "in C2 moves down one row to reach C3.");
        } else if (exercise == ANCHOR) {
            showFeedback("Let the pages reference move down, and lock row 2 "
                    + "of the minutes-per-page cell with a $ before the row "
                    + "number.");
        } else {
            showFeedback("Use the cells A2 and B2 as your two inputs so the "
                    + "formula works for both samples.");
        }
        persistDraft();
    }

    /**
     * COPY_DOWN needs A3 and B3 in either order with no $ at all; ANCHOR needs C2 with an unlocked
     * row and E2 with a locked row; WRITE_FORMULA needs A2 and B2 with unlocked rows. Column $ is
     * ignored by matches, so $C2*$E$2 also passes.
     */
    private boolean correct(Formula formula) {
        if (formula == null) return false;
        if (exercise == COPY_DOWN) {
            return formula.uses('A', 3, false, 'B', 3, false)
                    && formula.hasNoLocks();
        }
        if (exercise == ANCHOR) {
            return formula.uses('C', 2, false, 'E', 2, true)
                    && passesBothSamples(formula);
        }
        return formula.uses('A', 2, false, 'B', 2, false)
                && passesBothSamples(formula);
    }

    private boolean passesBothSamples(Formula formula) {
        return matchesExpected(formula, ORIGINAL)
                && matchesExpected(formula, ALTERNATE);
    }

    private boolean matchesExpected(Formula formula, Sample sample) {
        boolean reading = exercise == ANCHOR;
        // WRITE_FORMULA checks only row 2; ANCHOR checks all three copied rows. E.g. =C2*$E$2 on
        // ORIGINAL gives 360×2=720, 720×2=1440 and 320×2=640; =C2*E2 fails at row 3 because E3
        // evaluates to 0.
        int last = reading ? LAST_ROW : FIRST_ROW;
        for (int row = FIRST_ROW; row <= last; row++) {
            Integer actual = formula.evaluate(sample, reading, row - FIRST_ROW);
            int expected = sample.pages(row) * (reading ? sample.minutesPerPage : 1);
            // The null test comes first so actual can be unboxed for the comparison.
            if (actual == null || actual != expected) return false;
        }
        return true;
    }

    private void showSuccess() {
        if (exercise == COPY_DOWN) {
            showFeedback("C3 moved to row 3, and C4 moved to row 4. "
                    + "Each formula now uses its own row.");
        } else if (exercise == ANCHOR) {
            showFeedback("Both samples passed. The pages reference moves down. "
                    + "Every row still uses the value from E2.");
        } else {
            showFeedback("Both samples passed. When A2 or B2 changes, C2 "
                    + "recalculates the total.");
        }
        // The new label marks that the next press runs save.
        submit.setText(exercise == ANCHOR ? "Finish project" : "Save lesson");
    }

    private void showFeedback(String text) {
        feedback.setText(text);
        feedback.setVisibility(View.VISIBLE);
    }

    private static final class Sample {
        final int[] books;
        final int[] pagesPerBook;
        final int minutesPerPage;

        Sample(int[] books, int[] pagesPerBook, int minutesPerPage) {
            this.books = books;
            this.pagesPerBook = pagesPerBook;
            this.minutesPerPage = minutesPerPage;
        }

        /**
         * Takes a sheet row from 2 to 4 and returns books times pages per book for it.
         */
        int pages(int row) {
            return books[row - FIRST_ROW] * pagesPerBook[row - FIRST_ROW];
        }
    }

    /**
     * A missing second operand means the formula is a single reference or constant.
     */
    private static final class Formula {
        final Operand first;
        final Operand second;

        Formula(Operand first, Operand second) {
            this.first = first;
            this.second = second;
        }

        static Formula parse(String value) {
            Matcher matcher = FORMULA.matcher(value);
            if (!matcher.matches()) return null;
            return new Formula(Operand.parse(matcher.group(1)),
                    matcher.group(2) == null ? null
                            : Operand.parse(matcher.group(2)));
        }

        /**
         * row is an offset from row 2; a single operand returns its own value and a null from
         * either operand gives null. Products fit in an int, since at most 9999×9999.
         */
        Integer evaluate(Sample sample, boolean minutes, int row) {
            Integer firstValue = first.value(sample, minutes, row);
            if (firstValue == null || second == null) return firstValue;
            Integer secondValue = second.value(sample, minutes, row);
            return secondValue == null ? null : firstValue * secondValue;
        }

        /**
         * Rewrites the formula in normalized form, e.g. "=c2×$e$2" shifted by 1 becomes
         * "=C3*$E$2".
         */
        String shiftedText(int rowOffset) {
            String prefix = "=" + first.shiftedText(rowOffset);
            return second == null ? prefix
                    : prefix + "*" + second.shiftedText(rowOffset);
        }

        /**
         * Order-insensitive check of both operands; a single operand never matches.
         */
        boolean uses(char c1, int r1, boolean a1,
                     char c2, int r2, boolean a2) {
            return second != null && (
                    first.matches(c1, r1, a1) && second.matches(c2, r2, a2)
                            || first.matches(c2, r2, a2)
                            && second.matches(c1, r1, a1));
        }

        /**
         * Also false for a single operand.
         */
        boolean hasNoLocks() {
            return !first.lockColumn && !first.lockRow
                    && second != null && !second.lockColumn
                    && !second.lockRow;
        }
    }

    /**
     * A column of '\0' marks a numeric constant, whose number is kept in row.
     */
    private static final class Operand {
        final char column;
        final int row;
        final boolean lockColumn;
        final boolean lockRow;

        Operand(char column, int row, boolean lockColumn,
                boolean lockRow) {
            this.column = column;
            this.row = row;
            this.lockColumn = lockColumn;
            this.lockRow = lockRow;
        }

        /**
         * E.g. "$E$2": the column lock moves index to 1, the column is E, the next char is $ so
         * the row is locked, and the last char gives row 2.
         */
        static Operand parse(String value) {
            if (Character.isDigit(value.charAt(0))) {
                return new Operand('\0', Integer.parseInt(value),
                        false, false);
            }
            int index = 0;
            boolean columnLock = value.startsWith("$");
            if (columnLock) index = 1;
            char column = value.toUpperCase(Locale.ROOT).charAt(index++);
            boolean rowLock = value.charAt(index) == '$';
            return new Operand(column, value.charAt(value.length() - 1) - '0',
                    columnLock, rowLock);
        }

        /**
         * Compares column, row and row lock only; the column lock is ignored.
         */
        boolean matches(char otherColumn, int otherRow, boolean otherLock) {
            return column == otherColumn && row == otherRow
                    && lockRow == otherLock;
        }

        /**
         * A locked row stays put when copied down, so $E$2 reads row 2 from every row.
         */
        private int shiftedRow(int rowOffset) {
            return row + (lockRow ? 0 : rowOffset);
        }

        String shiftedText(int rowOffset) {
            if (column == '\0') return Integer.toString(row);
            return (lockColumn ? "$" : "") + column
                    + (lockRow ? "$" : "") + shiftedRow(rowOffset);
        }

        /**
         * E.g. A2 shifted by 2 reads A4, while A3 shifted by 2 reaches row 5 and returns null; in
         * minutes mode only C and E have data.
         */
        Integer value(Sample sample, boolean minutes, int rowOffset) {
            if (column == '\0') return row;
            int actualRow = shiftedRow(rowOffset);
            if (actualRow < FIRST_ROW || actualRow > LAST_ROW) return null;
            if (minutes) {
                if (column == 'C') return sample.pages(actualRow);
                if (column == 'E') {
                    // E3 and E4 display "—" and count as 0, so an unlocked E reference gives 0 in
                    // the copied rows.
                    return actualRow == FIRST_ROW ? sample.minutesPerPage : 0;
                }
                return null;
            }
            if (column == 'A') return sample.books[actualRow - FIRST_ROW];
            if (column == 'B') {
                return sample.pagesPerBook[actualRow - FIRST_ROW];
            }
            return null;
        }
    }
}
