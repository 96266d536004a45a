package app.browser;

import me.zennovex.galaxy.http.PageModel;

/**
 * What the older renderer hands its subscribers (BrowserFragment's PageLoadCallback) for each
 * answer: the built page, or the error that stopped it. An EmptyModel stands for the server's empty
 * answer (HTTP 413); no page and no error is a failed load.
 */
public final class PageEvent {
    public final PageModel page;
    public final EmptyModel error;

    /**
     * Each constructor sets at most one field; a null argument gives the failed-load case, with
     * neither set.
     */
    public PageEvent(PageModel page) {
        this.page = page;
        this.error = null;
    }

    public PageEvent(EmptyModel error) {
        this.page = null;
        this.error = error;
    }
}
