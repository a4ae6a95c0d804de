/*
 * Holds the client's state for the lead-pick step between a match being found and the battle
 * starting, and draws that step. start loads both teams, the countdown and the lead count from the
 * server's packet, and each tick call counts down until the battle appears or the grace period
 * runs out. Mouse positions map to card indexes through getOwnPartySlotAt and getOpponentSlotAt,
 * and toggleOwnSlot builds the ordered pick list that getSelectedOwnSlots hands back. One shared
 * instance keeps this state between calls, and render draws nothing unless the step is active.
 */
package cobblemon.battlehub.client;

import app.tournament.LadderFormat;
import app.tournament.Translations;

import cobblemon.battlehub.network.ArenaBattleTransitionPacket;
import cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload;

import com.cobblemon.mod.common.client.CobblemonClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The two teams shown between match found and battle start, with the lead pick: the opponent's
 * team in the upper row, the own team in the lower row, six cards each. Own slot indexes are the
 * positions in the team the server sent, which is the order it maps the selection back with.
 */
public class BattleTransitionOverlay {
    private static BattleTransitionOverlay instance;

    public static BattleTransitionOverlay getInstance() {
        // Created on first use and never replaced, so the state lasts across screens until clear
        // or the next start.
        if (instance == null) instance = new BattleTransitionOverlay();
        return instance;
    }

    private static final int CARD_W = 52;
    private static final int CARD_H = 52;
    private static final int GAP = 6;
    /**
     * Six cards of 52 plus five gaps of 6 give a row 342 pixels wide, which rowX centres.
     */
    private static final int ROW_W = 6 * CARD_W + 5 * GAP;
    /**
     * Ticks the pick screen stays after the countdown while no battle has begun, for the server's
     * forced start; after that the transition counts as over.
     */
    private static final int END_GRACE_TICKS = 200;

    private static final int DEX_RED = 0xFFDC192D;
    private static final int DEX_DARK = 0xFF282D32;
    private static final int DEX_BG = 0xFF14191E;
    private static final int BORDER_WHITE = 0xFFF5F5F5;
    private static final int LED_CYAN = 0xFF00DCFF;
    private static final int LED_GREEN = 0xFF55DC87;

    private boolean active = false;
    /**
     * Runs below zero during the grace period, down to -END_GRACE_TICKS.
     */
    private int remainingTicks = 0;
    private String selfName = "";
    private String oppName = "";
    private int selfRating = 0;
    private int oppRating = 0;
    private int requiredLeads = 1;
    private List<ArenaTransitionPokemonEntryPayload> selfTeam = List.of();
    private List<ArenaTransitionPokemonEntryPayload> oppTeam = List.of();
    /**
     * Own slot indexes in pick order; a slot's position in this list is the number drawn on its
     * card.
     */
    private final List<Integer> selectedOwn = new ArrayList<>();

    /** Starts a transition from the server's packet; the lead count follows the battle type. */
    public void start(ArenaBattleTransitionPacket packet) {
        selfName = packet.selfName();
        oppName = packet.oppName();
        selfRating = packet.selfRating();
        oppRating = packet.oppRating();
        selfTeam = packet.selfTeam();
        oppTeam = packet.oppTeam();
        remainingTicks = packet.timeoutTicks();
        // Falls back to one lead when the packet's battle type matches no LadderFormat id.
        requiredLeads = 1;
        for (LadderFormat format : LadderFormat.values()) {
            if (format.getId().equals(packet.battleTypeId())) {
                requiredLeads = format.getLeadCount();
                break;
            }
        }
        // A new transition drops any picks left from the previous one.
        selectedOwn.clear();
        active = true;
    }

    /**
     * Counts the pick time down. The transition ends when Cobblemon reports the battle, or when the
     * grace after the countdown passes without one.
     */
    public void tick() {
        if (!active) return;
        // For example, with a 600-tick timeout and no battle appearing, the step stays active for
        // about 800 ticks before it ends.
        if (CobblemonClient.INSTANCE.getBattle() != null || remainingTicks <= -END_GRACE_TICKS) {
            active = false;
            return;
        }
        remainingTicks--;
    }

    public boolean isActive() {
        return active;
    }

    public int getRemainingTicks() {
        // Clamped at zero because remainingTicks runs negative through the grace period.
        return Math.max(0, remainingTicks);
    }

    public void clear() {
        // Names, ratings and requiredLeads keep their old values; the next start sets them again.
        active = false;
        remainingTicks = 0;
        selectedOwn.clear();
        selfTeam = List.of();
        oppTeam = List.of();
    }

