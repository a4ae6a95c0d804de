package cobblemon.battlehub.client.models;

import java.util.List;

/**
 * One shop product as the client receives it in the products JSON (the server's product plus how
 * many times this player has bought it). Filled by Gson, so every field is public and keeps the
 * server's field name; offsetX and offsetY are also read by reflection.
 */
public class ShopItem {
    public String id;
    public String name;
    public String type;
    public String description;
    public String currency;
    public String currencyName;
    public double price;
    public int discount;
    public boolean featured;
    public float scale;
    /**
     * Renaming or retyping any field breaks both the Gson fill and the reflective reads of offsetX
     * and offsetY.
     */
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public int maxPurchases;
    public int currentPurchases;
    public List<String> imageUrls;
    public List<String> includedItems;
}
