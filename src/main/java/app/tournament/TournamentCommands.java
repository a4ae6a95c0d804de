/*
 * Builds a Brigadier command tree under bhubtournament and adds three alias literals that redirect
 * to it. Each executing branch reads its arguments from the context, calls the TournamentManager
 * singleton, and answers the source with a TournamentLang message. Success returns 1, while a
 * lookup or start failure returns 0 through sendReply or through a red error text. The global
 * branches act on matches addressed by blockId, and the tournamentId branch acts on one
 * tournament's registrations, start and player list. The prep branch writes a match's status,
 * deadline and ready flags directly, using parseDuration for its time limit.
 */
package app.tournament;

import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.tournament.TournamentManager;
import cobblemon.battlehub.tournament.TournamentMatch;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.LiteralCommandNode;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * Registra los comandos /bhubtournament y sus alias.
 */
public class TournamentCommands {

    /**
     * Only hooks the callback: the tree is added each time Fabric fires
     * CommandRegistrationCallback with a dispatcher, not when this method runs, so this method has
     * to be called before command registration takes place.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            registerCommands(dispatcher);
        });
    }

    /**
     * Every node needs battlehub.tournament.base at the root and then its own permission;
     * Permissions.check falls back to vanilla permission level 2 when no permission provider
     * decides the node.
     */
    private static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        // The returned root node is kept so that the alias literals registered at the end can
        // redirect to it.
        LiteralCommandNode<class_2168> node = dispatcher.register(class_2170.method_9247("bhubtournament")
                .requires(src -> Permissions.check(src, "battlehub.tournament.base", 2))
                
                .then(class_2170.method_9247("reload")
                        .requires(src -> Permissions.check(src, "battlehub.tournament.reload", 2))
                        .executes(ctx -> {
                            // Reloads the manager first so that broadcastState sends the freshly
                            // loaded state.
                            TournamentManager.getInstance().reload();
                            TournamentManager.getInstance().broadcastState(ctx.getSource().method_9211());
                            ctx.getSource().method_45068(TournamentLang.translateComponent(ctx.getSource().method_9211(), "tournament.command.reload_success"));
                            return 1;
                        }))

                .then(class_2170.method_9247("startmatch")
                        .requires(src -> Permissions.check(src, "battlehub.tournament.startmatch", 2))
                        .then(class_2170.method_9244("blockId", StringArgumentType.string())
                                .executes(ctx -> {
                                    // Unlike the other blockId arguments, this one uses string(),
                                    // so a quoted id containing spaces is accepted here.
                                    String blockId = StringArgumentType.getString(ctx, "blockId");
                                    // The reply is sent whatever callMatch does with an unknown
                                    // blockId, and this branch always returns 1.
                                    TournamentManager.getInstance().callMatch(blockId, ctx.getSource().method_9211());
                                    ctx.getSource().method_45068(TournamentLang.translateComponent(ctx.getSource().method_9211(), "tournament.command.match_called", blockId));
                                    return 1;
                                })))

                .then(class_2170.method_9247("prep")
                        .requires(src -> Permissions.check(src, "battlehub.tournament.prep", 2))
                        .then(class_2170.method_9244("blockId", StringArgumentType.word())
                                .then(class_2170.method_9244("timeLimit", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String blockId = StringArgumentType.getString(ctx, "blockId");
                                            String timeLimit = StringArgumentType.getString(ctx, "timeLimit");
                                            TournamentManager manager = TournamentManager.getInstance();
                                            // A miss on the blockId lookup ends the command with 0
                                            // before any match field is touched.
                                            TournamentMatch match = manager.findMatchByBlockId(blockId);
                                            if (match == null) return sendReply(ctx.getSource(), "tournament.command.match_not_found", blockId);
                                            
                                            // Both players are resolved from the stored match.p1
                                            // and match.p2 values; if either lookup yields null,
                                            // nothing is changed and 0 is returned.
                                            net.minecraft.class_3222 p1 = ctx.getSource().method_9211().method_3760().method_14602(match.p1);
                                            net.minecraft.class_3222 p2 = ctx.getSource().method_9211().method_3760().method_14602(match.p2);
                                            if (p1 == null || p2 == null) return sendReply(ctx.getSource(), "tournament.command.players_offline");

                                            // The match object returned by the manager is changed
                                            // in place, starting with its status.
                                            match.status = TournamentMatch.MatchStatus.PREPARING;
                                            // The deadline is in epoch milliseconds. For example,
                                            // timeLimit 10m gives now + 600000, and a value
                                            // parseDuration cannot read gives now + 300000.
                                            match.prepDeadlineMs = System.currentTimeMillis() + parseDuration(timeLimit);
                                            // Both ready flags are cleared so that readiness from
                                            // before this prep does not carry over.
                                            match.p1Ready = false;
                                            match.p2Ready = false;
                                            
                                            // Broadcasts the bracket only after the edits, so the
                                            // broadcast already shows PREPARING.
                                            manager.broadcastBracket(ctx.getSource().method_9211());
                                            ctx.getSource().method_45068(TournamentLang.translateComponent(ctx.getSource().method_9211(), "tournament.command.prep_started", blockId));
                                            return 1;
                                        }))))

