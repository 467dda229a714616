/*
 * Tracks the selected button in a group of two consecutive cell keys on one UiLayout layer.
 * Selecting a button animates only its cell and tells the listener, if one is set. pick maps a
 * touch point to a button on the current page of two and selects it.
 */
package engine.ui.widget;

import engine.map.UiLayout;
import app.render.Rect2;

public final class ButtonGroup {
    private short base;
    private PagedListener listener;
    private boolean active;
    private short[] keys;
    private int index;
    private int pageSize;
    private int limit;
    public static int flagsMask = 49151;
    public static int colorMask = 8026746;
    public int bitOne = 1;
    public int bitTwo = 2;
    public int bitFour = 4;
    public int bitEight = 8;

    public ButtonGroup(short base, short firstKey) {
        this(base, firstKey, (byte)0);
    }

    private ButtonGroup(short base, short firstKey, byte unused) {
        this(base, firstKey, '\0');
    }

    /**
     * The keys are firstKey and firstKey+1, and selection starts at index 0. Both pageSize and
     * limit are 2, so only indices 0 and 1 can be picked.
     */
    private ButtonGroup(short base, short firstKey, char unused) {
        this.base = base;
        this.listener = null;
        this.active = false;
        this.fillKeys(firstKey);
        this.index = 0;
        this.pageSize = 2;
        this.limit = 2;
    }

    /**
     * The modulo maps any index onto one of the two keys. For example, index 3 maps to keys[1].
     */
    private short currentKey() {
        return this.keys[this.index % this.keys.length];
    }

    private void fillKeys(short firstKey) {
        this.keys = new short[2];

        for(int i = 0; i < 2; ++i) {
            this.keys[i] = (short)(firstKey + i);
        }

    }

    public final void select(int index) {
        // Turns off the old cell's animation before the index changes, so only one cell animates
        // at a time.
        UiLayout.getInstance().setAnimated(this.base, this.currentKey(), false);
        this.index = index;
        UiLayout.getInstance().setAnimated(this.base, this.currentKey(), true);
        if (this.listener != null) {
            this.listener.onIndexChange(this.index);
        }

    }

    public final boolean pick(int x, int y) {
        // The page is index / 2. Only indices on that page and below limit are hit-tested, for
        // example indices 0 and 1 when index is 1.
        int page = this.index / this.keys.length;

        for(int i = this.keys.length * page; i < (page + 1) * this.keys.length && i < this.limit; ++i) {
            short key = this.keys[i % this.keys.length];
            if (Rect2.contains(UiLayout.getInstance().cellRect(this.base, key), x, y)) {
                if (this.index != i) {
                    this.select(i);
                }

                // Returns true on any hit, even on the button already selected, so the caller can
                // treat the touch as consumed.
                return true;
            }
        }

        return false;
    }
}
