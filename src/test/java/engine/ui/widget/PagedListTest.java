package engine.ui.widget;

import org.junit.Test;

public class PagedListTest {
    /** An emptied list draws nothing instead of dividing by its zero slots. */
    @Test
    public void emptyKeysDrawNothing() {
        PagedList list = new PagedList(null);
        list.setKeys(new short[0]);
        // The renderer is null, so this passes only if draw returns without using it.
        list.draw(null);
    }
}
