/*
 * Shows match results one at a time from PostMatchClientState's queue. The constructor takes the
 * first waiting result. Closing, by the button or by the screen's own close path, polls the next
 * result and leaves the screen only once the queue is empty. Each result is drawn as a fixed 260
 * by 250 panel centred on the screen, with both teams added from ClientState.lastTransition when
 * its opponent name matches the result's. Every click is reported as handled, and only a left
 * click on the close button acts.
 */
package cobblemon.battlehub.client;

import app.tournament.Translations;

import cobblemon.battlehub.network.ArenaBattleTransitionPacket;
import cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload;
import cobblemon.battlehub.network.PostMatchResultsPacket;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Shows the results waiting in PostMatchClientState one after another: result, opponent, rating
 * before and after with the change, record, streak, rank and both teams (from the battle's
 * transition, when it was against this opponent). Closing shows the next result, and
 * the screen goes away once none is left.
 */
public class PostMatchScreen extends class_437 {

    private static final int PANEL_W = 260;
    private static final int PANEL_H = 250;
    private static final int BTN_W = 100;
    private static final int BTN_H = 20;

    private static final int BORDER_WHITE = 0xFFF5F5F5;
    private static final int DEX_DARK = 0xFF282D32;
    private static final int DEX_BG = 0xC0101418;
    private static final int WIN_GREEN = 0xFF55DC87;
    private static final int LOSS_RED = 0xFFDC192D;

    private PostMatchResultsPacket current;

    public PostMatchScreen() {
        super(class_2561.method_43470(Translations.translatePlain("gui.postmatch.title")));
        this.current = PostMatchClientState.poll();
    }

