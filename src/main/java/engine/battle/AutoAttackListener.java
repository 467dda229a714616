/*
 * Callback that sets UI cell (8, 11) animated when run; onInit hands it to NumberEffect.
 */
package engine.battle;

import engine.effects.impl.Callback;
import engine.map.UiLayout;

final class AutoAttackListener implements Callback {
	@Override
	public final void run() {
		UiLayout.getInstance().setAnimated(8, 11, true);
	}
}
