/*
 * Carries one product id string as the purchase_shop_item payload under the cobblemon_battlehub
 * namespace. CODEC writes the id with method_10814 and reads it back with method_19772, so the
 * whole body on the wire is that single string.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record PurchaseShopItemPacket(String productId) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "purchase_shop_item");
    public static final class_8710.class_9154<PurchaseShopItemPacket> TYPE = new class_8710.class_9154(ID);
    public static final class_9139<class_2540, PurchaseShopItemPacket> CODEC = class_9139.method_56438(
        (packet, buf) -> buf.method_10814(packet.productId()),
        buf -> new PurchaseShopItemPacket(buf.method_19772())
    );

    /**
     * Always returns the shared TYPE built from ID, so every instance reports the same payload
     * identity.
     */
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
