package host;

import com.example.customraids.config.DynamicRaidTypeManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.util.RandomSource;

/** One temporary game folder for the whole run, since the raid store reads its path once. */
final class TestGame {
    static final Path DIR = temporaryDir();

    private TestGame() {
    }

    /** Empties the config folder, starts the launcher on it and reloads the raid store (three defaults). */
    static Launcher start(RandomSource random) {
        // Cleared before the reload so it finds no raid files left by an earlier test.
        clearConfig();
        Launcher launcher = new Launcher(DIR, random);
        DynamicRaidTypeManager.reload();
        return launcher;
    }

    static Path config(String name) {
        return DIR.resolve("config").resolve(name);
    }

    static void clearConfig() {
        try (Stream<Path> files = Files.walk(DIR.resolve("config"))) {
            // Reverse order puts files ahead of their folder, which File.delete removes only when
            // empty; the config folder itself goes too.
            files.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(DIR)).forEach(path -> path.toFile().delete());
        } catch (IOException ignored) {
            // No config folder yet.
        }
    }

    private static Path temporaryDir() {
        try {
            Path dir = Files.createTempDirectory("customraids-game");
            // Removed at exit only if empty by then.
            dir.toFile().deleteOnExit();
            return dir;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
