/*
 * Holds a grid position from 0 to 2 each way; Gson writes the public fields as row and column.
 */
package com.tohsoft.lock.themes.custom.pattern;

/**
 * One dot of the 3x3 pattern grid. A pattern is saved as a Gson list of these, in drawing order.
 */
public class PatternCell {

    public int row;
    public int column;

    public PatternCell(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
