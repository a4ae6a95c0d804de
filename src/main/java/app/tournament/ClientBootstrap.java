/*
 * Sets up the client side of the battle hub. It registers the hub's payload codecs for both
 * directions, then attaches receivers that either forward payloads to ClientPacketHandler or copy
 * server data straight into shared static state: ClientState, BattleClientState, TournamentsPage,
 * ChatConfig and the language tables. It also routes vanilla chat into the shell screen's chat
 * component and draws the tournament prep and queue overlays on the HUD while the shell screen is
 * closed. Each client tick, it advances the battle timer and the cinematic camera. Screens and
 * overlays later read the state written here, so initialize has to run during client startup
 * before any server sends these payloads.
 */
package app.tournament;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.client.BattleClientState;
import cobblemon.battlehub.client.CinematicCamera;
import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.QueueStatusOverlay;
import cobblemon.battlehub.client.TournamentPrepOverlay;
import cobblemon.battlehub.client.managers.AnnouncementsManager;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.client.shellscreen.components.ChatComponent;
import cobblemon.battlehub.client.shellscreen.pages.TournamentsPage;
import cobblemon.battlehub.config.ChatConfig;
import cobblemon.battlehub.network.ActiveBattlesUpdatePacket;
import cobblemon.battlehub.network.AnnouncementsPayload;
import cobblemon.battlehub.network.ArenaBattleTransitionPacket;
import cobblemon.battlehub.network.ArenaRankedSyncPacket;
import cobblemon.battlehub.network.ArenaServerStatusPacket;
import cobblemon.battlehub.network.ArenaSpectateStatusPacket;
import cobblemon.battlehub.network.CancelQueuePacket;
import cobblemon.battlehub.network.CarbonChatMessagePayload;
import cobblemon.battlehub.network.ClaimQuestRewardPacket;
import cobblemon.battlehub.network.ClientPacketHandler;
import cobblemon.battlehub.network.DeleteCustomLadderTemplatePacket;
import cobblemon.battlehub.network.DuelInviteFeedbackPayload;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.LoadCustomLadderTemplatePacket;
import cobblemon.battlehub.network.MatchFoundPacket;
import cobblemon.battlehub.network.OpenArenaGuiPacket;
import cobblemon.battlehub.network.PostMatchResultsPacket;
import cobblemon.battlehub.network.PurchaseShopItemPacket;
import cobblemon.battlehub.network.QueueErrorPacket;
import cobblemon.battlehub.network.QueueStatusPacket;
import cobblemon.battlehub.network.ReceiveDuelInvitePayload;
import cobblemon.battlehub.network.RegisterTournamentPacket;
import cobblemon.battlehub.network.RequestActiveBattlesPacket;
import cobblemon.battlehub.network.RequestRankedConfigPacket;
import cobblemon.battlehub.network.RequestUserProfilePacket;
import cobblemon.battlehub.network.ResetRankedLadderPacket;
import cobblemon.battlehub.network.RespondDuelInvitePacket;
import cobblemon.battlehub.network.RespondUserProfilePacket;
import cobblemon.battlehub.network.SaveCustomLadderTemplatePacket;
import cobblemon.battlehub.network.SelectArenaLeadPacket;
import cobblemon.battlehub.network.SendDuelInvitePacket;
import cobblemon.battlehub.network.ShopPurchaseFeedbackPacket;
import cobblemon.battlehub.network.SpectateArenaBattlePacket;
import cobblemon.battlehub.network.SyncBattleTimerPacket;
import cobblemon.battlehub.network.SyncBracketPayload;
import cobblemon.battlehub.network.SyncChatConfigPayload;
import cobblemon.battlehub.network.SyncLangPayload;
import cobblemon.battlehub.network.SyncQuestDataPacket;
import cobblemon.battlehub.network.SyncRankedConfigPacket;
import cobblemon.battlehub.network.SyncShopProductsPacket;
import cobblemon.battlehub.network.SyncShopTimerPacket;
import cobblemon.battlehub.network.TournamentErrorPacket;
import cobblemon.battlehub.network.TournamentReadyPacket;
import cobblemon.battlehub.network.TournamentSpectatePacket;
import cobblemon.battlehub.network.TournamentSyncStatePacket;
import cobblemon.battlehub.network.UnregisterTournamentPacket;
import cobblemon.battlehub.network.UpdateRankedConfigPacket;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Static-only holder for client startup wiring; the private constructor keeps it from being
 * instantiated.
 */
public final class ClientBootstrap {

    private ClientBootstrap() {}

