// Stand-in for the navigation server's services pages and their images.
package server;

import com.sun.net.httpserver.HttpExchange;

/** Answers the services page browser's requests; NavServer hands every request here second. */
final class PageHandler {
    private PageHandler() {
    }

    /** True when the request was a page or image request and has been answered. */
    static boolean handle(NavServer server, HttpExchange exchange) {
        return false;
    }
}
