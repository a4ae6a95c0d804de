/*
 * Plays a 70-tick battle intro: two player panels slide in from opposite edges with an ease-out,
 * each showing the player's head portrait and scaled name, and a VS badge pops in at the centre
 * from tick 15. Ticking drives the timeline, plays a second sound at tick 15 and keeps
 * BattleTransitionOverlay ticking, then replaces this screen with BattleLeadPreviewScreen. Render
 * derives every position from tickCount plus the partial-tick delta, so motion keeps moving
 * between ticks. Portraits take their skin from the online player list first, then from a cache
 * held by ShellScreen, then from a default.
 */
package cobblemon.battlehub.client;

import cobblemon.battlehub.client.shellscreen.ShellScreen;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1068;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_640;

/**
 * Pokédex Style Intro Splash Screen.
 */
public class CinematicIntroScreen extends class_437 {

    private final String p1Name, p2Name;
    private final UUID p1Uuid, p2Uuid;

    private int tickCount = 0;
    /**
     * At 20 ticks per second, 70 ticks is 3.5 seconds.
     */
    private final int MAX_TICKS = 70;

    // --- Palette (ARGB) ---
    private static final int DEX_RED = packArgb(255, 220, 25, 45);
    private static final int DEX_DARK = packArgb(255, 40, 45, 50);
    private static final int DEX_BG = packArgb(255, 20, 25, 30);
    private static final int BORDER_WHITE = packArgb(255, 245, 245, 245);
    private static final int LED_CYAN = packArgb(255, 0, 220, 255);
    private static final int LED_RED = packArgb(255, 255, 50, 50);
    private static final int LED_YELLOW = packArgb(255, 255, 204, 0);
    private static final int LED_GREEN = packArgb(255, 85, 220, 135);

    /**
     * Names are drawn as given and also serve, case-insensitively, as a second key beside the ids
     * when looking up skins.
     */
    public CinematicIntroScreen(String p1, UUID u1, String p2, UUID u2) {
        super(class_2561.method_43470("Battle Intro"));
        this.p1Name = p1; this.p1Uuid = u1;
        this.p2Name = p2; this.p2Uuid = u2;
    }

