/*
 * Checks the player-facing commands. ss shows the sender's own sickness and cure time, listss
 * lists every sick player or one named player, and removess cures one. fbhelp lists commands
 * according to permission, and stormitem gives the shield. Steve at 600, 0 stands in the storm,
 * and Alex at 0, 0 is inside the border.
 */
package com.synonor.fortniteborder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SicknessCommandsTest extends ServerTest {
    @Test
    void ssListssAndRemovessShowAndCureTheSickness() {
        run("join Steve 600 0", "join Alex 0 0");
        // 200 ticks in the storm make Steve sick, and 140 more make the sickness severe.
        ticks(200);
        assertEquals("[Steve] Your Current Storm Sickness:\n[Steve] ⚠ You have Storm Sickness!", run("sudo Steve ss"));
        assertEquals("[Console] Current Storm Sicknesses:\n[Console] Steve: Storm Sickness", run("listss"));
        assertEquals("[Console] Current Storm Sickness for Alex:\n[Console] Alex doesn't have storm sickness!",
                run("listss Alex"));
        ticks(140);
        assertEquals("[Console] Current Storm Sickness for Steve:\n[Console] Steve: Severe Storm Sickness",
                run("listss Steve"));
        assertEquals("[Console] Removed storm sickness from Steve\n[Steve] Your storm sickness has been removed!",
                run("removess Steve"));
        assertEquals("[Console] Current Storm Sicknesses:\n[Console] No players currently have storm sickness!",
                run("listss"));
    }

    @Test
    void ssShowsTheTimeLeftOnceOutOfTheStorm() {
        run("join Steve 600 0");
        ticks(200);
        run("tp Steve 0 0");
        // Leaving the storm starts a countdown that runs on wall-clock time, so the reply may read
        // 29 or 30 seconds.
        ticks(20);
        assertTrue(run("sudo Steve ss").matches("(?s).*You have Storm Sickness!\n\\[Steve\\] Time until cure: (29|30) seconds"));
    }

    @Test
    void fbhelpListsAllCommandsForOpsOnly() {
        run("join Alex 0 0");
        // The console is an op and sees every command. Non-op Alex sees only fborder get.
        String op = run("fbhelp");
        assertTrue(op.contains("/fborder set <size> [time]") && op.contains("/stormitem <user> shield"), op);
        assertEquals("[Alex] === FortniteBorder Commands ===\n/fborder get - Show current border size and info\n",
                run("sudo Alex fbhelp"));
    }

    @Test
    void stormitemGivesTheShieldAndTheFirstPickupMessageOnce() {
        run("join Steve 0 0");
        assertEquals("[Steve] You received a Storm Shield!\n[Steve] Right-click it to block storm damage for 30 seconds.\n"
                + "[Console] Gave storm shield to Steve", run("stormitem Steve shield"));
        // A second shield gives no first-pickup message but is still added, so two stacks are
        // listed.
        assertFalse(run("stormitem Steve shield").contains("You received"));
        assertEquals("  NETHER_STAR x1 Storm Shield\n  NETHER_STAR x1 Storm Shield", run("inv Steve"));
    }
}
