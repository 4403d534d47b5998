/*
 * Runs players through the storm and checks the damage per second, how sickness raises it, the
 * cure, the buffer, the shield, respawning and lightning. The default border's edge is at x 500.
 */
package com.synonor.fortniteborder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StormTest extends ServerTest {
    @Test
    void stormDamageGrowsWithTheSicknessLevel() {
        // Builder is in creative and gets neither damage nor sickness. Steve takes 1.0 every 20
        // ticks, which is 10 hits in 200 ticks. Sickness then raises each hit to 1.5 for six more
        // hits, and the severe level raises it to 2.0.
        run("join Steve 600 0", "join Builder 600 0", "gamemode Builder creative");
        String healthy = ticks(200);
        assertEquals(10, count(healthy, "[Steve] took 1.0 damage"));
        assertFalse(healthy.contains("[Builder]") || healthy.contains("Sickness"), healthy);
        String sick = ticks(20);
        assertTrue(sick.contains("[Steve] ⚠ Storm Sickness! Taking 150% total damage!\n[Steve] took 1.5 damage"), sick);
        assertEquals(6, count(ticks(120), "took 1.5 damage"));
        assertTrue(ticks(20).contains("[Steve] ⚠ Severe Storm Sickness! Taking 200% total damage!\n[Steve] took 2.0 damage"));
    }

    @Test
    void leavingTheStormStartsTheCure() throws Exception {
        plugin.getConfig().set("storm-sickness.reset-cooldown", 0);
        run("join Steve 600 0");
        ticks(200);
        run("tp Steve 0 0");
        assertTrue(ticks(20).contains("[Steve] ⚠ Storm sickness will clear in 0 seconds!"));
        assertTrue(secondsOfTicksUntil("cured").contains("[Steve] ✓ You have been cured of storm sickness!"));
        assertTrue(run("sudo Steve ss").contains("You don't have storm sickness!"));
    }

    @Test
    void withSicknessDisabledTheDamageStaysAtLevelOne() {
        plugin.getConfig().set("storm-sickness.enabled", false);
        run("join Steve 600 0");
        String text = ticks(400);
        assertEquals(20, count(text, "took 1.0 damage"));
        assertFalse(text.contains("Sickness"));
    }

    @Test
    void theBufferSparesPlayersUpToItsEdge() {
        // A buffer of 5 puts the damage line at 505. Edge, exactly at 505, is spared, while Past
        // at 505.5 is hurt.
        run("fborder damage buffer 5", "join Edge 505 0", "join Past 505.5 0");
        String text = ticks(20);
        assertFalse(text.contains("[Edge] took"));
        assertTrue(text.contains("[Past] took 1.0 damage"));
    }

    @Test
    void theShieldKeepsTheStormOffUntilItExpires() {
        // Two shields are given and one is used. The shield lasts 600 ticks: the warning comes at
        // tick 400 with 10 seconds left, it expires 200 ticks later, and damage resumes.
        run("join Steve 600 0", "stormitem Steve shield", "stormitem Steve shield");
        assertEquals("[Steve] hears ITEM_TOTEM_USE\n[Steve] Storm Shield activated! (30 seconds)", run("use Steve"));
        assertEquals("  NETHER_STAR x1 Storm Shield", run("inv Steve"));
        assertEquals("[Steve] You already have an active shield!", run("use Steve"));
        assertFalse(ticks(399).contains("took"));
        assertEquals("[Steve] ⚠ Storm Shield expires in 10 seconds!", ticks(1));
        assertEquals("[Steve] Your Storm Shield has expired!\n[Steve] hears ITEM_SHIELD_BREAK", ticks(200));
        assertTrue(ticks(20).contains("[Steve] took 1.0 damage"));
    }

    @Test
    void aSickPlayerEnteringTheStormWithAShieldIsWarnedOnceAndSeenLeaving() {
        // A threshold of 1 makes Steve sick within 20 ticks. Re-entering the storm with an active
        // shield warns him once, and leaving shows a 30-second countdown.
        plugin.getConfig().set("storm-sickness.level-1-threshold", 1);
        run("join Steve 600 0");
        ticks(20);
        run("tp Steve 0 0", "stormitem Steve shield", "use Steve");
        ticks(20);
        run("tp Steve 600 0");
        assertEquals(1, count(ticks(60), "Storm Sickness! Taking 150% total damage!"));
        run("tp Steve 0 0");
        assertTrue(ticks(20).contains("[Steve] ⚠ Storm sickness will clear in 30 seconds!"));
    }

    @Test
    void respawnOutsideTheBorderIsMovedInside() {
        // The border now spans x 550 to 650, so Steve's spawn at 0 is outside it, and respawning
        // puts him 5 blocks inside, at 555.
        run("join Steve 0 0", "fborder center 600 0", "fborder set 100");
        assertEquals("[Steve] respawned at 555.0 65.0 0.0", run("respawn Steve"));
    }

    @Test
    void lightningStrikesNearPlayersInTheStormAndStrikesSickPlayersInTheirOwnWorld() {
        // Chances of 100 make both kinds of lightning certain. Within 100 ticks one strike lands
        // near Steve in the nether, and on the next tick, with Steve sick, lightning strikes him
        // directly.
        plugin.getConfig().set("storm-effects.proximity-lightning.strike-chance", 100);
        plugin.getConfig().set("storm-effects.lightning.chance", 100);
        plugin.getConfig().set("storm-sickness.level-1-threshold", 1);
        run("join Steve 600 0", "tp Steve 600 0 0 world_nether");
        String healthy = ticks(100);
        assertTrue(healthy.matches("(?s)\\[server\\] lightning strikes (59[5-9]|60[0-4]) 65 -?[0-5] in world_nether\n.*"),
                healthy);
        assertEquals(1, count(healthy, "lightning strikes"));
        String sick = ticks(1);
        assertTrue(sick.startsWith("[server] lightning strikes 600 65 0 in world_nether\n"
                + "[Steve] took 2.0 damage, health 11.0\n[Steve] Lightning has struck you!\n"
                + "[server] lightning strikes"), sick);
    }
}
