/*
 * Checks every wire payload against the codec the server registered for its type. One instance of
 * each payload class is built with non-default values, including negative numbers, empty strings
 * and lists, non-ASCII text and both Optional states. roundTrip looks up the codec by the
 * payload's type id, encodes into a fresh buffer and decodes it back. The result must equal the
 * original, every written byte must be read, and the buffer is then released. The set of covered
 * classes must reach 46, so leaving a payload class out of the list fails the test.
 */
package cobblemon.battlehub.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import cobblemon.battlehub.ServerFixture;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.api.Test;

/** Every wire payload, with non-trivial values, through the codec the server registered for it. */
class PayloadCodecTest {

    @Test
    void everyPayloadRoundTripsThroughItsRegisteredCodec() {
        // The server is started here because roundTrip builds its buffer from fx.server.
        ServerFixture fx = ServerFixture.start("PayloadCodecTest", false);
        // u1 has fixed bits with a negative low half, so both halves of the UUID are tested
        // through their sign. u2 is random.
        UUID u1 = new UUID(0x1234_5678_9abc_def0L, -42L), u2 = UUID.randomUUID();
        var mon = new ArenaTransitionPokemonEntryPayload("cobblemon:pikachu", "Pikachu", "Static", "Light Ball",
                List.of("electric"), List.of("Thunderbolt", "Quick Attack"), "Timid", 50);
        // An empty held item and an empty move list check that empty values survive the codec.
        var mon2 = new ArenaTransitionPokemonEntryPayload("cobblemon:gengar", "Gengar", "Cursed Body", "",
                List.of("ghost", "poison"), List.of(), "Modest", 100);
        var active = new ActiveBattlePokemonPayload("cobblemon:snorlax", 77, true, "leftovers");
        // The same Pokémon appears twice on one side and the other side is empty, and the
        // timestamp is a large long.
        var battle = new ActiveBattlePayload(u1, "Ranked Singles", "Alice", 1620, List.of(active, active), "Bob", 1480,
                List.of(), 12, 1_700_000_000_123L, 3, true, false, true);
        // The negative -17 checks that signed values keep their sign.
        var history = new ArenaMatchHistoryEntryPayload(true, false, "Ranked Doubles", "Bob", u2, "tex", "sig", -17, 1483,
                1_700_000_000_999L, List.of(mon), List.of(mon2, mon));
        var ranked = new RankedLadderSnapshot("singles_ranked", 1234, 7, 3, 2, 5, 4, 19, List.of("1. Alice 1234", "2. Bob 1100"));
        var casual = new CasualLadderSnapshot("singles_50_casual", 9, 4, -2);
        var profile = new RespondUserProfilePacket("Alice", u1, 42, 311, 87, 2, "Gengar", 1_690_000_000_000L,
                Map.of("fire", 3, "water", 1), List.of(ranked), List.of(casual, casual), "texture==", "signature==");
        var quest = new QuestEntryPayload("daily_3", "Sprinter", "Win fast.", 4, 10, false, true, "120 Dollars");

        List<class_8710> payloads = List.of(
                new ActiveBattlesUpdatePacket(List.of(battle, battle)),
                new AnnouncementsPayload(7, "[\"<gold>Season 2</gold>\",\"ç ✔\"]"),
                new ArenaBattleTransitionPacket("Alice", u1.toString(), "Bob", u2.toString(), List.of(mon, mon2), List.of(mon2),
                        600, "doubles", 1500, 1320, 45, 30, 8),
                new ArenaRankedSyncPacket("Season 3", 1_695_000_000_000L, List.of(ranked, ranked)),
                new ArenaServerStatusPacket(12, 4, 3, 10, 7),
                new ArenaSpectateStatusPacket(true),
                new CancelQueuePacket(),
                new CarbonChatMessagePayload("{\"text\":\"hi\",\"color\":\"red\"}", true),
                new ClaimQuestRewardPacket("weekly_12"),
                new DeleteCustomLadderTemplatePacket("little_cup"),
                new DuelInviteFeedbackPayload("Duel request sent to Bob!"),
                new JoinQueuePacket("doubles_ranked", true),
                new LoadCustomLadderTemplatePacket("little_cup"),
                new MatchFoundPacket("Bob", 5),
                new OpenArenaGuiPacket(profile, List.of(history, history)),
                new PostMatchResultsPacket(true, true, "Ranked Singles", "Bob", 1480, 1503, 23, 8, 3, 4, 2, 19),
                new PurchaseShopItemPacket("gold_bottlecap"),
                new QueueErrorPacket("You are already in a matchmaking queue."),
                new QueueStatusPacket(true, "Ranked Queue", "Ranked Singles Lv. 50", "OU bans", 37, 5),
                new ReceiveDuelInvitePayload("Alice", "singles_50_casual"),
                new RegisterTournamentPacket("spring_cup"),
                new RequestActiveBattlesPacket(),
                new RequestRankedConfigPacket(),
                new RequestUserProfilePacket("Bob"),
                new ResetRankedLadderPacket(),
                new RespondDuelInvitePacket("Alice", true, "singles_100_casual"),
                profile,
                new SaveCustomLadderTemplatePacket("little_cup", "{\"id\":\"lc\",\"adjustLevel\":5}"),
                new SelectArenaLeadPacket(List.of(3, 0, 5)),
                new SendDuelInvitePacket("Bob", "monotype_50_casual"),
                new ShopPurchaseFeedbackPacket(false, "Insufficient balance!"),
                new SpectateArenaBattlePacket(Optional.of(u2)),
                new SpectateArenaBattlePacket(Optional.empty()),
                new SyncBattleTimerPacket(17, 2),
                new SyncBracketPayload("[{\"id\":\"default\",\"matches\":[]}]", "default_phase_1_2", 1_700_000_180_000L),
                new SyncChatConfigPayload("{\"globalChannelId\":\"global\"}"),
                new SyncLangPayload("{\"a\":\"1\"}", "{\"b\":\"2\"}", "{\"c\":\"3\"}", "{\"d\":\"4\"}", "dark"),
                new SyncQuestDataPacket(List.of(quest), List.of(quest, quest), List.of(), 1_700_000_000_001L, 1_700_000_000_002L),
                new SyncRankedConfigPacket(List.of("singles_ranked"), List.of("singles_50_casual", "doubles_50_casual"), List.of("little_cup")),
                new SyncShopProductsPacket("[{\"id\":\"gold_bottlecap\",\"price\":250.0}]"),
                new SyncShopTimerPacket(1_797_098_609_681L),
                new TournamentErrorPacket("Your team does not meet the requirements."),
                new TournamentReadyPacket("default_phase_1_1"),
                new TournamentSpectatePacket(u1.toString()),
                new TournamentSyncStatePacket("{\"tournaments\":[{\"id\":\"default\",\"count\":4}]}"),
                new UnregisterTournamentPacket("spring_cup"),
                new UpdateRankedConfigPacket(List.of("doubles_ranked", "triples_ranked"), List.of()));

        // Counting classes rather than list entries means the 47 entries, with
        // SpectateArenaBattlePacket twice, give 46 classes.
        Set<Class<?>> covered = new HashSet<>();
        for (class_8710 payload : payloads) {
            assertEquals(payload, roundTrip(fx, payload), payload.getClass().getSimpleName());
            covered.add(payload.getClass());
        }
        assertEquals(46, covered.size(), "one of each of the 46 wire payloads");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_8710 roundTrip(ServerFixture fx, class_8710 payload) {
        // The payload's type id is the key under which its codec was registered.
        var id = payload.method_56479().comp_2242();
        // The server-to-client registry is tried first and the client-to-server one second,
        // because each payload is registered in one of the two.
        class_9139 codec = PayloadTypeRegistryImpl.PLAY_S2C.get(id);
        if (codec == null) codec = PayloadTypeRegistryImpl.PLAY_C2S.get(id);
        assertNotNull(codec, "no codec registered for " + id);
        // The buffer is built from fx.server.method_30611(), so codecs that need it can encode.
        class_9129 buf = new class_9129(fx.server.method_30611());
        // try/finally releases the buffer even when encoding, decoding or an assertion throws.
        try {
            codec.encode(buf, payload);
            class_8710 decoded = (class_8710) codec.decode(buf);
            // Unread bytes after decoding mean the decoder consumed less than the encoder wrote.
            assertFalse(((ByteBuf) buf).isReadable(), id + " left bytes unread");
            return decoded;
        } finally {
            ((ByteBuf) buf).release();
        }
    }
}
