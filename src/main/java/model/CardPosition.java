package model;

import android.widget.ImageView;

/**
 * A card of the board: its row, its column and its view.
 */
public class CardPosition {
    private final int row;
    private final int column;
    private final ImageView view;
    /**
     * The side that the next flip turns up: the face for a card that was just tapped, and the
     * back once its face has been turned up.
     */
    private boolean faceUp = true;

    public CardPosition(int row, int column, ImageView view) {
        this.row = row;
        this.column = column;
        this.view = view;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public ImageView getView() {
        return view;
    }

    public boolean isFaceUp() {
        return faceUp;
    }

    public void setFaceUp(boolean faceUp) {
        this.faceUp = faceUp;
    }
}
