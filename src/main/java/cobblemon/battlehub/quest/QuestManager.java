package cobblemon.battlehub.quest;

import app.tournament.BattleLang;
import app.tournament.BattleManager;
import app.tournament.BattleSession;
import app.tournament.SafePacketSender;
import app.tournament.QuestCatalog;
import app.tournament.TeamValidator;
import app.tournament.Translations;

import cobblemon.battlehub.database.DatabaseManager;
import cobblemon.battlehub.network.QuestEntryPayload;
import cobblemon.battlehub.network.SyncQuestDataPacket;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Daily, weekly and permanent quests. Definitions come from {@link QuestCatalog}; each player gets
 * five daily and five weekly quests drawn from the catalogue, replaced with fresh progress 24
 * hours / 7 days after they were given out. Progress is kept per online player and stored through
 * {@link DatabaseManager}.
 */
public class QuestManager {
    private static final QuestManager INSTANCE = new QuestManager();
    /**
     * 24 * 60 * 60 * 1000 ms.
     */
    private static final long DAY_MS = 86_400_000L;
    /**
     * 7 * DAY_MS, i.e. 7 * 86,400,000 ms.
     */
    private static final long WEEK_MS = 604_800_000L;
    private static final int DAILY_QUEST_COUNT = 5;
    private static final int WEEKLY_QUEST_COUNT = 5;

    /**
     * Keyed by id across all three groups. An id repeated in a later group (weekly over daily,
     * permanent over weekly) replaces the earlier definition.
     */
    private final Map<String, Quest> questsById = new LinkedHashMap<>();
    private List<Quest> dailyQuests = List.of();
    private List<Quest> weeklyQuests = List.of();
    private List<Quest> permanentQuests = List.of();
    /**
     * Holds only players who have been looked up since joining; unloadPlayer removes them again.
     */
    private final Map<UUID, PlayerQuestProgress> progressByUuid = new ConcurrentHashMap<>();

    private QuestManager() {
    }

    public static QuestManager getInstance() {
        return INSTANCE;
    }

    public void init(MinecraftServer server) {
        loadQuests(server);
    }

    /** Reads the quest definitions from the catalogue. */
    public void loadQuests(MinecraftServer server) {
        dailyQuests = QuestCatalog.dailyQuests();
        weeklyQuests = QuestCatalog.weeklyQuests();
        permanentQuests = QuestCatalog.permanentQuests();
        // Cleared before refilling, so ids dropped from the catalogue stop resolving and resolve
        // skips them.
        questsById.clear();
        for (List<Quest> group : List.of(dailyQuests, weeklyQuests, permanentQuests)) {
            for (Quest quest : group) {
                questsById.put(quest.getId(), quest);
            }
        }
    }

    /** Rolls every online player's quests over where a day or week has passed, and resends them. */
    public void refreshQuests(MinecraftServer server) {
        // getProgress is called for its rollover side effect. The call inside sendQuestData then
        // sees the new refresh time and does not rotate again.
        for (class_3222 player : server.method_3760().method_14571()) {
            getProgress(player);
            sendQuestData(player);
        }
    }

    /** Saves and forgets a leaving player's progress. */
    public void unloadPlayer(UUID uuid) {
        // Removed first, so the next lookup reloads from the database. A player who was never
        // loaded is ignored.
        PlayerQuestProgress progress = progressByUuid.remove(uuid);
        if (progress != null) {
            DatabaseManager.savePlayerQuestProgress(uuid, progress);
        }
    }

    /**
     * The player's progress, loaded on first use; daily and weekly quests whose time is up are
     * replaced first.
     */
    public PlayerQuestProgress getProgress(class_3222 player) {
        UUID uuid = player.method_5667();
        // The database is read only on the first lookup after joining or after unloadPlayer.
        PlayerQuestProgress progress = progressByUuid.computeIfAbsent(uuid, ignored -> {
            PlayerQuestProgress loaded = DatabaseManager.loadPlayerQuestProgress(uuid);
            return loaded != null ? loaded : new PlayerQuestProgress();
        });
        long now = System.currentTimeMillis();
        boolean changed = false;
        // The new refresh time is "now", not the old time plus a day. The next rollover is
        // therefore 24 hours after the first lookup past expiry, not on a fixed schedule.
        if (now - progress.getLastDailyRefreshMs() >= DAY_MS) {
            progress.setDailyQuestIds(rotate(progress, progress.getDailyQuestIds(), dailyQuests, DAILY_QUEST_COUNT));
            progress.setLastDailyRefreshMs(now);
            changed = true;
        }
        if (now - progress.getLastWeeklyRefreshMs() >= WEEK_MS) {
            progress.setWeeklyQuestIds(rotate(progress, progress.getWeeklyQuestIds(), weeklyQuests, WEEKLY_QUEST_COUNT));
            progress.setLastWeeklyRefreshMs(now);
            changed = true;
        }
        // Saved only when a rotation happened, so plain lookups do not write.
        if (changed) {
            DatabaseManager.savePlayerQuestProgress(uuid, progress);
        }
        return progress;
    }

