/*
 * Stand-in for the sticker server (a game's server, not rebuilt): every character's emoticon book
 * holds the default sheets, and a character's own sheets once it has been given some (give); each
 * sheet's stickers have one medium of each type (gif, png), of which a request gets the type it
 * names. Images are this server's placeholder paths.
 */
package com.sybenex.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NemoServer extends StandInHttpServer {
    private static final String[] DEFAULT_SHEETS = {"basic", "greetings"};
    private static final int STICKERS_A_SHEET = 4;

    private final Map<String, List<String>> ownSheets = new HashMap<>();
    private String base;

    public NemoServer() {
        route("GET", "/nemo/v1.0/books", request -> {
            JSONArray defaults = new JSONArray();
            for (String sheet : DEFAULT_SHEETS) {
                defaults.put(sheet(sheet));
            }
            JSONArray own = new JSONArray();
            for (String sheet : ownSheets.getOrDefault(request.query.get("characterId") + "/" + request.query.get("gameKey"), new ArrayList<>())) {
                own.put(json("sheet", sheet(sheet)));
            }
            return Response.ok(json("defaultSheets", defaults, "userSheets", own));
        });
        route("GET", "/nemo/v1.0/sheets/([^/]+)/stickers", request -> {
            String sheet = request.groups[0];
            String type = request.query.getOrDefault("mediaType", "png");
            JSONArray stickers = new JSONArray();
            for (int i = 1; i <= STICKERS_A_SHEET; i++) {
                String id = sheet + "-" + i;
                stickers.put(json("id", id, "sheetId", sheet, "media", new JSONArray().put(json("type", type,
                        "url", base + "/images/" + id + "." + type, "thumbnail", base + "/images/" + id + "-thumbnail.png"))));
            }
            return Response.ok(json("_embedded", json("stickers", stickers)));
        });
    }

    private JSONObject sheet(String id) throws Exception {
        return json("id", id, "name", id, "attribute", json("tabOnImg", base + "/images/" + id + "-on.png", "tabOffImg", base + "/images/" + id + "-off.png"));
    }

    /** The game gave a character of gameKey a sheet of its own. */
    public synchronized void give(String characterId, String gameKey, String sheet) {
        ownSheets.computeIfAbsent(characterId + "/" + gameKey, k -> new ArrayList<>()).add(sheet);
    }

    @Override
    public String start() throws java.io.IOException {
        base = super.start();
        return base;
    }
}
