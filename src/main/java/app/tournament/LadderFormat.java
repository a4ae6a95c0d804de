/*
 * Lists the battle formats, each with an id, a display name and a lead count; fromName and
 * getValues give lookup by constant name and a fresh array of all constants.
 */
package app.tournament;

public enum LadderFormat {
    SINGLES("singles", "Singles", 1),
    DOUBLES("doubles", "Doubles", 2),
    TRIPLES("triples", "Triples", 3),
    /**
     * MONOTYPE shares the id "singles" with SINGLES, so getId alone cannot tell these two apart.
     */
    MONOTYPE("singles", "Monotype", 1);

    private final String id;
    private final String displayName;
    private final int leadCount;

    LadderFormat(String id, String displayName, int leadCount) {
        this.id = id;
        this.displayName = displayName;
        this.leadCount = leadCount;
    }

    public static LadderFormat[] getValues() {
        return values().clone();
    }

    public static LadderFormat fromName(String name) {
        return LadderFormat.valueOf(name);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getLeadCount() {
        return leadCount;
    }
}
