/* Stand-in for Impactor's economy command, in the form the mod's quest rewards use (permission level
   2): eco deposit AMOUNT CURRENCY PLAYER. The currency is named by its key ("impactor:dollars" or
   "dollars") or its singular or plural name, in any case; an unknown currency or a bad amount is an
   error and pays nothing. The amount goes to the balance the host's money line sets and the shop
   spends; a [host] line says what was paid. The host registers it at start, as Impactor would. */
package net.impactdev.impactor.core.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.math.BigDecimal;
import net.impactdev.impactor.api.economy.EconomyService;
import net.impactdev.impactor.api.economy.accounts.Account;
import net.impactdev.impactor.api.economy.currency.Currency;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import standin.Out;

public final class EconomyCommands {
    private EconomyCommands() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("eco")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("deposit")
                        .then(class_2170.method_9244("amount", StringArgumentType.word())
                                .then(class_2170.method_9244("currency", StringArgumentType.word())
                                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                                .executes(EconomyCommands::deposit))))));
    }

    private static int deposit(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = class_2186.method_9315(context, "player");
        String name = StringArgumentType.getString(context, "currency");
        BigDecimal amount;
        try {
            amount = new BigDecimal(StringArgumentType.getString(context, "amount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ONE.negate();
        }
        Currency currency = null;
        for (Currency candidate : EconomyService.instance().currencies().registered()) {
            if (candidate.key().asString().equalsIgnoreCase(name) || candidate.key().value().equalsIgnoreCase(name)
                    || plain(candidate.singular()).equalsIgnoreCase(name) || plain(candidate.plural()).equalsIgnoreCase(name)) {
                currency = candidate;
            }
        }
        if (currency == null || amount.signum() <= 0) {
            context.getSource().method_9213(class_2561.method_43470(currency == null ? "Unknown currency: " + name
                    : "Invalid amount: " + StringArgumentType.getString(context, "amount")));
            return 0;
        }
        Account account = EconomyService.instance().account(currency, player.method_5667()).join();
        account.set(account.balance().add(amount));
        Out.add("host", null, "eco: deposited " + amount.toPlainString() + " " + plain(currency.plural()) + " to "
                + player.method_5477().getString() + ", balance now " + account.balance().toPlainString(), null);
        return 1;
    }

    private static String plain(net.kyori.adventure.text.Component text) {
        return PlainTextComponentSerializer.plainText().serialize(text);
    }
}
