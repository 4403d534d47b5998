// Stand-in for a Minecraft server's console: starts the stand-in Server in the working folder,
// loads the plug-in, ticks 20 times a second and runs each line of standard input as a console
// command. At "stop" or at the end of input it disables the plug-in and exits. Not the real thing.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;

public class Console {
    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        Server server = new Server(new File("."), System.out::println);
        server.loadPlugin();
        Console console = new Console(server);
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(() -> {
            synchronized (server) {
                server.tick();
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            synchronized (server) {
                console.run(line);
            }
        }
        ticker.shutdown();
        ticker.awaitTermination(1, TimeUnit.SECONDS);
        server.stop();
    }

    /** Runs one console line: a host command below, or else a command as the console. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "join":
                    server.join(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                            words.length > 4 && words[4].equals("op"));
                    break;
                case "tp":
                    Player player = player(words[1]);
                    World world = words.length > 5
                            ? Objects.requireNonNull(server.getWorld(words[5]), "no world named " + words[5])
                            : player.getWorld();
                    double x = Double.parseDouble(words[2]);
                    double z = Double.parseDouble(words[3]);
                    float yaw = words.length > 4 ? Float.parseFloat(words[4]) : 0;
                    player.teleport(new Location(world, x, world.getHighestBlockYAt((int) x, (int) z) + 1, z, yaw, 0));
                    break;
                case "gamemode":
                    player(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase()));
                    break;
                case "sudo":
                    server.dispatchCommand(player(words[1]), line.trim().split(" +", 3)[2]);
                    break;
                case "use":
                    ItemStack[] items = player(words[1]).getInventory().getContents();
                    // The inventory's first stack goes in as the clicked item, where a real server
                    // passes the item in the player's main hand, so the order of the addItem calls
                    // decides what gets used.
                    server.getPluginManager().callEvent(new PlayerInteractEvent(player(words[1]),
                            Action.RIGHT_CLICK_AIR, items.length > 0 ? items[0] : null));
                    break;
                case "respawn":
                    respawn(player(words[1]));
                    break;
                case "board":
                    board(player(words[1]));
                    break;
                case "inv":
                    for (ItemStack item : player(words[1]).getInventory().getContents()) {
                        server.print("  " + item.getType() + " x" + item.getAmount()
                                + (item.hasItemMeta() ? " " + item.getItemMeta().getDisplayName() : ""));
                    }
                    break;
                case "tab":
                    CommandSender sender = words[1].equals("console") ? server.getConsoleSender() : player(words[1]);
                    server.print("  " + String.join(" ", server.tabComplete(sender, line.split(" +", 3)[2])));
                    break;
                case "particles":
                    for (Map.Entry<Particle, Integer> count : server.getWorlds().get(0).takeParticleCounts().entrySet()) {
                        server.print("  " + count.getKey() + " " + count.getValue());
                    }
                    break;
                default:
                    server.dispatchCommand(server.getConsoleSender(), line.trim());
            }
        } catch (RuntimeException e) {
            server.print("[server] " + e);
        }
    }

    private Player player(String name) {
        return Objects.requireNonNull(server.getPlayer(name), "no player named " + name);
    }

    private void respawn(Player player) {
        PlayerRespawnEvent event = new PlayerRespawnEvent(player.getWorld().getSpawnLocation());
        server.getPluginManager().callEvent(event);
        Location location = event.getRespawnLocation();
        player.teleport(location);
        player.setHealth(20);
        server.print(String.format("[%s] respawned at %.1f %.1f %.1f", player.getName(), location.getX(),
                location.getY(), location.getZ()));
    }

    private void board(Player player) {
        Objective sidebar = player.getScoreboard() == null ? null : player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (sidebar == null) {
            server.print("[" + player.getName() + "] no sidebar");
            return;
        }
        server.print("[" + player.getName() + "] " + sidebar.getDisplayName());
        sidebar.getScores().stream().sorted(Comparator.comparingInt(Score::getScore).reversed())
                .forEach(score -> server.print("  " + score.getEntry()));
    }
}