    @Override
    public void method_25393() {
        // Handles opening with nothing waiting: the first tick runs the close path, which polls
        // once more and leaves if the queue is still empty.
        if (current == null) method_25419();
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // current can be null for a frame after the last result is closed.
        if (current == null) return;
        PostMatchResultsPacket r = current;
        int x = (this.field_22789 - PANEL_W) / 2;
        int y = (this.field_22790 - PANEL_H) / 2;
        int cx = this.field_22789 / 2;

        g.method_25294(0, 0, this.field_22789, this.field_22790, DEX_BG);
        g.method_25294(x, y, x + PANEL_W, y + PANEL_H, BORDER_WHITE);
        g.method_25294(x + 2, y + 2, x + PANEL_W - 2, y + PANEL_H - 2, DEX_DARK);
        // A 4-pixel strip across the top of the panel, green for a win and red for a loss.
        g.method_25294(x + 2, y + 2, x + PANEL_W - 2, y + 6, r.victory() ? WIN_GREEN : LOSS_RED);

        drawCentered(g, Translations.translatePlain("gui.postmatch.title"), cx, y + 12);
        drawCentered(g, Translations.translatePlain(r.ranked() ? "gui.postmatch.mode.ranked" : "gui.postmatch.mode.casual")
                + "  " + r.ladderDisplayName(), cx, y + 26);
        drawCentered(g, Translations.translatePlain(r.victory() ? "gui.postmatch.result.victory" : "gui.postmatch.result.defeat"), cx, y + 44);
        drawCentered(g, Translations.translatePlain("gui.postmatch.vs", r.opponentName()), cx, y + 58);

        if (r.ranked()) {
            // A change of zero counts as a gain and shows as +0; a negative change already carries
            // its minus.
            String change = r.ratingDelta() >= 0 ? "<green>+" + r.ratingDelta() + "</green>" : "<red>" + r.ratingDelta() + "</red>";
            // For example, 1500 rising to 1523 shows +23 with "1500 → 1523", and tierKey(1523)
            // falls in the 1200 to 1599 band.
            drawCentered(g, Translations.translatePlain("gui.postmatch.elo.delta_format", change, r.ratingBefore() + " → " + r.ratingAfter()), cx, y + 76);
            drawCentered(g, Translations.translatePlain(tierKey(r.ratingAfter())), cx, y + 88);
        } else {
            drawCentered(g, Translations.translatePlain("gui.postmatch.elo.casual_notice"), cx, y + 80);
        }

        // Three columns of 80 pixels inside a 10-pixel margin, with centres 50, 130 and 210 pixels
        // from the panel's left edge.
        int colW = (PANEL_W - 20) / 3;
        int statY = y + 106;
        // A rank of zero or less shows the empty-rank text instead of the position out of the
        // total.
        String rank = r.rank() > 0
                ? Translations.translatePlain("gui.postmatch.stats.rank_format", r.rank(), r.totalRankedPlayers())
                : Translations.translatePlain("gui.postmatch.stats.rank_empty");
        // Positive streaks get a plus sign; zero and negative streaks print as the bare number.
        String streak = r.streak() > 0 ? "+" + r.streak() : String.valueOf(r.streak());
        String[] labels = {"gui.postmatch.stats.record", "gui.postmatch.stats.streak", "gui.postmatch.stats.rank"};
        String[] values = {r.wins() + "-" + r.losses(), streak, rank};
        for (int i = 0; i < 3; i++) {
            int colX = x + 10 + i * colW + colW / 2;
            drawCentered(g, Translations.translatePlain(labels[i]), colX, statY);
            drawCentered(g, values[i], colX, statY + 12);
        }

        ArenaBattleTransitionPacket teams = ClientState.lastTransition;
        // The name match keeps an earlier battle's teams off a result against a different
        // opponent.
        if (teams != null && teams.oppName().equals(r.opponentName())) {
            // The two team lists are centred at one quarter and three quarters of the panel width.
            drawTeam(g, Translations.translatePlain("gui.battle.transition.you"), teams.selfTeam(), x + PANEL_W / 4, statY + 32);
            drawTeam(g, Translations.translatePlain("gui.battle.transition.opponent"), teams.oppTeam(), x + 3 * PANEL_W / 4, statY + 32);
        }

        int btnX = cx - BTN_W / 2;
        int btnY = y + PANEL_H - BTN_H - 10;
        boolean hovered = isOverClose(mouseX, mouseY);
        g.method_25294(btnX, btnY, btnX + BTN_W, btnY + BTN_H, BORDER_WHITE);
        g.method_25294(btnX + 1, btnY + 1, btnX + BTN_W - 1, btnY + BTN_H - 1, hovered ? LOSS_RED : DEX_DARK);
        drawCentered(g, Translations.translatePlain("gui.postmatch.close"), cx, btnY + 6);

        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && isOverClose(mouseX, mouseY)) {
            method_25419();
        }
        // Reports every click as handled, whatever the button or position.
        return true;
    }

    /** Moves on to the next waiting result, or closes when there is none. */
    @Override
    public void method_25419() {
        // Each close takes the next waiting result. With three results queued, closing shows the
        // second, then the third, then leaves.
        current = PostMatchClientState.poll();
        if (current == null) {
            class_310 client = class_310.method_1551();
            // Clears the screen only if this one is still showing, so a screen opened in the
            // meantime is not replaced.
            if (client.field_1755 == this) client.method_1507(null);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private boolean isOverClose(double mouseX, double mouseY) {
        int btnX = this.field_22789 / 2 - BTN_W / 2;
        // Rebuilds the button rectangle the way render places it, so the two must change together.
        int btnY = (this.field_22790 - PANEL_H) / 2 + PANEL_H - BTN_H - 10;
        return mouseX >= btnX && mouseX < btnX + BTN_W && mouseY >= btnY && mouseY < btnY + BTN_H;
    }

    /** Same rating bands as the profile page's tiers. */
    private static String tierKey(int rating) {
        // Bands are checked from the top down, each 400 wide: 2800 and above is the highest, and
        // below 400 is the lowest.
        if (rating >= 2800) return "gui.postmatch.tier.master";
        if (rating >= 2400) return "gui.postmatch.tier.cherish";
        if (rating >= 2000) return "gui.postmatch.tier.luxury";
        if (rating >= 1600) return "gui.postmatch.tier.quick";
        if (rating >= 1200) return "gui.postmatch.tier.ultra";
        if (rating >= 800) return "gui.postmatch.tier.great";
        if (rating >= 400) return "gui.postmatch.tier.premier";
        return "gui.postmatch.tier.poke";
    }

    private void drawTeam(class_332 g, String label, List<ArenaTransitionPokemonEntryPayload> team, int cx, int y) {
        drawCentered(g, label, cx, y);
        // One name per team member, in team order, 10 pixels apart under the label.
        for (int i = 0; i < team.size(); i++) drawCentered(g, team.get(i).speciesName(), cx, y + 12 + i * 10);
    }

    private void drawCentered(class_332 g, String text, int cx, int y) {
        g.method_25303(this.field_22793, text, cx - this.field_22793.method_1727(text) / 2, y, 0xFFFFFFFF);
    }
}
