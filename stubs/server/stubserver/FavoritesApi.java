package stubserver;

/** FavoritesApi (FavoriteBiz): keeping a post as a favourite, dropping it, and the list (the work is in Weibos). */
final class FavoritesApi extends Module {
	FavoritesApi(Store store) {
		super("FavoritesApi", store);
		Weibos w = new Weibos(store);
		on("create", w::favorite);
		on("destroy", w::unfavorite);
		on("index", w::favorites);
	}
}
