/*
 * Takes money from a player's account through the Impactor economy service. withdraw gets the
 * service and resolves the currency name with resolveCurrency. It then loads the account keyed by
 * the player's method_5667 value, checks the balance and withdraws. Every failed step, and any
 * thrown exception, returns false.
 */
package app.tournament;

import java.math.BigDecimal;

import net.impactdev.impactor.api.economy.EconomyService;
import net.impactdev.impactor.api.economy.accounts.Account;
import net.impactdev.impactor.api.economy.currency.Currency;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.minecraft.class_3222;

public class EconomyHelper {

    /**
     * Returns true only when the withdrawal reports success. Example: an amount of 10.5 against a
     * balance of 10 makes compareTo negative, so it returns false and no withdrawal is attempted.
     */
    public static boolean withdraw(class_3222 player, String currencyName, double amount) {
        try {
            // Busca a instância do Serviço do Impactor
            EconomyService service = EconomyService.instance();
            if (service == null) return false;

            Currency currency = resolveCurrency(service, currencyName);
            if (currency == null) {
                System.out.println("[cBattleHUB] Currency not found in Impactor!");
                return false;
            }
            
            // Carrega a conta do jogador
            Account account = service.account(currency, player.method_5667()).join();
            // join above blocks the calling thread until the account future completes. A failed
            // future throws, and the catch turns that into false.
            if (account == null) return false;

            // valueOf goes through the double's decimal string, so 0.1 becomes exactly 0.1 rather
            // than its binary expansion.
            BigDecimal cost = BigDecimal.valueOf(amount);

            // Verifica se tem saldo
            if (account.balance().compareTo(cost) < 0) {
                return false;
            }

            // Efetua o saque
            return account.withdraw(cost).successful();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A currency name that matches nothing, or is null or blank, yields the primary currency, so
     * callers normally get a currency back.
     */
    private static Currency resolveCurrency(EconomyService service, String currencyName) {
        if (currencyName == null || currencyName.isBlank()) {
            return service.currencies().primary();
        }
        // 1. Tenta buscar pela chave completa (ex: "cobblemon:coins")
        if (currencyName.contains(":")) {
            // If Key.key rejects the string it throws, and withdraw's catch returns false instead
            // of falling back to the primary currency.
            Currency byKey = service.currencies().currency(Key.key(currencyName)).orElse(null);
            if (byKey != null) return byKey;
        }

        // 2. Tenta buscar pela chave sem namespace ou nome de exibição (singular/plural)
        for (Currency c : service.currencies().registered()) {
            if (c.key().value().equalsIgnoreCase(currencyName) ||
                PlainTextComponentSerializer.plainText().serialize(c.singular()).equalsIgnoreCase(currencyName) ||
                PlainTextComponentSerializer.plainText().serialize(c.plural()).equalsIgnoreCase(currencyName)) {
                return c;
            }
        }

        // 3. Fallback para a moeda primária, imprimindo aviso se o nome foi incorreto
        System.out.println("[cBattleHUB] Currency '" + currencyName + "' not found in Impactor, falling back to primary currency.");
        return service.currencies().primary();
    }
}
