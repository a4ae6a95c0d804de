/* Stand-in for Impactor's EconomyService: instance() is an in-memory economy (InMemoryEconomy) with
   one primary currency and one account per player UUID per currency, starting at the currency's
   default balance. */
package net.impactdev.impactor.api.economy;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.impactdev.impactor.api.economy.accounts.Account;
import net.impactdev.impactor.api.economy.currency.Currency;
import net.impactdev.impactor.api.economy.currency.CurrencyProvider;

public interface EconomyService {
    static EconomyService instance() {
        return InMemoryEconomy.INSTANCE;
    }

    CurrencyProvider currencies();

    /** The account of that UUID in that currency, opened on first use. */
    CompletableFuture<Account> account(Currency currency, UUID uuid);

    /** The account of that UUID in the primary currency. */
    default CompletableFuture<Account> account(UUID uuid) {
        return account(currencies().primary(), uuid);
    }
}
