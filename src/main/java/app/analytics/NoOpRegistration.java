package app.analytics;

/**
 * No-op implementation of {@link Registration}
 */
final class NoOpRegistration implements Registration {
}
