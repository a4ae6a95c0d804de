/* Stand-in for Minecraft's NativeImage (intermediary class_1011, com.mojang.blaze3d.platform): an
   image of ABGR pixels in memory; read decodes PNG (or any format the JDK's ImageIO reads). */
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class class_1011 {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * The useStb flag is ignored and pixels sit in a Java int array, where Minecraft's NativeImage
     * allocates native memory in the way that flag selects.
     */
    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read(stream) */
    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage decoded = ImageIO.read(stream);
        if (decoded == null) throw new IOException("Could not load image: not a readable image");
        class_1011 image = new class_1011(decoded.getWidth(), decoded.getHeight(), true);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = decoded.getRGB(x, y);
                image.method_4305(x, y, (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16));
            }
        }
        return image;
    }

    /** getWidth() */
    public int method_4307() {
        return width;
    }

    /** getHeight() */
    public int method_4323() {
        return height;
    }

    /** setColor(x, y, abgr) */
    public void method_4305(int x, int y, int abgr) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        pixels[y * width + x] = abgr;
    }
}
