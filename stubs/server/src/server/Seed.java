// Backend stand-in (test/dev only): loads the operator's data (seed.json) that the app only reads.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Seed {
    private Seed() {}

    /**
     * The system property "server.seed" (a file path) if set, else "stubs/server/seed.json" under the
     * working directory (the project root, as under Maven), else "seed.json" (run from stubs/server).
     */
    public static JsonObject load() throws IOException {
        String prop = System.getProperty("server.seed");
        if (prop != null && !prop.isBlank()) return load(Path.of(prop));
        for (String p : new String[]{"stubs/server/seed.json", "seed.json"})
            if (Files.isRegularFile(Path.of(p))) return load(Path.of(p));
        throw new IOException("seed not found: set -Dserver.seed=<path to seed.json> or run from the project root");
    }

    public static JsonObject load(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
