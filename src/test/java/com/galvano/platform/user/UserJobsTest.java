package com.galvano.platform.user;

import static com.galvano.platform.account.AccountTestSupport.await;
import static com.galvano.platform.account.AccountTestSupport.done;
import static com.galvano.platform.account.AccountTestSupport.guestLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

/** The Joyple.User jobs, through the service that Joyple.User forwards to. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    private final JoypleUserService user = JoypleUserService.GetInstance();
    private Activity activity;

    @Before
    public void init() {
        activity = AccountTestSupport.start();
    }

    @Test
    public void profileOfTheSignedInUser() {
        guestLogin(activity);
        JoypleResult<JoypleProfile> profile = await(cb -> user.requestProfile(activity, cb));
        assertTrue(profile.isSuccess());
        assertEquals("guest", profile.getContent().getServices().get(0).getServiceType());
        assertEquals(profile.getContent(), user.getProfile());
        assertEquals(profile.getContent().getUser().getUserKey(), user.getLocalUser().getUserKey());
    }

    @Test
    public void gameCharacterIsUpdatedAndDeleted() {
        guestLogin(activity);
        JoypleGameCharacter hero = new JoypleGameCharacter("c-17", "Hero");
        assertTrue(done(cb -> user.requestUpdateGameCharacter(activity, hero, cb)).isSuccess());
        assertEquals(hero, JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo());
        assertEquals("character_id=c-17;", hero.getHeaderValue());

        assertEquals(-100, done(cb -> user.requestDeleteGameCharacter("c-99", cb)).getErrorCode());
        assertTrue(done(cb -> user.requestDeleteGameCharacter("c-17", cb)).isSuccess());
        assertNull(JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo());
    }

    @Test
    public void friendsAreSearchedRequestedAndAccepted() {
        String firstDevice = AccountTestSupport.newDevice(activity);
        guestLogin(activity);
        String first = user.getLocalUser().getUserKey();
        AccountTestSupport.newDevice(activity);
        guestLogin(activity);
        int second = Integer.parseInt(user.getLocalUser().getUserKey());

        JoypleResult<JoypleUsers> found = await(cb -> user.requestSearchedUsers("guest" + first, cb));
        assertEquals(first, found.getContent().getUsers().get(0).getUserKey());
        assertTrue(done(cb -> user.requestAddFriends(Integer.parseInt(first), cb)).isSuccess());
        assertEquals(-124, done(cb -> user.requestAddFriends(Integer.parseInt(first), cb)).getErrorCode());
        assertEquals(-130, done(cb -> user.requestUpdateFriendsStatus(Integer.parseInt(first), JoypleFriends.STATUS_FRIEND, cb)).getErrorCode());
        JoypleResult<JSONObject> invited = await(cb -> user.requestInvitedUserCount(cb));
        assertEquals(1, invited.getContent().optInt("count"));

        // On the first user's device the request is there to accept.
        AccountTestSupport.useDevice(activity, firstDevice);
        guestLogin(activity);
        assertTrue(done(cb -> user.requestUpdateFriendsStatus(second, JoypleFriends.STATUS_FRIEND, cb)).isSuccess());
        List<JoypleFriends.Friend> friends = await((IJoypleResultCallback<JoypleFriends> cb) -> user.requestFriends(cb)).getContent().getFriends();
        assertEquals(String.valueOf(second), friends.get(0).getUser().getUserKey());
        assertEquals(JoypleFriends.STATUS_FRIEND, friends.get(0).getStatus());
    }
}