                .then(class_2170.method_9247("forcearena")
                        .requires(src -> Permissions.check(src, "battlehub.tournament.forcearena", 2))
                        .then(class_2170.method_9244("blockId", StringArgumentType.word())
                                .executes(ctx -> {
                                    TournamentManager manager = TournamentManager.getInstance();
                                    String blockId = StringArgumentType.getString(ctx, "blockId");
                                    TournamentMatch match = manager.findMatchByBlockId(blockId);
                                    // The tournament that owns the block is needed for its
                                    // profile's ladderId; both lookups must succeed, or 0 is
                                    // returned with match_not_found.
                                    var instance = manager.findTournamentByBlockId(blockId);
                                    if (match == null || instance == null) return sendReply(ctx.getSource(), "tournament.command.match_not_found", blockId);

                                    net.minecraft.class_3222 p1 = ctx.getSource().method_9211().method_3760().method_14602(match.p1);
                                    net.minecraft.class_3222 p2 = ctx.getSource().method_9211().method_3760().method_14602(match.p2);
                                    if (p1 == null || p2 == null) return sendReply(ctx.getSource(), "tournament.command.players_offline_bot");

                                    // Ladder.byId resolves the profile's ladderId; a null ladder
                                    // stops the command before any battle is started.
                                    Ladder ladder = Ladder.byId(instance.profile.ladderId);
                                    if (ladder == null) return sendReply(ctx.getSource(), "tournament.command.ladder_not_found");

                                    // A null session returns 0 and leaves the match as it was.
                                    if (manager.startArenaBattle(match, p1, p2, ladder, ctx.getSource().method_9211()) == null) return sendReply(ctx.getSource(), "tournament.command.battle_start_failed");
                                    
                                    ctx.getSource().method_45068(TournamentLang.translateComponent(ctx.getSource().method_9211(), "tournament.command.battle_started"));
                                    return 1;
                                })))

