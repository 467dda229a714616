/*
 * Keeps one shared, ordered list of PendingAction objects. Callers append actions built from a
 * position and a table index, and a periodic caller calls takeFinished to prune the actions that
 * report themselves inactive and get back the rest. Every caller of getInstance sees the same
 * list.
 */
package engine.actions;

public final class ActionQueue {

    /**
     * Raw Vector of PendingAction, kept in insertion order; it is created in the private
     * constructor.
     */
    private java.util.Vector actions;

    private static ActionQueue instance;
    
    private ActionQueue() {
        actions = new java.util.Vector();
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ActionQueue getInstance() {

        if (instance == null)
            instance = new ActionQueue();

        return instance;
    }

    public final void add(app.render.Point position, int tableIndex) {

        PendingAction action = new PendingAction(position, tableIndex);

        // Inserting at index size() appends, so takeFinished visits actions in the order they were
        // added.
        actions.insertElementAt(action, actions.size());
    }

    public final void clear() {

        actions.removeAllElements();
    }

    // Drops finished actions from the queue and returns the ones still active.
    public final PendingAction[] takeFinished() {

        // An empty queue yields null rather than an empty array, so callers must check for null
        // before iterating.
        if (actions == null || actions.size() <= 0)
            return null;

        // Both scratch arrays are sized to the whole queue, because in the worst case every action
        // lands in one of them.
        int[] indices = new int[actions.size()];
        PendingAction[] active = new PendingAction[actions.size()];

        int removeCount = 0;

        int activeCount = 0;

        for (int i = 0; i < actions.size(); i++) {

            PendingAction action = (PendingAction) actions.elementAt(i);

            if (action.isActive()) {
                active[activeCount] = action;
                activeCount++;
            } else {

                indices[removeCount] = i;
                removeCount++;
            }
        }

        // Indices were recorded in ascending order, and each earlier removal shifts later elements
        // left by one, so the i-th recorded index is reduced by i; removing original positions 1
        // and 3 removes index 1, then index 3-1=2.
        for (int i = 0; i < removeCount; i++)
            actions.removeElementAt(indices[i] - i);

        // Trims the scratch array to exactly the number of active actions.
        PendingAction[] result = new PendingAction[activeCount];

        System.arraycopy(active, 0, result, 0, activeCount);

        return result;
    }
}
