// Stand-in replacement for the app's REST server, for runs and tests on this machine: the state it
// keeps in memory for the life of the process (installations, users, profiles, garments, wishlist,
// favourite brands, friends, quick-size history, device logs, pictures) and what each endpoint does
// with it. Every method answers the JSON the app parses; ApiServer only routes to them.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

final class Store {
    static final String DATE = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s/]+@[^@\\s/]+\\.[^@\\s/]+$");

    static final class Installation { String uid, ua, createdAt, complete; int user = -1; Catalogue sent; }
    static final class User {
        int id, gender; String email, password, idFacebook = "", firstname, lastname, birthday = "",
                address1 = "", address2 = "", postalCode = "", city = "", idCountry = "", createdAt, updatedAt;
    }
    static final class Profile {
        int id, userId, gender, position = 1, privacy = 1; String label, birthday = "", avatar = "", description = "", createdAt, updatedAt;
        final Map<String, Double> m = new LinkedHashMap<>();
        final Map<String, String[]> locks = new LinkedHashMap<>(); // field -> {created_at, updatedAt, token}
        final List<Item> garments = new ArrayList<>(), wishes = new ArrayList<>();
        final Set<Integer> brands = new LinkedHashSet<>();
    }
    /** A garment of "my garments" or a wishlist entry. */
    static final class Item { int id, profileId, guide; String picture = "", comment = "", createdAt, updatedAt; }
    static final class Friendship { int from, to, modifiable; String createdAt, acceptedAt; }
    static final class Picture { final byte[] data; final String type; Picture(byte[] d, String t) { data = d; type = t; } }

    private volatile Path cataloguePath;
    private Catalogue catalogue;
    private long catalogueStamp = Long.MIN_VALUE, catalogueSize = -1;
    private final Map<String, Installation> installations = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Profile> profiles = new LinkedHashMap<>();
    private final List<Friendship> friendships = new ArrayList<>();
    private final List<Object[]> quickSizes = new ArrayList<>(); // {Integer user, Integer guide, String date}
    private final List<JsonObject> logs = new ArrayList<>(), passwordResets = new ArrayList<>();
    private final Map<String, Picture> pictures = new LinkedHashMap<>();
    private int nextUser = 1, nextProfile = 1001, nextItem = 1, nextPicture = 1;

    Store(Path cataloguePath) {
        this.cataloguePath = cataloguePath;
        catalogue(true);
        if (catalogue == null) throw new IllegalStateException("No usable catalogue at " + cataloguePath.toAbsolutePath());
    }

    Path cataloguePath() {
        return cataloguePath;
    }

    /** Reads the catalogue from another file from now on (tests: an edited copy, then the original). */
    synchronized void useCatalogue(Path path) {
        cataloguePath = path;
        catalogue(true);
    }

    /** The catalogue, read again when forced or when the file changed; a bad file keeps the last good one. */
    synchronized Catalogue catalogue(boolean force) {
        try {
            long stamp = Files.getLastModifiedTime(cataloguePath).toMillis(), size = Files.size(cataloguePath);
            if (force || catalogue == null || stamp != catalogueStamp || size != catalogueSize) {
                catalogue = Catalogue.load(cataloguePath);
                catalogueStamp = stamp;
                catalogueSize = size;
            }
        } catch (IOException e) {
            System.err.println("[stub server] catalogue not (re)read, keeping the last one: " + e.getMessage());
        }
        return catalogue;
    }

    // ---------------------------------------------------------------- start-up and catalogue updates

    synchronized JsonObject uidAvailability(String uid) {
        return response(installations.containsKey(uid) ? 1 : 0);
    }

    synchronized JsonObject init(String uid, JsonObject body, String base) {
        Installation i = installations.get(uid);
        if (i == null) {
            i = new Installation();
            i.uid = uid;
            i.createdAt = now();
            installations.put(uid, i);
        }
        i.ua = str(body, "ua", i.ua);
        i.sent = catalogue(true);
        return i.sent.all(base);
    }

    static JsonObject time() {
        JsonObject o = new JsonObject();
        o.addProperty("time", now());
        return o;
    }

    /** PUT /update/{uid}: with "complete" the app reports an applied update, else it asks whether there is one. */
    synchronized JsonObject update(String uid, JsonObject body) {
        Installation i = installations.get(uid);
        if (i != null && body.has("user")) i.user = intOf(body.get("user"));
        if (body.has("complete")) {
            if (i != null) i.complete = str(body, "complete", "") + " " + now();
            return response(0);
        }
        Catalogue now = catalogue(true);
        return response(Catalogue.count(now.delta(i == null ? null : i.sent, "")) == 0 ? 0 : 1);
    }

    /** PUT /base/{uid}/brand: the server's timestamps of the brands the device holds. */
    synchronized JsonArray brandState(String uid, JsonObject body) {
        Installation i = installations.get(uid);
        if (i != null && body.has("user")) i.user = intOf(body.get("user"));
        Catalogue c = catalogue(true);
        JsonArray out = new JsonArray();
        if (body.has("brand") && body.get("brand").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("brand")) {
                JsonObject b = c.brand(intOf(id));
                if (b == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id_brand", intOf(b.get("id")));
                o.add("created_at", b.get("created_at"));
                o.add("updated_at", b.get("updated_at"));
                out.add(o);
            }
        }
        return out;
    }

    synchronized JsonObject baseUpdate(String uid, JsonObject body, String base) {
        Installation i = installations.get(uid);
        if (i == null) {
            i = new Installation();
            i.uid = uid;
            i.createdAt = now();
            installations.put(uid, i);
        }
        if (body.has("user")) i.user = intOf(body.get("user"));
        i.ua = str(body, "ua", i.ua);
        Catalogue c = catalogue(true);
        JsonObject delta = c.delta(i.sent, base);
        i.sent = c;
        return delta;
    }

    // ---------------------------------------------------------------- accounts and users

    synchronized JsonObject emailStatus(String email) {
        JsonObject o = new JsonObject();
        o.addProperty("status", !EMAIL.matcher(email.trim()).matches() ? "invalid" : byEmail(email) == null ? "available" : "unavailable");
        return o;
    }

    synchronized JsonObject login(String email, String md5) {
        if (!EMAIL.matcher(email.trim()).matches()) return loginError("Email invalid", "3");
        User u = byEmail(email);
        if (u == null) return loginError("Wrong Email", "2");
        if (!u.password.equalsIgnoreCase(md5.trim())) return loginError("Wrong Password", "1");
        return userJson(u);
    }

    synchronized JsonObject facebook(String idFacebook) {
        for (User u : users.values())
            if (!u.idFacebook.isEmpty() && u.idFacebook.equals(idFacebook)) return userJson(u);
        return status("unknown");
    }

    /** {"id": userId}; an unknown e-mail answers [] so that the app's callback takes its onFailure ("e-mail unknown") path. */
    synchronized JsonElement idByEmail(String email) {
        User u = byEmail(email);
        return u == null ? new JsonArray() : id(u.id);
    }

    synchronized JsonObject forgotPassword(int userId, JsonObject body) {
        User u = users.get(userId);
        if (u == null || !u.email.equalsIgnoreCase(str(body, "email", "").trim())) return error("Wrong Email");
        JsonObject r = new JsonObject();
        r.addProperty("id_user", userId);
        r.addProperty("email", u.email);
        r.addProperty("uid", str(body, "uid", ""));
        r.addProperty("created_at", now());
        passwordResets.add(r); // no mail can leave this machine: the request is only recorded
        return status("email sent");
    }

    /** PUT users (sign-up): the user, its principal profile and its garments from the guide ids sent. */
    synchronized JsonObject createUser(JsonObject b) {
        String email = str(b, "email", "").trim(), fb = str(b, "id_facebook", "").trim();
        User known = byEmail(email);
        if (known == null && !fb.isEmpty())
            for (User u : users.values()) if (u.idFacebook.equals(fb)) known = u;
        JsonObject o = new JsonObject();
        if (known != null) {
            o.addProperty("signin", "user already signin");
            o.addProperty("id_user", known.id);
            return o;
        }
        int gender = intOf(b.get("gender"));
        if (!EMAIL.matcher(email).matches() || str(b, "password", "").isEmpty() || (gender != 1 && gender != 2)) {
            o.addProperty("signin", "error");
            o.addProperty("msg", !EMAIL.matcher(email).matches() ? "Email invalid" : gender != 1 && gender != 2 ? "Unknown gender" : "No password");
            return o;
        }
        User u = newUser(email, str(b, "password", ""), str(b, "firstname", "").trim(), str(b, "lastname", "").trim(), gender, fb);
        u.birthday = dateOr(b.get("birthday"), "");
        Profile p = profiles.get(principal(u.id));
        p.birthday = u.birthday.length() >= 10 ? u.birthday.substring(0, 10) : "";
        p.avatar = str(b, "avatar", "");
        p.m.put("height", round(dbl(b.get("height"), 0)));
        Catalogue c = catalogue(false);
        if (b.has("garments") && b.get("garments").isJsonArray())
            for (JsonElement g : b.getAsJsonArray("garments"))
                if (g.isJsonObject() && c.guide(intOf(g.getAsJsonObject().get("quicksize"))) != null)
                    p.garments.add(item(p, intOf(g.getAsJsonObject().get("quicksize")), str(g.getAsJsonObject(), "picture", "")));
        estimate(p, null);
        o.addProperty("signin", "success");
        o.addProperty("id_user", u.id);
        return o;
    }

    /** Test seeding: a user with its principal profile, as a sign-up without garments would make. */
    synchronized int addUser(String email, String md5Password, String firstname, String lastname, int gender, String idFacebook) {
        if (byEmail(email) != null) throw new IllegalArgumentException("e-mail already used: " + email);
        return newUser(email.trim(), md5Password, firstname, lastname, gender, idFacebook == null ? "" : idFacebook).id;
    }

    synchronized JsonObject principalId(int userId) {
        return users.containsKey(userId) ? id(principal(userId)) : error("Unknown user");
    }

    synchronized int principal(int userId) {
        for (Profile p : profiles.values()) if (p.userId == userId) return p.id;
        return -1;
    }

    synchronized JsonArray profileIds(int userId) {
        JsonArray a = new JsonArray();
        for (Profile p : profiles.values()) if (p.userId == userId) a.add(id(p.id));
        return a;
    }

    /** GET profiles/{id}/users: the users this profile belongs to (its owner). */
    synchronized JsonArray profileUsers(int profileId) {
        JsonArray a = new JsonArray();
        Profile p = profiles.get(profileId);
        if (p != null) a.add(id(p.userId));
        return a;
    }

    synchronized JsonObject user(int userId) {
        User u = users.get(userId);
        return u == null ? error("Unknown user") : userJson(u);
    }

    /** POST users/{id}: the keys sent among firstname, lastname, email, password, gender, birthday, id_facebook, address. */
    synchronized JsonObject modifyUser(int userId, JsonObject b) {
        User u = users.get(userId);
        if (u == null) return error("Unknown user");
        String email = str(b, "email", null);
        int g = b.has("gender") && !b.get("gender").isJsonNull() ? intOf(b.get("gender")) : u.gender;
        String birthday = b.has("birthday") && !b.get("birthday").isJsonNull() ? dateOr(b.get("birthday"), null) : u.birthday;
        if (email != null && !EMAIL.matcher(email.trim()).matches()) return error("Email invalid");
        if (email != null && byEmail(email) != null && byEmail(email) != u) return error("Email already used");
        if (g != 1 && g != 2) return error("Unknown gender");
        if (birthday == null) return error("Bad birthday");
        Profile p = profiles.get(principal(userId));
        if (email != null) u.email = email.trim();
        u.gender = p.gender = g;
        u.birthday = birthday;
        p.birthday = birthday.length() >= 10 ? birthday.substring(0, 10) : "";
        u.firstname = str(b, "firstname", u.firstname);
        u.lastname = str(b, "lastname", u.lastname);
        u.password = str(b, "password", u.password);
        u.idFacebook = str(b, "id_facebook", u.idFacebook);
        u.address1 = str(b, "address1", u.address1);
        u.address2 = str(b, "address2", u.address2);
        u.postalCode = str(b, "postal_code", u.postalCode);
        u.city = str(b, "city", u.city);
        u.idCountry = str(b, "id_country", u.idCountry);
        u.updatedAt = now();
        return userJson(u);
    }

    synchronized JsonObject log(int userId, JsonObject b) {
        if (!users.containsKey(userId)) return error("Unknown user");
        JsonObject r = b.deepCopy();
        r.addProperty("id", logs.size() + 1);
        r.addProperty("id_user", userId);
        r.addProperty("created_at", now());
        logs.add(r);
        JsonObject o = status("logged");
        o.addProperty("id", logs.size());
        return o;
    }

    /** GET /users/{userId}/search/{text}: other users whose first name, last name or full name contains the text. */
    synchronized JsonArray search(int userId, String text) {
        String t = text.trim().toLowerCase(Locale.ROOT);
        JsonArray a = new JsonArray();
        if (t.isEmpty()) return a;
        for (User u : users.values()) {
            String full = (u.firstname + " " + u.lastname).toLowerCase(Locale.ROOT);
            if (u.id == userId || !(full.contains(t) || (u.lastname + " " + u.firstname).toLowerCase(Locale.ROOT).contains(t))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("libelle", u.firstname + " " + u.lastname);
            o.addProperty("firstname", u.firstname);
            o.addProperty("lastname", u.lastname);
            o.addProperty("id_country", u.idCountry);
            o.addProperty("avatar", profiles.get(principal(u.id)).avatar);
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- profiles and locked fields

    synchronized JsonObject profile(int profileId) {
        Profile p = profiles.get(profileId);
        return p == null ? error("Unknown profile") : profileJson(p);
    }

    /** POST profiles/{id}: the keys sent (all strings in the app's ProfileRequest). */
    synchronized JsonObject updateProfile(int profileId, JsonObject b) {
        Profile p = profiles.get(profileId);
        if (p == null) return error("Unknown profile");
        Map<String, Double> values = new LinkedHashMap<>();
        for (String f : Catalogue.MEASURES) {
            if (!b.has(f) || b.get(f).isJsonNull()) continue;
            double v = dbl(b.get(f), Double.NaN);
            if (Double.isNaN(v) || v < 0) return error("Bad value for " + f);
            values.put(f, round(v));
        }
        int g = b.has("gender") && !b.get("gender").isJsonNull() ? intOf(b.get("gender")) : p.gender;
        String birthday = b.has("birthday") && !b.get("birthday").isJsonNull() ? dateOr(b.get("birthday"), null) : "keep";
        if (g != 1 && g != 2) return error("Unknown gender");
        if (birthday == null) return error("Bad birthday");
        p.m.putAll(values);
        p.gender = users.get(p.userId).gender = g;
        if (!birthday.equals("keep")) {
            p.birthday = birthday.substring(0, 10);
            users.get(p.userId).birthday = birthday;
        }
        p.avatar = str(b, "avatar", p.avatar);
        p.updatedAt = now();
        return profileJson(p);
    }

    synchronized JsonObject setPrivate(int profileId, JsonObject b) {
        Profile p = profiles.get(profileId);
        if (p == null) return error("Unknown profile");
        p.privacy = intOf(b.get("private"));
        p.updatedAt = now();
        return profileJson(p);
    }

    synchronized JsonArray lockedFields(int profileId) {
        JsonArray a = new JsonArray();
        Profile p = profiles.get(profileId);
        if (p != null) for (String f : p.locks.keySet()) a.add(lockJson(p, f));
        return a;
    }

    synchronized JsonObject lockField(int profileId, JsonObject b) {
        Profile p = profiles.get(profileId);
        String f = str(b, "field", "");
        if (p == null) return error("Unknown profile");
        if (!Catalogue.MEASURES.contains(f)) return error("Unknown field");
        String[] l = p.locks.get(f);
        if (l == null) p.locks.put(f, new String[]{now(), now(), UUID.randomUUID().toString().replace("-", "")});
        else l[1] = now();
        return lockJson(p, f);
    }

    /** DELETE profiles/{id}/field/{field}: unlocks it; the value answered is estimated again from the garments. */
    synchronized JsonObject unlockField(int profileId, String f) {
        Profile p = profiles.get(profileId);
        if (p == null) return error("Unknown profile");
        if (!Catalogue.MEASURES.contains(f)) return error("Unknown field");
        String[] l = p.locks.remove(f);
        if (l == null) l = new String[]{now(), now(), ""};
        estimate(p, f);
        JsonObject o = new JsonObject();
        o.addProperty("id_profile", p.id);
        o.addProperty("field_name", f);
        o.addProperty("created_at", l[0]);
        o.addProperty("updated_at", now());
        o.addProperty("token", l[2]);
        o.addProperty("value", p.m.get(f));
        return o;
    }

    // ---------------------------------------------------------------- quick-size history

    synchronized JsonArray quickSizes(int userId) {
        JsonArray a = new JsonArray();
        for (Object[] q : quickSizes) if ((Integer) q[0] == userId) a.add(quickSizeJson(q));
        return a;
    }

    synchronized JsonObject putQuickSize(int userId, JsonObject b) {
        if (!users.containsKey(userId)) return error("Unknown user");
        int guide = intOf(b.get("quicksize"));
        if (catalogue(false).guide(guide) == null) return error("Unknown quick size");
        Object[] q = {userId, guide, dateOr(b.get("date"), now())};
        quickSizes.add(q);
        return quickSizeJson(q);
    }

    /** DELETE users/{userId}/quicksize/{guideId}@{date}. */
    synchronized JsonObject deleteQuickSize(int userId, String idAtDate) {
        int at = idAtDate.indexOf('@');
        if (at < 0) return error("Expected {id}@{date}");
        int guide = intOf(new JsonPrimitive(idAtDate.substring(0, at)));
        String date = dateOr(new JsonPrimitive(idAtDate.substring(at + 1)), null);
        return removeQuickSize(userId, guide, date) ? status("deleted") : error("Unknown quick size");
    }

    private boolean removeQuickSize(int userId, int guide, String date) {
        boolean removed = false;
        for (Iterator<Object[]> it = quickSizes.iterator(); it.hasNext(); ) {
            Object[] q = it.next();
            if ((Integer) q[0] == userId && (Integer) q[1] == guide && q[2].equals(date)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    // ---------------------------------------------------------------- garments

    synchronized JsonArray garments(int profileId) {
        JsonArray a = new JsonArray();
        Profile p = profiles.get(profileId);
        if (p != null) for (Item g : p.garments) a.add(garmentJson(g));
        return a;
    }

    /** PUT profiles/{id}/garment: success, or the same brand and garment already there in another size, or this size already there. */
    synchronized JsonObject putGarment(int profileId, JsonObject b) {
        Profile p = profiles.get(profileId);
        if (p == null) return error("Unknown profile");
        int guide = intOf(b.get("quicksize"));
        JsonObject o = new JsonObject();
        Item same = sameGarment(p, guide);
        if (catalogue(false).guide(guide) == null) return error("Unknown quick size");
        if (same != null && same.guide == guide) {
            o.addProperty("status", "garment already added");
        } else if (same != null) {
            JsonObject r = new JsonObject();
            r.addProperty("id_quicksize_guide", same.guide);
            o.addProperty("status", "other size already added");
            o.add("response", r);
        } else {
            Item g = item(p, guide, str(b, "picture", ""));
            p.garments.add(g);
            estimate(p, null);
            o.addProperty("status", "success");
            o.add("response", garmentJson(g));
        }
        return o;
    }

    /** PUT profiles/{id}/garmentWithQS: a history entry becomes a garment; an array answer means "added". */
    synchronized JsonElement putGarmentFromQuickSize(int profileId, JsonObject b) {
        Profile p = profiles.get(profileId);
        if (p == null) return error("Unknown profile");
        int guide = intOf(b.get("quicksize"));
        if (catalogue(false).guide(guide) == null) return error("Unknown quick size");
        Item same = sameGarment(p, guide);
        if (same != null) return status(same.guide == guide ? "garment already added" : "other size already added");
        Item g = item(p, guide, "");
        p.garments.add(g);
        estimate(p, null);
        removeQuickSize(b.has("idUser") ? intOf(b.get("idUser")) : p.userId, guide, dateOr(b.get("date"), null));
        JsonArray a = new JsonArray();
        a.add(garmentJson(g));
        return a;
    }

    /** POST profiles/{id}/garment/{currentGuideId}: another size (and/or picture) for that garment. */
    synchronized JsonObject modifyGarment(int profileId, int currentGuide, JsonObject b) {
        Profile p = profiles.get(profileId);
        if (p == null) return error("Unknown profile");
        for (Item g : p.garments) {
            if (g.guide != currentGuide) continue;
            if (b.has("id_quicksize_guide") && !b.get("id_quicksize_guide").isJsonNull()) {
                int guide = intOf(b.get("id_quicksize_guide"));
                if (catalogue(false).guide(guide) == null) return error("Unknown quick size");
                g.guide = guide;
            }
            g.picture = str(b, "picture", g.picture);
            g.updatedAt = now();
            estimate(p, null);
            return garmentJson(g);
        }
        return error("Unknown garment");
    }

    synchronized JsonObject deleteGarment(int profileId, int guide) {
        Profile p = profiles.get(profileId);
        if (p == null) return error("Unknown profile");
        for (Iterator<Item> it = p.garments.iterator(); it.hasNext(); ) {
            if (it.next().guide == guide) {
                it.remove();
                estimate(p, null);
                return status("deleted");
            }
        }
        return error("Unknown garment");
    }

    // ---------------------------------------------------------------- favourite brands

    synchronized JsonArray favouriteBrands(int profileId) {
        JsonArray a = new JsonArray();
        Profile p = profiles.get(profileId);
        Catalogue c = catalogue(false);
        if (p != null) for (int id : p.brands) {
            JsonObject b = c.brand(id);
            if (b == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id_brand", id);
            o.add("name", b.get("name"));
            a.add(o);
        }
        return a;
    }

    synchronized JsonObject addFavouriteBrand(int profileId, JsonObject b) {
        Profile p = profiles.get(profileId);
        if (p == null) return error("Unknown profile");
        int id = intOf(b.get("brand"));
        if (catalogue(false).brand(id) == null) return error("Unknown brand");
        return status(p.brands.add(id) ? "added" : "already added");
    }

    synchronized JsonObject deleteFavouriteBrand(int profileId, int brandId) {
        Profile p = profiles.get(profileId);
        if (p == null) return error("Unknown profile");
        return p.brands.remove(brandId) ? status("deleted") : error("Not a favourite brand");
    }

    // ---------------------------------------------------------------- friends

    /** PUT users/{profileId}/friends {"id_user": target}: a queued request from the profile's user. */
    synchronized JsonObject requestFriend(int profileId, JsonObject b) {
        Profile p = profiles.get(profileId);
        int to = intOf(b.get("id_user"));
        JsonObject o = new JsonObject();
        if (p == null || !users.containsKey(to) || to == p.userId) {
            o.addProperty("response", "error");
            o.addProperty("msg", p == null ? "Unknown profile" : to == p.userId ? "Cannot befriend oneself" : "Unknown user");
            return o;
        }
        if (link(p.userId, to) != null) {
            o.addProperty("response", "already sended");
            return o;
        }
        Friendship f = new Friendship();
        f.from = p.userId;
        f.to = to;
        f.createdAt = now();
        friendships.add(f);
        o.addProperty("response", "sended");
        return o;
    }

    synchronized JsonObject friends(int profileId) {
        Profile p = profiles.get(profileId);
        JsonArray accepted = new JsonArray(), queued = new JsonArray();
        if (p != null) for (Friendship f : friendships) {
            if (f.from != p.userId && f.to != p.userId) continue;
            (f.acceptedAt != null ? accepted : queued).add(friendJson(f, p.userId));
        }
        JsonObject o = new JsonObject();
        o.add("accepted", accepted);
        o.add("queued", queued);
        return o;
    }

    /** POST users/{profileId}/friends/{userId}: the profile's user accepts that user's queued request. */
    synchronized JsonObject acceptFriend(int profileId, int userId, JsonObject b) {
        Profile p = profiles.get(profileId);
        if (p == null) return error("Unknown profile");
        Friendship f = link(p.userId, userId);
        if (f == null || (f.acceptedAt == null && f.from == p.userId)) return error("No request from this user");
        if (f.acceptedAt == null) {
            f.acceptedAt = dateOr(b.get("accepted_at"), now());
            f.modifiable = b.has("is_modifiable") ? intOf(b.get("is_modifiable")) : 0;
        }
        return friendJson(f, p.userId);
    }

    /** DELETE users/{profileId}/friends/{userId}: refuses a request, withdraws one, or ends a friendship. */
    synchronized JsonObject deleteFriend(int profileId, int userId) {
        Profile p = profiles.get(profileId);
        if (p == null) return error("Unknown profile");
        Friendship f = link(p.userId, userId);
        if (f == null) return error("Not a friend");
        friendships.remove(f);
        JsonObject o = new JsonObject();
        o.addProperty("created_at", f.createdAt);
        o.addProperty("id_user", userId);
        o.addProperty("id_profile", profileId);
        return o;
    }

    /** GET users/{profileId}/facebookFriends: accepted friends that have a Facebook id. */
    synchronized JsonArray facebookFriends(int profileId) {
        JsonArray a = new JsonArray();
        Profile p = profiles.get(profileId);
        if (p != null) for (Friendship f : friendships) {
            if (f.acceptedAt == null || (f.from != p.userId && f.to != p.userId)) continue;
            User o = users.get(f.from == p.userId ? f.to : f.from);
            if (o.idFacebook.isEmpty()) continue;
            JsonObject j = new JsonObject();
            j.addProperty("name", o.firstname + " " + o.lastname);
            j.addProperty("id", o.idFacebook);
            a.add(j);
        }
        return a;
    }

    // ---------------------------------------------------------------- wishlist

    synchronized JsonArray wishlist(int profileId) {
        JsonArray a = new JsonArray();
        Profile p = profiles.get(profileId);
        if (p != null) for (Item w : p.wishes) a.add(wishJson(w));
        return a;
    }

    synchronized JsonObject putWish(int profileId, JsonObject b) {
        Profile p = profiles.get(profileId);
        if (p == null) return error("Unknown profile");
        int guide = intOf(b.get("quicksize"));
        if (catalogue(false).guide(guide) == null) return error("Unknown quick size");
        for (Item w : p.wishes) if (w.guide == guide) return wishJson(w);
        Item w = item(p, guide, str(b, "picture", ""));
        p.wishes.add(w);
        return wishJson(w);
    }

    synchronized JsonObject postWish(int profileId, JsonObject b) {
        Profile p = profiles.get(profileId);
        if (p == null) return error("Unknown profile");
        int id = intOf(b.get("id"));
        for (Item w : p.wishes) if (w.id == id) {
            w.picture = str(b, "picture", w.picture);
            w.updatedAt = now();
            return wishJson(w);
        }
        return error("Unknown wishlist entry");
    }

    synchronized JsonObject deleteWish(int profileId, int id) {
        Profile p = profiles.get(profileId);
        if (p == null) return error("Unknown profile");
        for (Iterator<Item> it = p.wishes.iterator(); it.hasNext(); ) {
            Item w = it.next();
            if (w.id == id) {
                it.remove();
                return wishJson(w);
            }
        }
        return error("Unknown wishlist entry");
    }

    // ---------------------------------------------------------------- pictures

    /** Keeps an uploaded picture; the file type comes from its bytes (the app's "format" part is often "tmp"). */
    synchronized JsonObject putPicture(int profileId, byte[] data, String partType, String base) {
        if (!profiles.containsKey(profileId)) return error("Unknown profile");
        if (data == null || data.length == 0) return error("No file part");
        String ext = sniff(data), type;
        if (ext != null) type = ext.equals("jpg") ? "image/jpeg" : "image/" + ext;
        else if (partType != null && partType.matches("image/[a-z0-9.+-]+")) { type = partType; ext = partType.substring(6); }
        else { type = "application/octet-stream"; ext = "bin"; }
        String name = profileId + "-" + (nextPicture++) + "." + ext;
        pictures.put(name, new Picture(data, type));
        JsonObject o = new JsonObject();
        o.addProperty("url", base + "pictures/" + name);
        return o;
    }

    synchronized Picture picture(String name) {
        return pictures.get(name);
    }

    private static String sniff(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 && (d[2] & 0xff) == 0xff) return "jpg";
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "png";
        if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' && d[3] == '8') return "gif";
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F' && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') return "webp";
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private User newUser(String email, String password, String firstname, String lastname, int gender, String idFacebook) {
        User u = new User();
        u.id = nextUser++;
        u.email = email;
        u.password = password;
        u.firstname = firstname;
        u.lastname = lastname;
        u.gender = gender;
        u.idFacebook = idFacebook;
        u.createdAt = u.updatedAt = now();
        users.put(u.id, u);
        Profile p = new Profile();
        p.id = nextProfile++;
        p.userId = u.id;
        p.gender = gender;
        p.label = firstname;
        p.createdAt = p.updatedAt = u.createdAt;
        for (String f : Catalogue.MEASURES) p.m.put(f, 0.0);
        profiles.put(p.id, p);
        return u;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private Item item(Profile p, int guide, String picture) {
        Item g = new Item();
        g.id = nextItem++;
        g.profileId = p.id;
        g.guide = guide;
        g.picture = picture;
        g.createdAt = g.updatedAt = now();
        return g;
    }

    /** The profile's garment of the same brand and garment type as this guide row, if any. */
    private Item sameGarment(Profile p, int guide) {
        Catalogue c = catalogue(false);
        JsonObject want = c.guide(guide);
        for (Item g : p.garments) {
            if (g.guide == guide) return g;
            JsonObject have = c.guide(g.guide);
            if (want != null && have != null && intOf(have.get("id_brand")) == intOf(want.get("id_brand"))
                    && intOf(have.get("id_garment")) == intOf(want.get("id_garment"))) return g;
        }
        return null;
    }

    /**
     * Estimates the profile's unlocked measurements (or just {@code only}) as the mean of the non-zero
     * values of the guide rows of its garments; a measurement no garment tells about keeps its value.
     */
    private void estimate(Profile p, String only) {
        Catalogue c = catalogue(false);
        for (String f : Catalogue.MEASURES) {
            if (only != null ? !only.equals(f) : p.locks.containsKey(f)) continue;
            double sum = 0;
            int n = 0;
            for (Item g : p.garments) {
                JsonObject guide = c.guide(g.guide);
                double v = guide == null ? 0 : Catalogue.measure(guide, f);
                if (v > 0) { sum += v; n++; }
            }
            if (n > 0) p.m.put(f, round(sum / n));
        }
        p.updatedAt = now();
    }

    private Friendship link(int a, int b) {
        for (Friendship f : friendships)
            if ((f.from == a && f.to == b) || (f.from == b && f.to == a)) return f;
        return null;
    }

    /** The 14 keys LoginFacebookResponseDeserializer counts; never null, so none is dropped. */
    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("email", u.email);
        o.addProperty("id_facebook", u.idFacebook);
        o.addProperty("firstname", u.firstname);
        o.addProperty("lastname", u.lastname);
        o.addProperty("gender", String.valueOf(u.gender));
        o.addProperty("birthday", u.birthday);
        o.addProperty("address1", u.address1);
        o.addProperty("address2", u.address2);
        o.addProperty("postal_code", u.postalCode);
        o.addProperty("city", u.city);
        o.addProperty("id_country", u.idCountry);
        o.addProperty("created_at", u.createdAt);
        o.addProperty("updated_at", u.updatedAt);
        return o;
    }

    private JsonObject profileJson(Profile p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("id_user", p.userId);
        o.addProperty("label", p.label);
        o.addProperty("birthday", p.birthday);
        o.addProperty("gender", String.valueOf(p.gender));
        o.addProperty("avatar", p.avatar);
        o.addProperty("description", p.description);
        for (String f : Catalogue.MEASURES) o.addProperty(f, p.m.get(f));
        o.addProperty("created_at", p.createdAt);
        o.addProperty("updated_at", p.updatedAt);
        o.addProperty("position", p.position);
        o.addProperty("private", p.privacy);
        return o;
    }

    private static JsonObject lockJson(Profile p, String f) {
        String[] l = p.locks.get(f);
        JsonObject o = new JsonObject();
        o.addProperty("id_profile", p.id);
        o.addProperty("field_name", f);
        o.addProperty("created_at", l[0]);
        o.addProperty("updatedAt", l[1]);
        o.addProperty("token", l[2]);
        return o;
    }

    private static JsonObject quickSizeJson(Object[] q) {
        JsonObject o = new JsonObject();
        o.addProperty("id_quicksize_guide", (Integer) q[1]);
        o.addProperty("date", (String) q[2]);
        return o;
    }

    private static JsonObject garmentJson(Item g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("id_profile", g.profileId);
        o.addProperty("id_quicksize_guide", g.guide);
        o.addProperty("picture", g.picture);
        o.addProperty("created_at", g.createdAt);
        o.addProperty("updated_at", g.updatedAt);
        return o;
    }

    private static JsonObject wishJson(Item w) {
        JsonObject o = garmentJson(w);
        o.addProperty("comment", w.comment);
        return o;
    }

    /** A FriendResponse seen by user {@code me}: sended_at only on requests that {@code me} sent. */
    private JsonObject friendJson(Friendship f, int me) {
        User other = users.get(f.from == me ? f.to : f.from);
        Profile op = profiles.get(principal(other.id));
        JsonObject o = new JsonObject();
        o.addProperty("id_user", other.id);
        if (f.from == me) o.addProperty("sended_at", f.createdAt);
        o.addProperty("created_at", f.createdAt);
        if (f.acceptedAt != null) o.addProperty("accepted_at", f.acceptedAt);
        o.addProperty("is_modifiable", f.modifiable);
        o.addProperty("lastname", other.lastname);
        o.addProperty("firstname", other.firstname);
        o.addProperty("avatar", op.avatar);
        o.addProperty("private", op.privacy);
        return o;
    }

    private static JsonObject id(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private static JsonObject response(int n) {
        JsonObject o = new JsonObject();
        o.addProperty("response", n);
        return o;
    }

    static JsonObject status(String s) {
        JsonObject o = new JsonObject();
        o.addProperty("status", s);
        return o;
    }

    static JsonObject error(String msg) {
        JsonObject o = status("error");
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject loginError(String msg, String code) {
        JsonObject o = error(msg);
        o.addProperty("code", code);
        return o;
    }

    static String now() {
        return new SimpleDateFormat(DATE, Locale.ROOT).format(new Date());
    }

    private static final String[] DATE_FORMS = {DATE, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "MMM d, yyyy h:mm:ss a", "MMM d, yyyy, h:mm:ss a"};

    /** A date the app sent (body or path), written as "yyyy-MM-dd HH:mm:ss"; {@code fallback} if absent or unreadable. */
    static String dateOr(JsonElement e, String fallback) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return fallback;
        String s = e.getAsString().trim().replace('\u202f', ' ').replace('\u00a0', ' ');
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
        if (s.matches("-?\\d{9,}")) return new SimpleDateFormat(DATE, Locale.ROOT).format(new Date(Long.parseLong(s)));
        for (String form : DATE_FORMS) {
            SimpleDateFormat f = new SimpleDateFormat(form, Locale.US);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) return new SimpleDateFormat(DATE, Locale.ROOT).format(d);
        }
        return fallback;
    }

    static int intOf(JsonElement e) {
        try {
            return e == null || e.isJsonNull() ? 0 : (int) Double.parseDouble(e.getAsString().trim());
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    private static double dbl(JsonElement e, double fallback) {
        try {
            if (e == null || e.isJsonNull()) return fallback;
            String s = e.getAsString().trim().replace(',', '.');
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static String str(JsonObject o, String k, String fallback) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? fallback : e.getAsString();
    }
}
