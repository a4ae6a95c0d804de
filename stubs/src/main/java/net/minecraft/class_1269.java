/* Stand-in for Minecraft's ActionResult (intermediary class_1269): the result of an interaction
   callback; PASS lets others decide, FAIL stops the action. */
package net.minecraft;

public enum class_1269 {
    /** SUCCESS */ field_5812,
    /** CONSUME */ field_21466,
    /** PASS */ field_5811,
    /** FAIL */ field_5814
}
