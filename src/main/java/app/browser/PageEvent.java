package app.browser;

import me.zennovex.galaxy.http.PageModel;

/**
 * What the older renderer hands its subscribers for each answer: the built page, or no page. An
 * EmptyModel stands for the server's empty answer (HTTP 413); no page and no EmptyModel is a
 * failed load.
 */
public final class PageEvent {
    public final PageModel page;
    public final EmptyModel empty;

    public PageEvent(PageModel page) {
        this.page = page;
        this.empty = null;
    }

    public PageEvent(EmptyModel empty) {
        this.page = null;
        this.empty = empty;
    }
}
