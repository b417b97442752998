// Stand-in for the shop's own server (the API behind network/Api.kt), which can't be had here:
// the Apis of the orders and payment, the user centre, pay strings (issues 10, 11, 13, 18).
package shopserver;

import java.util.Map;

final class Orders {
    private Orders() {
    }

    static void register(ShopServer server, Map<String, ShopServer.Handler> handlers) {
    }
}
