/*
 * Builds the Brigadier command trees for the battle hub (a main `battlehub` node, three aliases
 * that redirect to it and a standalone `fixbattle` command) and holds the handler each node runs.
 * Most handlers first call enforceLicense and return 0 when it reports a lock. They then read or
 * change state held by singletons such as BattleManager, QueueManager, ArenaManager,
 * PlayerStatsManager and the shop and quest managers, and report through language keys resolved by
 * CommandLang or BattleLang. Two flows span two commands each and share timestamp maps on
 * BattleManager: duel invites answered by accept or deny within 30 seconds, and fixbattle requests
 * confirmed by the opponent within 60 seconds. Handlers return 1 when they act and 0 when they
 * refuse.
 */
package app.tournament;

import cobblemon.battlehub.client.managers.AnnouncementsManager;
import cobblemon.battlehub.config.ArenasConfig;
import cobblemon.battlehub.config.ChatConfig;
import cobblemon.battlehub.config.DisconnectManager;
import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.database.DatabaseManager;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.AnnouncementsPayload;
import cobblemon.battlehub.network.SyncChatConfigPayload;
import cobblemon.battlehub.network.SyncLangPayload;
import cobblemon.battlehub.quest.PlayerQuestProgress;
import cobblemon.battlehub.quest.Quest;
import cobblemon.battlehub.quest.QuestManager;
import cobblemon.battlehub.shop.RotationManager;
import cobblemon.battlehub.shop.ShopManager;
import cobblemon.battlehub.stats.PlayerStats;
import cobblemon.battlehub.tournament.WebhookConfig;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.ForfeitActionResponse;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * BattleHUB command registration.
 *
 * <p>Root tree: {@code /battlehub} with aliases {@code /cbh}, {@code /bh} and {@code /bhub}, plus the separate
 * {@code /fixbattle} command. Executing {@code /battlehub} with no subcommand opens the hub menu through
 * {@link HubManager#openMenu}.</p>
 */
public final class BattleHubCommands {

    /**
     * The class has only static members, and this private constructor keeps it from being
     * instantiated.
     */
    private BattleHubCommands() {
    }

    /** Registers every BattleHUB command tree under {@code dispatcher}. Aliases redirect to the same {@code battlehub} node. */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
		// `fixbattle` is registered on its own with no requires clause and no license check, so
		// any player source can reach it. Its `confirm` child routes the opponent's reply to
		// confirmFixBattle, which must follow a request made within the previous 60 seconds.
		dispatcher.register(class_2170.method_9247("fixbattle")
				.executes(context -> fixBattle(context.getSource()))
				.then(class_2170.method_9247("confirm")
						.executes(context -> confirmFixBattle(context.getSource()))));

		// The returned node is kept because the three aliases below redirect to it and reuse its
		// command. Each child gates itself with Permissions.check, whose third argument is the
		// operator level required when no permission provider answers: 0 leaves a command open to
		// players, while 2 and 4 need operators. Where `.executes` sits among the `.then` calls
		// does not change behaviour. The `stats` player argument carries its own node, and the
		// season `rollover` name uses a greedy string, so it may contain spaces.
		final var mainNode = dispatcher.register(class_2170.method_9247("battlehub")
				.requires(source -> Permissions.check(source, "battlehub.base", 0))
				.then(class_2170.method_9247("accept")
						.requires(source -> Permissions.check(source, "battlehub.accept", 0))
						.then(class_2170.method_9244("inviterName", StringArgumentType.word())
								.then(class_2170.method_9244("ladderId", StringArgumentType.word())
										.executes(ctx -> respondToDuel(ctx.getSource(), StringArgumentType.getString(ctx, "inviterName"), StringArgumentType.getString(ctx, "ladderId"), true)))))
				.then(class_2170.method_9247("deny")
						.requires(source -> Permissions.check(source, "battlehub.deny", 0))
						.then(class_2170.method_9244("inviterName", StringArgumentType.word())
								.then(class_2170.method_9244("ladderId", StringArgumentType.word())
										.executes(ctx -> respondToDuel(ctx.getSource(), StringArgumentType.getString(ctx, "inviterName"), StringArgumentType.getString(ctx, "ladderId"), false)))))

				.executes(context -> openMenu(context.getSource()))
				.then(class_2170.method_9247("status")
						.requires(source -> Permissions.check(source, "battlehub.status", 0))
						.executes(context -> showStatus(context.getSource())))
				.then(class_2170.method_9247("leavequeue")
						.requires(source -> Permissions.check(source, "battlehub.leavequeue", 0))
						.executes(context -> leaveQueue(context.getSource())))
				.then(class_2170.method_9247("leave")
						.requires(source -> Permissions.check(source, "battlehub.leave", 0))
						.executes(context -> leave(context.getSource())))
				.then(class_2170.method_9247("spectate")
						.requires(source -> Permissions.check(source, "battlehub.spectate", 0))
						.executes(context -> spectate(context.getSource())))
				.then(class_2170.method_9247("quests")
						.requires(source -> Permissions.check(source, "battlehub.quests", 0))
						.executes(context -> showQuests(context.getSource())))
				.then(class_2170.method_9247("stats")
						.requires(source -> Permissions.check(source, "battlehub.stats.self", 0))
						.executes(context -> showOwnStats(context.getSource()))
						.then(class_2170.method_9244("player", class_2186.method_9305())
								.requires(source -> Permissions.check(source, "battlehub.stats.other", 0))
								.executes(context -> showOtherStats(context.getSource(), class_2186.method_9315(context, "player")))
						))
				.then(class_2170.method_9247("pokemonstats")
						.requires(source -> Permissions.check(source, "battlehub.pokemonstats", 2))
						.executes(context -> showPokemonStats(context.getSource())))
				.then(class_2170.method_9247("season")
						.requires(source -> Permissions.check(source, "battlehub.season.info", 0))
						.executes(context -> showSeason(context.getSource()))
						.then(class_2170.method_9247("status")
								.requires(source -> Permissions.check(source, "battlehub.season.status", 2))
								.executes(context -> showSeasonStatus(context.getSource())))
						.then(class_2170.method_9247("rollover")
								.requires(source -> Permissions.check(source, "battlehub.season.rollover", 2))
								.executes(context -> rolloverSeason(context.getSource(), null))
								.then(class_2170.method_9244("name", StringArgumentType.greedyString())
										.executes(context -> rolloverSeason(context.getSource(), StringArgumentType.getString(context, "name")))))
				)
				.then(class_2170.method_9247("serverstatus")
						.requires(source -> Permissions.check(source, "battlehub.serverstatus", 2))
						.executes(context -> showServerStatus(context.getSource())))
				.then(class_2170.method_9247("reload")
						.requires(source -> Permissions.check(source, "battlehub.reload", 2))
						.executes(context -> reloadConfig(context.getSource())))
				.then(class_2170.method_9247("clearqueue")
						.requires(source -> Permissions.check(source, "battlehub.clearqueue", 2))
						.executes(context -> {
							// clearqueue is handled inline rather than by a named method. The
							// license gate runs first. Then only ranked entries are removed, with
							// the translated broadcast text handed to QueueManager together with
							// the server. The reply here is a literal string, not a language key.
							if (enforceLicense(context.getSource(), "clearqueue")) return 0;
							QueueManager.getInstance().removeRankedEntries(context.getSource().method_9211(), CommandLang.translate("command.clearqueue.broadcast"));
							context.getSource().method_9226(() -> class_2561.method_43470("Queues cleared!"), false);
							return 1;
						}))
				.then(class_2170.method_9247("activation")
						.requires(source -> Permissions.check(source, "battlehub.activation", 4))
						.then(class_2170.method_9244("key", StringArgumentType.word())
								.executes(ctx -> activateLicense(ctx.getSource(), StringArgumentType.getString(ctx, "key")))))
				.then(class_2170.method_9247("arenas")
						.requires(source -> Permissions.check(source, "battlehub.arenas", 2))
						.executes(context -> showArenas(context.getSource())))
				.then(class_2170.method_9247("battles")
						.requires(source -> Permissions.check(source, "battlehub.battles", 2))
						.executes(context -> showBattles(context.getSource())))
				.then(class_2170.method_9247("end")
						.requires(source -> Permissions.check(source, "battlehub.end", 2))
						.then(class_2170.method_9244("player", class_2186.method_9305())
								.executes(context -> endBattle(context.getSource(), class_2186.method_9315(context, "player")))))
				.then(class_2170.method_9247("clearban")
						.requires(source -> Permissions.check(source, "battlehub.clearban", 2))
						.then(class_2170.method_9244("player", class_2186.method_9305())
								.executes(context -> clearBan(context.getSource(), class_2186.method_9315(context, "player")))))
				.then(class_2170.method_9247("resetrank")
						.requires(source -> Permissions.check(source, "battlehub.resetladder", 2))
						.executes(context -> resetAllRanks(context.getSource()))
						.then(class_2170.method_9244("player", class_2186.method_9305())
								.executes(context -> resetPlayerRank(context.getSource(), class_2186.method_9315(context, "player")))))
				.then(class_2170.method_9247("adminstats")
						.requires(source -> Permissions.check(source, "battlehub.adminstats", 2))
						.then(class_2170.method_9244("player", class_2186.method_9305())
								.executes(context -> showAdminStats(context.getSource(), class_2186.method_9315(context, "player"), null))
								.then(class_2170.method_9244("ladder", StringArgumentType.string())
										.suggests((ctx, builder) -> {
											// These suggestions are only hints that list ranked
											// ladder ids. The quoted string argument accepts any
											// text, and showAdminStats uses it as typed.
											for (Ladder l : LadderRegistry.getRankedLadders()) {
												builder.suggest(l.getId());
											}
											return builder.buildFuture();
										})
										.executes(ctx -> showAdminStats(ctx.getSource(), class_2186.method_9315(ctx, "player"), StringArgumentType.getString(ctx, "ladder")))
								)
						)
				)
				.then(class_2170.method_9247("forcestart")
						.requires(source -> Permissions.check(source, "battlehub.forcestart", 2))
						.then(class_2170.method_9244("player1", class_2186.method_9305())
								.then(class_2170.method_9244("player2", class_2186.method_9305())
										.executes(context -> forceStartBattle(context.getSource(), class_2186.method_9315(context, "player1"), class_2186.method_9315(context, "player2"), null))
										.then(class_2170.method_9244("ladder", StringArgumentType.string())
												.suggests((ctx, builder) -> {
													// forcestart suggests ranked ids and then casual
													// ids, because forceStartBattle resolves any id
													// through Ladder.byId. An unknown id is rejected
													// there, not here.
													for (Ladder l : LadderRegistry.getRankedLadders()) {
														builder.suggest(l.getId());
													}
													for (Ladder l : LadderRegistry.getCasualLadders()) {
														builder.suggest(l.getId());
													}
													return builder.buildFuture();
												})
												.executes(ctx -> forceStartBattle(ctx.getSource(), class_2186.method_9315(ctx, "player1"), class_2186.method_9315(ctx, "player2"), StringArgumentType.getString(ctx, "ladder")))
										)
								)
						)
				)
				.then(class_2170.method_9247("leaderboard")
						.requires(source -> Permissions.check(source, "battlehub.leaderboard", 2))
						.executes(context -> showLeaderboard(context.getSource(), null, 10))
						.then(class_2170.method_9244("ladder", StringArgumentType.string())
								.suggests((ctx, builder) -> {
									// Only ranked ladders are offered for the leaderboard. With no
									// ladder argument the call passes null and 10. With a ladder,
									// the optional limit is bounded to 1..100 by its
									// IntegerArgumentType, so showLeaderboard never gets a zero or
									// negative limit from this tree.
									for (Ladder l : LadderRegistry.getRankedLadders()) {
										builder.suggest(l.getId());
									}
									return builder.buildFuture();
								})
								.executes(ctx -> showLeaderboard(ctx.getSource(), StringArgumentType.getString(ctx, "ladder"), 10))
								.then(class_2170.method_9244("limit", IntegerArgumentType.integer(1, 100))
										.executes(ctx -> showLeaderboard(ctx.getSource(), StringArgumentType.getString(ctx, "ladder"), IntegerArgumentType.getInteger(ctx, "limit")))
								)
						)
				)
				.then(class_2170.method_9247("resetlimitshop")
						.requires(source -> Permissions.check(source, "battlehub.resetlimitshop", 4))
						.then(class_2170.method_9244("player", class_2186.method_9305())
								.executes(context -> resetShopStock(context.getSource(), class_2186.method_9315(context, "player")))))
				.then(class_2170.method_9247("rollpokemonshop")
						.requires(source -> Permissions.check(source, "battlehub.rollpokemonshop", 4))
						.executes(context -> rollPokemonShop(context.getSource()))
				)
				.then(class_2170.method_9247("structures")
					.requires(source -> Permissions.check(source, "battlehub.structures", 4))
					.then(class_2170.method_9247("list")
						.requires(source -> Permissions.check(source, "battlehub.structures.list", 4))
						.executes(context -> listStructures(context.getSource()))
					)
					.then(class_2170.method_9247("clear")
						.requires(source -> Permissions.check(source, "battlehub.structures.clear", 4))
						.executes(context -> clearStructures(context.getSource()))
					)
					.then(class_2170.method_9247("tp")
						.requires(source -> Permissions.check(source, "battlehub.structures.tp", 4))
						.then(class_2170.method_9244("arenaId", IntegerArgumentType.integer())
							.executes(ctx -> teleportToArena(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "arenaId")))
						)
					)
					.then(class_2170.method_9247("build")
						.requires(source -> Permissions.check(source, "battlehub.structures.build", 4))
						.then(class_2170.method_9247("all")
							.executes(ctx -> buildArenas(ctx.getSource(), -1))
						)
						.then(class_2170.method_9244("arenaId", IntegerArgumentType.integer())
							.executes(ctx -> buildArenas(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "arenaId")))
						)
					)
				)
		);

        // Each alias repeats the base permission check, runs the main node's command when typed
        // alone, and redirects so that any subcommand after the alias is parsed against the
        // battlehub children. In Brigadier a redirect only forwards input that follows the
        // literal. A bare alias therefore needs its own executes to do anything.
        dispatcher.register(class_2170.method_9247("cbh")
                .requires(source -> Permissions.check(source, "battlehub.base", 0))
                .executes(mainNode.getCommand())
                .redirect(mainNode));

        // Same shape as the `cbh` alias; only the literal differs.
        dispatcher.register(class_2170.method_9247("bh")
                .requires(source -> Permissions.check(source, "battlehub.base", 0))
                .executes(mainNode.getCommand())
                .redirect(mainNode));

        // Third alias, again with the base permission and the shared command and redirect.
        dispatcher.register(class_2170.method_9247("bhub")
                .requires(source -> Permissions.check(source, "battlehub.base", 0))
                .executes(mainNode.getCommand())
                .redirect(mainNode));
    }

    /**
     * Accepts or declines a pending duel keyed by {@code inviterName:targetName}.
     * Invitations older than 30 seconds count as expired.
     */
    public static int respondToDuel(class_2168 source, String inviterName, String ladderId, boolean accept) {
        // The player replying is the target of the invite. When method_44023 yields null, the call
        // returns 0 without any message.
        net.minecraft.class_3222 target = source.method_44023();
        if (target == null) return 0;

        // Invites are keyed as lowercase `inviter:target` names using Locale.ROOT, so letter case
        // in the typed name does not matter. For example, an invite from Alice to Bob is looked up
        // as `alice:bob` whether the reply names Alice or ALICE.
        String targetKey = target.method_7334().getName().toLowerCase(java.util.Locale.ROOT);
        String key = inviterName.toLowerCase(java.util.Locale.ROOT) + ":" + targetKey;
        Long invitedTime = BattleManager.duelInviteTimes.get(key);

        // An invite counts only if its timestamp is at most 30000 ms old. An invite stored at 1000
        // and answered at 31000 (30000 elapsed) is used; answered at 31001 it is treated as
        // expired. A missing key falls to the same expired branch.
        if (invitedTime != null && (System.currentTimeMillis() - invitedTime <= 30000)) {
            // The entry is removed before anything else, so each invite can be answered only once.
            // A second accept or deny finds no key and reports expired.
            BattleManager.duelInviteTimes.remove(key);
            // The inviter is looked up by the typed name. A null result means the invite cannot
            // proceed, and the target sees the expired message.
            net.minecraft.class_3222 inviter = source.method_9211().method_3760().method_14566(inviterName);

            if (inviter == null) {
                target.method_7353(BattleLang.toText(target.method_5682(), "battle.duel.expired"), false);
                return 0;
            }

            if (accept) {
                // An unknown ladder id falls back to Ladder.defaultQuick instead of failing,
                // unlike forceStartBattle, which rejects it. The inviter is passed as the first
                // player.
                Ladder ladder = Ladder.byId(ladderId);
                if (ladder == null) ladder = Ladder.defaultQuick();
                
                BattleSession duelSession = BattleManager.getInstance().createLadderBattle(inviter, target, ladder, false);
                // When createLadderBattle returns null, both players are told it failed. The
                // method still reaches the return of 1 below, since the invite was consumed.
                if (duelSession == null) {
                    inviter.method_7353(BattleLang.toText(inviter.method_5682(), "battle.duel.failed"), false);
                    target.method_7353(BattleLang.toText(target.method_5682(), "battle.duel.failed"), false);
                } else {
                    target.method_7353(BattleLang.toText(target.method_5682(), "battle.duel.accepted"), false);
                }
            } else {
                // Declining sends the target's name to the inviter and a separate confirmation to
                // the target. No session is created or touched.
                inviter.method_7353(BattleLang.toText(inviter.method_5682(), "battle.duel.declined_inviter", target.method_7334().getName()), false);
                target.method_7353(BattleLang.toText(target.method_5682(), "battle.duel.declined_target"), false);
            }

            return 1;
        } else {
            // The remove here clears an entry that existed but was older than 30 seconds. For a
            // missing key it has no effect.
            target.method_7353(BattleLang.toText(target.method_5682(), "battle.duel.expired"), false);
            BattleManager.duelInviteTimes.remove(key);
            return 0;
        }
    }

    /**
     * Blocks gameplay commands on dedicated servers when {@link LicenseValidator} is not licensed.
     *
     * @return {@code true} if the command must abort (caller should return 0)
     */
    public static boolean enforceLicense(class_2168 source, String commandName) {
        // The activation command is exempt by name so that a locked server can still be unlocked.
        // Every other caller passes its own label, which has no other effect here.
        if ("activation".equalsIgnoreCase(commandName)) return false;
        MinecraftServer srv = source.method_9211();
        // The lock applies only when a server is present, method_3816 is true (the
        // dedicated-server case, as the class's messages describe it) and LicenseValidator reports
        // no license. A null server or a false flag never blocks. The three reply lines are
        // literal text with color codes, not language keys.
        if (srv != null && srv.method_3816() && !LicenseValidator.isLicensed()) {
            source.method_9213(net.minecraft.class_2561.method_43470("§c[BattleHUB] §eThis server doesn't have a valid license!"));
            source.method_9213(net.minecraft.class_2561.method_43470("§c[BattleHUB] §fCommands and menus are locked. Purchase a license to unlock."));
            source.method_9213(net.minecraft.class_2561.method_43470("§c[BattleHUB] §7Use: §a/battlehub activation <your_key>"));
            return true;
        }
        return false;
    }

    /** Opens the {@link HubManager} menu unless the player is in a battle or spectating. */
    private static int openMenu(class_2168 source) {
        // `open` is the label used for the bare command. The checks run in this order: license,
        // then player-only source, then the refusal during a battle or while spectating. The menu
        // therefore never opens over a running battle.
        if (enforceLicense(source, "open")) return 0;
        class_3222 player = getPlayer(source);
        if (player == null) {
            source.method_9213(CommandLang.formatText(source.method_9211(), "command.error.player_only"));
            return 0;
        }
        boolean inBattle = BattleManager.getInstance().getBattleOfPlayer(player) != null;
        boolean spectating = SpectateManager.getInstance().isSpectating(player);
        if (inBattle || spectating) {
            player.method_7353(CommandLang.formatText(source.method_9211(), "main.error.no_commands_in_battle"), false);
            return 0;
        }
        HubManager.openMenu(player);
        return 1;
    }

    /** Dedicated-server hook to call {@link LicenseValidator#validateRemoteAsync}; refused on integrated servers. */
    private static int activateLicense(class_2168 source, String key) {
        MinecraftServer srv = source.method_9211();
        // Activation is refused unless method_3816 is true, the same flag enforceLicense uses to
        // decide whether to lock commands.
        if (!srv.method_3816()) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cThis command can only be used on Dedicated Servers. The mod is already active in Singleplayer."));
            return 0;
        }

        source.method_9226(() -> net.minecraft.class_2561.method_43470("§eContacting activation server..."), false);
        // Validation is asynchronous, so the command returns 1 as soon as the request starts. The
        // success or failure line reaches the source only when the future completes with true or
        // false. A future that completes exceptionally skips thenAccept entirely, and then no line
        // is shown.
        LicenseValidator.validateRemoteAsync(key, srv).thenAccept(success -> {
            if (success) {
                source.method_9226(() -> net.minecraft.class_2561.method_43470("§a[BattleHUB] Successfully activated! The mod is now fully operational for this server IP."), false);
            } else {
                source.method_9213(net.minecraft.class_2561.method_43470("§c[BattleHUB] Activation failed. Invalid key, or key is already bound to another IP."));
            }
        });
        return 1;
    }

    /** Prints the current season, arena usage, active battle count and queue size. */
    private static int showStatus(class_2168 source) {
        // All five values are read before any line is sent, so the lines describe one moment. The
        // arena line takes free first and then total, for example 7 and 12.
        if (enforceLicense(source, "status")) return 0;
        MinecraftServer server = source.method_9211();
        int free = ArenaManager.getInstance().getFreeArenaCount();
        int cap = ArenaManager.getInstance().getArenaCount();
        int battles = BattleManager.getInstance().getBattleCount();
        int queued = QueueManager.getInstance().getQueueSize();
        String season = ServerConfig.getInstance().getCurrentSeasonName();

        source.method_9226(() -> CommandLang.formatText(server, "command.status.header"), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.status.season", season), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.status.arenas", free, cap), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.status.battles", battles), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.status.queue", queued), false);
        return 1;
    }

    /** Removes the caller from the queue via {@link QueueManager#dequeue}. */
    private static int leaveQueue(class_2168 source) {
        if (enforceLicense(source, "leavequeue")) return 0;
        class_3222 player = getPlayer(source);
        // A non-player source passes the gate and still gets 1 with no effect. For a player, the
        // request goes straight to QueueManager.dequeue.
        if (player != null) QueueManager.getInstance().dequeue(player, true);
        return 1;
    }

    /** Starts spectating for the calling player through {@link SpectateManager}. */
    private static int spectate(class_2168 source) {
        if (enforceLicense(source, "spectate")) return 0;
        class_3222 player = getPlayer(source);
        // Same shape as leaveQueue: the request goes to SpectateManager, and 1 is returned even
        // for a non-player source.
        if (player != null) SpectateManager.getInstance().startSpectating(player);
        return 1;
    }

    /**
     * Stops spectating, or forfeits the running Cobblemon battle if there is one,
     * otherwise ends the session via {@link BattleManager#onPlayerDisconnect}.
     */
    private static int leave(class_2168 source) {
        if (enforceLicense(source, "leave")) return 0;
        class_3222 player = getPlayer(source);
        if (player == null) return 0;
        MinecraftServer server = source.method_9211();

        // Spectating is checked first. A player who is spectating only stops spectating and is not
        // checked for a session.
        if (SpectateManager.getInstance().isSpectating(player)) {
            SpectateManager.getInstance().stopSpectating(player);
            return 1;
        }

        BattleSession session = BattleManager.getInstance().getBattleOfPlayer(player);
        // Both sides are told about the forfeit before anything is torn down. A null opponent is
        // simply skipped.
        if (session != null) {
            player.method_7353(CommandLang.formatText(server, "command.leave.forfeit"), false);
            class_3222 opp = session.getOpponent(player);
            if (opp != null) opp.method_7353(CommandLang.formatText(server, "command.leave.opponent_forfeit"), false);

            // The preferred path forfeits inside Cobblemon. It finds the battle by id, requires
            // that it has not ended, and then looks for the PlayerBattleActor whose UUID matches
            // the caller's.
            if (session.getBattleId() != null) {
                var cobbleBattle = BattleRegistry.getBattle(session.getBattleId());
                if (cobbleBattle != null && !cobbleBattle.getEnded()) {
                    for (BattleActor actor : cobbleBattle.getActors()) {
                        if (actor instanceof PlayerBattleActor pba &&
                                player.method_5667().equals(pba.getUuid())) {
                            // The session records the forfeiting player before the
                            // ForfeitActionResponse is set on the actor. Any exception from
                            // setActionResponses is swallowed, and 1 is still returned.
                            session.setForfeited(player);
                            try {
                                pba.setActionResponses(List.of(new ForfeitActionResponse()));
                            } catch (Exception ignored) { }
                            return 1;
                        }
                    }
                }
            }
            // This line is reached when the session has no battle id, the Cobblemon battle is
            // missing or ended, or no actor matches. The session is then closed through the same
            // path BattleManager uses for a disconnect.
            BattleManager.getInstance().onPlayerDisconnect(player);
            return 1;
        } else {
            source.method_9213(CommandLang.formatText(server, "command.leave.not_in_battle"));
            return 0;
        }
    }

    private static int showRules(class_2168 source, String ignored) {
        if (enforceLicense(source, "rules")) return 0;
        MinecraftServer server = source.method_9211();
        source.method_9226(() -> CommandLang.formatText(server, "command.rules.header"), false);
        for (Ladder ladder : LadderRegistry.getRankedLadders()) {
            source.method_9226(() -> CommandLang.formatText(server, "command.rules.entry", ladder.getDisplayName(), "Rules Set by JSON"), false);
        }
        return 1;
    }

    private static int showSeason(class_2168 source) {
        // The ranked-player count uses the default ranked ladder's id, or the literal "default"
        // when none is registered.
        if (enforceLicense(source, "season")) return 0;
        MinecraftServer server = source.method_9211();
        ServerConfig config = ServerConfig.getInstance();
        String ladderId = LadderRegistry.getDefaultRankedLadder() != null ? LadderRegistry.getDefaultRankedLadder().getId() : "default";
        int playersWithRanked = PlayerStatsManager.getInstance().countRankedPlayers(ladderId);

        source.method_9226(() -> CommandLang.formatText(server, "command.season.header"), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.season.name", config.getCurrentSeasonName()), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.season.info", config.getCurrentSeasonNumber(), config.getCurrentSeasonId()), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.season.ranked_players", playersWithRanked), false);
        return 1;
    }

    /** Builds daily/weekly quest listings with progress and claim state from {@link QuestManager}. */
    private static int showQuests(class_2168 source) {
        // Progress is fetched once and shared by both lists. The daily and weekly blocks follow
        // one pattern: a section header, then either an empty notice or one formatted line per
        // quest.
        if (enforceLicense(source, "quests")) return 0;
        class_3222 player = getPlayer(source);
        if (player == null) return 0;
        MinecraftServer server = source.method_9211();
        QuestManager qm = QuestManager.getInstance();
        PlayerQuestProgress p = qm.getProgress(player);

        source.method_9226(() -> CommandLang.formatText(server, "command.quests.header"), false);

        List<Quest> daily = qm.getDailyQuests(player);
        source.method_9226(() -> CommandLang.formatText(server, "command.quests.daily"), false);
        if (daily.isEmpty()) {
            source.method_9226(() -> CommandLang.formatText(server, "command.quests.no_daily"), false);
        } else {
            for (Quest q : daily) {
                int progress = p.getProgress(q.getId());
                boolean completed = p.isCompleted(q.getId(), q.getTargetAmount());
                boolean claimed = p.isClaimed(q.getId());
                // Claimed outranks completed. A claimed quest is dark gray with the claimed tag
                // even when it is also completed. A completed, unclaimed quest is green. Anything
                // else is white with an empty state.
                String color = claimed ? "<dark_gray>" : (completed ? "<green>" : "<white>");
                String state = claimed ? CommandLang.translate("command.quests.claimed") : (completed ? CommandLang.translate("command.quests.completed") : "");
                // Shown progress is capped at the target, so progress 7 on a target of 5 reads
                // 5/5. The lambda can capture progress, color and state because each is declared
                // fresh inside the loop body.
                source.method_9226(() -> CommandLang.formatText(server, "command.quests.format", color, q.getTitle(), Math.min(progress, q.getTargetAmount()), q.getTargetAmount(), q.getDescription(), state), false);
            }
        }

        List<Quest> weekly = qm.getWeeklyQuests(player);
        source.method_9226(() -> CommandLang.formatText(server, "command.quests.weekly"), false);
        if (weekly.isEmpty()) {
            source.method_9226(() -> CommandLang.formatText(server, "command.quests.no_weekly"), false);
        } else {
            // The weekly list applies the same color, state and capping rules as the daily list.
            for (Quest q : weekly) {
                int progress = p.getProgress(q.getId());
                boolean completed = p.isCompleted(q.getId(), q.getTargetAmount());
                boolean claimed = p.isClaimed(q.getId());
                String color = claimed ? "<dark_gray>" : (completed ? "<green>" : "<white>");
                String state = claimed ? CommandLang.translate("command.quests.claimed") : (completed ? CommandLang.translate("command.quests.completed") : "");
                source.method_9226(() -> CommandLang.formatText(server, "command.quests.format", color, q.getTitle(), Math.min(progress, q.getTargetAmount()), q.getTargetAmount(), q.getDescription(), state), false);
            }
        }

        source.method_9226(() -> CommandLang.formatText(server, "command.quests.footer"), false);
        return 1;
    }

    private static int showOwnStats(class_2168 source) {
        if (enforceLicense(source, "stats")) return 0;
        class_3222 player = getPlayer(source);
        if (player == null) return 0;
        // The translated suffix becomes the header title. This own-stats path needs a player
        // source; the other-player path takes its target from the argument.
        return showPlayerStats(source, player, CommandLang.translate("command.stats.suffix.self"));
    }

    private static int showOtherStats(class_2168 source, class_3222 target) {
        if (enforceLicense(source, "stats")) return 0;
        // The other-player suffix is a format string from CommandLang, filled by String.format
        // with the target's method_5477 text.
        return showPlayerStats(source, target, String.format(CommandLang.translate("command.stats.suffix.other"), target.method_5477().getString()));
    }

    private static int showPlayerStats(class_2168 source, class_3222 target, String title) {
        // This method has no license check of its own; both callers run enforceLicense before
        // calling it.
        MinecraftServer server = source.method_9211();
        PlayerStats stats = PlayerStatsManager.getInstance().getStatsFor(target);
        String ladderId = LadderRegistry.getDefaultRankedLadder() != null ? LadderRegistry.getDefaultRankedLadder().getId() : "default";
        // A rank above zero means the player is placed on the ladder. For example, rank 3 of 40
        // fills the rank_details format with 3 and 40, while 0 or below shows the unranked text.
        int rank = PlayerStatsManager.getInstance().getRankOnLadder(target.method_5667(), ladderId);
        int total = PlayerStatsManager.getInstance().countRankedPlayers(ladderId);
        String rankLine = (rank > 0)
                ? String.format(CommandLang.translate("command.stats.rank_details"), rank, total)
                : CommandLang.translate("command.stats.unranked");

        source.method_9226(() -> CommandLang.formatText(server, "command.stats.header", title), false);
        // Ranked title, rating, wins and losses come from the default ranked ladder. Casual wins
        // and losses and total battles do not depend on a ladder.
        source.method_9226(() -> CommandLang.formatText(server, "command.stats.rank", stats.getRankTitle(ladderId), rankLine), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.stats.rating", stats.getRankedRating(ladderId), stats.getRankedWins(ladderId), stats.getRankedLosses(ladderId)), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.stats.casual", stats.getQuickWins(), stats.getQuickLosses(), stats.getTotalBattles()), false);
        return 1;
    }

    /**
     * Reloads language files, configs, ladders, arenas, quests, webhooks, shop and announcements,
     * then resends the synced data to all online players.
     */
    private static int reloadConfig(class_2168 source) {
        // Everything below runs only when a server is present. Without one, the method still
        // returns 1 with no message.
        if (enforceLicense(source, "reload")) return 0;
        if (source.method_9211() != null) {
            MinecraftServer server = source.method_9211();

            // 1. Reload the language files and chat config
            CommandLang.loadOrCreate();
            // The languages and chat config must load before their JSON is captured in the
            // payloads below. Otherwise the packets would carry the text from before the reload.
            BattleLang.loadDefaults();
            Translations.loadFile();
            TournamentLang.loadDefaults();
            ChatConfig.load();

            // 2. Prepare updated network packages
            SyncChatConfigPayload chatPayload = new SyncChatConfigPayload(
                ChatConfig.getAsJson()
            );

            // ServerConfig is reinitialised before getGuiTheme is read, so the theme sent with the
            // language packet comes from the reloaded config.
            ServerConfig.getInstance().initialize(server);

            String guiLangJson = Translations.toJson();
            String tournamentLangJson = TournamentLang.toJson();
            String mainLangJson = CommandLang.toJson();
            String battleLangJson = BattleLang.toJson();
            String theme = ServerConfig.getInstance().getGuiTheme();
            
            // One language packet is built here and reused for every online player in the loop
            // below.
            SyncLangPayload langPacket = new SyncLangPayload(guiLangJson, tournamentLangJson, mainLangJson, battleLangJson, theme);

            // Ladders reload before QueueManager.resetConfig and before the arena and quest
            // reloads that follow.
            LadderRegistry.loadLadders();
            QueueManager.getInstance().resetConfig();
            
            ArenasConfig arenasConfig = ArenasConfig.loadOrCreate();
            // The arena dimension is read fresh from ArenasConfig on each reload and turned into a
            // registry key, which ArenaManager.reload then receives with the server.
            net.minecraft.class_5321<net.minecraft.class_1937> worldKey = net.minecraft.class_5321.method_29179(
                net.minecraft.class_7924.field_41223, net.minecraft.class_2960.method_60654(arenasConfig.getDimension())
            );
            ArenaManager.getInstance().reload(worldKey, server);
            // Quests are loaded and then refreshed, in that order.
            QuestManager.getInstance().loadQuests(server);
            QuestManager.getInstance().refreshQuests(server);
            WebhookConfig.load();
            DisconnectManager.load();
            // The shop reloads here so that the loop below sends each player the new shop data.
            ShopManager.loadShop();

            // 3. Announcements
            AnnouncementsManager.load();
            // The announcements payload carries the version and raw JSON that
            // AnnouncementsManager.load produced just above.
            AnnouncementsPayload announcementsPayload = new AnnouncementsPayload(
                AnnouncementsManager.getVersion(),
                AnnouncementsManager.getRawJson()
            );

            // 4. Send the updates to connected players
            for (class_3222 player : server.method_3760().method_14571()) {
                // Each online player gets the shop data plus the same three prebuilt payloads.
                // Players who join later are not reached by this loop.
                ShopManager.sendShopData(player);
                ServerPlayNetworking.send(player, langPacket);
                ServerPlayNetworking.send(player, announcementsPayload);
                ServerPlayNetworking.send(player, chatPayload);
            }

            // The success line is sent only after every player has been sent the new data.
            source.method_9226(() -> CommandLang.formatText(server, "command.reload.success"), true);
        }
        return 1;
    }

    private static int showServerStatus(class_2168 source) {
        if (enforceLicense(source, "serverstatus")) return 0;
        MinecraftServer server = source.method_9211();
        // Both arena counts are read before any line is sent.
        int arenasCap = ArenaManager.getInstance().getArenaCount();
        int arenasFree = ArenaManager.getInstance().getFreeArenaCount();
        // The in-use count is the total minus the free arenas. For example, 12 arenas with 7 free
        // shows 5 in use.
        int arenasUsed = arenasCap - arenasFree;
        BattleManager.getInstance().getBattleCount();
        QueueManager.getInstance().getQueueSize();
        ServerConfig config = ServerConfig.getInstance();

        source.method_9226(() -> CommandLang.formatText(server, "command.admin.status.header"), false);
        // The season line shows name, id and number in that order, all taken from ServerConfig.
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.status.season", config.getCurrentSeasonName(), config.getCurrentSeasonId(), config.getCurrentSeasonNumber()), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.status.arenas", arenasFree, arenasUsed, arenasCap), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.status.timer", config.getActionTimerSeconds()), false);
        // The ladder line shows the number of active ranked ladders in ServerConfig, which is not
        // the same thing as the registry of loaded ladders.
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.status.ladders", config.getActiveRankedLadders().size()), false);

        return 1;
    }

    /**
     * Starts a {@link BattleSession} for two players using {@link BattleManager#createLadderBattle}.
     *
     * <p><b>Special handling:</b> Self-battle check and ladder resolution before the battle is created.</p>
     *
     * @param source command source (console or admin player)
     * @param p1     first player
     * @param p2     second player (must differ from p1)
     * @param ladderId optional ladder id; {@code null}/blank uses {@link Ladder#defaultQuick()}
     * @return 1 on success, 0 on validation or battle-creation failure
     */
    private static int forceStartBattle(class_2168 source, net.minecraft.class_3222 p1, net.minecraft.class_3222 p2, String ladderId) {
        if (enforceLicense(source, "forcestart")) return 0;
        net.minecraft.server.MinecraftServer server = source.method_9211();

        // The players are compared by method_5667 rather than by reference, rejecting the same
        // player given twice.
        if (p1.method_5667().equals(p2.method_5667())) {
            source.method_9213(CommandLang.formatText(server, "command.error.same_player"));
            return 0;
        }

        // A null or blank id uses Ladder.defaultQuick. Any other text goes through Ladder.byId,
        // and a null result is reported with the id as typed.
        Ladder ladder = ladderId == null || ladderId.isBlank() ? Ladder.defaultQuick() : Ladder.byId(ladderId);
        if (ladder == null) {
            source.method_9213(CommandLang.formatText(server, "command.error.invalid_ladder", ladderId));
            return 0;
        }

        // The battle is created the same way as an accepted duel, with p1 in the first slot. A
        // null session is reported as a generic forcestart error.
        BattleSession session = BattleManager.getInstance().createLadderBattle(p1, p2, ladder, false);
        if (session == null) {
            source.method_9213(CommandLang.formatText(server, "command.forcestart.error"));
            return 0;
        }

        // The first 8 characters of the session UUID serve as a short id in the message.
        String shortId = session.getId().toString().substring(0, 8);
        // The success line carries both names, the ladder's display name and the short session id,
        // in that order.
        source.method_9226(() -> CommandLang.formatText(server, "command.forcestart.success", 
                p1.method_5477().getString(), p2.method_5477().getString(), ladder.getDisplayName(), shortId), true);
        return 1;
    }

    /**
     * Forcibly ends a player's active battle session.
     *
     * @return 1 if a session was ended, 0 if the target was not in an active battle
     */
    private static int endBattle(class_2168 source, net.minecraft.class_3222 target) {
        if (enforceLicense(source, "end")) return 0;
        net.minecraft.server.MinecraftServer server = source.method_9211();
        // Only the BattleHub session is looked up here. Ending goes through
        // BattleManager.endBattle using the session's id, not its Cobblemon battle id.
        BattleSession session = BattleManager.getInstance().getBattleOfPlayer(target);
        if (session == null) {
            source.method_9213(CommandLang.formatText(server, "command.end.not_in_battle", target.method_5477().getString()));
            return 0;
        }

        BattleManager.getInstance().endBattle(session.getId());
        source.method_9226(() -> CommandLang.formatText(server, "command.end.success", target.method_5477().getString()), true);
        return 1;
    }

    private static int clearBan(class_2168 source, net.minecraft.class_3222 target) {
        if (enforceLicense(source, "clearban")) return 0;
        net.minecraft.server.MinecraftServer server = source.method_9211();
        // findStats may return null, which leads to the no_stats error branch; both branches
        // return 1.
        PlayerStats stats = PlayerStatsManager.getInstance().findStats(target.method_5667());
        if (stats != null) {
            // The ban expiry, consecutive quit count and quit escalation level are all set to zero
            // before HubManager.clearBan runs. The admin and the target are each sent a message.
            stats.setRankedBanExpirationMs(0);
            stats.setConsecutiveQuits(0);
            stats.setQuitEscalationLevel(0);
            HubManager.clearBan(target); 
            source.method_9226(() -> CommandLang.formatText(server, "command.pardon.success", target.method_5477().getString()), true);
            target.method_7353(CommandLang.formatText(server, "command.pardon.notify"), false);
        } else {
            source.method_9213(CommandLang.formatText(server, "command.error.no_stats"));
        }
        return 1;
    }

    private static int showSeasonStatus(class_2168 source) {
        if (enforceLicense(source, "season status")) return 0;
        MinecraftServer server = source.method_9211();
        ServerConfig config = ServerConfig.getInstance();
        // The archived count is the size of ServerConfig's completed ranked seasons list.
        int completedCount = config.getCompletedRankedSeasons().size();
        String ladderId = LadderRegistry.getDefaultRankedLadder() != null ? LadderRegistry.getDefaultRankedLadder().getId() : "default";
        int playersWithRanked = PlayerStatsManager.getInstance().countRankedPlayers(ladderId);

        source.method_9226(() -> CommandLang.formatText(server, "command.admin.season.header"), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.season.name", config.getCurrentSeasonName()), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.season.info", config.getCurrentSeasonNumber(), config.getCurrentSeasonId()), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.season.ranked_players", playersWithRanked), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.season.archived", completedCount), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.season.footer"), false);
        return 1;
    }

    private static int rolloverSeason(class_2168 source, String newName) {
        if (enforceLicense(source, "rollover")) return 0;
        MinecraftServer server = source.method_9211();
        
        // newName is null for a bare rollover. Otherwise it is the whole greedy string, spaces
        // included, and it is handed to PlayerStatsManager unchanged.
        ServerConfig.SeasonRolloverResult result = PlayerStatsManager.getInstance().rolloverSeason(newName, server);
        // Both names come from the returned result rather than from the argument, so the messages
        // show the seasons the rollover actually reports.
        String oldName = result.getPreviousSeason().getSeasonName();
        String resultName = result.getCurrentSeason().getSeasonName();
        
        source.method_9226(() -> CommandLang.formatText(server, "command.rollover.success", oldName, resultName), true);
        // The broadcast is sent only when a server exists, but the caller's confirmation above is
        // sent either way.
        if (server != null) {
            server.method_3760().method_43514(CommandLang.formatText(server, "command.rollover.broadcast", oldName, resultName), false);
        }
        return 1;
    }

    private static int showAdminStats(class_2168 source, net.minecraft.class_3222 target, String ladderArg) {
        if (enforceLicense(source, "adminstats")) return 0;
        net.minecraft.server.MinecraftServer server = source.method_9211();
        PlayerStats stats = PlayerStatsManager.getInstance().getStatsFor(target);
        
        String defaultLadder = LadderRegistry.getDefaultRankedLadder() != null ? LadderRegistry.getDefaultRankedLadder().getId() : "default";
        // A null or blank ladder argument falls back to the default ranked ladder id, or to
        // "default" when none is registered. Any other text is used as typed.
        String ladderId = (ladderArg != null && !ladderArg.isBlank()) ? ladderArg : defaultLadder;

        int rank = PlayerStatsManager.getInstance().getRankOnLadder(target.method_5667(), ladderId);
        int total = PlayerStatsManager.getInstance().countRankedPlayers(ladderId);
        
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.stats.header", target.method_5477().getString()), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.stats.uuid", target.method_5845()), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.stats.ladder", ladderId), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.stats.rank_elo", stats.getRankTitle(ladderId), stats.getRankedRating(ladderId)), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.stats.ranked_wl", stats.getRankedWins(ladderId), stats.getRankedLosses(ladderId)), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.stats.casual_wl", stats.getQuickWins(), stats.getQuickLosses()), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.stats.total", stats.getTotalBattles()), false);
        
        // Same rank rule as showPlayerStats: a positive rank fills the position format, so 5 of
        // 120 shows both numbers. Zero or below shows unranked.
        String rankMsg = (rank > 0) ? String.format(CommandLang.translate("command.admin.stats.position.val"), rank, total) : CommandLang.translate("command.admin.stats.position.unranked");
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.stats.position", rankMsg), false);
        return 1;
    }

    private static int resetAllRanks(class_2168 source) {
        if (enforceLicense(source, "resetladder")) return 0;
        net.minecraft.server.MinecraftServer server = source.method_9211();
        // This resets ranked data for every player in one call, and reports with no per-player
        // detail.
        PlayerStatsManager.getInstance().resetAllRankedLadders();
        source.method_9226(() -> CommandLang.formatText(server, "command.resetall.success"), true);
        return 1;
    }

    private static int fixBattle(class_2168 source) {
        // There is no license check and no permission gate; the only requirement is a player
        // source.
        net.minecraft.class_3222 p = source.method_44023();
        if (p == null) return 0;
        
        BattleSession session = BattleManager.getInstance().getBattleOfPlayer(p);
        // The caller must be in a session that is also active; otherwise the request is refused.
        if (session == null || !session.isActive()) {
            p.method_7353(CommandLang.formatText(p.method_5682(), "command.fixbattle.error.not_in_battle"), false);
            return 0;
        }
        
        net.minecraft.class_3222 opp = session.getOpponent(p);
        if (opp == null) {
            p.method_7353(CommandLang.formatText(p.method_5682(), "command.fixbattle.error.no_opponent"), false);
            return 0;
        }
        
        // A key under the caller's own UUID means the opponent has already asked. The caller is
        // refused here and can answer with the confirm subcommand instead.
        if (BattleManager.fixBattleRequestTimes.containsKey(p.method_5667())) {
            p.method_7353(CommandLang.formatText(p.method_5682(), "command.fixbattle.error.already_requested"), false);
            return 0;
        }
        
        // The request is stored under the opponent's UUID, since the opponent must confirm it. The
        // timestamp starts the 60-second window that confirmFixBattle checks.
        BattleManager.fixBattleRequestTimes.put(opp.method_5667(), System.currentTimeMillis());
        p.method_7353(CommandLang.formatText(p.method_5682(), "command.fixbattle.notice.sent"), false);
        opp.method_7353(CommandLang.formatText(opp.method_5682(), "command.fixbattle.notice.received"), false);
        return 1;
    }

    private static int confirmFixBattle(class_2168 source) {
        net.minecraft.class_3222 p = source.method_44023();
        if (p == null) return 0;
        
        // For example, a request stored at 5000 can be confirmed at 65000 (60000 elapsed), but at
        // 65001 it has expired. A missing entry lands in the same expired branch.
        Long reqTime = BattleManager.fixBattleRequestTimes.get(p.method_5667());
        if (reqTime != null && (System.currentTimeMillis() - reqTime <= 60000)) {
            // The entry is consumed before acting, so one request cannot be confirmed twice.
            BattleManager.fixBattleRequestTimes.remove(p.method_5667());
            BattleSession session = BattleManager.getInstance().getBattleOfPlayer(p);
            // If the caller no longer has a session, the request is still consumed and 1 is
            // returned without messages.
            if (session != null) {
                net.minecraft.class_3222 opp = session.getOpponent(p);
                p.method_7353(CommandLang.formatText(p.method_5682(), "command.fixbattle.success"), false);
                if (opp != null) {
                    opp.method_7353(CommandLang.formatText(opp.method_5682(), "command.fixbattle.success"), false);
                }

                // Force-close the Cobblemon battle through the stopbattle command
                if (session.getBattleId() != null) {
                    try {
                        // The Cobblemon battle is stopped by dispatching the text `stopbattle`
                        // plus the caller's name, with method_3739 as the source. Failures are
                        // printed, and the BattleHub session is still ended below in either case.
                        source.method_9211().method_3734().method_44252(
                            source.method_9211().method_3739(),
                            "stopbattle " + p.method_5477().getString()
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Remove the session from BattleHub tracking
                BattleManager.getInstance().endBattle(session.getId());
            }
            return 1;
        } else {
            p.method_7353(CommandLang.formatText(p.method_5682(), "command.fixbattle.error.expired"), false);
            // An expired entry is removed here as well; for a missing key the remove does nothing.
            BattleManager.fixBattleRequestTimes.remove(p.method_5667());
            return 0;
        }
    }

    private static int resetPlayerRank(class_2168 source, net.minecraft.class_3222 target) {
        if (enforceLicense(source, "resetladder")) return 0;
        net.minecraft.server.MinecraftServer server = source.method_9211();
        // Unlike clearBan, a missing record returns 0. When stats exist, the ranked ladder is
        // reset and the record is saved asynchronously.
        PlayerStats stats = PlayerStatsManager.getInstance().findStats(target.method_5667());
        if (stats != null) {
            stats.resetRankedLadder();
            PlayerStatsManager.getInstance().saveStatsAsync(stats);
            source.method_9226(() -> CommandLang.formatText(server, "command.resetplayer.success", target.method_5477().getString()), true);
            target.method_7353(CommandLang.formatText(server, "command.resetplayer.notify"), false);
        } else {
            source.method_9213(CommandLang.formatText(server, "command.error.no_stats"));
            return 0;
        }
        return 1;
    }

    private static int showLeaderboard(class_2168 source, String ladderArg, int limit) {
        if (enforceLicense(source, "leaderboard")) return 0;
        net.minecraft.server.MinecraftServer server = source.method_9211();
        String defaultLadder = LadderRegistry.getDefaultRankedLadder() != null ? LadderRegistry.getDefaultRankedLadder().getId() : "default";
        // A missing or blank ladder argument uses the default ranked ladder id, or "default" when
        // none is registered.
        String ladderId = (ladderArg != null && !ladderArg.isBlank()) ? ladderArg : defaultLadder;
        
        Ladder ladderObj = Ladder.byId(ladderId);
        // The display name falls back to the raw id when Ladder.byId finds nothing. The list is
        // still whatever PlayerStatsManager returns for that id.
        String ladderName = ladderObj != null ? ladderObj.getDisplayName() : ladderId;
        java.util.List<PlayerStats> topPlayers = PlayerStatsManager.getInstance().getTopPlayersForLadder(ladderId, limit);

        source.method_9226(() -> CommandLang.formatText(server, "command.admin.leaderboard.header", ladderName, limit), false);
        if (topPlayers.isEmpty()) {
            source.method_9226(() -> CommandLang.formatText(server, "command.admin.leaderboard.empty"), false);
            return 1;
        }

        for (int i = 0; i < topPlayers.size(); i++) {
            PlayerStats ps = topPlayers.get(i);
            // Ranks are 1-based positions in the returned order. rank is a fresh local each pass
            // so the lambda can capture it.
            int rank = i + 1;
            source.method_9226(() -> CommandLang.formatText(server, "command.admin.leaderboard.entry", rank, ps.getPlayerName(), ps.getRankedRating(ladderId), ps.getRankedWins(ladderId), ps.getRankedLosses(ladderId)), false);
        }

        return 1;
    }

    private static int showArenas(class_2168 source) {
        if (enforceLicense(source, "arenas")) return 0;
        net.minecraft.server.MinecraftServer server = source.method_9211();
        int cap = ArenaManager.getInstance().getArenaCount();
        int free = ArenaManager.getInstance().getFreeArenaCount();
        // The used count is total minus free, matching the calculation in showServerStatus.
        int used = cap - free;
        
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.arenas.header"), false);
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.arenas.info", cap, free, used), false);
        return 1;
    }

    private static int showBattles(class_2168 source) {
        if (enforceLicense(source, "battles")) return 0;
        net.minecraft.server.MinecraftServer server = source.method_9211();
        java.util.List<BattleSession> battles = BattleManager.getInstance().getActiveBattles();
        
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.battles.header"), false);
        if (battles.isEmpty()) {
            source.method_9226(() -> CommandLang.formatText(server, "command.admin.battles.empty"), false);
            return 1;
        }

        source.method_9226(() -> CommandLang.formatText(server, "command.admin.battles.count", battles.size()), false);
        // Each session gives both player names, its arena index, a ladder label and the first
        // eight characters of its id.
        for (BattleSession bs : battles) {
            String p1 = bs.getPlayer1().method_5477().getString();
            String p2 = bs.getPlayer2().method_5477().getString();
            
            int arenaIndex = bs.getArena().getIndex();
            // Sessions without a ladder get the ladder.no text. Otherwise the ladder.yes format is
            // filled with the ladder's display name.
            String ladderLabel = bs.getLadder() != null ? String.format(CommandLang.translate("command.admin.battles.ladder.yes"), bs.getLadder().getDisplayName()) : CommandLang.translate("command.admin.battles.ladder.no");
            // The first 8 characters of the session UUID serve as a short id.
            String battleId = bs.getId().toString().substring(0, 8);
            
            source.method_9226(() -> CommandLang.formatText(server, "command.admin.battles.entry", arenaIndex, p1, p2, ladderLabel, battleId), false);
        }
        return 1;
    }

    private static int rollPokemonShop(class_2168 source) {
        if (enforceLicense(source, "rollpokemonshop")) return 0;
        MinecraftServer server = source.method_9211();
        
        // The rotation is spun and then the shop is reloaded. Only after that does every online
        // player receive the shop data.
        RotationManager.spinRotation();
        ShopManager.loadShop();
        
        if (server != null) {
            for (class_3222 player : server.method_3760().method_14571()) {
                ShopManager.sendShopData(player);
            }
        }
        
        source.method_9226(() -> CommandLang.formatText(server, "command.rotate.success"), true);
        return 1;
    }

    private static int resetShopStock(class_2168 source, net.minecraft.class_3222 target) {
        if (enforceLicense(source, "resetban")) return 0;
        // A null target stops the method with 0 before any change is made.
        if (target == null) return 0;
        MinecraftServer server = source.method_9211();
        
        // Removing this player's ShopHistoryCache entry and resending the shop data is the whole
        // reset; other players are untouched.
        ShopHistoryCache.remove(target.method_5667());
        ShopManager.sendShopData(target);
        
        source.method_9226(() -> CommandLang.formatText(server, "command.resetstock.success", target.method_5477().getString()), true);
        target.method_7353(CommandLang.formatText(server, "command.resetstock.notify"), false);
        return 1;
    }

    private static class_3222 getPlayer(class_2168 source) {
        // Returns null when method_9228 is not a class_3222.
        return source.method_9228() instanceof class_3222 pl ? pl : null;
    }

    private static int showPokemonStats(class_2168 source) {
        if (enforceLicense(source, "pokemonstats")) return 0;
        net.minecraft.server.MinecraftServer server = source.method_9211();
        // The wait message goes out first because the query and aggregation run on a new thread.
        // The command returns 1 at once, before any result exists.
        source.method_9226(() -> CommandLang.formatText(server, "command.top10.wait"), false);
        new Thread(() -> {
            // Every row of player_stats is read, and each stats_data column is parsed with Gson
            // into PlayerStats. A null result set reports a database error and stops.
            try (java.sql.ResultSet rs = DatabaseManager.loadAllRows("player_stats")) {
                if (rs == null) { source.method_9213(CommandLang.formatText(server, "command.top10.error_db")); return; }
                com.google.gson.Gson gson = new com.google.gson.Gson();
                java.util.Map<String, int[]> usageMap = new java.util.HashMap<>();
                java.util.Map<String, String> namesMap = new java.util.HashMap<>();
                while (rs.next()) {
                    PlayerStats ps = gson.fromJson(rs.getString("stats_data"), PlayerStats.class);
                    if (ps != null && ps.getPokemonUsageStats() != null) {
                        for (PlayerStats.PokemonUsageStats usage : ps.getPokemonUsageStats()) {
                            String key = usage.getSpeciesKey();
                            // Each species key maps to an int pair of {uses, wins} summed over all
                            // players. For example, 4 uses and 3 wins plus 6 uses and 2 wins give
                            // {10, 5}.
                            usageMap.putIfAbsent(key, new int[]{0, 0});
                            int[] stats = usageMap.get(key);
                            stats[0] += usage.getUses();
                            stats[1] += usage.getWins();
                            // The first non-null species name seen for a key is kept for display.
                            // Keys that never get a name show the raw key instead.
                            if (!namesMap.containsKey(key) && usage.getSpeciesName() != null) {
                                namesMap.put(key, usage.getSpeciesName());
                            }
                        }
                    }
                }
                rs.close();
                java.util.List<java.util.Map.Entry<String, int[]>> list = new java.util.ArrayList<>(usageMap.entrySet());
                // Entries are sorted by total uses, highest first. The order among equal use
                // counts comes from the HashMap's iteration order.
                list.sort((a, b) -> Integer.compare(b.getValue()[0], a.getValue()[0]));
                source.method_9226(() -> CommandLang.formatText(server, "command.top10.header"), false);
                int shown = 0;
                for (java.util.Map.Entry<String, int[]> e : list) {
                    // Output stops after ten entries, so fewer appear only when fewer species were
                    // recorded.
                    if (shown >= 10) break;
                    String rawId = e.getKey();
                    String name = namesMap.getOrDefault(rawId, rawId);
                    int uses = e.getValue()[0];
                    int wins = e.getValue()[1];
                    // The win rate is a rounded percentage, with zero uses guarded to 0. Five wins
                    // in 10 uses gives 50, shown green. Seven wins in 9 uses gives 77.78, rounded
                    // to 78. Anything under 50 is red.
                    int winRate = uses == 0 ? 0 : Math.round((wins * 100f) / uses);
                    String color = winRate >= 50 ? "<green>" : "<red>";
                    int displayRank = shown + 1;
                    source.method_9226(() -> CommandLang.formatText(server, "command.top10.entry", displayRank, name, uses, color, winRate), false);
                    shown++;
                }
                // shown stays 0 only when no row contained any usage entries.
                if (shown == 0) source.method_9226(() -> CommandLang.formatText(server, "command.top10.empty"), false);
            } catch (Exception e) { source.method_9213(CommandLang.formatText(server, "command.top10.error_gen")); e.printStackTrace(); }
        }).start();
        return 1;
    }

    private static int listStructures(class_2168 source) {
        if (enforceLicense(source, "structures list")) return 0;
        MinecraftServer server = source.method_9211();
        ArenasConfig config = ArenasConfig.loadOrCreate();
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.structures.list.header"), false);
        for (ArenasConfig.ArenaPosition pos : config.getArenas()) {
            // The listed x adds the same +10 that build, clear and tp apply, so the coordinates
            // shown match where arenas are placed. The y and z values are used unchanged.
            int renderX = pos.center_x + 10;
            source.method_9226(() -> CommandLang.formatText(server, "command.admin.structures.list.entry", pos.id, renderX, pos.center_y, pos.center_z), false);
        }
        return 1;
    }

    private static int clearStructures(class_2168 source) {
        if (enforceLicense(source, "structures clear")) return 0;
        ArenasConfig config = ArenasConfig.loadOrCreate();
        MinecraftServer server = source.method_9211();
        if (server == null) return 0;

        net.minecraft.class_5321<net.minecraft.class_1937> worldKey = net.minecraft.class_5321.method_29179(
                net.minecraft.class_7924.field_41223, net.minecraft.class_2960.method_60654(config.getDimension())
        );
        // Clearing stops with an error when method_3847 returns null for the configured dimension
        // key.
        net.minecraft.class_3218 world = server.method_3847(worldKey);
        if (world == null) {
            source.method_9213(CommandLang.formatText(server, "command.error.dimension_not_found", config.getDimension()));
            return 0;
        }

        source.method_9226(() -> CommandLang.formatText(server, "command.admin.structures.clear.start"), true);

        for (ArenasConfig.ArenaPosition pos : config.getArenas()) {
            // The box is centred on the configured center, with x shifted by +10 as in the other
            // structure commands.
            net.minecraft.class_2338 center = new net.minecraft.class_2338(pos.center_x + 10, pos.center_y, pos.center_z);
            
            // Fill a box around each arena center with air
            int radX = 40;
            int radZ = 40;
            int upY = 35;
            int botY = 5;

            // The box spans -40..40 on x and z and -5..35 on y around the center. That is 81 by 41
            // by 81, or 269001 positions per arena, each set one at a time on the calling thread.
            // Flag 18 is passed on unchanged.
            for (int x = -radX; x <= radX; x++) {
                for (int y = -botY; y <= upY; y++) {
                    for (int z = -radZ; z <= radZ; z++) {
                        net.minecraft.class_2338 pCurr = center.method_10069(x, y, z);
                        world.method_8652(pCurr, net.minecraft.class_2246.field_10124.method_9564(), 18);
                    }
                }
            }
            // One progress line is sent per arena after its box is filled, and then a final
            // success line.
            source.method_9226(() -> CommandLang.formatText(server, "command.admin.structures.clear.wiped", pos.id), true);
        }

        source.method_9226(() -> CommandLang.formatText(server, "command.admin.structures.clear.success"), true);
        return 1;
    }

    private static int teleportToArena(class_2168 source, int arenaId) {
        if (enforceLicense(source, "structures tp")) return 0;
        class_3222 player = getPlayer(source);
        if (player == null) {
            source.method_9213(CommandLang.formatText(source.method_9211(), "command.error.player_only"));
            return 0;
        }

        ArenasConfig config = ArenasConfig.loadOrCreate();
        MinecraftServer server = source.method_9211();
        if (server == null) return 0;

        ArenasConfig.ArenaPosition targetArena = null;
        // This is a linear search; the first arena whose id matches is used.
        for (ArenasConfig.ArenaPosition pos : config.getArenas()) {
            if (pos.id == arenaId) {
                targetArena = pos;
                break;
            }
        }

        if (targetArena == null) {
            source.method_9213(CommandLang.formatText(server, "command.admin.tp.not_found", arenaId));
            return 0;
        }

        net.minecraft.class_5321<net.minecraft.class_1937> worldKey = net.minecraft.class_5321.method_29179(
                net.minecraft.class_7924.field_41223, net.minecraft.class_2960.method_60654(config.getDimension())
        );
        net.minecraft.class_3218 world = server.method_3847(worldKey);
        if (world == null) {
            source.method_9213(CommandLang.formatText(server, "command.error.dimension_not_found", config.getDimension()));
            return 0;
        }

        // Arena centers are offset by +10 on the x axis
        player.method_14251(world, targetArena.center_x + 10.5, targetArena.center_y + 2.0, targetArena.center_z + 0.5, player.method_36454(), player.method_36455());
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.tp.success", arenaId, config.getDimension()), false);
        return 1;
    }

    private static int buildArenas(class_2168 source, int arenaId) {
        if (enforceLicense(source, "structures build")) return 0;
        ArenasConfig config = ArenasConfig.loadOrCreate();
        MinecraftServer server = source.method_9211();
        if (server == null) return 0;

        net.minecraft.class_5321<net.minecraft.class_1937> worldKey = net.minecraft.class_5321.method_29179(
                net.minecraft.class_7924.field_41223, net.minecraft.class_2960.method_60654(config.getDimension())
        );
        net.minecraft.class_3218 world = server.method_3847(worldKey);
        if (world == null) {
            source.method_9213(CommandLang.formatText(server, "command.error.dimension_not_found", config.getDimension()));
            return 0;
        }

        source.method_9226(() -> CommandLang.formatText(server, "command.admin.structures.build.start"), true);

        int count = 0;
        for (ArenasConfig.ArenaPosition pos : config.getArenas()) {
            // -1 comes from `build all` and matches every arena. Any other value builds only
            // arenas with that id, which may be none.
            if (arenaId != -1 && pos.id != arenaId) continue;

            // Arena centers are offset by +10 on the x axis
            net.minecraft.class_2338 center = new net.minecraft.class_2338(pos.center_x + 10, pos.center_y, pos.center_z);
            // ArenaStructureBuilder receives the shifted center, the same point that the success
            // line reports.
            ArenaStructureBuilder.build(world, center);
            count++;
            source.method_9226(() -> CommandLang.formatText(server, "command.admin.structures.build.built", pos.id, center.method_10263(), center.method_10264(), center.method_10260()), false);
        }

        // count records how many arenas matched, so an id that matches nothing yields the none
        // message and 0.
        if (count == 0) {
            source.method_9213(CommandLang.formatText(server, "command.admin.structures.build.none"));
            return 0;
        }

        // A final copy of count is needed because the lambda cannot capture a variable that the
        // loop reassigned.
        final int builtCount = count;
        source.method_9226(() -> CommandLang.formatText(server, "command.admin.structures.build.success", builtCount), true);
        return 1;
    }
}
