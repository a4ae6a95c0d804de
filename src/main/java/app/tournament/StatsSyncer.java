package app.tournament;

import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.network.ArenaRankedSyncPacket;
import cobblemon.battlehub.network.CasualLadderSnapshot;
import cobblemon.battlehub.network.RespondUserProfilePacket;
import cobblemon.battlehub.stats.PlayerStats;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Pushes a player's ranked numbers and season to the client and builds the profile view of a
 * player's stats.
 */
public final class StatsSyncer {

    private StatsSyncer() {
    }

    /** Sends the current season and the player's snapshot of every active ranked ladder. */
    public static void syncStats(class_3222 player, PlayerStats stats) {
        PlayerStatsManager manager = PlayerStatsManager.getInstance();
        // The packet carries the season name, the season start and the hub info for this player.
        SafePacketSender.send(player, new ArenaRankedSyncPacket(
                manager.getCurrentSeasonName(),
                manager.getCurrentSeasonStartedAtMs(),
                HubManager.getHubInfo(player)
        ));
    }

    /**
     * After a rollover, resyncs every online player among the given stats, so their clients show
     * the new season and the reset ladders. The players are told of the change by the rollover
     * command's broadcast.
     */
    public static void syncRollover(MinecraftServer server, List<PlayerStats> allStats,
                                    ServerConfig.RankedSeason previous, ServerConfig.RankedSeason current) {
        // Players are looked up online by UUID, and those not found are skipped, so only connected
        // clients are resynced.
        for (PlayerStats stats : allStats) {
            class_3222 player = server.method_3760().method_14602(stats.getPlayerUUID());
            if (player != null) {
                syncStats(player, stats);
            }
        }
    }

    /**
     * The profile of a player as the hub shows it. Honour is the share of battles not abandoned;
     * the favourite Pokémon is the most used one. A missing skin is sent as "none".
     */
    public static RespondUserProfilePacket buildProfile(PlayerStats stats) {
        int totalBattles = stats.getTotalBattles();
        // Example: 10 battles with 3 quits give 100 - 30 = 70. No battles gives 100 and avoids
        // dividing by zero. Math.max keeps it at 0 if quits exceed battles, so 5 quits in 4
        // battles gives -25, which becomes 0.
        int honorScore = totalBattles == 0 ? 100
                : Math.max(0, Math.round(100f - stats.getTotalLifetimeQuits() * 100f / totalBattles));

        String favoritePokemon = Translations.translate("gui.profile.favorite.none");
        int mostUses = 0;
        // The strict greater-than means a tie keeps the species seen first. Entries with 0 uses or
        // a null name never win, so the "none" text stays when nothing qualifies.
        for (PlayerStats.PokemonUsageStats usage : stats.getPokemonUsageStats()) {
            if (usage.getUses() > mostUses && usage.getSpeciesName() != null) {
                mostUses = usage.getUses();
                favoritePokemon = usage.getSpeciesName();
            }
        }

        // One snapshot per casual format, in the iteration order of the stats' map.
        List<CasualLadderSnapshot> casualSnapshots = new ArrayList<>();
        for (Map.Entry<String, PlayerStats.CasualFormatStats> entry : stats.getCasualFormats().entrySet()) {
            PlayerStats.CasualFormatStats format = entry.getValue();
            casualSnapshots.add(new CasualLadderSnapshot(entry.getKey(), format.getWins(), format.getLosses(), format.getStreak()));
        }

        // Both null and empty skin values are sent as "none".
        String texture = stats.getSkinTextureValue();
        String signature = stats.getSkinSignature();
        // The monotype map is copied into a new LinkedHashMap, so later changes to the stats' map
        // are not seen through the packet.
        return new RespondUserProfilePacket(
                stats.getPlayerName(),
                stats.getPlayerUUID(),
                totalBattles,
                stats.getTotalTurnsPlayed(),
                honorScore,
                stats.getTotalLifetimeQuits(),
                favoritePokemon,
                PlayerStatsManager.getInstance().getCurrentSeasonStartedAtMs(),
                new LinkedHashMap<>(stats.getMonotypeWins()),
                HubManager.getRankedSnapshots(stats),
                casualSnapshots,
                texture != null && !texture.isEmpty() ? texture : "none",
                signature != null && !signature.isEmpty() ? signature : "none"
        );
    }
}
