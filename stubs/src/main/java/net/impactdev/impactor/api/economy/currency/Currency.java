/* Stand-in for Impactor's Currency: a key ("impactor:dollars"), singular and plural names, and the
   balance a new account starts with. */
package net.impactdev.impactor.api.economy.currency;

import java.math.BigDecimal;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;

public interface Currency {
    Key key();

    Component singular();

    Component plural();

    BigDecimal defaultAccountBalance();

    boolean primary();
}
