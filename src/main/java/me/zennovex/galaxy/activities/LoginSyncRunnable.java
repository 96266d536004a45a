/*
 * Runnable that tells the login activity's character adapter its data changed, so the list
 * redraws.
 */
package me.zennovex.galaxy.activities;

final class LoginSyncRunnable implements Runnable {
    final AcGalaxyLogin login;

    LoginSyncRunnable(AcGalaxyLogin loginActivity) {
        this.login = loginActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.login.characterAdapter.notifyDataSetChanged();
    }
}
