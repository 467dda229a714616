package engine.puzzle.sim;

import app.render.StreamReader;

import java.io.IOException;

/**
 * Holds a set of key-sequence cells read from a resource; each call to chooseBest advances every
 * cell by one frame of input.
 * The orders (res/orders.bin) are the player's key commands; the value picked names an action.
 */
public final class KeyOrderTable {
	private KeyOrder[] cells;

	/**
	 * A read error is printed and the constructor returns; cells not yet read stay null, as does
	 * the array itself if the count was never read.
	 */
	public KeyOrderTable(String resource) {
		StreamReader reader = new StreamReader(resource);
		try {
			// The first byte is the cell count; a negative count makes the array allocation throw.
			cells = new KeyOrder[reader.readByte()];
			for (int i = 0; i < cells.length; i++) {
				// Each cell record is a step count, that many key ints, then five single bytes.
				final byte clauses = reader.readByte();
				final int[] steps = new int[clauses];
				for (int j = 0; j < clauses; j++) {
					steps[j] = reader.readInt();
				}
				byte kind = reader.readByte();
				boolean active = reader.readByte() == 1;
				byte valueHigh = reader.readByte();
				byte delay = reader.readByte();
				byte limit = reader.readByte();
				cells[i] = new KeyOrder(steps, kind, active, valueHigh, delay, limit);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the value of the finished cell with the highest kind, or 0 when none finished.
	 */
	public final short chooseBest() {
		// Every cell advances before any is checked, so all see the same frame of input.
		for (int i = 0; i < cells.length; i++) {
			cells[i].advance();
		}
		short best = 0;
		int bestIdx = -1;
		// Finished cells that are neither picked nor replaced keep step -1 and compete again next
		// frame.
		for (int i = 0; i < cells.length; i++) {
			if (cells[i].isFinished()) {
				// A cell whose value is 0 does not count as a first pick, so a later finished cell
				// replaces it.
				if (best == 0) {
					best = cells[i].getValue();
					cells[i].checkEnd();
					bestIdx = i;
				} else if (cells[i].getKind() > cells[bestIdx].getKind()) {
					// The lower pick it replaces is cleared, so it cannot fire on a later frame.
					cells[bestIdx].reset();
					// Only a strictly higher kind wins, so a tie keeps the earlier cell.
					best = cells[i].getValue();
					cells[i].checkEnd();
					bestIdx = i;
				}
			}
		}
		return best;
	}

}
