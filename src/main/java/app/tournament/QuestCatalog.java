/*
 * Defines every quest the battle hub offers, as three fixed lists: daily, weekly and permanent.
 * Each quest pairs an id and an objective kind with a display title and description, a target
 * count, an optional filter string, a reward, and two flags. A reward is a display label plus
 * console command strings that carry a %player% token in place of a name. The three methods share
 * no state. Each call builds fresh Quest objects and returns them in an unmodifiable list. The two
 * flags are true/false on daily quests, false/false on weekly quests and false/true on permanent
 * quests.
 */
package app.tournament;

import cobblemon.battlehub.quest.Quest;
import cobblemon.battlehub.quest.QuestObjective;
import cobblemon.battlehub.quest.QuestReward;

import java.util.List;

/**
 * Catálogo central de todas as quests disponíveis.
 */
public class QuestCatalog {

    // ═════════════════════════════════════════════════════════════════════════
    //  QUESTS DIÁRIAS (p01 a p40)
    // ═════════════════════════════════════════════════════════════════════════

    public static List<Quest> dailyQuests() {
        // Returns the 40 daily quests, daily_01 to daily_40, in the listed order; List.of rejects
        // null elements and cannot be modified. The fifth argument is the count to reach, and the
        // sixth is a filter: null, a format ("doubles", "singles", "triples") or a lowercase type
        // name. For example, daily_07 is USE_TYPE with count 2 and filter "electric". The
        // PLAY_LONG and WIN_FAST entries put the turn number in the count: daily_13 uses 20 and
        // daily_34 uses 8. Each reward label matches its command's amount, as in "90 Dollars" with
        // "eco deposit 90 dollar %player%", so change both together.
        return List.of(

            // ── p01: Primeira Batalha ─────────────────────────────────────────
            new Quest("daily_01", QuestObjective.PLAY_MATCHES,
                "First Step",
                "Participate in 1 match in any queue.",
                1, null,
                new QuestReward("50 Dollars", List.of("eco deposit 50 dollar %player%")),
                true, false),

            // ── p02: Ganhar Ranked ────────────────────────────────────────────
            new Quest("daily_02", QuestObjective.WIN_RANKED,
                "Fighting Spirit",
                "Win 1 Ranked match.",
                1, null,
                new QuestReward("100 Battle Points", List.of("eco deposit 100 battlepoint %player%")),
                true, false),

            // ── p03: Jogar 2 casual ───────────────────────────────────────────
            new Quest("daily_03", QuestObjective.PLAY_CASUAL,
                "Casual Training",
                "Play 2 matches in the Casual queue.",
                2, null,
                new QuestReward("60 Dollars", List.of("eco deposit 60 dollar %player%")),
                true, false),

            // ── p04: Jogar 3 sem desistir ─────────────────────────────────────
            new Quest("daily_04", QuestObjective.PLAY_NO_FORFEIT,
                "Resilience",
                "Complete 3 matches without forfeiting.",
                3, null,
                new QuestReward("80 Dollars", List.of("eco deposit 80 dollar %player%")),
                true, false),

            // ── p05: Jogar em Doubles ─────────────────────────────────────────
            new Quest("daily_05", QuestObjective.PLAY_MATCHES,
                "Double Duel",
                "Participate in 2 Doubles format battles.",
                2, "doubles",
                new QuestReward("75 Dollars", List.of("eco deposit 75 dollar %player%")),
                true, false),

            // ── p06: Jogar com Fire Type ──────────────────────────────────────
            new Quest("daily_06", QuestObjective.USE_TYPE,
                "Heat of Battle",
                "Play a match using at least one Fire-type Pokémon.",
                1, "fire",
                new QuestReward("60 Dollars", List.of("eco deposit 60 dollar %player%")),
                true, false),

            // ── p07: Jogar com Eletric Type ───────────────────────────────────
            new Quest("daily_07", QuestObjective.USE_TYPE,
                "Thunder Shock",
                "Play 2 matches using at least one Electric-type Pokémon.",
                2, "electric",
                new QuestReward("70 Dollars", List.of("eco deposit 70 dollar %player%")),
                true, false),

            // ── p08: Jogar com Ghost Type ─────────────────────────────────────
            new Quest("daily_08", QuestObjective.USE_TYPE,
                "Master of Shadows",
                "Play a match using a Ghost-type Pokémon.",
                1, "ghost",
                new QuestReward("60 Dollars", List.of("eco deposit 60 dollar %player%")),
                true, false),

            // ── p09: Jogar com Fighting Type ──────────────────────────────────
            new Quest("daily_09", QuestObjective.USE_TYPE,
                "Brute Force",
                "Play a match using a Fighting-type Pokémon.",
                1, "fighting",
                new QuestReward("60 Dollars", List.of("eco deposit 60 dollar %player%")),
                true, false),

            // ── p10: Jogar com Grass Type ─────────────────────────────────────
            new Quest("daily_10", QuestObjective.USE_TYPE,
                "Strong Roots",
                "Play a match using a Grass-type Pokémon.",
                1, "grass",
                new QuestReward("60 Dollars", List.of("eco deposit 60 dollar %player%")),
                true, false),

            // ── p11: Vencer 1 partida ─────────────────────────────────────────
            new Quest("daily_11", QuestObjective.WIN_MATCHES,
                "Finisher",
                "Win 1 match focusing on keeping your Pokémon alive.",
                1, null,
                new QuestReward("90 Dollars", List.of("eco deposit 90 dollar %player%")),
                true, false),

            // ── p12: Vencer 1 partida ─────────────────────────────────────────
            new Quest("daily_12", QuestObjective.WIN_MATCHES,
                "Counterattack",
                "Win 1 match focusing on comeback strategies.",
                1, null,
                new QuestReward("90 Dollars", List.of("eco deposit 90 dollar %player%")),
                true, false),

            // ── p13: Jogar longa batalha ──────────────────────────────────────
            new Quest("daily_13", QuestObjective.PLAY_LONG,
                "Strategist",
                "Play a long match (more than 20 turns).",
                20, null,
                new QuestReward("100 Dollars", List.of("eco deposit 100 dollar %player%")),
                true, false),

            // ── p14: Vencer rápido ────────────────────────────────────────────
            new Quest("daily_14", QuestObjective.WIN_FAST,
                "Sprinter",
                "Win a match in 10 turns or less.",
                10, null,
                new QuestReward("120 Dollars", List.of("eco deposit 120 dollar %player%")),
                true, false),

            // ── p15: Vencer 1 partida ─────────────────────────────────────────
            new Quest("daily_15", QuestObjective.WIN_MATCHES,
                "Unshakable",
                "Win 1 match by resisting enemy attacks.",
                1, null,
                new QuestReward("90 Dollars", List.of("eco deposit 90 dollar %player%")),
                true, false),

            // ── p16: Jogar em Singles ─────────────────────────────────────────
            new Quest("daily_16", QuestObjective.PLAY_MATCHES,
                "Singles Master",
                "Play 2 matches in the Singles format.",
                2, "singles",
                new QuestReward("75 Dollars", List.of("eco deposit 75 dollar %player%")),
                true, false),

            // ── p17: Jogar casual ─────────────────────────────────────────────
            new Quest("daily_17", QuestObjective.PLAY_CASUAL,
                "Fresh Air",
                "Play a Casual match testing strategies.",
                1, null,
                new QuestReward("50 Dollars", List.of("eco deposit 50 dollar %player%")),
                true, false),

            // ── p18: Completar série de vitórias ──────────────────────────────
            new Quest("daily_18", QuestObjective.WIN_STREAK,
                "Victory Collector",
                "Achieve a 2-win streak.",
                2, null,
                new QuestReward("150 Dollars", List.of("eco deposit 150 dollar %player%")),
                true, false),

            // ── p19: Jogar partida longa ──────────────────────────────────────
            new Quest("daily_19", QuestObjective.PLAY_LONG,
                "Endless Patience",
                "Complete a match that lasts more than 20 turns.",
                20, null,
                new QuestReward("80 Dollars", List.of("eco deposit 80 dollar %player%")),
                true, false),

            // ── p20: Resistir 15 turnos ───────────────────────────────────────
            new Quest("daily_20", QuestObjective.PLAY_LONG,
                "Technical Support",
                "Survive 15 turns focusing on status moves.",
                15, null,
                new QuestReward("80 Dollars", List.of("eco deposit 80 dollar %player%")),
                true, false),

            // ── p21: Jogar com Bug Type ───────────────────────────────────────
            new Quest("daily_21", QuestObjective.USE_TYPE,
                "Bug Catcher",
                "Play a match using a Bug-type Pokémon.",
                1, "bug",
                new QuestReward("60 Dollars", List.of("eco deposit 60 dollar %player%")),
                true, false),

            // ── p22: Jogar com Normal Type ────────────────────────────────────
            new Quest("daily_22", QuestObjective.USE_TYPE,
                "Basics Work",
                "Play a match using a Normal-type Pokémon.",
                1, "normal",
                new QuestReward("60 Dollars", List.of("eco deposit 60 dollar %player%")),
                true, false),

            // ── p23: Jogar com Flying Type ────────────────────────────────────
            new Quest("daily_23", QuestObjective.USE_TYPE,
                "Ruling the Skies",
                "Play a match using a Flying-type Pokémon.",
                1, "flying",
                new QuestReward("60 Dollars", List.of("eco deposit 60 dollar %player%")),
                true, false),

            // ── p24: Jogar com Water Type ─────────────────────────────────────
            new Quest("daily_24", QuestObjective.USE_TYPE,
                "Deep Dive",
                "Play a match using a Water-type Pokémon.",
                1, "water",
                new QuestReward("60 Dollars", List.of("eco deposit 60 dollar %player%")),
                true, false),

            // ── p25: Jogar com Rock Type ──────────────────────────────────────
            new Quest("daily_25", QuestObjective.USE_TYPE,
                "Solid Rock",
                "Play a match using a Rock-type Pokémon.",
                1, "rock",
                new QuestReward("60 Dollars", List.of("eco deposit 60 dollar %player%")),
                true, false),

            // ── p26: Jogar com Ice Type ───────────────────────────────────────
            new Quest("daily_26", QuestObjective.USE_TYPE,
                "Freezing Cold",
                "Play a match using an Ice-type Pokémon.",
                1, "ice",
                new QuestReward("60 Dollars", List.of("eco deposit 60 dollar %player%")),
                true, false),

            // ── p27: Jogar com Ground Type ────────────────────────────────────
            new Quest("daily_27", QuestObjective.USE_TYPE,
                "Earth Power",
                "Play a match using a Ground-type Pokémon.",
                1, "ground",
                new QuestReward("60 Dollars", List.of("eco deposit 60 dollar %player%")),
                true, false),

            // ── p28: Jogar com Poison Type ────────────────────────────────────
            new Quest("daily_28", QuestObjective.USE_TYPE,
                "Toxic",
                "Play a match using a Poison-type Pokémon.",
                1, "poison",
                new QuestReward("60 Dollars", List.of("eco deposit 60 dollar %player%")),
                true, false),

            // ── p29: Jogar com Dragon Type ────────────────────────────────────
            new Quest("daily_29", QuestObjective.USE_TYPE,
                "Dragon's Fury",
                "Play a match using a Dragon-type Pokémon.",
                1, "dragon",
                new QuestReward("70 Dollars", List.of("eco deposit 70 dollar %player%")),
                true, false),

            // ── p30: Desafiar Ranked ──────────────────────────────────────────
            new Quest("daily_30", QuestObjective.PLAY_RANKED,
                "Solo Challenge",
                "Play 1 match in Ranked Singles format.",
                1, "singles",
                new QuestReward("60 Battle Points", List.of("eco deposit 60 battlepoint %player%")),
                true, false),

            // ── p31: Triple ───────────────────────────────────────────────────
            new Quest("daily_31", QuestObjective.PLAY_MATCHES,
                "Triple Test",
                "Play 1 match in Triples format.",
                1, "triples",
                new QuestReward("60 Dollars", List.of("eco deposit 60 dollar %player%")),
                true, false),

            // ── p32: Nocautear 3 Pokémon ──────────────────────────────────────
            new Quest("daily_32", QuestObjective.KNOCKOUT_TOTAL,
                "Aggressive",
                "Knock out 3 opposing Pokémon.",
                3, null,
                new QuestReward("70 Dollars", List.of("eco deposit 70 dollar %player%")),
                true, false),

            // ── p33: Nocautear 5 Pokémon ──────────────────────────────────────
            new Quest("daily_33", QuestObjective.KNOCKOUT_TOTAL,
                "Daily Destroyer",
                "Knock out 5 opposing Pokémon.",
                5, null,
                new QuestReward("100 Dollars", List.of("eco deposit 100 dollar %player%")),
                true, false),

            // ── p34: Vencer rápido ────────────────────────────────────────────
            new Quest("daily_34", QuestObjective.WIN_FAST,
                "No Time to Waste",
                "Win a match in 8 turns or less.",
                8, null,
                new QuestReward("100 Dollars", List.of("eco deposit 100 dollar %player%")),
                true, false),

            // ── p35: Resistir batalha ─────────────────────────────────────────
            new Quest("daily_35", QuestObjective.PLAY_LONG,
                "Daily Endurance",
                "Survive 10 turns in a single match.",
                10, null,
                new QuestReward("70 Dollars", List.of("eco deposit 70 dollar %player%")),
                true, false),

            // ── p36: Casual ───────────────────────────────────────────────────
            new Quest("daily_36", QuestObjective.PLAY_CASUAL,
                "Chilling",
                "Play 3 matches in the Casual queue.",
                3, null,
                new QuestReward("90 Dollars", List.of("eco deposit 90 dollar %player%")),
                true, false),

            // ── p37: Vencer 2 ranked ──────────────────────────────────────────
            new Quest("daily_37", QuestObjective.WIN_RANKED,
                "Top Focus",
                "Win 2 Ranked matches.",
                2, null,
                new QuestReward("150 Battle Points", List.of("eco deposit 150 battlepoint %player%")),
                true, false),

            // ── p38: 2 vitórias ───────────────────────────────────────────────
            new Quest("daily_38", QuestObjective.WIN_MATCHES,
                "Double Victory",
                "Win 2 matches in any format.",
                2, null,
                new QuestReward("120 Dollars", List.of("eco deposit 120 dollar %player%")),
                true, false),

            // ── p39: Série de 3 vitórias ──────────────────────────────────────
            new Quest("daily_39", QuestObjective.WIN_STREAK,
                "On a Roll",
                "Achieve a 3-win streak.",
                3, null,
                new QuestReward("200 Dollars", List.of("eco deposit 200 dollar %player%")),
                true, false),

            // ── p40: Ganhar por wo ────────────────────────────────────────────
            new Quest("daily_40", QuestObjective.WIN_BY_FORFEIT,
                "Intimidation",
                "Win 1 match by opponent's forfeit.",
                1, null,
                new QuestReward("60 Dollars", List.of("eco deposit 60 dollar %player%")),
                true, false)
        );
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  QUESTS SEMANAIS (sem01 a sem40)
    // ═════════════════════════════════════════════════════════════════════════

    public static List<Quest> weeklyQuests() {
        // Returns the 40 weekly quests, weekly_01 to weekly_40, with counts from 1 to 50. Rewards
        // range from 300 to 2500 and are paid in either dollar or battlepoint through an eco
        // deposit command. Filters follow the daily pattern, with one exception: weekly_13 is
        // PLAY_LONG with count 5 and filter "10". Other PLAY_LONG entries, such as weekly_21 with
        // count 100, leave the filter null. Some descriptions ask for more than the objective and
        // filter record; for example, weekly_38 says "legendary" but is plain WIN_RANKED with a
        // null filter. Ids keep the weekly_ prefix, which keeps them distinct from the daily and
        // perm_ ids.
        return List.of(
            // ── sem01 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_01", QuestObjective.WIN_RANKED, "Arena Veteran", "Win 15 Ranked matches.", 15, null,
                new QuestReward("1000 Battle Points", List.of("eco deposit 1000 battlepoint %player%")), false,
                false),

            // ── sem02 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_02", QuestObjective.WIN_RANKED, "Elite Climb", "Win 5 Ranked matches focusing on climbing ELO.", 5, null,
                new QuestReward("800 Battle Points", List.of("eco deposit 800 battlepoint %player%")), false,
                false),

            // ── sem03 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_03", QuestObjective.WIN_RANKED, "Doubles Dominator", "Win 10 matches in Ranked Doubles format.", 10,
                "doubles",
                new QuestReward("900 Battle Points", List.of("eco deposit 900 battlepoint %player%")), false, false),

