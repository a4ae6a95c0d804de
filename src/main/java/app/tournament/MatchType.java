/*
 * Lists the match modes with a display label and a ranked flag, plus lookup by constant name.
 */
package app.tournament;

/**
 * Match mode, either ranked or casual.
 */
public enum MatchType {
    RANKED("Ranked", true),

    CASUAL("Casual", false);

    private final String label;
    private final boolean ranked;

    MatchType(String label, boolean ranked) {
        this.label = label;
        this.ranked = ranked;
    }

    public static MatchType[] getValues() {
        return values().clone();
    }

    /**
     * Matches the exact constant name through valueOf, so "ranked" in lower case throws
     * IllegalArgumentException.
     */
    public static MatchType fromName(String name) {
        return MatchType.valueOf(name);
    }

    public String getLabel() {
        return label;
    }

    /**
     * Whether this mode is ranked.
     */
    public boolean isRanked() {
        return ranked;
    }
}
