/*
 * Draws a profile modal each frame that ShellScreen has a viewed profile, in the frame's virtual
 * coordinates. It dims the frame, then draws the head, the name, the four stat boxes and one card
 * per ranked format. The close button is added to parent.hits as it is drawn, so ShellScreen can
 * check it on the next click. snapshot picks each card's ladder from the packet, and drawHead
 * finds a skin by falling back through several sources.
 */
package cobblemon.battlehub.client.shellscreen;

import app.tournament.Translations;

import cobblemon.battlehub.network.RankedLadderSnapshot;
import cobblemon.battlehub.network.RespondUserProfilePacket;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.Locale;

import net.minecraft.class_1068;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_640;

/**
 * Another player's profile, drawn over the page while ClientState holds a viewed profile: head,
 * name, favourite, battles, average turns, honour, quits and the three ranked formats. Its close
 * button is the "profile_close" hit, which ShellScreen handles.
 */
public class ProfileModal {
    /**
     * The order sets the cards from left to right; each name also builds the ladder id
     * ("singles_ranked") and the translation key suffix.
     */
    private static final String[] FORMATS = {"singles", "doubles", "triples"};

    private final ShellScreen parent;

    ProfileModal(ShellScreen parent) {
        this.parent = parent;
    }

    public void render(class_332 ctx, int mx, int my, RespondUserProfilePacket p) {
        int w = 480, h = 300;
        // Centred across the frame, and vertically within the page area, which starts at gT + 20
        // and is H - 65 tall; with H = 480 that gives y = gT + 77.
        int x = parent.gL + (parent.W - w) / 2;
        int y = parent.gT + 20 + (parent.H - 65 - h) / 2;

        ctx.method_51448().method_22903();
        // The z lift of 900 puts the modal above the page, sidebar and news panel (450) and
        // tooltips (500); it is popped at the end of render.
        ctx.method_51448().method_46416(0, 0, 900);
        // The dimming covers the whole frame, not just the modal, so the page behind reads as
        // inactive while ShellScreen swallows every click.
        ctx.method_25294(parent.gL, parent.gT, parent.gL + parent.W, parent.gT + parent.H, ShellScreen.argb(170, 0, 0, 0));
        parent.drawPixelRoundedBox(ctx, x, y, w, h, ShellScreen.C_BASE, ShellScreen.A_PUR);

        parent.drawPixelRoundedBox(ctx, x + 12, y + 12, 54, 54, ShellScreen.C_CARD2, ShellScreen.A_PUR);
        drawHead(ctx, x + 15, y + 15, 48, p);

        String name = p.playerName() == null || p.playerName().isBlank() ? Translations.translatePlain("gui.profile.visitor.unknown") : p.playerName();
        parent.t(ctx, Translations.translatePlain("gui.profile.visitor.title", name), x + 78, y + 18, ShellScreen.T_W, 1.0f);
        String fav = p.favoritePokemon();
        boolean noFav = fav == null || fav.isBlank() || fav.equalsIgnoreCase("none");
        parent.t(ctx, noFav ? Translations.translatePlain("gui.profile.favorite.none") : Translations.translatePlain("gui.profile.favorite", fav), x + 78, y + 38, ShellScreen.A_GOLD, 0.8f);

        int closeSize = 16, closeX = x + w - closeSize - 8, closeY = y + 8;
        parent.drawPixelRoundedBox(ctx, closeX, closeY, closeSize, closeSize, parent.over(mx, my, closeX, closeY, closeSize, closeSize) ? ShellScreen.A_RED : ShellScreen.C_CARD2, ShellScreen.C_BDR);
        parent.tc(ctx, "X", closeX + closeSize / 2, closeY + 4, ShellScreen.T_W, 0.8f);
        // The hit only exists once a frame has been drawn, because ShellScreen clears hits and the
        // modal adds it again on each render.
        parent.hits.add(new ShellScreen.Hit("profile_close", closeX, closeY, closeSize, closeSize));

        int battles = p.totalBattles();
        String[] labels = {Translations.translatePlain("gui.profile.stats.matches"), Translations.translatePlain("gui.profile.stats.turns"),
                Translations.translatePlain("gui.profile.badge.honor"), Translations.translatePlain("gui.profile.stats.quits")};
        // Average turns per battle is rounded, and is 0 when there are no battles, which avoids
        // dividing by zero; 250 turns over 12 battles shows 21.
        String[] values = {battles + "", (battles == 0 ? 0 : Math.round(p.totalTurnsPlayed() / (float) battles)) + "",
                p.honorScore() + "%", p.totalLifetimeQuits() + ""};
        // Four boxes with three 8px gaps share the width less 30px of padding: (480 - 30 - 24) / 4
        // = 106 each.
        int sw = (w - 30 - 3 * 8) / 4;
        for (int i = 0; i < 4; i++) {
            int sx = x + 15 + i * (sw + 8);
            parent.drawPixelRoundedBox(ctx, sx, y + 78, sw, 34, ShellScreen.C_CARD2, ShellScreen.C_BDR2);
            parent.t(ctx, labels[i], sx + 6, y + 84, ShellScreen.T_DIM, 0.55f);
            parent.t(ctx, values[i], sx + 6, y + 95, i == 3 ? ShellScreen.A_RED : ShellScreen.T_W, 0.9f);
        }

        parent.t(ctx, Translations.translatePlain("gui.profile.section.ranked"), x + 15, y + 124, ShellScreen.T_DIM, 0.75f);
        ctx.method_25294(x + 15, y + 137, x + w - 15, y + 138, ShellScreen.C_BDR);
        // Three cards with two 10px gaps: (480 - 30 - 20) / 3 = 143 each.
        int cw = (w - 30 - 20) / 3;
        for (int i = 0; i < 3; i++) {
            RankedLadderSnapshot s = snapshot(p, FORMATS[i] + "_ranked");
            // A format with no snapshot shows a rating, match count and win rate of 0.
            int rating = s != null ? s.rankedRating() : 0;
            int wins = s != null ? s.rankedWins() : 0;
            int matches = wins + (s != null ? s.rankedLosses() : 0);
            // Win rate is rounded to a whole percent and is 0 with no matches; 7 wins and 3 losses
            // give 70.
            int winRate = matches == 0 ? 0 : Math.round((wins * 100f) / matches);
            int fx = x + 15 + i * (cw + 10), fy = y + 145;
            parent.card(ctx, fx, fy, cw, 135);
            parent.tc(ctx, Translations.translatePlain("gui.profile.format." + FORMATS[i]).toUpperCase(Locale.ROOT), fx + cw / 2, fy + 10, ShellScreen.T_W, 0.9f);
            parent.tc(ctx, rating + "", fx + cw / 2, fy + 38, ShellScreen.A_PUR, 1.4f);
            parent.tc(ctx, Translations.translatePlain("gui.profile.card.matches"), fx + cw / 4, fy + 80, ShellScreen.T_DIM, 0.55f);
            parent.tc(ctx, Translations.translatePlain("gui.profile.card.winrate"), fx + cw * 3 / 4, fy + 80, ShellScreen.T_DIM, 0.55f);
            parent.tc(ctx, matches + "", fx + cw / 4, fy + 94, ShellScreen.T_W, 0.8f);
            parent.tc(ctx, winRate + "%", fx + cw * 3 / 4, fy + 94, ShellScreen.A_PUR, 0.8f);
        }
        ctx.method_51448().method_22909();
    }

