/*
 * Checks how Toolbox.namePosition maps a playback position to a name number from 1 to 99, using
 * the tables from genIntervalsAudio with a 500 argument.
 */
package com.selvario.allahnames;

import static org.junit.Assert.assertEquals;

import com.selvario.allahnames.utils.Toolbox;

import org.junit.Test;

public class ToolboxTest {

    @Test
    public void aNameStartsHalfASecondBeforeItsOffset() {
        double[] audio1 = Toolbox.genIntervalsAudio(1);
        // On table 1, 11385 still gives name 1 and 11386 gives name 2, so the switch lies exactly
        // between them.
        assertEquals(1, Toolbox.namePosition(11385, 500, audio1));
        assertEquals(2, Toolbox.namePosition(11386, 500, audio1));
        assertEquals(2, Toolbox.namePosition(13326, 500, audio1));
        assertEquals(3, Toolbox.namePosition(13327, 500, audio1));
    }

    @Test
    public void theFirstNameRunsFromTheStart() {
        // Position 0 must yield name 1, not 0.
        assertEquals(1, Toolbox.namePosition(0, 500, Toolbox.genIntervalsAudio(2)));
        assertEquals(1, Toolbox.namePosition(3000, 500, Toolbox.genIntervalsAudio(3)));
    }

    @Test
    public void theLastNameOfEachTableIsName99() {
        assertEquals(98, Toolbox.namePosition(167185, 500, Toolbox.genIntervalsAudio(1)));
        // Past the last boundary the result stays at 99.
        assertEquals(99, Toolbox.namePosition(167186, 500, Toolbox.genIntervalsAudio(1)));
        assertEquals(99, Toolbox.namePosition(140000, 500, Toolbox.genIntervalsAudio(2)));
        assertEquals(99, Toolbox.namePosition(145000, 500, Toolbox.genIntervalsAudio(3)));
    }
}