                .then(class_2170.method_9247("setwinner")
                        .requires(src -> Permissions.check(src, "battlehub.tournament.setwinner", 2))
                        .then(class_2170.method_9244("blockId", StringArgumentType.word())
                                .then(class_2170.method_9244("winningPlayer", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String blockId = StringArgumentType.getString(ctx, "blockId");
                                            String winningPlayer = StringArgumentType.getString(ctx, "winningPlayer");
                                            TournamentManager manager = TournamentManager.getInstance();
                                            // p1's or p2's name gives its side ("1" or "2"); this command
                                            // reports success regardless of what reportWinner does
                                            // with an unknown block or name.
                                            TournamentMatch match = manager.findMatchByBlockId(blockId);
                                            // Example: with p1Name Ash, the input ash matches
                                            // case-insensitively and side becomes 1. A name that
                                            // matches neither player, or any name when the match
                                            // is missing, is passed through unchanged.
                                            String side = match == null ? winningPlayer : winningPlayer.equalsIgnoreCase(match.p1Name) ? "1" : winningPlayer.equalsIgnoreCase(match.p2Name) ? "2" : winningPlayer;
                                            manager.reportWinner(blockId, side, ctx.getSource().method_9211());
                                            // Both broadcasts follow the report, so the bracket
                                            // and state reflect the result.
                                            manager.broadcastBracket(ctx.getSource().method_9211());
                                            manager.broadcastState(ctx.getSource().method_9211());
                                            ctx.getSource().method_45068(TournamentLang.translateComponent(ctx.getSource().method_9211(), "tournament.command.forcewin_success", blockId, winningPlayer));
                                            return 1;
                                        }))))

                .then(class_2170.method_9247("webhook")
                        .then(class_2170.method_9247("send")
                                .requires(src -> Permissions.check(src, "battlehub.tournament.webhook", 2))
                                .executes(ctx -> {
                                    // Only the send literal carries the webhook permission; the
                                    // webhook literal itself needs just the base permission.
                                    TournamentManager.getInstance().sendStartWebhooks();
                                    ctx.getSource().method_45068(TournamentLang.translateComponent(ctx.getSource().method_9211(), "tournament.command.webhook_success"));
                                    return 1;
                                })))

                // Manejo de Torneos Específicos
                .then(class_2170.method_9244("tournamentId", StringArgumentType.word())
                        .then(class_2170.method_9247("clear")
                                .requires(src -> Permissions.check(src, "battlehub.tournament.clear", 2))
                                .executes(ctx -> {
                                    // Brigadier prefers a matching literal over an argument, so a
                                    // tournamentId spelled like a sibling literal, such as reload
                                    // or prep, is parsed as that literal and cannot reach this
                                    // branch.
                                    String tournamentId = StringArgumentType.getString(ctx, "tournamentId");
                                    // clearRegistrations gets the tournamentId as typed; this
                                    // branch does not check that the tournament exists and always
                                    // reports success.
                                    TournamentManager.getInstance().clearRegistrations(ctx.getSource().method_9211(), tournamentId);
                                    ctx.getSource().method_45068(TournamentLang.translateComponent(ctx.getSource().method_9211(), "tournament.command.clear_success", tournamentId));
                                    return 1;
                                }))
                        .then(class_2170.method_9247("cancel")
                                .requires(src -> Permissions.check(src, "battlehub.tournament.cancel", 2))
                                .executes(ctx -> {
                                    String tournamentId = StringArgumentType.getString(ctx, "tournamentId");
                                    // The cancel literal delegates to openRegistration for the
                                    // given tournament, then reports cancel_success and returns 1.
                                    TournamentManager.getInstance().openRegistration(ctx.getSource().method_9211(), tournamentId);
                                    ctx.getSource().method_45068(TournamentLang.translateComponent(ctx.getSource().method_9211(), "tournament.command.cancel_success", tournamentId));
                                    return 1;
                                }))
                        .then(class_2170.method_9247("roll")
                                .requires(src -> Permissions.check(src, "battlehub.tournament.roll", 2))
                                .executes(ctx -> {
                                    String tournamentId = StringArgumentType.getString(ctx, "tournamentId");
                                    TournamentManager manager = TournamentManager.getInstance();
                                    // startTournament returns null on success or an error message
                                    // otherwise; on error nothing is broadcast and 0 is returned.
                                    String err = manager.startTournament(tournamentId);
                                    if (err != null) {
                                        // The §c prefix is Minecraft's red formatting code; the
                                        // error text is shown as returned, not through
                                        // TournamentLang.
                                        ctx.getSource().method_9213(class_2561.method_43470("§c" + err));
                                        return 0;
                                    }
                                    manager.broadcastBracket(ctx.getSource().method_9211());
                                    manager.broadcastState(ctx.getSource().method_9211());
                                    ctx.getSource().method_45068(TournamentLang.translateComponent(ctx.getSource().method_9211(), "tournament.command.roll_success"));
                                    return 1;
                                }))
                        .then(class_2170.method_9247("playerlist")
                                .then(class_2170.method_9247("add")
                                        .requires(src -> Permissions.check(src, "battlehub.tournament.playerlist.add", 2))
                                        .then(class_2170.method_9244("nick", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    String tournamentId = StringArgumentType.getString(ctx, "tournamentId");
                                                    String nick = StringArgumentType.getString(ctx, "nick");
                                                    // addBot also returns null or an error text. The
                                                    // nick argument is a single word, so bot names
                                                    // cannot contain spaces.
                                                    String err = TournamentManager.getInstance().addBot(nick, ctx.getSource().method_9211(), tournamentId);
                                                    if (err != null) {
                                                        ctx.getSource().method_9213(class_2561.method_43470("§c" + err));
                                                        return 0;
                                                    }
                                                    ctx.getSource().method_45068(TournamentLang.translateComponent(ctx.getSource().method_9211(), "tournament.command.addbot_success", nick, tournamentId));
                                                    return 1;
                                                }))
                                        )

                        .then(class_2170.method_9247("fill")
                                .requires(src -> Permissions.check(src, "battlehub.tournament.playerlist.fill", 2))
                                .executes(ctx -> {
                                    String tournamentId = StringArgumentType.getString(ctx, "tournamentId");
                                    TournamentManager manager = TournamentManager.getInstance();
                                    // getTournament returns null for an unknown id, which ends the
                                    // command with 0.
                                    TournamentManager.TournamentInstance instance = manager.getTournament(tournamentId);
                                    if (instance == null) return sendReply(ctx.getSource(), "tournament.command.tournament_not_found");

                                    int max = instance.profile.maxParticipants;
                                    int current = instance.participants.size();
                                    // Gap to the profile limit. Zero or a negative value, meaning
                                    // the tournament is already at or above maxParticipants, stops
                                    // the command with tournament_full.
                                    int missing = max - current;

                                    if (missing <= 0) return sendReply(ctx.getSource(), "tournament.command.tournament_full");

                                    // Bots are numbered after the current count: with
                                    // maxParticipants 8 and 5 participants, missing is 3 and the
                                    // bots Test_6, Test_7 and Test_8 are added.
                                    for (int i = 1; i <= missing; i++) {
                                        // The error string from addBot is not checked here, so the
                                        // loop keeps going after a failed add.
                                        manager.addBot("Test_" + (current + i), ctx.getSource().method_9211(), tournamentId);
                                    }
                                    // The reply reports the planned count missing, not a count of
                                    // successful adds.
                                    ctx.getSource().method_45068(TournamentLang.translateComponent(ctx.getSource().method_9211(), "tournament.command.fill_success", String.valueOf(missing)));
                                    return 1;
                                })))));

        // Three aliases redirect to the root node, so bht reload runs the same executor as
        // bhubtournament reload; each alias repeats the base permission check on its own literal.
        dispatcher.register(class_2170.method_9247("bht").requires(s -> Permissions.check(s, "battlehub.tournament.base", 2)).redirect(node));
        dispatcher.register(class_2170.method_9247("cbht").requires(s -> Permissions.check(s, "battlehub.tournament.base", 2)).redirect(node));
        dispatcher.register(class_2170.method_9247("bhunt").requires(s -> Permissions.check(s, "battlehub.tournament.base", 2)).redirect(node));
    }

    /**
     * Envía una respuesta traducida al origen del comando y retorna 0.
     */
    private static int sendReply(class_2168 source, String key, String... args) {
        // The cast passes the strings as the varargs array itself, so each one becomes its own
        // format argument for the translation.
        source.method_45068(TournamentLang.translateComponent(source.method_9211(), key, (Object[])args));
        return 0;
    }

    /**
     * Converts a time limit to milliseconds. The last character picks the unit (m, h or d,
     * otherwise seconds), and all digits in the string form the number.
     */
    private static long parseDuration(String str) {
        long mul = 1000;
        // Only the final suffix is checked, so 2h sets mul to 3600000 and yields 7200000.
        if (str.endsWith("m")) mul = 60000;
        else if (str.endsWith("h")) mul = 3600000;
        else if (str.endsWith("d")) mul = 86400000;
        // Non-digits are stripped before parsing. Input with no digits makes parseLong throw, and
        // that or any other exception falls back to 300000 ms.
        try { return Long.parseLong(str.replaceAll("[^0-9]", "")) * mul; } catch (Exception e) { return 300000; }
    }
}
