// Stand-in of the LoveBump backend for tests and the phone: the in-memory tables (users, SMS codes, location reports,
// uploads, texts), seeded from seed.json. Callers hold the Store.class lock (Backend takes it around every handler).
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

final class Store {
    static final String[] FIELDS = {"id", "user_login", "pwd", "user_nicename", "avatar", "binding", "paypass", "qq", "weibo", "inviter",
            "money", "gain", "alipay", "alipay_name", "wx", "signature", "level", "rank", "rank_name", "only_sign"};
    static final List<Map<String, String>> users = new ArrayList<>();
    static final Map<String, String> codes = new HashMap<>();
    static final List<Map<String, String>> reports = new ArrayList<>();
    static final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** Other tables by name (posts, comments, likes, follows, orders, ...): rows of string fields, seeded from seed.json "tables". */
    static final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    static String protocol = "", explain = "", tel = "";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int uploadCount;

    private Store() {
    }

    /** The shape of seed.json. */
    private static final class Seed {
        List<Map<String, String>> users;
        Map<String, List<Map<String, String>>> tables;
        String protocol, explain, tel;
    }

    static synchronized void load() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs/backend/seed.json")); // run outside Maven, from /work/main
        Seed seed;
        try (Reader r = new InputStreamReader(in, UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        for (Map<String, String> u : seed.users) {
            Map<String, String> row = new LinkedHashMap<>();
            for (String f : FIELDS) row.put(f, u.getOrDefault(f, ""));
            users.add(row);
        }
        if (seed.tables != null) {
            for (Map.Entry<String, List<Map<String, String>>> t : seed.tables.entrySet()) {
                for (Map<String, String> row : t.getValue()) table(t.getKey()).add(new LinkedHashMap<>(row));
            }
        }
        protocol = seed.protocol;
        explain = seed.explain;
        tel = seed.tel;
    }

    /** The rows of a table (created empty on first use). */
    static synchronized List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The rows of a table whose fields equal the given field/value pairs, in table order. */
    static synchronized List<Map<String, String>> rows(String name, String... fieldValues) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : table(name)) {
            boolean match = true;
            for (int i = 0; i + 1 < fieldValues.length; i += 2) match &= fieldValues[i + 1] != null && fieldValues[i + 1].equals(row.get(fieldValues[i]));
            if (match) out.add(row);
        }
        return out;
    }

    /** The first row matching, or null. */
    static synchronized Map<String, String> row(String name, String... fieldValues) {
        List<Map<String, String>> found = rows(name, fieldValues);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The rows of a page (from 1) of size rows each; empty past the end. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** Adds a row to a table, giving it the next numeric "id" when it has none, and returns it. */
    static synchronized Map<String, String> insert(String name, Map<String, String> row) {
        if (!row.containsKey("id")) {
            int max = 0;
            for (Map<String, String> r : table(name)) {
                try {
                    max = Math.max(max, Integer.parseInt(r.getOrDefault("id", "0")));
                } catch (NumberFormatException ignored) {
                    // a non-numeric id does not count
                }
            }
            row.put("id", String.valueOf(max + 1));
        }
        table(name).add(row);
        return row;
    }

    /** The user row whose field equals value (a non-empty value), or null. */
    static synchronized Map<String, String> user(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Map<String, String> u : users) if (value.equals(u.get(field))) return u;
        return null;
    }

    static synchronized Map<String, String> addUser(String phone, String pwd, String nick, String avatar, String invite) {
        int max = 0;
        for (Map<String, String> u : users) max = Math.max(max, Integer.parseInt(u.get("id")));
        Map<String, String> row = new LinkedHashMap<>();
        for (String f : FIELDS) row.put(f, "");
        row.put("id", String.valueOf(max + 1));
        row.put("user_login", phone);
        row.put("pwd", pwd);
        row.put("user_nicename", nick.isEmpty() ? "爱撞" + phone.substring(phone.length() - 4) : nick);
        row.put("avatar", avatar);
        row.put("binding", "0");
        row.put("inviter", invite);
        users.add(row);
        return row;
    }

    /** A new random 6-digit code kept for the phone (it replaces an earlier one). */
    static synchronized String newCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(phone, code);
        return code;
    }

    static synchronized boolean codeMatches(String phone, String code) {
        String kept = codes.get(phone);
        return kept != null && kept.equals(code);
    }

    /** Keeps uploaded bytes under a new relative path data/upload/yyyyMMdd/N.ext and returns that path. */
    static synchronized String putUpload(byte[] bytes, String ext) {
        String path = "data/upload/" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "/" + (++uploadCount) + "." + ext;
        uploads.put(path, bytes);
        return path;
    }

    /** The bytes uploaded under the path (with any host prefix before it, e.g. /LoveBump/data/...), or null. */
    static synchronized byte[] uploaded(String path) {
        for (Map.Entry<String, byte[]> e : uploads.entrySet()) if (path.endsWith("/" + e.getKey())) return e.getValue();
        return null;
    }
}
