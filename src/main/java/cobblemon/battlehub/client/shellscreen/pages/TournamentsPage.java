/*
 * Shows the tournament page of the shell screen. It reads tournament and announcement JSON from
 * ClientState, shows one tournament at a time with dot indicators and previous/next arrows, a
 * past-champion box, a details card, a register/unregister button and a scrollable list of
 * players. On top of the page it can show one overlay at a time: announcements, an unregister
 * confirmation, or a pre-battle preparation screen. Each frame, render re-parses the data when the
 * ClientState strings differ from its saved snapshots, and it stores every drawn button's
 * rectangle in fields that mouseClicked tests. Clicks send register, unregister, ready and
 * spectate packets; the page itself only changes when new server state arrives and the snapshot
 * check picks it up.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import app.tournament.Translations;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.network.RegisterTournamentPacket;
import cobblemon.battlehub.network.TournamentReadyPacket;
import cobblemon.battlehub.network.TournamentSpectatePacket;
import cobblemon.battlehub.network.UnregisterTournamentPacket;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2631;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_5481;
import net.minecraft.class_9296;
import net.minecraft.class_9334;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class TournamentsPage extends AbstractShellPage {

    /**
     * Read only in onOpen, where it is cleared back to false.
     */
    public static boolean serverResetReadyState = false;
    /**
     * When non-null while the preparation overlay is up, it is shown in an error dialog above the
     * overlay; the dialog's OK button sets it back to null.
     */
    public static String clientErrorMsg = null;
    /**
     * Rebuilt from ClientState on every onOpen call; each entry is one tournament's JSON object.
     */
    private List<JsonObject> loadedTournaments = new ArrayList<>();
    /**
     * Kept across reloads so the same tournament stays selected; onOpen clamps it if the list
     * shrinks.
     */
    private int selectedTournamentIndex = 0;
    private JsonObject currentTournament = null;

    private boolean isPreparing = false;
    /**
     * Non-empty value means a preparation block is active; the id is sent back with the ready
     * packet and used to find the match in the bracket JSON.
     */
    private String prepBlocoId = "";
    private long prepDeadlineMs = 0;
    private boolean showUnregisterPopup = false;

    /**
     * The champion head is rebuilt only when lastChampName no longer matches, so the profile
     * lookup does not run every frame.
     */
    private class_1799 cachedChampHead = null;
    private String lastChampName = "";
    private List<String> loadedAnnouncements = new ArrayList<>();
    /**
     * Static, so the read count is shared by every instance of this page and survives reopening
     * the screen.
     */
    private static int lastReadAnnouncements = -1; // -1 significa "ainda não carregou nada"
    private boolean showAnnouncements = false; // Controla o pop-up
    /**
     * Pixel offset into the announcement list, kept between 0 and maxAnnScrollY. maxAnnScrollY is
     * only recomputed while the popup is drawn.
     */
    private float annScrollY = 0.0f;
    private float maxAnnScrollY = 0.0f;
    /**
     * Button hit rectangles (x, y, width, height) written during rendering and read in
     * mouseClicked; a width of 0 means the button is not clickable.
     */
    private int hx_err_ok, hy_err_ok, hw_err_ok, hh_err_ok;
    private int hx_prev, hy_prev, hw_prev, hh_prev;
    private int hx_next, hy_next, hw_next, hh_next;
    private int hx_reg, hy_reg, hw_reg, hh_reg;
    private int hx_unreg, hy_unreg, hw_unreg, hh_unreg;
    private int hx_yes, hy_yes, hw_yes, hh_yes;
    private int hx_no, hy_no, hw_no, hh_no;
    private int hx_ready, hy_ready, hw_ready, hh_ready;
    private int hx_ann, hy_ann, hw_ann, hh_ann; // Botão de anúncios
    private int hx_close_ann, hy_close_ann, hw_close_ann, hh_close_ann; // Botão de fechar popup

    /**
     * Snapshots of the JSON strings last loaded by onOpen; render compares ClientState against
     * them to tell when to reload.
     */
    private String lastParsedStateJson = "";
    private String lastParsedBracketJson = "";

    /**
     * Player list scroll offset in pixels, clamped each frame to 0..maxScrollY once the content
     * height is known.
     */
    private float scrollY = 0;
    private float maxScrollY = 0;
    private int listAreaX = 0, listAreaY = 0, listAreaW = 0, listAreaH = 0;

    private boolean isDraggingListScroll = false;
    /**
     * Scrollbar track and handle geometry saved by render so that clicks and drags can turn a
     * mouse Y into a scroll offset.
     */
    private int sListBarX = 0, sListBarY = 0, sListBarW = 0, sListBarH = 0, sListHandleH = 0;
    private boolean isDraggingAnnScroll = false;
    private int sAnnBarX = 0, sAnnBarY = 0, sAnnBarW = 0, sAnnBarH = 0, sAnnHandleH = 0;

    public TournamentsPage(ShellScreen screen) {
        super(screen);
    }

    /**
     * Converts a GUI-space rectangle into a scissor box in framebuffer pixels. It first applies
     * the current pose matrix, so any active translate or scale is included, then multiplies by
     * the window scale factor. Y is flipped because the GL scissor box is measured from the
     * bottom. Example with an identity matrix and scale 2: x=10, y=20, w=100, h=50 gives
     * p1=(10,20) and p2=(110,70), so the box is X=20, Y=method_4506()-140, W=200, H=100.
     */
    private void enablePerfectScissor(class_332 ctx, int x, int y, int w, int h) {
        class_310 client = class_310.method_1551();
        double scale = client.method_22683().method_4495();
        Matrix4f mat = ctx.method_51448().method_23760().method_23761();

        Vector4f p1 = new Vector4f(x, y, 0, 1.0f).mul(mat);
        Vector4f p2 = new Vector4f(x + w, y + h, 0, 1.0f).mul(mat);

        int screenX1 = (int) Math.round(p1.x() * scale);
        // The flip uses the bottom edge (p2), not the top, because the scissor origin is the
        // lower-left corner.
        int screenY1 = (int) Math.round(client.method_22683().method_4506() - (p2.y() * scale));

        int finalW = (int) Math.round((p2.x() - p1.x()) * scale);
        int finalH = (int) Math.round((p2.y() - p1.y()) * scale);

        // Negative values are clamped to 0 so a rectangle partly off-screen still yields a valid
        // box.
        RenderSystem.enableScissor(Math.max(0, screenX1), Math.max(0, screenY1), Math.max(0, finalW), Math.max(0, finalH));
    }

    @Override
    public void onOpen() {
        if (serverResetReadyState) {
            serverResetReadyState = false;
        }

        // Snapshots are taken before parsing so that render's change check compares against
        // exactly what was loaded here.
        this.lastParsedStateJson = ClientState.multiTournamentStateJson != null ? ClientState.multiTournamentStateJson : "";
        this.lastParsedBracketJson = ClientState.multiTournamentBracketJson != null ? ClientState.multiTournamentBracketJson : "";

        // Both lists are cleared first, so each call fully replaces the previous data and never
        // appends duplicates.
        loadedTournaments.clear();
        loadedAnnouncements.clear();

        try {
            // An empty string or "[]" means there is nothing to load. Any parse or cast failure is
            // caught and printed, and the lists keep whatever was added before the failure.
            if (!ClientState.multiTournamentStateJson.equals("[]") && !ClientState.multiTournamentStateJson.isEmpty()) {
                JsonElement parsed = JsonParser.parseString(ClientState.multiTournamentStateJson);
                // Two shapes are accepted: an object with optional "tournaments" and
                // "announcements" arrays, or a bare array of tournament objects with no
                // announcements.
                if (parsed.isJsonObject()) {
                    JsonObject root = parsed.getAsJsonObject();
                    // Carrega os Torneios
                    if (root.has("tournaments")) {
                        JsonArray arr = root.getAsJsonArray("tournaments");
                        for (int i = 0; i < arr.size(); i++) loadedTournaments.add(arr.get(i).getAsJsonObject());
                    }
                    // Carrega os Anúncios
                    if (root.has("announcements")) {
                        JsonArray anns = root.getAsJsonArray("announcements");
                        for (int i = 0; i < anns.size(); i++) loadedAnnouncements.add(anns.get(i).getAsString());
                    }
                } else if (parsed.isJsonArray()) {
                    // Se a rede mandar a lista pura, carrega tudo
                    JsonArray arr = parsed.getAsJsonArray();
                    for (int i = 0; i < arr.size(); i++) loadedTournaments.add(arr.get(i).getAsJsonObject());
                }
            }
        } catch (Exception e) { e.printStackTrace(); }

        // Inicializa a contagem de anúncios lidos
        if (lastReadAnnouncements == -1) {
            // On the very first load every existing announcement counts as read, so the unread
            // marker only appears for announcements that arrive later.
            lastReadAnnouncements = loadedAnnouncements.size();
        }

        // When the list shrinks below the saved index, selection moves to the last tournament.
        // When the list is empty the index and currentTournament are left unchanged, but render
        // checks for an empty list first.
        if (selectedTournamentIndex >= loadedTournaments.size() && !loadedTournaments.isEmpty()) {
            selectedTournamentIndex = loadedTournaments.size() - 1;
        }

        if (!loadedTournaments.isEmpty()) {
            currentTournament = loadedTournaments.get(selectedTournamentIndex);
        }

        this.prepBlocoId = ClientState.tournamentPrepBlocoId;
        this.prepDeadlineMs = ClientState.tournamentPrepDeadlineMs;
        // The overlay is driven only by whether ClientState currently holds a non-empty
        // preparation block id.
        this.isPreparing = prepBlocoId != null && !prepBlocoId.isEmpty();
    }

    @Override
    public void render(class_332 ctx, int mx, int my, float delta, int x, int y, int width, int height) {
        // ====================================================================================
        // AUTO-ATUALIZAÇÃO
        // Quando chegam dados novos, a página recarrega sem reabrir.
        // ====================================================================================
        if (ClientState.multiTournamentStateJson != null && !ClientState.multiTournamentStateJson.equals(this.lastParsedStateJson)) {
            // O estado dos torneios mudou
            onOpen();
        } else if (ClientState.multiTournamentBracketJson != null && !ClientState.multiTournamentBracketJson.equals(this.lastParsedBracketJson)) {
            // O chaveamento mudou
            onOpen();
        } else if (ClientState.tournamentPrepBlocoId != null && !ClientState.tournamentPrepBlocoId.equals(this.prepBlocoId)) {
            // O bloco de preparação pré-batalha mudou
            onOpen();
        }

        // Most button widths are zeroed each frame and set again only when that button is drawn. A
        // button hidden in the current state (for example "previous" on the first tournament)
        // therefore fails the width>0 test in mouseClicked.
        hw_reg = 0; hw_unreg = 0; hw_yes = 0; hw_no = 0; hw_ready = 0; hw_prev = 0; hw_next = 0;
        // Removes all "spec_" hit regions from the parent's shared list; mouseClicked scans that
        // list for "spec_" ids to send spectate packets.
        parent.hits.removeIf(h -> h.id().startsWith("spec_"));

        t(ctx, Translations.translatePlain("gui.tournaments.title"), x + 15, y + 15, ShellScreen.A_PUR, 1.1f);
        int annW = 110;
        // The news button is anchored 15 px from the right edge and its hit box is set before the
        // early return, so it stays clickable even with no tournaments.
        hx_ann = x + width - annW - 15; hy_ann = y + 10; hw_ann = annW; hh_ann = 22;

        boolean hAnn = parent.over(mx, my, hx_ann, hy_ann, hw_ann, hh_ann);
        parent.drawPixelRoundedBox(ctx, hx_ann, hy_ann, hw_ann, hh_ann, hAnn ? ShellScreen.argb(255, 60, 180, 255) : ShellScreen.argb(255, 30, 120, 180), ShellScreen.C_BDR2);
        tc(ctx, Translations.translatePlain("gui.tournaments.news"), hx_ann + hw_ann / 2, hy_ann + 7, ShellScreen.T_W, 0.8f);

        // The unread marker shows while more announcements are loaded than the stored read count.
        if (loadedAnnouncements.size() > lastReadAnnouncements) {
            tc(ctx, Translations.translatePlain("gui.tournaments.news.alert"), hx_ann + hw_ann - 10, hy_ann + 6, 0xFF0000, 1.2f);
        }

        // With no tournaments only the title and news button are drawn. The selected-tournament
        // widgets and overlays are skipped, and their hit widths stay 0 from the reset above.
        if (loadedTournaments.isEmpty() || currentTournament == null) {
            tc(ctx, Translations.translatePlain("gui.tournaments.empty"), x + width / 2, y + height / 2, ShellScreen.T_DIM, 0.8f);
            return;
        }

        // ====================================================================================
        // INDICADORES DE NAVEGAÇÃO
        // ====================================================================================
        int dotSize = 35;
        int dotGap = 8;
        // Total width is n bars plus n-1 gaps. With 3 tournaments: 3*35 + 2*8 = 121 px, centred in
        // the page width.
        int totalDotsWidth = (loadedTournaments.size() * dotSize) + ((loadedTournaments.size() - 1) * dotGap);
        int dotsStartX = x + (width - totalDotsWidth) / 2;
        int dotsY = y + 32;

        for (int i = 0; i < loadedTournaments.size(); i++) {
            boolean isSelected = (i == selectedTournamentIndex);
            int color = isSelected ? ShellScreen.A_PUR : ShellScreen.C_BDR;
            // The selected bar is 4 px tall at the base line; the others are 2 px tall and moved
            // down 1 px, so all bars share the same vertical middle.
            int h = isSelected ? 4 : 2;
            int offset = isSelected ? 0 : 1;

            ctx.method_25294(dotsStartX + i * (dotSize + dotGap), dotsY + offset, dotsStartX + i * (dotSize + dotGap) + dotSize, dotsY + offset + h, color);
        }

        // Extrai dados do torneio selecionado
        String currentId = currentTournament.has("id") ? currentTournament.get("id").getAsString() : "erro";
        String name = currentTournament.has("name") ? currentTournament.get("name").getAsString() : "Tournament";
        String status = currentTournament.has("status") ? currentTournament.get("status").getAsString() : "UPCOMING";
        int count = currentTournament.has("count") ? currentTournament.get("count").getAsInt() : 0;
        int max = currentTournament.has("max") ? currentTournament.get("max").getAsInt() : 16;
        String players = currentTournament.has("playersList") ? currentTournament.get("playersList").getAsString() : "";
        String date = currentTournament.has("dataText") ? currentTournament.get("dataText").getAsString() : "";
        String rewards = currentTournament.has("rewards") ? currentTournament.get("rewards").getAsString() : "";
        String lastChamp = currentTournament.has("lastchamp") ? currentTournament.get("lastchamp").getAsString() : "";
        boolean showChamp = currentTournament.has("showchampion") ? currentTournament.get("showchampion").getAsBoolean() : true;
        String ladderName = currentTournament.has("ladderName") ? currentTournament.get("ladderName").getAsString() : "Torneio";
        String description = currentTournament.has("description") ? currentTournament.get("description").getAsString() : "";

        List<String> playerList = new ArrayList<>();
        // playersList is a comma-separated string. Registration is an exact match of the local
        // player's name against one of the split entries, with no trimming. When field_1724 is
        // null, myName is empty.
        if (!players.isEmpty()) playerList = Arrays.asList(players.split(","));
        String myName = class_310.method_1551().field_1724 != null ? class_310.method_1551().field_1724.method_5477().getString() : "";
        boolean isRegistered = playerList.contains(myName);

        // ====================================================================================
        // CAIXA DE CAMPEÃO ANTERIOR (Fica à Esquerda)
        // ====================================================================================
        if (showChamp && !lastChamp.isEmpty()) {
            int cW = 120; int cH = 125; int cX = x + 25; int cY = y + 45;
            parent.drawPixelRoundedBox(ctx, cX, cY, cW, cH, ShellScreen.argb(255, 20, 20, 25), ShellScreen.A_GOLD);
            parent.drawTopRoundedBox(ctx, cX, cY, cW, 25, ShellScreen.argb(255, 200, 150, 0), ShellScreen.A_GOLD);
            tc(ctx, Translations.translatePlain("gui.tournaments.champion"), cX + cW / 2, cY + 8, 0xFFFFFF, 1.0f);

            // The head item is recreated only when the champion name changes. The lookup result is
            // looked up asynchronously and, when present, set on the item through the executor
            // passed as the second argument.
            if (!lastChamp.equals(lastChampName)) {
                lastChampName = lastChamp;
                cachedChampHead = new class_1799(class_1802.field_8575);
                // The callback captures this local rather than the field, so a late result for an
                // old name only changes the item that has already been replaced.
                class_1799 champHead = cachedChampHead;
                class_2631.method_52580(lastChamp).thenAcceptAsync(prof -> prof.ifPresent(p -> champHead.method_57379(class_9334.field_49617, new class_9296(p))), class_310.method_1551());
            }

            String champLabel = Translations.translatePlain("gui.tournaments.champion.format", lastChamp);
            int textW = textRenderer.method_1727(champLabel);
            float safeScale = 0.9f;
            float maxW = 105;
            // Long labels are shrunk to fit 105 px. Example: a 140 px label gets scale 105/140 =
            // 0.75 instead of 0.9.
            if ((textW * safeScale) > maxW) safeScale = maxW / textW;

            tc(ctx, champLabel, cX + cW / 2, cY + 30, 0xFFFFFF, safeScale);
            if (cachedChampHead != null) {
                ctx.method_51448().method_22903();
                // The 16 px item drawn at scale 3 is 48 px wide; an offset of 36 inside the 120 px
                // box leaves 36 px on each side, which centres it.
                ctx.method_51448().method_46416(cX + 36, cY + 55, 0);
                ctx.method_51448().method_22905(3.0f, 3.0f, 1.0f);
                ctx.method_51427(cachedChampHead, 0, 0);
                ctx.method_51448().method_22909();
            }
        }

        // ====================================================================================
        // CARD PRINCIPAL DO TORNEIO
        // ====================================================================================
        int cardW = 340; int cardH = 160; int cardX = x + (width - cardW) / 2; int cardY = y + 45;
        parent.drawPixelRoundedBox(ctx, cardX, cardY, cardW, cardH, ShellScreen.argb(230, 20, 24, 34), ShellScreen.argb(150, 0, 0, 0));
        parent.drawTopRoundedBox(ctx, cardX, cardY, cardW, 30, ShellScreen.argb(100, 0, 0, 0), ShellScreen.argb(150, 0, 0, 0));

        parent.tc(ctx, name, cardX + cardW / 2, cardY + 6, ShellScreen.A_GOLD, 1.1f);
        parent.tc(ctx, ladderName, cardX + cardW / 2, cardY + 18, ShellScreen.T_DIM, 0.8f);

        int navSize = 25;
        // Arrow buttons are 40 px tall, so (160-40)/2 = 60 places them at the card's vertical
        // middle.
        int navY = cardY + (cardH - 40) / 2;
        // The arrows are drawn and given hit boxes only when a tournament exists in that
        // direction; the index is never moved past either end.
        if (selectedTournamentIndex > 0) {
            int prevX = cardX - navSize - 10;
            boolean hPrev = parent.over(mx, my, prevX, navY, navSize, 40);
            parent.drawPixelRoundedBox(ctx, prevX, navY, navSize, 40, hPrev ? ShellScreen.C_CARD2 : ShellScreen.C_CARD, ShellScreen.C_BDR);
            tc(ctx, "<", prevX + navSize / 2, navY + 15, ShellScreen.T_W, 1.2f);
            hx_prev = prevX; hy_prev = navY; hw_prev = navSize; hh_prev = 40;
        }
        if (selectedTournamentIndex < loadedTournaments.size() - 1) {
            int nextX = cardX + cardW + 10;
            boolean hNext = parent.over(mx, my, nextX, navY, navSize, 40);
            parent.drawPixelRoundedBox(ctx, nextX, navY, navSize, 40, hNext ? ShellScreen.C_CARD2 : ShellScreen.C_CARD, ShellScreen.C_BDR);
            tc(ctx, ">", nextX + navSize / 2, navY + 15, ShellScreen.T_W, 1.2f);
            hx_next = nextX; hy_next = navY; hw_next = navSize; hh_next = 40;
        }

        // Only IN_PROGRESS is red; every other status, including FINISHED and unknown ones, is
        // green. Unknown statuses are shown as their raw text.
        int statusColor = status.equals("IN_PROGRESS") ? ShellScreen.A_RED : ShellScreen.A_GREEN;
        String statusLabel = switch (status) {
            case "UPCOMING" -> Translations.translatePlain("gui.tournaments.status.upcoming");
            case "REGISTRATION" -> Translations.translatePlain("gui.tournaments.status.registration");
            case "SEEDING" -> Translations.translatePlain("gui.tournaments.status.seeding");
            case "IN_PROGRESS" -> Translations.translatePlain("gui.tournaments.status.in_progress");
            case "FINISHED" -> Translations.translatePlain("gui.tournaments.status.finished");
            default -> status;
        };
        // Positioned from the card's right edge using the label's measured width.
        t(ctx, statusLabel, cardX + cardW - textRenderer.method_1727(statusLabel) - 10, cardY + 35, statusColor, 0.7f);

        t(ctx, date, cardX + 10, cardY + 35, ShellScreen.T_DIM, 0.7f);
        t(ctx, Translations.translatePlain("gui.tournaments.prize", rewards), cardX + 10, cardY + 50, ShellScreen.A_GOLD, 0.7f);
        t(ctx, Translations.translatePlain("gui.tournaments.enrolled", count, max), cardX + 10, cardY + 65, ShellScreen.T_DIM, 0.7f);

        int descY = cardY + 80;
        // The description is wrapped to the card width minus 20 px and each line is drawn 10 px
        // below the last.
        for (class_5481 line : textRenderer.method_1728(class_2561.method_43470(description), cardW - 20)) {
            ctx.method_35720(textRenderer, line, cardX + 10, descY, 0xAAAAAA);
            descY += 10;
        }

        int btnW = 140; int btnX = cardX + (cardW - btnW) / 2; int btnY = cardY + cardH - 35;

        // Only REGISTRATION offers an action: register when not yet enrolled, otherwise a
        // registered label plus an unregister button. UPCOMING shows a disabled placeholder, and
        // other statuses show no button.
        if (status.equals("REGISTRATION")) {
            if (!isRegistered) {
                boolean hReg = parent.over(mx, my, btnX, btnY, btnW, 25);
                parent.drawPixelRoundedBox(ctx, btnX, btnY, btnW, 25, hReg ? ShellScreen.A_GREEN : ShellScreen.argb(255, 40, 150, 60), ShellScreen.C_BDR2);
                tc(ctx, Translations.translatePlain("gui.tournaments.register"), btnX + btnW / 2, btnY + 8, ShellScreen.T_W, 0.9f);
                hx_reg = btnX; hy_reg = btnY; hw_reg = btnW; hh_reg = 25;
            } else {
                tc(ctx, Translations.translatePlain("gui.tournaments.registered"), cardX + cardW / 2, btnY, ShellScreen.A_GREEN, 0.9f);
                boolean hUnreg = parent.over(mx, my, btnX + 10, btnY + 15, btnW - 20, 18);
                parent.drawPixelRoundedBox(ctx, btnX + 10, btnY + 15, btnW - 20, 18, hUnreg ? ShellScreen.A_RED : ShellScreen.argb(255, 120, 30, 30), ShellScreen.C_BDR2);
                tc(ctx, Translations.translatePlain("gui.tournaments.unregister"), btnX + btnW / 2, btnY + 15 + 5, ShellScreen.T_W, 0.6f);
                hx_unreg = btnX + 10; hy_unreg = btnY + 15; hw_unreg = btnW - 20; hh_unreg = 18;
            }
        } else if (status.equals("UPCOMING")) {
            parent.drawPixelRoundedBox(ctx, btnX, btnY, btnW, 25, ShellScreen.argb(150, 40, 40, 50), ShellScreen.C_BDR);
            tc(ctx, Translations.translatePlain("gui.tournaments.soon"), btnX + btnW / 2, btnY + 8, ShellScreen.T_DIM, 0.9f);
        }

        // ====================================================================================
        // ÁREA DE INSCRITOS (LISTA COM SCROLL)
        // ====================================================================================
        listAreaY = cardY + cardH + 15;
        listAreaH = height - (listAreaY - y) - 15;
        listAreaX = x + 10;
        listAreaW = width - 20;

        parent.drawPixelRoundedBox(ctx, listAreaX, listAreaY, listAreaW, listAreaH, ShellScreen.C_PANEL, ShellScreen.argb(100, 0, 0, 0));
        parent.drawTopRoundedBox(ctx, listAreaX, listAreaY, listAreaW, 25, ShellScreen.argb(150, 0, 0, 0), ShellScreen.argb(100, 0, 0, 0));
        tc(ctx, Translations.translatePlain("gui.tournaments.players_title"), listAreaX + listAreaW / 2, listAreaY + 8, ShellScreen.T_W, 0.9f);

        int innerX = listAreaX + 2, innerY = listAreaY + 25, innerW = listAreaW - 4, innerH = listAreaH - 27;

        // The size-1 empty check covers a players string that splits into one blank entry.
        if (playerList.isEmpty() || (playerList.size() == 1 && playerList.get(0).isEmpty())) {
            tc(ctx, Translations.translatePlain("gui.tournaments.players_empty"), listAreaX + listAreaW / 2, listAreaY + listAreaH / 2 + 5, ShellScreen.T_DIM, 0.9f);
        } else {
            int itemHeight = 22;
            int totalContentHeight = playerList.size() * itemHeight;
            // Maximum scroll is content height minus visible height. Example: 10 players * 22 =
            // 220 px against a 138 px inner area gives 82. The stored offset is clamped here
            // because the player count can change between frames.
            maxScrollY = Math.max(0, totalContentHeight - innerH);
            if (scrollY > maxScrollY) scrollY = maxScrollY;
            if (scrollY < 0) scrollY = 0;

            // Rows are clipped to the inner area so that scrolled rows do not draw over the header
            // or the card.
            enablePerfectScissor(ctx, innerX, innerY, innerW, innerH);

            for (int i = 0; i < playerList.size(); i++) {
                String pName = playerList.get(i).trim();
                if (pName.isEmpty()) continue;
                // Rows are placed by their original index even when blank entries are skipped, so
                // numbering and spacing follow the split list.
                int py = innerY + 5 + (i * itemHeight) - (int) scrollY;
                boolean isMe = myName.equals(pName);
                int bg = isMe ? ShellScreen.argb(200, 60, 180, 60) : ShellScreen.argb(150, 30, 30, 35);
                parent.drawPixelRoundedBox(ctx, innerX + 10, py, innerW - 35, itemHeight - 2, bg, ShellScreen.argb(50, 0, 0, 0));
                String extra = isMe ? Translations.translatePlain("gui.tournaments.player_you") : "";
                t(ctx, Translations.translatePlain("gui.tournaments.player_entry", (i + 1), pName, extra), innerX + 20, py + 6, 0xFFFFFF, 0.9f);
            }
            // The scissor has to be turned off before the scrollbar and overlays are drawn, or
            // they would be clipped to the list area.
            RenderSystem.disableScissor();

            // Barra de Scroll
            sListBarW = 4;
            sListBarH = innerH - 10;
            sListBarX = innerX + innerW - 15;
            sListBarY = innerY + 5;
            // The handle length is the visible fraction of the content, with a minimum of 15.
            // Example: bar 128 px, 138/220 of it gives 80 px.
            sListHandleH = Math.max(15, (int)((innerH / (float)Math.max(1, totalContentHeight)) * sListBarH));
            if (maxScrollY > 0) {
                parent.drawPixelRoundedBox(ctx, sListBarX, sListBarY, sListBarW, sListBarH, ShellScreen.argb(100, 0, 0, 0), ShellScreen.argb(100, 0, 0, 0));
                float progress = scrollY / (float) maxScrollY;
                // The handle moves over the track length minus its own height, so at maxScrollY
                // its bottom meets the track bottom.
                int handleY = sListBarY + (int) (progress * (sListBarH - sListHandleH));
                int color = isDraggingListScroll ? ShellScreen.A_GOLD : ShellScreen.argb(200, 200, 200, 200);
                parent.drawPixelRoundedBox(ctx, sListBarX, handleY, sListBarW, sListHandleH, color, color);
            }
        }

        // Only one overlay is drawn per frame, in this priority: announcements, then unregister
        // confirmation, then preparation. mouseClicked handles the announcements popup first in
        // the same way.
        if (showAnnouncements) {
            drawAnnouncementsPopup(ctx, x, y, width, height, mx, my);
        } else if (showUnregisterPopup) {
            drawUnregisterPopup(ctx, x, y, width, height, mx, my);
        } else if (isPreparing) {
            drawPreparationOverlay(ctx, x, y, width, height, mx, my);
        }
    }

    private void drawAnnouncementsPopup(class_332 ctx, int x, int y, int width, int height, int mx, int my) {
        // Pushed 800 units forward in depth so the popup covers the page. Every exit path,
        // including the early return, pops it again to keep pushes and pops balanced.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, 0, 800);
        ctx.method_25294(x, y, x + width, y + height, ShellScreen.argb(220, 10, 10, 15));

        int popW = 380; int popH = 260; int popX = x + (width - popW) / 2; int popY = y + (height - popH) / 2;
        parent.drawPixelRoundedBox(ctx, popX, popY, popW, popH, ShellScreen.C_BASE, ShellScreen.A_PUR);
        parent.drawTopRoundedBox(ctx, popX, popY, popW, 30, ShellScreen.argb(255, 60, 180, 255), ShellScreen.A_PUR);
        tc(ctx, Translations.translatePlain("gui.tournaments.announcements.title"), popX + popW / 2, popY + 10, ShellScreen.T_W, 1.1f);

        int closeBtnSize = 20;
        // The close button's hit box is written on every draw of the popup; mouseClicked only
        // tests it while the popup is showing.
        hx_close_ann = popX + popW - closeBtnSize - 5; hy_close_ann = popY + 5; hw_close_ann = closeBtnSize; hh_close_ann = closeBtnSize;
        boolean hClose = parent.over(mx, my, hx_close_ann, hy_close_ann, hw_close_ann, hh_close_ann);
        parent.drawPixelRoundedBox(ctx, hx_close_ann, hy_close_ann, hw_close_ann, hh_close_ann, hClose ? ShellScreen.A_RED : ShellScreen.argb(150, 40, 40, 40), ShellScreen.C_BDR);
        tc(ctx, "X", hx_close_ann + closeBtnSize / 2, hy_close_ann + 6, ShellScreen.T_W, 0.9f);

        int contentX = popX + 10; int contentY = popY + 40; int contentW = popW - 20; int contentH = popH - 50;
        int currentY = contentY + 5;

        if (loadedAnnouncements.isEmpty()) {
            tc(ctx, Translations.translatePlain("gui.tournaments.announcements.empty"), popX + popW / 2, popY + popH / 2, ShellScreen.T_DIM, 0.9f);
            ctx.method_51448().method_22909();
            return;
        }

        int drawY = currentY - (int) annScrollY;
        int totalAnnHeight = 0;

        enablePerfectScissor(ctx, contentX, contentY, contentW, contentH);
        for (String ann : loadedAnnouncements) {
            // Each announcement is split on the literal " {NL} " marker into separate lines, and
            // each line is wrapped on its own.
            String[] lines = ann.split(" \\{NL\\} ");
            // The block height is 15 px of padding plus 12 px per wrapped line. Example: two
            // lines, one of which wraps into two, give 3 lines, so 15+36 = 51. The box is 46 px
            // tall and the next block starts 56 px lower.
            int localHeight = 15;
            List<class_5481> orderedText = new ArrayList<>();
            for (String l : lines) {
                List<class_5481> wrapped = textRenderer.method_1728(class_2561.method_43470(l), contentW - 20);
                orderedText.addAll(wrapped);
                localHeight += wrapped.size() * 12;
            }
            parent.drawPixelRoundedBox(ctx, contentX, drawY, contentW - 15, localHeight - 5, ShellScreen.argb(100, 30, 30, 40), ShellScreen.C_BDR);
            int textDrawY = drawY + 7;
            for (class_5481 wrapped : orderedText) { ctx.method_35720(textRenderer, wrapped, contentX + 10, textDrawY, 0xFFFFFF); textDrawY += 12; }
            drawY += localHeight + 5;
            totalAnnHeight += localHeight + 5;
        }
        RenderSystem.disableScissor();

        // The scroll limit comes from heights measured during this draw, so the mouse handlers
        // clamp against the last frame's layout.
        maxAnnScrollY = Math.max(0, totalAnnHeight - contentH);
        sAnnBarW = 4; sAnnBarH = contentH - 10; sAnnBarX = contentX + contentW - 10; sAnnBarY = contentY + 5;
        // The handle length is the visible fraction of the content times the content height, with
        // a minimum of 20 px.
        sAnnHandleH = Math.max(20, (int)((contentH / (float)Math.max(1, totalAnnHeight)) * contentH));
        if (maxAnnScrollY > 0) {
            ctx.method_25294(sAnnBarX, sAnnBarY, sAnnBarX + sAnnBarW, sAnnBarY + sAnnBarH, ShellScreen.argb(100, 0, 0, 0));
            float progress = annScrollY / maxAnnScrollY;
            int handleY = sAnnBarY + (int) (progress * (sAnnBarH - sAnnHandleH));
            int handleColor = isDraggingAnnScroll ? ShellScreen.A_GOLD : ShellScreen.argb(200, 200, 200, 200);
            ctx.method_25294(sAnnBarX, handleY, sAnnBarX + sAnnBarW, handleY + sAnnHandleH, handleColor);
        }

        ctx.method_51448().method_22909();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button is handled; any other button returns false so it can be handled
        // elsewhere.
        if (button != 0) return false;
        int ix = (int) mx; int iy = (int) my;

        if (showAnnouncements) {
            // While the announcements popup is open, it takes every click: a grab on its scrollbar
            // (with 4 px of slack on each side), the close button, or otherwise a click that is
            // consumed and does nothing, so nothing beneath reacts.
            if (maxAnnScrollY > 0 && ix >= sAnnBarX - 4 && ix <= sAnnBarX + sAnnBarW + 4 && iy >= sAnnBarY && iy <= sAnnBarY + sAnnBarH) {
                isDraggingAnnScroll = true; updateAnnScrollFromMouse(iy); return true;
            }
            if (hw_close_ann > 0 && parent.over(ix, iy, hx_close_ann, hy_close_ann, hw_close_ann, hh_close_ann)) {
                playClick(); showAnnouncements = false; return true;
            }
            return true;
        }

        // The player list scrollbar can be grabbed only when no unregister or preparation overlay
        // is covering it.
        if (!isPreparing && !showUnregisterPopup) {
            // Arrastar a barra da lateral
            if (maxScrollY > 0 && ix >= sListBarX - 4 && ix <= sListBarX + sListBarW + 4 && iy >= sListBarY && iy <= sListBarY + sListBarH) {
                isDraggingListScroll = true; updateListScrollFromMouse(iy); return true;
            }
        }

        if (hw_ann > 0 && parent.over(ix, iy, hx_ann, hy_ann, hw_ann, hh_ann)) {
            playClick(); showAnnouncements = true;
            // Ao abrir os anúncios, marca tudo como lido
            lastReadAnnouncements = loadedAnnouncements.size();
            return true;
        }

        if (hw_prev > 0 && parent.over(ix, iy, hx_prev, hy_prev, hw_prev, hh_prev)) {
            playClick();
            selectedTournamentIndex--;
            if (selectedTournamentIndex < 0) selectedTournamentIndex = 0;
            scrollY = 0; // Reseta a posição da barra
            // onOpen re-reads currentTournament from the new index. scrollY is reset first so the
            // new list starts at the top.
            onOpen(); // Recarrega página para atualizar dados do torneio escolhido
            return true;
        }
        if (hw_next > 0 && parent.over(ix, iy, hx_next, hy_next, hw_next, hh_next)) {
            playClick();
            selectedTournamentIndex++;
            if (selectedTournamentIndex >= loadedTournaments.size()) selectedTournamentIndex = loadedTournaments.size() - 1;
            scrollY = 0; // Reseta a posição da barra
            onOpen();
            return true;
        }

        // While the confirmation is open, only Yes and No respond and every other click below is
        // consumed. Yes only sends the unregister packet; the registered state changes when the
        // server's updated state reaches ClientState.
        if (showUnregisterPopup) {
            if (hw_yes > 0 && parent.over(ix, iy, hx_yes, hy_yes, hw_yes, hh_yes)) {
                playClick();
                String tId = currentTournament != null && currentTournament.has("id") ? currentTournament.get("id").getAsString() : "";
                ClientPlayNetworking.send(new UnregisterTournamentPacket(tId));
                showUnregisterPopup = false;
                return true;
            }
            if (hw_no > 0 && parent.over(ix, iy, hx_no, hy_no, hw_no, hh_no)) {
                playClick(); showUnregisterPopup = false; return true;
            }
            return true;
        }

        if (hw_reg > 0 && parent.over(ix, iy, hx_reg, hy_reg, hw_reg, hh_reg)) {
            playClick();
            // Registration sends the selected tournament's id, and the page waits for the server
            // state update to show the result.
            String tId = currentTournament != null && currentTournament.has("id") ? currentTournament.get("id").getAsString() : "erro";
            ClientPlayNetworking.send(new RegisterTournamentPacket(tId));
            return true;
        }
        if (hw_unreg > 0 && parent.over(ix, iy, hx_unreg, hy_unreg, hw_unreg, hh_unreg)) {
            playClick(); showUnregisterPopup = true; return true;
        }

        if (isPreparing) {
            // Ready responds only while no error dialog is showing, which the overlay signals by a
            // non-zero hx_err_ok.
            if (hw_ready > 0 && hx_err_ok <= 0 && parent.over(ix, iy, hx_ready, hy_ready, hw_ready, hh_ready)) {
                playClick();
                ClientPlayNetworking.send(new TournamentReadyPacket(prepBlocoId));
                return true;
            }
            if (hx_err_ok > 0 && parent.over(ix, iy, hx_err_ok, hy_err_ok, hw_err_ok, hh_err_ok)) {
                playClick(); clientErrorMsg = null; return true;
            }
        }

        for (ShellScreen.Hit h : parent.hits) {
            if (h.id().startsWith("spec_") && parent.over(ix, iy, h.x(), h.y(), h.w(), h.h())) {
                playClick();
                // A hit id of the form "spec_" followed by a UUID string sends that remainder as
                // the spectate target.
                String uuid = h.id().replace("spec_", "");
                ClientPlayNetworking.send(new TournamentSpectatePacket(uuid));
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Releasing the left button ends both drags. It returns false so the release can still be
        // handled elsewhere.
        if (button == 0) { isDraggingListScroll = false; isDraggingAnnScroll = false; } return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // The announcements drag is checked first, in line with the popup being drawn on top.
        if (isDraggingAnnScroll) { updateAnnScrollFromMouse(my); return true; }
        if (isDraggingListScroll) { updateListScrollFromMouse(my); return true; }
        return false;
    }

    /**
     * Moves the list so the handle's centre follows the cursor. Example: track 128 px, handle 80
     * px, travel 48 px; a cursor 64 px below the track top gives (64-40)/48 = 0.5, so scrollY = 41
     * when the maximum is 82. Returns early when the handle fills the track, which would leave
     * zero or negative travel to divide by.
     */
    private void updateListScrollFromMouse(double my) {
        if (sListBarH <= sListHandleH || maxScrollY <= 0) return;
        float clickY = (float) (my - sListBarY - (sListHandleH / 2f));
        float maxHandleTravel = sListBarH - sListHandleH;
        float pct = clickY / maxHandleTravel;
        scrollY = pct * maxScrollY;
        if (scrollY < 0) scrollY = 0; if (scrollY > maxScrollY) scrollY = maxScrollY;
    }

    /**
     * Same mapping as the player list, applied to the announcements popup's scrollbar and limits.
     */
    private void updateAnnScrollFromMouse(double my) {
        if (sAnnBarH <= sAnnHandleH || maxAnnScrollY <= 0) return;
        float clickY = (float) (my - sAnnBarY - (sAnnHandleH / 2f));
        float maxHandleTravel = sAnnBarH - sAnnHandleH;
        float pct = clickY / maxHandleTravel;
        annScrollY = pct * maxAnnScrollY;
        if (annScrollY < 0) annScrollY = 0; if (annScrollY > maxAnnScrollY) annScrollY = maxAnnScrollY;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontalAmount, double verticalAmount) {
        if (showAnnouncements) {
            // 25 px per wheel step. A positive vertical amount (scrolling up) lowers the offset,
            // moving toward the top.
            annScrollY -= (verticalAmount * 25);
            if (annScrollY < 0) annScrollY = 0; if (annScrollY > maxAnnScrollY) annScrollY = maxAnnScrollY;
            return true;
        }
        if (currentTournament == null || isPreparing || showUnregisterPopup) return false;
        String status = currentTournament.has("status") ? currentTournament.get("status").getAsString() : "UPCOMING";
        // The player list scrolls only for REGISTRATION or IN_PROGRESS tournaments and only with
        // the cursor inside the list area; otherwise the wheel event is returned unhandled.
        if ((status.equals("REGISTRATION") || status.equals("IN_PROGRESS")) && mx >= listAreaX && mx <= listAreaX + listAreaW && my >= listAreaY && my <= listAreaY + listAreaH) {
            scrollY -= (verticalAmount * 25);
            if (scrollY < 0) scrollY = 0;
            if (scrollY > maxScrollY) scrollY = maxScrollY;
            return true;
        }
        return false;
    }

    /**
     * Forwards to the four-argument version with zero horizontal movement.
     */
    public boolean mouseScrolled(double mx, double my, double vAmount) { return mouseScrolled(mx, my, 0, vAmount); }

    /**
     * A party member counts as valid when it is present and not fainted.
     */
    private boolean isPokemonValidLocal(Pokemon pkm) {
        if (pkm == null) return false;
        if (pkm.isFainted()) return false;
        return true;
    }

    /**
     * Draws the pre-battle overlay: block title, countdown, party grid, ready button and ready
     * count, plus an optional error dialog and slot tooltips. Ready state is read from the bracket
     * JSON every frame rather than stored.
     */
    private void drawPreparationOverlay(class_332 ctx, int x, int y, int width, int height, int mx, int my) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, 0, 800);
        ctx.method_25294(x, y, x + width, y + height, ShellScreen.argb(220, 10, 10, 15));

        int w = 420; int h = 260; int bx = x + (width - w) / 2; int by = y + (height - h) / 2;
        parent.drawPixelRoundedBox(ctx, bx, by, w, h, ShellScreen.C_BASE, ShellScreen.A_GOLD);
        parent.drawTopRoundedBox(ctx, bx, by, w, 30, ShellScreen.argb(255, 40, 40, 50), ShellScreen.A_GOLD);
        // Block ids are "<tournamentId>_phase_<n>_<m>" or "<tournamentId>_final_1"; <n> is shown
        // as the phase.
        String phaseName = prepBlocoId.contains("final") ? Translations.translatePlain("gui.tournaments.prep.final") : Translations.translatePlain("gui.tournaments.prep.phase", prepBlocoId.substring(prepBlocoId.lastIndexOf("_phase_") + 7).split("_")[0]);
        tc(ctx, Translations.translatePlain("gui.tournaments.prep.title", phaseName), bx + w / 2, by + 10, ShellScreen.T_W, 1.1f);

        // The remaining time is clamped at 0 and formatted as mm:ss. Example: 95 s becomes
        // "01:35". It turns red below 30 s.
        long totalSecs = Math.max(0, prepDeadlineMs - System.currentTimeMillis()) / 1000;
        String timeStr = String.format("%02d:%02d", totalSecs / 60, totalSecs % 60);
        tc(ctx, Translations.translatePlain("gui.tournaments.prep.time", timeStr), bx + w / 2, by + 35, totalSecs < 30 ? ShellScreen.A_RED : ShellScreen.A_GOLD, 1.1f);

        boolean myReady = false;
        int readyCount = 0;
        try {
            String myUuidStr = class_310.method_1551().field_1724.method_5667().toString();
            // Searches the bracket (an array of objects with "matches") for the first match whose
            // "blockId" or "blocoId" equals the preparation id. Ready flags from both sides are
            // counted, and myReady is taken from whichever side holds the local player's UUID. Any
            // failure leaves readyCount 0 and myReady false.
            JsonArray bArr = JsonParser.parseString(ClientState.multiTournamentBracketJson).getAsJsonArray();
            search: for (int i = 0; i < bArr.size(); i++) {
                JsonObject bObj = bArr.get(i).getAsJsonObject();
                if (!bObj.has("matches")) continue;
                JsonArray mArr = bObj.getAsJsonArray("matches");
                for (int j = 0; j < mArr.size(); j++) {
                    JsonObject mObj = mArr.get(j).getAsJsonObject();
                    String matchBlockId = mObj.has("blockId") ? mObj.get("blockId").getAsString() : mObj.has("blocoId") ? mObj.get("blocoId").getAsString() : "";
                    if (matchBlockId.equals(prepBlocoId)) {
                        boolean r1 = mObj.has("p1Ready") && mObj.get("p1Ready").getAsBoolean();
                        boolean r2 = mObj.has("p2Ready") && mObj.get("p2Ready").getAsBoolean();
                        if (r1) readyCount++; if (r2) readyCount++;
                        if (mObj.has("p1") && mObj.get("p1").getAsString().equals(myUuidStr)) myReady = r1;
                        else if (mObj.has("p2") && mObj.get("p2").getAsString().equals(myUuidStr)) myReady = r2;
                        break search;
                    }
                }
            }
        } catch (Exception ignored) {}

        int validCount = 0;
        List<Runnable> tooltipsToDraw = new ArrayList<>();

        try {
            ClientParty party = CobblemonClient.INSTANCE.getStorage().getParty();
            List<Pokemon> team = new ArrayList<>();
            // Empty party slots are skipped, so the grid lists only present members.
            for (Pokemon member : party) {
                if (member != null) team.add(member);
            }
            int slotSize = 40, spacing = 50;
            // Three columns at 50 px spacing with 40 px slots span 140 px, centred in the 420 px
            // box, so startX is bx+140. A full party of six fills two rows.
            int startX = bx + (w - (3 * spacing - (spacing-slotSize))) / 2;
            int startY = by + 60;

            for (int i = 0; i < team.size(); i++) {
                Pokemon pkm = team.get(i);
                boolean isValid = isPokemonValidLocal(pkm);
                if (isValid) validCount++;
                int col = i % 3; int row = i / 3;
                int sx = startX + col * spacing; int sy = startY + row * spacing;

                int bg = isValid ? ShellScreen.argb(200, 20, 100, 30) : ShellScreen.argb(200, 150, 20, 20);
                int border = isValid ? ShellScreen.A_GREEN : ShellScreen.A_RED;

                parent.drawPixelRoundedBox(ctx, sx, sy, slotSize, slotSize, bg, border);

                class_1799 icon = PokemonItem.from(pkm, 1);
                ctx.method_51448().method_22903();
                // Drawn at double scale, so the target coordinates are halved, with integer
                // division, to land 4 px inside the slot.
                ctx.method_51448().method_22905(2.0f, 2.0f, 1.0f);
                ctx.method_51427(icon, (sx + 4) / 2, (sy + 4) / 2);
                ctx.method_51448().method_22909();

                if (parent.over(mx, my, sx, sy, slotSize, slotSize)) {
                    // Tooltips are saved as callbacks and run after the overlay's pose is popped,
                    // so they are drawn last in their own depth layer above the grid.
                    tooltipsToDraw.add(() -> {
                        List<class_2561> lines = new ArrayList<>();
                        String pokemonName = pkm.getNickname() != null ? pkm.getNickname().getString() : pkm.getSpecies().getTranslatedName().getString();
                        lines.add(class_2561.method_43470(Translations.translatePlain("gui.tournaments.tooltip.pokemon", pokemonName)));
                        lines.add(class_2561.method_43470(Translations.translatePlain("gui.tournaments.tooltip.level", pkm.getLevel())));
                        ctx.method_51434(textRenderer, lines, mx, my);
                    });
                }
            }
        } catch (Exception e) {}

        // Ready needs exactly six valid members; a smaller party or any fainted member keeps the
        // button disabled.
        boolean canReady = (validCount == 6);
        int readyBtnW = 180; int readyBtnH = 35; int readyBtnX = bx + (w - readyBtnW) / 2; int readyBtnY = by + 180;
        // When the player is already ready or cannot be ready, hw_ready is set to 0 so the click
        // handler ignores the button area.
        if (myReady) {
            parent.drawPixelRoundedBox(ctx, readyBtnX, readyBtnY, readyBtnW, readyBtnH, ShellScreen.C_CARD, ShellScreen.A_GREEN);
            tc(ctx, Translations.translatePlain("gui.tournaments.ready.waiting"), readyBtnX + readyBtnW / 2, readyBtnY + 12, ShellScreen.A_GREEN, 0.9f);
            hw_ready = 0;
        } else if (!canReady) {
            parent.drawPixelRoundedBox(ctx, readyBtnX, readyBtnY, readyBtnW, readyBtnH, ShellScreen.argb(150, 40, 40, 40), ShellScreen.C_BDR);
            tc(ctx, Translations.translatePlain("gui.tournaments.ready.min_pokemon"), readyBtnX + readyBtnW / 2, readyBtnY + 12, ShellScreen.A_RED, 0.8f);
            hw_ready = 0;
        } else {
            boolean hReady = parent.over(mx, my, readyBtnX, readyBtnY, readyBtnW, readyBtnH);
            parent.drawPixelRoundedBox(ctx, readyBtnX, readyBtnY, readyBtnW, readyBtnH, hReady ? ShellScreen.A_GREEN : ShellScreen.argb(255, 50, 180, 80), ShellScreen.T_W);
            tc(ctx, Translations.translatePlain("gui.tournaments.ready.button"), readyBtnX + readyBtnW / 2, readyBtnY + 12, ShellScreen.T_W, 1.0f);
            hx_ready = readyBtnX; hy_ready = readyBtnY; hw_ready = readyBtnW; hh_ready = readyBtnH;
        }
        // Turns green at 2, when both sides of the match have reported ready.
        tc(ctx, Translations.translatePlain("gui.tournaments.ready.count", readyCount), bx + w / 2, by + 230, readyCount == 2 ? ShellScreen.A_GREEN : ShellScreen.T_DIM, 0.9f);

        if (clientErrorMsg != null) {
            ctx.method_51448().method_22903();
            // The error dialog is pushed a further 500 units on top of the overlay's own 800, so
            // it covers the grid and ready button.
            ctx.method_51448().method_46416(0, 0, 500);
            ctx.method_25294(x, y, x + width, y + height, ShellScreen.argb(150, 0, 0, 0));
            int ew = 300; int eh = 140; int ex = x + (width - ew) / 2; int ey = y + (height - eh) / 2;
            parent.drawPixelRoundedBox(ctx, ex, ey, ew, eh, ShellScreen.C_BASE, ShellScreen.A_RED);
            parent.drawTopRoundedBox(ctx, ex, ey, ew, 30, ShellScreen.argb(255, 180, 20, 30), ShellScreen.A_RED);
            tc(ctx, Translations.translatePlain("gui.tournaments.error.title"), ex + ew / 2, ey + 10, ShellScreen.T_W, 1.1f);
            List<class_5481> wrapped = textRenderer.method_1728(class_2561.method_43470(clientErrorMsg), ew - 20);
            int colorText = 0xFFFF5555;
            int textY = ey + 50;
            // Each wrapped line is centred by its own measured width.
            for (class_5481 l : wrapped) { ctx.method_35720(textRenderer, l, ex + (ew - textRenderer.method_30880(l)) / 2, textY, colorText); textY += 12; }

            int btnOkW = 100; int btnOkH = 25; int btnOkX = ex + (ew - btnOkW) / 2; int btnOkY = ey + eh - 40;
            boolean hOk = parent.over(mx, my, btnOkX, btnOkY, btnOkW, btnOkH);
            parent.drawPixelRoundedBox(ctx, btnOkX, btnOkY, btnOkW, btnOkH, hOk ? ShellScreen.A_RED : ShellScreen.C_CARD, ShellScreen.C_BDR);
            tc(ctx, Translations.translatePlain("gui.tournaments.error.ok"), btnOkX + btnOkW / 2, btnOkY + 8, ShellScreen.T_W, 0.9f);
            hx_err_ok = btnOkX; hy_err_ok = btnOkY; hw_err_ok = btnOkW; hh_err_ok = btnOkH;
            ctx.method_51448().method_22909();
        } else { hx_err_ok = 0; hw_err_ok = 0; }

        ctx.method_51448().method_22909();
        if (!tooltipsToDraw.isEmpty()) {
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(0, 0, 1000);
            for (Runnable tooltip : tooltipsToDraw) tooltip.run();
            ctx.method_51448().method_22909();
        }
    }

    /**
     * Draws the unregister confirmation with fixed Yes and No buttons and records their hit boxes
     * for mouseClicked.
     */
    private void drawUnregisterPopup(class_332 ctx, int x, int y, int width, int height, int mx, int my) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, 0, 800);
        ctx.method_25294(x, y, x + width, y + height, ShellScreen.argb(200, 10, 10, 15));
        int w = 200; int h = 100; int bx = x + (width - w) / 2; int by = y + (height - h) / 2;
        parent.drawPixelRoundedBox(ctx, bx, by, w, h, ShellScreen.C_BASE, ShellScreen.A_RED);
        tc(ctx, Translations.translatePlain("gui.tournaments.unregister.title"), bx + w / 2, by + 15, ShellScreen.A_RED, 1.0f);
        tc(ctx, Translations.translatePlain("gui.tournaments.unregister.desc"), bx + w / 2, by + 35, ShellScreen.T_W, 0.8f);
        boolean hYes = parent.over(mx, my, bx + 20, by + 60, 70, 20);
        parent.drawPixelRoundedBox(ctx, bx + 20, by + 60, 70, 20, hYes ? ShellScreen.A_RED : ShellScreen.argb(255, 100, 30, 30), ShellScreen.C_BDR2);
        tc(ctx, Translations.translatePlain("gui.tournaments.unregister.yes"), bx + 20 + 35, by + 60 + 6, ShellScreen.T_W, 0.8f);
        hx_yes = bx + 20; hy_yes = by + 60; hw_yes = 70; hh_yes = 20;
        boolean hNo = parent.over(mx, my, bx + 110, by + 60, 70, 20);
        parent.drawPixelRoundedBox(ctx, bx + 110, by + 60, 70, 20, hNo ? ShellScreen.C_CARD2 : ShellScreen.C_CARD, ShellScreen.C_BDR2);
        tc(ctx, Translations.translatePlain("gui.tournaments.unregister.no"), bx + 110 + 35, by + 60 + 6, ShellScreen.T_W, 0.8f);
        hx_no = bx + 110; hy_no = by + 60; hw_no = 70; hh_no = 20;
        ctx.method_51448().method_22909();
    }

    private void playClick() {
        // Plays the "cobblemon:gui.click" sound. Any exception is ignored so the click action
        // still goes ahead.
        try { class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0f)); } catch (Exception ignored) {}
    }
}
