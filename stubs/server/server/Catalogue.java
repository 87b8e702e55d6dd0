// Stand-in replacement for the app's REST server, for runs and tests on this machine: the reference
// catalogue (genders, garments, brands, garment-size conversion rows, quick-size guide rows), read
// from stubs/server/catalogue.json, and the per-installation delta that /base/{uid}/update sends.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One immutable reading of the catalogue file. Rows keep exactly the shapes of the file. */
final class Catalogue {
    static final String GENDER = "app_gender", GARMENT = "app_garment", BRAND = "app_brand",
            SIZE = "app_garment_size", GUIDE = "app_quicksize";
    /** In the order the app applies them: brands before guides, so a brand "U" can be followed by its guides. */
    static final List<String> LISTS = Arrays.asList(GENDER, GARMENT, BRAND, SIZE, GUIDE);
    /** The 13 measurements, as named in profiles, guide rows and locked fields. */
    static final List<String> MEASURES = Arrays.asList("height", "weight", "chest", "collar", "bust", "waist",
            "hips", "sleeve", "inseam", "feet", "legs", "head", "thigh");
    /** Keys of GarmentSizeContract.countryToColumn; any other universal_format crashes the result screen. */
    static final List<String> FORMATS = Arrays.asList("US", "UK", "ESP", "FR", "ITA", "JAP", "CH", "RUS", "BRA", "DE");
    private static final String DATES = "created_at,updated_at";
    private static final Map<String, String> REQUIRED = new LinkedHashMap<>();
    static {
        REQUIRED.put(GENDER, "id,name," + DATES);
        REQUIRED.put(GARMENT, "id,id_gender,name,topMiddleBottom," + DATES);
        REQUIRED.put(BRAND, "id,id_category,name,website,icon," + DATES);
        REQUIRED.put(SIZE, "id_garment,val_smxl,val_us,val_uk,val_es,val_fr,val_it,val_jap,val_ch,val_rus,val_bra,val_de," + DATES);
        REQUIRED.put(GUIDE, "id,id_garment,id_brand," + String.join(",", MEASURES) + ",universal_size,universal_format," + DATES);
    }

    /** list name -> row key -> row (file order). */
    private final Map<String, Map<String, JsonObject>> tables = new LinkedHashMap<>();

