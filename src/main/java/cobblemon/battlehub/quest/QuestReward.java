package cobblemon.battlehub.quest;

import java.util.List;

/**
 * A quest's reward: the text shown to the player and the console commands run on claim, with
 * {@code %player%} standing for the player's name.
 */
public class QuestReward {
    private final String description;
    private final List<String> commands;

    public QuestReward(String description, List<String> commands) {
        this.description = description;
        // Kept as passed in, so later changes to the list show up in later claims.
        this.commands = commands;
    }

    public String getDescription() { return description; }
    public List<String> getCommands() { return commands; }
}
