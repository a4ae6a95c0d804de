/*
 * Connects battle events to arena sessions. When a battle starts, each player is bound to the new
 * battle once and is removed from the queue unless an earlier session was replaced. On victory,
 * the arena session is found through the winners and the loser is taken from it. Depending on the
 * case, the handler then ends the session, records stats, forfeits, turns and quest progress, and
 * tells the tournament. Fleeing is only logged. Quests get each side's distinct party types from
 * collectTypeNames.
 */
package app.tournament;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.quest.QuestManager;
import cobblemon.battlehub.tournament.TournamentManager;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Unit;

import net.minecraft.class_3222;

public class BattleEventHandler {

    /**
     * Subscribes the start, victory and flee listeners, then logs that they are registered.
     */
    public static void registerHandlers() {
        CobblemonEvents.BATTLE_STARTED_POST.subscribe(Priority.NORMAL, e -> {
            // The set is created fresh for each battle start, so a player found through more than
            // one actor is bound and dequeued only once.
            java.util.Set<java.util.UUID> handled = new java.util.HashSet<>();
            e.getBattle().getActors().forEach(actor -> {
                if (actor instanceof PlayerBattleActor pba) {
                    class_3222 player = pba.getEntity();
                    if (player == null) return;
                    // Set.add returns false for a UUID already seen, which skips the repeat.
                    if (!handled.add(player.method_5667())) return;

                    // When the battle start did not replace a session, the player is taken out of
                    // the queue without a notice, since the battle has already begun.
                    boolean sessionReplaced = BattleManager.getInstance()
                            .onBattleStarted(player, e.getBattle().getBattleId());
                    if (!sessionReplaced) {
                        QueueManager.getInstance().removeSilently(player);
                    }
                }
            });
            // The listeners are Kotlin functions, so each must return Unit.
            return Unit.INSTANCE;
        });

        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, e -> {
            CobblemonBattleHUB.LOGGER.debug(BattleLang.translate("battle.handler.log.victory_detected"));

            class_3222 winner = null;
            class_3222 loser = null;
            BattleSession session = null;

            // Busca a sessão ARENA a partir dos jogadores vencedores.
            outer:
            for (var actor : e.getWinners()) {
                // Only the first winner whose session is an arena battle is used; the labelled
                // break skips any remaining winners.
                if (actor instanceof PlayerBattleActor pba) {
                    class_3222 p = pba.getEntity();
                    if (p != null) {
                        BattleSession s = BattleManager.getInstance().getBattleOfPlayer(p);
                        if (s != null && s.isArenaBattle()) {
                            winner = p;
                            session = s;
                            break outer;
                        }
                    }
                }
            }

            if (winner != null) {
                 // The loser comes from the session, not from the event's losers, and may be null
                 // if the session has no opponent recorded.
                 loser = session.getOpponent(winner);
            }

            if (winner == null || loser == null || session == null) {
                // Sem vencedor de arena identificado: encerra as sessões de arena dos participantes
                e.getBattle().getActors().forEach(actor -> {
                    if (actor instanceof PlayerBattleActor pba) {
                        class_3222 p = pba.getEntity();
                        if (p != null) {
                            BattleSession s = BattleManager.getInstance().getBattleOfPlayer(p);
                            // Each participant is checked on its own, so an arena session held
                            // only by the losing side is still ended, and non-arena sessions are
                            // left alone.
                            if (s != null && s.isArenaBattle()) {
                                BattleManager.getInstance().endBattle(s.getId());
                            }
                        }
                    }
                });
                return Unit.INSTANCE;
            }

            // TIMEOUT MÚTUO
            if (session.isMutualTimeout()) {
                CobblemonBattleHUB.LOGGER.info(BattleLang.translate("battle.handler.log.mutual_timeout"));
                // A mutual timeout ends the session before any stats, quests or tournament notice.
                BattleManager.getInstance().endBattle(session.getId());
                return Unit.INSTANCE;
            }

            // Computed once here because the same flag drives the forfeit messages and quest
            // progress below.
            boolean byForfeit = loser.method_31481() || session.hasForfeited(loser);
            if (session.isStatsEligible()) {
                // recordRankedVictory counts the match as clean for the loser too and zeroes their
                // consecutive quits, so a forfeit puts the count back before recording the quit.
                int loserQuits = PlayerStatsManager.getInstance().getStatsFor(loser).getConsecutiveQuits();
                if (session.isRanked()) {
                    PlayerStatsManager.getInstance().recordRankedVictory(
                            winner, loser, session.getLadder(),
                            session.getTeamSnapshot(winner), session.getTeamSnapshot(loser));
                    CobblemonBattleHUB.LOGGER.info(BattleLang.translate("battle.handler.log.ranked_recorded"));
                } else {
                    // Quick-match stats fall back to the "default" id, while quests below use an
                    // empty id when there is no ladder.
                    String ladderId = session.getLadder() != null
                            ? session.getLadder().getBattleTypeId() : "default";
                    PlayerStatsManager.getInstance().recordQuickMatchResult(
                            ladderId, winner, loser,
                            session.getTeamSnapshot(winner), session.getTeamSnapshot(loser));
                    CobblemonBattleHUB.LOGGER.info(BattleLang.translate("battle.handler.log.casual_recorded"));
                }

                // VITÓRIA POR WO
                if (byForfeit) {
                    winner.method_7353(
                            BattleLang.toText(winner.method_5682(), "battle.handler.chat.win_forfeit"),
                            false);
                    if (session.isRanked()) {
                        PlayerStatsManager.getInstance().getStatsFor(loser).setConsecutiveQuits(loserQuits);
                        PlayerStatsManager.getInstance().recordQuit(loser);
                    } else if (!loser.method_31481()) {
                        loser.method_7353(
                                BattleLang.toText(loser.method_5682(), "battle.handler.chat.lose_forfeit"),
                                false);
                    }
                }
            }

                // QUESTS 
                if (session.isStatsEligible()) {
                    Ladder ladder = session.getLadder();
                    boolean isRanked = session.isRanked();
                    // Casual needs an unranked session with a ladder whose id contains "casual" in
                    // any case; for example, "Casual_Singles" gives true and a ranked ladder
                    // always gives false.
                    boolean isCasual = !isRanked && ladder != null && ladder.getId().toLowerCase(Locale.ROOT).contains("casual");
                    String ladderId = ladder != null ? ladder.getId() : "";
                    List<String> winnerTypes = collectTypeNames(winner);
                    List<String> loserTypes = collectTypeNames(loser);

                    int turns = 0;
                    // If the turn count cannot be read, 0 is used for both the turn stats and the
                    // quests.
                    try { turns = e.getBattle().getTurn(); } catch (Exception ignored) {}
                    PlayerStatsManager.getInstance().addTurnsPlayed(winner, loser, turns);

                    QuestManager.getInstance().onBattleFinished(winner, true, isRanked, isCasual, ladderId, winnerTypes, turns, byForfeit);
                    // Both players get the same turn count and forfeit flag, but each gets their
                    // own party's types and win flag.
                    QuestManager.getInstance().onBattleFinished(loser, false, isRanked, isCasual, ladderId, loserTypes, turns, byForfeit);
                }

            // --- AVISO AO TOURNAMENT MANAGER ---
            try {
                // The tournament is told about every arena victory that gets this far, including
                // sessions that are not stats-eligible. A failure is only logged, so the session
                // is still ended.
                TournamentManager.getInstance().onArenaBattleEnded(session.getId(), winner);
            } catch (Exception ex) {
                CobblemonBattleHUB.LOGGER.error("Falha ao repassar a vitoria automatica para o Torneio", ex);
            }

            CobblemonBattleHUB.LOGGER.info(BattleLang.translate("battle.handler.log.ending_arena_victory"), session.getId());
            // Ending comes last, because every step above still reads the session.
            BattleManager.getInstance().endBattle(session.getId());

            return Unit.INSTANCE;
        });

