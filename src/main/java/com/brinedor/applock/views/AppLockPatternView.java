/*
 * Draws a 3x3 pattern grid and turns touch strokes into an ordered list of cells. A touch down
 * clears the grid, and every move point, batched history points included, is hit-tested to add
 * newly reached cells. Lifting the finger reports a copy of the list; a cancel clears it. Colours
 * come from a pattern theme or the plain style, and setVerifyMode decides whether the joining line
 * is drawn. The selected grid and the pattern list always change together, so drawing and
 * duplicate checks agree.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern grid. The finger joins cells in the order it reaches them; a cell lying exactly
 * between the last cell and the new one is joined first. Lifting the finger reports the pattern.
 */
public class AppLockPatternView extends View {

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    public static final class Cell {
        /**
         * One shared instance per position, built once, so pattern lists hold the same objects and
         * cells can be compared with ==.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * There is no range check: row and column must each be 0 to 2, or the array access throws.
         */
        static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    // Plain style: dark dots on a light background (the guide, unknown theme ids).
    private static final int PLAIN_DOT_COLOR = 0xFF37474F;
    private static final int PLAIN_LINE_COLOR = 0xFF1E88E5;

    /**
     * Cells in the order they were joined; at most 9, because a selected cell is never added
     * again.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    /**
     * Mirrors pattern for lookups by position; clearPattern clears both together.
     */
    private final boolean[][] selected = new boolean[3][3];
    private OnPatternListener listener;
    private boolean tactileFeedback = true;
    /**
     * True from the first added cell until the finger lifts or the pattern is cleared; only while
     * it is true is the trailing line to the finger drawn.
     */
    private boolean inProgress = false;
    private boolean lineHidden = false;
    /**
     * -1 when no finger is down; onDraw checks touchX >= 0 before drawing the trailing line.
     */
    private float touchX = -1;
    private float touchY = -1;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AppLockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        setColors(PLAIN_DOT_COLOR, PLAIN_LINE_COLOR);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /**
     * In verify mode the drawn line follows pref SHOW_PATTERN_LINE (default shown); while a
     * pattern is being set the line is always drawn.
     */
    public void setVerifyMode(boolean verify) {
        // Setting mode (verify false) always shows the line.
        lineHidden = verify && !PrefsHelper.getBoolean(AppConstants.showPatternLine, true);
        invalidate();
    }

    /**
     * Colours of a pattern theme: its tip text colour (white when it sets none) for dots and
     * line. An unknown id gives the plain dark style.
     */
    public void setPatternStyleByThemeId(int themeId) {
        AppLockPatternThemeInfo info = ThemeManager.getInstance().getPatternThemeInfo(themeId);
        if (info == null) {
            setColors(PLAIN_DOT_COLOR, PLAIN_LINE_COLOR);
        } else {
            int color = Color.WHITE;
            if (info.numberInfo != null && info.numberInfo.tipTextColor != 0) {
                color = info.numberInfo.tipTextColor;
            }
            // The line colour is the dot colour with alpha 0xB0: white 0xFFFFFFFF gives
            // 0xB0FFFFFF.
            setColors(color, (color & 0x00FFFFFF) | 0xB0000000);
        }
        invalidate();
    }

    private void setColors(int dotColor, int lineColor) {
        dotPaint.setColor(dotColor);
        ringPaint.setColor(dotColor);
        linePaint.setColor(lineColor);
    }

    /**
     * Does not notify the listener; only ACTION_CANCEL reports onPatternCleared.
     */
    public void clearPattern() {
        pattern.clear();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                selected[r][c] = false;
            }
        }
        inProgress = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for at least 200 dp (400 px at density 2) where the spec allows, then takes the
        // smaller side so the grid is square.
        int min = (int) (200 * getResources().getDisplayMetrics().density);
        int w = resolveSize(min, widthMeasureSpec);
        int h = resolveSize(min, heightMeasureSpec);
        int side = Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    private float cellWidth() {
        // The area inside the padding is split in three, and cell centres sit at half steps, so
        // column 1 is in the middle.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The smaller cell side is used so circles fit both ways; it is zero before layout, and
        // then nothing is drawn.
        float cell = Math.min(cellWidth(), cellHeight());
        if (cell <= 0) {
            return;
        }
        // Sizes scale with the cell. A 300 px cell gives dots of 24 px radius (48 when selected),
        // rings of 90 px with a 12 px stroke, and a 21 px line.
        float dotRadius = cell * 0.08f;
        float ringRadius = cell * 0.3f;
        ringPaint.setStrokeWidth(cell * 0.04f);
        linePaint.setStrokeWidth(cell * 0.07f);

        // Lines are drawn before the dots so the dots sit on top of them.
        if (!lineHidden && !pattern.isEmpty()) {
            Cell prev = pattern.get(0);
            for (int i = 1; i < pattern.size(); i++) {
                Cell next = pattern.get(i);
                canvas.drawLine(centerX(prev.getColumn()), centerY(prev.getRow()),
                        centerX(next.getColumn()), centerY(next.getRow()), linePaint);
                prev = next;
            }
            // The open segment from the last cell to the finger appears only during a stroke.
            if (inProgress && touchX >= 0) {
                canvas.drawLine(centerX(prev.getColumn()), centerY(prev.getRow()), touchX, touchY, linePaint);
            }
        }

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float x = centerX(c);
                float y = centerY(r);
                if (selected[r][c]) {
                    canvas.drawCircle(x, y, dotRadius * 2f, dotPaint);
                    canvas.drawCircle(x, y, ringRadius, ringPaint);
                } else {
                    canvas.drawCircle(x, y, dotRadius, dotPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the stroke.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Every new stroke starts from an empty grid, without sending onPatternCleared.
                clearPattern();
                touchX = event.getX();
                touchY = event.getY();
                detectCell(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Historical points are hit-tested too, so a fast stroke that crosses a cell
                // between two events still joins it.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectCell(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                touchX = event.getX();
                touchY = event.getY();
                detectCell(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                touchX = -1;
                touchY = -1;
                // A tap or stroke that reached no cell reports nothing.
                if (!pattern.isEmpty()) {
                    inProgress = false;
                    invalidate();
                    if (listener != null) {
                        // Sends a copy, so the listener keeps its list after the next stroke
                        // clears this one.
                        listener.onPatternDetected(new ArrayList<Cell>(pattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchX = -1;
                touchY = -1;
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
        }
        return false;
    }

    private void detectCell(float x, float y) {
        float cw = cellWidth();
        float ch = cellHeight();
        if (cw <= 0 || ch <= 0) {
            return;
        }
        // The cast truncates toward zero, so points just left of or above the padding map to 0;
        // the explicit coordinate checks below catch them.
        int column = (int) ((x - getPaddingLeft()) / cw);
        int row = (int) ((y - getPaddingTop()) / ch);
        if (x < getPaddingLeft() || y < getPaddingTop() || column < 0 || column > 2 || row < 0 || row > 2) {
            return;
        }
        // Only the inner part of a cell counts, so a diagonal stroke does not catch its neighbours.
        float hitRadius = Math.min(cw, ch) * 0.35f;
        // Points farther than 35% of the cell size from the centre are ignored: a 300 px cell
        // gives a 105 px hit radius. Cells already joined are ignored too.
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        if (dx * dx + dy * dy > hitRadius * hitRadius || selected[row][column]) {
            return;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = row - last.getRow();
            int dCol = column - last.getColumn();
            // When both steps are even, a cell lies exactly between the two: from (0,0) to (0,2)
            // it is (0,1), and to (2,2) it is (1,1). Steps of zero in both directions cannot
            // occur, because the new cell is unselected. Java's -2 / 2 = -1 handles the reverse
            // direction.
            if (dRow % 2 == 0 && dCol % 2 == 0) {
                int midRow = last.getRow() + dRow / 2;
                int midCol = last.getColumn() + dCol / 2;
                if (!selected[midRow][midCol]) {
                    addCell(Cell.of(midRow, midCol));
                }
            }
        }
        addCell(Cell.of(row, column));
    }

    private void addCell(Cell cell) {
        // The first cell of a stroke sends onPatternStart before onPatternCellAdded.
        if (pattern.isEmpty()) {
            inProgress = true;
            if (listener != null) {
                listener.onPatternStart();
            }
        }
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (listener != null) {
            // Each added cell, a skipped-over middle cell included, sends its own copy of the
            // list.
            listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }
}
