package com.allevan.android.goevent.modules.base.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.MainScreen;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.backend.BackendServer;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Set;

import start.AndroidUrlConnections;
import start.LoadingWebView;

/**
 * Services that the app starts are only queued by Robolectric. The tests run them by hand against
 * the backend server fixture.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesSyncServiceTest extends BackendTestFixture {

    @BeforeClass
    public static void androidUrlConnections() {
        // Runs once for the class, before any test opens a URL connection.
        AndroidUrlConnections.install();
    }

    @Before
    public void serverFromItsData() throws Exception {
        // Each test starts from the server's data files, so one test's additions and removals
        // never show in the next.
        BackendServer.reset();
    }

    @After
    public void signOut() {
        // The current access token is static SDK state. Clearing it keeps a sign-in from reaching
        // the next test, which may rely on being signed out.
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
        // This user id is what the server maps to project user 1, as the assertion below checks.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-alice", "YOUR_FACEBOOK_APP_ID", "100001",
                null, null, null, null, null, null));
        GOFavoriteManager favorites = GOFavoriteManager.from(app);
        favorites.edit().addArtist("Kilowatt", 3).commit();

        // Nothing is synced until runStartedServices takes the started services off the queue.
        GOAccountManager.from(app).update(true);
        runStartedServices(app);

        assertEquals(1, GOAccountManager.from(app).getUserProjectId());
        assertTrue(BackendServer.favoritesOf(1).contains("\"object_id\":3"));
        // Artist 1 comes from the server's list and artist 3 from the local addition, so both
        // sides were merged.
        assertTrue(favorites.isFavoriteArtist(1));
        assertTrue(favorites.isFavoriteArtist(3));
        // A match returns a non-empty set. No match returns null, not an empty set.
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
        // -1 means no project user: without a token the sync did no login.
        assertEquals(-1, GOAccountManager.from(app).getUserProjectId());

        // The removal is made while signed out, so it stays local until the next sync sends it.
        favorites.edit().removeArtist("The Northern Lights", 1).commit();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-alice", "YOUR_FACEBOOK_APP_ID", "100001",
                null, null, null, null, null, null));
        GOAccountManager.from(app).update(true);
        runStartedServices(app);
        // The server's list is now empty, and the merge didn't bring the artist back locally.
        assertEquals("[]", BackendServer.favoritesOf(1));
        assertFalse(favorites.isFavoriteArtist(1));
    }

    /**
     * Signed out, the user taps the right menu's "Log in with Facebook": the SDK's login screen
     * signs in on the Facebook stand-in's page (the first user of users.json, Alice), the right
     * menu shows her name and the sync that the login starts logs her in to the account server.
     */
    @Test
    @Config(shadows = LoadingWebView.class)
    public void rightMenuLoginSignsInWithFacebookAndSyncs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK's login screen loads a web page, so INTERNET is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        MainMobileActivity main = MainScreen.launch();
        View rightMenu = main.findViewById(R.id.right_drawer);
        MainScreen.tap(rightMenu, "Log in with Facebook");

        // As Android does: the login screen is started for a result, which goes back to the caller.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        // The started login activity isn't run automatically. It is built from the recorded
        // intent, and its result is handed back by hand below.
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, login.intent);
        // Android sets the caller for a start for result, and here it is set by hand so the result
        // has somewhere to go.
        shadowOf(facebook.get()).setCallingActivity(main.getComponentName());
        facebook.setup();
        // Lets the page load and the login finish before the result code is read.
        MainScreen.settle();
        shadowOf(main).receiveResult(login.intent, shadowOf(facebook.get()).getResultCode(),
                shadowOf(facebook.get()).getResultIntent());
        MainScreen.settle();

        assertEquals("100001", AccessToken.getCurrentAccessToken().getUserId());
        assertEquals("Alice Martin", ((TextView) rightMenu.findViewById(R.id.user_name)).getText().toString());
        // The login only started the sync. Running it is what logs the user in to the account
        // server.
        runStartedServices(app);
        assertEquals(1, GOAccountManager.from(app).getUserProjectId());
    }

    /** Runs the account services that the app started, as Android would run the IntentServices. */
    public static void runStartedServices(Application app) {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            // An intent without a component matches neither class and is skipped.
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (name.equals(FavoritesSyncService.class.getName())) {
                // onHandleIntent is called directly, so the work runs on the test thread in start
                // order.
                Robolectric.buildService(FavoritesSyncService.class, intent).create().get().onHandleIntent(intent);
            } else if (name.equals(FriendsFavoritesService.class.getName())) {
                Robolectric.buildService(FriendsFavoritesService.class, intent).create().get().onHandleIntent(intent);
            }
        }
    }
}
