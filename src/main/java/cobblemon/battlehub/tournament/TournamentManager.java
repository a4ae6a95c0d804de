/*
 * Runs single-elimination tournaments. It keeps one TournamentInstance per loaded profile, takes
 * sign-ups while registration is open, seeds a first round and adds each later round as results
 * come in. A match goes from WAITING to PREPARING when callMatch opens a three-minute ready
 * window. It goes to PLAYING once setPlayerReady sees both sides ready and startArenaBattle gets a
 * battle session. It becomes FINISHED in reportWinner, which is reached from onArenaBattleEnded or
 * from a preparation timeout in tick. Most changes are followed by broadcastBracket or
 * broadcastState to every online player and by saveState, whose JSON file loadState reads back at
 * the end of reload.
 */
package cobblemon.battlehub.tournament;

import app.tournament.BattleManager;
import app.tournament.BattleSession;
import app.tournament.BracketRenderer;
import app.tournament.CommandLang;
import app.tournament.DiscordWebhook;
import app.tournament.SafePacketSender;
import app.tournament.TeamValidator;
import app.tournament.TournamentLoader;
import app.tournament.TournamentLang;

import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.SyncBracketPayload;
import cobblemon.battlehub.network.TournamentErrorPacket;
import cobblemon.battlehub.network.TournamentSyncStatePacket;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central orchestrator that holds and manages all tournament instances.
 * Handles registrations, bracket flow, matchups, webhooks and state persistence.
 */
public class TournamentManager {

    private static final Logger logger = LoggerFactory.getLogger("Tournaments");
    private static TournamentManager instance;
    /**
     * Static list that this class only reads; broadcastState copies every entry into the
     * announcements array it sends to each player.
     */
    public static final List<String> announcements = new ArrayList<>();

    /**
     * This class never assigns NONE or SEEDING directly, though loadState can restore any name
     * from the file; tick treats SEEDING like IN_PROGRESS.
     */
    public enum Status {
        NONE,
        UPCOMING,
        REGISTRATION,
        SEEDING,
        IN_PROGRESS,
        FINISHED
    }

    /**
     * Runtime state of one tournament. On reload the profile object is swapped, while status,
     * participants and matches stay on the same instance.
     */
    public static class TournamentInstance {
        public TournamentProfile profile;
        public Status status = Status.UPCOMING;
        /**
         * Maps each registered UUID to the display name taken at sign-up; bots get random UUIDs,
         * and a HashMap keeps no sign-up order.
         */
        public final Map<UUID, String> participants = new HashMap<>();
        /**
         * Despite the name, this holds every round: reportWinner appends each new round after the
         * previous ones, so the list reads in round order.
         */
        public final List<TournamentMatch> currentMatches = new ArrayList<>();
        /**
         * Rewritten by tick on each pass as the number of live battles plus preparing matches; it
         * is not saved.
         */
        public int activeMatchesCount = 0;
        /**
         * Created with empty text and not persisted; updateBossBar sets its title and decides per
         * player between method_14088 and method_14089.
         */
        public final class_3213 bossBar;

        public TournamentInstance(TournamentProfile profile) {
            this.profile = profile;
            this.bossBar = new class_3213(
                    class_2561.method_43473(),
                    class_1259.class_1260.field_5782,
                    class_1259.class_1261.field_5795
            );
        }
    }

    /**
     * Keyed by profile tournamentId; the same key starts every block id generated for that
     * tournament.
     */
    private final Map<String, TournamentInstance> tournaments = new ConcurrentHashMap<>();

    /**
     * The single manager is created on the first call and reused afterwards.
     */
    public static TournamentManager getInstance() {
        if (instance == null) {
            instance = new TournamentManager();
        }
        return instance;
    }

    private TournamentManager() {
    }

    public void onServerStart(MinecraftServer server) {
        reload(); // Loads profiles and restores matchups state
    }

    /**
     * Loads/refreshes profiles and applies previous state.
     */
    public void reload() {
        TournamentLoader.loadProfiles();
        // Profiles are loaded first; the next line then drops, through the key view, every
        // instance whose id no longer has a profile.
        Map<String, TournamentProfile> loaded = TournamentLoader.getProfiles();

        // Cleanup and sync instances state
        tournaments.keySet().retainAll(loaded.keySet());
        for (TournamentProfile profile : loaded.values()) {
            TournamentInstance instance;
            // An existing instance keeps its participants, matches and status; only its profile is
            // replaced.
            if (tournaments.containsKey(profile.tournamentId)) {
                instance = tournaments.get(profile.tournamentId);
                instance.profile = profile;
            } else {
                instance = new TournamentInstance(profile);
                tournaments.put(profile.tournamentId, instance);
            }

            // Manual registration flag decides between open registration and upcoming
            if (instance.status == Status.UPCOMING || instance.status == Status.REGISTRATION) {
                // Only tournaments that have not started follow the flag: an UPCOMING one with
                // manualRegistrationOpen true becomes REGISTRATION, and a REGISTRATION one with
                // the flag false goes back to UPCOMING. Running and finished tournaments are left
                // alone.
                instance.status = profile.manualRegistrationOpen ? Status.REGISTRATION : Status.UPCOMING;
            }
        }

        // Runs after the loop, so for every id in the file the saved status, participants and
        // matches replace what was just set, including a status derived from
        // manualRegistrationOpen.
        loadState(); // Restore persistent bracket variables
        logger.info(TournamentLang.translateFormat("tournament.manager.log.reloaded", tournaments.size()));
    }