    public List<Quest> getDailyQuests(class_3222 player) {
        return resolve(getProgress(player).getDailyQuestIds());
    }

    public List<Quest> getWeeklyQuests(class_3222 player) {
        return resolve(getProgress(player).getWeeklyQuestIds());
    }

    /**
     * Advances the player's open daily, weekly and permanent quests with one finished match.
     * {@code byForfeit} means the match ended by the loser's forfeit.
     */
    public void onBattleFinished(class_3222 player, boolean won, boolean ranked, boolean casual, String ladderId,
                                 List<String> typeNames, int turns, boolean byForfeit) {
        PlayerQuestProgress progress = getProgress(player);
        List<Quest> quests = allQuestsOf(progress);
        // Lower-cased so the lower-case filter fragments match however the ladder id is cased.
        String ladder = ladderId != null ? ladderId.toLowerCase(Locale.ROOT) : "";
        // Computed once per match, before the loop. countKnockouts needs the arena session, so
        // this must run before the session is removed.
        Set<String> sharedTypes = sharedTypes(player);
        int knockouts = countKnockouts(player);
        // True only when this player lost by forfeit. A win by the opponent's forfeit does not
        // count as forfeited.
        boolean forfeited = !won && byForfeit;

        boolean changed = false;
        for (Quest quest : quests) {
            String id = quest.getId();
            int target = quest.getTargetAmount();
            // Completed quests are left untouched, so a finished WIN_STREAK is not reset by a
            // later loss.
            if (progress.isCompleted(id, target)) continue;

            String filter = quest.getFilter();
            // Substring match: a "doubles" filter matches every ladder id that contains "doubles".
            boolean ladderMatches = filter == null || ladder.contains(filter);
            int current = progress.getProgress(id);
            int next = current;
            switch (quest.getObjective()) {
                case PLAY_MATCHES -> { if (ladderMatches) next = current + 1; }
                case WIN_MATCHES -> { if (won && ladderMatches) next = current + 1; }
                case WIN_RANKED -> { if (won && ranked && ladderMatches) next = current + 1; }
                case PLAY_RANKED -> { if (ranked && ladderMatches) next = current + 1; }
                case PLAY_CASUAL -> { if (casual && ladderMatches) next = current + 1; }
                // Ignores the ladder filter; any loss sets the streak back to 0.
                case WIN_STREAK -> next = won ? current + 1 : 0;
                // typeNames must hold lower-case names to equal the filter.
                case USE_TYPE -> { if (typeNames != null && typeNames.contains(filter)) next = current + 1; }
                // Daily: the target is a turn bound for one win. Weekly: a count of wins within
                // that many turns.
                case WIN_FAST -> {
                    // turns > 0 leaves out matches with no turn count. Example, daily with target
                    // 10: one 7-turn win sets progress to 10 and completes it.
                    if (won && turns > 0 && turns <= target) next = quest.isDaily() ? target : current + 1;
                }
                // Daily: the target is the length of one match. Weekly: turns added up, or, with a
                // filter, the matches longer than that many turns.
                case PLAY_LONG -> next = quest.isDaily() ? Math.max(current, turns)
                        : filter != null ? current + (turns > Integer.parseInt(filter) ? 1 : 0) : current + Math.max(0, turns);
                case WIN_BY_FORFEIT -> { if (won && byForfeit) next = current + 1; }
                // Counts wins too, and losses that did not end by this player's forfeit.
                case PLAY_NO_FORFEIT -> { if (!forfeited) next = current + 1; }
                case PLAY_MONOTYPE -> { if (!sharedTypes.isEmpty()) next = current + 1; }
                case KNOCKOUT_TOTAL -> next = current + knockouts;
                case MASTER_MONOTYPE -> { if (won && sharedTypes.contains(filter)) next = current + 1; }
            }
            // Nothing moved, so no save, notice or resend for this quest.
            if (next == current) continue;

            progress.setProgress(id, next);
            changed = true;
            // The completion notice is sent on the match that first reaches the target.
            if (next >= target) {
                progress.markCompleted(id);
                player.method_7353(Translations.translateText(player.method_5682(), "quest.notice.completed",
                        quest.getTitle(), quest.getReward().getDescription()), false);
            }
        }

        // One save and one resend per match, however many quests advanced.
        if (changed) {
            DatabaseManager.savePlayerQuestProgress(player.method_5667(), progress);
            sendQuestData(player);
        }
    }

