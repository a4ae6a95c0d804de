/* Stand-in for Minecraft's TextureManager (intermediary class_1060): keeps the textures registered by
   id; nothing is uploaded or drawn. */
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new ConcurrentHashMap<>();

    /** registerTexture(id, texture) */
    public void method_4616(class_2960 id, class_1044 texture) {
        // Unlike the game, which closes a different texture already held under the id, this one
        // just replaces it.
        textures.put(id, texture);
    }
}
