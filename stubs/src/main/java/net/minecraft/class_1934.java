/* Stand-in for Minecraft's GameMode (intermediary class_1934): the four game modes with their ids. */
package net.minecraft;

public enum class_1934 {
    /** SURVIVAL */ field_9215(0),
    /** CREATIVE */ field_9220(1),
    /** ADVENTURE */ field_9216(2),
    /** SPECTATOR */ field_9219(3);

    private final int id;

    class_1934(int id) {
        this.id = id;
    }

    /** getId() */
    public int method_8379() { return id; }
}
