/*
 * Checks that loading the plug-in writes its config.yml and that commands answer with the
 * defaults. It then checks that tab completion offers subcommands, their arguments, configured
 * function names and online players.
 */
package com.synonor.fortniteborder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {
    @Test
    void startWritesTheConfigAndCommandsAnswer() {
        assertTrue(Files.exists(folder.resolve("plugins/FortniteBorder/config.yml")));
        String get = run("fborder get");
        assertTrue(get.contains("Size: 1000.0"), get);
        assertTrue(get.contains("Center: 0.0, 0.0"), get);
        assertEquals("[Steve] Your Current Storm Sickness:\n[Steve] You don't have storm sickness!",
                run("join Steve 600 0 op", "sudo Steve ss"));
    }

    @Test
    void tabCompletionOffersSubcommandsArgumentsAndPlayers() {
        run("join Steve 0 0 op", "join Alex 0 0");
        assertEquals("  damage", run("tab Steve fborder d"));
        assertEquals("  amount buffer", run("tab Steve fborder damage "));
        assertEquals("  enable disable", run("tab console fborder admin "));
        // These names come from the default config written at start, since the test sets no
        // functions.
        assertEquals("  final-circle shield-me", run("tab Steve fborder functions "));
        assertEquals("  Steve Alex", run("tab Steve listss "));
        // Matching ignores case, so "a" finds Alex.
        assertEquals("  Alex", run("tab Steve removess a"));
        assertEquals("  shield", run("tab Steve stormitem Alex s"));
    }
}
