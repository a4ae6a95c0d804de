/*
 * Keeps the server's shop catalog and handles purchases. loadShop fills the shared products list
 * from a JSON file, first writing a default file if there is none, and then appends the active
 * rotation's entries from RotationManager. sendShopData sends each product to one player with that
 * player's purchase count, plus the next rotation time. purchaseProduct checks the limit,
 * withdraws the discounted price, runs the product's commands, records the purchase and resyncs
 * the player. loadShop must run before the other two, since they only read products.
 */
package cobblemon.battlehub.shop;

import app.tournament.EconomyHelper;
import app.tournament.ShopHistoryCache;
import app.tournament.Translations;

import cobblemon.battlehub.network.ShopPurchaseFeedbackPacket;
import cobblemon.battlehub.network.SyncShopProductsPacket;
import cobblemon.battlehub.network.SyncShopTimerPacket;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class ShopManager {
    /**
     * Pretty printing only shapes the written default file; HTML escaping is off so markup such as
     * "<green>" in currencyName is written as-is.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Resolves to cobblemon_battlehub/shop.json inside the loader's config directory; loadShop
     * creates the parent folder if needed.
     */
    private static final File shopFile = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/shop.json");
    
    /**
     * Shared by all methods here: loadShop clears and refills it, writeDefaultShop fills it
     * briefly, and sendShopData and purchaseProduct read it.
     */
    public static final List<ShopProduct> products = new ArrayList<>();

    /**
     * One catalog entry, read from or written to the "shop" array with Gson, so field names are
     * the JSON keys and the initial values below apply to keys a file leaves out.
     */
    public static class ShopProduct {
        public String id;
        public String name;
        public String type = "skin";
        public String description = "";
        public double price;
        /**
         * Percent taken off price in purchaseProduct; zero or less leaves the price unchanged.
         */
        public int discount = 0;
        /**
         * Key passed to EconomyHelper.withdraw to pick which balance is charged.
         */
        public String currency;
        /**
         * Display text; its %price% placeholder is not filled in here.
         */
        public String currencyName;
        public boolean featured;
        
        public float scale = 1.0f;
        public int offsetX = 0;
        public int offsetY = 0;
        public int width = 120;
        public int height = 120;

        /**
         * Per-player limit checked against ShopHistoryCache; zero skips the check, so the product
         * can be bought any number of times.
         */
        public int maxPurchases = 0;

        public List<String> imageUrls = new ArrayList<>(); 
        public List<String> includedItems = new ArrayList<>();
        /**
         * Console commands run on purchase, with %player% replaced by the buyer's name.
         */
        public List<String> commands = new ArrayList<>();        
    }

    // Copy sent to the client: carries the player's purchase count and leaves out the commands
    static class ShopProductClientDTO extends ShopProduct {
        public int currentPurchases;
        /**
         * The image and included-item lists are assigned by reference, not rebuilt; commands keeps
         * the empty list from the parent initializer, so it is sent as an empty array.
         */
        public ShopProductClientDTO(ShopProduct p, int currentPurchases) {
            this.id = p.id;
            this.name = p.name;
            this.type = p.type;
            this.description = p.description;
            this.price = p.price;
            this.discount = p.discount;
            this.currency = p.currency;
            this.currencyName = p.currencyName;
            this.featured = p.featured;
            this.scale = p.scale;
            this.offsetX = p.offsetX;
            this.offsetY = p.offsetY;
            this.width = p.width;
            this.height = p.height;
            this.maxPurchases = p.maxPurchases;
            this.imageUrls = p.imageUrls;
            this.includedItems = p.includedItems;
            this.currentPurchases = currentPurchases;
        }
    }

    public static void loadShop() {
        // Clearing first makes a second call a full reload instead of adding duplicates.
        products.clear();
        
        // History and rotation are loaded before the file is read, so rotationState is current
        // when its entries are appended below.
        ShopHistoryCache.load();
        RotationManager.loadRotation(); 
        
        if (!shopFile.getParentFile().exists()) shopFile.getParentFile().mkdirs();
        if (!shopFile.exists()) { writeDefaultShop(); products.clear(); } // the read below lists them once
        
        try (FileReader reader = new FileReader(shopFile)) {
            JsonObject jsonObj = gson.fromJson(reader, JsonObject.class);
            JsonArray array = jsonObj.getAsJsonArray("shop");
            
            for (int i = 0; i < array.size(); i++) {
                // Each array element becomes one product in file order; ids are not checked for
                // duplicates here.
                products.add(gson.fromJson(array.get(i), ShopProduct.class));
            }
            
            if (RotationManager.rotationState != null && RotationManager.rotationState.activeRotation != null) {
                // Rotation entries follow the file entries, so when both share an id,
                // purchaseProduct's first-match lookup finds the file entry.
                products.addAll(RotationManager.rotationState.activeRotation);
            }

            
            System.out.println(Translations.translateFormat("shop.log.loaded", products.size()));
            
        } catch (Exception e) {
            // Any read or parse failure only prints; products keeps whatever entries were added
            // before it.
            e.printStackTrace();
        }
    }

    public static void sendShopData(class_3222 player) {
        // Built fresh per call, because the purchase counts belong to this one player.
        List<ShopProductClientDTO> clientList = new ArrayList<>();
        
        for (ShopProduct p : products) {
            int count = ShopHistoryCache.getCount(player.method_5667(), p.id);
            clientList.add(new ShopProductClientDTO(p, count));
        }

        String json = gson.toJson(clientList);
        ServerPlayNetworking.send(player, new SyncShopProductsPacket(json));
        
        // Zero is sent when no rotation state has been loaded.
        long nextTime = (RotationManager.rotationState != null) ? RotationManager.rotationState.nextRotationTimeMs : 0;
        ServerPlayNetworking.send(player, new SyncShopTimerPacket(nextTime));
    }

    /**
     * Seeds products with four sample entries and writes them as {"shop": [...]}; loadShop clears
     * the list afterwards and reads the file back.
     */
    private static void writeDefaultShop() {
        ShopProduct specialBundle = new ShopProduct();
        specialBundle.id = "example_bundle";
        specialBundle.name = "Tinkaton Bundle";
        specialBundle.type = "bundle";
        specialBundle.description = "Get this amazing pink bundle that includes the entire evolution line and extra diamonds!";
        specialBundle.price = 1500.0;
        specialBundle.discount = 15;
        specialBundle.currency = "Dollars";
        specialBundle.currencyName = "<green><bold>%price%$</bold></green>";
        specialBundle.featured = true; 
        specialBundle.maxPurchases = 1; 
        specialBundle.width = 120;
        specialBundle.height = 160;
        specialBundle.scale = 1.3f;
        specialBundle.offsetX = 0;
        specialBundle.offsetY = 0;
        specialBundle.imageUrls.add("https://i.imgur.com/ZGNJEw7.png");
        specialBundle.includedItems.add("Shiny Tinkaton with Perfect IVs");
        specialBundle.includedItems.add("5x Diamonds");
        specialBundle.commands.add("pokegiveother %player% tinkaton s min_perfect_ivs=6"); 
        specialBundle.commands.add("give %player% diamond 5");
        products.add(specialBundle);

        ShopProduct bundle2 = new ShopProduct();
        bundle2.id = "example_bundle2";
        bundle2.name = "Sceptile Bundle";
        bundle2.type = "bundle";
        bundle2.description = "";
        bundle2.price = 2000.0;
        bundle2.discount = 10;
        bundle2.currency = "Dollars";
        bundle2.currencyName = "<green><bold>%price%$</bold></green>";
        bundle2.featured = false;
        bundle2.maxPurchases = 1; 
        bundle2.width = 120;
        bundle2.height = 160;
        bundle2.scale = 1.3f;
        bundle2.offsetX = 0;
        bundle2.offsetY = 0;
        bundle2.imageUrls.add("https://i.imgur.com/4yQommN.png");
        bundle2.includedItems.add("1x Sceptile");
        bundle2.includedItems.add("1x Grovyle");
        bundle2.includedItems.add("1x Treecko");
        bundle2.commands.add("pokegive %player% Sceptile"); 
        bundle2.commands.add("pokegive %player% Grovyle"); 
        bundle2.commands.add("pokegive %player% Treecko"); 
        products.add(bundle2);

        ShopProduct abilityPatch = new ShopProduct();
        abilityPatch.id = "abilitypatch";
        abilityPatch.name = "AbilityPatch";
        abilityPatch.type = "item"; 
        abilityPatch.description = "";
        abilityPatch.price = 1000.0;
        abilityPatch.discount = 0;
        abilityPatch.currency = "Dollars";
        abilityPatch.currencyName = "<green><bold>%price%$</bold></green>";
        abilityPatch.featured = true; 
        abilityPatch.maxPurchases = 0;
        abilityPatch.width = 60;
        abilityPatch.height = 60;
        abilityPatch.scale = 1f;
        abilityPatch.offsetX = 0;
        abilityPatch.offsetY = 0;
        abilityPatch.imageUrls.add("https://i.imgur.com/T9VPbyx.png");
        abilityPatch.includedItems.add("1x Ability Patch");
        abilityPatch.commands.add("give %player% cobblemon:ability_patch");
        products.add(abilityPatch);

        ShopProduct goldBottlecap = new ShopProduct();
        goldBottlecap.id = "gold_bottlecap";
        goldBottlecap.name = "Golden Bottlecap";
        goldBottlecap.type = "item"; 
        goldBottlecap.description = "";
        goldBottlecap.price = 250.0;
        goldBottlecap.discount = 0;
        goldBottlecap.currency = "Dollars";
        goldBottlecap.currencyName = "<green><bold>%price%$</bold></green>";
        goldBottlecap.featured = false; 
        goldBottlecap.maxPurchases = 0;
        goldBottlecap.width = 60;
        goldBottlecap.height = 60;
        goldBottlecap.scale = 1f;
        goldBottlecap.offsetX = 0;
        goldBottlecap.offsetY = 0;
        goldBottlecap.imageUrls.add("https://i.imgur.com/vnQ9UXC.png");
        goldBottlecap.includedItems.add("1x Golden BottleCap");
        goldBottlecap.commands.add("give %player% stick");
        products.add(goldBottlecap);

        // Only the freshly added samples are in products here, because loadShop cleared the list
        // before calling this.
        try (FileWriter writer = new FileWriter(shopFile)) {
            JsonObject root = new JsonObject();
            root.add("shop", gson.toJsonTree(products));
            gson.toJson(root, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void purchaseProduct(class_3222 player, String productId, MinecraftServer server) {
        // Takes the first product whose id matches exactly; products with a null id would throw
        // here.
        ShopProduct product = products.stream().filter(p -> p.id.equals(productId)).findFirst().orElse(null);
        
        if (product == null) {
            ServerPlayNetworking.send(player, new ShopPurchaseFeedbackPacket(false, Translations.translate("shop.feedback.not_found")));
            return;
        }

        // The limit check runs before any money is taken. For example, with maxPurchases 1 and a
        // recorded count of 1, the purchase is refused.
        if (product.maxPurchases > 0) {
            int current = ShopHistoryCache.getCount(player.method_5667(), productId);
            if (current >= product.maxPurchases) {
                ServerPlayNetworking.send(player, new ShopPurchaseFeedbackPacket(false, Translations.translate("shop.feedback.limit_reached")));
                return;
            }
        }

        double finalPrice = product.price;
        if (product.discount > 0) {
            // For example, price 1500 with discount 15 gives 1500 - 1500 * 0.15 = 1275.
            finalPrice = product.price - (product.price * (product.discount / 100.0));
        }

        // Payment comes first; commands and history only run if the withdrawal reports success, so
        // a failed charge grants nothing.
        boolean success = EconomyHelper.withdraw(player, product.currency, finalPrice);

        if (success) {
            for (String cmd : product.commands) {
                // Only %player% is substituted; any other placeholder in a command reaches the
                // dispatcher unchanged.
                String parsed = cmd.replace("%player%", player.method_5477().getString());
                System.out.println(Translations.translateFormat("shop.log.debug_cmd", parsed));
                // Each command is run separately through the server's command manager, with the
                // server's own command source.
                server.method_3734().method_44252(server.method_3739(), parsed);
            }
            
            // The count is raised after the commands run and before the resync, so the product
            // list sent next already shows the new count.
            ShopHistoryCache.increment(player.method_5667(), productId);
            sendShopData(player);
            
            ServerPlayNetworking.send(player, new ShopPurchaseFeedbackPacket(true, Translations.translate("shop.feedback.success")));
        } else {
            // Any false result from withdraw is reported to the player as not enough balance.
            ServerPlayNetworking.send(player, new ShopPurchaseFeedbackPacket(false, Translations.translate("shop.feedback.no_balance")));
        }
    }


}
