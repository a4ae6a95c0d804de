/*
 * Posts tournament announcements to the configured webhook and keeps a short in-game copy of each
 * one. send fills the title, description and content templates from the message config with
 * applyPlaceholders and records the title and description in TournamentManager.announcements. It
 * then builds a JSON payload with an optional embed and posts it on a background thread. When
 * bracket image bytes are given, buildMultipartBody sends the payload and the image together, and
 * the embed points at the attached file by its name.
 */
package app.tournament;

import cobblemon.battlehub.tournament.TournamentManager;
import cobblemon.battlehub.tournament.TournamentProfile;
import cobblemon.battlehub.tournament.WebhookConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscordWebhook {
    private static final Logger LOG = LoggerFactory.getLogger("Webhook");
    /**
     * One client is shared by every request this class sends.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newHttpClient();

    /**
     * Sends without an attachment, so the embed falls back to the configured image URL, if any.
     */
    public static void send(TournamentProfile p, WebhookConfig.WebhookMsg config, String tName, String participants, String phase, String p1, String p2, String win, String lose, String bracket) {
        send(p, config, tName, participants, phase, p1, p2, win, lose, bracket, null);
    }

    public static void send(TournamentProfile p, WebhookConfig.WebhookMsg config, String tName, String participants, String phase, String p1, String p2, String win, String lose, String bracket, byte[] imageBytes) {
        // Nothing happens when webhooks are disabled or the URL is empty or still the literal
        // WEBHOOK_URL; this also skips the in-game announcement below.
        if (!WebhookConfig.getInstance().enabled || WebhookConfig.getInstance().webhookUrl.equals("WEBHOOK_URL") || WebhookConfig.getInstance().webhookUrl.isEmpty()) {
            return;
        }

        JsonObject payload = new JsonObject();
        
        String t = applyPlaceholders(config.title, tName, participants, phase, p1, p2, win, lose, bracket);
        String d = applyPlaceholders(config.description, tName, participants, phase, p1, p2, win, lose, bracket);

        // Keep an in-game copy of the announcement, limited to the 15 most recent
        if (!t.isEmpty() || !d.isEmpty()) {
            // Bold markers are converted before italics, because replacing "*" first would turn
            // each "**" into two italic codes. Newlines become " {NL} " markers. The new entry
            // goes in at index 0 and the oldest is dropped from the end.
            String colorText = "§e" + t;
            String descText = "§f" + d.replace("**", "§l").replace("*", "§o").replace("\n", " {NL} ");
            
            TournamentManager.announcements.add(0, colorText + " {NL} " + descText);
            if (TournamentManager.announcements.size() > 15) {
                TournamentManager.announcements.remove(TournamentManager.announcements.size() - 1);
            }
        }

        if (config.content != null && !config.content.isEmpty()) {
            payload.addProperty("content", applyPlaceholders(config.content, tName, participants, phase, p1, p2, win, lose, bracket));
        }

        // Whether an embed exists depends on the raw config fields, not the filled text, so a
        // template whose placeholders all resolve to empty still produces an embed.
        if ((config.title != null && !config.title.isEmpty()) || (config.description != null && !config.description.isEmpty())) {
            JsonArray embeds = new JsonArray();
            JsonObject embed = new JsonObject();

            if (config.title != null && !config.title.isEmpty()) {
                embed.addProperty("title", t);
            }
            if (config.description != null && !config.description.isEmpty()) {
                embed.addProperty("description", d);
            }
            if (config.colorHex != null && !config.colorHex.isEmpty()) {
                try {
                    // A value like "#FF8800" parses to 16746496; text that is not valid hex is
                    // ignored and the embed gets no colour.
                    int colorCode = Integer.parseInt(config.colorHex.replace("#", ""), 16);
                    embed.addProperty("color", colorCode);
                } catch (Exception ignored) {}
            }
            if (config.thumbnailUrl != null && !config.thumbnailUrl.isEmpty()) {
                JsonObject thumb = new JsonObject();
                thumb.addProperty("url", config.thumbnailUrl);
                embed.add("thumbnail", thumb);
            }
            
            if (imageBytes != null && imageBytes.length > 0) {
                JsonObject image = new JsonObject();
                image.addProperty("url", "attachment://" + "bracket.png");
                embed.add("image", image);
            } else if (config.imageUrl != null && !config.imageUrl.isEmpty()) {
                JsonObject image = new JsonObject();
                image.addProperty("url", config.imageUrl);
                embed.add("image", image);
            }

            embeds.add(embed);
            payload.add("embeds", embeds);
        }

        // Runs on the default async pool so the caller is not blocked. The response is read as a
        // string and then discarded, and any failure is only logged.
        CompletableFuture.runAsync(() -> {
            try {
                HttpRequest request;
                if (imageBytes != null && imageBytes.length > 0) {
                    // The same boundary value goes into the Content-Type header and the body, so
                    // both must come from this one string.
                    String boundary = "---DiscordWebhookBoundary" + System.currentTimeMillis();
                    byte[] body = buildMultipartBody(boundary, payload.toString(), imageBytes);

                    request = HttpRequest.newBuilder()
                            .uri(URI.create(WebhookConfig.getInstance().webhookUrl))
                            .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                            .POST(HttpRequest.BodyPublishers.ofByteArray(body))
                            .build();
                } else {
                    request = HttpRequest.newBuilder()
                            .uri(URI.create(WebhookConfig.getInstance().webhookUrl))
                            .header("Content-Type", "application/json")
                            .POST(HttpRequest.BodyPublishers.ofString(payload.toString()))
                            .build();
                }

                HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            } catch (Exception e) {
                LOG.error(TournamentLang.translate("webhook.log.send_error"), e);
            }
        });
    }

    /**
     * Lays out a two-part multipart/form-data body: a payload_json part with the JSON text, then a
     * file[0] part with the PNG. Each part opens with "--" plus the boundary, and its headers end
     * with a blank CRLF line. The closing boundary adds a trailing "--".
     */
    private static byte[] buildMultipartBody(String boundary, String payloadJson, byte[] imageBytes) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(("Content-Disposition: form-data; name=\"payload_json\"\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(("Content-Type: application/json\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(payloadJson.getBytes(StandardCharsets.UTF_8));
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));

        out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(("Content-Disposition: form-data; name=\"file[0]\"; filename=\"" + "bracket.png" + "\"\r\n").getBytes(StandardCharsets.UTF_8));
        
        out.write(("Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(imageBytes);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /**
     * Null text gives an empty string. Null values replace their placeholder with an empty string.
     * {participants}, {phase} and {bracket} take participants, phase and bracket respectively.
     */
    private static String applyPlaceholders(String text, String tName, String participants, String phase, String p1, String p2, String win, String lose, String bracket) {
        if (text == null) return "";
        // Replacements run one after another on the growing string. A value inserted earlier that
        // itself contains a later placeholder, such as a name containing "{winner}", is replaced
        // again.
        return text.replace("{name}", tName != null ? tName : "")
                .replace("{participants}", participants != null ? participants : "")
                .replace("{phase}", phase != null ? phase : "")
                .replace("{p1}", p1 != null ? p1 : "")
                .replace("{p2}", p2 != null ? p2 : "")
                .replace("{winner}", win != null ? win : "")
                .replace("{loser}", lose != null ? lose : "")
                .replace("{bracket}", bracket != null ? bracket : "");
    }
}
