/*
 * Plays the service's event ringtone on stream type 5 unless it is missing or already playing. Any
 * exception is printed rather than thrown, so run itself never throws.
 */
package me.zennovex.galaxy.services;

final class SecondaryPlayerTask implements Runnable {
    final SvGalaxy galaxy;

    SecondaryPlayerTask(SvGalaxy svgalaxy) {
        galaxy = svgalaxy;
    }

    @Override
    public final void run() {
        final SvGalaxy galaxy = this.galaxy;
        try {
            if (galaxy.eventRingtone == null) {
                return;
            }
            if (!galaxy.eventRingtone.isPlaying()) {
                galaxy.eventRingtone.setStreamType(5);
                galaxy.eventRingtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
