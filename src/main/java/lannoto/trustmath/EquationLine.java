/*
 * Holds one movable piece of text on the sheet: its characters with an insertion cursor, its
 * result lines shown to the right, and a position snapped to a 10-pixel grid. Editing methods only
 * change the text, cursor or position and set dirty flags. draw recomputes the box size, result
 * width and cursor pixel offset lazily before painting, and hitTest uses those sizes. compareWith
 * lets ObjectList sort lines into reading order.
 */
package lannoto.trustmath;

import app.events.ObjectList;
import app.events.Orderable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class EquationLine implements Orderable {
    int gridX, gridY, boxWidth, boxHeight, textBaseline;
    int listWidth = 0,
        contentHeight = 0;
    StringBuffer text = new StringBuffer();
    ObjectList subItems = new ObjectList();
    static final int PADDING = 2;
    /**
     * Dirty flags mark which measurements draw must recompute before painting; the setters only
     * set them.
     */
    boolean sizeDirty = false, boxed = false;
    int cursor;
    boolean cursorDirty = false;
    int cursorX;
    boolean subItemsDirty = false;
    /**
     * 1 after evaluation, 2 for quoted text. Mode 3 narrows the width and hit area to the result
     * list and becomes 2 on the next draw after a text change.
     */
    int mode = 0;
    int lineScale = 1;
    boolean invalid = false;
    static final int GRID_SIZE=10;
    int rawX, rawY;

    static Font font=CalcCanvas.smallFont;

    /**
     * Orders by grid row, then grid column, and never returns 0, since equal positions give 1.
     * Example: a line at (20, 10) against one at (0, 20) gives -1 because row 10 comes first.
     */
    public int compareWith(Object obj) {
        EquationLine e = (EquationLine) obj;
        if (gridY < e.getGridY()) {
            return -1;
        } else if (gridY == e.getGridY()) {
            if (gridX < e.getGridX()) {
                return -1;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    public EquationLine() {
    }

    void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    void setText(String text) {
        this.text.setLength(0);
        this.text.append(text);
        this.sizeDirty = true;
        this.cursorDirty = true;
        this.invalid = false;
        cursor = 0;
    }

    /**
     * Keeps the given list itself and clears invalid, so a caller marking an error must call
     * setInvalid afterwards.
     */
    void setSubItems(ObjectList subItems) {
        this.subItems = subItems;
        this.subItemsDirty = true;
        this.invalid = false;
    }

    void insertChar(char c) {
        text.insert(cursor, c);
        cursor++;
        this.sizeDirty = true;
        this.cursorDirty = true;
        this.invalid = false;
    }

    /**
     * Offset -1 deletes the character before the cursor and moves the cursor back; at the start of
     * the text nothing happens. Example: 'abcd' with cursor 3 becomes 'abd' with cursor 2.
     */
    void deleteChar(int offset) {
        if (cursor + offset > -1 && cursor + offset < text.length()) {
            text.deleteCharAt(cursor + offset);
            setCursor(cursor + offset);
            this.sizeDirty = true;
            this.cursorDirty = true;
            this.invalid = false;
        }
    }

    void setBoxed(boolean boxed) {
        this.boxed = boxed;
    }

    /**
     * Clamps to 0..text length.
     */
    void setCursor(int n) {
        if (n < 0) {
            cursor = 0;
        } else if (n > text.length()) {
            cursor = text.length();
        } else {
            cursor = n;
        }
        this.cursorDirty = true;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    int getMode() {
        return mode;
    }

    void setScale(int lineScale) {
        this.lineScale = Math.max(1, lineScale);
    }

    /**
     * Keeps the raw position and snaps the drawn position to the grid.
     */
    void setPosition(int x, int y) {
        rawX=x;
        rawY=y;
        // Integer division truncates toward zero: 27 snaps to 20 and -15 snaps to -10.
        gridX = (x / GRID_SIZE) * GRID_SIZE;
        gridY = (y / GRID_SIZE) * GRID_SIZE;
    }

    void draw(Graphics g, int offsetX, int offsetY) {
        if (sizeDirty) {
            sizeDirty = false;
            boxHeight = font.getHeight() + PADDING * 2;
            boxWidth = font.stringWidth(text.toString()) + PADDING * 2;
            textBaseline = boxHeight - PADDING;
            // A text change drops the old results unless new ones are waiting, so an edited line
            // shows no stale result until it is re-evaluated.
            if (!subItemsDirty) {
                subItems.clear();
            }
            listWidth = 0;
            contentHeight = 0;
            setScale(1);
            if (isModeThree()) {
                setMode(2);
            }
        }
        if (subItemsDirty) {
            subItemsDirty = false;
            contentHeight = (font.getHeight() + PADDING) * subItems.size() + PADDING;
            listWidth = 0;
            ObjectList.Cursor i = subItems.iterator();
            while (i.hasNext()) {
                String item = (String) i.next();
                listWidth = Math.max(listWidth, font.stringWidth(item) + PADDING * 2);
            }
            textBaseline = font.getHeight() + PADDING;
        }
        if (cursorDirty) {
            cursorDirty = false;
            if (text != null) {
                // Pixel offset of the cursor: the width of the text before it plus PADDING.
                cursorX = font.substringWidth(text.toString(), 0, cursor) + PADDING;
            } else {
                cursorX = PADDING;
            }
        }
        if (text != null) {
            // Red for errors, black for modes below 2, green for text lines.
            if (invalid) {
                g.setColor(255, 0, 0);
            } else {
                if (isBelowModeTwo()) {
                    g.setColor(0, 0, 0);
                } else {
                    g.setColor(0, 128, 0);
                }
            }

            // A boxed line shows its frame and text cursor but not its results. Results are drawn
            // to the right of the text, one per textBaseline row, only when the line is unboxed.
            if (boxed) {
                g.drawRect(gridX + offsetX, gridY + offsetY, getWidth(), getHeight());
                g.drawString(text.toString(), gridX + offsetX + PADDING, gridY + offsetY + textBaseline, Graphics.BOTTOM | Graphics.LEFT);
                g.drawLine(gridX + offsetX + cursorX, gridY + offsetY + PADDING, gridX + offsetX + cursorX,
                           gridY + offsetY + textBaseline);
            } else {
                g.drawString(text.toString(), gridX + offsetX + PADDING, gridY + offsetY + textBaseline * lineScale,
                             Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        if (!boxed && subItems.size() > 0) {
            if (invalid) {
                g.setColor(255, 0, 0);
            } else {
                g.setColor(0, 0, 128);
            }
            int lineNum = 0;
            ObjectList.Cursor i = subItems.iterator();
            while (i.hasNext()) {
                lineNum++;
                String s = (String) i.next();
                g.drawString(s, gridX + offsetX + PADDING + boxWidth, gridY + offsetY + textBaseline * lineNum,
                             Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Measurements are zero until the first draw, so a line that was never drawn is never hit.
     */
    boolean hitTest(int x, int y) {
        if (isModeThree()) {
            return (x >= gridX &&
                    x < gridX + listWidth &&
                    y >= gridY && y < gridY + Math.max(contentHeight, boxHeight));
        } else {
            return (x >= gridX &&
                    x < gridX + listWidth + boxWidth &&
                    y >= gridY && y < gridY + Math.max(contentHeight, boxHeight));
        }
    }

    boolean isBoxed() {
        return boxed;
    }

    int getGridY() {
        return gridY;
    }

    /**
     * Canvas coordinate of the text cursor, without the view offset.
     */
    int getCursorScreenX() {
        return gridX+cursorX;
    }

    public int getRawY() {
        return rawY;
    }

    int getHeight() {
        return Math.max(contentHeight, boxHeight);
    }

    int getWidth() {
        if (isModeThree()) {
            return listWidth;
        } else {
            return boxWidth+listWidth;
        }
    }

    String getText() {
        return text.toString();
    }

    int getCursor() {
        return cursor;
    }

    public int getRawX() {
        return rawX;
    }

    boolean isEquation() {
        return mode == 1;
    }

    boolean isBelowModeTwo() {
        return mode < 2;
    }

    boolean isText() {
        return mode == 2;
    }

    boolean isModeThree() {
        return mode == 3;
    }

    ObjectList getSubItems() {
        return subItems;
    }

    int getGridX() {
        return gridX;
    }
}
