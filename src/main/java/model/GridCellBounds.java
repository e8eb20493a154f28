package model;

/**
 * The bounds of one cell of a grid of square cells: its size, its margins and the height that the
 * grid leaves unused.
 */
public class GridCellBounds {
    private final int cellSize;
    private final int leftMargin;
    private final int topMargin;
    private final int rightMargin;
    private final int bottomMargin;
    private final int remainingHeight;

    public GridCellBounds(int cellSize, int leftMargin, int topMargin, int rightMargin,
            int bottomMargin, int remainingHeight) {
        this.cellSize = cellSize;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
        this.remainingHeight = remainingHeight;
    }

    public int getCellSize() {
        return cellSize;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public int getRemainingHeight() {
        return remainingHeight;
    }
}
