package app.browser;

import me.zennovex.galaxy.http.GalaxyHttpErrorException;

/**
 * The older renderer's empty page: the server answered HTTP 413. BrowserFragment tells this load
 * error apart by its type (GalaxyHttpErrorException: "page could not be loaded").
 */
public final class EmptyModel extends GalaxyHttpErrorException {
}
