/*
 * Drives battles as seen by Alice's client: Alice is the keyboard player and five players get
 * teams once for the whole class. Battles start with payloads (joining a queue, or a duel invite
 * and its answer), pass the intro with ticks, and begin once both sides send
 * SelectArenaLeadPacket. Screens are checked by their text through fx.screen and driven with
 * clickText. Each test fights a different opponent and ends its battle with "win Alice" and ticks,
 * so the next test starts with Alice out of battle.
 */
package cobblemon.battlehub.client;

import static cobblemon.battlehub.ServerFixture.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.tournament.BattleManager;
import app.tournament.BattleSession;

import cobblemon.battlehub.ServerFixture;
import cobblemon.battlehub.mixin.GimmickTurnCheckMixin;
import cobblemon.battlehub.mixin.client.BattleActionPacketMixin;
import cobblemon.battlehub.mixin.client.PokemonRendererMixin;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.PostMatchResultsPacket;
import cobblemon.battlehub.network.RespondDuelInvitePacket;
import cobblemon.battlehub.network.SelectArenaLeadPacket;
import cobblemon.battlehub.network.SendDuelInvitePacket;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Alice at the keyboard battles Bob: the battle intro and lead pick, the post-match screen, the
 * hub pages that show a finished ranked match, and the mixin handlers called as their mixins would
 * call them on the stand-in targets.
 */
class BattleScreensTest {
    static ServerFixture fx;

    @BeforeAll
    static void start() {
        fx = ServerFixture.start("BattleScreensTest", false);
        // Alice becomes the client player, and each of the five named players gets a team.
        fx.run("client Alice").team("Alice", "Bob", "Cleo", "Dora", "Eve");
    }

