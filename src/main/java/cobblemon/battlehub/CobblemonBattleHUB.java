/*
 * Connects the battle hub to the server's lifecycle. init() registers a payload type, commands, a
 * filter that refuses most commands to players in a battle session or spectating, and handlers for
 * server start, each end of tick, and player join and disconnect; the managers these handlers call
 * are mostly shared singletons. At SERVER_STARTED the database, language tables and configs load
 * and the managers are set up. Each tick then advances battles, spectating, queue matching,
 * tournaments, disconnects and license checks. A disconnect records the result and closes the
 * battle; a join sends the client its timer reset, language tables, chat config, shop,
 * announcements and tournament state.
 */
package cobblemon.battlehub;

import app.tournament.ArenaManager;
import app.tournament.ArenaProtection;
import app.tournament.BattleEventHandler;
import app.tournament.BattleHubCommands;
import app.tournament.BattleLang;
import app.tournament.BattleManager;
import app.tournament.BattleQueueManager;
import app.tournament.BattleSession;
import app.tournament.CarbonChatBridge;
import app.tournament.CommandLang;
import app.tournament.HubManager;
import app.tournament.InteractionLockHandler;
import app.tournament.LadderRegistry;
import app.tournament.LicenseValidator;
import app.tournament.QueueManager;
import app.SeasonProvider;
import app.tournament.SpectateManager;
import app.tournament.Stub;
import app.tournament.Translations;
import app.tournament.TournamentLang;
import app.tournament.PlayerStatsManager;
import app.tournament.TournamentCommands;
import app.tournament.BanPresets;

import cobblemon.battlehub.client.managers.AnnouncementsManager;
import cobblemon.battlehub.config.ArenasConfig;
import cobblemon.battlehub.config.ChatConfig;
import cobblemon.battlehub.config.DisconnectManager;
import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.database.DatabaseManager;
import cobblemon.battlehub.network.AnnouncementsPayload;
import cobblemon.battlehub.network.ArenaRankedSyncPacket;
import cobblemon.battlehub.network.ArenaServerStatusPacket;
import cobblemon.battlehub.network.QueueErrorPacket;
import cobblemon.battlehub.network.ServerPacketHandler;
import cobblemon.battlehub.network.SyncBattleTimerPacket;
import cobblemon.battlehub.network.SyncChatConfigPayload;
import cobblemon.battlehub.network.SyncLangPayload;
import cobblemon.battlehub.quest.QuestManager;
import cobblemon.battlehub.shop.ShopManager;
import cobblemon.battlehub.tournament.TournamentManager;
import cobblemon.battlehub.tournament.WebhookConfig;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.CommandPerformEvent;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side entry point for the battle hub. init() registers callbacks and payload types and loads
 * the language tables its log lines read; config, database and managers load later, in the
 * SERVER_STARTED handler.
 */
public final class CobblemonBattleHUB {

    /**
     * Also used as the logger's name, so every LOGGER line carries it.
     */
    public static final String MOD_ID = "cobblemon_battlehub";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Only static members; the class is never instantiated.
     */
    private CobblemonBattleHUB() {}

