/*
 * Runs the Joyple.User jobs under Robolectric on a guest login, each test starting from the
 * activity that init gets from AccountTestSupport.start(). Callbacks are turned into a finished
 * JoypleResult by await or done, so each assertion reads the outcome of one completed request. The
 * profile test checks that a fetched profile is also kept for GetProfile and GetLocalUser. The
 * character test checks that JoypleGameInfoManager holds the updated character until it is
 * deleted. The friends test switches between two devices so that one guest sends a request and the
 * other accepts it.
 */
package com.galvano.platform.user;

import static com.galvano.platform.account.AccountTestSupport.await;
import static com.galvano.platform.account.AccountTestSupport.done;
import static com.galvano.platform.account.AccountTestSupport.guestLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.AccountTestSupport;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Joyple.User jobs. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    /**
     * Replaced before every test; each job that needs a context takes it.
     */
    private Activity activity;

    @Before
    public void init() {
        activity = AccountTestSupport.start();
    }

    @Test
    public void profileOfTheSignedInUser() {
        guestLogin(activity);
        JoypleResult<JoypleProfile> profile = await(cb -> Joyple.User.RequestProfile(activity, cb));
        assertTrue(profile.isSuccess());
        // A guest login yields a profile whose first service entry has the type "guest".
        assertEquals("guest", profile.getContent().getServices().get(0).getServiceType());
        // The fetched profile must equal GetProfile afterwards, and its user key must match
        // GetLocalUser, so the request also stores the result locally.
        assertEquals(profile.getContent(), Joyple.User.GetProfile());
        assertEquals(profile.getContent().getUser().getUserKey(), Joyple.User.GetLocalUser().getUserKey());
    }

    @Test
    public void gameCharacterIsUpdatedAndDeleted() {
        guestLogin(activity);
        JoypleGameCharacter hero = new JoypleGameCharacter("c-17", "Hero");
        assertTrue(done(cb -> Joyple.User.RequestUpdateGameCharacter(activity, hero, cb)).isSuccess());
        assertEquals(hero, JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo());
        // The character id c-17 appears in the header value as character_id=c-17; with the
        // trailing semicolon.
        assertEquals("character_id=c-17;", hero.getHeaderValue());

        // Deleting c-99, which is not the current character, gives -100 and leaves c-17 stored;
        // the next delete of c-17 removes it, leaving null.
        assertEquals(-100, done(cb -> Joyple.User.RequestDeleteGameCharacter("c-99", cb)).getErrorCode());
        assertTrue(done(cb -> Joyple.User.RequestDeleteGameCharacter("c-17", cb)).isSuccess());
        assertNull(JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo());
    }

    @Test
    public void friendsAreSearchedRequestedAndAccepted() {
        // The first device's id is kept so the test can return to it; each newDevice followed by
        // guestLogin gives a separate guest user.
        String firstDevice = AccountTestSupport.newDevice(activity);
        guestLogin(activity);
        String first = Joyple.User.GetLocalUser().getUserKey();
        AccountTestSupport.newDevice(activity);
        guestLogin(activity);
        // Parsed to an int because the friend calls take the other user's key as a number.
        int second = Integer.parseInt(Joyple.User.GetLocalUser().getUserKey());

        // Searching for "guest" followed by the first user's key returns that user first.
        JoypleResult<JoypleUsers> found = await(cb -> Joyple.User.RequestSearchedUsers(activity, "guest" + first, cb));
        assertEquals(first, found.getContent().getUsers().get(0).getUserKey());
        // The second user sends the request and it succeeds; the same request again gives -124,
        // and that sender setting the status to friend gives -130.
        assertTrue(done(cb -> Joyple.User.RequestAddFriends(activity, Integer.parseInt(first), cb)).isSuccess());
        assertEquals(-124, done(cb -> Joyple.User.RequestAddFriends(activity, Integer.parseInt(first), cb)).getErrorCode());
        assertEquals(-130, done(cb -> Joyple.User.RequestUpdateFriendsStatus(activity, Integer.parseInt(first), JoypleFriends.STATUS_FRIEND, cb)).getErrorCode());
        // The second user's invited count is 1, from the one request that succeeded.
        JoypleResult<JSONObject> invited = await(cb -> Joyple.User.RequestInvitedUserCount(activity, cb));
        assertEquals(1, invited.getContent().optInt("count"));

        // On the first user's device the request is there to accept.
        AccountTestSupport.useDevice(activity, firstDevice);
        // Logging in as guest again on the first device brings back the first user, who accepts by
        // setting the second user's status to friend.
        guestLogin(activity);
        assertTrue(done(cb -> Joyple.User.RequestUpdateFriendsStatus(activity, second, JoypleFriends.STATUS_FRIEND, cb)).isSuccess());
        // The typed lambda parameter fixes JoypleFriends as the result type that await returns.
        List<JoypleFriends.Friend> friends = await((IJoypleResultCallback<JoypleFriends> cb) -> Joyple.User.RequestFriends(activity, cb)).getContent().getFriends();
        // The first user's friend list now holds the second user with STATUS_FRIEND.
        assertEquals(String.valueOf(second), friends.get(0).getUser().getUserKey());
        assertEquals(JoypleFriends.STATUS_FRIEND, friends.get(0).getStatus());
    }
}
