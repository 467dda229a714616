package b.a.a;

import android.view.View;

/**
 * What Display shows. Kinds: 0 Canvas, 1 GameCanvas, 2-4 Screens, 5 Alert.
 */
public abstract class Displayable {
    private View view;

    public abstract int getKind();

    /**
     * Used by the Screen kinds. It stays null until set.
     */
    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