    // Lead selection
    public List<Integer> getSelectedOwnSlots() {
        // Returns a copy, so callers cannot change the pick list.
        return List.copyOf(selectedOwn);
    }

    public boolean hasOwnPokemonAt(int slot) {
        // Only slots holding a Pokémon count. slotAt reports all six cards, including empty ones.
        return slot >= 0 && slot < selfTeam.size();
    }

    /**
     * Removes a chosen slot, or adds it; when the required number is already chosen, the earliest
     * choice makes room. Returns true when the slot was added.
     */
    public boolean toggleOwnSlot(int slot) {
        // Integer.valueOf makes this remove by value rather than by index. A slot that was already
        // picked is removed here, and the method returns false.
        if (selectedOwn.remove(Integer.valueOf(slot))) return false;
        // With two leads and picks [0, 3], toggling 5 drops 0 and leaves [3, 5].
        if (selectedOwn.size() >= requiredLeads) selectedOwn.remove(0);
        selectedOwn.add(slot);
        return true;
    }

    /** True once as many leads are chosen as the format sends out (fewer if the team is smaller). */
    public boolean hasAllLeadsSelected() {
        // With two leads and a one-Pokémon team, one pick is enough. The isEmpty check keeps an
        // empty team with no picks from counting as complete.
        return !selectedOwn.isEmpty() && selectedOwn.size() >= Math.min(requiredLeads, selfTeam.size());
    }

    // Layout
    private static int rowX(int screenW) {
        return (screenW - ROW_W) / 2;
    }

    private static int oppRowY(int screenH) {
        // The opponent row spans from 74 to 22 pixels above centre. This leaves room for the "vs"
        // line at 10 above centre and the own row starting 10 below it.
        return screenH / 2 - 74;
    }

    private static int ownRowY(int screenH) {
        return screenH / 2 + 10;
    }

    public static int getConfirmButtonY(int screenH) {
        // Sits 8 pixels under the own row, which ends 62 pixels below centre.
        return screenH / 2 + 70;
    }

    private static int slotAt(double x, double y, int rowX, int rowY, int count) {
        if (y < rowY || y >= rowY + CARD_H || x < rowX) return -1;
        // Each slot owns one card plus the gap after it, 58 pixels in all. With rowX at 100, x 160
        // gives slot 1. x 155 gives slot 0, but that is past the card's right edge at 152, so the
        // next check returns -1.
        int slot = (int) ((x - rowX) / (CARD_W + GAP));
        // The gap between cards belongs to no slot.
        if (slot >= count || x >= rowX + slot * (CARD_W + GAP) + CARD_W) return -1;
        return slot;
    }

    public int getOwnPartySlotAt(double x, double y, int screenW, int screenH) {
        return slotAt(x, y, rowX(screenW), ownRowY(screenH), 6);
    }

    public int getOpponentSlotAt(double x, double y, int screenW, int screenH) {
        return slotAt(x, y, rowX(screenW), oppRowY(screenH), 6);
    }

    // Drawing
    public void render(class_332 g, int w, int h, float delta, List<Integer> selectedOwn, int hoverOwn, int hoverOpp) {
        // The highlights come from the selectedOwn argument, not from the field.
        if (!active) return;
        class_327 font = class_310.method_1551().field_1772;
        int cx = w / 2;
        int cy = h / 2;

        g.method_25294(0, 0, w, h, DEX_BG);
        drawCentered(g, font, Translations.translatePlain("gui.battle.transition.title"), cx, cy - 118, 0xFFFFFFFF);
        drawCentered(g, font, Translations.translatePlain("gui.battle.transition.subtitle"), cx, cy - 107, 0xFFFFFFFF);

        // (remainingTicks + 19) / 20 rounds up to whole seconds, so 21 ticks shows 2 and 20 ticks
        // shows 1. At zero or below, the starting text replaces the countdown.
        String timer = remainingTicks > 0
                ? Translations.translatePlain("gui.battle.transition.timer",
                        Translations.translatePlain("gui.battle.transition.timer.sec", (remainingTicks + 19) / 20))
                : Translations.translatePlain("gui.battle.transition.timer.starting");
        drawCentered(g, font, timer, cx, cy - 96, 0xFFFFFFFF);

        int x = rowX(w);
        int oppY = oppRowY(h);
        int ownY = ownRowY(h);

        g.method_25303(font, nameLine(oppName, "gui.battle.transition.opponent", oppRating), x, oppY - 12, 0xFFFFFFFF);
        drawRow(g, font, oppTeam, x, oppY, List.of(), hoverOpp, DEX_DARK);

        drawCentered(g, font, Translations.translatePlain("gui.battle.transition.vs"), cx, cy - 10, 0xFFFFFFFF);

        g.method_25303(font, nameLine(selfName, "gui.battle.transition.you", selfRating), x, ownY - 12, 0xFFFFFFFF);
        drawRow(g, font, selfTeam, x, ownY, selectedOwn, hoverOwn, DEX_RED);

        // The opponent tooltip wins when both hover indexes are set. A tooltip appears under the
        // hovered card, and only for a filled slot.
        if (hoverOpp >= 0 && hoverOpp < oppTeam.size()) {
            g.method_51434(font, tooltip(oppTeam.get(hoverOpp)), x + hoverOpp * (CARD_W + GAP), oppY + CARD_H);
        } else if (hoverOwn >= 0 && hoverOwn < selfTeam.size()) {
            g.method_51434(font, tooltip(selfTeam.get(hoverOwn)), x + hoverOwn * (CARD_W + GAP), ownY + CARD_H);
        }
    }

