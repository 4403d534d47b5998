/*
 * Checks what players see of the border: the particle ring near them, the sidebar's storm,
 * safe-zone and shield lines, and a one-time warning near the edge. The default border's right
 * edge is at x 500, so x 600 is 100 blocks out.
 */
package com.synonor.fortniteborder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DisplayTest extends ServerTest {
    @Test
    void theRingIsDrawnNearPlayersAndTheTargetRingWhileMoving() {
        ticks(8);
        // With nobody online nothing is drawn. Steve at 490 gets the ring, and once a timed move
        // is running a FLAME target ring is added.
        assertEquals("", run("particles"));
        run("join Steve 490 0");
        ticks(4);
        assertTrue(run("particles").matches("  SOUL_FIRE_FLAME \\d+\n  FALLING_OBSIDIAN_TEAR \\d+"));
        run("fborder set 400", "fborder set 300 10");
        ticks(4);
        assertTrue(run("particles").matches("  FLAME \\d+\n  SOUL_FIRE_FLAME \\d+\n  FALLING_OBSIDIAN_TEAR \\d+"));
    }

    @Test
    void theSidebarShowsTheBorderAndTheWayBack() {
        run("join Steve 600 0", "join Alex 0 0");
        ticks(5);
        assertEquals(String.join("\n", "[Steve] Storm Info", "  Size: 1000.0", "  ", "  Damage: 1.0", "    ", "      ",
                "  You are in the storm!", "  Border: Right", "  Distance: 100.0 blocks", "       ", "  Players: 2"),
                run("board Steve"));
    }

    @Test
    void theSidebarShowsTheMoveAndTheShield() {
        run("join Steve 600 0", "stormitem Steve shield", "use Steve", "fborder set 800 20");
        ticks(6);
        String board = run("board Steve");
        for (String line : new String[] {"Storm Shield Active!\n  Time: 29s", "Time: 0:19", "Outside the safe zone!",
                "Safe Zone: Right", "Distance: 200.0 blocks"}) {
            assertTrue(board.contains(line), board);
        }
    }

    @Test
    void playersNearTheEdgeAreWarnedOnceUntilTheyLeave() {
        // At 480 Steve is warned once over 40 ticks. Going to 400 clears the warning, so coming
        // back to 490 warns once more.
        run("join Steve 480 0");
        assertEquals(1, count(ticks(40), "Border is nearby!"));
        run("tp Steve 400 0");
        ticks(4);
        run("tp Steve 490 0");
        assertEquals(1, count(ticks(40), "Border is nearby!"));
    }
}
