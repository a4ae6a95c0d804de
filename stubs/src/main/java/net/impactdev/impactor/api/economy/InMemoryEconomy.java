/* Stand-in for Impactor's economy implementation: balances kept in memory (lost on restart), one
   primary currency "impactor:dollars" (Dollar/Dollars) as in Impactor's default configuration. Only
   the host sets balances (Account.set); nothing here pays for a player. */
package net.impactdev.impactor.api.economy;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import net.impactdev.impactor.api.economy.accounts.Account;
import net.impactdev.impactor.api.economy.currency.Currency;
import net.impactdev.impactor.api.economy.currency.CurrencyProvider;
import net.impactdev.impactor.api.economy.transactions.EconomyTransaction;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;

final class InMemoryEconomy implements EconomyService, CurrencyProvider {
    static final InMemoryEconomy INSTANCE = new InMemoryEconomy();

    private record SimpleCurrency(Key key, Component singular, Component plural, BigDecimal defaultAccountBalance,
            boolean primary) implements Currency {
    }

    private record AccountKey(Key currency, UUID owner) {
    }

    private record Transaction(Account account, BigDecimal amount, EconomyTransaction.Result result) implements EconomyTransaction {
    }

    private static final class MemoryAccount implements Account {
        private final Currency currency;
        private final UUID owner;
        private BigDecimal balance;

        MemoryAccount(Currency currency, UUID owner) {
            this.currency = currency;
            this.owner = owner;
            this.balance = currency.defaultAccountBalance();
        }

        @Override
        public Currency currency() {
            return currency;
        }

        @Override
        public UUID owner() {
            return owner;
        }

        @Override
        public synchronized BigDecimal balance() {
            return balance;
        }

        @Override
        public synchronized EconomyTransaction withdraw(BigDecimal amount) {
            if (amount.signum() < 0) {
                return new Transaction(this, amount, EconomyTransaction.Result.INVALID);
            }
            if (balance.compareTo(amount) < 0) {
                return new Transaction(this, amount, EconomyTransaction.Result.NOT_ENOUGH_FUNDS);
            }
            balance = balance.subtract(amount);
            return new Transaction(this, amount, EconomyTransaction.Result.SUCCESS);
        }

        @Override
        public synchronized EconomyTransaction set(BigDecimal amount) {
            if (amount.signum() < 0) {
                return new Transaction(this, amount, EconomyTransaction.Result.INVALID);
            }
            balance = amount;
            return new Transaction(this, amount, EconomyTransaction.Result.SUCCESS);
        }
    }

    private final Currency primary = new SimpleCurrency(Key.key("impactor", "dollars"), Component.text("Dollar"),
            Component.text("Dollars"), BigDecimal.ZERO, true);
    private final Map<AccountKey, Account> accounts = new ConcurrentHashMap<>();

    private InMemoryEconomy() {
    }

    @Override
    public CurrencyProvider currencies() {
        return this;
    }

    @Override
    public CompletableFuture<Account> account(Currency currency, UUID uuid) {
        // The future is already complete when returned; Impactor's own service may complete it
        // later, after loading the account from storage.
        return CompletableFuture.completedFuture(
                accounts.computeIfAbsent(new AccountKey(currency.key(), uuid), key -> new MemoryAccount(currency, uuid)));
    }

    @Override
    public Currency primary() {
        return primary;
    }

    @Override
    public Optional<Currency> currency(Key key) {
        return primary.key().equals(key) ? Optional.of(primary) : Optional.empty();
    }

    @Override
    public Set<Currency> registered() {
        return Set.of(primary);
    }
}
