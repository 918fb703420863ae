/*
 * Stand-in for the content API the app reads its catalogue from (http://catalog.example/rcsl/lookup
 * and http://content-api.example/rcsl/RoboConDataExposer), answered by MazikaBackend from the
 * catalogue.json beside this file. Image and media URLs point back at the server the request came in on.
 */
package mazika.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ContentApi {

    /** Distinct type ids the app knows: 24 is the full track, 25 the call tone. */
    static final int TYPE_FULL_TRACK = 24;
    static final int TYPE_CALL_TONE = 25;

    final Map<String, JSONObject> artists = new LinkedHashMap<>();
    final Map<String, JSONObject> albums = new LinkedHashMap<>();
    final Map<String, JSONObject> songs = new LinkedHashMap<>();
    final Map<String, JSONObject> categories = new LinkedHashMap<>();
    final Map<String, JSONObject> radio = new LinkedHashMap<>();

    ContentApi(JSONObject catalogue) throws JSONException {
        index(catalogue.getJSONArray("artists"), "id", artists);
        index(catalogue.getJSONArray("albums"), "id", albums);
        index(catalogue.getJSONArray("songs"), "code", songs);
        index(catalogue.getJSONArray("categories"), "categoryId", categories);
        index(catalogue.getJSONArray("radio"), "categoryId", radio);
    }

    private static void index(JSONArray items, String key, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            into.put(item.getString(key), item);
        }
    }

    /** Thrown for an unknown id: the server answers 404. */
    static class NotFound extends RuntimeException {
        NotFound(String what) {
            super(what);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Requests

    /** GET /rcsl/lookup?outputType=... */
    JSONObject lookup(Map<String, String> q, String base, String lang) throws JSONException {
        String type = q.get("outputType");
        if ("CatList".equals(type)) {
            if (q.containsKey("parentID")) {
                List<JSONObject> children = new ArrayList<>();
                for (JSONObject c : categories.values()) {
                    if (q.get("parentID").equals(c.optString("parentId"))) children.add(c);
                }
                return categoryList(children, base, lang);
            }
            if ("radio".equalsIgnoreCase(q.get("channel"))) {
                return categoryList(new ArrayList<>(radio.values()), base, lang);
            }
            List<JSONObject> top = new ArrayList<>();
            for (JSONObject c : categories.values()) {
                if (c.optString("parentId").isEmpty()) top.add(c);
            }
            return categoryList(top, base, lang);
        }
        if ("ContentList".equals(type)) {
            List<JSONObject> list;
            if (q.containsKey("albumId")) {
                list = songsOfAlbum(album(q.get("albumId")).getString("id"));
            } else if (q.containsKey("artistId")) {
                list = songsOfArtist(artist(q.get("artistId")).getString("id"));
                if ("true".equalsIgnoreCase(q.get("top"))) list = topTracks(list);
            } else {
                list = songsOf(category(q.get("catid")));
            }
            return items(songsJson(list, base, lang));
        }
        if ("ArtistList".equals(type)) {
            JSONArray out = new JSONArray();
            for (JSONObject a : artistsOf(category(q.get("catid")))) out.put(artistJson(a, base, lang));
            return items(out);
        }
        if ("AlbumList".equals(type)) {
            List<JSONObject> list = q.containsKey("artistId") ? albumsOfArtist(artist(q.get("artistId")).getString("id"))
                    : albumsOf(category(q.get("catid")));
            JSONArray out = new JSONArray();
            for (JSONObject a : list) out.put(albumJson(a, base, lang));
            return items(out);
        }
        if ("Artist".equals(type)) {
            JSONArray out = new JSONArray();
            JSONObject a = artists.get(q.get("id"));
            if (a != null) out.put(artistJson(a, base, lang));
            return items(out);
        }
        if ("Album".equals(type)) {
            return items(new JSONArray().put(albumJson(album(q.get("id")), base, lang)));
        }
        if ("Search".equals(type)) {
            return search(q, base, lang);
        }
        throw new NotFound("outputType " + type);
    }

    /** GET /rcsl/RoboConDataExposer?catid=..&contentId=a,b,c; unknown codes are left out of a list. */
    JSONObject contentDetails(Map<String, String> q, String base, String lang) throws JSONException {
        String[] codes = q.get("contentId").split(",");
        if (codes.length == 1) {
            return songJson(song(codes[0].trim()), base, lang);
        }
        JSONArray out = new JSONArray();
        for (String code : codes) {
            JSONObject s = songs.get(code.trim());
            if (s != null) out.put(songJson(s, base, lang));
        }
        return items(out);
    }

    private JSONObject search(Map<String, String> q, String base, String lang) throws JSONException {
        String keyword = q.get("keyword").trim().toLowerCase(Locale.ROOT);
        int page = Integer.parseInt(q.get("pageId"));
        int limit = Integer.parseInt(q.get("limit"));
        List<JSONObject> foundArtists = matching(artists.values(), keyword);
        List<JSONObject> foundAlbums = matching(albums.values(), keyword);
        List<JSONObject> foundSongs = matching(songs.values(), keyword);

        JSONObject result = new JSONObject();
        JSONArray a = new JSONArray();
        for (JSONObject o : page(foundArtists, page, limit)) a.put(artistJson(o, base, lang));
        result.put("artists", items(a).put("totalListSize", foundArtists.size()));
        JSONArray b = new JSONArray();
        for (JSONObject o : page(foundAlbums, page, limit)) b.put(albumJson(o, base, lang));
        result.put("albums", items(b).put("totalListSize", foundAlbums.size()));
        result.put("contents", items(songsJson(page(foundSongs, page, limit), base, lang))
                .put("totalListSize", foundSongs.size()));
        return result;
    }

    private static List<JSONObject> matching(Iterable<JSONObject> all, String keyword) {
        List<JSONObject> found = new ArrayList<>();
        if (keyword.isEmpty()) return found;
        for (JSONObject o : all) {
            JSONObject names = o.optJSONObject("name");
            if (names.optString("en").toLowerCase(Locale.ROOT).contains(keyword)
                    || names.optString("ar").contains(keyword)) {
                found.add(o);
            }
        }
        return found;
    }

    private static List<JSONObject> page(List<JSONObject> all, int page, int limit) {
        int from = Math.min(all.size(), (page - 1) * limit);
        return all.subList(from, Math.min(all.size(), from + limit));
    }

    // ---------------------------------------------------------------------------------------------
    // Lookups

    JSONObject song(String code) {
        JSONObject s = songs.get(code);
        if (s == null) throw new NotFound("song " + code);
        return s;
    }

    JSONObject artist(String id) {
        JSONObject a = artists.get(id);
        if (a == null) throw new NotFound("artist " + id);
        return a;
    }

    JSONObject album(String id) {
        JSONObject a = albums.get(id);
        if (a == null) throw new NotFound("album " + id);
        return a;
    }

    /** A home category or a radio channel. */
    JSONObject category(String id) {
        JSONObject c = id == null ? null : categories.containsKey(id) ? categories.get(id) : radio.get(id);
        if (c == null) throw new NotFound("category " + id);
        return c;
    }

    private List<JSONObject> songsOf(JSONObject category) throws JSONException {
        return list(category.getJSONArray("songs"), songs);
    }

    /** A "Browsing" category lists every artist. */
    private List<JSONObject> artistsOf(JSONObject category) throws JSONException {
        if (category.optString("type").equalsIgnoreCase("Browsing")) return new ArrayList<>(artists.values());
        return list(category.getJSONArray("artists"), artists);
    }

    private List<JSONObject> albumsOf(JSONObject category) throws JSONException {
        return list(category.getJSONArray("albums"), albums);
    }

    private static List<JSONObject> list(JSONArray ids, Map<String, JSONObject> items) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) out.add(items.get(ids.getString(i)));
        return out;
    }

    private List<JSONObject> songsOfArtist(String artistId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : songs.values()) {
            if (artistId.equals(s.optString("artist"))) out.add(s);
        }
        return out;
    }

    private List<JSONObject> songsOfAlbum(String albumId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : songs.values()) {
            if (albumId.equals(s.optString("album"))) out.add(s);
        }
        return out;
    }

    private List<JSONObject> albumsOfArtist(String artistId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : albums.values()) {
            JSONArray ids = a.getJSONArray("artists");
            for (int i = 0; i < ids.length(); i++) {
                if (artistId.equals(ids.getString(i))) out.add(a);
            }
        }
        return out;
    }

    /** An artist's best rated songs, at most ten. */
    private static List<JSONObject> topTracks(List<JSONObject> artistSongs) {
        List<JSONObject> sorted = new ArrayList<>(artistSongs);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(b.optDouble("rating", 0), a.optDouble("rating", 0));
            }
        });
        return sorted.subList(0, Math.min(10, sorted.size()));
    }

    // ---------------------------------------------------------------------------------------------
    // JSON in the shapes JSONConverter reads

    static String name(JSONObject item, String lang) {
        return inLang(item.optJSONObject("name"), lang);
    }

    /** The text in the language asked for, else the English one. */
    private static String inLang(JSONObject texts, String lang) {
        String text = texts.optString(lang, "");
        return text.isEmpty() ? texts.optString("en") : text;
    }

    static String imageUrl(String base, String kind, String id) {
        return base + "/rcsl/image/" + kind + "/" + id + ".png";
    }

    JSONObject artistJson(JSONObject a, String base, String lang) throws JSONException {
        String id = a.getString("id");
        JSONObject out = new JSONObject();
        out.put("id", id);
        out.put("name", name(a, lang));
        out.put("image", imageUrl(base, "artist", id));
        out.put("contentCount", songsOfArtist(id).size());
        out.put("albumsCount", albumsOfArtist(id).size());
        out.put("rating", a.isNull("rating") ? JSONObject.NULL : a.get("rating"));
        out.put("biography", new JSONObject().put("biography", inLang(a.getJSONObject("biography"), lang)));
        return out;
    }

    JSONObject albumJson(JSONObject a, String base, String lang) throws JSONException {
        String id = a.getString("id");
        JSONObject out = new JSONObject();
        out.put("id", id);
        out.put("name", name(a, lang));
        out.put("albumImage", imageUrl(base, "album", id));
        out.put("rating", a.optDouble("rating", 0));
        out.put("contentCount", songsOfAlbum(id).size());
        out.put("releaseDate", a.optString("releaseDate"));
        JSONArray artistsJson = new JSONArray();
        JSONArray ids = a.getJSONArray("artists");
        for (int i = 0; i < ids.length(); i++) artistsJson.put(artistJson(artist(ids.getString(i)), base, lang));
        out.put("artists", artistsJson);
        return out;
    }

    private JSONArray songsJson(List<JSONObject> list, String base, String lang) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : list) out.put(songJson(s, base, lang));
        return out;
    }

    JSONObject songJson(JSONObject s, String base, String lang) throws JSONException {
        String code = s.getString("code");
        JSONObject album = album(s.getString("album"));
        JSONObject out = new JSONObject();
        out.put("code", code);
        out.put("name", name(s, lang));
        out.put("previews", new JSONArray().put(new JSONObject().put("previewUrl", imageUrl(base, "album", album.getString("id")))));
        out.put("rating", s.optDouble("rating", 0));
        out.put("metadata", new JSONObject()
                .put("artist", artistJson(artist(s.getString("artist")), base, lang))
                .put("album", albumJson(album, base, lang))
                .put("genre", s.optString("genre")));

        JSONArray types = new JSONArray();
        // The media URL already carries a query, since the app appends "&os=android&streaming=1|0".
        types.put(new JSONObject()
                .put("type", new JSONObject().put("id", TYPE_FULL_TRACK).put("name", "Full track").put("arabicName", "الأغنية كاملة"))
                .put("formatDetails", new JSONObject().put("Duration", s.optString("duration", "00:00")))
                .put("price", s.optDouble("price", 0))
                .put("downloadUrlODP", base + "/rcsl/media/" + code + ".mp3?contentId=" + code)
                .put("sampleUrl", new JSONArray().put(base + "/rcsl/media/" + code + ".mp3?contentId=" + code + "&sample=1")));
        JSONObject rbt = s.optJSONObject("rbt");
        if (rbt != null) {
            types.put(new JSONObject()
                    .put("type", new JSONObject().put("id", TYPE_CALL_TONE).put("name", "Call tone").put("arabicName", "نغمة انتظار"))
                    .put("formatDetails", new JSONObject().put("Duration", "00:30"))
                    .put("price", Double.parseDouble(rbt.optString("price", "0"))));
            out.put("rbts", new JSONArray().put(new JSONObject()
                    .put("shortcode", rbt.optString("shortcode"))
                    .put("value", rbt.optString("value"))
                    .put("price", rbt.optString("price"))));
        }
        out.put("distinctTypes", types);
        return out;
    }

    private JSONObject categoryList(List<JSONObject> list, String base, String lang) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : list) {
            String id = c.getString("categoryId");
            out.put(new JSONObject()
                    .put("categoryId", id)
                    .put("categoryName", name(c, lang))
                    .put("categoryOrder", c.optInt("order", 100))
                    .put("categoryImage", imageUrl(base, "category", id))
                    .put("categoryListingType", c.optString("type", "content")));
        }
        return items(out);
    }

    private static JSONObject items(JSONArray list) throws JSONException {
        return new JSONObject().put("item", list);
    }
}
