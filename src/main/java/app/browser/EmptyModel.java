package app.browser;

/**
 * The older renderer's empty page: the server answered HTTP 413.
 */
public final class EmptyModel {
}
