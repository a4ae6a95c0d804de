/* Stand-in for Impactor's Account: one owner's balance in one currency. withdraw fails, taking
   nothing, when the amount is negative or more than the balance; set replaces the balance (not
   below zero). */
package net.impactdev.impactor.api.economy.accounts;

import java.math.BigDecimal;
import java.util.UUID;
import net.impactdev.impactor.api.economy.currency.Currency;
import net.impactdev.impactor.api.economy.transactions.EconomyTransaction;

public interface Account {
    Currency currency();

    UUID owner();

    BigDecimal balance();

    EconomyTransaction withdraw(BigDecimal amount);

    EconomyTransaction set(BigDecimal amount);
}
