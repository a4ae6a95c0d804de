/*
 * Checks a player's party before a battle in two ways. validateParty reads the party through
 * Cobblemon storage and collects every failed rule as a plain message, so one result can hold
 * several errors. validateLadderTeam takes an already fetched party store and a Ladder, runs a
 * fixed sequence of checks and returns the text of the first one that fails, or null when all
 * pass. Both paths read party slots 0–5 and use the private helpers for species keys, held item
 * ids, labels and types; each helper swallows exceptions and falls back to an empty value.
 */
package app.tournament;

import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.ServerPacketHandler;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Validates a player's Cobblemon party against a set of
 * {@link ValidationRules} before battle, and against a {@link Ladder}
 * (ban lists, label rules, monotype).
 */
public final class TeamValidator {

    /**
     * All members are static, so the class is never instantiated.
     */
    private TeamValidator() {}

    // ────────────────────────────────────────────────────────────────────────────
    // DISPLAY NAME FORMATTER (used in error messages)
    // Converts "dragapult_female" → "Dragapult female"
    // Converts "heavy_duty_boots" → "Heavy duty boots"
    // ────────────────────────────────────────────────────────────────────────────

    private static String toDisplayName(String raw) {
        // Null or empty input gives "" instead of throwing; any namespace before the colon is
        // dropped before words are split.
        if (raw == null || raw.isEmpty()) return "";
        // Strip namespace prefix if present (e.g. "cobblemon:pikachu" → "pikachu")
        if (raw.contains(":")) raw = raw.split(":")[1];
        // Replace underscores and split on spaces
        String[] words = raw.replace("_", " ").split(" ");
        // Trace for "heavy_duty_boots": the words are heavy, duty and boots; the first becomes
        // "Heavy", the rest stay lowercase, and each word is followed by a space, giving "Heavy
        // duty boots ".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            String w = words[i];
            // Empty words come from doubled underscores or spaces and are skipped so they add no
            // extra spaces.
            if (w.isEmpty()) continue;
            if (i == 0) {
                // Capitalize just the first letter of the first word
                sb.append(Character.toUpperCase(w.charAt(0)));
                if (w.length() > 1) sb.append(w.substring(1).toLowerCase(Locale.ROOT));
            } else {
                // Lowercase all subsequent words
                sb.append(w.toLowerCase(Locale.ROOT));
            }
            sb.append(" ");
        }
        // trim removes the trailing space the loop leaves after the last word.
        return sb.toString().trim();
    }

    // ────────────────────────────────────────────────────────────────────────────
    // PARTY VALIDATION
    // ────────────────────────────────────────────────────────────────────────────

    /**
     * Validate player's current party against the given rules.
     *
     * @return a {@link ValidationResult} — check {@link ValidationResult#isValid()}
     */
    public static ValidationResult validateParty(class_3222 player, ValidationRules rules) {
        // An empty list comes back when the player is null or storage access fails, so that case
        // reports only the team-size error whenever the required size is above zero.
        var pokemon = getPartyPokemon(player);
        List<String> errors = new ArrayList<>();

        //  Team size
        if (pokemon.size() < rules.getTeamSize()) {
            // Only a party smaller than the required size is rejected; a larger party passes this
            // check.
            errors.add("Insufficient team size.");
        }

        //  All fainted check
        if (!pokemon.isEmpty() && pokemon.stream().allMatch(Pokemon::isFainted)) {
            // The isEmpty guard matters because allMatch on an empty stream is true, which would
            // add this message to an empty party as well.
            errors.add("All your Pokémon are fainted.");
        }

        // Duplicate species / duplicate items
        if (rules.isCheckingRules()) {
            // Unlike the ladder path, these checks append messages and do not stop early, so one
            // call can report duplicates, banned items and restricted Pokémon together.
            collectRuleViolations(pokemon, rules, errors);
        }

        // Monotype
        if (rules.isMonotypeRequired()) {
            errors.addAll(checkMonotype(pokemon));
        }

        // The result is ok only when no check added a message.
        return errors.isEmpty() ? ValidationResult.ok() : ValidationResult.failed(errors);
    }

    // ────────────────────────────────────────────────────────────────────────────
    // LADDER VALIDATION
    // ────────────────────────────────────────────────────────────────────────────

    /**
     * Return an error text if the player's party is invalid for the given
     * ladder, or {@code null} if the team is eligible.
     */
    public static class_2561 validateLadderTeam(class_3222 player,
                                                Object partyGeneric,
                                                Ladder ladder) {
        // A store of any other type, or a missing ladder, yields the internal-error text before
        // any party data is read.
        if (!(partyGeneric instanceof PlayerPartyStore partyStore) || ladder == null) {
            return ServerPacketHandler.getErrorText("validator.error.internal");
        }

        // Empty slots are skipped, so three Pokémon spread over six slots count as a team of
        // three.
        List<Pokemon> party = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Pokemon p = partyStore.get(i);
            if (p != null) party.add(p);
        }

        // 1 — MUST HAVE EXACTLY THE REQUIRED TEAM SIZE
        if (party.size() != ladder.getRequiredTeamSize()) {
            // The size must match exactly, unlike validateParty, which only rejects parties that
            // are too small.
            return ServerPacketHandler.getErrorText("validator.error.team_size",
                    String.valueOf(ladder.getRequiredTeamSize()));
        }

        // 2 — AT LEAST ONE HEALTHY (NON-FAINTED) POKEMON
        boolean healthyFound = party.stream().anyMatch(p -> !p.isFainted());
        // One non-fainted member is enough to pass.
        if (!healthyFound) {
            return ServerPacketHandler.getErrorText("validator.error.fainted");
        }

        // 3 — NO BANNED SPECIES / FORMS
        // Banned lists support two granularities:
        //   Base species:  "groudon"                            — bans all forms of this species
        //   Specific form: "groudon aspect=groudon-primal"      — bans just that aspect
        // A species-only ban matches ANY Pokémon of that base species. A form-scoped
        // ban matches only the exact aspect. Both can coexist in the same list.
        Set<String> bannedSpecies = ladder.getBannedSpeciesKeys();
        // A null or empty ban set skips this whole block; the same guard is used for abilities,
        // moves and items below.
        if (bannedSpecies != null && !bannedSpecies.isEmpty()) {
            for (Pokemon p : party) {
                // The base key comes from the species identifier, so every form of a species
                // shares it.
                String baseKey = getSpeciesKey(p);
                // With no form or no form name the aspect is "", and only the base-species ban can
                // match.
                String aspect = (p.getForm() != null && p.getForm().getName() != null)
                        ? p.getForm().getName().toLowerCase(Locale.ROOT) : "";
                // For a species key "groudon" and form name "Groudon-Primal" this builds "groudon
                // aspect=groudon-primal", the same shape as a form-scoped ban entry.
                String formKey = baseKey + " aspect=" + aspect;

                // Form-specific ban check (scoped to exact aspect)
                if (!aspect.isEmpty() && bannedSpecies.contains(formKey)) {
                    // The form check runs first, so a Pokémon caught by both a form ban and a base
                    // ban is reported with the more specific form message.
                    return ServerPacketHandler.getErrorText("validator.error.banned_form",
                            toDisplayName(aspect), toDisplayName(baseKey));
                }
                // Base-species ban check (applies to all forms)
                if (bannedSpecies.contains(baseKey)) {
                    // The first banned party member in slot order decides the message; later
                    // members are not checked.
                    return ServerPacketHandler.getErrorText("validator.error.banned_species",
                            toDisplayName(baseKey));
                }
            }
        }

        // 4 — NO BANNED ABILITIES
        Set<String> bannedAbilities = ladder.getBannedAbilityKeys();
        // Ability and move keys are compared in a normalised form: lowercase, with spaces replaced
        // by underscores.
        if (bannedAbilities != null && !bannedAbilities.isEmpty()) {
            for (Pokemon p : party) {
                if (p == null) continue;
                String abilityKey = "";
                try {
                    // If the template path throws, the inner fallback reads the ability's own
                    // name; if that also throws, the key stays "" and this Pokémon is skipped.
                    abilityKey = p.getAbility().getTemplate().getName().toLowerCase(Locale.ROOT).replace(" ", "_");
                } catch (Exception e) {
                    // Fallback to the ability's own name if the template lookup fails
                    try { abilityKey = p.getAbility().getName().toLowerCase(Locale.ROOT).replace(" ", "_"); } catch (Exception ignored) {}
                }

                if (!abilityKey.isEmpty()) {
                    for (String bannedKey : bannedAbilities) {
                        // Ban entries are lowercased and trimmed here, so "Levitate " in the set
                        // still matches the key "levitate".
                        String cleanBannedKey = bannedKey.toLowerCase(Locale.ROOT).trim();
                        // The namespace is stripped so that an entry like "cobblemon:levitate"
                        // also matches the bare key; only the part after the first colon is kept.
                        String justWord = cleanBannedKey.contains(":") ? cleanBannedKey.split(":")[1] : cleanBannedKey;

                        // A match on either the full entry or its bare form rejects the team.
                        if (abilityKey.equals(cleanBannedKey) || abilityKey.equals(justWord)) {
                            return ServerPacketHandler.getErrorText("validator.error.banned_ability",
                                    toDisplayName(abilityKey), toDisplayName(getSpeciesName(p)));
                        }
                    }
                }
            }
        }

        // 5 — NO BANNED MOVES
        Set<String> bannedMoves = ladder.getBannedMoveKeys();
        if (bannedMoves != null && !bannedMoves.isEmpty()) {
            for (Pokemon p : party) {
                if (p == null) continue;
                // This try covers the whole move loop, so an exception skips the remaining moves
                // of this Pokémon only and validation continues with the next one.
                try {
                    for (com.cobblemon.mod.common.api.moves.Move move : p.getMoveSet().getMoves()) {
                        if (move == null) continue;
                        // The move key is normalised the same way as the ability key, for example
                        // "Stealth Rock" becomes "stealth_rock".
                        String moveKey = move.getTemplate().getName().toLowerCase(Locale.ROOT).replace(" ", "_");

                        for (String bannedKey : bannedMoves) {
                            String cleanBannedKey = bannedKey.toLowerCase(Locale.ROOT).trim();
                            String justWord = cleanBannedKey.contains(":") ? cleanBannedKey.split(":")[1] : cleanBannedKey;

                            if (moveKey.equals(cleanBannedKey) || moveKey.equals(justWord)) {
                                return ServerPacketHandler.getErrorText("validator.error.banned_move",
                                        toDisplayName(moveKey), toDisplayName(getSpeciesName(p)));
                            }
                        }
                    }
                } catch (Exception ignored) {}
            }
        }

        // 6 — NO BANNED ITEMS
        Set<String> bannedItems = ladder.getBannedItemKeys();
        // Item ban entries are neither lowercased nor trimmed, so they must already be lowercase
        // to match the lowercased item id.
        if (bannedItems != null && !bannedItems.isEmpty()) {
            for (Pokemon p : party) {
                String itemId = getHeldItemKey(p);
                // getHeldItemKey already returns null for an empty stack; the air comparison
                // guards any id that still names air.
                if (itemId != null && !itemId.equals("minecraft:air")) {
                    // For "cobblemon:choice_band" the bare form is "choice_band", so a ban entry
                    // written either way matches.
                    String justWord = itemId.contains(":") ? itemId.split(":")[1] : itemId;
                    if (bannedItems.contains(itemId) || bannedItems.contains(justWord)) {
                        return ServerPacketHandler.getErrorText("validator.error.banned_item",
                                toDisplayName(itemId), toDisplayName(getSpeciesName(p)));
                    }
                }
            }
        }

        // 7 — AUTO-RANKED ITEM CLAUSE
        boolean isRanked = ladder.isRanked();
        // A tournament ladder is recognised purely by the "tourney_" id prefix and gets the same
        // clauses as a ranked ladder.
        boolean isTournament = ladder.getId().startsWith("tourney_");
        if (isRanked || isTournament) {
            // No two Pokémon with the same base species
            Set<String> seenSpecies = new HashSet<>();
            // Species are compared by base key, so two different forms of one species count as
            // duplicates; blank keys are skipped and never collide.
            for (Pokemon p : party) {
                String key = getSpeciesKey(p);
                if (key.isBlank()) continue;
                if (!seenSpecies.add(key)) {
                    return ServerPacketHandler.getErrorText("validator.error.duplicate_species",
                            toDisplayName(key));
                }
            }

            // No two Pokémon holding the same item
            Set<String> seenItems = new HashSet<>();
            // Empty hands are skipped, so any number of Pokémon without an item is allowed.
            for (Pokemon p : party) {
                String item = getHeldItemKey(p);
                if (item == null || item.isBlank() || item.equals("minecraft:air")) continue;
                if (!seenItems.add(item)) {
                    return ServerPacketHandler.getErrorText("validator.error.duplicate_item",
                            toDisplayName(item));
                }
            }

            // Auto-ranked banned items
            for (Pokemon p : party) {
                String item = getHeldItemKey(p);
                // This global item ban list applies on top of the ladder's own item bans from step
                // 6.
                if (item != null && BanLists.isBannedItem(item)) {
                    return ServerPacketHandler.getErrorText("validator.error.ranked_banned_item",
                            toDisplayName(item));
                }
            }
        }

        // 8 — LABEL / RESTRICTED / MYTHICAL / PARADOX LIMITS
        int legendCount = 0;    // "legendary" + "sub-legendary" + "sublegendary" labels
        int restrictedCount = 0; // restricted per BanLists or "restricted" label
        int mythicalCount = 0;
        int paradoxCount = 0;
        int combinedSpecialCount = 0;
        // One Pokémon can add to several category counters, but counted makes it add at most one
        // to the combined total.
        for (Pokemon p : party) {
            boolean counted = false;
            if (hasLabel(p, "legendary") || hasLabel(p, "sub-legendary") || hasLabel(p, "sublegendary")) {
                legendCount++; counted = true;
            }
            if (BanLists.isBannedPokemon(getSpeciesKey(p)) || hasLabel(p, "restricted")) {
                restrictedCount++; counted = true;
            }
            if (hasLabel(p, "mythical")) {
                mythicalCount++; counted = true;
            }
            if (hasLabel(p, "paradox")) {
                paradoxCount++; counted = true;
            }
            // Example: a party holding one legendary-and-restricted Pokémon and one paradox
            // Pokémon gives legend 1, restricted 1, paradox 1 and combined 2.
            if (counted) combinedSpecialCount++;
        }

        // The legendary limit covers all three legendary label spellings counted above and has no
        // separate allow flag.
        if (legendCount > ladder.getMaxSubLegendary()) {
            return ServerPacketHandler.getErrorText("validator.error.max_legendary",
                    String.valueOf(ladder.getMaxSubLegendary()));
        }
        // When restricted Pokémon are disallowed, any count above zero gets this message before
        // the numeric limit is considered.
        if (!ladder.allowsRestrictedLegendary() && restrictedCount > 0) {
            return ServerPacketHandler.getErrorText("validator.error.restricted_not_allowed");
        }
        // If they ARE allowed, does the amount exceed the limit?
        if (restrictedCount > ladder.getMaxRestricted()) {
            // This limit check also runs when restricted Pokémon are allowed, so an allowed ladder
            // can still cap how many appear.
            return ServerPacketHandler.getErrorText("validator.error.max_restricted",
                    String.valueOf(ladder.getMaxRestricted()));
        }
        if (!ladder.allowsMythical() && mythicalCount > 0) {
            return ServerPacketHandler.getErrorText("validator.error.mythical_not_allowed");
        }
        // If they ARE allowed, does the amount exceed the limit?
        if (mythicalCount > ladder.getMaxMythical()) {
            return ServerPacketHandler.getErrorText("validator.error.max_mythical",
                    String.valueOf(ladder.getMaxMythical()));
        }

        if (!ladder.allowsParadox() && paradoxCount > 0) {
            return ServerPacketHandler.getErrorText("validator.error.paradox_not_allowed");
        }
        // If they ARE allowed, does the amount exceed the limit?
        if (paradoxCount > ladder.getMaxParadox()) {
            return ServerPacketHandler.getErrorText("validator.error.max_paradox",
                    String.valueOf(ladder.getMaxParadox()));
        }

        // The combined cap limits the number of distinct special Pokémon, regardless of how many
        // categories each one falls into.
        if (combinedSpecialCount > ladder.getMaxCombinedSpecial()) {
            return ServerPacketHandler.getErrorText("validator.error.max_special",
                    String.valueOf(ladder.getMaxCombinedSpecial()));
        }

        // 9 — MONOTYPE
        if (ladder.getId().contains("monotype")) {
            // Monotype is required only when the ladder id contains "monotype"; checkMonotype
            // reports a failure as a non-empty list.
            if (!checkMonotype(party).isEmpty()) {
                return ServerPacketHandler.getErrorText("validator.error.monotype");
            }
        }

        // Reaching here means every check above passed.
        return null; // Team is valid!
    }

    /**
     * A null error text is the only signal of a valid team.
     */
    public static boolean isLadderTeamValid(class_3222 player, Object partyStore, Ladder ladder) {
        return validateLadderTeam(player, partyStore, ladder) == null;
    }

    // ────────────────────────────────────────────────────────────────────────────
    // PRIVATE HELPERS
    // ────────────────────────────────────────────────────────────────────────────

    private static void collectRuleViolations(List<Pokemon> party,
                                              ValidationRules rules,
                                              List<String> errors) {
        // Duplicate species check
        Map<String, Integer> speciesCount = new LinkedHashMap<>();
        // Counting in a LinkedHashMap keeps the first-seen order of species; blank keys are not
        // counted.
        for (Pokemon pk : party) {
            String key = getSpeciesKey(pk);
            if (!key.isBlank()) speciesCount.merge(key, 1, Integer::sum);
        }
        // One message is added per species that appears more than once, so two duplicated species
        // give two identical messages.
        for (var e : speciesCount.entrySet()) {
            if (e.getValue() > 1) {
                errors.add("Duplicate Pokémon.");
            }
        }

        // Duplicate item check
        Map<String, Integer> itemCount = new LinkedHashMap<>();
        // Empty hands and air are not counted, so only real items can be duplicates.
        for (Pokemon pk : party) {
            String item = getHeldItemKey(pk);
            if (item != null && !item.isBlank() && !item.equals("minecraft:air")) {
                itemCount.merge(item, 1, Integer::sum);
            }
        }
        for (var e : itemCount.entrySet()) {
            if (e.getValue() > 1) {
                errors.add("Duplicate Items.");
            }
        }

        // Banned item
        for (Pokemon pk : party) {
            // Each Pokémon holding a banned item adds its own message.
            String item = getHeldItemKey(pk);
            if (item != null && BanLists.isBannedItem(item)) {
                errors.add("Banned Item.");
            }
        }

        // Restricted Pokémon
        if (!rules.allowsRestricted()) {
            // Restricted status comes only from the BanLists species check here, not from labels
            // as in the ladder path.
            for (Pokemon pk : party) {
                if (BanLists.isBannedPokemon(getSpeciesKey(pk))) {
                    errors.add("Restricted Pokémon.");
                }
            }
        }
    }

    /**
     * An empty party has no types to compare and passes.
     */
    private static List<String> checkMonotype(List<Pokemon> party) {
        if (party.isEmpty()) return List.of();
        try {
            // commonTypes stays null until the first Pokémon with type data is seen; after that it
            // holds the intersection of every type set so far.
            Set<String> commonTypes = null;
            for (Pokemon pk : party) {
                Set<String> types = getTypeNames(pk);
                // Pokémon whose types can't be read are skipped, so they neither break nor satisfy
                // the rule.
                if (types.isEmpty()) continue;
                if (commonTypes == null) {
                    commonTypes = new HashSet<>(types);
                } else {
                    commonTypes.retainAll(types);
                }
                // Once the intersection is empty no later Pokémon can restore it, so the loop
                // stops early.
                if (commonTypes.isEmpty()) break;
            }
            // Trace: fire/flying then fire/ground leaves {fire}; adding a water type empties the
            // set and fails. If no Pokémon had type data, commonTypes stays null and the party
            // passes.
            if (commonTypes != null && commonTypes.isEmpty()) {
                return List.of("Monotype Rules.");
            }
        } catch (Exception ignored) {}
        // Any exception during the check also ends up here, so a failure to read types never
        // rejects the party.
        return List.of();
    }

    /**
     * Extract the elemental type names from a Pokémon.
     * Each type is lowercased for comparison (e.g. "fire", "water").
     * Returns an empty set if type data is unavailable.
     */
    private static Set<String> getTypeNames(Pokemon pk) {
        // Primary and secondary types are read from the species, not the form, and a set holds
        // both; a Pokémon whose two types are equal yields one entry.
        java.util.Set<String> names = new java.util.HashSet<>(2);
        try {
            com.cobblemon.mod.common.api.types.ElementalType primary =
                    pk.getSpecies().getPrimaryType();
            if (primary != null) {
                names.add(primary.getName().toLowerCase(java.util.Locale.ROOT));
            }
        } catch (Exception ignored) {}
        // A separate try means a failure reading the secondary type keeps the primary already
        // added.
        try {
            com.cobblemon.mod.common.api.types.ElementalType secondary =
                    pk.getSpecies().getSecondaryType();
            if (secondary != null) {
                names.add(secondary.getName().toLowerCase(java.util.Locale.ROOT));
            }
        } catch (Exception ignored) {}
        return names;
    }

    // ── Cobblemon API helpers ─────────────────────────────────────────────────

    public static List<Pokemon> getPartyPokemon(class_3222 player) {
        // Callers get an empty list rather than an exception when the player is null or storage
        // lookup fails.
        if (player == null) return List.of();
        try {
            var party = com.cobblemon.mod.common.Cobblemon.INSTANCE
                    .getStorage().getParty(player);
            List<Pokemon> result = new ArrayList<>(6);
            // Only the first six party slots are read, and empty slots are dropped.
            for (int i = 0; i < 6; i++) {
                Pokemon pk = party.get(i);
                if (pk != null) result.add(pk);
            }
            return result;
        } catch (Exception e) {
            return List.of();
        }
    }

    /**
     * Returns "" for a null Pokémon or when both lookups fail; duplicate checks skip blank keys.
     */
    private static String getSpeciesKey(Pokemon pk) {
        if (pk == null) return "";
        try {
            // Pull directly from the species itself, not the form
            class_2960 id = pk.getSpecies().getResourceIdentifier();
            // The key comes from the species identifier, lowercased, without its namespace.
            return id.method_12832().toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            try {
                // Fallback: the display name, lowercased, with everything but letters, digits and
                // hyphens removed, so "Mr. Mime" becomes "mrmime".
                return pk.getSpecies().getName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9\\-]", "");
            } catch (Exception ignored) { return ""; }
        }
    }
    /**
     * Returns null for a null Pokémon, a missing or empty stack, or any failure, so callers treat
     * null as holding nothing.
     */
    private static String getHeldItemKey(Pokemon pk) {
        if (pk == null) return null;
        try {
            class_1799 heldStack = pk.heldItem();

            if (heldStack == null || heldStack.method_7960()) {
                return null;
            }
            // The id is the registry identifier of the stack's item in namespace:path form,
            // lowercased.
            return class_7923.field_41178.method_10221(heldStack.method_7909()).toString().toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Used only for error text; "Unknown" keeps messages readable when the species can't be read.
     */
    private static String getSpeciesName(Pokemon pk) {
        if (pk == null) return "Unknown";
        try { return pk.getSpecies().getName(); } catch (Exception e) { return "Unknown"; }
    }

    /**
     * Labels are matched ignoring case on the form first, then on the species; a match in either
     * counts.
     */
    private static boolean hasLabel(Pokemon pk, String label) {
        if (pk == null) return false;
        try {
            for (String pkLabel : pk.getForm().getLabels()) {
                if (pkLabel.equalsIgnoreCase(label)) return true;
            }
        } catch (Exception ignored) {}
        // Separate try blocks mean a failure reading form labels still lets species labels be
        // checked.
        try {
            for (String l : pk.getSpecies().getLabels()) {
                if (l.equalsIgnoreCase(label)) return true;
            }
        } catch (Exception ignored) {}
        // No match, or failures in both lookups, means the Pokémon doesn't have the label.
        return false;
    }
}
