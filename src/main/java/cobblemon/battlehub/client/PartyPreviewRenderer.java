/*
 * Draws the local player's party, as ClientState.getPartyPreview reports it, into a box split into
 * six equal slots, and returns the tooltip of the slot under the mouse. Empty slots are drawn as
 * blank cards. Filled slots show the Pokémon's item icon scaled up, with the level underneath in
 * red when it has fainted. The caller gets the tooltip lines back and chooses how to draw them.
 */
package cobblemon.battlehub.client;

import app.tournament.Translations;

import cobblemon.battlehub.client.shellscreen.ShellScreen;

import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Draws the own party as six slots side by side (icon and level) and builds the tooltip of the
 * slot under the mouse.
 */
public class PartyPreviewRenderer {

    /**
     * Draws the party in the given box and returns the tooltip lines of the hovered Pokémon, or null
     * when the mouse is over no filled slot.
     */
    public List<class_2561> render(class_332 ctx, class_327 font, int x, int y, int w, int h, int mx, int my, float delta) {
        List<Pokemon> party = ClientState.getPartyPreview();
        // Integer division: a 200-pixel box gives 33-pixel slots and leaves 2 pixels unused on the
        // right.
        int slotW = w / 6;
        List<class_2561> tooltip = null;

        for (int i = 0; i < 6; i++) {
            int sx = x + i * slotW;
            // getPartyPreview pads the list to six, so this bound check only matters for a shorter
            // list.
            Pokemon pokemon = i < party.size() ? party.get(i) : null;
            boolean hovered = mx >= sx && mx < sx + slotW && my >= y && my < y + h;

            ctx.method_25294(sx + 2, y, sx + slotW - 2, y + h, ShellScreen.C_BDR);
            // The lighter card colour marks a hovered slot only when it holds a Pokémon.
            ctx.method_25294(sx + 3, y + 1, sx + slotW - 3, y + h - 1, hovered && pokemon != null ? ShellScreen.C_CARD2 : ShellScreen.C_CARD);
            if (pokemon == null) continue;

            // The icon is drawn at 1.5x, centred in the upper part of the slot.
            ctx.method_51448().method_22903();
            // The 16-pixel item icon grows to 24 pixels at 1.5x, so starting 12 pixels left of the
            // slot centre centres it.
            ctx.method_51448().method_46416(sx + slotW / 2f - 12, y + 3, 0);
            ctx.method_51448().method_22905(1.5f, 1.5f, 1.0f);
            ctx.method_51427(PokemonItem.from(pokemon, 1), 0, 0);
            ctx.method_51448().method_22909();

            String level = Translations.translatePlain("gui.partypreview.level_short", pokemon.getLevel());
            // The level sits 12 pixels above the slot's bottom edge.
            ctx.method_25303(font, level, sx + (slotW - font.method_1727(level)) / 2, y + h - 12, pokemon.isFainted() ? ShellScreen.A_RED : ShellScreen.T_L);

            // If more than one slot matched, the last one would win, but the slots do not overlap.
            if (hovered) tooltip = tooltipFor(pokemon);
        }
        return tooltip;
    }

    private List<class_2561> tooltipFor(Pokemon pokemon) {
        List<class_2561> lines = new ArrayList<>();
        // A nickname, when set, takes the place of the species name.
        lines.add(pokemon.getNickname() != null ? pokemon.getNickname() : pokemon.getSpecies().getTranslatedName());
        lines.add(class_2561.method_43470(Translations.translatePlain("gui.partypreview.level", pokemon.getLevel())));
        if (pokemon.getShiny()) lines.add(class_2561.method_43470(Translations.translatePlain("gui.partypreview.shiny")));
        lines.add(class_2561.method_43470(Translations.translatePlain("gui.partypreview.nature"))
                .method_10852(class_2561.method_43471(pokemon.getNature().getDisplayName())));
        lines.add(class_2561.method_43470(Translations.translatePlain("gui.partypreview.ability"))
                .method_10852(class_2561.method_43471(pokemon.getAbility().getDisplayName())));
        class_1799 held = pokemon.heldItem();
        // The held-item line appears only when the Pokémon holds an item.
        if (held != null && !held.method_7960()) {
            lines.add(class_2561.method_43470(Translations.translatePlain("gui.partypreview.held_item")).method_10852(held.method_7964()));
        }
        lines.add(class_2561.method_43470(Translations.translatePlain("gui.partypreview.moves")));
        // The prefix is translated once and placed before each move's display name.
        String prefix = Translations.translatePlain("gui.partypreview.move_prefix");
        pokemon.getMoveSet().getMoves().forEach(move ->
                lines.add(class_2561.method_43470(prefix + move.getDisplayName().getString())));
        return lines;
    }
}
