/*
 * Plays the service's chat ringtone on stream type 5 unless it is missing or already playing. Any
 * exception is printed rather than thrown, so run never fails outward.
 */
package me.zennovex.galaxy.services;

final class PrimaryPlayerTask implements Runnable {
    final SvGalaxy galaxy;

    PrimaryPlayerTask(SvGalaxy svgalaxy) {
        galaxy = svgalaxy;
    }

    @Override
    public final void run() {
        final SvGalaxy galaxy = this.galaxy;
        try {
            if (galaxy.chatRingtone == null) {
                return;
            }
            if (!galaxy.chatRingtone.isPlaying()) {
                galaxy.chatRingtone.setStreamType(5);
                galaxy.chatRingtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
