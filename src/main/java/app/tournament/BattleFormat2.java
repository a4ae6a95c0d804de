package app.tournament;

public enum BattleFormat2 {
    SINGLES("singles", "Singles", 1),
    DOUBLES("doubles", "Doubles", 2),
    TRIPLES("triples", "Triples", 3),
    /**
     * Shares the "singles" id with SINGLES, so the id does not identify a constant uniquely. Use
     * name() or fromName to tell them apart.
     */
    MONOTYPE("singles", "Monotype", 1);

    private final String id;
    private final String displayName;
    private final int playerCount;

    BattleFormat2(String id, String displayName, int playerCount) {
        this.id = id;
        this.displayName = displayName;
        this.playerCount = playerCount;
    }

    public static BattleFormat2[] getValues() {
        return values().clone();
    }

    public static BattleFormat2 fromName(String name) {
        // Expects the constant name, not the id or the display name. An unknown name throws
        // IllegalArgumentException.
        return BattleFormat2.valueOf(name);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getPlayerCount() {
        return playerCount;
    }
}
