package engine.progress;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProgressTest {
    @Test
    public void stageOfUndoesIndexOf() {
        assertEquals(2, Progress.stageOf(Progress.indexOf(5, 2)));
    }
}
