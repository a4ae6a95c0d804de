package app;

import cobblemon.battlehub.config.ServerConfig;

/**
 * The current ranked season, as kept by ServerConfig.
 */
public final class SeasonProvider {

    private SeasonProvider() {}

    /**
     * Called at server start. There is nothing to register: the season is read from ServerConfig
     * on every call.
     */
    public static void register() {
    }

    /**
     * Nothing is cached here, so each call returns whatever season ServerConfig's current instance
     * holds at that moment.
     */
    public static ServerConfig.RankedSeason getCurrentSeason() {
        return ServerConfig.getInstance().getCurrentSeason();
    }
}