    private String nameLine(String name, String sideKey, int rating) {
        String line = name + " " + Translations.translatePlain(sideKey);
        // A rating of zero or less is left off, so only the name and the side label show.
        return rating > 0 ? line + " - " + rating : line;
    }

    private void drawRow(class_332 g, class_327 font, List<ArenaTransitionPokemonEntryPayload> team, int x, int y,
                         List<Integer> selected, int hover, int body) {
        for (int i = 0; i < 6; i++) {
            int sx = x + i * (CARD_W + GAP);
            // -1 when the slot is not picked; otherwise its pick order, which drives the green
            // border and the number tag.
            int order = selected.indexOf(i);
            int border = order >= 0 ? LED_GREEN : (i == hover ? LED_CYAN : BORDER_WHITE);
            g.method_25294(sx, y, sx + CARD_W, y + CARD_H, border);
            // Empty slots keep their border but get the dark body, so all six cards always show.
            g.method_25294(sx + 2, y + 2, sx + CARD_W - 2, y + CARD_H - 2, i < team.size() ? body : DEX_DARK);
            if (i >= team.size()) continue;

            ArenaTransitionPokemonEntryPayload entry = team.get(i);
            String name = entry.speciesName() != null && !entry.speciesName().isEmpty()
                    ? entry.speciesName() : Translations.translatePlain("gui.battle.transition.unknown_pokemon");
            // Names wider than the card are drawn smaller so they fit.
            float scale = Math.min(1.0f, (CARD_W - 6) / (float) Math.max(1, font.method_1727(name)));
            // The push and pop around the translate and scale keep them from affecting anything
            // drawn after this name.
            g.method_51448().method_22903();
            // Centres the name by its scaled width. A 92-pixel name gets scale 0.5 (46 over 92)
            // and starts 23 pixels left of the card centre. The Math.max(1, …) in the scale avoids
            // a division by zero when the width is zero.
            g.method_51448().method_46416(sx + CARD_W / 2f - font.method_1727(name) * scale / 2f, y + 8, 0);
            g.method_51448().method_22905(scale, scale, 1.0f);
            g.method_25303(font, name, 0, 0, 0xFFFFFFFF);
            g.method_51448().method_22909();

            String level = Translations.translatePlain("gui.battle.transition.level_tag", entry.level());
            g.method_25303(font, level, sx + (CARD_W - font.method_1727(level)) / 2, y + 24, 0xFFFFFFFF);
            if (order >= 0) {
                // Tags count from 1, so the first pick shows 1.
                String tag = String.valueOf(order + 1);
                g.method_25303(font, tag, sx + (CARD_W - font.method_1727(tag)) / 2, y + 38, LED_GREEN);
            }
        }
    }

    private List<class_2561> tooltip(ArenaTransitionPokemonEntryPayload entry) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43470(Translations.translatePlain("gui.battle.transition.tooltip.level", entry.speciesName(), entry.level())));
        lines.add(class_2561.method_43470(Translations.translatePlain("gui.battle.transition.tooltip.ability", entry.abilityName())));
        lines.add(class_2561.method_43470(Translations.translatePlain("gui.battle.transition.tooltip.nature", entry.natureName())));
        lines.add(class_2561.method_43470(Translations.translatePlain("gui.battle.transition.tooltip.moves")));
        // Adds one line per move name in the payload, under the moves heading.
        for (String move : entry.moveNames()) {
            lines.add(class_2561.method_43470(Translations.translatePlain("gui.battle.transition.tooltip.move_entry", move)));
        }
        return lines;
    }

    private void drawCentered(class_332 g, class_327 font, String text, int cx, int y, int color) {
        g.method_25303(font, text, cx - font.method_1727(text) / 2, y, color);
    }
}