            // ── sem04 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_04", QuestObjective.WIN_RANKED, "Singles Top", "Win 10 matches in Ranked Singles format.", 10,
                "singles",
                new QuestReward("900 Battle Points", List.of("eco deposit 900 battlepoint %player%")), false, false),

            // ── sem05 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_05", QuestObjective.WIN_STREAK, "Invincible", "Achieve a 5-win streak.", 5, null,
                new QuestReward("1500 Dollars", List.of("eco deposit 1500 dollar %player%")), false, false),

            // ── sem06 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_06", QuestObjective.PLAY_RANKED, "Consistency", "Play at least 5 Ranked matches.", 5, null,
                new QuestReward("500 Battle Points", List.of("eco deposit 500 battlepoint %player%")), false,
                false),

            // ── sem07 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_07", QuestObjective.PLAY_CASUAL, "Meta Tester", "Play 20 matches in the Casual queue.", 20, null,
                new QuestReward("800 Dollars", List.of("eco deposit 800 dollar %player%")), false, false),

            // ── sem08 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_08", QuestObjective.PLAY_MONOTYPE, "Monotype Master", "Participate in 5 matches using a Monotype team (same type).",
                5, null,
                new QuestReward("700 Dollars", List.of("eco deposit 700 dollar %player%")), false, false),

            // ── sem09 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_09", QuestObjective.PLAY_MATCHES, "Multi-Format", "Play 15 matches (any format).", 15, null,
                new QuestReward("600 Dollars", List.of("eco deposit 600 dollar %player%")), false, false),

            // ── sem10 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_10", QuestObjective.KNOCKOUT_TOTAL, "Pokémon Professor", "Knock out 50 opposing Pokémon in total.", 50, null,
                new QuestReward("1200 Dollars", List.of("eco deposit 1200 dollar %player%")), false, false),

            // ── sem11 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_11", QuestObjective.PLAY_NO_FORFEIT, "VGC Strategist", "Play 10 matches without forfeiting.", 10, null,
                new QuestReward("500 Dollars", List.of("eco deposit 500 dollar %player%")), false, false),

            // ── sem12 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_12", QuestObjective.WIN_MATCHES, "Impassable Barrier", "Win 5 matches focusing on not losing Pokémon.", 5, null,
                new QuestReward("800 Dollars", List.of("eco deposit 800 dollar %player%")), false, false),

            // ── sem13 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_13", QuestObjective.PLAY_LONG, "Switch Master", "Play 5 long matches (more than 10 turns each).", 5, "10",
                new QuestReward("600 Dollars", List.of("eco deposit 600 dollar %player%")), false, false),

            // ── sem14 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_14", QuestObjective.KNOCKOUT_TOTAL, "Critical", "Perform 10 aggressive knockouts this week.", 10, null,
                new QuestReward("600 Dollars", List.of("eco deposit 600 dollar %player%")), false, false),

            // ── sem15 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_15", QuestObjective.USE_TYPE, "Favorable Weather", "Play 5 matches using weather strategies (e.g., Water type).", 5,
                "water",
                new QuestReward("500 Dollars", List.of("eco deposit 500 dollar %player%")), false, false),

            // ── sem16 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_16", QuestObjective.USE_TYPE, "Path of the Dragon", "Play 5 matches using a Dragon-type Pokémon.", 5,
                "dragon",
                new QuestReward("500 Dollars", List.of("eco deposit 500 dollar %player%")), false, false),

            // ── sem17 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_17", QuestObjective.USE_TYPE, "Brilliant Mind", "Play 5 matches using a Psychic-type Pokémon.", 5,
                "psychic",
                new QuestReward("500 Dollars", List.of("eco deposit 500 dollar %player%")), false, false),

            // ── sem18 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_18", QuestObjective.USE_TYPE, "Steel Armor", "Play 5 matches using a Steel-type Pokémon.", 5,
                "steel",
                new QuestReward("500 Dollars", List.of("eco deposit 500 dollar %player%")), false, false),

            // ── sem19 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_19", QuestObjective.USE_TYPE, "Terror of the Seas", "Play 5 matches using a Water-type Pokémon.", 5,
                "water",
                new QuestReward("500 Dollars", List.of("eco deposit 500 dollar %player%")), false, false),

            // ── sem20 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_20", QuestObjective.USE_TYPE, "Heavyweight", "Play 5 matches using a Ground-type Pokémon.", 5,
                "ground",
                new QuestReward("500 Dollars", List.of("eco deposit 500 dollar %player%")), false, false),

            // ── sem21 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_21", QuestObjective.PLAY_LONG, "Marathoner", "Accumulate 100 turns played in the Arena.", 100, null,
                new QuestReward("1000 Dollars", List.of("eco deposit 1000 dollar %player%")), false, false),

            // ── sem22 ────────────────────────────────────────────────────────────────
            new Quest("weekly_22", QuestObjective.KNOCKOUT_TOTAL, "Massive Damage", "Accumulate 30 knockouts of opposing Pokémon.", 30, null,
                new QuestReward("1000 Dollars", List.of("eco deposit 1000 dollar %player%")), false,
                false),

            // ── sem23 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_23", QuestObjective.KNOCKOUT_TOTAL, "Avenger", "Accumulate 15 knockouts against the opponent's MVPs.", 15, null,
                new QuestReward("700 Dollars", List.of("eco deposit 700 dollar %player%")), false, false),

            // ── sem24 ────────────────────────────────────────────────────────────────
            new Quest("weekly_24", QuestObjective.PLAY_LONG, "Item Master", "Accumulate 20 turns using item tactics.", 20, null,
                new QuestReward("600 Dollars", List.of("eco deposit 600 dollar %player%")), false, false),

            // ── sem25 ────────────────────────────────────────────────────────────────
            new Quest("weekly_25", QuestObjective.WIN_FAST, "Lead Specialist", "Win 5 matches quickly (in less than 5 turns).", 5, null,
                new QuestReward("900 Dollars", List.of("eco deposit 900 dollar %player%")), false, false),

            // ── sem26 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_26", QuestObjective.PLAY_MATCHES, "Triple Combo", "Participate in 5 battles in the Triples format.", 5, "triples",
                new QuestReward("600 Dollars", List.of("eco deposit 600 dollar %player%")), false, false),

            // ── sem27 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_27", QuestObjective.WIN_BY_FORFEIT, "No Mercy", "Win a match where the opponent forfeited.", 1, null,
                new QuestReward("400 Dollars", List.of("eco deposit 400 dollar %player%")), false, false),

            // ── sem28 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_28", QuestObjective.WIN_MATCHES, "Historic Comeback", "Win 1 match by a narrow margin.", 1, null,
                new QuestReward("500 Dollars", List.of("eco deposit 500 dollar %player%")), false, false),

            // ── sem29 ────────────────────────────────────────────────────────────────
            new Quest("weekly_29", QuestObjective.PLAY_MATCHES, "Pure Talent", "Play 5 matches using tactical Pokémon.", 5, null,
                new QuestReward("500 Dollars", List.of("eco deposit 500 dollar %player%")), false, false),

            // ── sem30 ────────────────────────────────────────────────────────────────
            new Quest("weekly_30", QuestObjective.PLAY_LONG, "Stats Engineer", "Accumulate 15 turns buffing stats.", 15, null,
                new QuestReward("500 Dollars", List.of("eco deposit 500 dollar %player%")), false, false),

            // ── sem31 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_31", QuestObjective.PLAY_MATCHES, "Item Clause Pro", "Play 10 matches using varied items on the team.", 10, null,
                new QuestReward("700 Dollars", List.of("eco deposit 700 dollar %player%")), false, false),

            // ── sem32 ────────────────────────────────────────────────────────────────
            new Quest("weekly_32", QuestObjective.PLAY_MATCHES, "Species Clause Pro", "Play 15 matches following strict rules.", 15, null,
                new QuestReward("800 Dollars", List.of("eco deposit 800 dollar %player%")), false, false),

            // ── sem33 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_33", QuestObjective.PLAY_CASUAL, "Level 50", "Play 10 matches focused on the Casual Level 50 format.", 10, null,
                new QuestReward("700 Dollars", List.of("eco deposit 700 dollar %player%")), false, false),

            // ── sem34 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_34", QuestObjective.WIN_FAST, "Elemental Resistance", "Win 5 matches safely and quickly.", 5, null,
                new QuestReward("800 Dollars", List.of("eco deposit 800 dollar %player%")), false, false),

            // ── sem35 ────────────────────────────────────────────────────────────────
            new Quest("weekly_35", QuestObjective.PLAY_LONG, "Prediction", "Accumulate 10 turns using Protect perfectly.", 10, null,
                new QuestReward("600 Dollars", List.of("eco deposit 600 dollar %player%")), false, false),

            // ── sem36 ────────────────────────────────────────────────────────────────
            new Quest("weekly_36", QuestObjective.PLAY_CASUAL, "Spectator", "Watch or participate in 5 friendly matches.", 5, null,
                new QuestReward("400 Dollars", List.of("eco deposit 400 dollar %player%")), false, false),

            // ── sem37 ────────────────────────────────────────────────────────────────
            new Quest("weekly_37", QuestObjective.PLAY_MATCHES, "Frequent Challenger", "Complete 50 total matches in the Arena.", 50, null,
                new QuestReward("2000 Dollars", List.of("eco deposit 2000 dollar %player%")), false, false),

            // ── sem38 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_38", QuestObjective.WIN_RANKED, "Legend Executioner", "Win 5 legendary Ranked matches.", 5, null,
                new QuestReward("1000 Battle Points", List.of("eco deposit 1000 battlepoint %player%")), false,
                false),

            // ── sem39 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_39", QuestObjective.PLAY_CASUAL, "Friendly Duel", "Participate in 1 Friendly Casual match and win.", 1, null,
                new QuestReward("300 Dollars", List.of("eco deposit 300 dollar %player%")), false, false),

            // ── sem40 ────────────────────────────────────────────────────────────────
            new Quest(
                "weekly_40", QuestObjective.WIN_RANKED, "Arena Legend", "Achieve glory by winning 20 ranked matches in a week.", 20, null,
                new QuestReward("2500 Battle Points", List.of("eco deposit 2500 battlepoint %player%")), false, false)
        );
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  QUESTS PERMANENTES — MESTRES DA MONOTIPAGEM
    // ═════════════════════════════════════════════════════════════════════════

    public static List<Quest> permanentQuests() {
        // Returns the 18 permanent monotype quests, one for each type from normal to fairy. Every
        // entry uses MASTER_MONOTYPE with a count of 100 and a lowercase type name as the filter.
        // That type name also ends the id and the group name in the reward command; for fire these
        // are perm_mono_fire and "lp user %player% parent add master_fire". To add a type, keep
        // those three strings in step. The title "Master of Shadows" is used by both
        // perm_mono_ghost and daily_08, so only the ids tell those two quests apart.
        return List.of(

            // ── Monotype Normal ──────────────────────────────────────────────
            new Quest("perm_mono_normal", QuestObjective.MASTER_MONOTYPE,
                "Master of Basics",
                "Reach 100 wins using Monotype Normal.", 100, "normal",
                new QuestReward("Normal Master Tag",
                    List.of("lp user %player% parent add master_normal")),
                false, true),

            // ── Monotype Fire ─────────────────────────────────────────────────
            new Quest("perm_mono_fire", QuestObjective.MASTER_MONOTYPE,
                "Master of Flames",
                "Reach 100 wins using Monotype Fire.", 100, "fire",
                new QuestReward("Fire Master Tag",
                    List.of("lp user %player% parent add master_fire")),
                false, true),

            // ── Monotype Water ────────────────────────────────────────────────
            new Quest("perm_mono_water", QuestObjective.MASTER_MONOTYPE,
                "Master of Seas",
                "Reach 100 wins using Monotype Water.", 100, "water",
                new QuestReward("Water Master Tag",
                    List.of("lp user %player% parent add master_water")),
                false, true),

            // ── Monotype Grass ────────────────────────────────────────────────
            new Quest("perm_mono_grass", QuestObjective.MASTER_MONOTYPE,
                "Master of the Jungle",
                "Reach 100 wins using Monotype Grass.", 100, "grass",
                new QuestReward("Grass Master Tag",
                    List.of("lp user %player% parent add master_grass")),
                false, true),

            // ── Monotype Electric ─────────────────────────────────────────────
            new Quest("perm_mono_electric", QuestObjective.MASTER_MONOTYPE,
                "Master of Thunder",
                "Reach 100 wins using Monotype Electric.", 100, "electric",
                new QuestReward("Electric Master Tag",
                    List.of("lp user %player% parent add master_electric")),
                false, true),

            // ── Monotype Ice ──────────────────────────────────────────────────
            new Quest("perm_mono_ice", QuestObjective.MASTER_MONOTYPE,
                "Master of the Blizzard",
                "Reach 100 wins using Monotype Ice.", 100, "ice",
                new QuestReward("Ice Master Tag",
                    List.of("lp user %player% parent add master_ice")),
                false, true),

            // ── Monotype Fighting ─────────────────────────────────────────────
            new Quest("perm_mono_fighting", QuestObjective.MASTER_MONOTYPE,
                "Master of Combat",
                "Reach 100 wins using Monotype Fighting.", 100, "fighting",
                new QuestReward("Fighting Master Tag",
                    List.of("lp user %player% parent add master_fighting")),
                false, true),

            // ── Monotype Poison ───────────────────────────────────────────────
            new Quest("perm_mono_poison", QuestObjective.MASTER_MONOTYPE,
                "Master of Toxins",
                "Reach 100 wins using Monotype Poison.", 100, "poison",
                new QuestReward("Poison Master Tag",
                    List.of("lp user %player% parent add master_poison")),
                false, true),

            // ── Monotype Ground ───────────────────────────────────────────────
            new Quest("perm_mono_ground", QuestObjective.MASTER_MONOTYPE,
                "Master of Earthquakes",
                "Reach 100 wins using Monotype Ground.", 100, "ground",
                new QuestReward("Ground Master Tag",
                    List.of("lp user %player% parent add master_ground")),
                false, true),

            // ── Monotype Flying ───────────────────────────────────────────────
            new Quest("perm_mono_flying", QuestObjective.MASTER_MONOTYPE,
                "Master of the Skies",
                "Reach 100 wins using Monotype Flying.", 100, "flying",
                new QuestReward("Flying Master Tag",
                    List.of("lp user %player% parent add master_flying")),
                false, true),

            // ── Monotype Psychic ──────────────────────────────────────────────
            new Quest("perm_mono_psychic", QuestObjective.MASTER_MONOTYPE,
                "Master of the Mind",
                "Reach 100 wins using Monotype Psychic.", 100, "psychic",
                new QuestReward("Psychic Master Tag",
                    List.of("lp user %player% parent add master_psychic")),
                false, true),

            // ── Monotype Bug ──────────────────────────────────────────────────
            new Quest(
                "perm_mono_bug", QuestObjective.MASTER_MONOTYPE, "Master of Bugs", "Reach 100 wins using Monotype Bug.", 100, "bug",
                new QuestReward("Bug Master Tag", List.of("lp user %player% parent add master_bug")), false, true),

            // ── Monotype Rock ─────────────────────────────────────────────────
            new Quest("perm_mono_rock", QuestObjective.MASTER_MONOTYPE,
                "Master of Stones",
                "Reach 100 wins using Monotype Rock.", 100, "rock",
                new QuestReward("Rock Master Tag",
                    List.of("lp user %player% parent add master_rock")),
                false, true),

            // ── Monotype Ghost ────────────────────────────────────────────────
            new Quest("perm_mono_ghost", QuestObjective.MASTER_MONOTYPE,
                "Master of Shadows",
                "Reach 100 wins using Monotype Ghost.", 100, "ghost",
                new QuestReward("Ghost Master Tag",
                    List.of("lp user %player% parent add master_ghost")),
                false, true),

            // ── Monotype Dragon ───────────────────────────────────────────────
            new Quest("perm_mono_dragon", QuestObjective.MASTER_MONOTYPE,
                "Master of Dragons",
                "Reach 100 wins using Monotype Dragon.", 100, "dragon",
                new QuestReward("Dragon Master Tag",
                    List.of("lp user %player% parent add master_dragon")),
                false, true),

            // ── Monotype Dark ─────────────────────────────────────────────────
            new Quest("perm_mono_dark", QuestObjective.MASTER_MONOTYPE,
                "Master of Darkness",
                "Reach 100 wins using Monotype Dark.", 100, "dark",
                new QuestReward("Dark Master Tag",
                    List.of("lp user %player% parent add master_dark")),
                false, true),

            // ── Monotype Steel ────────────────────────────────────────────────
            new Quest("perm_mono_steel", QuestObjective.MASTER_MONOTYPE,
                "Master of the Forge",
                "Reach 100 wins using Monotype Steel.", 100, "steel",
                new QuestReward("Steel Master Tag",
                    List.of("lp user %player% parent add master_steel")),
                false, true),

            // ── Monotype Fairy ────────────────────────────────────────────────
            new Quest("perm_mono_fairy", QuestObjective.MASTER_MONOTYPE,
                "Master of Tales",
                "Reach 100 wins using Monotype Fairy.", 100, "fairy",
                new QuestReward("Fairy Master Tag",
                    List.of("lp user %player% parent add master_fairy")),
                false, true)
        );
    }
}
