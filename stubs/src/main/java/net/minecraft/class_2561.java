/*
 * Stand-in for Minecraft's Text (intermediary class_2561, Mojang Component). Each text holds an
 * adventure Component (asComponent, the host's accessor); getString() is its plain text, and the JSON
 * form is read with adventure's Gson serializer, the same JSON format the game reads.
 */
package net.minecraft;

import com.mojang.brigadier.Message;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public interface class_2561 extends Message, class_5348 {

    /** literal(String) */
    static class_5250 method_43470(String text) {
        return new class_5250(Component.text(text));
    }

    /** empty() */
    static class_5250 method_43473() {
        return new class_5250(Component.empty());
    }

    /** translatable(String) */
    static class_5250 method_43471(String key) {
        return new class_5250(Component.translatable(key));
    }

    /** The adventure component this text holds (host side). */
    Component asComponent();

    /** getString(): the concatenated plain text. */
    @Override
    default String getString() {
        return PlainTextComponentSerializer.plainText().serialize(asComponent());
    }

    /** Text.Serialization */
    final class class_2562 {
        private class_2562() {}

        /** fromJson(json, registries): parses the game's text JSON; null for a JSON null. */
        public static class_5250 method_10877(String json, class_7225.class_7874 registries) {
            // registries is ignored here; Minecraft needs it for registry-backed parts like item
            // hovers.
            Component component = GsonComponentSerializer.gson().deserialize(json);
            return component == null ? null : new class_5250(component);
        }
    }
}
