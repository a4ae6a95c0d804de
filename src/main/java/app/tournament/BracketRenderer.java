/*
 * Draws a single-elimination bracket as a PNG image from a list of tournament matches and returns
 * the encoded bytes. render first counts the first-round matches to size the grid and the number
 * of columns. It then places every match into a phase/index map, using the two parsePhase
 * overloads and parseIndex on the match's block id. Finally it draws one column per phase with
 * connectors, boxes, names and round tags. Positions with no match still get an empty box, and
 * empty names in later rounds are taken from the winners of the two feeding matches.
 */
package app.tournament;

import cobblemon.battlehub.tournament.TournamentMatch;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BracketRenderer {

    private static final Logger LOG = LoggerFactory.getLogger("BracketGenerator");

    /**
     * Layout sizes in pixels; the vertical gap between first-round boxes is a fixed 35 written
     * inline below, so one row step is MATCH_HEIGHT + 35 = 85.
     */
    private static final int MATCH_WIDTH = 150;
    private static final int MATCH_HEIGHT = 50;
    private static final int COLUMN_GAP = 60;
    private static final int MARGIN_X = 50;
    private static final int MARGIN_Y = 80;

    private BracketRenderer() {
    }

    /**
     * Returns an empty array when there are no matches or when PNG encoding fails, so callers must
     * check the length before using the result.
     */
    public static byte[] render(String tournamentName, List<TournamentMatch> activeMatches) {
        if (activeMatches == null || activeMatches.isEmpty()) {
            return new byte[0];
        }

        // Finals get -1 from the one-argument parsePhase, so they are never counted here, while
        // ids without a readable phase count as phase 1. With no first-round match found, the grid
        // is still sized for one.
        int maxFirstRoundMatches = 0;
        for (TournamentMatch match : activeMatches) {
            if (parsePhase(match.blockId) == 1) {
                maxFirstRoundMatches++;
            }
        }
        if (maxFirstRoundMatches == 0) {
            maxFirstRoundMatches = 1;
        }

        // Each round halves the number of matches, rounding up as an odd winner meets a BYE, until a
        // single final remains
        int totalPhases = 1;
        // With a single first-round match the loop never runs and the only column is the final.
        int tempMax = maxFirstRoundMatches;
        while (tempMax > 1) {
            tempMax = (tempMax + 1) / 2;
            totalPhases++;
        }

        // Keys are "phase_index", and passing totalPhases puts the final in the last column. Two
        // matches that parse to the same key keep only the later one in the list.
        Map<String, TournamentMatch> matchGrid = new HashMap<>();
        for (TournamentMatch match : activeMatches) {
            int phase = parsePhase(match.blockId, totalPhases);
            int index = parseIndex(match.blockId);
            matchGrid.put(phase + "_" + index, match);
        }

        // With totalPhases 4 the width is 100 + 600 + 180 = 880. Five first-round matches give a
        // height of 160 + 250 + 140 = 550; small brackets are raised to 400, so one match gives
        // 400 rather than 210.
        int imageWidth = MARGIN_X * 2 + (totalPhases * MATCH_WIDTH) + ((totalPhases - 1) * COLUMN_GAP);
        int imageHeight = Math.max(MARGIN_Y * 2 + maxFirstRoundMatches * MATCH_HEIGHT + (maxFirstRoundMatches - 1) * 35, 400);

        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // The ARGB image starts fully transparent, so this fill is what makes the background
        // opaque.
        g2.setColor(new Color(10, 14, 22));
        g2.fillRect(0, 0, imageWidth, imageHeight);

        g2.setFont(new Font("Segoe UI", Font.BOLD, 24));
        g2.setColor(new Color(255, 215, 0));
        // Locale.ROOT keeps the upper-casing independent of the default locale's casing rules.
        g2.drawString(tournamentName.toUpperCase(Locale.ROOT), MARGIN_X, 45);

        g2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        g2.setColor(new Color(110, 125, 150));
        g2.drawString("", MARGIN_X, 65);

        for (int phase = 1; phase <= totalPhases; phase++) {
            // A count that is not a power of two is rounded up each phase, as the next round pairs
            // an odd winner with a BYE. Five first-round matches give columns of 5, 3, 2 and 1.
            int matchesInPhase = (maxFirstRoundMatches + (1 << (phase - 1)) - 1) / (1 << (phase - 1));
            if (matchesInPhase < 1) {
                matchesInPhase = 1;
            }

            // Columns are 210 pixels apart, so phase 3 starts at x = 50 + 2 * 210 = 470.
            int startX = MARGIN_X + (phase - 1) * (MATCH_WIDTH + COLUMN_GAP);

            for (int matchIndex = 0; matchIndex < matchesInPhase; matchIndex++) {
                // Centre each box vertically between the two boxes that feed into it
                int stepSize = 1 << (phase - 1);
                // For phase 2 (stepSize 2) and matchIndex 1 this gives 80 + (5 * 85) / 2 = 292,
                // midway between the phase-1 boxes at 250 and 335 that feed it.
                int startY = MARGIN_Y + (((matchIndex * 2 * stepSize) + (stepSize - 1)) * (MATCH_HEIGHT + 35)) / 2;

                TournamentMatch match = matchGrid.get(phase + "_" + matchIndex);

                if (phase < totalPhases) {
                    int nextStepSize = 1 << phase;
                    // matchIndex / 2 picks the box this match advances to, so indices 2 and 3 both
                    // lead to box 1 of the next column, placed with the same centring formula and
                    // the next step size.
                    int nextStartY = MARGIN_Y + (((matchIndex / 2 * 2 * nextStepSize) + (nextStepSize - 1)) * (MATCH_HEIGHT + 35)) / 2;

                    int outX = startX + MATCH_WIDTH;
                    int midX = outX + COLUMN_GAP / 2;
                    int nextInX = outX + COLUMN_GAP;

                    // Each connector is an elbow: right from the box middle to midX, down or up to
                    // the target's middle, then right into the next column. It turns translucent
                    // cyan once this match has a winner.
                    g2.setStroke(new BasicStroke(2f));
                    if (match != null && match.winner != null) {
                        g2.setColor(new Color(0, 200, 255, 180));
                    } else {
                        g2.setColor(new Color(40, 48, 68));
                    }

                    g2.drawLine(outX, startY + MATCH_HEIGHT / 2, midX, startY + MATCH_HEIGHT / 2);
                    g2.drawLine(midX, startY + MATCH_HEIGHT / 2, midX, nextStartY + MATCH_HEIGHT / 2);
                    g2.drawLine(midX, nextStartY + MATCH_HEIGHT / 2, nextInX, nextStartY + MATCH_HEIGHT / 2);
                }

                int radius = 8;
                // A missing match still gets a dimmed box so the bracket shape stays complete.
                if (match == null) {
                    g2.setColor(new Color(18, 23, 35, 150));
                    g2.fillRoundRect(startX, startY, MATCH_WIDTH, MATCH_HEIGHT, radius, radius);
                    g2.setColor(new Color(35, 43, 60));
                    g2.drawRoundRect(startX, startY, MATCH_WIDTH, MATCH_HEIGHT, radius, radius);
                } else {
                    g2.setColor(new Color(20, 26, 40));
                    g2.fillRoundRect(startX, startY, MATCH_WIDTH, MATCH_HEIGHT, radius, radius);

                    // Matches being played or prepared get a brighter, thicker outline; every
                    // other status gets the plain one.
                    if (match.status == TournamentMatch.MatchStatus.PLAYING || match.status == TournamentMatch.MatchStatus.PREPARING) {
                        g2.setColor(new Color(0, 255, 220));
                        g2.setStroke(new BasicStroke(1.5f));
                    } else {
                        g2.setColor(new Color(55, 68, 94));
                        g2.setStroke(new BasicStroke(1f));
                    }
                    g2.drawRoundRect(startX, startY, MATCH_WIDTH, MATCH_HEIGHT, radius, radius);
                }

                g2.setColor(new Color(32, 41, 60));
                // Divides the box into the two name rows drawn at startY + 20 and startY + 40.
                g2.drawLine(startX + 1, startY + MATCH_HEIGHT / 2, startX + MATCH_WIDTH - 1, startY + MATCH_HEIGHT / 2);

                g2.setFont(new Font("Segoe UI", Font.PLAIN, 11));

                String player1Name = match != null && match.p1Name != null ? match.p1Name : "";
                String player2Name = match != null && match.p2Name != null ? match.p2Name : "";

                // Fill missing names from the winners of the previous round's matches
                if (phase > 1) {
                    // The feeders of box i are boxes 2i and 2i+1 of the previous column, the
                    // inverse of the matchIndex / 2 used for connectors. A name is filled only
                    // when it is empty or "-" and the feeder has a winner; a winner not equal to
                    // p1 is taken as p2.
                    TournamentMatch feeder1 = matchGrid.get((phase - 1) + "_" + (matchIndex * 2));
                    TournamentMatch feeder2 = matchGrid.get((phase - 1) + "_" + (matchIndex * 2 + 1));

                    if ((player1Name.isEmpty() || player1Name.equals("-")) && feeder1 != null && feeder1.winner != null) {
                        player1Name = feeder1.winner.equals(feeder1.p1) ? feeder1.p1Name : feeder1.p2Name;
                        if (player1Name == null) {
                            player1Name = "";
                        }
                    }
                    if ((player2Name.isEmpty() || player2Name.equals("-")) && feeder2 != null && feeder2.winner != null) {
                        player2Name = feeder2.winner.equals(feeder2.p1) ? feeder2.p1Name : feeder2.p2Name;
                        if (player2Name == null) {
                            player2Name = "";
                        }
                    }
                }

                // Green marks the winner, grey the loser, and white an undecided or missing match.
                // The colour follows this match's own result, not the name borrowed from a feeder.
                if (match != null && match.winner != null && match.winner.equals(match.p1)) {
                    g2.setColor(new Color(100, 255, 150));
                } else if (match != null && match.winner != null) {
                    g2.setColor(new Color(100, 115, 140));
                } else {
                    g2.setColor(Color.WHITE);
                }
                g2.drawString(truncateName(player1Name), startX + 10, startY + 20);

                if (match != null && match.winner != null && match.winner.equals(match.p2)) {
                    g2.setColor(new Color(100, 255, 150));
                } else if (match != null && match.winner != null) {
                    g2.setColor(new Color(100, 115, 140));
                } else {
                    g2.setColor(Color.WHITE);
                }
                g2.drawString(truncateName(player2Name), startX + 10, startY + 40);

                g2.setFont(new Font("Segoe UI", Font.BOLD, 8));
                g2.setColor(new Color(80, 95, 120));
                // The tag sits in the top-right corner of the box; only the last column is
                // labelled FINAL.
                String phaseTag = phase == totalPhases ? "FINAL" : "ROUND " + phase;
                g2.drawString(phaseTag, startX + MATCH_WIDTH - 48, startY + 11);
            }
        }

        // Releases the graphics context before encoding; the pixels already drawn stay in the
        // image.
        g2.dispose();

        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            ImageIO.write(image, "png", outputStream);
            return outputStream.toByteArray();
        } catch (Exception e) {
            LOG.error("Failed to compile beautiful bracket footprint", e);
            return new byte[0];
        }
    }

    /**
     * Used only for counting first-round matches, which is why finals return -1. The phase is the
     * text between "_phase_" and the next "_"; an id without "_phase_" fails inside the try and
     * falls back to 1.
     */
    private static int parsePhase(String blockId) {
        if (blockId.contains("_final_")) {
            return -1;
        }
        try {
            return Integer.parseInt(blockId.split("_phase_")[1].split("_")[0]);
        } catch (Exception ignored) {
            return 1;
        }
    }

    /**
     * Parses the same way as the one-argument overload, except that finals go to the maxPhases
     * column so they line up with the last computed round.
     */
    private static int parsePhase(String blockId, int maxPhases) {
        if (blockId.contains("_final_")) {
            return maxPhases;
        }
        try {
            return Integer.parseInt(blockId.split("_phase_")[1].split("_")[0]);
        } catch (Exception ignored) {
            return 1;
        }
    }

    // The last "_"-separated part of the block id is the 1-based match number
    private static int parseIndex(String blockId) {
        try {
            String[] split = blockId.split("_");
            // Subtracting 1 gives the 0-based index used in grid keys, so an id ending in "_3"
            // maps to index 2; a non-numeric ending falls back to 0.
            return Integer.parseInt(split[split.length - 1]) - 1;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Names over 14 characters are cut to 12 plus "..", so a 15-character name comes back as 14
     * characters and no result exceeds 14.
     */
    private static String truncateName(String name) {
        if (name.length() > 14) {
            return name.substring(0, 12) + "..";
        }
        return name;
    }
}