    @Override
    protected void method_25426() {
        // Sound errors are swallowed so the screen still opens; the opening sound plays at pitch
        // 0.8.
        try {
            if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_5783(class_3417.field_14709, 1.0f, 0.8f);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void method_25393() {
        // Whole ticks only; render adds the partial-tick delta on top.
        tickCount++;
        // Keep the transition overlay ticking underneath
        BattleTransitionOverlay.getInstance().tick();

        // Tick 15 is also when the VS badge starts to pop in.
        if (tickCount == 15) {
            try {
                if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                    this.field_22787.field_1724.method_5783(class_3417.field_15016, 1.0f, 1.0f);
                }
            } catch (Exception ignored) {}
        }
        // Because the test is >=, the switch is attempted on tick 70 and on any later tick while
        // this screen still ticks.
        if (tickCount >= MAX_TICKS) {
            if (this.field_22787 != null) this.field_22787.method_1507(new BattleLeadPreviewScreen());
        }
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // 1. Hard Dark Background
        g.method_25294(0, 0, this.field_22789, this.field_22790, DEX_BG);

        // Slammed from the edges
        float rawProgress = Math.min(1.0f, (tickCount + delta) / 25.0f);
        // Quartic ease-out that reaches 1 at tick 25: at tick 5, raw progress is 0.2 and ease is 1
        // − 0.8⁴ ≈ 0.59, so most of the slide happens early.
        float ease = 1.0f - (float) Math.pow(1.0f - rawProgress, 4);

        int cx = this.field_22789 / 2;
        int cy = this.field_22790 / 2;
        int barH = 40;

        int p1Y = cy - 50;
        int p2Y = cy + 40;

        int p1FinalX = cx + 60;
        int p2FinalX = cx - 60;

        // On a 400-wide screen (cx 200), the P1 edge moves from −100 to 260 and the P2 edge from
        // 500 to 140; at ease 0.59 the P1 edge sits near x = 112.
        int p1CurX = class_3532.method_48781(ease, -100, p1FinalX);
        int p2CurX = class_3532.method_48781(ease, this.field_22789 + 100, p2FinalX);

        // --- P1 PANEL (Top - From Left) ---
        g.method_25294(0, p1Y - barH + 2, p1CurX + 6, p1Y + barH + 6, packArgb(80, 0, 0, 0)); // Shadow
        g.method_25294(0, p1Y - barH - 2, p1CurX + 2, p1Y - barH, BORDER_WHITE); // Top trim
        g.method_25294(0, p1Y + barH, p1CurX + 2, p1Y + barH + 2, BORDER_WHITE); // Bottom trim
        g.method_25294(p1CurX, p1Y - barH, p1CurX + 2, p1Y + barH, BORDER_WHITE); // Front white edge
        g.method_25294(0, p1Y - barH, p1CurX, p1Y + barH, DEX_RED); // Red Body

        // Dex Bezel (Only render if far enough left)
        if (p1CurX > 80) {
            int lensX = 40;
            fillCircle(g, lensX, p1Y, 20, BORDER_WHITE);
            fillCircle(g, lensX, p1Y, 16, packArgb(255, 15, 15, 15)); // Black
            fillCircle(g, lensX, p1Y, 13, LED_CYAN);
            fillCircle(g, lensX - 4, p1Y - 4, 4, packArgb(180, 255, 255, 255));

            // --- DEX BUTTONS ---
            fillCircle(g, lensX + 35, p1Y - 10, 6, BORDER_WHITE); fillCircle(g, lensX + 35, p1Y - 10, 4, LED_RED);
            fillCircle(g, lensX + 50, p1Y - 10, 6, BORDER_WHITE); fillCircle(g, lensX + 50, p1Y - 10, 4, LED_YELLOW);
            fillCircle(g, lensX + 65, p1Y - 10, 6, BORDER_WHITE); fillCircle(g, lensX + 65, p1Y - 10, 4, LED_GREEN);

            // The portrait is anchored 140 left of the panel edge; the 48-pixel head at +8 ends at
            // +56, inside the dark slot (+6 to +58). At a final edge of 260 the head spans x 128
            // to 176.
            int playerX = p1CurX - 140;
            g.method_25294(playerX + 4, p1Y - 28, playerX + 60, p1Y + 28, BORDER_WHITE); // Wrapper trim
            g.method_25294(playerX + 6, p1Y - 26, playerX + 58, p1Y + 26, DEX_DARK); // Dark slot
            drawPlayerHead(g, playerX + 8, p1Y - 24, 48, this.p1Uuid, this.p1Name);

            // Translucent dark strip across the top of the head
            g.method_25294(playerX + 8, p1Y - 24, playerX + 56, p1Y - 20, packArgb(80, 0, 0, 0));

            // Scales the name toward 65 pixels wide, capped at 1.5: a 40-pixel name stays at 1.5,
            // while a 100-pixel one shrinks to 0.65 and is lowered (1.5 − 0.65) × 4 = 3.4 pixels.
            // An empty name divides to infinity and is capped at 1.5.
            float nameScale = Math.min(1.5f, 65.0f / this.field_22793.method_1727(p1Name));
            g.method_51448().method_22903();
            g.method_51448().method_46416(playerX + 75, p1Y - 6 + (1.5f - nameScale) * 4.0f, 0);
            g.method_51448().method_22905(nameScale, nameScale, 1.0f);
            g.method_25303(this.field_22793, p1Name, 0, 0, BORDER_WHITE);
            g.method_51448().method_22909();
        }

        // --- P2 PANEL (Bottom - From Right) ---
        g.method_25294(p2CurX - 6, p2Y - barH + 2, this.field_22789, p2Y + barH + 6, packArgb(80, 0, 0, 0)); // Shadow
        g.method_25294(p2CurX - 2, p2Y - barH - 2, this.field_22789, p2Y - barH, BORDER_WHITE); // Top trim
        g.method_25294(p2CurX - 2, p2Y + barH, this.field_22789, p2Y + barH + 2, BORDER_WHITE); // Bottom trim
        g.method_25294(p2CurX - 2, p2Y - barH, p2CurX, p2Y + barH, BORDER_WHITE); // Front white edge
        g.method_25294(p2CurX, p2Y - barH, this.field_22789, p2Y + barH, DEX_DARK); // Dark Body

        // Dex details for P2 (Right Side)
        if (p2CurX < this.field_22789 - 80) {
            g.method_25294(this.field_22789 - 40, p2Y - 26, this.field_22789 - 10, p2Y - 22, LED_CYAN);
            g.method_25294(this.field_22789 - 60, p2Y - 14, this.field_22789 - 10, p2Y - 10, LED_CYAN);

            // The portrait sits 76 to the right of the P2 edge; at a final edge of 140 the slot
            // starts at 216.
            int playerX = p2CurX + 140 - 64;

            g.method_25294(playerX + 4, p2Y - 28, playerX + 60, p2Y + 28, BORDER_WHITE); // Wrapper trim
            g.method_25294(playerX + 6, p2Y - 26, playerX + 58, p2Y + 26, DEX_RED); // Red slot
            drawPlayerHead(g, playerX + 8, p2Y - 24, 48, this.p2Uuid, this.p2Name);

            // Translucent dark strip across the top of the head
            g.method_25294(playerX + 8, p2Y - 24, playerX + 56, p2Y - 20, packArgb(80, 0, 0, 0));

            // Drawing at −nameWidth in the scaled space makes the text end exactly at the
            // translated point, playerX − 10, whatever the scale.
            int nameWidth = this.field_22793.method_1727(p2Name);
            float p2Scale = Math.min(1.5f, 65.0f / nameWidth);

            g.method_51448().method_22903();
            // Right-align the name just left of the portrait
            g.method_51448().method_46416(playerX - 10, p2Y - 6 + (1.5f - p2Scale) * 4.0f, 0);
            g.method_51448().method_22905(p2Scale, p2Scale, 1.0f);
            g.method_25303(this.field_22793, p2Name, -nameWidth, 0, BORDER_WHITE);
            g.method_51448().method_22909();
        }

        // --- VERSUS Badge (Rigid Pop-In) ---
        // VS badge pops in from tick 15.
        float vsPop = Math.max(0, (tickCount + delta - 15.0f) / 15.0f);
        if (vsPop > 0) {
            float s = 1.0f;
            if (vsPop < 1.0f) s = (float) (1.0 + Math.sin(vsPop * Math.PI) * 0.4f); // Massive overshoot
            else s = 1.0f + (float)Math.sin((tickCount + delta) / 4f) * 0.05f;
            
            g.method_51448().method_22903();
            g.method_51448().method_46416(cx, cy - 5, 0);
            g.method_51448().method_22905(s, s, 1.0f);
            
            fillCircle(g, 0, 0, 36, packArgb(150, 0, 0, 0)); // Shadow
            fillCircle(g, 0, -2, 36, BORDER_WHITE); // White outline
            fillCircle(g, 0, -2, 30, DEX_DARK); // Dark body

            // Enlarged cyan "vs" letters
            g.method_51448().method_22905(2.5f, 2.5f, 1.0f);
            int vWidth = this.field_22793.method_1727("v");
            // Shift to mathematically center 'v' and 's'
            g.method_25303(this.field_22793, "v", -vWidth, -4, LED_CYAN);
            g.method_25303(this.field_22793, "s", 1, -4, LED_CYAN);
            g.method_51448().method_22909();
        }
    }

    /**
     * Takes the first player-list entry whose id matches, or whose name matches ignoring case. If
     * none matches, it reads ShellScreen's static offlineSkinCache by reflection, ignoring any
     * failure, and finally falls back to class_1068.method_4649().
     */
    private void drawPlayerHead(class_332 g, int x, int y, int size, UUID uuid, String name) {
        class_2960 skin = null;
        if (this.field_22787 != null && this.field_22787.method_1562() != null) {
            for (class_640 info : this.field_22787.method_1562().method_2880()) {
                if (info.method_2966().getId().equals(uuid) || info.method_2966().getName().equalsIgnoreCase(name)) {
                    skin = info.method_52810().comp_1626(); break;
                }
            }
        }
        if (skin == null) {
            try {
                Field f = ShellScreen.class.getDeclaredField("offlineSkinCache");
                f.setAccessible(true);
                Map<UUID, class_2960> cache = (Map<UUID, class_2960>) f.get(null);
                if (cache != null && cache.containsKey(uuid)) skin = cache.get(uuid);
            } catch (Exception e) {}
        }
        if (skin == null) skin = class_1068.method_4649();

        // The 8×8 skin regions at (8, 8) and (40, 8) of a 64×64 texture are scaled by size / 8 (6×
        // for 48), the second drawn over the first as the face's outer layer.
        float scale = size / 8.0f;
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(scale, scale, 1.0f);
        g.method_25290(skin, 0, 0, 8.0f, 8.0f, 8, 8, 64, 64);
        g.method_25290(skin, 0, 0, 40.0f, 8.0f, 8, 8, 64, 64);
        g.method_51448().method_22909();
    }

    /**
     * Fills one 1-pixel row per y from −r to r, with half-width round(√(r² − y²)); for r = 4 the
     * middle row spans 9 pixels (cx − 4 to cx + 4) and the top and bottom rows 1 pixel.
     */
    private void fillCircle(class_332 g, int cx, int cy, float r, int color) {
        int intR = Math.round(r);
        for (int y = -intR; y <= intR; y++) {
            int dx = (int) Math.round(Math.sqrt(r * r - y * y));
            g.method_25294(cx - dx, cy + y, cx + dx + 1, cy + y + 1, color);
        }
    }

    /**
     * Each component is expected to be 0 to 255; alpha 255 sets the sign bit, so fully opaque
     * colours are negative ints.
     */
    private static int packArgb(int a, int r, int g, int b) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public boolean method_25422() { return false; }
}
