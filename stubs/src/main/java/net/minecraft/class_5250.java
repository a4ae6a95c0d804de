/*
 * Stand-in for Minecraft's MutableText (intermediary class_5250, Mojang MutableComponent): a text
 * that changes in place (append, formatted, styled) and returns itself, as the game's does. It keeps
 * an adventure Component; the constructor is the host's way to wrap one.
 */
package net.minecraft;

import java.util.function.UnaryOperator;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.Style;

public class class_5250 implements class_2561 {
    private Component component;

    public class_5250(Component component) {
        this.component = component;
    }

    @Override
    public Component asComponent() {
        return component;
    }

    /** append(Text) */
    public class_5250 method_10852(class_2561 text) {
        component = component.append(text.asComponent());
        return this;
    }

    /** formatted(Formatting) */
    public class_5250 method_27692(class_124 formatting) {
        component = component.style(formatting.applyTo(component.style()));
        return this;
    }

    /** formatted(Formatting...) */
    public class_5250 method_27695(class_124... formattings) {
        Style style = component.style();
        for (class_124 f : formattings) style = f.applyTo(style);
        component = component.style(style);
        return this;
    }

    /** styled(UnaryOperator<Style>) */
    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        component = component.style(styleUpdater.apply(new class_2583(component.style())).asAdventure());
        return this;
    }

    @Override
    public String toString() {
        return component.toString();
    }
}
