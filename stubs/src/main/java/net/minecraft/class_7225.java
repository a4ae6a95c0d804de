/* Stand-in for Minecraft's RegistryWrapper (intermediary class_7225): only its WrapperLookup, passed
   (opaque) to the text JSON reader. */
package net.minecraft;

public interface class_7225<T> {
    /** RegistryWrapper.WrapperLookup */
    interface class_7874 {
    }
}
