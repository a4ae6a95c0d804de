/*
 * Exercises the shop through purchase payloads and console lines on one integrated server shared
 * by the class. Results are read from three places: the catalogue JSON in the last
 * SyncShopProductsPacket, the last ShopPurchaseFeedbackPacket, and the Impactor primary-currency
 * balance. commandsRunBy compares the server's command log before and after an action, so a test
 * sees exactly which reward commands a purchase ran. Each test uses players of its own. The
 * rotation test rewrites the rotation config and live-state files in the config folder, and a
 * later join loads them again.
 */
package cobblemon.battlehub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import cobblemon.battlehub.network.PurchaseShopItemPacket;
import cobblemon.battlehub.network.ShopPurchaseFeedbackPacket;
import cobblemon.battlehub.network.SyncShopProductsPacket;

import com.cobblemon.mod.common.Cobblemon;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.impactdev.impactor.api.economy.EconomyService;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shop, behind the licence (a server the test builds as integrated): the catalogue on join,
 * purchases paid from the Impactor balance, limits, and the Pokémon rotation.
 */
class ShopTest {
    static ServerFixture fx;

    @BeforeAll
    static void start() {
        // dedicated is false: the shop is reached only on a server built as integrated.
        fx = ServerFixture.start("ShopTest", false);
    }

    @Test
    void joinSendsTheProductsWithThePlayersPurchaseCounts() {
        fx.run("join Ann", "money Ann 1000");
        // One purchase before the rejoin gives gold_bottlecap a count of 1 to find in the
        // catalogue the join sends.
        buy("Ann", "gold_bottlecap");
        // Clears so shop reads the catalogue from the rejoin rather than the one the purchase
        // sent.
        ServerFixture.clear();
        fx.run("quit Ann", "join Ann");
        JsonArray shop = shop("Ann");
        assertTrue(ids(shop).containsAll(List.of("example_bundle", "example_bundle2", "abilitypatch", "gold_bottlecap")));
        // Rotation products have ids starting with rot_; the rest must be exactly the four default
        // products, so any duplicates from the reload would raise the count.
        assertEquals(4, shop.asList().stream().filter(p -> !p.getAsJsonObject().get("id").getAsString().startsWith("rot_")).count(),
                "the default shop is listed once");
        assertEquals(1, product(shop, "gold_bottlecap").get("currentPurchases").getAsInt(), "the count survives the reload on join");
        assertEquals(0, product(shop, "abilitypatch").get("currentPurchases").getAsInt());
        for (var p : shop) assertEquals(0, p.getAsJsonObject().getAsJsonArray("commands").size(), "commands stay on the server");
    }

    /** Refusals take nothing and run nothing; a limit holds until /bh resetlimitshop clears it. */
    @Test
    void refusedPurchasesTakeNothingAndLimitsHoldUntilReset() {
        fx.run("join Cid", "money Cid 1000");
        // With 1000 against a price of 1275 the purchase is refused without running any reward
        // command.
        assertEquals(List.of(), commandsRunBy(() -> buy("Cid", "example_bundle")), "1500 less 15% is 1275");
        assertRefused("Cid", "Insufficient balance!", "1000");

        // Exactly the price: both reward commands run in order and the balance drops to 0.
        fx.run("money Cid 1275");
        assertEquals(List.of("pokegiveother Cid tinkaton s min_perfect_ivs=6", "give Cid diamond 5"), commandsRunBy(() -> buy("Cid", "example_bundle")));
        assertBalance("Cid", "0");
        assertEquals(List.of("Tinkaton"), party("Cid"));
        assertEquals("[5 diamond]", fx.player("Cid").inventory.toString());
        assertEquals(1, product(shop("Cid"), "example_bundle").get("currentPurchases").getAsInt(), "the catalogue is sent again");

        // Money is now plentiful, so the refusal below can only come from the purchase limit the
        // earlier purchase reached.
        fx.run("money Cid 5000");
        assertEquals(List.of(), commandsRunBy(() -> buy("Cid", "example_bundle")));
        assertRefused("Cid", "You have reached the maximum purchase!", "5000");
        // An unknown id is refused too, and the balance stays at 5000.
        buy("Cid", "no_such_product");
        assertRefused("Cid", "Product not found in the catalog.", "5000");

        ServerFixture.clear();
        // The reset sends a fresh catalogue, which shows the count back at 0.
        fx.run("/bh resetlimitshop Cid");
        assertEquals(0, product(shop("Cid"), "example_bundle").get("currentPurchases").getAsInt());
        buy("Cid", "example_bundle");
        assertTrue(feedback("Cid").success());
        // 5000 − 1275 = 3725 once the reset lets the bundle be bought again.
        assertBalance("Cid", "3725");
    }

    @Test
    void rollPokemonShopRollsANewRotationAndSendsIt() {
        fx.run("join Dan");
        Set<String> before = rotationIds(shop("Dan"));
        // Clears so shop returns the catalogue sent by the roll, not the one from Dan's join.
        ServerFixture.clear();
        fx.run("/bh rollpokemonshop");
        Set<String> after = rotationIds(shop("Dan"));
        assertFalse(after.isEmpty());
        // No id of the earlier rotation reappears in the new one.
        assertTrue(after.stream().noneMatch(before::contains), before + " -> " + after);
    }

