/*
 * Saves a user without a picture, runs PendingItemsAction on a list holding the same id and name
 * with a picture URL, then reads the stored user back to check the picture was written.
 */
package me.zennovex.galaxy.activities;

import static org.junit.Assert.assertEquals;

import app.data.AppDatabase;
import app.data.AppUser;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login screen's picture upload: the fetched pictures are written to the saved users. */
@RunWith(RobolectricTestRunner.class)
public class PendingItemsActionTest {

    @Test
    public void fetchedPicturesAreSavedToTheUsers() {
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        db.open();
        db.saveUser("Nova", "5", "secret");
        ArrayList<AppUser> users = new ArrayList<>();
        users.add(new AppUser("5", "Nova", "secret", "https://images.example/5.png"));
        // execute is expected to report true once the pictures are stored.
        assertEquals(true, new PendingItemsAction(users).execute(db));
        // get(0) relies on this user being the first stored one.
        AppUser saved = (AppUser) db.getUsers().get(0);
        db.close();
        assertEquals("https://images.example/5.png", saved.pic);
    }
}
