/*
 * Draws and drives a play page with three tabs: ranked and casual send a queue-join request, and
 * custom sends a duel invite to a player typed by name. It also shows a party preview with
 * per-Pokémon tooltips, popups for gimmick rules and camera settings, and a popup for an incoming
 * duel invite. Each render first reconciles queue state, through applyPendingQueueState and then
 * updatePlayButtons, against QueueStatusOverlay and ClientState, and only then lays out and draws.
 * mouseClicked repeats the same layout arithmetic to hit-test clicks, so any change to a size or
 * offset in render must be mirrored there. The accept and decline hitboxes are the one layout that
 * render stores in fields for mouseClicked to read.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import app.tournament.Translations;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.PartyPreviewRenderer;
import cobblemon.battlehub.client.QueueStatusOverlay;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.network.CancelQueuePacket;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.RespondDuelInvitePacket;
import cobblemon.battlehub.network.SendDuelInvitePacket;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_342;
import net.minecraft.class_5250;
import net.minecraft.class_640;

import org.lwjgl.glfw.GLFW;

public class PlayPage extends AbstractShellPage {

    /**
     * The ordinal sets where the highlight sits in the tab strip, so the constant order must match
     * the left-to-right order in which render labels the tabs and mouseClicked hit-tests them.
     */
    public enum PlayTab { RANKED, CASUAL, CUSTOM }

    // Estados principais
    private PlayTab currentTab = PlayTab.RANKED;
    /**
     * The format values are matched by lower-cased substring in translateFormat, generateLadderId
     * and the render sub-label, and by exact string in cycleFormat's lists. A new value must
     * therefore appear in those lists and contain one of the matched words.
     */
    private String rankedFmt = "Duplas";
    private String casualFmt = "Solo";
    private String customFmt = "Solo";
    /**
     * Levels are compared as the strings "50" and "100". Ranked has no level field: render shows
     * it as "50" and startQueue passes "50".
     */
    private String casualLvl = "50";
    private String customLvl = "50";

    // Popups
    private boolean showGimmickPopup = false;
    /**
     * While either popup flag is set, page hovers are suppressed, every key and click goes to the
     * popup, and toasts are hidden.
     */
    private boolean showCameraPopup  = false;

    // Regras de gimmicks padrão
    private boolean allowMega  = true;
    private boolean allowZ     = true;
    private boolean allowDyna  = true;
    private boolean allowTera  = true;

    // Input de oponente
    private class_342 targetPlayerField;

    // Autocomplete por TAB
    private String       autocompletePrefix = null;
    private int          autocompleteIndex  = 0;
    private final List<String> autocompleteMatches = new ArrayList<>();

    // Fila
    private volatile boolean pendingQueueJoinRanked = false;
    private volatile boolean pendingQueueJoinCasual = false;
    private volatile boolean pendingCancelQueue     = false;
    /**
     * After a cancel this stays true while the overlay is still visible, so updatePlayButtons and
     * onOpen do not re-read the queue type from the overlay. It is cleared once the overlay is
     * hidden or a new join starts.
     */
    private volatile boolean cancelQueueSent        = false;
    /**
     * Set when a pending join is promoted. If the overlay has not appeared within 30 s,
     * updatePlayButtons drops the optimistic queue state. A value of 0 means no timeout is
     * running.
     */
    private long  pendingQueueStartMs = 0L;
    private static final long PENDING_QUEUE_TIMEOUT_MS = 30_000L;
    /**
     * At most one of these is true, because every assignment sets the other to the opposite or to
     * false. Their OR locks tabs, formats and levels, and turns the main button into cancel.
     */
    private boolean queueInRanked = false;
    private boolean queueInCasual = false;

    // Feedback de validação
    private String rankedValidationMsg  = null;
    private long   rankedValidationMs   = 0L;
    private String casualValidationMsg  = null;
    private long   casualValidationMs   = 0L;
    private static final long VALIDATION_ERROR_TIMEOUT_MS = 4_000L;

    // Preview do time e Tooltips
    private final PartyPreviewRenderer partyRenderer = new PartyPreviewRenderer();
    /**
     * Each render rebuilds this. It is non-null only while partyRenderer reports a hover.
     */
    private List<class_2561> partyHoverTooltip = null;
    private int partyHoverX = 0;
    private int partyHoverY = 0;

    // Hitboxes do Popup de Convite
    private int hx_acc, hy_acc, hw_acc, hh_acc;
    private int hx_rej, hy_rej, hw_rej, hh_rej;

    public PlayPage(ShellScreen parent) {
        super(parent);
    }

    @Override
    public void onOpen() {
        // Skipping this right after a cancel keeps a still-visible overlay from putting the page
        // back into the queue it just left.
        if (!cancelQueueSent) {
            QueueStatusOverlay overlay = QueueStatusOverlay.getInstance();
            if (overlay.isVisible()) {
                queueInRanked = overlay.isRankedQueue();
                // Casual is inferred as "not ranked", so any visible overlay selects one of the
                // two queue tabs.
                queueInCasual = !overlay.isRankedQueue();
                currentTab    = queueInRanked ? PlayTab.RANKED : PlayTab.CASUAL;
            }
        }
        // The field is created once and then reused, so typed text survives reopening the page.
        // render also calls onOpen when the field is null, so it exists on the first frame.
        if (targetPlayerField == null) {
            targetPlayerField = new class_342(textRenderer, 0, 0, 130, 20, class_2561.method_43470(""));
            targetPlayerField.method_1880(16);
            targetPlayerField.method_1858(false);
        }
    }
    /**
     * Both the Portuguese and English words are matched, checked in the order singles, doubles,
     * triples, monotype. For example "Duplas" lower-cases to "duplas", which contains "dupla" and
     * gives the doubles key. A value that matches nothing is returned as given.
     */
    private String translateFormat(String raw) {
        String s = raw.toLowerCase(Locale.ROOT);
        if (s.contains("solo") || s.contains("single")) return Translations.translatePlain("gui.play.format.singles");
        if (s.contains("dupla") || s.contains("double")) return Translations.translatePlain("gui.play.format.doubles");
        if (s.contains("tripla") || s.contains("triple")) return Translations.translatePlain("gui.play.format.triples");
        if (s.contains("monotype")) return Translations.translatePlain("gui.play.format.monotype");
        return raw;
    }

    /**
     * Examples: ("Duplas", "50", "ranked") gives "doubles_ranked", ("Triplas", "100", "casual")
     * gives "triples_100_casual", and "Solo" falls to the default "singles". The mode check
     * ignores case, and ranked ids leave the level out.
     */
    private String generateLadderId(String format, String level, String mode) {
        String base = "singles";
        String sTitle = format.toLowerCase(Locale.ROOT);
        if (sTitle.contains("dupla") || sTitle.contains("double")) base = "doubles";
        else if (sTitle.contains("tripla") || sTitle.contains("triple")) base = "triples";
        else if (sTitle.contains("monotype")) base = "monotype";
        return mode.equalsIgnoreCase("ranked") ? base + "_" + mode : base + "_" + level + "_" + mode;
    }

    @Override
    public void render(class_332 ctx, int mx, int my, float delta, int areaX, int areaY, int areaW, int areaH) {
        // Guards against render being called before onOpen has created the opponent field.
        if (targetPlayerField == null) onOpen();
        // Pending flags are promoted before updatePlayButtons reads the overlay, so a join clicked
        // last frame shows as in-queue in this frame.
        applyPendingQueueState();
        updatePlayButtons();

        boolean isInQ = queueInRanked || queueInCasual;
        partyHoverTooltip = null;
        // Only the x values are zeroed here. mouseClicked relies on the widths instead.
        hx_acc = 0; hx_rej = 0;

        // --- MATEMÁTICA DA CAIXA PRINCIPAL ---
        int buiW = 400;
        int buiH = 340;
        // The panel is centred in the area. For example, areaW 500 gives buiX = areaX + 50.
        // mouseClicked recomputes this from parent fields, which must match the area passed here
        // or clicks miss the drawn controls.
        int buiX = areaX + (areaW - buiW) / 2;
        int buiY = areaY + (areaH - buiH) / 2;

        // The accent is green for ranked, purple for casual and gold for custom. The shifts below
        // unpack its red, green and blue bytes to rebuild it at other alphas.
        int accent = currentTab == PlayTab.RANKED ? ShellScreen.A_GREEN : (currentTab == PlayTab.CASUAL ? ShellScreen.A_PUR : ShellScreen.A_GOLD);

        // --- CAIXA PRINCIPAL ÚNICA ---
        parent.drawPixelRoundedBox(ctx, buiX + 5, buiY + 15, buiW - 10, buiH - 20, ShellScreen.argb(230, 10, 12, 16), accent);
        ctx.method_25294(buiX + 25, buiY + 75, buiX + buiW - 25, buiY + 76, ShellScreen.argb(50, 255, 255, 255));

        // 1. BOTÕES DE CATEGORIA
        int tabW = 300, tabH = 36;
        int tabX = buiX + (buiW - tabW) / 2; int tabY = buiY + 30;
        parent.drawPixelRoundedBox(ctx, tabX, tabY, tabW, tabH, ShellScreen.argb(255, 5, 5, 10), ShellScreen.C_BDR2);
        int singleTabW = tabW / 3;
        // Each tab is 300/3 = 100 px wide, so the custom tab (ordinal 2) highlights at tabX + 200.
        int activeTabX = tabX + (currentTab.ordinal() * singleTabW);
        parent.drawPixelRoundedBox(ctx, activeTabX + 2, tabY + 2, singleTabW - 4, tabH - 4, ShellScreen.argb(80, (accent >> 16)&0xFF, (accent >> 8)&0xFF, accent&0xFF), accent);

        tc(ctx, Translations.translatePlain("gui.play.tab.ranked"), tabX + singleTabW / 2, tabY + 12, currentTab == PlayTab.RANKED ? ShellScreen.T_W : ShellScreen.T_DIM, 0.8f);
        tc(ctx, Translations.translatePlain("gui.play.tab.casual"), tabX + singleTabW + singleTabW / 2, tabY + 12, currentTab == PlayTab.CASUAL ? ShellScreen.T_W : ShellScreen.T_DIM, 0.8f);
        tc(ctx, Translations.translatePlain("gui.play.tab.custom"), tabX + singleTabW * 2 + singleTabW / 2, tabY + 12, currentTab == PlayTab.CUSTOM ? ShellScreen.T_W : ShellScreen.T_DIM, 0.8f);

        // 2. SELETOR DE FORMATO CENTRALIZADO
        int contentY = tabY + (currentTab == PlayTab.CUSTOM ? 50 : 65);
        int boxW = 180;
        int boxH = (currentTab == PlayTab.CUSTOM) ? 55 : 65;
        int boxX = buiX + (buiW - boxW) / 2;

        // The queue population is shown only on tabs that actually queue.
        if (currentTab != PlayTab.CUSTOM) {
            int inQueue = ClientState.getPlayersInQueue();
            tc(ctx, Translations.translatePlain("gui.play.queue.players", inQueue), buiX + buiW/2, contentY - 12, ShellScreen.A_GREEN, 0.7f);
        }

        // The sine swings ±80 around 140, so the border alpha moves between 60 and 220 with a
        // period of about 1.9 s.
        int pulseAlpha = 140 + (int)(Math.sin(System.currentTimeMillis() / 300.0) * 80);
        parent.drawPixelRoundedBox(ctx, boxX, contentY, boxW, boxH, ShellScreen.argb(160, 5, 8, 12), ShellScreen.argb(pulseAlpha, (accent >> 16)&0xFF, (accent >> 8)&0xFF, accent&0xFF));
        drawTechBrackets(ctx, boxX - 2, contentY - 2, boxW + 4, boxH + 4, accent);

        String currentRuleSet = currentTab == PlayTab.RANKED ? rankedFmt : (currentTab == PlayTab.CASUAL ? casualFmt : customFmt);
        String fmtName = translateFormat(currentRuleSet).toUpperCase(Locale.ROOT);

        // Doubles words give the 2v2 label, triples words give 3v3, and every other format,
        // monotype included, is labelled 1v1.
        String sFormat = currentRuleSet.toLowerCase(Locale.ROOT).contains("dupla") || currentRuleSet.toLowerCase(Locale.ROOT).contains("double") ? Translations.translatePlain("gui.play.subformat.2v2") :
                (currentRuleSet.toLowerCase(Locale.ROOT).contains("tripla") || currentRuleSet.toLowerCase(Locale.ROOT).contains("triple") ? Translations.translatePlain("gui.play.subformat.3v3") :
                        Translations.translatePlain("gui.play.subformat.1v1"));

        tc(ctx, "[- " + Translations.translatePlain("gui.play.format.title") + " -]", buiX + buiW / 2, contentY + 8, accent, 0.6f);
        tc(ctx, fmtName, buiX + buiW / 2, contentY + 22, ShellScreen.T_W, 1.2f);
        tc(ctx, sFormat, buiX + buiW / 2, contentY + 38, ShellScreen.T_DIM, 0.7f);

        // The arrows are drawn disabled while in queue. arrowY centres the 28 px arrow on the box:
        // boxH 65 gives an offset of (65 - 28) / 2 = 18.
        drawCyberArrow(ctx, boxX - 40, arrowY(contentY, boxH), 28, "<", !isInQ, mx, my);
        drawCyberArrow(ctx, boxX + boxW + 12, arrowY(contentY, boxH), 28, ">", !isInQ, mx, my);

        // --- LEVEL PICKER ---
        int lvlY = contentY + boxH + 20;
        int cellW = 90;
        // Two 90 px cells and a 10 px gap make 190 px, centred at buiX + (400 - 190) / 2 = buiX +
        // 105.
        int lvlStartX = buiX + (buiW - (cellW * 2 + 10)) / 2;

        String currentLevel = currentTab == PlayTab.CUSTOM ? customLvl : currentTab == PlayTab.RANKED ? "50" : casualLvl;
        drawCyberLevelBtn(ctx, lvlStartX, lvlY, cellW, 30, Translations.translatePlain("gui.play.level.50"), "50".equals(currentLevel), !isInQ, mx, my);
        // The 100 button is never selected or enabled on ranked, even if casual or custom state
        // holds "100".
        drawCyberLevelBtn(ctx, lvlStartX + cellW + 10, lvlY, cellW, 30, Translations.translatePlain("gui.play.level.100"), "100".equals(currentLevel) && currentTab != PlayTab.RANKED, !isInQ && currentTab != PlayTab.RANKED, mx, my);

        // 3. CAMPO OPONENTE (Custom)
        int interactY = lvlY + 45;
        if (currentTab == PlayTab.CUSTOM) {
            int targetWidgetW = 225;
            int customInputW = 145;
            int targetX = buiX + (buiW - targetWidgetW) / 2;
            int targetY = lvlY + 45;

            t(ctx, ">> " + Translations.translatePlain("gui.play.input.opponent"), targetX + 2, targetY - 10, accent, 0.65f);
            // The field is repositioned every frame so it tracks the centred layout. It sits 8 px
            // inside its 145 px backing box.
            targetPlayerField.method_46421(targetX + 8);
            targetPlayerField.method_46419(targetY + 6);
            // The border turns to the accent while method_25370 is true, the same check
            // mouseClicked uses before giving the field focus.
            parent.drawPixelRoundedBox(ctx, targetX, targetY, customInputW, 22, ShellScreen.argb(150, 0, 0, 0), targetPlayerField.method_25370() ? accent : ShellScreen.C_BDR);
            targetPlayerField.method_25394(ctx, mx, my, delta);

            int gX = targetX + 155; int gW = 70;
            boolean gHover = over(mx, my, gX, targetY, gW, 22) && !showGimmickPopup && !showCameraPopup;
            int gBg = gHover ? ShellScreen.argb(100, (accent >> 16)&0xFF, (accent >> 8)&0xFF, accent&0xFF) : ShellScreen.C_BASE;
            // The rules button switches to the accent when any gimmick is disabled, which signals
            // that non-default rules are set.
            int gBd = (allowMega && allowZ && allowDyna && allowTera) ? ShellScreen.C_BDR : accent;

            parent.drawPixelRoundedBox(ctx, gX, targetY, gW, 22, gBg, gBd);
            tc(ctx, Translations.translatePlain("gui.play.button.rules").trim(), gX + gW/2, targetY + 7, (allowMega&&allowZ&&allowDyna&&allowTera)?ShellScreen.T_W:accent, 0.75f);
            interactY = targetY + 40;
        }

        // 4. BOTÃO PRINCIPAL
        ctx.method_25294(buiX + 40, interactY - 12, buiX + buiW - 40, interactY - 11, ShellScreen.argb(40, 255, 255, 255));
        int actBtnW = 220; int actBtnH = 45;
        int actX = buiX + (buiW - actBtnW) / 2;
        int actY = interactY;

        if (isInQ) {
            int alpha = 180 + (int)(Math.sin(System.currentTimeMillis() / 200.0) * 75);
            parent.drawPixelRoundedBox(ctx, actX, actY, actBtnW, actBtnH, ShellScreen.argb(120, 40, 10, 10), ShellScreen.argb(alpha, 255, 50, 50));
            drawTechBrackets(ctx, actX - 2, actY - 2, actBtnW + 4, actBtnH + 4, ShellScreen.A_RED);
            tc(ctx, Translations.translatePlain("gui.play.button.cancel"), actX + actBtnW/2, actY + 12, ShellScreen.T_W, 1.0f);

            // The elapsed time comes from the overlay, whose timer applyPendingQueueState arms.
            // For example, 125 s shows as "02:05".
            int secs = QueueStatusOverlay.getInstance().getElapsedSeconds();
            String durStr = String.format("%02d:%02d", secs / 60, secs % 60);
            tc(ctx, durStr, actX + actBtnW/2, actY + 28, ShellScreen.T_L, 0.8f);
        } else {
            boolean hover = over(mx, my, actX, actY, actBtnW, actBtnH) && !showGimmickPopup && !showCameraPopup;
            // When not hovered, the border is the accent with each channel halved and full alpha.
            int fill = hover ? accent : ShellScreen.argb(255, ((accent>>16)&0xFF)/2, ((accent>>8)&0xFF)/2, (accent&0xFF)/2);
            parent.drawPixelRoundedBox(ctx, actX, actY, actBtnW, actBtnH, ShellScreen.argb(180, 10, 12, 16), fill);
            if (hover) drawTechBrackets(ctx, actX - 2, actY - 2, actBtnW + 4, actBtnH + 4, ShellScreen.T_W);
            tc(ctx, currentTab == PlayTab.CUSTOM ? Translations.translatePlain("gui.play.button.challenge") : Translations.translatePlain("gui.play.button.start"), actX + actBtnW/2, actY + 16, hover ? ShellScreen.T_W : ShellScreen.T_L, 1.2f);
        }

        // 5. PREVIEW DA PARTY
        int partyY = actY + 60;
        int partyX = buiX + (buiW - 320) / 2;

        parent.drawPixelRoundedBox(ctx, partyX - 5, partyY - 5, 330, 55, ShellScreen.argb(80, 5, 5, 8), ShellScreen.argb(100, (accent>>16)&0xFF, (accent>>8)&0xFF, accent&0xFF));
        partyHoverTooltip = partyRenderer.render(ctx, textRenderer, partyX, partyY, 320, 45, mx, my, delta);

        if (partyHoverTooltip != null && !showGimmickPopup && !showCameraPopup) {
            this.partyHoverX = mx; this.partyHoverY = my;
            // This assumes 53 px slots: an offset of 110 gives slot 2. Java division truncates
            // toward zero, so offsets from -52 to -1 also give 0, and only the size check below
            // rejects slots past the end.
            int slotHovered = (mx - partyX) / 53;
            List<Pokemon> team = ClientState.getPartyPreview();
            // If the slot is out of range or empty, the renderer's own tooltip is kept and drawn.
            if (slotHovered >= 0 && slotHovered < team.size()) {
                Pokemon p = team.get(slotHovered);
                if (p != null) {
                    List<class_2561> tips = new ArrayList<>();

                    // The nickname is used when set, otherwise the species' translated name.
                    tips.add(class_2561.method_43470(p.getNickname() != null ? p.getNickname().getString() : p.getSpecies().getTranslatedName().getString()).method_27695(class_124.field_1068, class_124.field_1067));

                    class_1799 heldItem = p.heldItem();
                    // An empty or null held item gives the "none" line instead of an item name.
                    if (heldItem != null && !heldItem.method_7960()) tips.add(class_2561.method_43470(Translations.translatePlain("gui.play.tooltip.item")).method_27692(class_124.field_1080).method_10852(class_2561.method_43470(heldItem.method_7964().getString()).method_27692(class_124.field_1065)));
                    else tips.add(class_2561.method_43470(Translations.translatePlain("gui.play.tooltip.item.none")).method_27692(class_124.field_1080));

                    Object abObj = p.getAbility().getDisplayName();
                    // The display name is used directly when it is already a component. Otherwise
                    // its String.valueOf form is turned into one.
                    class_2561 abilityName = (abObj instanceof class_2561) ? (class_2561) abObj : class_2561.method_43471(String.valueOf(abObj));
                    tips.add(class_2561.method_43470(Translations.translatePlain("gui.play.tooltip.ability")).method_27692(class_124.field_1080).method_10852(class_2561.method_43473().method_10852(abilityName).method_27692(class_124.field_1075)));

                    Object natObj = p.getNature().getDisplayName();
                    class_2561 natureName = (natObj instanceof class_2561) ? (class_2561) natObj : class_2561.method_43471(String.valueOf(natObj));
                    Stat inc = p.getNature().getIncreasedStat();
                    Stat dec = p.getNature().getDecreasedStat();

                    class_5250 natLine = class_2561.method_43470(Translations.translatePlain("gui.play.tooltip.nature")).method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43473().method_10852(natureName).method_27692(class_124.field_1068));

                    // The +stat/-stat suffix is added only when both stats exist and differ, so
                    // natures where they are the same or missing show the name alone.
                    if (inc != null && dec != null && inc != dec) {
                        String incStr = getStatTranslation(String.valueOf(inc));
                        String decStr = getStatTranslation(String.valueOf(dec));
                        natLine.method_10852(class_2561.method_43470(" (+").method_27692(class_124.field_1080))
                                .method_10852(class_2561.method_43470(incStr).method_27692(class_124.field_1060))
                                .method_10852(class_2561.method_43470(" / -").method_27692(class_124.field_1080))
                                .method_10852(class_2561.method_43470(decStr).method_27692(class_124.field_1061))
                                .method_10852(class_2561.method_43470(")").method_27692(class_124.field_1080));
                    }
                    tips.add(natLine);

                    tips.add(class_2561.method_43470(Translations.translatePlain("gui.play.tooltip.moves")).method_27692(class_124.field_1080));
                    // One line is added per move in the move set, in move-set order.
                    p.getMoveSet().getMoves().forEach(move -> tips.add(class_2561.method_43470("- " + move.getDisplayName().getString()).method_27692(class_124.field_1060)));

                    // The detailed list replaces the renderer's tooltip, and the stored mouse
                    // position places it.
                    partyHoverTooltip = tips;
                }
            }
            parent.drawCustomTooltip(ctx, partyHoverTooltip, this.partyHoverX, this.partyHoverY);
        }

        // --- UX FEEDBACK SYSTEM ---
        int toastMsgY = areaY + areaH - 30;
        String activeToastMsg = null;
        long activeToastMs = 0;

        // Feedback de duelo recente tem prioridade sobre a validação da aba.
        if (ClientState.duelFeedbackMsg != null && ClientState.duelFeedbackMs > 0 && (System.currentTimeMillis() - ClientState.duelFeedbackMs < VALIDATION_ERROR_TIMEOUT_MS)) {
            activeToastMsg = ClientState.duelFeedbackMsg;
            activeToastMs = ClientState.duelFeedbackMs;
        } else if (currentTab == PlayTab.RANKED) {
            activeToastMsg = rankedValidationMsg;
            activeToastMs = rankedValidationMs;
        } else if (currentTab == PlayTab.CASUAL) {
            activeToastMsg = casualValidationMsg;
            activeToastMs = casualValidationMs;
        }

        // Toasts are hidden under the popups so they do not draw over them at the raised depth.
        if (activeToastMsg != null && activeToastMs > 0 && !showGimmickPopup && !showCameraPopup) {
            drawValidationToast(ctx, buiX + 10, toastMsgY - 20, buiW - 20, activeToastMsg, activeToastMs);
        }

        // 6. BOTÃO DE CÂMERA (CANTO INFERIOR DIREITO)
        int btnW = 90; int btnH = 22;
        int btnX = areaX + areaW - btnW - 10;
        int btnY = areaY + areaH - btnH - 10;
        // Hover is also off while an invite is pending, because mouseClicked consumes every click
        // in that state.
        boolean hovBtn = over(mx, my, btnX, btnY, btnW, btnH) && !showGimmickPopup && !showCameraPopup && ClientState.pendingDuelInviter == null;

        parent.drawPixelRoundedBox(ctx, btnX, btnY, btnW, btnH, hovBtn ? ShellScreen.C_CARD2 : ShellScreen.C_CARD, ShellScreen.C_BDR);
        tc(ctx, Translations.translatePlain("gui.play.camera.button"), btnX + btnW/2, btnY + 7, ShellScreen.T_L, 0.8f);

        // --- POPUPS ---
        if (ClientState.pendingDuelInviter != null) {
            if (System.currentTimeMillis() > ClientState.pendingDuelTimeoutMs) {
                ClientState.pendingDuelInviter = null;
            } else {
                drawDuelInvitePopup(ctx, mx, my, areaX, areaY, areaW, areaH);
            }
        }

        // These popups are skipped while an invite is shown, but their flags stay set, so they
        // reappear once the invite is answered or expires.
        if (showGimmickPopup && ClientState.pendingDuelInviter == null) drawGimmickPopup(ctx, mx, my, areaX, areaY, areaW, areaH);
        if (showCameraPopup && ClientState.pendingDuelInviter == null)  drawCameraPopup(ctx, mx, my, areaX, areaY, areaW, areaH);
    }

    /**
     * Draws two 6 px long, 2 px thick bars at each corner, eight fills in all, forming L-shaped
     * brackets around the rectangle.
     */
    private void drawTechBrackets(class_332 ctx, int x, int y, int w, int h, int c) {
        int len = 6; int thick = 2;
        ctx.method_25294(x, y, x + len, y + thick, c);
        ctx.method_25294(x, y, x + thick, y + len, c);
        ctx.method_25294(x + w - len, y, x + w, y + thick, c);
        ctx.method_25294(x + w - thick, y, x + w, y + len, c);
        ctx.method_25294(x, y + h - thick, x + len, y + h, c);
        ctx.method_25294(x, y + h - len, x + thick, y + h, c);
        ctx.method_25294(x + w - len, y + h - thick, x + w, y + h, c);
        ctx.method_25294(x + w - thick, y + h - len, x + w, y + h, c);
    }

    private void drawCameraPopup(class_332 ctx, int mx, int my, int areaX, int areaY, int areaW, int areaH) {
        // The matrix is pushed and moved 400 along z so the dimmer and popup draw above the page.
        // The matching pop is at the end.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, 0, 400f);
        ctx.method_25294(areaX, areaY, areaX + areaW, areaY + areaH, ShellScreen.argb(200, 0,0,0));

        int w = 200, h = 150;
        int x = areaX + (areaW - w) / 2;
        int y = areaY + (areaH - h) / 2;
        parent.drawPixelRoundedBox(ctx, x, y, w, h, ShellScreen.C_BASE, ShellScreen.A_GREEN);
        parent.drawTopRoundedBox(ctx, x, y, w, 30, ShellScreen.argb(255, 20, 80, 60), ShellScreen.A_GREEN);
        tc(ctx, Translations.translatePlain("gui.play.camera.title"), x + w/2, y + 10, ShellScreen.T_W, 1.0f);

        // Row positions and widths must match the camera branch of mouseClicked. The toggles
        // change ClientState at once, and the save button only closes the popup.
        int rowY = y + 50;
        drawToggle(ctx, Translations.translatePlain("gui.play.camera.cinematic"), ClientState.cinematicEnabled, x + 20, rowY, w - 40, mx, my);

        rowY += 30;
        boolean hov = over(mx, my, x + 20, rowY, w - 40, 22);
        parent.drawPixelRoundedBox(ctx, x + 20, rowY, w - 40, 22, hov ? ShellScreen.C_CARD2 : ShellScreen.C_CARD, ShellScreen.C_BDR);
        // A style of 0 is labelled orbit, and any other value is labelled focus.
        String styleName = ClientState.cameraStyle == 0 ? Translations.translatePlain("gui.play.camera.style.orbit") : Translations.translatePlain("gui.play.camera.style.focus");
        tc(ctx, Translations.translatePlain("gui.play.camera.style_prefix") + " " + styleName, x + w/2, rowY + 7, ShellScreen.T_L, 0.9f);

        int saveY = y + h - 35;
        int saveW = 80;
        boolean hovSave = over(mx, my, x + (w - saveW)/2, saveY, saveW, 25);
        parent.drawPixelRoundedBox(ctx, x + (w - saveW)/2, saveY, saveW, 25, hovSave ? ShellScreen.A_GREEN : ShellScreen.argb(255, 40, 150, 60), ShellScreen.C_BDR);
        tc(ctx, Translations.translatePlain("gui.play.camera.save"), x + (w - saveW)/2 + saveW/2, saveY + 8, ShellScreen.T_W, 0.9f);
        ctx.method_51448().method_22909();
    }

    private void drawGimmickPopup(class_332 ctx, int mx, int my, int areaX, int areaY, int areaW, int areaH) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, 0, 400f);
        ctx.method_25294(areaX, areaY, areaX + areaW, areaY + areaH, ShellScreen.argb(200, 0,0,0));

        int w = 240, h = 220;
        int x = areaX + (areaW - w) / 2;
        int y = areaY + (areaH - h) / 2;
        parent.drawPixelRoundedBox(ctx, x, y, w, h, ShellScreen.C_BASE, ShellScreen.A_PUR);
        parent.drawTopRoundedBox(ctx, x, y, w, 30, ShellScreen.argb(255, 60, 20, 180), ShellScreen.A_PUR);
        tc(ctx, Translations.translatePlain("gui.play.gimmick.title"), x + w/2, y + 10, ShellScreen.T_W, 1.0f);

        // The four toggles sit 30 px apart starting at y + 50, with a 100 px save button.
        // mouseClicked's gimmick branch repeats these numbers.
        int rowY = y + 50;
        drawToggle(ctx, Translations.translatePlain("gui.play.gimmick.mega"), allowMega, x + 20, rowY, w - 40, mx, my);
        drawToggle(ctx, Translations.translatePlain("gui.play.gimmick.zmove"), allowZ, x + 20, rowY + 30, w - 40, mx, my);
        drawToggle(ctx, Translations.translatePlain("gui.play.gimmick.dynamax"), allowDyna, x + 20, rowY + 60, w - 40, mx, my);
        drawToggle(ctx, Translations.translatePlain("gui.play.gimmick.terastal"), allowTera, x + 20, rowY + 90, w - 40, mx, my);

        int saveY = y + h - 35;
        int saveW = 100;
        boolean hovSave = over(mx, my, x + (w - saveW)/2, saveY, saveW, 25);
        parent.drawPixelRoundedBox(ctx, x + (w - saveW)/2, saveY, saveW, 25, hovSave ? ShellScreen.A_GREEN : ShellScreen.argb(255, 40, 150, 60), ShellScreen.C_BDR);
        tc(ctx, Translations.translatePlain("gui.play.gimmick.save"), x + (w - saveW)/2 + saveW/2, saveY + 8, ShellScreen.T_W, 0.9f);
        ctx.method_51448().method_22909();
    }

    /**
     * Each toggle is a 22 px high row whose whole width is clickable, with a 40×16 green "on" or
     * red "off" pill at the right.
     */
    private void drawToggle(class_332 ctx, String label, boolean val, int x, int y, int w, int mx, int my) {
        boolean hov = over(mx, my, x, y, w, 22);
        parent.drawPixelRoundedBox(ctx, x, y, w, 22, hov ? ShellScreen.C_CARD2 : ShellScreen.C_CARD, ShellScreen.C_BDR);
        t(ctx, label, x + 10, y + 7, ShellScreen.T_L, 0.9f);
        int tW = 40; int tX = x + w - tW - 5; int tY = y + 3;
        int c = val ? ShellScreen.A_GREEN : ShellScreen.A_RED;
        parent.drawPixelRoundedBox(ctx, tX, tY, tW, 16, ShellScreen.argb(80, (c>>16)&0xFF, (c>>8)&0xFF, c&0xFF), c);
        tc(ctx, val ? Translations.translatePlain("gui.play.gimmick.on") : Translations.translatePlain("gui.play.gimmick.off"), tX + tW/2, tY + 4, c, 0.8f);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Any typed character ends a TAB cycle, so the next TAB re-filters using the new text.
        resetAutocomplete();
        // Characters are swallowed while a popup or invite is showing.
        if (showGimmickPopup || showCameraPopup || ClientState.pendingDuelInviter != null) return true;
        // Characters reach the opponent field only on the custom tab and while method_20315 is
        // true. Otherwise they go to the shell.
        if (currentTab == PlayTab.CUSTOM && targetPlayerField != null && targetPlayerField.method_20315()) {
            return targetPlayerField.method_25400(c, modifiers);
        }
        return super.charTyped(c, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While a popup is open only Escape does anything, closing it, and every key is consumed
        // so none reach the page or shell.
        if (showGimmickPopup) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                showGimmickPopup = false;
                playClick();
            }
            return true;
        }
        if (showCameraPopup) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                showCameraPopup = false;
                playClick();
            }
            return true;
        }
        // A pending invite consumes every key, so it can only be dismissed with the accept and
        // decline buttons or by timing out.
        if (ClientState.pendingDuelInviter != null) return true;

        if (currentTab == PlayTab.CUSTOM && targetPlayerField != null && targetPlayerField.method_20315()) {
            // Escape only drops the field's focus and is consumed, so it does not reach the shell.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { targetPlayerField.method_25365(false); return true; }
            if (keyCode == GLFW.GLFW_KEY_TAB) { handleAutocomplete(); return true; }
            // Shift keys do not reset the TAB cycle, so holding Shift while tabbing keeps it
            // going.
            if (keyCode != GLFW.GLFW_KEY_LEFT_SHIFT && keyCode != GLFW.GLFW_KEY_RIGHT_SHIFT) resetAutocomplete();
            if (targetPlayerField.method_25404(keyCode, scanCode, modifiers)) return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Any click ends a TAB cycle. Only the left button (0) is handled.
        resetAutocomplete();
        if (button != 0) return false;

        if (ClientState.pendingDuelInviter != null) {
            if (hw_acc > 0 && over(mx, my, hx_acc, hy_acc, hw_acc, hh_acc)) {
                playClick();
                // The reply carries the inviter and ladder id from ClientState. The invite is
                // cleared locally right after sending.
                ClientPlayNetworking.send(new RespondDuelInvitePacket(ClientState.pendingDuelInviter, true, ClientState.pendingDuelLadderId));
                ClientState.pendingDuelInviter = null;
                return true;
            }
            if (hw_rej > 0 && over(mx, my, hx_rej, hy_rej, hw_rej, hh_rej)) {
                playClick();
                ClientPlayNetworking.send(new RespondDuelInvitePacket(ClientState.pendingDuelInviter, false, ClientState.pendingDuelLadderId));
                ClientState.pendingDuelInviter = null;
                return true;
            }
            // Clicks outside the two buttons are consumed so nothing behind the invite reacts.
            return true;
        }

        if (showGimmickPopup) {
            int w = 240, h = 220;
            // The area is rebuilt from parent fields because mouseClicked gets no area. It must
            // match the one render is drawn into.
            int areaX = parent.gL + 10; int areaY = parent.gT + 20;
            int areaW = parent.W - 20; int areaH = parent.H - 20 - 45;
            int x = areaX + (areaW - w) / 2; int y = areaY + (areaH - h) / 2;

            int rowY = y + 50;
            // Each toggle flips at once. The save button below only closes the popup, and any
            // other click is swallowed.
            if (over(mx, my, x + 20, rowY, w - 40, 22)) { playClick(); allowMega = !allowMega; return true; }
            if (over(mx, my, x + 20, rowY + 30, w - 40, 22)) { playClick(); allowZ = !allowZ; return true; }
            if (over(mx, my, x + 20, rowY + 60, w - 40, 22)) { playClick(); allowDyna = !allowDyna; return true; }
            if (over(mx, my, x + 20, rowY + 90, w - 40, 22)) { playClick(); allowTera = !allowTera; return true; }

            int saveW = 100; int saveY = y + h - 35;
            if (over(mx, my, x + (w - saveW)/2, saveY, saveW, 25)) { playClick(); showGimmickPopup = false; return true; }
            return true;
        }

        if (showCameraPopup) {
            int w = 200, h = 150;
            int areaX = parent.gL + 10; int areaY = parent.gT + 20;
            int areaW = parent.W - 20; int areaH = parent.H - 20 - 45;
            int x = areaX + (areaW - w) / 2; int y = areaY + (areaH - h) / 2;

            int rowY = y + 50;
            if (over(mx, my, x + 20, rowY, w - 40, 22)) { playClick(); ClientState.cinematicEnabled = !ClientState.cinematicEnabled; return true; }
            // Flips cameraStyle between 0 and 1, which is the orbit and focus pair shown in the
            // popup.
            if (over(mx, my, x + 20, rowY + 30, w - 40, 22)) { playClick(); ClientState.cameraStyle = ClientState.cameraStyle == 0 ? 1 : 0; return true; }

            int saveW = 80; int saveY = y + h - 35;
            if (over(mx, my, x + (w - saveW)/2, saveY, saveW, 25)) { playClick(); showCameraPopup = false; return true; }
            return true;
        }

        boolean isInQ = queueInRanked || queueInCasual;
        int areaX = parent.gL + 10; int areaY = parent.gT + 20;
        int areaW = parent.W - 20; int areaH = parent.H - 20 - 45;

        int btnW = 90; int btnH = 22;
        int btnX = areaX + areaW - btnW - 10; int btnY = areaY + areaH - btnH - 10;
        // The camera button stays clickable while queued. It also drops the field's focus so
        // typing does not go on behind the popup.
        if (over(mx, my, btnX, btnY, btnW, btnH)) {
            playClick(); showCameraPopup = true;
            if (targetPlayerField != null) targetPlayerField.method_25365(false);
            return true;
        }

        int buiW = 400; int buiH = 340;
        int buiX = areaX + (areaW - buiW) / 2; int buiY = areaY + (areaH - buiH) / 2;

        int tabW = 300;
        int tabH = 36;
        int tabX = buiX + (buiW - tabW) / 2;
        int tabY = buiY + 30;
        int singleTabW = tabW / 3;

        // Tabs, arrows, levels and custom inputs react only when not queued, matching their
        // disabled look in render.
        if (!isInQ) {
            if (over(mx, my, tabX, tabY, singleTabW, tabH)) { playClick(); currentTab = PlayTab.RANKED; return true; }
            if (over(mx, my, tabX + singleTabW, tabY, singleTabW, tabH)) { playClick(); currentTab = PlayTab.CASUAL; return true; }
            if (over(mx, my, tabX + singleTabW * 2, tabY, singleTabW, tabH)) { playClick(); currentTab = PlayTab.CUSTOM; return true; }

            int contentY = tabY + (currentTab == PlayTab.CUSTOM ? 50 : 65);
            int boxW = 180; int boxH = (currentTab == PlayTab.CUSTOM) ? 55 : 65;
            int boxX = buiX + (buiW - boxW) / 2;

            int arY = arrowY(contentY, boxH);
            if (over(mx, my, boxX - 40, arY, 28, 28)) { playClick(); cycleFormat(-1); return true; }
            if (over(mx, my, boxX + boxW + 12, arY, 28, 28)) { playClick(); cycleFormat(1); return true; }

            int lvlY = contentY + boxH + 20; int cellW = 90; int lvlStartX = buiX + (buiW - (cellW * 2 + 10)) / 2;

            // The 50 cell changes nothing on ranked, whose level is fixed, but the click is still
            // consumed with a sound.
            if (over(mx, my, lvlStartX, lvlY, cellW, 30)) { playClick(); if (currentTab == PlayTab.CUSTOM) customLvl = "50"; else if (currentTab == PlayTab.CASUAL) casualLvl = "50"; return true; }
            if (currentTab != PlayTab.RANKED && over(mx, my, lvlStartX + cellW + 10, lvlY, cellW, 30)) { playClick(); if (currentTab == PlayTab.CUSTOM) customLvl = "100"; else casualLvl = "100"; return true; }

            if (currentTab == PlayTab.CUSTOM) {
                int targetWidgetW = 225;
                int customInputW = 145;
                int targetX = buiX + (buiW - targetWidgetW) / 2;
                int targetY = lvlY + 45;

                int gX = targetX + 155; int gW = 70;
                // Opening the rules popup also drops the field's focus so keys reach the popup.
                if (over(mx, my, gX, targetY, gW, 22)) { playClick(); showGimmickPopup = true; targetPlayerField.method_25365(false); return true; }

                // A click inside the input box focuses the field, playing a sound only if it was
                // not already focused. Any other click here drops focus and then still falls
                // through to the main-button test.
                if (over(mx, my, targetX, targetY, customInputW, 22)) {
                    if (!targetPlayerField.method_25370()) playClick();
                    targetPlayerField.method_25365(true);
                } else {
                    targetPlayerField.method_25365(false);
                }
            }
        }

        // The layout is recomputed because the values above are scoped to the not-queued block.
        // The offset is lvlY + 85 with the custom row and lvlY + 45 without it, as in render.
        int contentY = tabY + (currentTab == PlayTab.CUSTOM ? 50 : 65);
        int boxH = (currentTab == PlayTab.CUSTOM) ? 55 : 65;
        int lvlY = contentY + boxH + 20;
        int interactY = currentTab == PlayTab.CUSTOM ? lvlY + 45 + 40 : lvlY + 45;
        int actBtnW = 220; int actBtnH = 45;
        int actX = buiX + (buiW - actBtnW) / 2; int actY = interactY;
        if (over(mx, my, actX, actY, actBtnW, actBtnH)) {
            playClick();
            if (isInQ) {
                // The cancel is recorded for the next render to apply, and the packet is sent
                // immediately.
                pendingCancelQueue = true;
                ClientPlayNetworking.send(new CancelQueuePacket());
            } else {
                startQueue();
            }
            return true;
        }

        return false;
    }

    private void drawDuelInvitePopup(class_332 ctx, int mx, int my, int areaX, int areaY, int areaW, int areaH) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, 0, 400f);
        ctx.method_25294(areaX, areaY, areaX + areaW, areaY + areaH, ShellScreen.argb(200, 0,0,0));

        int w = 280, h = 140;
        int x = areaX + (areaW - w) / 2;
        int y = areaY + (areaH - h) / 2;

        parent.drawPixelRoundedBox(ctx, x, y, w, h, ShellScreen.C_BASE, ShellScreen.A_GOLD);
        parent.drawTopRoundedBox(ctx, x, y, w, 30, ShellScreen.argb(255, 60, 180, 255), ShellScreen.A_GOLD);
        tc(ctx, Translations.translatePlain("gui.play.duel.title"), x + w/2, y + 10, ShellScreen.T_W, 1.1f);

        // The inviter name is passed as an argument to the translated description.
        String msg = Translations.translatePlain("gui.play.duel.desc", ClientState.pendingDuelInviter);
        tc(ctx, msg, x + w/2, y + 50, ShellScreen.T_W, 0.9f);

        // The time left is clamped at 0 and floor-divided to whole seconds, so 9999 ms shows as 9.
        long diff = Math.max(0, ClientState.pendingDuelTimeoutMs - System.currentTimeMillis());
        long secs = diff / 1000;
        tc(ctx, Translations.translatePlain("gui.play.duel.expire", secs), x + w/2, y + 70, ShellScreen.T_DIM, 0.7f);

        int btnW = 100, btnH = 25;
        int btnY = y + 95;

        // Storing the button rectangles lets mouseClicked hit-test exactly what was drawn, without
        // repeating this arithmetic.
        hx_acc = x + 25; hy_acc = btnY; hw_acc = btnW; hh_acc = btnH;
        boolean hovA = over(mx, my, hx_acc, hy_acc, hw_acc, hh_acc);
        parent.drawPixelRoundedBox(ctx, hx_acc, hy_acc, hw_acc, hh_acc, hovA ? ShellScreen.A_GREEN : ShellScreen.argb(255, 40, 150, 60), ShellScreen.C_BDR);
        tc(ctx, Translations.translatePlain("gui.play.duel.accept"), hx_acc + btnW/2, hy_acc + 8, ShellScreen.T_W, 0.9f);

        hx_rej = x + w - btnW - 25; hy_rej = btnY; hw_rej = btnW; hh_rej = btnH;
        boolean hovR = over(mx, my, hx_rej, hy_rej, hw_rej, hh_rej);
        parent.drawPixelRoundedBox(ctx, hx_rej, hy_rej, hw_rej, hh_rej, hovR ? ShellScreen.A_RED : ShellScreen.argb(255, 150, 40, 40), ShellScreen.C_BDR);
        tc(ctx, Translations.translatePlain("gui.play.duel.decline"), hx_rej + btnW/2, hy_rej + 8, ShellScreen.T_W, 0.9f);

        ctx.method_51448().method_22909();
    }

    /**
     * Returns null when the party may queue. Null slots are not counted, an empty party gives the
     * size error, and a party whose members are all fainted gives the fainted error.
     */
    private String validateBasicParty() {
        List<Pokemon> party = ClientState.getPartyPreview();
        long count = party.stream().filter(p -> p != null).count();
        if (count == 0) return Translations.translatePlain("gui.play.error.party_size", count);
        if (!party.stream().anyMatch(p -> p != null && !p.isFainted())) return Translations.translatePlain("gui.play.error.fainted");
        return null;
    }

    private void startQueue() {
        String ladderId;

        if (currentTab == PlayTab.CUSTOM) {
            // The name is trimmed, and a blank one is rejected before any ladder id or party
            // check.
            String opponent = targetPlayerField.method_1882().trim();
            if (opponent.isEmpty()) { showQueueValidationMsg(Translations.translatePlain("gui.play.error.no_nick")); return; }
            ladderId = generateLadderId(customFmt, customLvl, "casual");
            // Suffixes are added in the fixed order mega, z, dynamax, tera. For example, Monotype
            // at level 50 with mega and tera off gives "monotype_50_casual_nomega_notera".
            if (!allowMega) ladderId += "_nomega"; if (!allowZ) ladderId += "_noz";
            if (!allowDyna) ladderId += "_nodyna"; if (!allowTera) ladderId += "_notera";

            String err = validateBasicParty();
            if (err != null) { showQueueValidationMsg(err); return; }

            // Once the invite is sent, the field is emptied and unfocused. No queue state changes
            // for custom duels.
            ClientPlayNetworking.send(new SendDuelInvitePacket(opponent, ladderId));
            targetPlayerField.method_1852(""); targetPlayerField.method_25365(false);
            return;
        }

        if (currentTab == PlayTab.RANKED) ladderId = generateLadderId(rankedFmt, "50", "ranked");
        else ladderId = generateLadderId(casualFmt, casualLvl, "casual");

        String err = validateBasicParty();
        if (err != null) { showQueueValidationMsg(err); return; }

        // The tab's old message and any earlier rejection are cleared, and cancelQueueSent is
        // reset so the overlay can drive state again. The pending flag is set just before the
        // packet goes out.
        if (currentTab == PlayTab.RANKED) { rankedValidationMsg = null; cancelQueueSent = false; ClientState.clearQueueRejection(); pendingQueueJoinRanked = true;  ClientPlayNetworking.send(new JoinQueuePacket(ladderId, false)); }
        else if (currentTab == PlayTab.CASUAL) { casualValidationMsg  = null; cancelQueueSent = false; ClientState.clearQueueRejection(); pendingQueueJoinCasual = true;  ClientPlayNetworking.send(new JoinQueuePacket(ladderId, false)); }
    }

    private void showQueueValidationMsg(String msg) {
        // Null or blank messages are ignored. Angle-bracket tags are stripped, so "<red>Bad
        // team</red>" becomes "Bad team".
        String s = msg == null ? "" : msg.trim(); if (s.isBlank()) return;
        s = s.replaceAll("<[^>]+>", "");
        // Ranked and casual each keep their own toast. The custom tab writes into ClientState's
        // shared duel feedback.
        if (currentTab == PlayTab.RANKED) { rankedValidationMsg = s; rankedValidationMs = System.currentTimeMillis(); }
        else if (currentTab == PlayTab.CASUAL) { casualValidationMsg = s; casualValidationMs = System.currentTimeMillis(); }
        else { ClientState.duelFeedbackMsg = s; ClientState.duelFeedbackMs = System.currentTimeMillis(); }
    }

    private void cycleFormat(int step) {
        // Ranked cycles through three formats without Monotype. A current value not in the list
        // counts as index 0.
        List<String> formats = currentTab == PlayTab.RANKED ? List.of("Solo", "Duplas", "Triplas") : List.of("Solo", "Duplas", "Triplas", "Monotype");
        String cur = currentTab == PlayTab.RANKED ? rankedFmt : (currentTab == PlayTab.CASUAL ? casualFmt : customFmt);
        int i = formats.indexOf(cur); if (i == -1) i = 0;
        // Adding formats.size() keeps the index non-negative when stepping back, e.g. i=0, step=-1,
        // size 3 gives (0-1+3)%3 = 2.
        int next = (i + step + formats.size()) % formats.size();
        if (currentTab == PlayTab.RANKED) rankedFmt = formats.get(next);
        else if (currentTab == PlayTab.CASUAL) casualFmt = formats.get(next);
        else customFmt = formats.get(next);
    }

    private String getStatTranslation(String internalName) {
        // Order matters: plain attack and defence exclude "special", so "special_defence" skips
        // the defence check and reaches the special-defence check. Both British and American
        // spellings match. A name that matches nothing is returned unchanged.
        String stat = internalName.toLowerCase(Locale.ROOT);
        if (stat.contains("attack") && !stat.contains("special")) return Translations.translatePlain("gui.play.stat.atk");
        if ((stat.contains("defence") || stat.contains("defense")) && !stat.contains("special")) return Translations.translatePlain("gui.play.stat.def");
        if (stat.contains("special_attack")) return Translations.translatePlain("gui.play.stat.spatk");
        if (stat.contains("special_defence") || stat.contains("special_defense")) return Translations.translatePlain("gui.play.stat.spdef");
        if (stat.contains("speed")) return Translations.translatePlain("gui.play.stat.speed");
        if (stat.contains("hp") || stat.contains("health")) return Translations.translatePlain("gui.play.stat.hp");
        return internalName;
    }

    /**
     * Handles at most one transition per call, and a pending cancel wins over any pending join.
     * Promotion sets queue state optimistically before the server shows the overlay.
     */
    private void applyPendingQueueState() {
        QueueStatusOverlay overlay = QueueStatusOverlay.getInstance();
        if (pendingCancelQueue) {
            // Cancelling clears every pending flag and the timeout, hides the overlay and sets
            // cancelQueueSent. updatePlayButtons clears that flag again unless the overlay is
            // visible.
            pendingCancelQueue = false; pendingQueueJoinRanked = false; pendingQueueJoinCasual = false; pendingQueueStartMs = 0L; cancelQueueSent  = true;
            overlay.setVisible(false); queueInRanked = false; queueInCasual = false;
            return;
        }
        // The !queueInRanked test stops the start time from resetting every frame while the join
        // is still pending.
        if (pendingQueueJoinRanked && !queueInRanked) {
            queueInRanked = true; queueInCasual = false; pendingQueueStartMs = System.currentTimeMillis();
            ClientState.clearQueueRejection(); overlay.armElapsedTimer();
            return;
        }
        if (pendingQueueJoinCasual && !queueInCasual) {
            queueInCasual = true; queueInRanked = false; pendingQueueStartMs = System.currentTimeMillis();
            ClientState.clearQueueRejection(); overlay.armElapsedTimer();
        }
    }

    /**
     * Checks in priority order: match found or rejection, then overlay visible, then pending join,
     * then idle. Each branch returns so only one applies per frame.
     */
    private void updatePlayButtons() {
        QueueStatusOverlay overlay   = QueueStatusOverlay.getInstance();
        boolean            overlayNow = overlay.isVisible();

        // consumeQueueRejection runs only when no match was found and the overlay is hidden,
        // because of short-circuiting. A rejection that arrives while the overlay shows is left
        // for a later frame.
        if (ClientState.consumeMatchFound() || (!overlayNow && ClientState.consumeQueueRejection())) {
            pendingQueueJoinRanked = false; pendingQueueJoinCasual = false; pendingQueueStartMs = 0L;
            cancelQueueSent = false; overlay.setVisible(false); queueInRanked = false; queueInCasual = false;
            return;
        }
        // A visible overlay confirms the queue, so pending flags are dropped and the queue type is
        // taken from it, unless a cancel was just sent.
        if (overlayNow) {
            pendingQueueJoinRanked = false; pendingQueueJoinCasual = false; pendingQueueStartMs = 0L;
            if (!cancelQueueSent) { queueInRanked = overlay.isRankedQueue(); queueInCasual = !queueInRanked; }
            return;
        }
        if (pendingQueueJoinRanked || pendingQueueJoinCasual) {
            // The timeout counts from promotion. With pendingQueueStartMs still 0 the pending
            // flags are kept without any deadline.
            if (pendingQueueStartMs > 0 && System.currentTimeMillis() - pendingQueueStartMs > PENDING_QUEUE_TIMEOUT_MS) {
                pendingQueueJoinRanked = false; pendingQueueJoinCasual = false;
                pendingQueueStartMs = 0L; queueInRanked = false; queueInCasual = false;
            }
            return;
        }
        // No overlay and nothing pending means not queued, which also clears the post-cancel
        // guard.
        cancelQueueSent = false; queueInRanked = false; queueInCasual = false;
    }

    /**
     * Half-open on both axes: x = 10, w = 20 covers 10 up to 29.999, so adjacent cells never both
     * match.
     */
    private boolean over(double mx, double my, int x, int y, int w, int h) { return mx >= x && mx < x + w && my >= y && my < y + h; }

    private int arrowY(int rowY, int boxH) { return rowY + (boxH - 28) / 2; }

    /**
     * Hover highlighting requires the enabled flag, so disabled arrows never light up. Clicks are
     * gated separately in mouseClicked.
     */
    private void drawCyberArrow(class_332 ctx, int x, int y, int size, String arrow, boolean enabled, int mx, int my) {
        boolean hov = enabled && over(mx, my, x, y, size, size);
        parent.drawPixelRoundedBox(ctx, x, y, size, size, hov ? ShellScreen.argb(100, 0, 220, 255) : ShellScreen.argb(255, 20, 20, 30), hov ? ShellScreen.T_W : ShellScreen.C_BDR);
        tc(ctx, arrow, x + size / 2, y + size / 2 - 4, enabled ? ShellScreen.T_W : ShellScreen.T_MUT, 1.1f);
    }

    private void drawCyberLevelBtn(class_332 ctx, int x, int y, int w, int h, String lbl, boolean on, boolean enabled, int mx, int my) {
        boolean hov = enabled && over(mx, my, x, y, w, h);
        // The selected state takes priority over hover for both fill and border, and disabled
        // buttons get muted text.
        int bg = on ? ShellScreen.argb(150, 0, 180, 255) : (hov ? ShellScreen.argb(60, 0, 100, 150) : ShellScreen.argb(255, 25, 25, 40));
        int bd = on ? ShellScreen.A_PUR : (hov ? ShellScreen.C_BDR2 : ShellScreen.C_BDR);
        parent.drawPixelRoundedBox(ctx, x, y, w, h, bg, bd);
        tc(ctx, lbl, x + w/2, y + h/2 - 4, !enabled ? ShellScreen.T_MUT : (on ? ShellScreen.T_W : ShellScreen.T_L), 0.9f);
    }

    private void drawValidationToast(class_332 ctx, int x, int y, int w, String msg, long startMs) {
        // Draws nothing when the message is empty, has no start time, or is older than 4 s.
        if (msg == null || msg.isBlank() || startMs <= 0) return;
        long dt = System.currentTimeMillis() - startMs;
        if (dt > VALIDATION_ERROR_TIMEOUT_MS) return;

        float progress = dt / (float) VALIDATION_ERROR_TIMEOUT_MS;
        // Full opacity until 70 % of the 4 s, then a linear fade. For example, dt 3400 ms gives
        // progress 0.85, fade 0.5 and alpha 85. Alpha is clamped to 45..170, so the toast never
        // fully disappears before the cut-off.
        float fade = progress < 0.70f ? 1.0f : Math.max(0.0f, (1.0f - progress) / 0.30f);
        int alpha = Math.max(45, Math.min(170, (int) (170 * fade)));
        // A message containing "!" is styled green, and any other message is styled red.
        int c = msg.contains("!") ? ShellScreen.A_GREEN : ShellScreen.argb(Math.min(255, alpha + 40), 255, 180, 180);
        int bg = msg.contains("!") ? ShellScreen.argb(alpha, 40, 208, 78) : ShellScreen.argb(alpha, 208, 70, 78);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, 0, 400f);

        float s = 0.58f;
        // The width is measured at scale 0.58 with 25 % extra margin. If it fits in w - 8 the text
        // is centred, otherwise it is left-aligned at x + 4.
        int tw = Math.round(textRenderer.method_1727(msg) * s * 1.25f);

        parent.drawPixelRoundedBox(ctx, x, y, w, 16, bg, c);
        if (tw <= w - 8) {
            tc(ctx, msg, x + w / 2, y + 5, ShellScreen.T_W, s);
        } else {
            t(ctx, msg, x + 4, y + 5, ShellScreen.T_W, s);
        }
        ctx.method_51448().method_22909();
    }

    private void handleAutocomplete() {
        class_310 client = class_310.method_1551();
        // Returns without changes when the client or method_1562() is null, or when the field is
        // empty.
        if (client == null || client.method_1562() == null) return;
        String curr = targetPlayerField.method_1882();
        if (curr.isEmpty()) return;

        // The first TAB takes a case-insensitive snapshot of the names in method_2880() that start
        // with the typed text and sorts them ignoring case. Later TABs reuse that snapshot even
        // though the field now holds a full name.
        if (autocompletePrefix == null) {
            autocompletePrefix = curr.toLowerCase(Locale.ROOT);
            autocompleteMatches.clear();
            for (class_640 entry : client.method_1562().method_2880()) {
                String name = entry.method_2966().getName();
                if (name.toLowerCase(Locale.ROOT).startsWith(autocompletePrefix)) autocompleteMatches.add(name);
            }
            autocompleteMatches.sort(String::compareToIgnoreCase);
            autocompleteIndex = 0;
        }
        if (!autocompleteMatches.isEmpty()) {
            // Each TAB writes the next match and wraps around. With matches [Alex, alice], TAB
            // presses give Alex, alice, Alex. With no matches the text is left as typed.
            targetPlayerField.method_1852(autocompleteMatches.get(autocompleteIndex));
            autocompleteIndex = (autocompleteIndex + 1) % autocompleteMatches.size();
        }
    }

    private void resetAutocomplete() {
        autocompletePrefix = null; autocompleteIndex = 0; autocompleteMatches.clear();
    }

    private void playClick() {
        // Any exception from playing the sound is swallowed so the click action itself still runs.
        try { class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0f)); } catch (Exception ignored) {}
    }
}
