/*
 * Draws a prep-phase panel near the top of the screen for the tournament block held in
 * ClientState, showing a countdown, how many players are ready and whether the local player is
 * ready. Each render call reads the bracket JSON from ClientState, but parses it only when the
 * string differs from the previous one, and keeps the results in instance fields. The JSON may be
 * an array of nodes with "matches", a flat array of matches, an object with "matches", or a single
 * match object. All of these are flattened into one list before the prep block is searched for.
 */
package cobblemon.battlehub.client;

import app.tournament.TournamentLang;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class TournamentPrepOverlay {
    /**
     * Created on the first getInstance call. The parse cache lives on this object, so callers
     * should all share this one instance.
     */
    private static TournamentPrepOverlay instance;

    // --- CACHE PARA O GUI FLUIR ---
    private String lastBracketJson = "";
    private int cachedReadyCount = 0;
    private boolean cachedMyReady = false;

    public static TournamentPrepOverlay getInstance() {
        if (instance == null) instance = new TournamentPrepOverlay();
        return instance;
    }

    private static final int DEX_RED = 0xFFDC192D;
    private static final int DEX_DARK = 0xFF282D32;
    private static final int BORDER_WHITE = 0xFFF5F5F5;
    private static final int LED_CYAN = 0xFF00DCFF;
    private static final int LED_GREEN = 0xFF55DC87;
    private static final int LED_RED = 0xFFFF3333;

    public void render(class_332 graphics, int screenWidth, int screenHeight) {
        // With no prep block the panel is hidden and the cache is left as it is.
        if (ClientState.tournamentPrepBlocoId == null || ClientState.tournamentPrepBlocoId.isEmpty()) {
            return;
        }

        long remainingMs = ClientState.tournamentPrepDeadlineMs - System.currentTimeMillis();
        // Clamped so that after the deadline the countdown reads 0:00 and the time bar is empty,
        // not negative.
        if (remainingMs < 0) remainingMs = 0;

        // Busca o JSON bruto da memória
        String currentJson = ClientState.multiTournamentBracketJson != null
                ? ClientState.multiTournamentBracketJson
                : (ClientState.tournamentBracketJson != null ? ClientState.tournamentBracketJson : "");

        // Parsing happens only when the bracket string changes, not on every frame. The cache is
        // reset first, so a failed parse leaves 0 ready and the local player not ready.
        if (!currentJson.equals(lastBracketJson)) {
            lastBracketJson = currentJson;
            cachedReadyCount = 0;
            cachedMyReady = false;

            try {
                if (!currentJson.isEmpty()) {
                    String myUuid = class_310.method_1551().field_1724.method_5667().toString();
                    JsonElement rootElement = JsonParser.parseString(currentJson);

                    com.google.gson.JsonArray allMatches = new com.google.gson.JsonArray();

                    if (rootElement.isJsonArray()) {
                        com.google.gson.JsonArray rootArray = rootElement.getAsJsonArray();
                        if (!rootArray.isEmpty()) {
                            JsonElement firstNode = rootArray.get(0);
                            // Only the first node decides the shape. If it has "matches", every
                            // node is read as having a "matches" array. A node without one makes
                            // addAll fail, and the catch below reports it.
                            if (firstNode.isJsonObject() && firstNode.getAsJsonObject().has("matches")) {
                                for (int i = 0; i < rootArray.size(); i++) {
                                    allMatches.addAll(rootArray.get(i).getAsJsonObject().getAsJsonArray("matches"));
                                }
                            } else {
                                allMatches.addAll(rootArray);
                            }
                        }
                    } else if (rootElement.isJsonObject()) {
                        JsonObject obj = rootElement.getAsJsonObject();
                        if (obj.has("matches")) {
                            allMatches.addAll(obj.getAsJsonArray("matches"));
                        } else {
                            allMatches.add(obj);
                        }
                    }
                    // Both sides are normalized the same way: "bloco_ABC" and "abc" both become
                    // "abc". Dashes are stripped from UUIDs so that dashed and undashed forms
                    // compare equal.
                    String cleanPrepBloco = ClientState.tournamentPrepBlocoId.replace("bloco_", "").toLowerCase(Locale.ROOT);
                    String cleanMyUuid = myUuid.replace("-", "").toLowerCase(Locale.ROOT);
                    for (int j = 0; j < allMatches.size(); j++) {
                        JsonObject matchObj = allMatches.get(j).getAsJsonObject();

                        // Id do bloco: blockId, blocoId ou id
                        String matchBlockId = "";
                        if (matchObj.has("blockId")) matchBlockId = matchObj.get("blockId").getAsString();
                        else if (matchObj.has("blocoId")) matchBlockId = matchObj.get("blocoId").getAsString();
                        else if (matchObj.has("id")) matchBlockId = matchObj.get("id").getAsString();

                        String cleanMatchBlockId = matchBlockId.replace("bloco_", "").toLowerCase(Locale.ROOT);

                        // Block ids match when equal, ignoring case and a "bloco_" prefix. Empty ids
                        // are skipped. The first hit wins.
                        if (!cleanMatchBlockId.isEmpty() && cleanMatchBlockId.equals(cleanPrepBloco)) {

                            // Either key spelling counts as ready, and a missing key counts as not
                            // ready.
                            boolean p1Ready = (matchObj.has("p1Ready") && matchObj.get("p1Ready").getAsBoolean()) || (matchObj.has("isP1Ready") && matchObj.get("isP1Ready").getAsBoolean());
                            boolean p2Ready = (matchObj.has("p2Ready") && matchObj.get("p2Ready").getAsBoolean()) || (matchObj.has("isP2Ready") && matchObj.get("isP2Ready").getAsBoolean());

                            // Only the first matching block is counted, so the value is 0, 1 or 2.
                            if (p1Ready) cachedReadyCount++;
                            if (p2Ready) cachedReadyCount++;

                            String p1Id = matchObj.has("p1") ? matchObj.get("p1").getAsString().replace("-", "").toLowerCase(Locale.ROOT) : "";
                            String p2Id = matchObj.has("p2") ? matchObj.get("p2").getAsString().replace("-", "").toLowerCase(Locale.ROOT) : "";

                            // If the local player is neither p1 nor p2, cachedMyReady stays false.
                            if (p1Id.equals(cleanMyUuid)) {
                                cachedMyReady = p1Ready;
                            } else if (p2Id.equals(cleanMyUuid)) {
                                cachedMyReady = p2Ready;
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("[BattleHUB] Erro ao ler JSON da Bracket: " + e.getMessage());
            }
        }

        // --- RENDERIZAÇÃO ---
        int w = 320;
        int h = 55;
        int x = (screenWidth - w) / 2;
        int y = 15;
        class_327 font = class_310.method_1551().field_1772;

        drawRoundedRect(graphics, x, y + 4, w, h, 0x90000000);
        drawRoundedRect(graphics, x, y, w, h, BORDER_WHITE);
        drawRoundedRect(graphics, x + 2, y + 2, w - 4, h - 4, DEX_RED);

        int barW = 24;
        drawRoundedRect(graphics, x + 2 + barW, y + 2, (w - 4) - barW, h - 4, DEX_DARK);

        long time = System.currentTimeMillis();
        int ledColor;
        // With both players ready the LED blinks green, 100 ms on and 100 ms off. Under 30 s it
        // pulses red. Otherwise it pulses cyan more slowly.
        if (cachedReadyCount >= 2) {
            ledColor = ((time % 200) < 100) ? LED_GREEN : 0xFF225533;
        } else if (remainingMs < 30000) {
            // pulse runs from 0 to 1. At pulse 1 the red channel is 255, which gives 0xFFFF3333.
            float pulse = 0.5f + 0.5f * (float) Math.sin(time / 150.0);
            ledColor = 0xFF000000 | (((int)(255 * pulse)) << 16) | 0x3333;
        } else {
            float pulse = 0.5f + 0.5f * (float) Math.sin(time / 300.0);
            int g = (int)(220 * pulse), b = (int)(255 * pulse);
            ledColor = 0xFF000000 | (g << 8) | b;
        }

        // Centers the LED in the 24-pixel red strip to the left of the dark panel.
        int cx = x + 14, cy = y + h / 2;
        fillCircle(graphics, cx, cy, 6f, 0xFF14191E);
        fillCircle(graphics, cx, cy, 4f, ledColor);

        // Example: "<tournamentId>_phase_2_1" becomes the translated phase prefix, a space and "2",
        // then upper-cased; "<tournamentId>_final_1" becomes the translated final.
        String rawBloco = ClientState.tournamentPrepBlocoId.replaceAll("^.*_phase_(\\d+)_\\d+$", "phase_$1").replaceAll("^.*_(final)_\\d+$", "$1");
        String phase = rawBloco
                .replace("phase_", TournamentLang.translateLegacy("gui.tournaments.overlay.phase_prefix") + " ")
                .replace("final", TournamentLang.translateLegacy("gui.tournaments.overlay.final"))
                .replace("_", " ")
                .toUpperCase(Locale.ROOT);

        String title = TournamentLang.translateLegacy("gui.tournaments.overlay.title", phase);
        // Centers the title over the area to the right of the strip, which starts at x + 26 and is
        // w - 28 wide.
        graphics.method_25303(font, title, x + 26 + (w - 28 - font.method_1727(title)) / 2, y + 8, 0xFFD700);

        graphics.method_25294(x + 36, y + 21, x + w - 10, y + 22, 0x55FFFFFF);

        int row2Y = y + 28;
        long totalSec = remainingMs / 1000;
        // For example, 95000 ms gives totalSec 95, shown as 1 minute and 35 seconds. The text
        // turns red below 30 s.
        graphics.method_25303(font, TournamentLang.translateLegacy("gui.tournaments.overlay.time", totalSec / 60, totalSec % 60), x + 36, row2Y, totalSec < 30 ? 0xFF5555 : 0xAAAAAA);

        String readyStr = TournamentLang.translateLegacy("gui.tournaments.overlay.ready_count", cachedReadyCount);
        int readyColor = cachedReadyCount >= 2 ? 0x55FF55 : 0xAAAAAA;
        // Centered over the same area as the title.
        graphics.method_25303(font, readyStr, x + 26 + (w - 28 - font.method_1727(readyStr)) / 2, row2Y, readyColor);

        String myStatus = cachedMyReady ? TournamentLang.translateLegacy("gui.tournaments.overlay.status_ready") : TournamentLang.translateLegacy("gui.tournaments.overlay.status_wait");
        int myColor = cachedMyReady ? 0x55FF55 : 0xFF5555;
        // Right-aligned 10 pixels from the panel edge.
        graphics.method_25303(font, myStatus, x + w - font.method_1727(myStatus) - 10, row2Y, myColor);

        // The bar is full at 180000 ms or more. For example, 90000 ms gives 288 * 0.5 = 144
        // pixels.
        int timeBarW = (int) ((w - 32) * Math.min(1.0f, remainingMs / 180000f));
        graphics.method_25294(x + 28, y + h - 6, x + w - 4, y + h - 4, 0x44000000);
        graphics.method_25294(x + 28, y + h - 6, x + 28 + timeBarW, y + h - 4, remainingMs < 30000 ? LED_RED : LED_CYAN);
    }

    private void drawRoundedRect(class_332 g, int x, int y, int w, int h, int color) {
        // The shift is signed, so it gives 0 only when the alpha byte is zero. 0x90000000 shifts
        // to a negative number and is still drawn.
        if ((color >> 24) == 0) return; // Cor totalmente transparente: nada a desenhar
        // Two overlapping bands, one inset 2 pixels horizontally and one inset 2 pixels
        // vertically, leave notched corners. The four 1-pixel squares below fill the inner step of
        // each notch, so the corners look rounded.
        g.method_25294(x + 2, y, x + w - 2, y + h, color);
        g.method_25294(x, y + 2, x + w, y + h - 2, color);
        g.method_25294(x + 1, y + 1, x + 2, y + 2, color);
        g.method_25294(x + w - 2, y + 1, x + w - 1, y + 2, color);
        g.method_25294(x + 1, y + h - 2, x + 2, y + h - 1, color);
        g.method_25294(x + w - 2, y + h - 2, x + w - 1, y + h - 1, color);
    }

    private void fillCircle(class_332 g, int cx, int cy, float r, int color) {
        if ((color >> 24) == 0) return; // Cor totalmente transparente: nada a desenhar
        int ri = Math.round(r);
        for (int dy = -ri; dy <= ri; dy++) {
            // Half-width of each row comes from the circle equation. For r = 4 and dy = 2,
            // sqrt(12) ≈ 3.46 rounds to 3, so the row spans cx - 3 to cx + 4.
            int dx = (int) Math.round(Math.sqrt(r * r - dy * dy));
            g.method_25294(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, color);
        }
    }
}
