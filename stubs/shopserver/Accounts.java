// Stand-in for the shop's own server (the API behind network/Api.kt), which can't be had here:
// the Apis of the users: login, SMS codes, profile, feedback, addresses, sign-in (issues 12, 14, 15, 17).
package shopserver;

import java.util.Map;

final class Accounts {
    private Accounts() {
    }

    static void register(ShopServer server, Map<String, ShopServer.Handler> handlers) {
    }
}
