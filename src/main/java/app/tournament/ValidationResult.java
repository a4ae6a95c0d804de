/*
 * Immutable outcome of a ladder validation: a valid flag plus an unmodifiable copy of the error
 * messages, created only through ok() or failed().
 */
package app.tournament;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ValidationResult {
    private final boolean valid;
    private final List<String> errors;

    private ValidationResult(boolean valid, List<String> errors) {
        this.valid = valid;
        // Copying means later changes to the caller's list don't show here; a null list throws
        // NullPointerException.
        this.errors = Collections.unmodifiableList(new ArrayList<>(errors));
    }

    public static ValidationResult ok() {
        return new ValidationResult(true, List.of());
    }

    /**
     * An empty list still gives an invalid result, whose getFirstError returns the fallback text.
     */
    public static ValidationResult failed(List<String> errors) {
        return new ValidationResult(false, errors);
    }

    public boolean isValid() {
        return valid;
    }

    public List<String> getErrors() {
        return errors;
    }

    public String getFirstError() {
        return errors.isEmpty() ? "Unknown ladder validation failure." : errors.get(0);
    }
}
