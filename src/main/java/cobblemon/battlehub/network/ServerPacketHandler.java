/*
 * Wires the hub's client-server traffic: register() declares each payload type with its codec,
 * then attaches one receiver for each client-to-server type. Every receiver moves its work to the
 * server thread through context.server().execute. Most pass through registerLicensed, which runs
 * the handler only when BattleHubCommands.enforceLicense returns false. Handlers take the sending
 * player from the context, call the queue, battle, spectate, shop, quest, tournament, stats or
 * ladder managers, and answer with payloads or chat lines. Admin edits are gated by canEdit or a
 * permission node and end with sendRankedConfig, so the client sees the stored state.
 */
package cobblemon.battlehub.network;

import app.tournament.ArenaMatch;
import app.tournament.BattleHubCommands;
import app.tournament.BattleLang;
import app.tournament.BattleManager;
import app.tournament.BattleSession;
import app.tournament.CommandLang;
import app.tournament.LadderRegistry;
import app.tournament.PlayerStatsManager;
import app.tournament.QueueManager;
import app.tournament.SpectateManager;
import app.tournament.StatsSyncer;
import app.tournament.TeamValidator;
import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.quest.QuestManager;
import cobblemon.battlehub.shop.ShopManager;
import cobblemon.battlehub.stats.PlayerStats;
import cobblemon.battlehub.tournament.TournamentManager;
import cobblemon.battlehub.tournament.TournamentMatch;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Server side of the hub's network: registers the payload types and hands every client request to
 * the manager that does the work, on the server thread; all but the lead selection past the licence
 * check.
 */
public final class ServerPacketHandler {

    private ServerPacketHandler() {}

