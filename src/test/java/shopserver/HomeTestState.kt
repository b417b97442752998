package shopserver

/** For the home tests: the pop layer the stand-in's Home reply carries (seed.home.pop_layer; State is package-private). */
fun setPopLayer(server: ShopServer, url: String) {
    server.state.seed.getAsJsonObject("home").addProperty("pop_layer", url)
}
