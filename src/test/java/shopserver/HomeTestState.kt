package shopserver

/** For the home tests: the pop layer the stand-in's Home reply carries (seed.home.pop_layer; State is package-private). */
fun setPopLayer(server: ShopServer, url: String) {
    // Later Home replies carry this url as pop_layer.
    server.state.seed.getAsJsonObject("home").addProperty("pop_layer", url)
}

/** Gives the [i]-th home floor a category with no goods, so its floor comes with an empty goods list. */
fun emptyFloor(server: ShopServer, i: Int) {
    // A category with no goods gives this floor an empty goods list; an [i] out of range throws.
    server.state.seed.getAsJsonObject("home").getAsJsonArray("floors")[i].asJsonObject.addProperty("cat_id", "none")
}
