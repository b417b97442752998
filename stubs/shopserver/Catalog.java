// Stand-in for the shop's own server (the API behind network/Api.kt), which can't be had here:
// the Apis of the catalog: Home0, AdsWithId, categories and search (issues 4, 5, 6).
package shopserver;

import java.util.Map;

final class Catalog {
    private Catalog() {
    }

    static void register(ShopServer server, Map<String, ShopServer.Handler> handlers) {
    }
}
