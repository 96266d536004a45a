package app.lazy;

import components.Timer;

/**
 * Class initialization runs once, so the Timer is built on first access and shared.
 */
final class TimerHolder
{

    static final Timer instance = new Timer();
}