        // Fleeing changes no session state; any cleanup is left to other paths.
        CobblemonEvents.BATTLE_FLED.subscribe(Priority.NORMAL, event -> {
            CobblemonBattleHUB.LOGGER.debug(BattleLang.translate("battle.handler.log.flee_detected"));
            return Unit.INSTANCE;
        });

        CobblemonBattleHUB.LOGGER.info(BattleLang.translate("battle.handler.log.handlers_registered"));
    }

    /**
     * Builds a deduplicated, lowercase list of primary and secondary types in first-seen order.
     * For example, a party of one fire/flying species and one fire species gives ["fire",
     * "flying"]. Each type lookup has its own try, so a failure skips only that one type.
     */
    private static List<String> collectTypeNames(class_3222 player) {
        Set<String> types = new LinkedHashSet<>();
        for (Pokemon pokemon : TeamValidator.getPartyPokemon(player)) {
            try {
                var type = pokemon.getSpecies().getPrimaryType();
                // A species without a secondary type returns null there and adds only its primary
                // type.
                if (type != null) types.add(type.getName().toLowerCase(Locale.ROOT));
            } catch (Exception ignored) {}

            try {
                var type = pokemon.getSpecies().getSecondaryType();
                if (type != null) types.add(type.getName().toLowerCase(Locale.ROOT));
            } catch (Exception ignored) {}
        }
        return new ArrayList<>(types);
    }
}
