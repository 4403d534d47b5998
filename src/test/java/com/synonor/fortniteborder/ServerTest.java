package com.synonor.fortniteborder;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Starts the stand-in server in a new folder with the plug-in loaded from its plugin.yml, as the
 * console does, and runs console lines and ticks on it. Lightning is off until a test sets a chance.
 */
abstract class ServerTest {
    @TempDir
    Path folder;
    final List<String> out = new ArrayList<>();
    Server server;
    JavaPlugin plugin;
    Console console;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder.toFile(), out::add);
        plugin = server.loadPlugin();
        console = new Console(server);
        plugin.getConfig().set("storm-effects.lightning.chance", 0);
        plugin.getConfig().set("storm-effects.proximity-lightning.strike-chance", 0);
    }

    /** Stops the server, as the console's stop does, and starts a new one in the same folder. */
    void restart() throws Exception {
        server.stop();
        start();
    }

    /** Runs console lines; returns what was printed meanwhile. */
    String run(String... lines) {
        out.clear();
        for (String line : lines) {
            console.run(line);
        }
        return String.join("\n", out);
    }

    /** Runs ticks; returns what was printed meanwhile. */
    String ticks(int count) {
        out.clear();
        for (int i = 0; i < count; i++) {
            server.tick();
        }
        return String.join("\n", out);
    }

    /**
     * Runs a second of ticks at a time, up to 30, until what they print holds the text; returns
     * that. For the sickness cure, which counts wall-clock seconds, ticks are 100 ms apart here.
     */
    String secondsOfTicksUntil(String text) throws InterruptedException {
        String printed = "";
        for (int i = 0; i < 30 && !printed.contains(text); i++) {
            Thread.sleep(100);
            printed = ticks(20);
        }
        return printed;
    }

    static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
