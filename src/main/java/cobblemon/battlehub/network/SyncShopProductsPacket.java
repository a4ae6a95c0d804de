/*
 * Sends the shop's products to the receiver as a single JSON string, which is written and read
 * back as one string field.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Envia os produtos da loja (serializados em JSON). */
public record SyncShopProductsPacket(String shopJson) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "sync_shop_products");
    public static final class_8710.class_9154<SyncShopProductsPacket> TYPE = new class_8710.class_9154<>(ID);

    /**
     * The codec only moves the string and never parses it, so whatever text the sender supplies
     * arrives unchanged and must be parsed by the receiver.
     */
    public static final class_9139<class_2540, SyncShopProductsPacket> CODEC = class_9139.method_56438(
        (pkt, buf) -> buf.method_10814(pkt.shopJson()),
        buf -> new SyncShopProductsPacket(buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
