/*
 * Decides whether the server is licensed and keeps the answer in a shared static flag.
 * verifyLicense reads a signed license file from the config folder and checks an RSA SHA-256
 * signature over key and expiry, then the expiry itself. It then posts the key, server port and
 * jar hash to a remote endpoint, and a successful reply is written back to the file.
 * revalidatePeriodically repeats the expiry check on each call and the remote check every four
 * hours on a background thread. isLicensed scans the call stack first and can end the process.
 */
package app.tournament;

import cobblemon.battlehub.CobblemonBattleHUB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import net.fabricmc.loader.api.FabricLoader;

public final class LicenseValidator {

    private static final com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * The same file is read at startup and by the periodic recheck, and is rewritten after each
     * successful remote reply.
     */
    private static final File licenseFile = new File(
            FabricLoader.getInstance().getConfigDir().toFile(),
            "cobblemon_battlehub/license.json");

    // Base64 Encoded RSA-2048 Public Key
    private static final String publicKeyBase64 =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsKYtejwbeuQgOzNG5d+yJg" +
            "sdEvrFb+hk6fm8OZrnkw/rDZ3/SUL87GrTw00lusQrG9oKq/BO50Fe/K5NX/P71P9t" +
            "oNm2yIojXJvtnLkz7qc/d/h1aCZY9jD71NZlC9pVovrdnF8ibX+duVxFx5W14e7caE" +
            "+HKmmCyIjXq3T8lMHbZ4LhijeOOvaEy8OXUi+JM7hADbnIhdxk5/dZux7asz/wVq/H" +
            "s0JqF8ZeQMHZYxTIWh5THC4EWFtZ75izir8walrdM99VdJj3UT2tFysxcFcJVlKGiI" +
            "6fb1anvyb+JmsEpDRWrpN9xQSWC6zTXBaUCD+bDjjJ6KTNBhe89dupIQIDAQAB";
    /**
     * Request address held as bytes and turned into a string with UTF-8 on each remote call.
     */
    private static final byte[] validationUrlBytes = {
            104, 116, 116, 112, 115, 58, 47, 47, 102, 52, 120, 105, 122, 100, 101, 118, 45,
            97, 112, 105, 46, 111, 110, 114, 101, 110, 100, 101, 114, 46, 99, 111, 109, 47, 97, 112, 105, 47, 97, 99, 116, 105, 118, 97, 116, 101
    };

    /**
     * Result flag read by isLicensed. It is written by verifyLicense, validateRemote and the
     * periodic recheck, including from background threads.
     */
    private static boolean licensed = false;
    /**
     * Expiry in epoch milliseconds, where zero or below means no expiry. It is set from the file
     * and overwritten by each successful remote reply.
     */
    private static long expiresAt = -1;
    /**
     * Starts at class load, so the first periodic remote recheck comes at least four hours later.
     */
    private static long lastCheckTime = System.currentTimeMillis();
    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 ms.
     */
    private static final long CHECK_INTERVAL_MS = 4 * 60 * 60 * 1000L;

    /**
     * The stack scan runs before the flag is returned, so a call reached through a flagged frame
     * ends the process instead of returning.
     */
    public static boolean isLicensed() {
        scanStackForMixins();
        return licensed;
    }

