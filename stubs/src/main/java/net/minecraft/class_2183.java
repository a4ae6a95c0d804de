/* Stand-in for Minecraft's EntityAnchorArgumentType (intermediary class_2183): only its anchor enum,
   used by Entity.lookAt. */
package net.minecraft;

public class class_2183 {
    /** EntityAnchor */
    public enum class_2184 {
        /** FEET */ field_9853,
        /** EYES */ field_9851
    }
}
