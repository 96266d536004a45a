package browser;

import me.zennovex.galaxy.http.PageModel;

/** One outcome of a page request: the loaded page, or the error that stopped it. */
public final class PageResult {
    public final PageModel page;
    public final Throwable error;

    public PageResult(PageModel page, Throwable error) {
        this.page = page;
        this.error = error;
    }
}
