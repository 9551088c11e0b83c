/*
 * Turns a drag across a 3x3 grid into an ordered list of cells. ACTION_DOWN wipes the old pattern
 * and starts a new one, each move adds the cell under the finger through addCell, and ACTION_UP
 * hands the list to the listener as JSON. The cells list keeps the drawing order, while the
 * selected grid tells at once whether a cell is already used. The last touch point is kept so that
 * onDraw can run a line from the last cell to the finger.
 */
package com.tohsoft.lock.themes.custom.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.tohsoft.lock.themes.custom.OnPasswordListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.theme.list.ThemeHelper;
import app.theme.model.PatternTheme;

/**
 * 3x3 pattern lock. Dragging a finger over the dots connects them (a dot skipped over in a
 * straight line is taken too); lifting the finger hands the pattern to the listener as a Gson
 * list of PatternCell. The drawn pattern stays until clearPattern or the next touch. Colors come
 * from the pattern theme: idle dots in its black, the line and touched dots in its line color.
 */
public class PatternView extends View {

    private static final int SIZE = 3;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private final List<PatternCell> cells = new ArrayList<>();
    /**
     * Indexed [row][column], it always marks exactly the cells in the list, because addCell and
     * clearPattern change both together.
     */
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private OnPasswordListener listener;
    /**
     * Set from ACTION_DOWN until ACTION_UP or a cancel; moves add cells only while it is set.
     */
    private boolean drawing;
    private float touchX;
    private float touchY;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        PatternTheme theme = (PatternTheme) ThemeHelper.getInstance(context.getApplicationContext()).getThemeForType(context, 0);
        dotPaint.setColor(theme.getBlack());
        activePaint.setColor(theme.getLineColor());
        linePaint.setColor(theme.getLineColor());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPasswordListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    /**
     * Wipes the drawn pattern without telling the listener.
     */
    public void clearPattern() {
        cells.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        drawing = false;
        invalidate();
    }

    private float cellSize() {
        // Cells are square, a third of the smaller padded side, so the grid keeps its shape in a
        // view that is not square.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        float size = cellSize();
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size * SIZE) / 2f;
        return left + size * column + size / 2f;
    }

    private float centerY(int row) {
        float size = cellSize();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size * SIZE) / 2f;
        return top + size * row + size / 2f;
    }

    /**
     * The dot under the point, within a third of a cell from its centre, or null.
     */
    private PatternCell cellAt(float x, float y) {
        // The hit box is a square two thirds of a cell wide around each centre; with 90 pixel
        // cells a touch counts within 30 pixels either way, and the gaps between dots select
        // nothing.
        float hit = cellSize() / 3f;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                if (Math.abs(x - centerX(column)) <= hit && Math.abs(y - centerY(row)) <= hit) {
                    return new PatternCell(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(PatternCell cell) {
        // A cell is taken only once, so crossing it again adds nothing and fires no length change.
        if (selected[cell.row][cell.column]) {
            return;
        }
        if (!cells.isEmpty()) {
            PatternCell last = cells.get(cells.size() - 1);
            int rowGap = cell.row - last.row;
            int columnGap = cell.column - last.column;
            // Both gaps are even only when the new cell lies two steps away in a straight or
            // diagonal line, with one cell exactly between; from 0,0 to 2,2 the middle is 1,1, and
            // from 0,0 to 0,2 it is 0,1. Java gives -2 % 2 as 0, so moves in reverse work too.
            if (rowGap % 2 == 0 && columnGap % 2 == 0) {
                int middleRow = last.row + rowGap / 2;
                int middleColumn = last.column + columnGap / 2;
                if (!selected[middleRow][middleColumn]) {
                    selected[middleRow][middleColumn] = true;
                    // The skipped cell goes in ahead of the new one, which keeps the drawing
                    // order.
                    cells.add(new PatternCell(middleRow, middleColumn));
                }
            }
        }
        selected[cell.row][cell.column] = true;
        cells.add(cell);
        if (listener != null) {
            // This is called once per added cell, and the count includes any middle cell, so a
            // jump from 0,0 to 2,2 goes from 1 straight to 3.
            listener.onPasswordLengthChanged(cells.size());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag for the rest of the
                    // gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onPasswordCleared();
                }
                PatternCell first = cellAt(touchX, touchY);
                if (first != null) {
                    addCell(first);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    PatternCell cell = cellAt(touchX, touchY);
                    if (cell != null) {
                        addCell(cell);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    if (!cells.isEmpty() && listener != null) {
                        // Gson writes the public fields, so 0,0 then 1,1 becomes
                        // [{"row":0,"column":0},{"row":1,"column":1}]. An empty drag sends
                        // nothing, and the drawn pattern stays on screen.
                        listener.onPasswordEntered(new Gson().toJson(cells));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = cellSize();
        if (size <= 0) {
            return;
        }
        for (int i = 1; i < cells.size(); i++) {
            PatternCell from = cells.get(i - 1);
            PatternCell to = cells.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), linePaint);
        }
        // The line to the finger is drawn only while the finger is down; after ACTION_UP only the
        // lines between cells remain.
        if (drawing && !cells.isEmpty()) {
            PatternCell last = cells.get(cells.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
        }
        // The dot radius is a tenth of a cell, at most 12dp; a 100 pixel cell at density 2 gives
        // 10, and touched dots get 16. Dots are drawn after the lines so they sit on top.
        float radius = Math.min(size / 10f, 12 * density);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                if (selected[row][column]) {
                    canvas.drawCircle(centerX(column), centerY(row), radius * 1.6f, activePaint);
                } else {
                    canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
                }
            }
        }
    }
}
