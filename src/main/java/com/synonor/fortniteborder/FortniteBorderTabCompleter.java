/*
 * Builds tab completions for the plug-in's commands. For fborder it offers the subcommand names,
 * or the second-word choices after damage, admin or functions. For any other command it offers
 * online player names as the first argument, and shield as the second only for stormitem. The
 * chosen list is then filtered by prefix against the last typed word, ignoring case.
 */
package com.synonor.fortniteborder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes /fborder's subcommands and their first argument, and the player names of /removess,
 * /listss and /stormitem, each list narrowed to what was typed.
 */
public class FortniteBorderTabCompleter implements TabCompleter {
    private final FortniteBorder plugin;

    public FortniteBorderTabCompleter(FortniteBorder plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Starts as a growable list because the player-name branch adds to it; the other branches
        // swap in fixed-size lists, which are only read below. A case no branch matches leaves it
        // empty, so nothing is offered.
        List<String> options = new ArrayList<>();
        if (command.getName().equalsIgnoreCase("fborder")) {
            if (args.length == 1) {
                options = Arrays.asList("set", "center", "damage", "add", "get", "admin", "functions");
            } else if (args.length == 2 && args[0].equalsIgnoreCase("damage")) {
                options = Arrays.asList("amount", "buffer");
            } else if (args.length == 2 && args[0].equalsIgnoreCase("admin")) {
                options = Arrays.asList("enable", "disable");
            } else if (args.length == 2 && args[0].equalsIgnoreCase("functions")) {
                options = plugin.getFunctionNames();
            }
        } else if (args.length == 1) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                options.add(player.getName());
            }
        } else if (args.length == 2 && command.getName().equalsIgnoreCase("stormitem")) {
            options = Arrays.asList("shield");
        }

        // Only the last word is matched, so for "fborder d" just damage remains. A trailing space
        // makes that word empty, and then every option matches.
        String typed = args[args.length - 1].toLowerCase();
        List<String> matches = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase().startsWith(typed)) {
                matches.add(option);
            }
        }
        return matches;
    }
}