    /**
     * Codecs are registered before any receiver is attached, because Fabric's networking expects a
     * payload type to be known before a global receiver is registered for it. ClientPacketHandler
     * then adds its own receivers after the ones registered in this class.
     */
    public static void initialize() {
        registerPayloadTypes();
        registerReceivers();
        ClientPacketHandler.registerClientReceivers();
        // The opener is a callback, so ClientPacketHandler can open the hub without depending on
        // the screen class. Each call builds a fresh ShellScreen and makes it the client's current
        // screen, so no screen state carries over from an earlier opening.
        ClientPacketHandler.setScreenOpener(() ->
                class_310.method_1551().method_1507(new ShellScreen()));

        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {});
        // Player chat is mirrored into the hub's chat component, and a line is tagged global only
        // by its plain text prefix. For example, "[G] hi" and "/g hi" count as global, while "hi
        // [G]" does not, because only the start of the string is checked.
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            String plain = message.getString();
            boolean isGlobal = plain.startsWith("[G]") || plain.startsWith("/g ");
            // The add is queued as a client task instead of running inside the event callback. The
            // global flag is computed first and captured, so the task does not re-read the message
            // text.
            class_310.method_1551().execute(() -> ChatComponent.addMessage(message, isGlobal));
        });

        // Queue errors reuse the duel feedback fields, so the message shows in the same place as
        // invite feedback and hides the queue status overlay; the rejection flag tells the Play
        // page to drop its pending join.
        ClientPlayNetworking.registerGlobalReceiver(QueueErrorPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                ClientState.duelFeedbackMsg = payload.errorMessage();
                ClientState.duelFeedbackMs = System.currentTimeMillis();
                ClientState.markQueueRejected();
                QueueStatusOverlay.getInstance().setVisible(false);
            });
        });

        // The overlays are hidden while the shell screen is open, since that screen presents the
        // same information itself and they would otherwise be drawn on top of it.
        HudRenderCallback.EVENT.register((drawContext, renderTickCounter) -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1755 instanceof ShellScreen) return;
            // Both overlays get the same window dimensions. The prep overlay is drawn first, so
            // where the two overlap, the queue status overlay paints over it.
            TournamentPrepOverlay.getInstance().render(drawContext, mc.method_22683().method_4486(), mc.method_22683().method_4502());
            QueueStatusOverlay.getInstance().render(drawContext, mc.method_22683().method_4486(), mc.method_22683().method_4502());
        });

        // The battle timer state ticks before the camera on every client tick, so a camera update
        // in the same tick sees the already-advanced timer.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            BattleClientState.tick();
            CinematicCamera.tick(client);
        });

        CobblemonBattleHUB.LOGGER.info("Cobblemon BattleHUB client initialized.");
    }

    /**
     * Server-to-client entries are decoded by the receivers below; client-to-server entries let
     * the hub's screens encode requests such as queue joins, shop purchases, duel invites and
     * tournament registration. A payload can only travel in a direction for which its id has a
     * codec registered.
     */
    private static void registerPayloadTypes() {
        registerS2CPayloadType(SyncChatConfigPayload.ID, SyncChatConfigPayload.CODEC);
        registerS2CPayloadType(CarbonChatMessagePayload.ID, CarbonChatMessagePayload.CODEC);
        registerS2CPayloadType(ShopPurchaseFeedbackPacket.TYPE, ShopPurchaseFeedbackPacket.CODEC);
        registerS2CPayloadType(SyncShopProductsPacket.TYPE, SyncShopProductsPacket.CODEC);
        registerC2SPayloadType(PurchaseShopItemPacket.TYPE, PurchaseShopItemPacket.CODEC);
        registerS2CPayloadType(OpenArenaGuiPacket.ID, OpenArenaGuiPacket.CODEC);
        registerC2SPayloadType(SendDuelInvitePacket.PACKET_ID, SendDuelInvitePacket.CODEC);
        registerC2SPayloadType(RespondDuelInvitePacket.PACKET_ID, RespondDuelInvitePacket.CODEC);
        registerS2CPayloadType(ReceiveDuelInvitePayload.PACKET_ID, ReceiveDuelInvitePayload.CODEC);
        registerS2CPayloadType(QueueStatusPacket.TYPE, QueueStatusPacket.CODEC);
        registerS2CPayloadType(DuelInviteFeedbackPayload.PACKET_ID, DuelInviteFeedbackPayload.CODEC);
        registerS2CPayloadType(MatchFoundPacket.TYPE, MatchFoundPacket.CODEC);
        registerS2CPayloadType(ArenaBattleTransitionPacket.TYPE, ArenaBattleTransitionPacket.CODEC);
        registerS2CPayloadType(SyncRankedConfigPacket.TYPE, SyncRankedConfigPacket.CODEC);
        registerS2CPayloadType(PostMatchResultsPacket.ID, PostMatchResultsPacket.CODEC);
        registerS2CPayloadType(SyncQuestDataPacket.TYPE, SyncQuestDataPacket.CODEC);
        registerS2CPayloadType(ArenaServerStatusPacket.TYPE, ArenaServerStatusPacket.CODEC);
        registerS2CPayloadType(ArenaRankedSyncPacket.TYPE, ArenaRankedSyncPacket.CODEC);
        registerS2CPayloadType(ActiveBattlesUpdatePacket.TYPE, ActiveBattlesUpdatePacket.CODEC);
        registerS2CPayloadType(SyncBattleTimerPacket.PACKET_ID, SyncBattleTimerPacket.CODEC);
        registerS2CPayloadType(ArenaSpectateStatusPacket.TYPE, ArenaSpectateStatusPacket.CODEC);
        registerS2CPayloadType(AnnouncementsPayload.ID, AnnouncementsPayload.CODEC);
        registerS2CPayloadType(SyncBracketPayload.ID, SyncBracketPayload.CODEC);
        registerS2CPayloadType(TournamentSyncStatePacket.ID, TournamentSyncStatePacket.CODEC);
        registerS2CPayloadType(TournamentErrorPacket.ID, TournamentErrorPacket.CODEC);
        registerS2CPayloadType(SyncShopTimerPacket.TYPE, SyncShopTimerPacket.CODEC);
        registerS2CPayloadType(SyncLangPayload.ID, SyncLangPayload.CODEC);
        registerS2CPayloadType(RespondUserProfilePacket.ID, RespondUserProfilePacket.CODEC);
        registerC2SPayloadType(RequestUserProfilePacket.ID, RequestUserProfilePacket.CODEC);
        registerC2SPayloadType(RequestActiveBattlesPacket.TYPE, RequestActiveBattlesPacket.CODEC);
        registerC2SPayloadType(JoinQueuePacket.TYPE, JoinQueuePacket.CODEC);
        registerC2SPayloadType(CancelQueuePacket.TYPE, CancelQueuePacket.CODEC);
        registerC2SPayloadType(RequestRankedConfigPacket.TYPE, RequestRankedConfigPacket.CODEC);
        registerC2SPayloadType(UpdateRankedConfigPacket.TYPE, UpdateRankedConfigPacket.CODEC);
        registerC2SPayloadType(ResetRankedLadderPacket.TYPE, ResetRankedLadderPacket.CODEC);
        registerC2SPayloadType(SaveCustomLadderTemplatePacket.TYPE, SaveCustomLadderTemplatePacket.CODEC);
        registerC2SPayloadType(LoadCustomLadderTemplatePacket.TYPE, LoadCustomLadderTemplatePacket.CODEC);
        registerC2SPayloadType(DeleteCustomLadderTemplatePacket.TYPE, DeleteCustomLadderTemplatePacket.CODEC);
        registerC2SPayloadType(SelectArenaLeadPacket.TYPE, SelectArenaLeadPacket.CODEC);
        registerC2SPayloadType(SpectateArenaBattlePacket.TYPE, SpectateArenaBattlePacket.CODEC);
        registerC2SPayloadType(ClaimQuestRewardPacket.TYPE, ClaimQuestRewardPacket.CODEC);
        registerC2SPayloadType(RegisterTournamentPacket.ID, RegisterTournamentPacket.CODEC);
        registerC2SPayloadType(TournamentReadyPacket.ID, TournamentReadyPacket.CODEC);
        registerC2SPayloadType(UnregisterTournamentPacket.ID, UnregisterTournamentPacket.CODEC);
        registerC2SPayloadType(TournamentSpectatePacket.ID, TournamentSpectatePacket.CODEC);
    }

    /**
     * If the registry rejects the id, for example because that id already has a server-to-client
     * codec, the exception is swallowed. The existing registration stays and initialize continues
     * with the remaining types.
     */
    private static <T extends class_8710> void registerS2CPayloadType(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        try { PayloadTypeRegistry.playS2C().register(id, codec); } catch (IllegalArgumentException ignored) {}
    }

    /**
     * Same rule as the server-to-client helper, applied to the client-to-server registry: a
     * rejected id is skipped without stopping startup.
     */
    private static <T extends class_8710> void registerC2SPayloadType(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        try { PayloadTypeRegistry.playC2S().register(id, codec); } catch (IllegalArgumentException ignored) {}
    }

    /**
     * Every handler defers its work through the client's execute, so state changes run as client
     * tasks. The first group hands payloads to ClientPacketHandler, while the rest write
     * ClientState or page fields directly for the screens to read on their next frame.
     */
    private static void registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(OpenArenaGuiPacket.ID, (payload, context) -> {
            context.client().execute(() -> ClientPacketHandler.handleOpenArenaGui(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(QueueStatusPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientPacketHandler.handleQueueStatus(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(MatchFoundPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientPacketHandler.handleMatchFound(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(ArenaBattleTransitionPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientPacketHandler.handleArenaBattleTransition(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncRankedConfigPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientPacketHandler.handleSyncRankedConfig(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(PostMatchResultsPacket.ID, (payload, context) -> {
            context.client().execute(() -> ClientPacketHandler.handlePostMatchResults(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncQuestDataPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientPacketHandler.handleSyncQuestData(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(ArenaServerStatusPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientPacketHandler.handleServerStatus(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(ArenaRankedSyncPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientPacketHandler.handleRankedSync(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(ActiveBattlesUpdatePacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientPacketHandler.handleActiveBattlesUpdate(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(ArenaSpectateStatusPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientPacketHandler.handleSpectateStatus(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(CarbonChatMessagePayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // The server sends the message as serialized text JSON, which is rebuilt into a
                // text component using lookups from the client's current connection.
                class_2561 component = class_2561.class_2562.method_10877(payload.messageJson(), context.client().method_1562().method_29091());
                // The payload's own global flag is used here, unlike vanilla chat, where the flag
                // is inferred from a text prefix.
                ChatComponent.addMessage(component, payload.isGlobal());
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncChatConfigPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // The server's chat configuration JSON replaces the client's chat settings as
                // received.
                ChatConfig.updateFromServer(payload.configJson());
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncLangPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // All four language tables are reloaded from one payload before the theme is
                // applied, so when the shell screen next draws, its text and theme come from the
                // same sync.
                Translations.loadFromJson(payload.guiLangJson());
                TournamentLang.loadFromJson(payload.tournamentLangJson());
                CommandLang.loadFromJson(payload.mainLangJson());
                BattleLang.load(payload.battleLangJson());
                ShellScreen.applyTheme(payload.guiTheme());
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(ReceiveDuelInvitePayload.PACKET_ID, (payload, context) -> {
            context.client().execute(() -> {
                // Only one pending invite is held; a new invite overwrites the inviter, ladder and
                // expiry of any earlier one.
                cobblemon.battlehub.client.ClientState.pendingDuelInviter = payload.inviterName();
                cobblemon.battlehub.client.ClientState.pendingDuelLadderId = payload.ladderId();
                // The expiry is an absolute wall-clock deadline. An invite received at 1,000,000
                // ms expires at 1,030,000 ms, so readers compare it against the current time
                // rather than counting down.
                cobblemon.battlehub.client.ClientState.pendingDuelTimeoutMs = System.currentTimeMillis() + 30000L; // 30s timeout
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(ShopPurchaseFeedbackPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                ClientState.lastShopFeedback = payload.message();
                ClientState.lastShopFeedbackSuccess = payload.success();
                // The timer is reset to 100 on each purchase reply, so every new message gets the
                // full display period even if an older message was still showing.
                ClientState.shopFeedbackTimer = 100;
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncShopTimerPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                // The server's rotation value is stored unchanged, with no conversion on the
                // client.
                ClientState.nextRotationTimeMs = payload.nextRotationMs();
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncShopProductsPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                // The product list is kept as raw JSON, and readers parse it themselves.
                ClientState.shopProductsJson = payload.shopJson();
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(TournamentErrorPacket.ID, (payload, context) -> {
            context.client().execute(() -> {
                // The error text is stored where the tournaments page reads it; a later error
                // replaces the earlier one.
                TournamentsPage.clientErrorMsg = payload.mensagem();
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(DuelInviteFeedbackPayload.PACKET_ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientState.duelFeedbackMsg = payload.message();
                // Invite feedback is stamped with the current time, like queue errors, so its
                // display ages from arrival. Unlike a queue error, it leaves the queue rejection
                // flag and the overlay untouched.
                ClientState.duelFeedbackMs = System.currentTimeMillis();
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(TournamentSyncStatePacket.ID, (payload, context) -> {
            context.client().execute(() -> {
                // The whole multi-tournament state arrives as one JSON string and replaces the
                // previous snapshot.
                ClientState.multiTournamentStateJson = payload.multiTournamentJson();
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncBracketPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // The bracket, prep id and prep deadline are written together in one task, so the
                // prep overlay never pairs a new bracket with an old deadline.
                ClientState.multiTournamentBracketJson = payload.multiBracketJson();
                ClientState.tournamentPrepBlocoId = payload.prepBlocoId();
                ClientState.tournamentPrepDeadlineMs = payload.prepDeadlineMs();
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncBattleTimerPacket.PACKET_ID, (payload, context) -> {
            context.client().execute(() -> {
                // Only the server's displayed seconds and phase are passed on;
                // BattleClientState.tick then advances the timer between syncs.
                BattleClientState.syncFromServer(payload.displaySeconds(), payload.phase());
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(AnnouncementsPayload.ID, (payload, context) -> {
            // The announcements manager receives the payload's version alongside the message JSON,
            // so it can compare the version with the data it already holds.
            context.client().execute(() -> AnnouncementsManager.updateAnnouncements(payload.versao(), payload.jsonMensagens()));
        });
    }
}