    /**
     * Called once from init. QueueErrorPacket's S2C type is registered by init itself, before this.
     */
    public static void register() {
        // Server-to-client types, registered with their codecs so that the
        // ServerPlayNetworking.send calls in this class can encode them.
        PayloadTypeRegistry.playS2C().register(SyncChatConfigPayload.ID, SyncChatConfigPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CarbonChatMessagePayload.ID, CarbonChatMessagePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ShopPurchaseFeedbackPacket.TYPE, ShopPurchaseFeedbackPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncShopProductsPacket.TYPE, SyncShopProductsPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenArenaGuiPacket.ID, OpenArenaGuiPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ReceiveDuelInvitePayload.PACKET_ID, ReceiveDuelInvitePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(QueueStatusPacket.TYPE, QueueStatusPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(DuelInviteFeedbackPayload.PACKET_ID, DuelInviteFeedbackPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(MatchFoundPacket.TYPE, MatchFoundPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ArenaBattleTransitionPacket.TYPE, ArenaBattleTransitionPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncRankedConfigPacket.TYPE, SyncRankedConfigPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(PostMatchResultsPacket.ID, PostMatchResultsPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncQuestDataPacket.TYPE, SyncQuestDataPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ArenaServerStatusPacket.TYPE, ArenaServerStatusPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ArenaRankedSyncPacket.TYPE, ArenaRankedSyncPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ActiveBattlesUpdatePacket.TYPE, ActiveBattlesUpdatePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncBattleTimerPacket.PACKET_ID, SyncBattleTimerPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ArenaSpectateStatusPacket.TYPE, ArenaSpectateStatusPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(AnnouncementsPayload.ID, AnnouncementsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncBracketPayload.ID, SyncBracketPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TournamentSyncStatePacket.ID, TournamentSyncStatePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(TournamentErrorPacket.ID, TournamentErrorPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncShopTimerPacket.TYPE, SyncShopTimerPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncLangPayload.ID, SyncLangPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RespondUserProfilePacket.ID, RespondUserProfilePacket.CODEC);

        // Client-to-server types; each one gets its receiver further down in this method.
        PayloadTypeRegistry.playC2S().register(PurchaseShopItemPacket.TYPE, PurchaseShopItemPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SendDuelInvitePacket.PACKET_ID, SendDuelInvitePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(RespondDuelInvitePacket.PACKET_ID, RespondDuelInvitePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestUserProfilePacket.ID, RequestUserProfilePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestActiveBattlesPacket.TYPE, RequestActiveBattlesPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(JoinQueuePacket.TYPE, JoinQueuePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(CancelQueuePacket.TYPE, CancelQueuePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestRankedConfigPacket.TYPE, RequestRankedConfigPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(UpdateRankedConfigPacket.TYPE, UpdateRankedConfigPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(ResetRankedLadderPacket.TYPE, ResetRankedLadderPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SaveCustomLadderTemplatePacket.TYPE, SaveCustomLadderTemplatePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(LoadCustomLadderTemplatePacket.TYPE, LoadCustomLadderTemplatePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(DeleteCustomLadderTemplatePacket.TYPE, DeleteCustomLadderTemplatePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SelectArenaLeadPacket.TYPE, SelectArenaLeadPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SpectateArenaBattlePacket.TYPE, SpectateArenaBattlePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(ClaimQuestRewardPacket.TYPE, ClaimQuestRewardPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(RegisterTournamentPacket.ID, RegisterTournamentPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(TournamentReadyPacket.ID, TournamentReadyPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(UnregisterTournamentPacket.ID, UnregisterTournamentPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(TournamentSpectatePacket.ID, TournamentSpectatePacket.CODEC);

        // Receivers run on the network thread; every one hops to the server thread first (the
        // licensed ones in registerLicensed).
        registerLicensed(JoinQueuePacket.TYPE, (payload, context) ->
                joinQueue(context.player(), payload));

        registerLicensed(CancelQueuePacket.TYPE, (payload, context) ->
                QueueManager.getInstance().dequeue(context.player(), true));

        registerLicensed(SendDuelInvitePacket.PACKET_ID, (payload, context) ->
                sendDuelInvite(context.player(), payload));

        // Handled by BattleHubCommands.respondToDuel, which is given the player's method_5671()
        // value plus the inviter's name, the ladder id and the accepted flag from the payload.
        registerLicensed(RespondDuelInvitePacket.PACKET_ID, (payload, context) ->
                BattleHubCommands.respondToDuel(context.player().method_5671(),
                        payload.inviterName(), payload.ladderId(), payload.accepted()));

        // Registered directly rather than through registerLicensed: it still hops to the server
        // thread, but enforceLicense is never consulted.
        ServerPlayNetworking.registerGlobalReceiver(SelectArenaLeadPacket.TYPE, (payload, context) ->
                context.server().execute(() -> selectLeads(context.player(), payload)));

        registerLicensed(SpectateArenaBattlePacket.TYPE, (payload, context) -> {
                    // A present session id spectates that battle; an empty one calls the
                    // startSpectating overload that takes no session id.
                    if (payload.targetSessionId().isPresent()) {
                        SpectateManager.getInstance().startSpectating(context.player(), payload.targetSessionId().get());
                    } else {
                        SpectateManager.getInstance().startSpectating(context.player());
                    }
                });

        registerLicensed(RequestActiveBattlesPacket.TYPE, (payload, context) ->
                sendActiveBattles(context.player()));

        registerLicensed(RequestUserProfilePacket.ID, (payload, context) ->
                sendProfile(context.player(), payload.targetPlayerName()));

        registerLicensed(PurchaseShopItemPacket.TYPE, (payload, context) ->
                ShopManager.purchaseProduct(context.player(), payload.productId(), context.server()));

        registerLicensed(ClaimQuestRewardPacket.TYPE, (payload, context) ->
                QuestManager.getInstance().claimReward(context.player(), payload.questId()));

        registerLicensed(RegisterTournamentPacket.ID, (payload, context) ->
                TournamentManager.getInstance().registerPlayer(context.player(), payload.tournamentId()));

        registerLicensed(UnregisterTournamentPacket.ID, (payload, context) ->
                TournamentManager.getInstance().unregisterPlayer(context.player(), payload.tournamentId()));

        registerLicensed(TournamentReadyPacket.ID, (payload, context) ->
                TournamentManager.getInstance().setPlayerReady(context.player(), payload.blockId()));

        registerLicensed(TournamentSpectatePacket.ID, (payload, context) ->
                spectateTournamentMatch(context.player(), payload.matchId()));

        registerLicensed(RequestRankedConfigPacket.TYPE, (payload, context) ->
                sendRankedConfig(context.player()));

        registerLicensed(UpdateRankedConfigPacket.TYPE, (payload, context) -> {
                    class_3222 player = context.player();
                    // canEdit already sends the refusal line, so the handler just returns and
                    // saves nothing.
                    if (!canEdit(player)) return;
                    // Both lists are copied into fresh ArrayLists before they reach ServerConfig,
                    // so the config does not hold the decoded payload's own lists.
                    ServerConfig.getInstance().setActiveRankedLadders(new ArrayList<>(payload.activeRankedLadders()));
                    ServerConfig.getInstance().setActiveCasualLadders(new ArrayList<>(payload.activeCasualLadders()));
                    // Saved before replying; sendRankedConfig then reads back from ServerConfig,
                    // so the client sees what was stored.
                    ServerConfig.getInstance().save();
                    sendRankedConfig(player);
                });

        registerLicensed(ResetRankedLadderPacket.TYPE, (payload, context) -> {
                    class_3222 player = context.player();
                    // Same node and level as /battlehub resetrank.
                    if (!Permissions.check(player.method_5671(), "battlehub.resetladder", 2)) {
                        player.method_7353(BattleLang.toText(context.server(), "arena.error.no_permission_reset"), false);
                        return;
                    }
                    // Reached only with the permission; the success line and a fresh config then
                    // go to the same player.
                    PlayerStatsManager.getInstance().resetAllRankedLadders();
                    player.method_7353(CommandLang.formatText(context.server(), "command.resetall.success"), false);
                    sendRankedConfig(player);
                });

        registerLicensed(SaveCustomLadderTemplatePacket.TYPE, (payload, context) -> {
                    if (!canEdit(context.player())) return;
                    // Each template edit ends with sendRankedConfig, so the client's template list
                    // is rebuilt from LadderRegistry.getTemplateNames after the change.
                    LadderRegistry.saveTemplate(payload.templateName(), payload.ladderJson());
                    sendRankedConfig(context.player());
                });

        registerLicensed(LoadCustomLadderTemplatePacket.TYPE, (payload, context) -> {
                    if (!canEdit(context.player())) return;
                    LadderRegistry.loadTemplate(payload.templateName());
                    sendRankedConfig(context.player());
                });

        registerLicensed(DeleteCustomLadderTemplatePacket.TYPE, (payload, context) -> {
                    if (!canEdit(context.player())) return;
                    LadderRegistry.deleteTemplate(payload.templateName());
                    sendRankedConfig(context.player());
                });
    }

    /**
     * Fills a battle-table validator template: {0}, {1}… take the args in order, then the
     * MiniMessage markup is rendered. No server is at hand here, so the text is built without
     * registries; where that is refused the plain text is returned.
     */
    public static class_2561 getErrorText(String key, String... args) {
        String template = BattleLang.translate(key);
        // Placeholders are replaced by index as plain text, every occurrence at once: "{0} beat
        // {1}" with args "Red" and "Blue" becomes "Red beat Blue". A placeholder with no matching
        // arg, such as {2} here, stays as written.
        for (int i = 0; i < args.length; i++) {
            template = template.replace("{" + i + "}", args[i]);
        }
        // The args are substituted before MiniMessage parsing, so any markup inside an arg is
        // parsed along with the template.
        Component component = MiniMessage.miniMessage().deserialize(template);
        try {
            // The rendered component is serialized to Gson JSON and parsed back by method_10877
            // with a null registry lookup.
            return class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(component), (class_7225.class_7874) null);
        } catch (Exception e) {
            // Any exception drops the styling and keeps only the plain text of the rendered
            // component.
            return class_2561.method_43470(PlainTextComponentSerializer.plainText().serialize(component));
        }
    }

    private static void joinQueue(class_3222 player, JoinQueuePacket payload) {
        MinecraftServer server = player.method_5682();
        // An unknown id stops here with the invalid_format error naming that id; this check comes
        // before the team check, which needs the ladder.
        Ladder ladder = Ladder.byId(payload.ladderId());
        if (ladder == null) {
            ServerPlayNetworking.send(player, new QueueErrorPacket(
                    BattleLang.toText(server, "arena.queue.error.invalid_format", payload.ladderId()).getString()));
            return;
        }
        // A non-null result is the reason the party is refused; its string becomes the error
        // payload and nothing is queued.
        class_2561 error = TeamValidator.validateLadderTeam(player, Cobblemon.INSTANCE.getStorage().getParty(player), ladder);
        if (error != null) {
            ServerPlayNetworking.send(player, new QueueErrorPacket(error.getString()));
            return;
        }
        // The queue refuses a second join only in chat, so the hub gets the error payload here.
        if (QueueManager.getInstance().isQueued(player)) {
            ServerPlayNetworking.send(player, new QueueErrorPacket(
                    BattleLang.toText(server, "queue.alert.already_in").getString()));
        }
        // No return follows the already-queued error, so enqueue still runs after it; the casual
        // flag is passed through unchanged.
        QueueManager.getInstance().enqueue(player, ladder, payload.casual());
    }

    /**
     * Stores the invite under "inviter:target" in lower case, which is what /battlehub accept|deny
     * and the answer payload look up, and tells both players.
     */
    private static void sendDuelInvite(class_3222 inviter, SendDuelInvitePacket payload) {
        MinecraftServer server = inviter.method_5682();
        // The target is looked up among online players by the name in the payload; a null result
        // counts as offline.
        class_3222 target = server.method_3760().method_14566(payload.targetPlayerName());
        String error = null;
        // The checks run in order and the first match sets the error key: offline, then self, then
        // busy in the hub (queued or spectating), then busy in a battle known to BattleManager or
        // to Cobblemon's BattleRegistry.
        if (target == null) {
            error = "main.duel.error.offline";
        } else if (target.method_5667().equals(inviter.method_5667())) {
            error = "main.duel.error.self";
        } else if (QueueManager.getInstance().isQueued(target) || SpectateManager.getInstance().isSpectating(target)) {
            error = "main.duel.error.busy_menu";
        } else if (BattleManager.getInstance().isPlayerInBattle(target)
                || BattleRegistry.getBattleByParticipatingPlayer(target) != null) {
            error = "main.duel.error.busy_battle";
        }
        if (error != null) {
            // The error text takes the typed target name as its argument and goes only to the
            // inviter; no invite is stored.
            ServerPlayNetworking.send(inviter, new DuelInviteFeedbackPayload(
                    CommandLang.formatText(server, error, payload.targetPlayerName()).getString()));
            return;
        }

        String inviterName = inviter.method_7334().getName();
        String targetName = target.method_7334().getName();
        // For inviter Ash and target Misty, the key is "ash:misty" with the current time in
        // milliseconds. The ladder is not part of the key, so a second invite to the same target
        // overwrites the earlier time.
        BattleManager.duelInviteTimes.put(inviterName.toLowerCase(Locale.ROOT) + ":" + targetName.toLowerCase(Locale.ROOT),
                System.currentTimeMillis());

        // The target gets both the hub payload and a chat line; the inviter likewise gets a
        // feedback payload and a chat line.
        ServerPlayNetworking.send(target, new ReceiveDuelInvitePayload(inviterName, payload.ladderId()));
        // The five arguments go in this fixed order: inviter, inviter, ladder, inviter, ladder.
        // Reordering them changes which value appears at each spot of the battle.duel.received
        // text.
        target.method_7353(BattleLang.toText(server, "battle.duel.received",
                inviterName, inviterName, payload.ladderId(), inviterName, payload.ladderId()), false);
        ServerPlayNetworking.send(inviter, new DuelInviteFeedbackPayload(
                CommandLang.formatText(server, "main.duel.notice.sent", targetName).getString()));
        inviter.method_7353(BattleLang.toText(server, "battle.duel.sent", targetName), false);
    }

    /**
     * Slot indexes count the occupied party slots in order, as the transition packet lists them.
     */
    private static void selectLeads(class_3222 player, SelectArenaLeadPacket payload) {
        BattleSession session = BattleManager.getInstance().getBattleOfPlayer(player);
        // A player who has no session gets no reply.
        if (session == null) return;
        List<Pokemon> party = TeamValidator.getPartyPokemon(player);
        List<UUID> leadUuids = new ArrayList<>();
        for (int slot : payload.slotIndexes()) {
            // Indexes outside the party are dropped without notice: with three Pokémon, slots [2,
            // 5, 0] give the UUIDs of slot 2 and then slot 0. Repeated indexes are kept, so [1, 1]
            // yields the same UUID twice.
            if (slot >= 0 && slot < party.size()) {
                leadUuids.add(party.get(slot).getUuid());
            }
        }
        // startBattle is called after every selection, including one where no index was valid and
        // the lead list is empty.
        session.setLeadUuids(player, leadUuids);
        BattleManager.getInstance().startBattle(session);
    }

    private static void sendActiveBattles(class_3222 player) {
        List<ActiveBattlePayload> battles = new ArrayList<>();
        for (BattleSession session : BattleManager.getInstance().getActiveBattles()) {
            Ladder ladder = session.getLadder();
            class_3222 p1 = session.getPlayer1();
            class_3222 p2 = session.getPlayer2();
            // A null ladder shows as an empty name. The turn shown is the recorded turn count plus
            // one, so a battle with no turns yet reads turn 1. The viewer count comes from
            // SpectateManager for this session id.
            battles.add(new ActiveBattlePayload(
                    session.getId(),
                    ladder != null ? ladder.getDisplayName() : "",
                    p1.method_5477().getString(),
                    rating(session, p1),
                    team(session, p1),
                    p2.method_5477().getString(),
                    rating(session, p2),
                    team(session, p2),
                    session.getTurns().getCount() + 1,
                    session.getStartedAtMs(),
                    SpectateManager.getInstance().getViewerCount(session.getId()),
                    session.isRanked(),
                    session.isRequeueable(),
                    TournamentManager.getInstance().isTournamentSession(session.getId())));
        }
        // The full list goes only to the player who asked.
        ServerPlayNetworking.send(player, new ActiveBattlesUpdatePacket(battles));
    }

    private static int rating(BattleSession session, class_3222 player) {
        // Casual sessions, sessions without a ladder and players with no stored stats all report
        // 0; otherwise the rating is the one stored for this session's ladder id.
        if (!session.isRanked() || session.getLadder() == null) return 0;
        PlayerStats stats = PlayerStatsManager.getInstance().findStats(player.method_5667());
        return stats != null ? stats.getRankedRating(session.getLadder().getId()) : 0;
    }

    private static List<ActiveBattlePokemonPayload> team(BattleSession session, class_3222 player) {
        List<ActiveBattlePokemonPayload> team = new ArrayList<>();
        for (ArenaMatch.UsageEntry entry : session.getTeamSnapshot(player)) {
            // A Pokémon counts as fainted when its snapshot HP is 0 or less; a missing held item
            // key becomes an empty string.
            team.add(new ActiveBattlePokemonPayload(entry.getSpeciesKey(), entry.getLevel(), entry.getHp() <= 0,
                    entry.getHeldItemKey() != null ? entry.getHeldItemKey() : ""));
        }
        return team;
    }

    private static void sendProfile(class_3222 player, String targetName) {
        // A linear scan over all stored stats that matches the name case-insensitively; the first
        // match wins, and entries with no stored name are skipped.
        for (PlayerStats stats : PlayerStatsManager.getInstance().statsByUuid.values()) {
            if (stats.getPlayerName() != null && stats.getPlayerName().equalsIgnoreCase(targetName)) {
                ServerPlayNetworking.send(player, StatsSyncer.buildProfile(stats));
                return;
            }
        }
        // When nothing matches, a chat line is sent instead of a profile payload.
        player.method_7353(CommandLang.formatText(player.method_5682(), "main.error.player_not_found"), false);
    }

    /**
     * The id names the match by its block id or by its arena session id.
     */
    private static void spectateTournamentMatch(class_3222 player, String id) {
        // A block id match supplies its arenaSessionId, which may be null. Only when no match is
        // found is the string parsed as a session UUID.
        TournamentMatch match = TournamentManager.getInstance().findMatchByBlockId(id);
        UUID sessionId = match != null ? match.arenaSessionId : null;
        if (match == null) {
            try {
                // A string that is neither a known block id nor a UUID leaves sessionId null, and
                // nothing further happens.
                sessionId = UUID.fromString(id);
            } catch (IllegalArgumentException ignored) {
            }
        }
        // The confirmation line is sent only when startSpectating reports success; otherwise the
        // player gets no reply here.
        if (sessionId != null && SpectateManager.getInstance().startSpectating(player, sessionId)) {
            player.method_7353(CommandLang.formatText(player.method_5682(), "tournament.spectating"), false);
        }
    }

    /**
     * The hub's pages fall under the lock of /battlehub: the handler runs on the server thread, only
     * past the same licence check, and a locked server answers with the same lines.
     */
    private static <T extends class_8710> void registerLicensed(class_8710.class_9154<T> type, ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        ServerPlayNetworking.registerGlobalReceiver(type, (payload, context) -> context.server().execute(() -> {
            // A true result from enforceLicense means the request is refused, so the handler runs
            // only on false; "open" is the action name passed to the check.
            if (!BattleHubCommands.enforceLicense(context.player().method_5671(), "open")) handler.receive(payload, context);
        }));
    }

    /**
     * Ranked config and ladder templates are admin edits, under the same node and level as
     * /battlehub reload.
     */
    private static boolean canEdit(class_3222 player) {
        // Level 2 is the fallback the permissions API uses when no permission provider decides the
        // node.
        if (Permissions.check(player.method_5671(), "battlehub.reload", 2)) return true;
        // The refusal line is sent here, so callers only need to return on false.
        player.method_7353(BattleLang.toText(player.method_5682(), "arena.error.no_permission_edit"), false);
        return false;
    }

    /**
     * The lists are copied into new ArrayLists so the packet does not share ServerConfig's lists;
     * the template names come straight from LadderRegistry.
     */
    private static void sendRankedConfig(class_3222 player) {
        ServerPlayNetworking.send(player, new SyncRankedConfigPacket(
                new ArrayList<>(ServerConfig.getInstance().getActiveRankedLadders()),
                new ArrayList<>(ServerConfig.getInstance().getActiveCasualLadders()),
                LadderRegistry.getTemplateNames()));
    }
}
