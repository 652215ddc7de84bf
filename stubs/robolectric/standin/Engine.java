package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game's native engine (libDeliciousWorld): the shadows beside this file
 * implement the Java side's native methods. Every call is recorded here, in order, with its
 * arguments; what the engine answers comes from what it holds and the data files under
 * stubs/data.
 */
public final class Engine {
    public static final String PLAYFAB_ID = "6F3A9C21D4E5B780";
    private static final List<String> names = new ArrayList<>();
    private static final List<Object[]> arguments = new ArrayList<>();

    public static synchronized void reset() {
        names.clear();
        arguments.clear();
    }

    public static synchronized void record(String name, Object... args) {
        names.add(name);
        arguments.add(args);
    }

    /** The names of the calls seen, in order. */
    public static synchronized List<String> names() {
        return new ArrayList<>(names);
    }

    /** The arguments of each call of that name, in order. */
    public static synchronized List<List<Object>> calls(String name) {
        List<List<Object>> result = new ArrayList<>();
        for (int index = 0; index < names.size(); index++) {
            if (names.get(index).equals(name)) {
                result.add(Arrays.asList(arguments.get(index)));
            }
        }
        return result;
    }

    public static synchronized List<String> log() {
        List<String> result = new ArrayList<>();
        for (int index = 0; index < names.size(); index++) {
            result.add(names.get(index) + Arrays.deepToString(arguments.get(index)));
        }
        return result;
    }

    static List<String> lines(String dataFile) {
        try {
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get("stubs/data", dataFile), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    lines.add(line.trim());
                }
            }
            return lines;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