    /**
     * Pays out a completed, unclaimed quest that the player currently has: runs its reward
     * commands from the console and marks it claimed.
     */
    public void claimReward(class_3222 player, String questId) {
        MinecraftServer server = player.method_5682();
        PlayerQuestProgress progress = getProgress(player);
        Quest quest = null;
        // Only quests the player currently holds can be claimed; an id rotated out is no longer
        // found.
        for (Quest candidate : allQuestsOf(progress)) {
            if (candidate.getId().equals(questId)) {
                quest = candidate;
                break;
            }
        }
        // One message covers an unknown id, an already claimed quest and an unfinished quest.
        if (quest == null || progress.isClaimed(questId) || !progress.isCompleted(questId, quest.getTargetAmount())) {
            player.method_7353(BattleLang.toText(server, "arena.quest.error.not_found_or_claimed", questId), false);
            return;
        }

        // Marked claimed and saved before any command runs, so a command failing part-way cannot
        // open a second claim.
        progress.markClaimed(questId);
        DatabaseManager.savePlayerQuestProgress(player.method_5667(), progress);
        String playerName = player.method_5477().getString();
        for (String command : quest.getReward().getCommands()) {
            // Each command runs from the server console source with %player% replaced by the name.
            server.method_3734().method_44252(server.method_3739(), command.replace("%player%", playerName));
        }
        player.method_7353(Translations.translateText(server, "quest.notice.claimed",
                quest.getTitle(), quest.getReward().getDescription()), false);
        sendQuestData(player);
    }

    /** Sends the player's current daily, weekly and permanent quests with their progress. */
    public void sendQuestData(class_3222 player) {
        // Goes through getProgress, so this can also roll the quests over before sending.
        PlayerQuestProgress progress = getProgress(player);
        SafePacketSender.send(player, new SyncQuestDataPacket(
                toEntries(resolve(progress.getDailyQuestIds()), progress),
                toEntries(resolve(progress.getWeeklyQuestIds()), progress),
                toEntries(permanentQuests, progress),
                progress.getLastDailyRefreshMs(),
                progress.getLastWeeklyRefreshMs()
        ));
    }

    private List<Quest> allQuestsOf(PlayerQuestProgress progress) {
        List<Quest> quests = new ArrayList<>(resolve(progress.getDailyQuestIds()));
        quests.addAll(resolve(progress.getWeeklyQuestIds()));
        quests.addAll(permanentQuests);
        return quests;
    }

    /** Clears the state of the quests given out so far and draws {@code count} new ones. */
    private List<String> rotate(PlayerQuestProgress progress, List<String> previousIds, List<Quest> pool, int count) {
        // Progress of the outgoing quests is cleared, so a quest drawn again starts from zero.
        for (String id : previousIds) {
            progress.reset(id);
        }
        // Shuffled on a copy so the shared pool list keeps its order.
        List<Quest> shuffled = new ArrayList<>(pool);
        Collections.shuffle(shuffled);
        List<String> ids = new ArrayList<>();
        // Fewer than count ids when the pool is smaller; an empty pool gives an empty list.
        for (Quest quest : shuffled.subList(0, Math.min(count, shuffled.size()))) {
            ids.add(quest.getId());
        }
        return ids;
    }

    /** Ids to definitions; ids no longer in the catalogue are skipped. */
    private List<Quest> resolve(List<String> ids) {
        List<Quest> quests = new ArrayList<>();
        for (String id : ids) {
            Quest quest = questsById.get(id);
            if (quest != null) quests.add(quest);
        }
        return quests;
    }

    private List<QuestEntryPayload> toEntries(List<Quest> quests, PlayerQuestProgress progress) {
        List<QuestEntryPayload> entries = new ArrayList<>();
        for (Quest quest : quests) {
            entries.add(new QuestEntryPayload(
                    quest.getId(),
                    quest.getTitle(),
                    quest.getDescription(),
                    progress.getProgress(quest.getId()),
                    quest.getTargetAmount(),
                    progress.isCompleted(quest.getId(), quest.getTargetAmount()),
                    progress.isClaimed(quest.getId()),
                    quest.getReward().getDescription()
            ));
        }
        return entries;
    }

    /** The types every member of the player's party shares (empty unless the team is monotype). */
    private Set<String> sharedTypes(class_3222 player) {
        // Stays null until the first member, so an empty party yields an empty set rather than
        // every type.
        Set<String> shared = null;
        for (Pokemon pokemon : TeamValidator.getPartyPokemon(player)) {
            Set<String> types = new HashSet<>();
            // If reading a species throws, that member counts as typeless, which empties the
            // shared set.
            try {
                if (pokemon.getSpecies().getPrimaryType() != null) {
                    types.add(pokemon.getSpecies().getPrimaryType().getName().toLowerCase(Locale.ROOT));
                }
                if (pokemon.getSpecies().getSecondaryType() != null) {
                    types.add(pokemon.getSpecies().getSecondaryType().getName().toLowerCase(Locale.ROOT));
                }
            } catch (Exception ignored) {
            }
            if (shared == null) {
                shared = types;
            } else {
                // Intersection, e.g. Fire/Flying and Fire/Ground leave {fire}.
                shared.retainAll(types);
            }
        }
        return shared != null ? shared : Set.of();
    }

    /** Fainted Pokémon in the opponent's party, counted while the arena session still exists. */
    private int countKnockouts(class_3222 player) {
        BattleSession session = BattleManager.getInstance().getBattleOfPlayer(player);
        class_3222 opponent = session != null ? session.getOpponent(player) : null;
        // 0 once the arena session is gone or has no opponent for this player.
        if (opponent == null) return 0;
        return (int) TeamValidator.getPartyPokemon(opponent).stream().filter(Pokemon::isFainted).count();
    }
}
