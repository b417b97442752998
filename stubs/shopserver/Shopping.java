// Stand-in for the shop's own server (the API behind network/Api.kt), which can't be had here:
// the Apis of the goods detail, comments, activities, cart, favourites and coupons (issues 7, 8, 9, 16).
package shopserver;

import java.util.Map;

final class Shopping {
    private Shopping() {
    }

    static void register(ShopServer server, Map<String, ShopServer.Handler> handlers) {
    }
}
