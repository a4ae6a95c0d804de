/* Stand-in for Minecraft's LivingEntity (intermediary class_1309): a living entity with equipment
   slots (empty unless set) and the rotation fields the client camera writes. */
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * The inherited getBodyYaw and setBodyYaw use yaw, not field_6283, unlike the game's living
 * entity, which reads and writes its body yaw.
 */
public abstract class class_1309 extends class_1297 {
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    /** bodyYaw */ public float field_6283;
    /** prevHeadYaw */ public float field_6259;
    /** headYaw */ public float field_6241;
    /** prevBodyYaw */ public float field_6220;

    protected class_1309(class_1937 world) {
        super(world);
    }

    protected class_1309(class_1937 world, UUID uuid) {
        super(world, uuid);
    }

    /** getEquippedStack(slot) */
    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    /** equipStack(slot, stack) */
    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    /** getMainHandStack() */
    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    /** getStackInHand(hand) */
    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }
}
