/* Stand-in for fabric-permissions-api's Permissions: with no permission provider installed, a check
   falls back to the source's permission level, as the real API does. */
package me.lucko.fabric.api.permissions.v0;

import net.minecraft.class_2172;

public final class Permissions {
    private Permissions() {}

    public static boolean check(class_2172 source, String permission, int defaultRequiredLevel) {
        // The permission name is ignored; the real API asks a provider about it first.
        return source.method_9259(defaultRequiredLevel);
    }
}