    // --- PERSISTENT STATE HELPERS (STATES) ---

    public void saveState() {
        // Writes to a fixed file under the config directory; the parent folder is not created
        // here, and any failure is only logged by the catch below.
        File outFile = new File(net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/tournaments_state.json");
        try (FileWriter writer = new FileWriter(outFile)) {
            JsonObject rootObj = new JsonObject();
            // Pretty printing only changes the layout of the file; loadState parses either layout.
            com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setPrettyPrinting().create();

            for (Map.Entry<String, TournamentInstance> entry : tournaments.entrySet()) {
                JsonObject tObj = new JsonObject();
                // Only status, participants and matches are written per tournament; profile fields
                // such as lastChampion, the boss bar and activeMatchesCount are not.
                tObj.addProperty("status", entry.getValue().status.name());
                tObj.add("participants", gson.toJsonTree(entry.getValue().participants));
                tObj.add("currentMatches", gson.toJsonTree(entry.getValue().currentMatches));
                rootObj.add(entry.getKey(), tObj);
            }
            gson.toJson(rootObj, writer);
        } catch (Exception e) {
            logger.error(TournamentLang.translate("tournament.manager.log.save_error"), e);
        }
    }

    public void loadState() {
        File stateFile = new File(net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/tournaments_state.json");
        // With no file, the in-memory state is left exactly as reload built it.
        if (!stateFile.exists()) return;

        try (java.io.FileReader reader = new java.io.FileReader(stateFile)) {
            JsonObject rootObj = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
            com.google.gson.Gson gson = new com.google.gson.Gson();

            for (Map.Entry<String, com.google.gson.JsonElement> entry : rootObj.entrySet()) {
                String tId = entry.getKey();
                // Entries for ids that have no loaded profile are ignored, since only instances
                // created from profiles can receive state.
                if (tournaments.containsKey(tId)) {
                    TournamentInstance ti = tournaments.get(tId);
                    JsonObject tObj = entry.getValue().getAsJsonObject();

                    if (tObj.has("status")) {
                        // An unknown status name makes valueOf throw; the catch logs load_error,
                        // and the entries after it are not restored.
                        ti.status = Status.valueOf(tObj.get("status").getAsString());
                    }

                    if (tObj.has("participants")) {
                        // The TypeToken lets Gson rebuild UUID keys and TournamentMatch objects
                        // instead of plain maps of strings.
                        java.lang.reflect.Type pType = new com.google.gson.reflect.TypeToken<Map<UUID, String>>() {
                        }.getType();
                        Map<UUID, String> parts = gson.fromJson(tObj.get("participants"), pType);
                        if (parts != null) {
                            // The collections are final, so their contents are replaced in place;
                            // a null parse result leaves the old contents.
                            ti.participants.clear();
                            ti.participants.putAll(parts);
                        }
                    }

                    if (tObj.has("currentMatches")) {
                        java.lang.reflect.Type mType = new com.google.gson.reflect.TypeToken<List<TournamentMatch>>() {
                        }.getType();
                        List<TournamentMatch> matches = gson.fromJson(tObj.get("currentMatches"), mType);
                        if (matches != null) {
                            ti.currentMatches.clear();
                            ti.currentMatches.addAll(matches);
                        }
                    }
                }
            }
            logger.info(TournamentLang.translate("tournament.manager.log.states_restored"));
        } catch (Exception e) {
            logger.error(TournamentLang.translate("tournament.manager.log.load_error"), e);
        }
    }

    // --- GETTER QUERIES ---

    public TournamentInstance getTournament(String id) {
        return tournaments.get(id);
    }

    /**
     * Compares block ids ignoring case and returns the first tournament holding one, or null;
     * block ids are made unique by their tournament id prefix.
     */
    public TournamentInstance findTournamentByBlockId(String blockId) {
        for (TournamentInstance t : tournaments.values()) {
            for (TournamentMatch m : t.currentMatches) {
                if (m.blockId.equalsIgnoreCase(blockId)) {
                    return t;
                }
            }
        }
        return null;
    }

    public TournamentMatch findMatchByBlockId(String blockId) {
        // Finds the owning tournament first, then scans only that tournament's matches again for
        // the same id.
        TournamentInstance inst = findTournamentByBlockId(blockId);
        if (inst != null) {
            for (TournamentMatch m : inst.currentMatches) {
                if (m.blockId.equalsIgnoreCase(blockId)) return m;
            }
        }
        return null;
    }

    /**
     * Determines if a player is currently locked in the 3-minute preparation queue.
     */
    public boolean isPlayerInPreparingMatch(class_3222 player) {
        // Players count as preparing only while a match that names them as p1 or p2 is in
        // PREPARING, in any tournament.
        if (player == null || tournaments.isEmpty()) return false;
        UUID pUuid = player.method_5667();
        for (TournamentInstance t : tournaments.values()) {
            for (TournamentMatch m : t.currentMatches) {
                if (m.status == TournamentMatch.MatchStatus.PREPARING) {
                    if (pUuid.equals(m.p1) || pUuid.equals(m.p2)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // --- TOURNAMENT SYNC BROADCASTS ---

    public void broadcastState(MinecraftServer server) {
        // Nothing is sent when there is no server or no tournament, so clients keep their last
        // state.
        if (server == null || tournaments.isEmpty()) return;

        JsonObject root = new JsonObject();
        com.google.gson.JsonArray tournamentsArr = new com.google.gson.JsonArray();

        for (TournamentInstance inst : tournaments.values()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", inst.profile.tournamentId);
            obj.addProperty("name", inst.profile.name);
            obj.addProperty("status", inst.status.name());
            obj.addProperty("count", inst.participants.size());
            obj.addProperty("max", inst.profile.maxParticipants);
            obj.addProperty("dataText", inst.profile.dateText);
            obj.addProperty("rewards", inst.profile.rewardsText);
            // Null profile texts are replaced with defaults ("Tournament", or an empty string) so
            // every key is always present in the JSON.
            obj.addProperty("ladderName", inst.profile.ladderName != null ? inst.profile.ladderName : "Tournament");
            obj.addProperty("description", inst.profile.description != null ? inst.profile.description : "");
            obj.addProperty("showchampion", inst.profile.showChampion);
            obj.addProperty("lastchamp", inst.profile.lastChampion != null ? inst.profile.lastChampion : "");
            // Names are joined with commas in the map's iteration order, not in sign-up order.
            obj.addProperty("playersList", String.join(",", inst.participants.values()));
            tournamentsArr.add(obj);
        }

        root.add("tournaments", tournamentsArr);

        // Transmit active announcements cache last
        com.google.gson.JsonArray annArr = new com.google.gson.JsonArray();
        for (String ann : announcements) {
            annArr.add(ann);
        }
        root.add("announcements", annArr);

        // The JSON is built once and the same string is sent to every online player.
        String jsonData = root.toString();
        for (class_3222 p : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(p, new TournamentSyncStatePacket(jsonData));
        }
    }

    public void broadcastBracket(MinecraftServer server) {
        if (server == null || tournaments.isEmpty()) return;

        com.google.gson.JsonArray allBracketsArr = new com.google.gson.JsonArray();
        for (TournamentInstance tInst : tournaments.values()) {
            JsonObject tBracket = new JsonObject();
            tBracket.addProperty("id", tInst.profile.tournamentId);
            // Serializes the whole match list, finished rounds included, for each tournament.
            tBracket.add("matches", new com.google.gson.Gson().toJsonTree(tInst.currentMatches));
            allBracketsArr.add(tBracket);
        }
        String jsonStr = allBracketsArr.toString();

        for (class_3222 player : server.method_3760().method_14571()) {
            // Each player gets their own copy of these fields: the block id and deadline of their
            // preparing match, or an empty string and 0 if they have none.
            String preparingForBlock = "";
            long deadlineMs = 0;

            for (TournamentInstance t : tournaments.values()) {
                for (TournamentMatch m : t.currentMatches) {
                    if (m.status == TournamentMatch.MatchStatus.PREPARING) {
                        if (player.method_5667().equals(m.p1) || player.method_5667().equals(m.p2)) {
                            preparingForBlock = m.blockId;
                            deadlineMs = m.prepDeadlineMs;
                            break;
                        }
                    }
                }
                // Stops at the first preparing match found for this player, across all
                // tournaments.
                if (!preparingForBlock.isEmpty()) break;
            }
            ServerPlayNetworking.send(player, new SyncBracketPayload(jsonStr, preparingForBlock, deadlineMs));
        }
    }

    // --- PLAYER SUBSCRIPTIONS ---

    public void registerPlayer(class_3222 player, String tId) {
        TournamentInstance inst = getTournament(tId);
        // Sign-ups are accepted only in REGISTRATION; anything else returns without a message.
        if (inst == null || inst.status != Status.REGISTRATION) return;

        if (!inst.participants.containsKey(player.method_5667())) {
            // Duplicate or over-capacity requests do nothing and send no message; with
            // maxParticipants 8 and 8 entries, the ninth player is ignored.
            if (inst.participants.size() < inst.profile.maxParticipants) {
                // Stores the player's current name; later name changes are not picked up.
                inst.participants.put(player.method_5667(), player.method_5477().getString());
                broadcastState(player.field_13995);
                saveState();
            }
        }
    }

    public void unregisterPlayer(class_3222 player, String tId) {
        TournamentInstance inst = getTournament(tId);
        if (inst == null || inst.status != Status.REGISTRATION) return;

        // remove returns null when the player was not registered, so nothing is broadcast or saved
        // in that case.
        if (inst.participants.remove(player.method_5667()) != null) {
            broadcastState(player.field_13995);
            saveState();
        }
    }

    /**
     * Ready check from the prep screen (TournamentReadyPacket). Only p1 or p2 of a PREPARING match
     * counts, and the team must pass the tournament ladder. Once both sides are ready, the arena
     * battle starts as /bht forcearena starts it.
     */
    public void setPlayerReady(class_3222 player, String blockId) {
        TournamentInstance tInst = findTournamentByBlockId(blockId);
        TournamentMatch match = findMatchByBlockId(blockId);
        // Only a PREPARING match accepts ready calls; once it is PLAYING or FINISHED, calls are
        // ignored.
        if (tInst == null || match == null || match.status != TournamentMatch.MatchStatus.PREPARING) return;
        boolean isP1 = player.method_5667().equals(match.p1);
        // Anyone who is neither p1 nor p2 is ignored without a message.
        if (!isP1 && !player.method_5667().equals(match.p2)) return;

        Ladder ladder = Ladder.byId(tInst.profile.ladderId);
        if (ladder == null) {
            SafePacketSender.send(player, new TournamentErrorPacket(CommandLang.formatLegacy("tournament.error.ladder_not_found")));
            return;
        }
        // A non-null result from validateLadderTeam is treated as a rejected team, and the ready
        // flag is left unchanged.
        if (TeamValidator.validateLadderTeam(player, com.cobblemon.mod.common.Cobblemon.INSTANCE.getStorage().getParty(player), ladder) != null) {
            SafePacketSender.send(player, new TournamentErrorPacket(CommandLang.formatLegacy("tournament.error.invalid_team")));
            return;
        }

        MinecraftServer server = player.field_13995;
        // The flag stays set even if the start below fails, so a later ready call from either side
        // tries the start again.
        if (isP1) match.p1Ready = true;
        else match.p2Ready = true;
        player.method_7353(CommandLang.formatText(server, "tournament.notice.team_ready"), false);

        if (match.p1Ready && match.p2Ready) {
            class_3222 p1 = server.method_3760().method_14602(match.p1);
            class_3222 p2 = server.method_3760().method_14602(match.p2);
            // An offline opponent only sends an error to the caller; the match stays PREPARING and
            // its deadline keeps running.
            if (p1 == null || p2 == null) {
                SafePacketSender.send(player, new TournamentErrorPacket(CommandLang.formatLegacy("tournament.error.opponent_offline")));
            } else if (startArenaBattle(match, p1, p2, ladder, server) == null) {
                SafePacketSender.send(p1, new TournamentErrorPacket(CommandLang.formatLegacy("tournament.error.battle_start_failed")));
                SafePacketSender.send(p2, new TournamentErrorPacket(CommandLang.formatLegacy("tournament.error.battle_start_failed")));
            }
        }
        // The bracket is broadcast and the state saved on every path that gets past validation,
        // including the failure paths above.
        broadcastBracket(server);
        saveState();
    }

    // --- GAMEFLOW LOOP (Ticks) ---

    public void tick(MinecraftServer server) {
        // Becomes true only when a PLAYING match drops back to WAITING; winners reported here save
        // the state themselves.
        boolean stateModified = false;

        for (TournamentInstance tInst : tournaments.values()) {
            // Only running tournaments are ticked; others keep their last activeMatchesCount and
            // boss bar.
            if (tInst.status != Status.IN_PROGRESS && tInst.status != Status.SEEDING) continue;

            int activeCount = 0;
            // Iterate over a copy: reporting a winner may append next-round matches
            for (TournamentMatch match : new ArrayList<>(tInst.currentMatches)) {
                // Active Battlefield Handle
                if (match.status == TournamentMatch.MatchStatus.PLAYING) {
                    // A PLAYING match counts as active only while BattleManager still finds its
                    // session id.
                    boolean watchdogCleared = false;
                    if (match.arenaSessionId != null) {
                        if (BattleManager.getInstance().getBattleById(match.arenaSessionId) != null) {
                            activeCount++;
                        } else {
                            watchdogCleared = true;
                        }
                    } else {
                        watchdogCleared = true;
                    }

                    // A match whose battle is gone with no recorded winner goes back to WAITING,
                    // so callMatch can call it again.
                    if (watchdogCleared && match.winner == null) {
                        match.status = TournamentMatch.MatchStatus.WAITING;
                        stateModified = true;
                    }
                }
                // Warm-up Queue Verification
                else if (match.status == TournamentMatch.MatchStatus.PREPARING) {
                    // Preparing matches count as active whether or not their deadline has passed.
                    activeCount++;
                    if (System.currentTimeMillis() > match.prepDeadlineMs) {
                        // At timeout the only ready side wins; if both sides or neither side is
                        // ready, side 1 (p1) wins. For example, p1Ready false and p2Ready true
                        // gives "2".
                        String auto = match.p1Ready && !match.p2Ready ? "1" : (!match.p1Ready && match.p2Ready ? "2" : "1");

                        for (class_3222 p : server.method_3760().method_14571()) {
                            p.method_7353(TournamentLang.translateComponent(server, "tournament.manager.alert.timeout", match.blockId), false);
                        }
                        // reportWinner marks the match FINISHED, so the timeout fires only once;
                        // it may also append the next round, which is why the loop walks a copy.
                        reportWinner(match.blockId, auto, server);
                    }
                }
            }

            // Counts only this pass's matches; next-round matches added during the pass are seen
            // from the next tick on.
            tInst.activeMatchesCount = activeCount;
            updateBossBar(tInst, server);
        }

        if (stateModified) {
            saveState();
        }
    }

    /**
     * A block id that belongs to no tournament, or a match that is not WAITING, makes this a
     * no-op.
     */
    public void callMatch(String bId, MinecraftServer server) {
        TournamentInstance tInst = findTournamentByBlockId(bId);
        if (tInst == null) return;

        TournamentMatch match = findMatchByBlockId(bId);
        if (match != null && match.status == TournamentMatch.MatchStatus.WAITING) {
            match.status = TournamentMatch.MatchStatus.PREPARING;
            // 3 × 60 × 1000 = 180000 ms after now; tick compares against this deadline and
            // setPlayerReady resets nothing else.
            match.prepDeadlineMs = System.currentTimeMillis() + (3 * 60 * 1000L); // 3 mins deadline
            match.p1Ready = false;
            match.p2Ready = false;

            // Announce call
            DiscordWebhook.send(tInst.profile, WebhookConfig.getInstance().msgMatchCalled,
                    tInst.profile.name, "", match.blockId, match.p1Name, match.p2Name, "", "", "");

            // The bracket goes out first so each player receives their preparing block id and
            // deadline.
            broadcastBracket(server);
            saveState();
            broadcastState(server);

            for (class_3222 p : server.method_3760().method_14571()) {
                p.method_7353(TournamentLang.translateComponent(server, "tournament.manager.alert.match_called", tInst.profile.name, match.blockId), false);
            }
        }
    }

    /**
     * Starts the arena battle of a match (/bht forcearena and the ready check). The match only
     * moves to PLAYING after a battle session really exists. A null return leaves the status and
     * the arena id as they were.
     */
    public BattleSession startArenaBattle(TournamentMatch match, class_3222 p1, class_3222 p2, Ladder ladder, MinecraftServer server) {
        // A null session returns right away, before any match field is touched.
        BattleSession session = BattleManager.getInstance().createLadderBattle(p1, p2, ladder, false);
        if (session == null) return null;

        // Storing the session id is what lets tick, isTournamentSession and onArenaBattleEnded
        // find this match later.
        match.arenaSessionId = session.getId();
        match.status = TournamentMatch.MatchStatus.PLAYING;
        // No saveState here; setPlayerReady saves after calling this.
        broadcastBracket(server);
        return session;
    }

    private void updateBossBar(TournamentInstance tInst, MinecraftServer server) {
        // Outside IN_PROGRESS, the bar gets method_14094 and no text or player checks are done.
        if (tInst.status != Status.IN_PROGRESS) {
            tInst.bossBar.method_14094();
            return;
        }

        String curMatchDesc = TournamentLang.translate("tournament.manager.bossbar.prep");
        // Every unfinished match overwrites the label, so the last one in the list decides. Since
        // rounds are appended, that is the newest round; with none unfinished, the label stays
        // "prep".
        for (TournamentMatch m : tInst.currentMatches) {
            if (m.status != TournamentMatch.MatchStatus.FINISHED) {
                if (m.blockId.contains("final")) {
                    curMatchDesc = TournamentLang.translate("tournament.manager.bossbar.final");
                } else if (m.blockId.contains("phase_")) {
                    // For "cup_phase_2_3", the split gives ["cup","phase","2","3"], and the second
                    // element from the end is "2".
                    String[] meta = m.blockId.split("_");
                    // The phase number is second from the end, whatever underscores the tournament
                    // id holds.
                    curMatchDesc = TournamentLang.translateFormat("tournament.manager.bossbar.phase", meta[meta.length - 2]);
                }
            }
        }

        tInst.bossBar.method_5413(TournamentLang.translateComponent(server, "tournament.manager.bossbar.title", tInst.profile.name, curMatchDesc));
        tInst.bossBar.method_5408(1.0f);

        // A player is sent to method_14089 while in an arena battle or while named in a preparing
        // match of this tournament; every other player goes to method_14088.
        for (class_3222 p : server.method_3760().method_14571()) {
            boolean isInActiveArena = BattleManager.getInstance().getBattleOfPlayer(p) != null;
            boolean isInPrepQueue = false;

            for (TournamentMatch m : tInst.currentMatches) {
                if (m.status == TournamentMatch.MatchStatus.PREPARING) {
                    if (p.method_5667().equals(m.p1) || p.method_5667().equals(m.p2)) {
                        isInPrepQueue = true;
                        break;
                    }
                }
            }

            if (!isInActiveArena && !isInPrepQueue) {
                tInst.bossBar.method_14088(p);
            } else {
                tInst.bossBar.method_14089(p);
            }
        }
    }

    // --- GAMEFLOW LOGIC ---

    public String startTournament(String tId) {
        TournamentInstance tInst = getTournament(tId);
        // Returns a message string on failure and null on success; only REGISTRATION tournaments
        // can start.
        if (tInst == null || tInst.status != Status.REGISTRATION) return TournamentLang.translateLegacy("tournament.manager.error.not_open");

        int size = tInst.participants.size();
        // testModeNoMinLimit skips the minimum, so even zero or one participant can start.
        if (size < tInst.profile.minParticipants && !tInst.profile.testModeNoMinLimit) {
            return TournamentLang.translateLegacy("tournament.manager.error.not_enough_players", tInst.profile.minParticipants);
        }

        // Any old matches are discarded; the status is set before pairing, so the next tick
        // already treats the tournament as running.
        tInst.status = Status.IN_PROGRESS;
        tInst.currentMatches.clear();

        // Generate matchups pairings
        List<UUID> participantUuids = new ArrayList<>(tInst.participants.keySet());
        // A random shuffle decides the seeds: participantUuids.get(n - 1) holds seed n.
        Collections.shuffle(participantUuids);

        List<String> participantNames = new ArrayList<>();
        for (UUID pId : participantUuids) {
            participantNames.add(tInst.participants.get(pId));
        }

        // Finds the smallest power of two that is at least the size and never below 2: 5 players
        // gives 8, 8 gives 8, and 0 or 1 gives 2.
        int bracketSize = 2;
        while (bracketSize < size) {
            bracketSize *= 2;
        }

        List<Integer> order = new ArrayList<>();
        order.add(1);
        order.add(2);

        // Each pass places seed s next to (2·length + 1 − s). For 8, [1,2] becomes [1,4,2,3] and
        // then [1,8,4,5,2,7,3,6], giving the pairs 1–8, 4–5, 2–7 and 3–6.
        for (int length = 2; length < bracketSize; length *= 2) {
            int doubled = length * 2;
            List<Integer> nextOrder = new ArrayList<>();
            for (int seed : order) {
                nextOrder.add(seed);
                nextOrder.add(doubled + 1 - seed);
            }
            order = nextOrder;
        }

        int matchNum = 1;
        for (int i = 0; i < order.size(); i += 2) {
            int seed1 = order.get(i);
            int seed2 = order.get(i + 1);

            // Seeds above the participant count are byes: with 5 players, seeds 6, 7 and 8 are
            // empty, so seeds 1, 2 and 3 get byes.
            UUID p1 = seed1 <= size ? participantUuids.get(seed1 - 1) : null;
            String p1Name = p1 != null ? tInst.participants.get(p1) : "BYE";
            UUID p2 = seed2 <= size ? participantUuids.get(seed2 - 1) : null;
            String p2Name = p2 != null ? tInst.participants.get(p2) : "BYE";

            // Ids have the form <tournamentId>_phase_1_<n>, with n counting 1, 2, … in pairing
            // order; later code reads the round number back from this form.
            String bId = tInst.profile.tournamentId + "_phase_1_" + matchNum;
            TournamentMatch m = new TournamentMatch(bId, p1, p1Name, p2, p2Name);
            // A match with one real player is finished at once with that player as winner;
            // advancement still waits for reportWinner.
            if (p2 == null && p1 != null) {
                m.status = TournamentMatch.MatchStatus.FINISHED;
                m.winner = p1;
            } else if (p1 == null && p2 != null) {
                m.status = TournamentMatch.MatchStatus.FINISHED;
                m.winner = p2;
            } else if (p1 == null && p2 == null) {
                // Both sides are empty only when there are no participants: size 0 gives
                // bracketSize 2 and seeds 1 and 2 both above 0. That match is finished with no
                // winner.
                m.status = TournamentMatch.MatchStatus.FINISHED;
            }
            tInst.currentMatches.add(m);
            matchNum++;
        }

        // Render image and announce launch
        byte[] imageBytes = BracketRenderer.render(tInst.profile.name, tInst.currentMatches);
        DiscordWebhook.send(tInst.profile, WebhookConfig.getInstance().msgTournamentStart,
                tInst.profile.name, String.valueOf(tInst.participants.size()), "", "", "", "", "", TournamentLang.translateFormat("tournament.manager.discord.bracket_link", WebhookConfig.getInstance().msgTournamentStart.imageUrl), imageBytes);

        saveState();
        return null;
    }

    /**
     * Any side other than "1" credits p2. Once every match in the list is finished, the winners
     * not already placed in a later match form the next round, or the single one left becomes
     * champion.
     */
    public void reportWinner(String bId, String side, MinecraftServer server) {
        logger.info("========================================");
        logger.info(TournamentLang.translateFormat("tournament.manager.log.debug_winner", bId, side));

        TournamentInstance tInst = findTournamentByBlockId(bId);
        TournamentMatch m = findMatchByBlockId(bId);
        if (tInst == null || m == null) {
            logger.error(TournamentLang.translateFormat("tournament.manager.log.debug_critical", bId));
            return;
        }

        // Commit outcome
        m.winner = side.equals("1") ? m.p1 : m.p2;
        m.status = TournamentMatch.MatchStatus.FINISHED;

        String winnerName = side.equals("1") ? m.p1Name : m.p2Name;
        String loserName = side.equals("1") ? m.p2Name : m.p1Name;

        // Build the webhook description for this result
        String description = "";
        // A final gives the final text. Otherwise, for "cup_phase_2_3" the part after "_phase_"
        // splits into ["2","3"] for round and match; ids without "_phase_" throw and fall back to
        // the generic text.
        if (m.blockId.contains("_final_")) description = TournamentLang.translateFormat("tournament.manager.discord.win_final", tInst.profile.name);
        else {
            try {
                String[] metaParts = m.blockId.split("_phase_")[1].split("_");
                description = TournamentLang.translateFormat("tournament.manager.discord.win_phase", tInst.profile.name, metaParts[0], metaParts[1]);
            } catch (Exception e) {
                description = TournamentLang.translateFormat("tournament.manager.discord.win_generic", tInst.profile.name);
            }
        }

        byte[] imageBytes = BracketRenderer.render(tInst.profile.name, tInst.currentMatches);
        DiscordWebhook.send(tInst.profile, WebhookConfig.getInstance().msgMatchWinner,
                tInst.profile.name, "", description, m.p1Name, m.p2Name, winnerName, loserName, "", imageBytes);

        // The next round is built only when every match in the whole list, including byes, is
        // FINISHED.
        boolean allFinished = true;
        for (TournamentMatch match : tInst.currentMatches) {
            if (match.status != TournamentMatch.MatchStatus.FINISHED) {
                allFinished = false;
                break;
            }
        }

        if (allFinished) {
            List<UUID> nextParticipants = new ArrayList<>();
            List<String> nextNames = new ArrayList<>();
            for (int i = 0; i < tInst.currentMatches.size(); i++) {
                TournamentMatch match = tInst.currentMatches.get(i);
                if (match.winner != null) {
                    boolean qualifies = true;
                    // A winner already placed as p1 or p2 in a later match has advanced before, so
                    // only the newest round's winners qualify. Round-one winners A and B who meet
                    // in round two are skipped, and only that match's winner moves on.
                    for (int j = i + 1; j < tInst.currentMatches.size(); j++) {
                        TournamentMatch next = tInst.currentMatches.get(j);
                        if (match.winner.equals(next.p1) || match.winner.equals(next.p2)) {
                            qualifies = false;
                            break;
                        }
                    }
                    if (qualifies) {
                        nextParticipants.add(match.winner);
                        // The name is taken from the side that matches the winner's UUID.
                        nextNames.add(match.winner.equals(match.p1) ? match.p1Name : match.p2Name);
                    }
                }
            }

            if (nextParticipants.size() >= 2) {
                int nextPhase = 2;
                try {
                    // The round number is the second token from the end of the last match's id
                    // plus one: "cup_phase_2_2" gives 3. A non-numeric token, as in "cup_final_1",
                    // leaves 2.
                    String[] lastParts = tInst.currentMatches.get(tInst.currentMatches.size() - 1).blockId.split("_");
                    nextPhase = Integer.parseInt(lastParts[lastParts.length - 2]) + 1;
                } catch (Exception ignored) {
                }

                int nextMatchNum = 1;
                // Winners are paired in list order: 1st with 2nd, 3rd with 4th. An odd one out
                // gets p2 null and the name "BYE", and that match stays WAITING like the others.
                for (int i = 0; i < nextParticipants.size(); i += 2) {
                    UUID p1 = nextParticipants.get(i);
                    String p1Name = nextNames.get(i);
                    UUID p2 = null;
                    String p2Name = "BYE";
                    if (i + 1 < nextParticipants.size()) {
                        p2 = nextParticipants.get(i + 1);
                        p2Name = nextNames.get(i + 1);
                    }
                    // Exactly two qualifiers make a single match named <tournamentId>_final_1;
                    // otherwise ids continue the phase numbering.
                    String nextId = nextParticipants.size() == 2 ? tInst.profile.tournamentId + "_final_1" : tInst.profile.tournamentId + "_phase_" + nextPhase + "_" + nextMatchNum;
                    tInst.currentMatches.add(new TournamentMatch(nextId, p1, p1Name, p2, p2Name));
                    nextMatchNum++;
                }
            } else if (nextParticipants.size() == 1) {
                // A single qualifier ends the tournament; zero qualifiers, as after an empty
                // bracket, leaves everything as it is.
                tInst.status = Status.FINISHED;
                tInst.bossBar.method_14094();

                // Set on the in-memory profile only; saveState does not write it, and
                // broadcastState sends it as "lastchamp".
                tInst.profile.lastChampion = nextNames.get(0);
                DiscordWebhook.send(tInst.profile, WebhookConfig.getInstance().msgTournamentWinner, tInst.profile.name, "", "", "", "", nextNames.get(0), "", "");
            }
        }

        // Both broadcasts and the save run on every outcome, whether or not a new round or
        // champion resulted.
        broadcastBracket(server);
        broadcastState(server);
        saveState();
    }

    // --- WATCHDOGS & ADMIN HELPERS ---

    public String addBot(String botDisplayName, MinecraftServer server, String tId) {
        TournamentInstance tInst = getTournament(tId);
        // Same convention as startTournament: a message on failure, null on success.
        if (tInst == null || tInst.status != Status.REGISTRATION) return TournamentLang.translateLegacy("tournament.manager.error.closed_registration");

        if (tInst.participants.size() >= tInst.profile.maxParticipants) return TournamentLang.translateLegacy("tournament.manager.error.full");

        // Bots get a fresh random UUID, so they never match an online player; the display name is
        // prefixed "[BOT] ".
        UUID botId = UUID.randomUUID();
        tInst.participants.put(botId, "[BOT] " + botDisplayName);
        broadcastState(server);
        saveState();
        return null;
    }

    public void clearRegistrations(MinecraftServer server, String tId) {
        TournamentInstance tInst = getTournament(tId);
        // Registrations can be cleared only before the tournament starts.
        if (tInst == null || (tInst.status != Status.REGISTRATION && tInst.status != Status.UPCOMING)) return;

        tInst.participants.clear();
        broadcastState(server);
        saveState();
    }

    /**
     * Re-sends the start webhook, with a newly rendered bracket image, for every tournament that
     * is running or finished.
     */
    public void sendStartWebhooks() {
        for (TournamentInstance tInst : tournaments.values()) {
            if (tInst.status == Status.IN_PROGRESS || tInst.status == Status.FINISHED) {
                byte[] imageBytes = BracketRenderer.render(tInst.profile.name, tInst.currentMatches);
                DiscordWebhook.send(tInst.profile, WebhookConfig.getInstance().msgTournamentStart, tInst.profile.name, String.valueOf(tInst.participants.size()), "", "", "", "", "", TournamentLang.translateFormat("tournament.manager.discord.bracket_link", WebhookConfig.getInstance().msgTournamentStart.imageUrl), imageBytes);
            }
        }
    }

    /** Whether an arena session is a tournament match's battle. */
    public boolean isTournamentSession(UUID sessionId) {
        // sessionId must not be null, because equals is called on it; every match of every
        // tournament is checked.
        return tournaments.values().stream().anyMatch(t -> t.currentMatches.stream().anyMatch(m -> sessionId.equals(m.arenaSessionId)));
    }

    public void onArenaBattleEnded(UUID sessionId, class_3222 winnerPlayer) {
        for (TournamentInstance tInst : tournaments.values()) {
            for (TournamentMatch m : tInst.currentMatches) {
                // Only a PLAYING match is resolved. A winner who is not p1 is reported as side
                // "2", and the search stops after the first match with this session.
                if (sessionId.equals(m.arenaSessionId) && m.status == TournamentMatch.MatchStatus.PLAYING) {
                    String side = winnerPlayer.method_5667().equals(m.p1) ? "1" : "2";
                    reportWinner(m.blockId, side, winnerPlayer.method_5682());
                    return;
                }
            }
        }
    }

    /**
     * Reopens from any status: matches are cleared and the bar gets method_14094, but existing
     * participants are kept.
     */
    public void openRegistration(MinecraftServer server, String tId) {
        TournamentInstance inst = getTournament(tId);
        if (inst != null) {
            inst.status = Status.REGISTRATION;
            inst.currentMatches.clear();
            inst.bossBar.method_14094();
            broadcastBracket(server);
            broadcastState(server);
            saveState();
        }
    }
}
