/*
 * Draws the shop tab of the shell screen from a JSON product list held in ClientState. Featured
 * cards sit in a fixed band at the top, and a scrollable, scissored viewport below holds a catalog
 * grid and then a rotation grid. Each render reloads the items if the shared JSON changed, lays
 * everything out again, recomputes the scroll bounds, and puts the visible buy buttons into the
 * parent's hit list, which mouseClicked turns into purchase packets. Scroll state and scrollbar
 * geometry are written by render and read by the mouse handlers, so wheel and drag scrolling stay
 * clamped at zero until a frame has set maxScrollY.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import app.tournament.Translations;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.models.ShopItem;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.client.utils.WebImageCache;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_5348;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

public class ShopPage extends AbstractShellPage {

    /**
     * scrollY is the content offset in pixels. maxScrollY is recomputed each frame as content
     * height minus viewport height, and it clamps both wheel and drag scrolling.
     */
    private float scrollY = 0;     private float maxScrollY = 0;
    private List<ShopItem> items = new ArrayList<>();
    private boolean isDraggingScrollbar = false;
    /**
     * Scrollbar track and handle geometry saved during render, so mouseClicked and
     * updateScrollFromMouse hit-test and map against exactly what was last drawn.
     */
    private int sBarX = 0, sBarY = 0, sBarW = 0, sBarH = 0, sHandleH = 0;

    /**
     * Buy buttons collected during the current frame. render removes the previous frame's
     * buy_item_ hits from the parent and then appends these, so cards that scrolled out of view
     * lose their click areas.
     */
    private final List<ShellScreen.Hit> buyHits = new ArrayList<>();
    /**
     * Per-item-id animation state and built Pokemon for rotation models. Both persist across
     * frames and are cleared only in onOpen, when the product list is rebuilt.
     */
    private final Map<String, FloatingState> pokeStates = new HashMap<>();
    private final Map<String, Pokemon> cachedRotationPokes = new HashMap<>();

    /**
     * Filled by buildInfoTooltip while a card is drawn and reset at the start of each render. It
     * is painted at the end of render so later cards cannot cover it.
     */
    private List<class_2561> shopTooltip = null;
    private int tooltipX = 0, tooltipY = 0;

    /**
     * The JSON string that was last parsed. render compares ClientState.shopProductsJson against
     * it to detect new product data.
     */
    private String currentLoadedJson = "";

    public ShopPage(ShellScreen parent) {
        super(parent);
    }

    /**
     * Turns a GUI-space rectangle into framebuffer scissor coordinates. Both corners go through
     * the current pose matrix, then get multiplied by the window scale, and Y is flipped against
     * the window height because the scissor origin is bottom-left. Example with an identity
     * matrix, scale 2 and height 1000: y=50, h=100 gives pMax.y=150, screenY=1000-300=700 and
     * screenH=200. Negative values are clamped to 0.
     */
    private void enablePerfectScissor(class_332 context, int x, int y, int w, int h) {
        class_310 client = class_310.method_1551();
        double scale = client.method_22683().method_4495();
        Matrix4f mat = context.method_51448().method_23760().method_23761();
        Vector4f pMin = new Vector4f(x, y, 0, 1f).mul(mat);
        Vector4f pMax = new Vector4f(x + w, y + h, 0, 1f).mul(mat);

        int screenX = (int)Math.round(pMin.x() * scale);
        int screenY = (int)Math.round(client.method_22683().method_4506() - (pMax.y() * scale));
        int screenW = (int)Math.round((pMax.x() - pMin.x()) * scale);
        int screenH = (int)Math.round((pMax.y() - pMin.y()) * scale);

        RenderSystem.enableScissor(Math.max(0, screenX), Math.max(0, screenY), Math.max(0, screenW), Math.max(0, screenH));
    }

    /**
     * Renders MiniMessage markup through Adventure into a legacy section-code string wrapped as
     * literal text, so callers that use getString keep only the embedded codes. Null or empty
     * input gives empty text, and any parse exception falls back to the raw string as it stands.
     */
    private class_2561 parseMiniMessage(String raw) {
        if (raw == null || raw.isEmpty()) return class_2561.method_43473();
        try {
            Component adv = MiniMessage.miniMessage().deserialize(raw);
            return class_2561.method_43470(LegacyComponentSerializer.legacySection().serialize(adv));
        } catch(Exception e) {
            return class_2561.method_43470(raw);
        }
    }

    /**
     * Draws one price at an anchor point, with the scale applied after the translate so the scale
     * pivots on (centerX, y). A non-empty currencyName serves as a template with a %price%
     * placeholder. Otherwise a green "price currency" template is used.
     */
    private void drawDynamicPrice(class_332 context, ShopItem item, double basePrice, int centerX, int y, int color, float scale, boolean centered, boolean strikethrough) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX, y, 0);
        context.method_51448().method_22905(scale, scale, 1f);

        String template = (item.currencyName != null && !item.currencyName.isEmpty()) ? item.currencyName : "<green>%price% " + item.currency;
        // Formats with no decimals under the US locale, so the result does not depend on the
        // player's locale. For example, 200 with a 25% discount gives "150".
        String replaced = template.replace("%price%", String.format(java.util.Locale.US, "%.0f", basePrice));

        // For the struck-out original price, all tags from the template are removed first, so the
        // template's own colours cannot override the gray strike markup.
        if(strikethrough) {
            replaced = "<gray><st>" + replaced.replaceAll("<[^>]+>", "") + "</st></gray>";
        }

        class_2561 mcText = parseMiniMessage(replaced);
        String pure = mcText.getString();
        // Centering subtracts half the text width measured at unscaled size, which is correct
        // because the scale is already on the pose.
        int drawX = centered ? -(textRenderer.method_1727(pure)/2) : 0;
        context.method_51433(textRenderer, pure, drawX, 0, color, false);

        context.method_51448().method_22909();
    }

    /**
     * Rebuilds the item list from ClientState.shopProductsJson. Model caches are cleared first so
     * they cannot outlive the ids they were built for. Empty or "[]" JSON leaves the shop empty.
     * If a parse error occurs, it is printed and the items added before it are kept.
     */
    @Override
    public void onOpen() {
        items.clear();
        cachedRotationPokes.clear();
        pokeStates.clear();
        try {
            String json = ClientState.shopProductsJson;
            if(json != null && !json.isEmpty() && !json.equals("[]")) {
                this.currentLoadedJson = json;
                com.google.gson.JsonArray arr = com.google.gson.JsonParser.parseString(json).getAsJsonArray();
                com.google.gson.Gson gson = new com.google.gson.Gson();
                for(int i=0; i<arr.size(); i++) {
                    items.add(gson.fromJson(arr.get(i), ShopItem.class));
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta, int x, int y, int w, int h) {

        // Hot reload: whenever the shared JSON differs from what was last parsed, the list and
        // caches are rebuilt before drawing.
        if (ClientState.shopProductsJson != null && !ClientState.shopProductsJson.equals(this.currentLoadedJson)) {
            onOpen();
        }

        buyHits.clear();
        // Drops last frame's buy hits from the parent before collecting new ones. Other hit ids
        // are left untouched.
        parent.hits.removeIf(h2 -> h2.id().startsWith("buy_item_"));
        shopTooltip = null;

        tc(context, Translations.translatePlain("gui.shop.title"), x + w / 2, y + 15, ShellScreen.A_GOLD, 1.3f);
        t(context, Translations.translatePlain("gui.shop.subtitle"), x + 15, y + 35, ShellScreen.T_DIM, 0.8f);

        int headH = 55;
        // Featured takes precedence over type, so a featured rotation item appears only in the top
        // band. Among the rest, type "rotation", matched case-insensitively, goes to the rotation
        // grid and everything else goes to the catalog.
        List<ShopItem> featured = items.stream().filter(i -> i.featured).toList();
        List<ShopItem> rotation = items.stream().filter(i -> !i.featured && "rotation".equalsIgnoreCase(i.type)).toList();
        List<ShopItem> catalog = items.stream().filter(i -> !i.featured && !"rotation".equalsIgnoreCase(i.type)).toList();

        int currentTopY = y + headH;

        if(!featured.isEmpty()) {
            // At most two columns. Example: w=400 with two featured items gives cardW =
            // (400-20-10)/2 = 185.
            int cols = Math.min(2, featured.size());
            int spacing = 10;
            int cardW = (w - 20 - (spacing * (cols - 1))) / cols;
            int cardH = 90;

            int fx = x + 10;
            int ry = currentTopY;

            int colCount = 0;
            for(ShopItem it : featured) {
                String label = "bundle".equalsIgnoreCase(it.type) ? Translations.translatePlain("gui.shop.featured.bundle") : Translations.translatePlain("gui.shop.featured.item");
                drawFeaturedItem(context, fx + (colCount * (cardW + spacing)), ry, cardW, cardH, it, mouseX, mouseY, label);

                colCount++;
                if(colCount >= cols) {
                    colCount = 0;
                    ry += cardH + spacing;
                }
            }
            // Reserves rows times (card height plus spacing). Example: three featured items in two
            // columns give 2 rows, so 2*90 + 2*10 = 200 pixels.
            int rows = (int) Math.ceil((float) featured.size() / cols);
            currentTopY += (rows * cardH) + (rows * spacing);
        }

        // The viewport starts below the featured band and fills the remaining height minus a 10 px
        // bottom margin. Featured cards never scroll.
        int viewY = currentTopY;
        int viewH = (y + h) - viewY - 10;
        int viewW = w - 20;

        parent.drawPixelRoundedBox(context, x + 10, viewY, viewW, viewH, ShellScreen.C_PANEL, ShellScreen.C_BDR);

        enablePerfectScissor(context, x + 10, viewY, viewW, viewH);

        // This local shadows the field and acts as the running y cursor: it starts at the viewport
        // top shifted up by the scroll offset. totalHeight repeats every advance without the
        // offset, so it measures the content for maxScrollY.
        int scrollY = viewY - (int)this.scrollY;
        int totalHeight = 0;

        if(!catalog.isEmpty()) {
            // Catalog grid of five columns. Example: viewW=380 gives col_w = (380-16-32)/5 = 66.
            int cols = 5; int col_w = (viewW - 16 - ((cols-1)*8)) / cols; int card_h = 145; int gap = 8;
            scrollY += gap; totalHeight += gap;
            // The header is drawn only if its 25 px band overlaps the viewport. The scissor clips
            // any partial overlap.
            if(scrollY + 25 > viewY && scrollY < viewY + viewH) {
                tc(context, Translations.translatePlain("gui.shop.catalog"), x + w / 2, scrollY, ShellScreen.T_W, 1.1f);
            }
            scrollY += 25; totalHeight += 25;

            int colCount = 0;
            for(ShopItem it : catalog) {
                int cx2 = x + 10 + gap + colCount * (col_w + gap);
                // Cards entirely above or below the viewport are skipped. As a result they also
                // register no buy hit.
                if(scrollY + card_h > viewY && scrollY < viewY + viewH) {
                    drawCatalogItem(context, cx2, scrollY, col_w, card_h, it, viewY, viewY + viewH, mouseX, mouseY, delta);
                }
                // The cursor advances one row after each full set of columns.
                colCount++; if(colCount >= cols) { colCount = 0; scrollY += card_h + gap; totalHeight += card_h + gap; }
            }
            // A partly filled last row still needs its height. Example: 7 items in 5 columns give
            // one advance inside the loop, and colCount=2 triggers this second one, for 2 rows.
            if (colCount != 0) { scrollY += card_h + gap; totalHeight += card_h + gap; }
            scrollY += 15; totalHeight += 15;
        }

        if(!rotation.isEmpty()) {
            // Rotation grid of six columns with slightly shorter cards.
            int cols = 6; int col_w = (viewW - 16 - ((cols-1)*8)) / cols; int card_h = 135; int gap = 8;
            scrollY += gap; totalHeight += gap;
            if(scrollY + 30 > viewY && scrollY < viewY + viewH) {
                tc(context, Translations.translatePlain("gui.shop.rotation"), x + w / 2, scrollY, ShellScreen.A_GOLD, 1.1f);
                // Countdown to ClientState.nextRotationTimeMs. For example, 3,723,000 ms left
                // gives 1 h, 2 min, 3 s. When the time has passed, the "updating" text is shown
                // instead.
                long msTillReset = ClientState.nextRotationTimeMs - System.currentTimeMillis();
                String restockStr = Translations.translatePlain("gui.shop.updating");
                if(msTillReset > 0) {
                    long hours = msTillReset / 3600000;
                    long rminutes = (msTillReset % 3600000) / 60000;
                    long rsecs = (msTillReset % 60000) / 1000;
                    restockStr = Translations.translatePlain("gui.shop.updates_in", hours, rminutes, rsecs);
                }
                tc(context, restockStr, x + w / 2, scrollY + 15, ShellScreen.A_PUR, 0.9f);
            }
            scrollY += 40; totalHeight += 40;

            int colCount = 0;
            for(ShopItem it : rotation) {
                int cx2 = x + 10 + gap + colCount * (col_w + gap);
                if(scrollY + card_h > viewY && scrollY < viewY + viewH) {
                    drawCatalogItem(context, cx2, scrollY, col_w, card_h, it, viewY, viewY + viewH, mouseX, mouseY, delta);
                }
                colCount++; if(colCount >= cols) { colCount = 0; scrollY += card_h + gap; totalHeight += card_h + gap; }
            }
            // Only totalHeight grows for the trailing partial row, since nothing is drawn after
            // it.
            if (colCount != 0) { totalHeight += card_h + gap; }
        }

        RenderSystem.disableScissor();

        // Example: 800 px of content in a 200 px viewport allows 600 px of scroll. Content that
        // fits gives 0 and hides the bar.
        this.maxScrollY = Math.max(0, totalHeight - viewH);
        this.sBarX = x + 10 + viewW - 6;
        this.sBarY = viewY + 5;
        this.sBarW = 4;
        this.sBarH = viewH - 10;
        // The handle length is proportional to the visible fraction, with a minimum of 20.
        // Example: viewH=200 and totalHeight=800 give 200/800*200 = 50.
        this.sHandleH = Math.max(20, (int)((float)viewH / Math.max(1, totalHeight) * viewH));

        if(this.maxScrollY > 0) {
            context.method_25294(sBarX, sBarY, sBarX + sBarW, sBarY + sBarH, ShellScreen.argb(100, 0, 0, 0));
            // The handle travels the track minus its own length. At scrollY equal to maxScrollY
            // its bottom meets the track end.
            float ratio = this.scrollY / this.maxScrollY; int hY = sBarY + (int)(ratio * (sBarH - sHandleH));
            int hCol = isDraggingScrollbar ? ShellScreen.argb(255, 180, 100, 255) : ShellScreen.A_PUR;
            context.method_25294(sBarX, hY, sBarX + sBarW, hY + sHandleH, hCol);
        }

        // Only buttons registered during this frame become clickable: non-sold-out featured
        // buttons, plus catalog and rotation buttons overlapping the viewport.
        parent.hits.addAll(this.buyHits);

        if(shopTooltip!= null) {
            context.method_51448().method_22903();
            // Raised to z 500 so the tooltip sits above card text, which is drawn at z 250.
            context.method_51448().method_46416(0.0f, 0.0f, 500.0f);
            parent.drawCustomTooltip(context, shopTooltip, tooltipX, tooltipY);
            context.method_51448().method_22909();
        }

        // The timer counts rendered frames, so how long the toast stays up depends on frame rate.
        if(ClientState.shopFeedbackTimer > 0) {
            ClientState.shopFeedbackTimer--;
            if(ClientState.lastShopFeedback != null) {
                // Section colour codes are stripped so the measured width and the drawn text match
                // the plain message.
                String feedText = parseMiniMessage(ClientState.lastShopFeedback).getString().replaceAll("\u00a7[0-9a-fk-or]", "");
                int tw = textRenderer.method_1727(feedText);
                int bw = tw + 40; int bh = 30;
                int bx = x + (w - bw) / 2; int by = y + h - 50;

                int bg = ClientState.lastShopFeedbackSuccess ? ShellScreen.argb(230, 40, 200, 60) : ShellScreen.argb(230, 200, 40, 40);
                int brd = ClientState.lastShopFeedbackSuccess ? ShellScreen.A_GREEN : ShellScreen.A_RED;

                context.method_51448().method_22903();
                context.method_51448().method_46416(0.0f, 0.0f, 600.0f);
                parent.drawPixelRoundedBox(context, bx, by, bw, bh, bg, brd);
                tc(context, feedText, bx + bw / 2, by + 11, ShellScreen.T_W, 1.0f);
                context.method_51448().method_22909();
            }
        }
    }

    /**
     * Lays out a featured card with the image in the left 40% and the label, title, prices and buy
     * button starting at textX.
     */
    private void drawFeaturedItem(class_332 context, int ix, int iy, int iw, int ih, ShopItem item, int mx, int my, String typeLabel) {
        parent.drawPixelRoundedBox(context, ix, iy, iw, ih, ShellScreen.argb(255, 30, 20, 45), ShellScreen.A_GOLD);

        int tx = ix + 5, ty = iy + 5, ts = 14;
        boolean infoHovered = parent.over(mx, my, tx, ty, ts, ts);
        parent.drawPixelRoundedBox(context, tx, ty, ts, ts, infoHovered ? ShellScreen.A_PUR : ShellScreen.C_PANEL, ShellScreen.C_BDR);
        tc(context, "?", tx + ts / 2, ty + 3, ShellScreen.T_W, 0.8f);
        // Only records the tooltip. render draws it after everything else.
        if(infoHovered) buildInfoTooltip(item, mx, my);

        int imgW = (int)(iw * 0.4f); int textX = ix + imgW;

        if(item.imageUrls != null && !item.imageUrls.isEmpty()) {
            // With several image URLs, a different one is shown every 700 ms, driven by wall-clock
            // time.
            int imgIndex = (int)((System.currentTimeMillis() / 700L) % item.imageUrls.size());
            WebImageCache.TextureData tex = WebImageCache.getTexture(item.imageUrls.get(imgIndex));

            context.method_51448().method_22903();
            // Target box: the item's width and height (default 100) times its scale (default 1.0),
            // capped to the image column and card height minus 10.
            float scaleMult = item.scale > 0 ? item.scale : 1.0f;
            int boxW = item.width > 0 ? item.width : 100;
            int maxW = Math.min((int)(boxW * scaleMult), imgW - 10);
            int boxH = item.height > 0 ? item.height : 100;
            int maxH = Math.min((int)(boxH * scaleMult), ih - 10);

            if(tex != null && tex.width > 0 && tex.height > 0) {
                int imgWDrawn = maxW; int imgHDrawn = maxH;
                float texRatio = (float)tex.width / tex.height;
                // Fits the texture inside the box while keeping its aspect ratio. Example: a
                // 200x100 texture in a 60x80 box has ratio 2 > 0.75, so it is drawn at 60x30.
                if(texRatio > (float)maxW / maxH) { imgWDrawn = maxW; imgHDrawn = (int)(maxW / texRatio); }
                else { imgHDrawn = maxH; imgWDrawn = (int)(maxH * texRatio); }

                int offsetX = 0; int offsetY = 0;
                // Optional offsetX and offsetY fields are read by reflection. Any exception leaves
                // the offsets not yet read at 0.
                try {
                    offsetX = (Integer) item.getClass().getDeclaredField("offsetX").get(item);
                    offsetY = (Integer) item.getClass().getDeclaredField("offsetY").get(item);
                } catch(Exception ignored) {}

                float drawX = ix + 5 + ((float)(imgW - imgWDrawn) / 2) + offsetX;
                float drawY = iy + ((float)(ih - imgHDrawn) / 2) + offsetY;
                context.method_51448().method_46416(drawX, drawY, 0);

                context.method_25290(tex.id, 0, 0, 0.0f, 0.0f, imgWDrawn, imgHDrawn, imgWDrawn, imgHDrawn);
            } else {
                // While the texture is missing or has no size, a dark box is drawn with a
                // "loading" label whose alpha pulses with time.
                int pulse = (int)(Math.abs(Math.sin(System.currentTimeMillis() / 300.0)) * 255.0);
                context.method_25294(ix + 5, iy + 5, ix + 5 + imgW - 10, iy + ih - 5, ShellScreen.argb(50, 0, 0, 0));
                tc(context, Translations.translatePlain("gui.shop.loading"), ix + 5 + (imgW - 10) / 2, iy + ih / 2 - 4, ShellScreen.argb(pulse, 180, 180, 200), 0.7f);
            }
            context.method_51448().method_22909();
        }

        context.method_51448().method_22903();
        // Text and the button are pushed to z 250 so they draw above the image.
        context.method_51448().method_46416(0, 0, 250.0f);

        tc(context, "\u2728 " + typeLabel, textX + 40, iy + 8, ShellScreen.A_GOLD, 0.65f);
        String title = parseMiniMessage(item.name).getString();
        // Titles wider than 60% of the card minus 10 px are cut to 12 characters followed by
        // "...".
        if(textRenderer.method_1727(title) > (int)(iw * 0.6f) - 10) { title = title.substring(0, Math.min(title.length(), 12)) + "..."; }
        t(context, title, textX, iy + 18, ShellScreen.T_W, 1.0f);

        double finalPrice = item.price;
        if(item.discount > 0) {
            // Percentage discount. Example: price 200 with discount 25 gives 150. The original
            // price is shown struck through above the final price.
            finalPrice = item.price - (item.price * (item.discount / 100.0));
            parent.drawPixelRoundedBox(context, ix + iw - 35, iy - 5, 40, 16, ShellScreen.A_RED, ShellScreen.C_BDR);
            tc(context, "-" + item.discount + "%", ix + iw - 15, iy - 1, ShellScreen.T_W, 0.8f);
            drawDynamicPrice(context, item, item.price, textX, iy + 34, ShellScreen.T_MUT, 0.7f, false, true);
        }

        drawDynamicPrice(context, item, finalPrice, textX, iy + 46, ShellScreen.A_GREEN, 0.85f, false, false);

        // An item is sold out only when a positive cap is reached. A maxPurchases of 0 or less
        // means no limit.
        boolean soldOut = item.maxPurchases > 0 && item.currentPurchases >= item.maxPurchases;
        int btnW = Math.min(80, iw - imgW - 10); int btnH = 18; int btnX = textX; int btnY = iy + 62;

        boolean isHoveredPurchaseBtn = !soldOut && parent.over(mx, my, btnX, btnY, btnW, btnH);
        int btnBg = soldOut ? ShellScreen.argb(150, 60, 60, 60) : (isHoveredPurchaseBtn ? ShellScreen.A_GREEN : ShellScreen.C_CARD);
        int btnTxt = soldOut ? ShellScreen.T_MUT : ShellScreen.T_W;
        parent.drawPixelRoundedBox(context, btnX, btnY, btnW, btnH, btnBg, ShellScreen.C_BDR2);
        tc(context, soldOut ? Translations.translatePlain("gui.shop.sold_out") : Translations.translatePlain("gui.shop.buy"), btnX + btnW / 2, btnY + 5, btnTxt, 0.8f);

        context.method_51448().method_22909();
        // Registered after the pop, in plain GUI coordinates. Featured cards sit outside the
        // scroll viewport, so no visibility check is needed.
        if(!soldOut) { buyHits.add(new ShellScreen.Hit("buy_item_" + item.id, btnX, btnY, btnW, btnH)); }
    }

    /**
     * Draws one grid card, either a catalog image or a rotation Pokémon model. viewTop and
     * viewBottom keep hover and clicks limited to the part visible inside the scissored viewport.
     */
    private void drawCatalogItem(class_332 context, int cx, int cy, int cw, int ch, ShopItem item, int viewTop, int viewBottom, int mx, int my, float delta) {
        boolean soldOut = item.maxPurchases > 0 && item.currentPurchases >= item.maxPurchases;

        // Hover tests only the slice of the card clipped to the viewport, so a pointer over the
        // header or below the panel cannot hover a card that is partly scrolled out.
        boolean isHoveredCard = parent.over(mx, my, cx, Math.max(cy, viewTop), cw, Math.min(cy + ch, viewBottom) - Math.max(cy, viewTop));
        parent.drawPixelRoundedBox(context, cx, cy, cw, ch, isHoveredCard ? ShellScreen.C_CARD2 : ShellScreen.C_CARD, ShellScreen.C_BDR);

        int tIconX = cx + 5, tIconY = cy + 5, tIconS = 16;
        // The info icon reacts only when it lies fully inside the viewport.
        boolean infoHovered = parent.over(mx, my, tIconX, tIconY, tIconS, tIconS) && tIconY >= viewTop && (tIconY + tIconS) <= viewBottom;
        parent.drawPixelRoundedBox(context, tIconX, tIconY, tIconS, tIconS, infoHovered ? ShellScreen.A_PUR : ShellScreen.argb(50, 0, 0, 0), ShellScreen.C_BDR);
        tc(context, "?", tIconX + tIconS / 2, tIconY + 4, ShellScreen.T_W, 0.8f);
        if(infoHovered) buildInfoTooltip(item, mx, my);

        if(item.discount > 0) {
            int badgeY = cy - 5;
            parent.drawPixelRoundedBox(context, cx + cw - 35, badgeY, 40, 16, ShellScreen.A_RED, ShellScreen.A_RED);
            tc(context, "-" + item.discount + "%", cx + cw - 15, badgeY + 5, ShellScreen.T_W, 0.8f);
        }

        if("rotation".equalsIgnoreCase(item.type)) {
            // For rotation items the first imageUrls entry is parsed as a Pokémon properties
            // string, with "rattata" as the default. A name containing "shiny" or "brilhante" adds
            // shiny=yes unless the properties already mention shiny.
            String modelProps = item.imageUrls != null && !item.imageUrls.isEmpty() ? item.imageUrls.get(0) : "rattata";
            String itemNameLower = item.name != null ? item.name.toLowerCase(java.util.Locale.ROOT) : "";
            if ((itemNameLower.contains("shiny") || itemNameLower.contains("brilhante")) && !modelProps.toLowerCase(java.util.Locale.ROOT).contains("shiny")) {
                modelProps = modelProps + " shiny=yes";
            }
            renderPokeModel(context, cx + cw / 2, cy + ch / 2 + 15, modelProps, delta, item.id, 3.8f);
        } else {
            // Catalog images default to a 0.7 scale rather than the 1.0 used by featured cards.
            float scaleMult = item.scale > 0 ? item.scale : 0.7f;
            int imgW = 0, imgH = 0;
            WebImageCache.TextureData tex = null;

            if(item.imageUrls != null && !item.imageUrls.isEmpty()) {
                // The image cycles faster while the card is hovered: every 300 ms instead of every
                // 1000 ms.
                int imgIndex = (int)((System.currentTimeMillis() / (isHoveredCard ? 300 : 1000)) % item.imageUrls.size());
                tex = WebImageCache.getTexture(item.imageUrls.get(imgIndex));
            }

            int imgY = cy + 10;
            int imgX = cx;

            if(tex != null && tex.width > 0 && tex.height > 0) {
                int boxW = item.width > 0 ? item.width : 100;
                int maxW = (int)((boxW) * scaleMult);
                int boxH = item.height > 0 ? item.height : 100;
                int maxH = (int)((boxH) * scaleMult);

                int imgWDrawn = maxW; int imgHDrawn = maxH;
                float texRatio = (float)tex.width / tex.height;
                if(texRatio > (float)maxW / maxH) { imgWDrawn = maxW; imgHDrawn = (int)(maxW / texRatio); }
                else { imgHDrawn = maxH; imgWDrawn = (int)(maxH * texRatio); }

                int offsetX = 0; int offsetY = 0;
                try {
                    offsetX = (Integer) item.getClass().getDeclaredField("offsetX").get(item);
                    offsetY = (Integer) item.getClass().getDeclaredField("offsetY").get(item);
                } catch(Exception ignored) {}

                // Centred horizontally in the card and placed 10 px below its top, plus any
                // reflected offsets.
                int drawX = imgX + ((cw - imgWDrawn) / 2) + offsetX; int drawY = imgY + offsetY;
                // Unlike the featured path, the full texture is blitted at its native size and the
                // pose is scaled to reach the fitted size.
                float scaleX = (float)imgWDrawn / tex.width;
                float scaleY = (float)imgHDrawn / tex.height;

                context.method_51448().method_22903();
                context.method_51448().method_46416(drawX, drawY, 0);
                context.method_51448().method_22905(scaleX, scaleY, 1.0f);

                // Sold-out images are drawn at 30% alpha. The colour is reset afterwards so later
                // draws are not faded.
                if(soldOut) context.method_51422(1.0f, 1.0f, 1.0f, 0.3f);
                context.method_25290(tex.id, 0, 0, 0.0f, 0.0f, tex.width, tex.height, tex.width, tex.height);
                if(soldOut) context.method_51422(1.0f, 1.0f, 1.0f, 1.0f);

                context.method_51448().method_22909();
            } else {
                int pulse = (int)(Math.abs(Math.sin(System.currentTimeMillis() / 300.0)) * 255.0);
                context.method_25294(cx + 10, imgY, cx + cw - 10, imgY + 70, ShellScreen.argb(50, 0, 0, 0));
                tc(context, Translations.translatePlain("gui.shop.loading"), cx + cw / 2, imgY + 30, ShellScreen.argb(pulse, 180, 180, 200), 0.7f);
            }
        }

        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, 250.0f);

        // The name, prices and button are anchored to the card bottom, so they stay in place
        // whatever the image height.
        int textY = cy + ch - 50;
        tc(context, parseMiniMessage(item.name).getString(), cx + cw / 2, textY, ShellScreen.T_W, 0.9f);

        double finalPrice = item.price;
        if(item.discount > 0) {
            finalPrice = item.price - (item.price * (item.discount / 100.0));
            drawDynamicPrice(context, item, item.price, cx + cw / 2, textY + 10, ShellScreen.T_MUT, 0.6f, true, true);
            drawDynamicPrice(context, item, finalPrice, cx + cw / 2, textY + 18, soldOut ? ShellScreen.T_MUT : ShellScreen.A_GREEN, 0.8f, true, false);
        } else {
            drawDynamicPrice(context, item, finalPrice, cx + cw / 2, textY + 12, soldOut ? ShellScreen.T_MUT : ShellScreen.A_GREEN, 0.8f, true, false);
        }

        int actionBtnW = cw - 16; int actionBtnH = 18; int actionBtnX = cx + 8; int actionBtnY = cy + ch - 22;

        boolean isHoveredBuyBtn = !soldOut && parent.over(mx, my, actionBtnX, actionBtnY, actionBtnW, actionBtnH);
        int btnBg = soldOut ? ShellScreen.argb(150, 60, 60, 60) : (isHoveredBuyBtn ? ShellScreen.A_PUR : ShellScreen.argb(150, 40, 40, 50));
        int btnTxt = soldOut ? ShellScreen.T_MUT : ShellScreen.T_W;
        parent.drawPixelRoundedBox(context, actionBtnX, actionBtnY, actionBtnW, actionBtnH, btnBg, ShellScreen.C_BDR2);
        tc(context, soldOut ? Translations.translatePlain("gui.shop.sold_out") : Translations.translatePlain("gui.shop.buy"), actionBtnX + actionBtnW / 2, actionBtnY + 5, btnTxt, 0.8f);

        // A buy hit is added only when the button overlaps the viewport, so off-screen buttons
        // cannot be clicked.
        if(!soldOut && actionBtnY + actionBtnH > viewTop && actionBtnY < viewBottom) { buyHits.add(new ShellScreen.Hit("buy_item_" + item.id, actionBtnX, actionBtnY, actionBtnW, actionBtnH)); }

        context.method_51448().method_22909();
    }

    /**
     * Builds the Pokemon from the properties string the first time an id is seen and reuses it.
     * The FloatingState per id keeps animation continuous across frames, and its aspects are
     * refreshed every frame. Any exception skips the model for that frame, and a failed build is
     * not cached, so it is retried next frame.
     */
    private void renderPokeModel(class_332 context, int cx, int cy, String modelProps, float delta, String uniqueIdentifier, float scale) {
        try {
            Pokemon poke = this.cachedRotationPokes.computeIfAbsent(uniqueIdentifier, k -> {
                Pokemon p = new Pokemon();
                PokemonProperties props = PokemonProperties.Companion.parse(modelProps);
                props.apply(p);
                return p;
            });

            class_2960 speciesId = poke.getSpecies().getResourceIdentifier();
            FloatingState state = pokeStates.computeIfAbsent(uniqueIdentifier, k -> new FloatingState());
            state.setCurrentAspects(poke.getAspects());

            float rotY = 25f;
            // Fixed 25 degree yaw, so every model shows the same angled profile.
            Quaternionf rotation = new Quaternionf().rotationXYZ(0, (float)Math.toRadians(rotY), 0);

            context.method_51448().method_22903();
            try {
                // The model is lifted 80 px and drawn at z 100 before the scale is applied.
                context.method_51448().method_46416(cx, cy - 80.0f, 100);
                context.method_51448().method_22905(scale, scale, 1.0f);

                PokemonGuiUtilsKt.drawProfilePokemon(
                        speciesId,
                        context.method_51448(),
                        rotation,
                        PoseType.PROFILE,
                        state,
                        delta,
                        12f,
                        true,
                        false,
                        false,
                        1.0f, 1.0f, 1.0f, 1.0f,
                        0f, 0f
                );
            } finally {
                // Popped in finally so the pose stack stays balanced even when drawing throws.
                context.method_51448().method_22909();
            }
        } catch (Exception e) { }
    }

    /**
     * Builds the tooltip lines: the name in two formatting codes, the description wrapped to 200
     * px, and then an "includes" list with check marks. Each call replaces any earlier tooltip in
     * the frame, so the last hovered icon wins.
     */
    private void buildInfoTooltip(ShopItem item, int mx, int my) {
        List<class_2561> tt = new ArrayList<>();
        tt.add(class_2561.method_43470(parseMiniMessage(item.name).getString()).method_27695(new class_124[]{class_124.field_1065, class_124.field_1067}));

        if(item.description != null && !item.description.isEmpty()) {
            List<class_5348> wrappedList = textRenderer.method_27527().method_27498(item.description, 200, class_2583.field_24360);
            for(class_5348 seq : wrappedList) { tt.add(class_2561.method_43470(seq.getString()).method_27692(class_124.field_1080)); }
        }

        if(item.includedItems != null && !item.includedItems.isEmpty()) {
            tt.add(class_2561.method_43473());
            tt.add(class_2561.method_43470(Translations.translatePlain("gui.shop.tooltip.includes")).method_27692(class_124.field_1068));
            for(String req : item.includedItems) { tt.add(class_2561.method_43470("\u2714 " + req).method_27692(class_124.field_1060)); }
        }

        this.shopTooltip = tt;
        this.tooltipX = mx;
        this.tooltipY = my;
    }

    /**
     * Handles left clicks only. A press within 4 px either side of the scrollbar track starts a
     * drag and jumps the handle to the pointer. Otherwise, the first buy hit from the last frame
     * that contains the pointer sends a purchase packet carrying the id after the buy_item_
     * prefix.
     */
    @Override
    public boolean mouseClicked(double mX, double mY, int button) {
        if(button == 0) {
            if(maxScrollY > 0) {
                if(mX >= sBarX - 4 && mX <= sBarX + sBarW + 4 && mY >= sBarY && mY <= sBarY + sBarH) {
                    isDraggingScrollbar = true;
                    updateScrollFromMouse(mY);
                    return true;
                }
            }
            for(ShellScreen.Hit h : parent.hits) {
                if(h.id().startsWith("buy_item_") && parent.over((int)mX, (int)mY, h.x(), h.y(), h.w(), h.h())) {
                    String itemId = h.id().replace("buy_item_", "");
                    playClick();
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new cobblemon.battlehub.network.PurchaseShopItemPacket(itemId));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Releasing the left button ends any drag. It returns false so other handlers still receive
     * the release.
     */
    @Override public boolean mouseReleased(double mX, double mY, int button) { if(button == 0) isDraggingScrollbar = false; return false; }
    @Override public boolean mouseDragged(double mX, double mY, int button, double dX, double dY) { if(isDraggingScrollbar) { updateScrollFromMouse(mY); return true; } return false; }

    /**
     * Maps the pointer to a scroll offset so the handle's centre follows it. Example: sBarY 100,
     * sBarH 200 and handle 50 give a 150 px track, and mouse Y 200 gives (200-100-25)/150 = 0.5,
     * or half of maxScrollY. Nothing happens when the handle fills the track.
     */
    private void updateScrollFromMouse(double mY) {
        if(sBarH > sHandleH && maxScrollY > 0) {
            float scrollableTrack = sBarH - sHandleH;
            float posRatio = (float)(mY - sBarY - (sHandleH / 2.0f)) / scrollableTrack;
            this.scrollY = posRatio * maxScrollY;
            if(this.scrollY < 0) this.scrollY = 0;
            if(this.scrollY > maxScrollY) this.scrollY = maxScrollY;
        }
    }

    @Override
    public boolean mouseScrolled(double mX, double mY, double hAmount, double vAmount) {
        this.scrollY -= vAmount * 30.0;
        if(this.scrollY < 0) this.scrollY = 0;
        if(this.scrollY > maxScrollY) this.scrollY = maxScrollY;
        return true;
    }

    /**
     * Plays the click sound and ignores any failure.
     */
    private void playClick() {
        try { class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0f)); }
        catch(Exception ignored) {}
    }

    /**
     * Parses the product JSON separately from any page instance and requests every image URL from
     * WebImageCache, so textures can be fetched before the shop is opened. It uses the same empty
     * and "[]" guard as onOpen.
     */
    public static void preloadShopImages(String json) {
        if(json == null || json.isEmpty() || json.equals("[]")) return;
        try {
            com.google.gson.JsonArray arr = com.google.gson.JsonParser.parseString(json).getAsJsonArray();
            com.google.gson.Gson gson = new com.google.gson.Gson();
            for(int i = 0; i < arr.size(); i++) {
                ShopItem it = gson.fromJson(arr.get(i), ShopItem.class);
                if(it.imageUrls != null) {
                    for(String url : it.imageUrls) {
                        WebImageCache.getTexture(url);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
