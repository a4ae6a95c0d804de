/* Stand-in for Minecraft's SoundEvents (intermediary class_3417): the sounds the mod names. */
package net.minecraft;

public final class class_3417 {
    /** ENTITY_ENDER_DRAGON_GROWL */
    public static final class_3414 field_14671 = of("entity.ender_dragon.growl");
    /** BLOCK_NOTE_BLOCK_HAT (a registry reference, as in the game) */
    public static final class_6880.class_6883<class_3414> field_15204 = new class_6880.class_6883<>(of("block.note_block.hat"));
    /** ENTITY_PLAYER_ATTACK_CRIT */
    public static final class_3414 field_15016 = of("entity.player.attack.crit");
    /** ENTITY_PLAYER_LEVELUP */
    public static final class_3414 field_14709 = of("entity.player.levelup");

    private class_3417() {}

    private static class_3414 of(String path) {
        return class_3414.method_47908(class_2960.method_60655("minecraft", path));
    }
}
