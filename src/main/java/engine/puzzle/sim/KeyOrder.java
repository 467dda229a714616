/*
 * Matches one timed key sequence. advance, called once per frame, moves through steps while each
 * expected key is pressed, marks completion with index -1, and restarts after delay idle frames.
 * state holds kind, active flag, valueHigh, delay, current index and idle count.
 */
package engine.puzzle.sim;

import engine.util.KeyState;

public final class KeyOrder {
	private int[] steps;
	private byte[] state;
	private byte limit;

	public KeyOrder(int[] steps, byte kind, boolean active, byte valueHigh, byte delay, byte limit) {
		this.steps = steps;
		state = new byte[] { kind, (byte) (active ? 1 : 0), valueHigh, delay, 0, 0 };
		this.limit = limit;
	}

	public final boolean isFinished() {
		return state[4] == -1;
	}

	public final short getValue() {
		// For example, valueHigh 1 and limit 5 give 261. A negative limit is sign-extended and
		// sets the high byte.
		return (short) ((state[2] << 8) | limit);
	}

	public final byte getKind() {
		return state[0];
	}

	public final void reset() {
		state[4] = 0;
		state[5] = 0;
	}

	public final void advance() {
		if (state[4] >= 0) {
			if (KeyState.isPressed(steps[state[4]])) {
				state[4]++;
				state[5] = 0;
				if (state[4] >= steps.length) {
					state[4] = -1;
				}
			} else {
				state[5]++;
				// A delay of 0 makes this modulo throw ArithmeticException.
				if (state[5] % state[3] == 0) {
					reset();
				}
			}
		}
	}

	public final void checkEnd() {
		byte b = state[1];
		boolean flag;
		if (b == 1) {
			flag = true;
		} else {
			flag = false;
		}
		// A finished sequence stays finished only while it is active and its last key is still
		// held; otherwise it restarts.
		if (!flag || !KeyState.isHeld(steps[steps.length - 1])) {
			reset();
		}
	}
}