    /**
     * Meant to run once: each call adds another set of callbacks to every event, so a second call
     * would run each handler twice.
     */
    public static void init() {
        // QueueErrorPacket is registered as a server-to-client payload here, before any code can
        // send one; Fabric will not send a payload type it has not registered.
        PayloadTypeRegistry.playS2C().register(QueueErrorPacket.TYPE, QueueErrorPacket.CODEC);
        Stub.noOp();

        TournamentCommands.register();

        // The chat bridge is registered only when a mod with the id carbonchat is loaded;
        // otherwise an info line is logged and start-up goes on.
        if (FabricLoader.getInstance().isModLoaded("carbonchat")) {
            CarbonChatBridge.register();
        } else {
            LOGGER.info("Carbon Chat not found. Ignoring chat bridge.");
        }

        // The lambda runs whenever the command dispatcher is built, adding the hub's commands to
        // that dispatcher.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            BattleHubCommands.register(dispatcher);
        });

        // Runs before any command executes. An interrupting result drops the command. Only
        // players in a battle session or spectating are filtered. Console and command blocks have
        // no player and always pass.
        CommandPerformEvent.EVENT.register(event -> {
            class_3222 player = event.getResults().getContext().getSource().method_44023();
            if (player == null) return EventResult.pass();

            BattleSession session = BattleManager.getInstance().getBattleOfPlayer(player);
            boolean isSpectating = SpectateManager.getInstance().isSpectating(player);

            if (session != null || isSpectating) {
                // Trimmed and lower-cased with Locale.ROOT so letter case can't slip past the
                // list; e.g. "  MSG Bob hi" becomes "msg bob hi", whose base command "msg" is
                // allowed, while "spawn" would be refused.
                String rawCommand = event.getResults().getReader().getString().trim().toLowerCase(Locale.ROOT);
                String baseCmd = rawCommand.split(" ")[0];

                // Whitelist of base commands usable during a battle or while spectating, with the
                // hub's own (/battlehub leave ends both). Aliases must be listed separately, because
                // a command not listed here is refused even if it is an alias of one that is.
                List<String> allowedCmds = List.of("tell", "msg", "w", "r", "reply", "party", "p", "fixbattle",
                        "battlehub", "bhub", "cbh", "bh");

                // A refused command gets the localized main.error.no_commands_in_battle message,
                // and interruptFalse stops it from running.
                if (!allowedCmds.contains(baseCmd)) {
                    player.method_7353(CommandLang.formatText(player.method_5682(), "main.error.no_commands_in_battle"), false);
                    return EventResult.interruptFalse();
                }
            }
            return EventResult.pass();
        });

        // Load order matters here. The database and the language files are ready before managers
        // that may read them. The arena world key is built from ArenasConfig before
        // ArenaManager.init receives it.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            DatabaseManager.connect();
            DisconnectManager.init();

            CommandLang.loadOrCreate();
            BattleLang.loadDefaults();
            Translations.loadFile();
            TournamentLang.loadDefaults();
            ChatConfig.load();

            QueueManager.getInstance().loadConfig();

            BanPresets.reloadPresets();

            SeasonProvider.register();
            ShopManager.loadShop();
            ServerConfig.getInstance().initialize(server);
            LadderRegistry.loadLadders();

            LicenseValidator.verifyLicense(server);

            AnnouncementsManager.load();
            TournamentManager.getInstance().onServerStart(server);

            WebhookConfig.load();

            ArenasConfig config = ArenasConfig.loadOrCreate();
            class_2960 dimId = class_2960.method_60654(config.getDimension());
            class_5321<class_1937> arenaWorldKey = class_5321.method_29179(class_7924.field_41223, dimId);
            PlayerStatsManager.getInstance().init(server);
            QuestManager.getInstance().init(server);
            ArenaManager.getInstance().init(arenaWorldKey, server);
            
            BattleQueueManager.getInstance().initialize(server);
            
            // Logged again once start-up has finished; init already logged the same line when it
            // registered the callbacks.
            LOGGER.info("Cobblemon BattleHUB initialized.");
        });

        // Runs at the end of every server tick in this fixed order, so queue matching sees the
        // battle and spectate state as already updated in the same tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            BattleManager.getInstance().tick(server);
            SpectateManager.getInstance().tick(server);
            QueueManager.getInstance().matchPlayers(server);
            TournamentManager.getInstance().tick(server);
            DisconnectManager.tick(server);
            LicenseValidator.revalidatePeriodically(server);

            // Live status and tournament state are sent only when method_3780() is a multiple of
            // 60 (0, 60, 120, ...), not on every tick.
            if (server.method_3780() % 60 == 0) {
                broadcastLiveStatus(server);
                TournamentManager.getInstance().broadcastState(server);
            }
        });

        // The result is recorded and the team snapshots are taken while the session still holds
        // the player, before the battle is closed and before BattleManager.onPlayerDisconnect and
        // the queue removal run.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.method_32311();
            if (player == null) return;

            SpectateManager.getInstance().removeSpectator(player);
            QuestManager.getInstance().unloadPlayer(player.method_5667());

            BattleSession session = BattleManager.getInstance().getBattleOfPlayer(player);
            // A loss is recorded only for a session that has started, has an opponent and has a
            // battle id; a player who leaves before that gets no loss.
            if (session != null && session.isStarted() && session.hasOpponent() && session.getBattleId() != null) {
                class_3222 opponent = session.getOpponent(player);
                try {
                    // With no opponent, the snapshots fall back to an empty list, but both
                    // branches below then skip recording because they need the opponent.
                    List opponentSnapshots = opponent != null ? session.getTeamSnapshot(opponent) : List.of();
                    List disconnectedPlayerSnapshots = session.getTeamSnapshot(player);
                    if (session.isRanked()) {
                        if (opponent != null) {
                            PlayerStatsManager.getInstance().recordRankedVictory(
                                    opponent, player, session.getLadder(),
                                    opponentSnapshots, disconnectedPlayerSnapshots);
                        }
                    } else {
                        if (opponent != null) {
                            // Quick matches without a ladder are stored under the battle type
                            // "default".
                            String battleTypeId = session.getLadder() != null ? session.getLadder().getBattleTypeId() : "default";
                            PlayerStatsManager.getInstance().recordQuickMatchResult(battleTypeId, opponent, player,
                                    opponentSnapshots, disconnectedPlayerSnapshots);
                        }
                    }
                } catch (Exception e) {
                    // A failed record is logged with the player's name and does not stop the rest
                    // of the cleanup.
                    LOGGER.error("Failed to record disconnect loss for {}", player.method_5477().getString(), e);
                }
            }

            // Closes the Cobblemon battle behind the session if it is still running, whether or
            // not a loss was recorded above; any error is swallowed so the manager cleanup below
            // still runs.
            if (session != null && session.getBattleId() != null) {
                try {
                    PokemonBattle battle = BattleRegistry.getBattle(session.getBattleId());
                    if (battle != null && !battle.getEnded()) {
                        BattleRegistry.closeBattle(battle);
                    }
                } catch (Exception ignored) {}
            }
            BattleManager.getInstance().onPlayerDisconnect(player);
            // Removes the player from the queue through ArenaLeaver, which ignores any failure.
            ArenaLeaver.leaveQueue(player);
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            if (player == null) return;

            // Phase -1 makes the client drop any arena-battle state it kept (see
            // BattleClientState.syncFromServer); a failed send is ignored.
            try { ServerPlayNetworking.send(player, new SyncBattleTimerPacket(0, -1)); } catch (Exception ignored) {}

            // The block runs later on the server thread via server.execute, after this handler
            // returns, so onPlayerJoin at the end of the handler runs before it.
            server.execute(() -> {
                BattleSession playerBattle = BattleManager.getInstance().getBattleOfPlayer(player);
                // A player with no battle session has "stopbattle <name>" dispatched with
                // method_3739 as the source; any failure is ignored.
                if (playerBattle == null) {
                    try {
                        server.method_3734().method_44252(server.method_3739(), "stopbattle " + player.method_5477().getString());
                    } catch (Exception ignored) {}
                }

                ServerPlayNetworking.send(player, new SyncLangPayload(
                        Translations.toJson(),
                        TournamentLang.toJson(),
                        CommandLang.toJson(),
                        BattleLang.toJson(),
                        ServerConfig.getInstance().getGuiTheme()
                ));

                // Chat config and shop are reloaded on every join just before they are sent, so
                // the joining player gets their current state.
                ChatConfig.load();
                ServerPlayNetworking.send(player, new SyncChatConfigPayload(ChatConfig.getAsJson()));
 

                ShopManager.loadShop();
                ShopManager.sendShopData(player);

                ServerPlayNetworking.send(player, new AnnouncementsPayload(
                    AnnouncementsManager.getVersion(), AnnouncementsManager.getRawJson()));

                // Called with the server rather than the player, the same call the 60-tick
                // broadcast makes.
                TournamentManager.getInstance().broadcastState(server);

                String worldName = player.method_37908().method_27983().method_29177().toString();
                // Arena worlds are spotted by substring of worldName: "minecraft:overworld"
                // matches neither test and only clears stored state, while a name containing
                // "arena" sends a player not in battle back to the hub.
                boolean isArenaWorld = worldName.contains("multiworld:void") || worldName.contains("arena");

                if (isArenaWorld && !BattleManager.getInstance().isPlayerInBattle(player)) {
                    DisconnectManager.sendToHub(player);
                } else {
                    DisconnectManager.clearStoredState(player);
                }
            });

            BattleQueueManager.getInstance().onPlayerJoin(server, player.method_5667());
        });

        // The registrations below, and the database at SERVER_STARTED, log lines from these tables.
        CommandLang.loadOrCreate();
        BattleLang.loadDefaults();
        ArenaProtection.registerSpawnProtection();
        ArenaProtection.registerBlockProtection();
        InteractionLockHandler.registerListeners();
        BattleEventHandler.registerHandlers();
        ServerPacketHandler.register();
        LOGGER.info("Cobblemon BattleHUB initialized.");

    }

    /**
     * The status payload is built once and sent to every online player, each with their own
     * ArenaRankedSyncPacket because HubManager.getHubInfo takes the player.
     */
    private static void broadcastLiveStatus(MinecraftServer server) {
        ArenaServerStatusPacket payload = new ArenaServerStatusPacket(
            server.method_3788(),
            QueueManager.getInstance().getQueueSize(),
            BattleManager.getInstance().getBattleCount(),
            ArenaManager.getInstance().getArenaCount(),
            ArenaManager.getInstance().getFreeArenaCount()
        );
        for (class_3222 player : server.method_3760().method_14571()) {
            // A failed send to one player is ignored so the loop still reaches the rest.
            try {
                ServerPlayNetworking.send(player, payload);
                ServerPlayNetworking.send(player, new ArenaRankedSyncPacket(
                    PlayerStatsManager.getInstance().getCurrentSeasonName(),
                    PlayerStatsManager.getInstance().getCurrentSeasonStartedAtMs(),
                    HubManager.getHubInfo(player)
                ));
            } catch (Exception ignored) {}
        }
    }

    /**
     * Wraps QueueManager.dequeue so a dequeue error, for instance for a player not in the queue,
     * can't break the disconnect handler.
     */
    static final class ArenaLeaver {
        private ArenaLeaver() {}

        static void leaveQueue(class_3222 player) {
            try {
                QueueManager.getInstance().dequeue(player, false);
            } catch (Exception ignored) {}
        }
    }
}
