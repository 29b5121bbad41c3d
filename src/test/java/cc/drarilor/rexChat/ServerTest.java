/*
 * Each test gets a new server over a new temporary plugins folder. Calling start() again in the
 * middle of a test builds a second server over the same folder, which the tests use as a restart.
 * The helpers reach the live plugin's config, data and written files.
 */
package cc.drarilor.rexChat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import stubserver.ConsoleServer;

/**
 * Runs the plugin on the stand-in server, with its plugins folder in a temporary directory, and
 * drives it through console lines as a player would.
 */
abstract class ServerTest {
    @TempDir
    Path plugins;
    ConsoleServer server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeEach
    void start() throws Exception {
        server = new ConsoleServer(getClass().getClassLoader(), plugins.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** Runs the console lines and returns what they printed. */
    String run(String... lines) {
        // Clearing first means the result holds only the output of these lines, not earlier setup.
        output.reset();
        for (String line : lines) server.execute(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    RexChat plugin() {
        return (RexChat) server.getPlugin();
    }

    FileConfiguration config() {
        return plugin().getConfigManager().getConfig();
    }

    /** What data.yml holds for the player, who must have joined this server. */
    String selection(String player) {
        // Gives null when nothing is stored.
        return plugin().getDataManager().getData().getString("tags." + server.getPlayer(player).getUniqueId(), null);
    }

    String file(String name) throws IOException {
        // The plugin writes into its RexChat folder under the temporary plugins folder.
        return Files.readString(plugins.resolve("RexChat").resolve(name));
    }
}
