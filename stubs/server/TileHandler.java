// Stand-in for the navigation server's map tile channel (the TMap requests of UploadBatcher).
package server;

import com.sun.net.httpserver.HttpExchange;

/** Answers the map tile requests; NavServer hands every request here first. */
final class TileHandler {
    private TileHandler() {
    }

    /** True when the request was a tile request and has been answered. */
    static boolean handle(NavServer server, HttpExchange exchange) {
        return false;
    }
}