    /**
     * Rotation rules: a pool's chance is its weight (zero never drawn), prices stack the IV tier's
     * multiplier, a tier with no perfect IVs leaves the option off, each rolled product sells once;
     * a load keeps a live rotation and rolls again once its time is up.
     */
    @Test
    void rotationFollowsItsConfigSellsOnceAndRollsAgainWhenExpired() throws Exception {
        Path dir = ServerFixture.configDir();
        // Only the Only pool can be drawn, since Never has weight 0; shinies are off, and the
        // single tier asks for no perfect IVs with a multiplier of 2.5.
        Files.writeString(dir.resolve("pkmrotation_config.json"), """
                {"intervalHours": 12, "pokemonsPerRotation": 3, "shinyChancePercent": 0, "currency": "Dollars",
                 "pools": [{"name": "Never", "weight": 0, "basePrice": 1, "pokemons": ["mew"]},
                           {"name": "Only", "weight": 1, "basePrice": 100, "pokemons": ["pikachu"]}],
                 "ivTiers": [{"perfectIvs": 0, "weight": 1, "priceMultiplier": 2.5}]}""");
        // Eve joins before the roll so the rolled catalogue reaches her, and gets her money after
        // it.
        fx.run("join Eve", "/bh rollpokemonshop", "money Eve 1000");
        List<JsonObject> rotation = rotation(shop("Eve"));
        assertEquals(3, rotation.size());
        for (JsonObject p : rotation) {
            assertEquals("Pikachu", p.get("name").getAsString());
            // 100 base price × 2.5 tier multiplier = 250 for each of the three draws.
            assertEquals(250.0, p.get("price").getAsDouble());
            assertEquals(1, p.get("maxPurchases").getAsInt());
        }
        String id = rotation.get(0).get("id").getAsString();
        // The reward command has no IV option, unlike the bundle's min_perfect_ivs=6, because the
        // tier asks for zero perfect IVs.
        assertEquals(List.of("pokegiveother Eve pikachu"), commandsRunBy(() -> buy("Eve", id)));
        assertEquals(List.of("Pikachu"), party("Eve"));
        buy("Eve", id);
        // The second buy of the same product is refused and the balance stays at 1000 − 250 = 750.
        assertRefused("Eve", "You have reached the maximum purchase!", "750");

        Set<String> live = rotationIds(shop("Eve"));
        fx.run("join Fay");
        // Fay's join loads the live file while its rotation time is still ahead, so the same
        // products come back.
        assertEquals(live, rotationIds(shop("Fay")), "a live rotation is kept on load");
        Path liveFile = dir.resolve("pkmrotation_live.json");
        JsonObject state = JsonParser.parseString(Files.readString(liveFile)).getAsJsonObject();
        // A next-rotation time of 1 ms lies long before the current clock, so the load on Gus's
        // join counts the rotation as expired.
        state.addProperty("nextRotationTimeMs", 1);
        Files.writeString(liveFile, state.toString());
        fx.run("join Gus");
        assertTrue(rotationIds(shop("Gus")).stream().noneMatch(live::contains), "an expired rotation is rolled again");
    }

    /** The hub's buy button: the purchase payload. */
    private static void buy(String name, String productId) {
        fx.send(name, new PurchaseShopItemPacket(productId));
    }

    private static List<String> party(String name) {
        List<String> species = new java.util.ArrayList<>();
        // Collects species names in the order the Cobblemon party storage iterates.
        for (var pokemon : Cobblemon.INSTANCE.getStorage().getParty(fx.player(name))) species.add(pokemon.getSpecies().getName());
        return species;
    }

    private static List<String> commandsRunBy(Runnable action) {
        // Entries logged after this count belong to the action; subList returns only those.
        int before = fx.server.method_3734().getPrefixedCommands().size();
        action.run();
        List<String> all = fx.server.method_3734().getPrefixedCommands();
        return all.subList(before, all.size());
    }

    private static void assertRefused(String name, String message, String balance) {
        // Reads the newest feedback payload, so it must run after the purchase it checks.
        ShopPurchaseFeedbackPacket feedback = feedback(name);
        assertFalse(feedback.success());
        assertEquals(message, feedback.message());
        assertBalance(name, balance);
    }

    private static ShopPurchaseFeedbackPacket feedback(String name) {
        return ServerFixture.lastPayload(name, ShopPurchaseFeedbackPacket.class);
    }

    private static void assertBalance(String name, String expected) {
        var service = EconomyService.instance();
        // The account lookup returns a future and join waits for it; compareTo ignores scale, so 0
        // and 0.00 both match.
        BigDecimal balance = service.account(service.currencies().primary(), fx.player(name).method_5667()).join().balance();
        assertEquals(0, new BigDecimal(expected).compareTo(balance), name + " has " + balance);
    }

    private static JsonArray shop(String name) {
        // Parses the newest catalogue sent to the player; if none was sent, lastPayload returns
        // null and this throws.
        return JsonParser.parseString(ServerFixture.lastPayload(name, SyncShopProductsPacket.class).shopJson()).getAsJsonArray();
    }

    private static Set<String> ids(JsonArray shop) {
        return shop.asList().stream().map(e -> e.getAsJsonObject().get("id").getAsString()).collect(Collectors.toSet());
    }

    private static List<JsonObject> rotation(JsonArray shop) {
        // Rotation products are told apart from the fixed ones by their type field.
        return shop.asList().stream().map(e -> e.getAsJsonObject()).filter(p -> p.get("type").getAsString().equals("rotation")).toList();
    }

    private static Set<String> rotationIds(JsonArray shop) {
        return rotation(shop).stream().map(p -> p.get("id").getAsString()).collect(Collectors.toSet());
    }

    private static JsonObject product(JsonArray shop, String id) {
        // Throws when the id is missing, failing the calling test.
        return shop.asList().stream().map(e -> e.getAsJsonObject()).filter(p -> p.get("id").getAsString().equals(id)).findFirst().orElseThrow();
    }
}
