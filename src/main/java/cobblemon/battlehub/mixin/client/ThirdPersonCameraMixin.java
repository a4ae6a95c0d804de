/*
 * Declares an empty class with no annotation, fields or methods.
 */
package cobblemon.battlehub.mixin.client;

public class ThirdPersonCameraMixin {}
