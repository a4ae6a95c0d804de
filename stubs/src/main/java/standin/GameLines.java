/* Stand-in host: the game's part of a battle, the economy and chat, called by the console lines
   give, win, money and a chat line. give adds a Pokémon made from Cobblemon properties to a party;
   win ends a player's Cobblemon battle with that player's side winning, as Cobblemon does when
   Showdown reports a winner; money sets a balance in Impactor's primary currency; chat sends a chat
   line through Carbon (the console calls it only when Carbon is loaded; Carbon's channel commands
   send through it too). give is also what Cobblemon's pokegive commands run. What happens is printed
   as [host] lines. */
package standin;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import net.draycia.carbon.api.CarbonChat;
import net.draycia.carbon.api.CarbonChatProvider;
import net.draycia.carbon.api.channels.ChatChannel;
import net.draycia.carbon.common.command.ChannelCommands;
import net.draycia.carbon.common.event.events.CarbonChatEventImpl;
import net.impactdev.impactor.api.economy.EconomyService;
import net.impactdev.impactor.api.economy.accounts.Account;
import net.impactdev.impactor.api.economy.currency.Currency;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class GameLines {
    private GameLines() {
    }

    /** Adds a Pokémon made from the properties (e.g. "pikachu level=50") to the player's party; false when none joined. */
    public static boolean give(MinecraftServer server, class_3222 player, String properties) {
        String name = player.method_5477().getString();
        PokemonProperties parsed = PokemonProperties.Companion.parse(properties);
        if (parsed.getSpecies() == null) {
            print("give: no species of the stand-in table in '" + properties + "'");
            return false;
        }
        Pokemon pokemon = parsed.create();
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (!party.add(pokemon)) {
            print("give: " + name + "'s party is full; nothing given");
            return false;
        }
        List<String> moves = new ArrayList<>();
        for (Move move : pokemon.getMoveSet().getMoves()) {
            moves.add(move.getName());
        }
        class_1799 held = pokemon.heldItem();
        String item = held == null || held.method_7960() ? "none" : class_7923.field_41178.method_10221(held.method_7909()).toString();
        print("gave " + name + " " + pokemon.getSpecies().getName() + (pokemon.getShiny() ? " (shiny)" : "")
                + " level " + pokemon.getLevel()
                + ", nature " + pokemon.getNature().getName().method_12832()
                + ", ability " + pokemon.getAbility().getName()
                + ", item " + item
                + ", moves " + String.join(",", moves)
                + ", HP " + pokemon.getCurrentHealth() + "/" + pokemon.getMaxHealth()
                + ", uuid " + pokemon.getUuid()
                + " (party now " + party.occupied() + "/6)");
        return true;
    }

    /** Ends the player's Cobblemon battle with the player's side as the winner. */
    public static void win(MinecraftServer server, class_3222 player) {
        String name = player.method_5477().getString();
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        if (battle == null || battle.getEnded()) {
            print("win: " + name + " is not in a Cobblemon battle");
            return;
        }
        for (BattleActor actor : battle.getActors()) {
            if (actor.getUuid().equals(player.method_5667())) {
                print("win: " + name + "'s side wins battle " + battle.getBattleId() + " on turn " + battle.getTurn());
                battle.win(actor.getSide());
                return;
            }
        }
    }

    /** Sets the player's balance in the primary currency. */
    public static void money(MinecraftServer server, class_3222 player, BigDecimal amount) {
        EconomyService service = EconomyService.instance();
        Currency currency = service.currencies().primary();
        Account account = service.account(currency, player.method_5667()).join();
        if (!account.set(amount).successful()) {
            print("money: a balance cannot be negative (" + amount.toPlainString() + ")");
            return;
        }
        print("money: " + player.method_5477().getString() + " now has " + account.balance().toPlainString() + " "
                + PlainTextComponentSerializer.plainText().serialize(currency.plural()));
    }

    /**
     * A chat line from the player, with Carbon loaded: it goes to the player's selected channel
     * (ChannelCommands; "global" until a channel command picks another), or to the channel whose
     * quick prefix starts the text, e.g. "!" for "local".
     */
    public static void chat(MinecraftServer server, class_3222 player, String text) {
        ChatChannel channel = ChannelCommands.selected(player.method_5667());
        String body = text;
        for (ChatChannel candidate : CarbonChatProvider.carbonChat().channelRegistry().allChannels()) {
            String prefix = candidate.quickPrefix();
            if (prefix != null && !prefix.isEmpty() && text.startsWith(prefix)) {
                channel = candidate;
                body = text.substring(prefix.length()).trim();
                break;
            }
        }
        chat(server, player, channel, body);
    }

    /**
     * Carbon's chat event for a message in that channel (recipients the online players) goes to its
     * subscribers and, unless cancelled, "Name: message" reaches each player recipient.
     */
    public static void chat(MinecraftServer server, class_3222 player, ChatChannel channel, String body) {
        String name = player.method_5477().getString();
        // Every online player is a recipient, whatever the channel; Carbon itself asks the channel
        // for its recipients.
        List<class_3222> online = new ArrayList<>(server.method_3760().method_14571());
        CarbonChat carbon = CarbonChatProvider.carbonChat();
        CarbonChatEventImpl event = new CarbonChatEventImpl(channel, Component.text(body), online);
        for (Throwable failure : carbon.eventHandler().emit(event)) {
            print("chat: a Carbon subscriber failed: " + failure);
        }
        if (event.cancelled()) {
            print("chat: cancelled by a Carbon subscriber");
            return;
        }
        // Always "Name: message" here; Carbon renders through the channel's own renderer.
        Component rendered = Component.text(name + ": ").append(event.message());
        class_2561 line = class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(rendered), server.method_30611());
        int delivered = 0;
        for (Audience recipient : event.recipients()) {
            if (recipient instanceof class_3222 target) {
                target.method_7353(line, false);
                delivered++;
            }
        }
        print("chat [" + event.chatChannel().key().asString() + "] " + line.getString() + " (to " + delivered + " players)");
    }

    private static void print(String line) {
        Out.add("host", null, line, null);
    }
}
