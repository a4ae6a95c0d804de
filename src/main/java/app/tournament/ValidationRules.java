package app.tournament;

/**
 * Party rules for {@link TeamValidator#validateParty}: team size, the duplicate/ban checks, the
 * monotype requirement and whether restricted Pokémon are allowed.
 */
public final class ValidationRules {
    /**
     * A plain holder with no range checks. A zero or negative team size is kept as given.
     */
    private final int teamSize;
    private final boolean checkingRules;
    private final boolean monotypeRequired;
    private final boolean allowsRestricted;

    public ValidationRules(int teamSize, boolean checkingRules, boolean monotypeRequired, boolean allowsRestricted) {
        this.teamSize = teamSize;
        this.checkingRules = checkingRules;
        this.monotypeRequired = monotypeRequired;
        this.allowsRestricted = allowsRestricted;
    }

    public int getTeamSize() { return teamSize; }
    public boolean isCheckingRules() { return checkingRules; }
    public boolean isMonotypeRequired() { return monotypeRequired; }
    public boolean allowsRestricted() { return allowsRestricted; }
}
