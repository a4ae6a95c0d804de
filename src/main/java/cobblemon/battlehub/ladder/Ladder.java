/*
 * Describes one battle ladder: its labels, battle type, team size and level, which clauses it
 * enforces, and which species, items, abilities, moves and battle gimmicks it bans or caps. The
 * public fields start from the defaults below unless they are given other values. byId resolves an
 * id against LadderRegistry and builds a modified copy when the id carries the _nomega, _noz,
 * _nodyna or _notera suffixes. createBattleFormat turns the settings into a Cobblemon
 * BattleFormat: it starts from the Gen 9 format for the battle type and adds clause names.
 */
package cobblemon.battlehub.ladder;

import app.tournament.BanPresets;
import app.tournament.BattleLang;
import app.tournament.LadderRegistry;

import com.cobblemon.mod.common.battles.BattleFormat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class Ladder {
   /**
    * The defaults describe an unranked singles ladder at level 50 with six-member teams, and they
    * allow every gimmick.
    */
   public String id = "custom_ladder";
   public String queueLabel = "Custom Queue";
   public String displayName = "Custom Battle";
   public String description = "A custom battle ladder.";
   public boolean ranked = false;
   public String battleTypeId = "singles";
   public int requiredTeamSize = 6;
   public int adjustLevel = 50;

   public boolean enforceSpeciesClause = true;
   public boolean enforceItemClause = true;
   public List<String> banPresets = new ArrayList<>();
   public List<String> rules = new ArrayList<>();
   public Set<String> bannedSpeciesKeys = new HashSet<>();
   public Set<String> bannedItemKeys = new HashSet<>();
   public Set<String> bannedAbilityKeys = new HashSet<>();
   public Set<String> bannedMoveKeys = new HashSet<>();
   public boolean allowRestrictedLegendary = true;
   public boolean allowMythical = true;
   public boolean allowParadox = true;
   public boolean allowMega = true;
   public boolean allowZMove = true;
   public boolean allowDynamax = true;
   public boolean allowTera = true;
   /**
    * Per-team caps by category; the default of 6 equals the default requiredTeamSize.
    */
   public int maxSubLegendary = 6;
   public int maxRestricted = 6;
   public int maxMythical = 6;
   public int maxParadox = 6;
   public int maxCombinedSpecial = 6;

   /**
    * Normalises the id, strips any gimmick suffixes and looks up what is left. For example,
    * "Gen9OU_NoMega_NoTera" becomes "gen9ou_nomega_notera" with baseId "gen9ou"; if that ladder
    * exists, the result is a copy with allowMega and allowTera false. A null, blank or unknown id
    * gives null, and an id with no suffix returns the registry's own object.
    */
   public static Ladder byId(String id) {
      if (id != null && !id.isBlank()) {
         String normalized = id.trim().toLowerCase(Locale.ROOT);
         boolean wantsNoMega = normalized.contains("_nomega");
         boolean wantsNoZ = normalized.contains("_noz");
         boolean wantsNoDyna = normalized.contains("_nodyna");
         boolean wantsNoTera = normalized.contains("_notera");

         String baseId = normalized
            .replace("_nomega", "")
            .replace("_noz", "")
            .replace("_nodyna", "")
            .replace("_notera", "");

         Ladder base = LadderRegistry.getLadder(baseId);
         // A copy is built only when a suffix is present. Its collections are copied into new
         // containers, so adding to the custom ladder's lists and sets does not change the base
         // ladder's.
         if (base != null && (wantsNoMega || wantsNoZ || wantsNoDyna || wantsNoTera)) {
            Ladder custom = new Ladder();
            custom.id = normalized;
            custom.queueLabel = base.queueLabel;
            custom.displayName = base.displayName + " (Custom)";
            custom.description = base.description;
            custom.ranked = base.ranked;
            custom.battleTypeId = base.battleTypeId;
            custom.requiredTeamSize = base.requiredTeamSize;
            custom.adjustLevel = base.adjustLevel;
            custom.enforceSpeciesClause = base.enforceSpeciesClause;
            custom.enforceItemClause = base.enforceItemClause;
            custom.banPresets = new ArrayList<>(base.banPresets);
            custom.rules = new ArrayList<>(base.rules);
            custom.bannedSpeciesKeys = new HashSet<>(base.bannedSpeciesKeys);
            custom.bannedItemKeys = new HashSet<>(base.bannedItemKeys);
            custom.bannedAbilityKeys = new HashSet<>(base.bannedAbilityKeys);
            custom.bannedMoveKeys = new HashSet<>(base.bannedMoveKeys);
            custom.maxSubLegendary = base.maxSubLegendary;
            custom.maxRestricted = base.maxRestricted;
            custom.maxMythical = base.maxMythical;
            custom.maxParadox = base.maxParadox;
            custom.maxCombinedSpecial = base.maxCombinedSpecial;
            custom.allowRestrictedLegendary = base.allowRestrictedLegendary;
            custom.allowMythical = base.allowMythical;
            custom.allowParadox = base.allowParadox;

            // The four gimmick flags come only from the suffixes, not from the base: a flag whose
            // suffix is absent is true even if the base ladder disallows it.
            custom.allowMega = !wantsNoMega;
            custom.allowZMove = !wantsNoZ;
            custom.allowDynamax = !wantsNoDyna;
            custom.allowTera = !wantsNoTera;
            return custom;
         }

         return base;
      }
      return null;
   }

   public static List<Ladder> getActiveRankedLadders() {
      return LadderRegistry.getRankedLadders();
   }

   public static Ladder defaultQuick() {
      return LadderRegistry.getDefaultCasualLadder();
   }

   public static Ladder defaultRanked() {
      return LadderRegistry.getDefaultRankedLadder();
   }

   public String getId() { return id; }
   public String getQueueLabel() { return queueLabel; }
   public String getDisplayName() { return displayName; }
   public String getDescription() { return description; }
   public boolean isRanked() { return ranked; }
   /**
    * Every ladder is either ranked or quick; there is no third state.
    */
   public boolean isQuick() { return !ranked; }
   public String getBattleTypeId() { return battleTypeId; }
   public int getRequiredTeamSize() { return requiredTeamSize; }
   public int getAdjustLevel() { return adjustLevel; }

   /**
    * Any battle type other than doubles or triples is labelled singles, which matches the fallback
    * in createBattleFormat.
    */
   public String getBattleTypeLabel() {
      return switch (battleTypeId) {
         case "doubles" -> BattleLang.translate("ladder.type.doubles");
         case "triples" -> BattleLang.translate("ladder.type.triples");
         default -> BattleLang.translate("ladder.type.singles");
      };
   }

   public boolean allowsRestrictedLegendary() {
      return this.allowRestrictedLegendary;
   }

   public boolean allowsMythical() {
      return this.allowMythical;
   }

   public boolean allowsParadox() {
      return this.allowParadox;
   }

   public boolean allowsMega() {
      return this.allowMega;
   }

   public boolean allowsZMove() {
      return this.allowZMove;
   }

   public boolean allowsDynamax() {
      return this.allowDynamax;
   }

   public boolean allowsTera() {
      return this.allowTera;
   }

   public void setAllowRestrictedLegendary(boolean allowRestrictedLegendary) {
      this.allowRestrictedLegendary = allowRestrictedLegendary;
   }

   public void setAllowMythical(boolean allowMythical) {
      this.allowMythical = allowMythical;
   }

   public void setAllowParadox(boolean allowParadox) {
      this.allowParadox = allowParadox;
   }

   public void setAllowMega(boolean allowMega) {
      this.allowMega = allowMega;
   }

   public void setAllowZMove(boolean allowZMove) {
      this.allowZMove = allowZMove;
   }

   public void setAllowDynamax(boolean allowDynamax) {
      this.allowDynamax = allowDynamax;
   }

   public void setAllowTera(boolean allowTera) {
      this.allowTera = allowTera;
   }

   public boolean enforcesSpeciesClause() {
      return this.enforceSpeciesClause;
   }

   public boolean enforcesItemClause() {
      return this.enforceItemClause;
   }

   /**
    * Returns a new set on each call: the ladder's own species bans plus every species resolved
    * from its ban presets, so adding to the result does not change the ladder.
    */
   public Set<String> getBannedSpeciesKeys() {
      Set<String> resolved = new HashSet<>(this.bannedSpeciesKeys);
      if (banPresets != null && !banPresets.isEmpty()) {
         resolved.addAll(BanPresets.resolveBanList(banPresets));
      }
      return resolved;
   }

   public int getMaxSubLegendary() {
      return this.maxSubLegendary;
   }

   public int getMaxRestricted() {
      return this.maxRestricted;
   }

   public int getMaxMythical() {
      return this.maxMythical;
   }

   public int getMaxParadox() {
      return this.maxParadox;
   }

   public int getMaxCombinedSpecial() {
      return this.maxCombinedSpecial;
   }

   /**
    * Unlike getBannedSpeciesKeys, this getter and the two below return the ladder's own field
    * sets, so changes to the result change the ladder.
    */
   public Set<String> getBannedItemKeys() {
      return this.bannedItemKeys;
   }

   public Set<String> getBannedAbilityKeys() {
      return this.bannedAbilityKeys;
   }

   public Set<String> getBannedMoveKeys() {
      return this.bannedMoveKeys;
   }

   /**
    * Example: a doubles ladder with allowTera false and rules ["Same Type Clause"] gets the
    * GEN_9_DOUBLES rules, then Same Type Clause, then Terastal Clause, at the level set by
    * adjustLevel.
    */
   public BattleFormat createBattleFormat() {
      BattleFormat base = switch (this.battleTypeId) {
         case "doubles" -> BattleFormat.Companion.getGEN_9_DOUBLES();
         case "triples" -> BattleFormat.Companion.getGEN_9_TRIPLES();
         default -> BattleFormat.Companion.getGEN_9_SINGLES();
      };
      // LinkedHashSet keeps the base rules in order, appends the ladder's clauses after them and
      // drops duplicates.
      Set<String> rules = new LinkedHashSet<>(base.getRuleSet());
      // The ladder's own clauses, such as the monotype ladders' Same Type Clause.
      rules.addAll(this.rules);
      if (!this.allowDynamax) rules.add("Dynamax Clause");
      if (!this.allowTera) rules.add("Terastal Clause");
      // This clause only stops Mega Rayquaza; Mega Evolution itself is refused per ladder by
      // GimmickTurnCheckMixin.
      if (!this.allowMega) rules.add("Mega Rayquaza Clause");
      if (!this.allowZMove) rules.add("Z-Move Clause");
      // copy keeps the base format's mod, battle type and generation, and replaces only the rule
      // set and the level, which becomes adjustLevel.
      return base.copy(base.getMod(), base.getBattleType(), rules, base.getGen(), this.adjustLevel);
   }
}
