package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud stand-in's store: named tables of JSON rows, seeded from stubs/cloud/data/<table>.json
 * (each file a JSON array of objects; -Dcloud.data=<dir> names another directory). Handlers run
 * one at a time, so they read and change the rows directly.
 */
public final class Store {
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private long lastId = 1000000;

    /** (Re)loads every table from the data files. */
    public synchronized void seed() throws IOException {
        tables.clear();
        File dir = new File(System.getProperty("cloud.data", "stubs/cloud/data"));
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no cloud data in " + dir.getAbsolutePath());
        }
        for (File file : files) {
            String name = file.getName().substring(0, file.getName().length() - 5);
            JsonArray rows = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
            List<JsonObject> table = table(name);
            for (JsonElement row : rows) {
                table.add(row.getAsJsonObject());
                if (row.getAsJsonObject().has("id") && row.getAsJsonObject().get("id").isJsonPrimitive()) {
                    try {
                        lastId = Math.max(lastId, row.getAsJsonObject().get("id").getAsLong());
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
    }

    /** The rows of a table (created empty when new); the list itself, to read or change. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row whose field has the value's text, or null. */
    public synchronized JsonObject find(String table, String field, Object value) {
        for (JsonObject row : table(table)) {
            if (matches(row, field, value)) {
                return row;
            }
        }
        return null;
    }

    /** Every row whose field has the value's text. */
    public synchronized List<JsonObject> where(String table, String field, Object value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (matches(row, field, value)) {
                found.add(row);
            }
        }
        return found;
    }

    private static boolean matches(JsonObject row, String field, Object value) {
        JsonElement e = row.get(field);
        if (e == null || e.isJsonNull()) {
            return value == null;
        }
        return value != null && e.isJsonPrimitive() && e.getAsString().equals(String.valueOf(value));
    }

    /** Adds a row, giving it a new "id" when it has none; returns it. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        if (!row.has("id") || row.get("id").isJsonNull()) {
            row.addProperty("id", nextId());
        }
        table(table).add(row);
        return row;
    }

    /** A new id, above every seeded one. */
    public synchronized long nextId() {
        return ++lastId;
    }

    public synchronized java.util.Set<String> tableNames() {
        return tables.keySet();
    }
}
