package shopserver

/** For the start tests: the Token reply carries no start ad (seed.start_ad; State is package-private). */
fun dropStartAd(server: ShopServer) {
    // Token replies sent after this carry no start_ad.
    server.state.seed.remove("start_ad")
}
