/* Stand-in for brigadier's Suggestions: what a suggestion provider returns. Nothing asks for
   suggestions, so the suggested texts are not kept. */
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