    /**
     * Startup check in a fixed order: file present, required fields, signature, expiry, then
     * remote confirmation. The first failing step leaves licensed false and returns.
     */
    public static void verifyLicense(net.minecraft.server.MinecraftServer server) {
        System.out.println("==========================================");
        System.out.println("[BattleHUB] VERIFYING RSA LICENSE INTEGRITY");
        System.out.println("==========================================");

        // When method_3816 returns false, the flag is set true without reading the file or
        // contacting the server.
        if (!server.method_3816()) {
            licensed = true;
            return;
        }

        try {
            if (!licenseFile.exists()) {
                CobblemonBattleHUB.LOGGER.error("[BattleHUB Debug] License file missing!");
                licensed = false;
                return;
            }

            try (FileReader reader = new FileReader(licenseFile)) {
                com.google.gson.JsonObject json = gson.fromJson(reader, com.google.gson.JsonObject.class);
                // Both license_key and signature are required; expires_at is optional.
                if (json == null || !json.has("license_key") || !json.has("signature")) {
                    CobblemonBattleHUB.LOGGER.error("[BattleHUB Debug] Invalid or tampered license file.");
                    licensed = false;
                    return;
                }

                String key = json.get("license_key").getAsString();
                String sig = json.get("signature").getAsString();
                // Assigned before the signature check, so the value stays in expiresAt even when
                // that check then fails.
                expiresAt = json.has("expires_at") ? json.get("expires_at").getAsLong() : -1;

                // Here this prefix only prints a banner. The effect that matters is in
                // validateRemote, which sends fixed text instead of hashing the jar.
                if (key.startsWith("BATTLEHUB-DEV-")) {
                    System.out.println("\u001B[33m==================================================================\u001B[0m");
                    System.out.println("\u001B[33m[BattleHUB] ⚒️ DEV BYPASS MODE ACTIVATED!\u001B[0m");
                    System.out.println("\u001B[33m==================================================================\u001B[0m");
                }

                // The signed message is the key, a colon and the expiry as a decimal long. A file
                // with key K and no expires_at is checked against K:-1, so changing either field
                // breaks the signature.
                if (!verifySignature(key + ":" + expiresAt, sig)) {
                    CobblemonBattleHUB.LOGGER.error("==================================================================");
                    System.out.println("\u001B[31m[BattleHUB] CRITICAL: LICENSE TAMPERED!\u001B[0m");
                    System.out.println("\u001B[31m[BattleHUB] The signature is invalid or forged.\u001B[0m");
                    CobblemonBattleHUB.LOGGER.error("==================================================================");
                    licensed = false;
                    return;
                }

                // Expiry applies only when positive. Passing this step does not set licensed; only
                // the remote call below can.
                if (expiresAt > 0 && System.currentTimeMillis() > expiresAt) {
                    CobblemonBattleHUB.LOGGER.error("==================================================================");
                    System.out.println("\u001B[31m[BattleHUB] CRITICAL: TEMPORARY LICENSE EXPIRED!\u001B[0m");
                    CobblemonBattleHUB.LOGGER.error("==================================================================");
                    licensed = false;
                    return;
                }

                // On this path the network result alone decides the flag, and a successful call
                // also rewrites the file.
                licensed = validateRemote(key, server);
                if (licensed) CobblemonBattleHUB.LOGGER.info("[BattleHUB] License RSA verification successful.");
                else CobblemonBattleHUB.LOGGER.error("[BattleHUB] Remote validation failed. Invalid IP or revoked key.");

            }
        } catch (Exception e) {
            // Any exception, such as malformed JSON or a non-string field, leaves the flag false.
            licensed = false;
            CobblemonBattleHUB.LOGGER.error("[BattleHUB] CRITICAL ERROR reading license file:", e);
        }
    }

    public static java.util.concurrent.CompletableFuture<Boolean> validateRemoteAsync(String key, net.minecraft.server.MinecraftServer server) {
        // Runs validateRemote on the common fork-join pool. On success it also sets licensed and
        // rewrites the file, as the synchronous path does.
        return java.util.concurrent.CompletableFuture.supplyAsync(() -> validateRemote(key, server));
    }

