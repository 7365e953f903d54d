package com.allevan.android.goevent.modules.base.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.backend.BackendServer;
import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavoritesSyncServiceTest extends BackendTestFixture {

    @Before
    public void serverFromItsData() throws Exception {
        BackendServer.reset();
    }

    @After
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Alice (users.json: artist 1 on the server) signs in with Facebook and adds artist 3: the sync
     * logs her in, sends the addition and merges the server's list; her friends' favourites are
     * read, less those of the friend who doesn't share them.
     */
    @Test
    public void loginSendsAndMergesFavouritesAndReadsFriends() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-alice", "YOUR_FACEBOOK_APP_ID", "100001",
                null, null, null, null, null, null));
        GOFavoriteManager favorites = GOFavoriteManager.from(app);
        favorites.edit().addArtist("Kilowatt", 3).commit();

        GOAccountManager.from(app).update(true);
        runStartedServices(app);

        assertEquals(1, GOAccountManager.from(app).getUserProjectId());
        assertTrue(BackendServer.favoritesOf(1).contains("\"object_id\":3"));
        assertTrue(favorites.isFavoriteArtist(1));
        assertTrue(favorites.isFavoriteArtist(3));
        Set<Friend> bobs = favorites.getObjectFavoritedByFriends(2, 2);
        assertNotNull(bobs);
        assertEquals("2", bobs.iterator().next().upid);
        assertNull(favorites.getObjectFavoritedByFriends(2, 3));
    }

    /**
     * Signed out, the sync gives up without a login and leaves the favourites unlocked; once Alice
     * signs in, her removal of artist 1 (on the server in users.json) reaches the server.
     */
    @Test
    public void signedOutSyncWaitsThenARemovalReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GOFavoriteManager favorites = GOFavoriteManager.from(app);
        favorites.edit().addArtist("The Northern Lights", 1).commit();
        GOAccountManager.from(app).update(true);
        runStartedServices(app);
        assertEquals(-1, GOAccountManager.from(app).getUserProjectId());

        favorites.edit().removeArtist("The Northern Lights", 1).commit();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-alice", "YOUR_FACEBOOK_APP_ID", "100001",
                null, null, null, null, null, null));
        GOAccountManager.from(app).update(true);
        runStartedServices(app);
        assertEquals("[]", BackendServer.favoritesOf(1));
        assertFalse(favorites.isFavoriteArtist(1));
    }

    /** Runs the account services that the app started, as Android would run the IntentServices. */
    public static void runStartedServices(Application app) {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (name.equals(FavoritesSyncService.class.getName())) {
                Robolectric.buildService(FavoritesSyncService.class, intent).create().get().onHandleIntent(intent);
            } else if (name.equals(FriendsFavoritesService.class.getName())) {
                Robolectric.buildService(FriendsFavoritesService.class, intent).create().get().onHandleIntent(intent);
            }
        }
    }
}
