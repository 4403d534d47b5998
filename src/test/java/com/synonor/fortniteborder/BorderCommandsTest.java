/*
 * Drives the border, sickness and item commands through the console and checks the exact replies,
 * the state that fborder get reports, and what later ticks do to timed moves, the damage task and
 * named functions. Each test starts from a fresh server whose border is 1000 blocks centred on 0,
 * 0.
 */
package com.synonor.fortniteborder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class BorderCommandsTest extends ServerTest {
    @Test
    void setChangesTheSizeAtOnceOrOverTime() {
        assertEquals("[Console] Shrunk border to 500.0 blocks", run("fborder set 500"));
        assertEquals("[Console] Border is shrinking to 300.0 blocks over 10 seconds (20.00 blocks/sec)",
                run("fborder set 300 10"));
        // Going from 500 to 300 over 10 seconds is 20 blocks a second. After 100 ticks (5 seconds
        // at 20 ticks a second) the size is 400, and after 201 ticks the move has ended at 300.
        ticks(100);
        assertTrue(run("fborder get").contains("Size: 400.0"));
        ticks(101);
        assertTrue(run("fborder get").contains("Size: 300.0"));
    }

    @Test
    void centerTildeIsTheSendersPosition() {
        run("join Steve 120 -40 op");
        // Steve joined at 120, -40 as an op, so the two tildes take his x and z.
        assertEquals("[Steve] Set border center to 120.0 -40.0", run("sudo Steve fborder center ~ ~"));
        assertTrue(run("fborder get").contains("Center: 120.0, -40.0"));
    }

    @Test
    void damageSetsTheAmountAndTheBuffer() {
        assertEquals("[Console] Set border damage to 2.5 per second\n[Console] Set border damage buffer to 4.0 blocks",
                run("fborder damage amount 2.5", "fborder damage buffer 4"));
        String get = run("fborder get");
        assertTrue(get.contains("Damage Amount: 2.5") && get.contains("Damage Buffer: 4.0"), get);
    }

    @Test
    void addChangesTheSizeAndThenStopsMoving() {
        run("join Steve 0 0 op");
        assertEquals("[Console] Added 100.0 blocks to border", run("fborder add 100"));
        ticks(5);
        assertTrue(run("fborder get").contains("Size: 1100.0"));
        // An add without a time resizes at once, so the sidebar has no Time line because nothing
        // is moving.
        assertFalse(run("board Steve").contains("Time:"));
        run("fborder add -200 20");
        // Shrinking by 200 over 20 seconds and then waiting 100 ticks (5 seconds) leaves 15
        // seconds, shown as 0:15.
        ticks(100);
        assertTrue(run("board Steve").contains("Time: 0:15"));
    }

    @Test
    void adminDisablesAllButItselfAndEnables() {
        // With no argument, admin reports the status. Disable blocks other subcommands such as get
        // but not admin itself, and -b turns the reply into a broadcast.
        assertEquals("[Console] Plugin status: Enabled", run("fborder admin"));
        assertEquals("[Console] Plugin disabled!", run("fborder admin disable"));
        assertEquals("[Console] The border plugin is currently disabled!", run("fborder get"));
        assertEquals("[Console] Plugin status: Disabled", run("fborder admin"));
        assertEquals("[broadcast] The border plugin has been enabled!", run("fborder admin enable -b"));
        assertTrue(run("fborder get").contains("Size: 1000.0"));
    }

    @Test
    void adminCycleKeepsOneDamageTaskAndTheCure() throws Exception {
        run("fborder admin disable", "fborder admin enable", "join Steve 600 0");
        // Steve at x 600 is past the edge at 500. If the disable and enable cycle left two damage
        // tasks, the 40 ticks would give more than two 1.0 hits at one per second. The low
        // threshold makes him sick within these hits, and a zero cooldown makes the cure countdown
        // read 0.
        plugin.getConfig().set("storm-sickness.level-1-threshold", 2);
        plugin.getConfig().set("storm-sickness.reset-cooldown", 0);
        assertEquals(2, count(ticks(40), "[Steve] took 1.0 damage"));
        run("tp Steve 0 0");
        assertTrue(ticks(20).contains("Storm sickness will clear in 0 seconds!"));
        assertTrue(secondsOfTicksUntil("cured").contains("[Steve] ✓ You have been cured of storm sickness!"));
    }

    @Test
    void theBorderIsSavedAcrossARestart() throws Exception {
        run("fborder set 500", "fborder center 10 20", "fborder damage amount 3");
        // The plug-in is stopped and a new one is loaded in the same folder, so the values must
        // come back from what the plug-in wrote to its files.
        restart();
        String get = run("fborder get");
        assertTrue(get.contains("Size: 500.0") && get.contains("Center: 10.0, 20.0")
                && get.contains("Damage Amount: 3.0"), get);
    }

    @Test
    void enableAfterARestartWhileDisabledGivesBackTheBorder() throws Exception {
        // The plug-in is disabled before the restart. Enabling it afterwards must restore every
        // value, which get then lists in full.
        run("fborder set 600", "fborder center 5 5", "fborder damage buffer 2", "fborder damage amount 4",
                "fborder admin disable");
        restart();
        run("fborder admin enable");
        assertEquals("[Console] Border Info:\n[Console] Size: 600.0\n[Console] Center: 5.0, 5.0\n"
                + "[Console] Damage Amount: 4.0\n[Console] Damage Buffer: 2.0", run("fborder get"));
    }

    @Test
    void functionsFillInThePlaceholdersAndWaitAtDelays() {
        plugin.getConfig().set("functions.greet", List.of("say @sender @player"));
        plugin.getConfig().set("functions.steps", List.of("fborder set 900", "delay(2)", "fborder set 800"));
        // From Steve, @sender and @player both give Steve. From the console they give CONSOLE and
        // Console. The say line is not a plug-in command, so the server prints it on the next
        // tick.
        run("join Steve 0 0 op", "sudo Steve fborder functions greet");
        assertEquals("[server] say Steve Steve", ticks(1));
        run("fborder functions greet");
        assertEquals("[server] say CONSOLE Console", ticks(1));

        // The first line runs on the first tick, and delay(2) holds the next line for 40 ticks. So
        // within 41 ticks only 900 appears, 800 comes on the 42nd, and nothing repeats after that.
        run("fborder functions steps");
        String before = ticks(41);
        assertTrue(before.contains("to 900.0") && !before.contains("800.0"), before);
        assertEquals("[Console] Shrunk border to 800.0 blocks", ticks(1));
        assertFalse(ticks(100).contains("800.0"));
    }

    @Test
    void aMalformedDelayWarnsOnceAndStopsTheFunction() {
        plugin.getConfig().set("functions.bad", List.of("delay()", "fborder set 100"));
        AtomicInteger warnings = new AtomicInteger();
        Logger logger = Logger.getLogger("FortniteBorder");
        // The filter counts each WARNING record and still lets every record through, because the
        // count is above 0 once it has been incremented.
        logger.setFilter(record -> record.getLevel() != Level.WARNING || warnings.incrementAndGet() > 0);
        try {
            run("fborder functions bad");
            assertFalse(ticks(40).contains("100.0"));
        } finally {
            logger.setFilter(null);
        }
        // Exactly one warning: the malformed delay() is reported once, and the set after it never
        // runs.
        assertEquals(1, warnings.get());
    }

    @Test
    void commandsRefuseWhatTheyCannotDo() {
        // Alex is not an op, so each command is refused with the same message. Checking another
        // player with listss has its own message.
        run("join Alex 0 0");
        for (String command : List.of("fborder get", "fborder admin", "removess Alex", "stormitem Alex shield", "listss")) {
            assertEquals("[Alex] You don't have permission to use this command!", run("sudo Alex " + command));
        }
        assertEquals("[Alex] You don't have permission to check other players!", run("sudo Alex listss Alex"));
        // ss needs a player sender, and the console is not one.
        assertEquals("[Console] This command can only be used by players!", run("ss"));
        // The console is an op, so these lines fail only on their form. Missing arguments give the
        // usage text, unparsable numbers give the format error, and unknown names give the
        // not-found message.
        assertEquals("[Console] /fborder <set|center|damage|add|get|admin|functions> ...", run("fborder"));
        assertEquals("[Console] Usage: /fborder set <size> [time] [-b]", run("fborder set"));
        assertEquals("[Console] Usage: /fborder center <x> <z> [time] [-b]", run("fborder center 5"));
        assertEquals("[Console] Usage: /fborder damage <amount|buffer> <value> [-b]", run("fborder damage amount"));
        assertEquals("[Console] Usage: /fborder functions <function_name>", run("fborder functions"));
        assertEquals("[Console] Usage: /removess <player> [-b]", run("removess"));
        assertEquals("[Console] Usage: /stormitem <player> shield", run("stormitem Alex"));
        for (String command : List.of("fborder set big", "fborder add 5 soon", "fborder damage buffer far")) {
            assertEquals("[Console] Invalid number format", run(command));
        }
        for (String command : List.of("removess Nobody", "stormitem Nobody shield", "listss Nobody")) {
            assertEquals("[Console] Player not found!", run(command));
        }
        assertEquals("[Console] Unknown item type!", run("stormitem Alex sword"));
        // A set or add that would leave the size at 1000 is refused, even with a time.
        assertEquals("[Console] Border is already at that size!", run("fborder set 1000 10"));
        assertEquals("[Console] Border is already at that size!", run("fborder add 0 10"));
        assertEquals("[Console] Plugin is already enabled!", run("fborder admin enable"));
        run("fborder admin disable");
        assertEquals("[Console] Plugin is already disabled!", run("fborder admin disable"));
    }
}