    @Test
    void battleTransitionOpensTheIntroThenTheLeadPickWhoseLeadsStartTheBattle() {
        // Once both join the queue and five ticks pass, they are matched and the intro names both
        // players.
        queue("Bob", "doubles_ranked");
        has(fx.screen("Alice"), "CinematicIntroScreen", "Alice", "Bob");
        // 70 ticks carry the client past the intro to the lead pick.
        fx.run("tick 70");
        String pick = fx.screen("Alice");
        has(pick, "BattleLeadPreviewScreen", "Bob (Opponent)", "Snorlax", "Lv 50", "CONFIRM LEADS");

        fx.clickText("Alice", "Pikachu").clickText("Alice", "CONFIRM LEADS");
        BattleSession session = BattleManager.getInstance().getBattleOfPlayer(fx.player("Alice"));
        assertTrue(session.getLeadUuids(fx.player("Alice")).isEmpty(), "a doubles pick needs two leads");
        // Pikachu is still selected from before, so picking Charmander and then Squirtle drops it
        // as the earliest pick, leaving party slots 1 and 2.
        fx.clickText("Alice", "Charmander").clickText("Alice", "Squirtle").clickText("Alice", "CONFIRM LEADS");
        var party = Cobblemon.INSTANCE.getStorage().getParty(fx.player("Alice"));
        assertEquals(List.of(party.get(1).getUuid(), party.get(2).getUuid()), session.getLeadUuids(fx.player("Alice")));
        has(fx.screen("Alice"), "Confirmed", "1", "2");

        // Once Bob's leads arrive by payload, both sides have confirmed, and two ticks later
        // Cobblemon has registered the battle and the pick screen is gone.
        fx.send("Bob", new SelectArenaLeadPacket(List.of(0, 1)));
        fx.run("tick 2");
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(fx.player("Alice")));
        has(fx.screen("Alice"), "no screen");
        // Ends the battle so that the next test can queue Alice again.
        fx.run("win Alice", "tick 2", "key Alice 256");
    }

    @Test
    void postMatchScreenShowsEachResultInTurnWithTheRatingChange() {
        battle("Cleo", "doubles_ranked");
        fx.run("win Alice", "tick 2");
        PostMatchResultsPacket result = ServerFixture.lastPayload("Alice", PostMatchResultsPacket.class);
        // A ranked win should raise the rating; the screen text below is built from the same
        // packet fields.
        assertTrue(result.ranked() && result.victory() && result.ratingDelta() > 0, result.toString());
        has(fx.screen("Alice"), "PostMatchScreen", "VICTORY!", "vs  Cleo", "★  Ranked  Ranked Doubles Lv. 50",
                "+" + result.ratingDelta() + "  " + result.ratingBefore() + " → " + result.ratingAfter() + "  Elo",
                result.wins() + "-" + result.losses(), "#" + result.rank() + " / " + result.totalRankedPlayers(),
                "(You)", "(Opponent)", "Snorlax");
        fx.clickText("Alice", "✖  Close");
        has(fx.screen("Alice"), "no screen");

        // Results queued on the client are shown one at a time in queue order: this casual defeat
        // first, then the ranked singles loss once it is closed.
        PostMatchClientState.queue(new PostMatchResultsPacket(false, false, "Casual", "Bob", 0, 0, 0, 2, 3, 0, 0, 0));
        PostMatchClientState.queue(new PostMatchResultsPacket(true, false, "Ranked Singles", "Bob", 900, 880, -20, 1, 1, 0, 0, 2));
        String casual = fx.screen("Alice");
        has(casual, "DEFEAT", "Casual match — no Elo change", "2-3", "--");
        // A queued result is not linked to the battle just fought, so no team section is drawn for
        // it.
        assertFalse(casual.contains("(Opponent)"), "no teams from another opponent's battle");
        fx.clickText("Alice", "✖  Close");
        has(fx.screen("Alice"), "-20  900 → 880  Elo", "Great Ball");
        fx.clickText("Alice", "✖  Close");
        has(fx.screen("Alice"), "no screen");
    }

    @Test
    void profileLeaderboardAndHistoryPagesShowAFinishedRankedMatch() {
        battle("Dora", "doubles_ranked");
        // After the ranked win, the key press and /bh open the hub.
        fx.run("win Alice", "tick 2", "key Alice 256", "Alice: /bh");
        PostMatchResultsPacket result = ServerFixture.lastPayload("Alice", PostMatchResultsPacket.class);
        int rating = result.ratingAfter();
        fx.clickText("Alice", "PROFILE");
        String profile = fx.screen("Alice");
        // Peak Elo equals the rating after this win, followed by an opening parenthesis.
        assertTrue(profile.contains("\nPeak Elo: " + rating + " ("), profile);
        // The total games shown is wins plus losses.
        has(profile, String.valueOf(result.wins() + result.losses()), "Streak: +" + result.streak());

        fx.clickText("Alice", "RANKING").clickText("Alice", "DOUBLES");
        has(fx.screen("Alice"), "Alice", String.valueOf(rating), "Dora");

        fx.clickText("Alice", "HISTORY");
        has(fx.screen("Alice"), "VICTORY vs Dora", "+" + result.ratingDelta());
        // A history entry opens its details; VIEW sets ClientState's viewed profile to the
        // opponent, and X clears it again.
        fx.clickText("Alice", "VICTORY vs Dora");
        has(fx.screen("Alice"), "BATTLE DETAILS", "YOUR TEAM:", "OPPONENT'S TEAM:");
        fx.clickText("Alice", "VIEW");
        assertEquals("Dora", ClientState.getViewingProfile().playerName());
        has(fx.screen("Alice"), "PROFILE OF Dora", "MATCHES");
        fx.clickText("Alice", "X");
        assertNull(ClientState.getViewingProfile());
        fx.run("key Alice 256");
    }

    @Test
    void mixinHandlersActOnTheirStandInTargets() throws Exception {
        // A casual singles duel with Eve: the invite is accepted, 70 ticks pass the intro, each
        // side sends one lead, and two ticks later the battle runs.
        fx.send("Alice", new SendDuelInvitePacket("Eve", "singles_50_casual_nomega"));
        fx.send("Eve", new RespondDuelInvitePacket("Alice", true, "singles_50_casual_nomega"));
        fx.run("tick 70");
        fx.send("Alice", new SelectArenaLeadPacket(List.of(0)));
        fx.send("Eve", new SelectArenaLeadPacket(List.of(0)));
        fx.run("tick 2");

        // Mega Showdown's gimmick check: the ladder refuses mega evolution, allows the rest.
        Method gimmick = handler(GimmickTurnCheckMixin.class, "enforceArenaGimmicks");
        for (ShowdownMoveset.Gimmick kind : ShowdownMoveset.Gimmick.values()) {
            // The callback is made cancellable, so isCancelled shows whether the handler refused
            // the gimmick.
            CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("hasGimmick", true);
            gimmick.invoke(null, kind, fx.player("Alice"), cir);
            assertEquals(kind == ShowdownMoveset.Gimmick.MEGA_EVOLUTION, cir.isCancelled(), kind.name());
        }
        CallbackInfoReturnable<Boolean> outside = new CallbackInfoReturnable<>("hasGimmick", true);
        // Carl has just joined and is in no battle, so the handler leaves his mega evolution
        // alone.
        fx.run("join Carl");
        gimmick.invoke(null, ShowdownMoveset.Gimmick.MEGA_EVOLUTION, fx.player("Carl"), outside);
        assertFalse(outside.isCancelled());

        // The battle message queue: "X used ..." cuts the camera to that battler, 3.5 blocks away.
        class_310 client = class_310.method_1551();
        Pokemon pikachu = Cobblemon.INSTANCE.getStorage().getParty(fx.player("Alice")).get(0);
        // The attacker is Alice's first party member, placed at (10, 64, 10) in the client world
        // and tagged with the client battle's id so the handler can find it.
        PokemonEntity attacker = new PokemonEntity(client.field_1687, pikachu);
        attacker.setBattleId(CobblemonClient.INSTANCE.getBattle().getBattleId());
        attacker.method_5814(10, 64, 10);
        client.field_1687.method_53875(attacker);
        // With cameraStyle set to 1, the handler moves the camera to the Pokémon named in the
        // message.
        ClientState.cameraStyle = 1;
        var messages = client.field_1772.method_1728(class_2561.method_43470("Pikachu used Thunderbolt!"), 500);
        // The handler sees the new message first, then it joins the battle's message list, and a
        // tick lets the camera move.
        handler(BattleActionPacketMixin.class, "onMessageAdded").invoke(new BattleActionPacketMixin(), messages, new CallbackInfo("add", false));
        CobblemonClient.INSTANCE.getBattle().getMessages().add(messages);
        fx.run("tick 1");
        class_1297 camera = client.method_1560();
        // Only the horizontal x/z distance from the attacker is checked, to within 1e-6.
        assertEquals(3.5, Math.hypot(camera.method_23317() - 10, camera.method_23321() - 10), 1e-6);

        // The Pokémon renderer: a dynamaxed Pokémon is drawn at half size and pushed 4 blocks ahead.
        FormData form = pikachu.getForm();
        // A form named Gmax with the aspect gmax marks the Pokémon as dynamaxed; the old form is
        // put back afterwards so later code sees Pikachu unchanged.
        pikachu.setForm(new FormData("Gmax", List.of("gmax"), Set.of(), null, null));
        // With 90 passed to method_5636, the 4-block push lands entirely on x: m30 is 4 and m32
        // stays 0.
        attacker.method_5636(90);
        class_4587 matrices = new class_4587();
        // Both handlers work on the same matrix stack in this order: first the move, then the
        // scale.
        handler(PokemonRendererMixin.class, "arena_moveDynamaxFull").invoke(new PokemonRendererMixin(), attacker, 0f, 0f, matrices, null, 0, new CallbackInfo("render", false));
        handler(PokemonRendererMixin.class, "arena_shrinkDynamax").invoke(new PokemonRendererMixin(), attacker, matrices, 0f, new CallbackInfo("scale", false));
        pikachu.setForm(form);
        Matrix4f matrix = matrices.method_23760().method_23761();
        // m00 is the x scale, halved by arena_shrinkDynamax.
        assertEquals(0.5f, matrix.m00(), 1e-6);
        assertEquals(4f, matrix.m30(), 1e-5);
        assertEquals(0f, matrix.m32(), 1e-5);
        fx.run("win Alice", "tick 2", "key Alice 256");
    }

    /**
     * Alice and the opponent join the ladder's queue with the payload the Play page sends (a pair is
     * matched once: the queue's anti-trading cooldown); Alice's client gets the intro.
     */
    private static void queue(String opponent, String ladder) {
        for (String name : List.of("Alice", opponent)) fx.send(name, new JoinQueuePacket(ladder, false));
        fx.run("tick 5");
    }

    /** A queued battle whose leads both picked (by payload); the intro has run out. */
    private static void battle(String opponent, String ladder) {
        queue(opponent, ladder);
        fx.run("tick 70");
        // Both sides pick their first two party slots, which a doubles ladder needs.
        for (String name : List.of("Alice", opponent)) fx.send(name, new SelectArenaLeadPacket(List.of(0, 1)));
        fx.run("tick 2");
    }

    /**
     * Returns the first declared method with this name, made accessible because a handler may be
     * private; if there is none, the test fails with the name.
     */
    private static Method handler(Class<?> mixin, String name) {
        for (Method method : mixin.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new AssertionError(name);
    }
}