    static Catalogue load(Path file) throws IOException {
        JsonElement root;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = new JsonParser().parse(r);
        } catch (RuntimeException e) {
            throw new IOException(file + ": not JSON: " + e.getMessage(), e);
        }
        if (root == null || !root.isJsonObject()) throw new IOException(file + ": not a JSON object");
        Catalogue c = new Catalogue();
        for (String list : LISTS) {
            JsonElement a = root.getAsJsonObject().get(list);
            if (a == null || !a.isJsonArray()) throw new IOException(file + ": no list " + list);
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            for (JsonElement e : a.getAsJsonArray()) {
                if (!e.isJsonObject()) throw new IOException(file + ": " + list + ": a row is not an object");
                JsonObject row = e.getAsJsonObject();
                for (String k : REQUIRED.get(list).split(",")) {
                    JsonElement v = row.get(k);
                    if (v == null || !v.isJsonPrimitive()) throw new IOException(file + ": " + list + " row " + row + ": no value for " + k);
                }
                for (Map.Entry<String, JsonElement> en : row.entrySet())
                    if (en.getValue().isJsonNull()) throw new IOException(file + ": " + list + " row " + row + ": null " + en.getKey());
                try {
                    for (String k : new String[]{"id", "id_gender", "id_garment", "id_brand", "id_category", "topMiddleBottom"})
                        if (row.has(k)) Integer.parseInt(row.get(k).getAsString().trim());
                } catch (NumberFormatException ex) {
                    throw new IOException(file + ": " + list + " row " + row + ": an id is not a number");
                }
                if (list.equals(GUIDE) && !FORMATS.contains(row.get("universal_format").getAsString()))
                    throw new IOException(file + ": guide " + row.get("id") + ": universal_format not one of " + FORMATS);
                if (rows.put(key(list, row), row) != null) throw new IOException(file + ": " + list + ": two rows with key " + key(list, row));
            }
            c.tables.put(list, Collections.unmodifiableMap(rows));
        }
        return c;
    }

    /** The identity of a row: its id, or (garment, SMXL size) for conversion rows, which have no id. */
    static String key(String list, JsonObject row) {
        if (list.equals(SIZE)) return Store.intOf(row.get("id_garment")) + "/" + row.get("val_smxl").getAsString();
        return String.valueOf(Store.intOf(row.get("id")));
    }

    Map<String, JsonObject> rows(String list) {
        return tables.get(list);
    }

    JsonObject guide(int id) {
        return tables.get(GUIDE).get(String.valueOf(id));
    }

    JsonObject brand(int id) {
        return tables.get(BRAND).get(String.valueOf(id));
    }

    /** A guide row's measurement in cm/kg; "0" or "" means "not used". */
    static double measure(JsonObject guide, String field) {
        try {
            String s = guide.get(field).getAsString().trim();
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The five lists as /base/{uid}/init sends them. */
    JsonObject all(String base) {
        JsonObject out = new JsonObject();
        for (String list : LISTS) {
            JsonArray a = new JsonArray();
            for (JsonObject row : tables.get(list).values()) a.add(wire(list, row, base, null));
            out.add(list, a);
        }
        return out;
    }

    /**
     * The rows changed between {@code sent} (what an installation got last; null = nothing yet) and
     * this catalogue, each with query_operation C (new), U (later updated_at) or D (gone). The app
     * drops a brand's guides on a brand "U", so those guides are re-sent as "C".
     */
    JsonObject delta(Catalogue sent, String base) {
        JsonObject out = new JsonObject();
        Set<Integer> updatedBrands = new HashSet<>();
        for (String list : LISTS) {
            Map<String, JsonObject> old = sent == null ? Collections.<String, JsonObject>emptyMap() : sent.rows(list);
            Map<String, JsonObject> cur = tables.get(list);
            JsonArray a = new JsonArray();
            Set<String> listed = new HashSet<>();
            for (Map.Entry<String, JsonObject> e : cur.entrySet()) {
                JsonObject before = old.get(e.getKey());
                String op = before == null ? "C"
                        : before.get("updated_at").getAsString().trim().equals(e.getValue().get("updated_at").getAsString().trim()) ? null : "U";
                if (op == null) continue;
                a.add(wire(list, e.getValue(), base, op));
                listed.add(e.getKey());
                if (list.equals(BRAND) && op.equals("U")) updatedBrands.add(Store.intOf(e.getValue().get("id")));
            }
            if (list.equals(GUIDE)) {
                for (Map.Entry<String, JsonObject> e : cur.entrySet())
                    if (!listed.contains(e.getKey()) && updatedBrands.contains(Store.intOf(e.getValue().get("id_brand"))))
                        a.add(wire(list, e.getValue(), base, "C"));
            }
            for (Map.Entry<String, JsonObject> e : old.entrySet())
                if (!cur.containsKey(e.getKey())) a.add(wire(list, e.getValue(), base, "D"));
            out.add(list, a);
        }
        return out;
    }

    static int count(JsonObject lists) {
        int n = 0;
        for (String list : LISTS) n += lists.getAsJsonArray(list).size();
        return n;
    }

    /** A copy of a row for the wire: icon made absolute on this server, query_operation added for deltas. */
    private static JsonObject wire(String list, JsonObject row, String base, String op) {
        JsonObject o = row.deepCopy();
        if (list.equals(BRAND)) {
            String icon = o.get("icon").getAsString();
            if (!icon.startsWith("http://") && !icon.startsWith("https://"))
                o.addProperty("icon", base + (icon.startsWith("/") ? icon.substring(1) : icon));
        }
        if (op != null) o.addProperty("query_operation", op);
        return o;
    }
}
