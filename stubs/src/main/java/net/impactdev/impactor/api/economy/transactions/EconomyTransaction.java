/* Stand-in for Impactor's EconomyTransaction: the outcome of one balance change. */
package net.impactdev.impactor.api.economy.transactions;

import java.math.BigDecimal;
import net.impactdev.impactor.api.economy.accounts.Account;

public interface EconomyTransaction {
    enum Result {
        SUCCESS,
        NOT_ENOUGH_FUNDS,
        INVALID
    }

    Account account();

    BigDecimal amount();

    Result result();

    default boolean successful() {
        return result() == Result.SUCCESS;
    }
}
