package util;

import model.GridCellBounds;

/**
 * Lays out a grid of square cells in an area.
 */
public class GridFactory {
    /**
     * Computes the largest square cells that fit the area. Each cell has a horizontal margin of
     * cellSpacingX and a vertical one of cellSpacingY times its size on either side, and the area
     * keeps a padding of paddingX of its width and paddingY of its height on either side. The
     * height that the rows leave unused, padding included, is the remaining height.
     */
    public static GridCellBounds computeCellBounds(int width, int height, int columns, int rows,
            double cellSpacingX, double cellSpacingY, double paddingX, double paddingY) {
        double cellWidth = width * (1 - 2 * paddingX) / (columns * (1 + 2 * cellSpacingX));
        double cellHeight = height * (1 - 2 * paddingY) / (rows * (1 + 2 * cellSpacingY));
        int cellSize = (int) Math.min(cellWidth, cellHeight);
        int marginX = (int) (cellSize * cellSpacingX);
        int marginY = (int) (cellSize * cellSpacingY);
        int remainingHeight = height - rows * (cellSize + 2 * marginY);
        return new GridCellBounds(cellSize, marginX, marginY, marginX, marginY, remainingHeight);
    }
}