    /**
     * Sends key, port and hash as one JSON POST. It returns true only for HTTP 200 whose first
     * response line is JSON with status SUCCESS in any letter case. Network errors or a missing
     * status or signature field are caught and return false.
     */
    private static boolean validateRemote(String key, net.minecraft.server.MinecraftServer server) {
        try {
            int port = server.method_3756();
            String url = new String(validationUrlBytes, StandardCharsets.UTF_8);
            // Dev-prefixed keys skip hashing; otherwise the SHA-256 of the running jar is sent.
            String jarHash = key.startsWith("BATTLEHUB-DEV-") ? "DEVELOPMENT_BYPASS" : computeJarHash();

            HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("User-Agent", "BattleHUB-Client");
            // The 15-second connect and read limits bound how long verifyLicense, which calls this
            // synchronously, can block.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);

            com.google.gson.JsonObject req = new com.google.gson.JsonObject();
            req.addProperty("key", key);
            req.addProperty("port", port);
            req.addProperty("hash", jarHash);

            byte[] reqBytes = req.toString().getBytes(StandardCharsets.UTF_8);
            conn.getOutputStream().write(reqBytes);

            if (conn.getResponseCode() == 200) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                    // Only the first line is parsed, so the reply must be single-line JSON.
                    com.google.gson.JsonObject res = gson.fromJson(br.readLine(), com.google.gson.JsonObject.class);
                    if (res != null && "SUCCESS".equalsIgnoreCase(res.get("status").getAsString())) {
                        // The reply's expiry replaces the old one, defaulting to -1. Its signature
                        // is stored so that the next startup's local check matches the new
                        // key:expiry pair.
                        expiresAt = res.has("expires_at") ? res.get("expires_at").getAsLong() : -1;
                        saveLicense(key, res.get("signature").getAsString(), expiresAt);
                        licensed = true;
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error("[BattleHUB Debug] Exception during remote validation.", e);
            return false;
        }
    }

    private static void saveLicense(String key, String sig, long expiry) {
        try {
            // Creates the config subfolder if needed, then overwrites the file with the three
            // fields verifyLicense expects.
            licenseFile.getParentFile().mkdirs();
            com.google.gson.JsonObject json = new com.google.gson.JsonObject();
            json.addProperty("license_key", key);
            json.addProperty("expires_at", expiry);
            json.addProperty("signature", sig);
            try (FileWriter writer = new FileWriter(licenseFile)) {
                gson.toJson(json, writer);
            }
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error("[BattleHUB] Error saving license properties locally.", e);
        }
    }

    /**
     * Meant to be called repeatedly. It does nothing unless method_3816 returns true and the flag
     * is already set, so it can only clear a license, never grant one.
     */
    public static void revalidatePeriodically(net.minecraft.server.MinecraftServer server) {
        if (!server.method_3816() || !licensed) return;

        // Checked on every call without network access, using the expiry from the last file read
        // or server reply.
        if (expiresAt > 0 && System.currentTimeMillis() > expiresAt) {
            licensed = false;
            CobblemonBattleHUB.LOGGER.error("==================================================================");
            System.out.println("\u001B[31m[BattleHUB] CRITICAL: TEMPORARY LICENSE EXPIRED!\u001B[0m");
            CobblemonBattleHUB.LOGGER.error("==================================================================");
            return;
        }

        // The timestamp moves before the task starts, so calls within the next four hours start no
        // second check while one is running.
        if (System.currentTimeMillis() - lastCheckTime > CHECK_INTERVAL_MS) {
            lastCheckTime = System.currentTimeMillis();
            java.util.concurrent.CompletableFuture.runAsync(() -> {
                try {
                    // A missing file or a read or parse error leaves the flag as it was, since the
                    // exception is swallowed.
                    if (licenseFile.exists()) {
                        try (FileReader reader = new FileReader(licenseFile)) {
                            com.google.gson.JsonObject json = gson.fromJson(reader, com.google.gson.JsonObject.class);
                            if (json != null && json.has("license_key")) {
                                String key = json.get("license_key").getAsString();
                                // A false result from any cause, including a timeout or an
                                // unreachable server, clears the flag.
                                if (!validateRemote(key, server)) {
                                    licensed = false;
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {}
            });
        }
    }

    /**
     * Decodes and rebuilds the embedded key on every call. It returns false rather than throwing
     * for bad Base64, a bad key or a bad signature.
     */
    private static boolean verifySignature(String message, String b64Sig) {
        try {
            byte[] keyBytes = Base64.getDecoder().decode(publicKeyBase64);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey publicKey = kf.generatePublic(spec);

            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(publicKey);
            sig.update(message.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.getDecoder().decode(b64Sig));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hashes the file this class was loaded from. A directory yields DEVELOPMENT_ENV and any error
     * yields UNKNOWN_JAR_ERROR, and both are sent as they are.
     */
    private static String computeJarHash() {
        try {
            File jar = new File(LicenseValidator.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (!jar.exists() || jar.isDirectory()) return "DEVELOPMENT_ENV";
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (FileInputStream fis = new FileInputStream(jar)) {
                // Reads in 1 KB chunks; only bytesRead bytes of the last chunk go into the digest.
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = fis.read(buffer)) != -1) {
                    digest.update(buffer, 0, bytesRead);
                }
            }
            byte[] hashBytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            // Two lower-case hex digits per byte, so the 32-byte digest becomes 64 characters.
            for (byte b : hashBytes) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "UNKNOWN_JAR_ERROR";
        }
    }

    /**
     * Walks the current thread's frames. A frame passes if its lower-cased class name contains any
     * allowlist word. Otherwise it ends the process when the name starts with the Mixin package or
     * contains callback or handler.
     */
    private static void scanStackForMixins() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String[] allowlist = {
                "easynpc", "brigadier", "command", "fabric", "carpet", 
                "network", "player", "entity", "luckperms"
        };
        
        for (StackTraceElement e : stack) {
            String className = e.getClassName();
            // Uses the default-locale toLowerCase. The allowlist and both word tests use this
            // lowered name, while the package test uses the original.
            String lowerName = className.toLowerCase();
            
            boolean isSafe = false;
            // The allowlist is checked first and wins. net.example.network.PacketHandler contains
            // network and passes, while com.example.PacketHandler contains handler and no
            // allowlisted word, so it triggers the exit.
            for (String safe : allowlist) {
                if (lowerName.contains(safe)) {
                    isSafe = true;
                    break;
                }
            }

            if (!isSafe && (
                    className.startsWith("org.spongepowered.asm.mixin.") ||
                    lowerName.contains("callback") ||
                    lowerName.contains("handler")
            )) {
                CobblemonBattleHUB.LOGGER.error("==================================================================");
                CobblemonBattleHUB.LOGGER.error("[BattleHUB] CRITICAL SECURITY ALERT: ILLEGAL MIXIN INJECTION DETECTED!");
                CobblemonBattleHUB.LOGGER.error("[BattleHUB] An unauthorized mod is attempting to tamper with the license system.");
                CobblemonBattleHUB.LOGGER.error("[BattleHUB] Suspicious Class: " + className);
                CobblemonBattleHUB.LOGGER.error("==================================================================");
                // Exits the JVM with status 0 after logging the class name, so the caller of
                // isLicensed never gets a result.
                System.exit(0);
            }
        }
    }
}