    /**
     * Returns the first snapshot whose ladder id matches while ignoring case, or null when none
     * match.
     */
    private RankedLadderSnapshot snapshot(RespondUserProfilePacket p, String ladderId) {
        for (RankedLadderSnapshot s : p.rankedLadderSnapshots()) {
            if (s.ladderId() != null && s.ladderId().equalsIgnoreCase(ladderId)) return s;
        }
        return null;
    }

    /**
     * Skin lookup order: the live player list entry, then the profile's textures (kept in
     * ShellScreen.offlineSkinCache), then the default skin.
     */
    private void drawHead(class_332 ctx, int x, int y, int size, RespondUserProfilePacket p) {
        class_310 mc = class_310.method_1551();
        class_2960 skin = null;
        // The live player list is checked first, and only when there is a uuid and method_1562
        // returns a handler.
        if (p.playerUuid() != null && mc.method_1562() != null) {
            class_640 entry = mc.method_1562().method_2871(p.playerUuid());
            if (entry != null) skin = entry.method_52810().comp_1626();
        }
        String tex = p.textureBase64();
        // "none" or a blank value counts as no texture; the cache is keyed by uuid, so the first
        // skin resolved for a player is reused later.
        if (skin == null && p.playerUuid() != null && tex != null && !tex.isBlank() && !tex.equals("none")) {
            skin = ShellScreen.offlineSkinCache.computeIfAbsent(p.playerUuid(), uuid -> {
                GameProfile profile = new GameProfile(uuid, p.playerName());
                // A signature of null or "none" is passed as an empty string.
                profile.getProperties().put("textures", new Property("textures", tex, p.signature() != null && !p.signature().equals("none") ? p.signature() : ""));
                return mc.method_1582().method_52862(profile).comp_1626();
            });
        }
        if (skin == null) skin = class_1068.method_4649();

        // The face is 8 skin pixels wide, so a size of 48 draws each one 6 units across.
        float scale = size / 8.0f;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        ctx.method_51448().method_22905(scale, scale, 1.0f);
        // Face region of the 64x64 skin, then the hat layer at u = 40 drawn over it.
        ctx.method_25290(skin, 0, 0, 8.0f, 8.0f, 8, 8, 64, 64);
        ctx.method_25290(skin, 0, 0, 40.0f, 8.0f, 8, 8, 64, 64);
        ctx.method_51448().method_22909();
    }
}
