/*
 * Serves image URLs as textures without blocking the caller: getTexture returns a cached
 * TextureData when the download has finished, and otherwise a shared placeholder while a
 * background task fetches the image. That task decodes the image with ImageIO, redraws it as ARGB
 * and re-encodes it as PNG bytes for class_1011.method_4309. It then hands registration and the
 * map updates to class_310.method_1551().execute. Callers are expected to call getTexture again on
 * later frames until the real data replaces the placeholder.
 */
package cobblemon.battlehub.client.utils;

import app.tournament.CommandLang;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public class WebImageCache {

    /**
     * Pairs a registered id with the pixel size read from the decoded image; the placeholder
     * reports 64x64 even though its image is 1x1.
     */
    public static class TextureData {
        public net.minecraft.class_2960 id;
        public int width;
        public int height;

        public TextureData(net.minecraft.class_2960 id, int width, int height) {
            this.id = id;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Only URLs whose texture was registered are stored; failed downloads never enter this map.
     */
    private static final Map<String, TextureData> CACHE = new HashMap<>();
    /**
     * Only key presence is read; a key marks a download in flight and is removed on success or
     * failure.
     */
    private static final Map<String, Boolean> PENDING = new HashMap<>();
    
    private static final net.minecraft.class_2960 LOADING_ID = net.minecraft.class_2960.method_60655("cobblemon_battlehub", "loading_placeholder");
    private static TextureData LOADING_DATA = null;

    /**
     * Built lazily on the first getTexture call rather than in a static initializer, so
     * class_310.method_1551() is only reached once textures are requested.
     */
    private static void ensurePlaceholderExists() {
        if (LOADING_DATA == null) {
            class_1011 img = new class_1011(1, 1, true);
            img.method_4305(0, 0, 0);
            class_1043 tex = new class_1043(img);
            class_310.method_1551().method_1531().method_4616(LOADING_ID, tex);
            LOADING_DATA = new TextureData(LOADING_ID, 64, 64);
        }
    }

    public static TextureData getTexture(String url) {
        ensurePlaceholderExists();
        
        // Null or blank URLs never start a download and are not added to either map.
        if (url == null || url.isBlank()) {
            return LOADING_DATA;
        }

        if (CACHE.containsKey(url)) {
            return CACHE.get(url);
        }

        if (PENDING.containsKey(url)) {
            return LOADING_DATA;
        }

        // Marked before the task starts, so a second call for the same URL gets the placeholder
        // instead of launching a duplicate download.
        PENDING.put(url, true);

        CompletableFuture.runAsync(() -> {
            try {
                // Baixa a imagem com User-Agent de navegador e timeouts de 5 segundos
                HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
                conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);

                try (InputStream is = conn.getInputStream()) {
                    
                    // Lê com ImageIO e reescreve como PNG ARGB em memória
                    BufferedImage sourceImage = ImageIO.read(is);
                    if (sourceImage == null) throw new Exception("Falha na decodificacao via ImageIO");
                    
                    // Redrawing onto a TYPE_INT_ARGB canvas means method_4309 always receives PNG
                    // bytes, whatever format ImageIO decoded.
                    BufferedImage rgbaImage = new BufferedImage(sourceImage.getWidth(), sourceImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
                    Graphics2D graphics = rgbaImage.createGraphics();
                    graphics.drawImage(sourceImage, 0, 0, null);
                    graphics.dispose();
                    
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ImageIO.write(rgbaImage, "png", baos);
                    byte[] bytes = baos.toByteArray();
                    
                    class_1011 nativeImage = class_1011.method_4309(new java.io.ByteArrayInputStream(bytes));
                    int width = nativeImage.method_4307();
                    int height = nativeImage.method_4323();

                    // Registration and both map writes run inside the task passed to execute, not
                    // on the download thread. The id is the URL hash made positive, e.g. a hash of
                    // -42 gives web_img_42.
                    class_310.method_1551().execute(() -> {
                        class_1043 tex = new class_1043(nativeImage);
                        net.minecraft.class_2960 id = net.minecraft.class_2960.method_60655("cobblemon_battlehub", "web_img_" + Math.abs(url.hashCode()));
                        class_310.method_1551().method_1531().method_4616(id, tex);
                        
                        CACHE.put(url, new TextureData(id, width, height));
                        PENDING.remove(url);
                    });
                }
            } catch (Exception e) {
                // Mostra no console se o download ou a decodificação falhar
                System.out.println(CommandLang.translate("log.shop.image_error") + " " + url);
                // Clearing the pending mark without caching lets the next getTexture call for this
                // URL try the download again.
                class_310.method_1551().execute(() -> PENDING.remove(url));
            }
        });

        return LOADING_DATA;
    }
}
