/* Stand-in for Minecraft's Perspective (intermediary class_5498, Mojang CameraType): the camera mode
   kept in the game options. */
package net.minecraft;

public enum class_5498 {
    /** FIRST_PERSON */ field_26664,
    /** THIRD_PERSON_BACK */ field_26665,
    /** THIRD_PERSON_FRONT */ field_26666
}
