/* Stand-in for architectury's EventResult: pass, or stop the other listeners with a value. */
package dev.architectury.event;

/**
 * Only pass and interrupt-false exist here; architectury also offers interruptTrue,
 * interruptDefault and interrupt(Boolean).
 */
public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult FALSE = new EventResult(true, false);

    private final boolean interruptsFurtherEvaluation;
    private final Boolean value;

    private EventResult(boolean interruptsFurtherEvaluation, Boolean value) {
        this.interruptsFurtherEvaluation = interruptsFurtherEvaluation;
        this.value = value;
    }

    public static EventResult pass() { return PASS; }

    public static EventResult interruptFalse() { return FALSE; }

    public boolean interruptsFurtherEvaluation() { return interruptsFurtherEvaluation; }

    public Boolean value() { return value; }

    public boolean isFalse() { return value != null && !value; }

    @Override public String toString() { return interruptsFurtherEvaluation ? "interrupt(" + value + ")" : "pass"; }
}
