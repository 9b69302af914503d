/*
 * Thin layer over the account profile and the account API. Profile calls pass straight through to
 * Profile. Character and friend calls go through JoypleAccountAPI.request: an HTTP method, a URI,
 * a result handler, then trailing name/value pairs. The two character calls also update the game
 * info manager's current character after a success, before the callback runs. The other calls
 * either hand the callback to done or turn the content into a model.
 */
package com.galvano.platform.user;

import android.app.Activity;
import android.content.Context;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.http.HttpMethod;

import org.json.JSONObject;

/** Joyple.User: the signed-in user's profile, game characters and friends. */
public class JoypleUserService {

    /**
     * Private, so the holder's instance is the only one.
     */
    private JoypleUserService() {
    }

    private static final class Holder {
        static final JoypleUserService INSTANCE = new JoypleUserService();
    }

    public static JoypleUserService GetInstance() {
        return Holder.INSTANCE;
    }

    public void requestProfile(Activity activity, IJoypleResultCallback<JoypleProfile> callback) {
        Profile.requestProfile(callback);
    }

    public JoypleProfile getProfile() {
        return Profile.getProfile();
    }

    public JoypleUser getLocalUser() {
        return Profile.getLocalUser();
    }

    /** Registers the character with the server; it becomes the game's current character. */
    public void requestUpdateGameCharacter(Context context, final JoypleGameCharacter character, final IJoypleResultCallback<Void> callback) {
        // The trailing arguments alternate name and value, so "character_id" and "name" each come
        // before their value.
        JoypleAccountAPI.request(HttpMethod.POST, JoypleAccountAPI.CHARACTER_URI, result -> {
            if (result.isSuccess()) {
                // The current character changes only on success, and before the callback runs, so
                // the callback already sees the new character.
                JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(character);
            }
            JoypleAccountAPI.done(callback).onResult(result);
        }, "character_id", character.getCharacterId(), "name", character.getName());
    }

    /** Deletes the character of this id; when it is the current character, there is none after. */
    public void requestDeleteGameCharacter(final String uniqueNumber, final IJoypleResultCallback<Void> callback) {
        JoypleAccountAPI.request(HttpMethod.POST, JoypleAccountAPI.CHARACTER_DELETE_URI, result -> {
            // The current character is cleared only when the deletion succeeded and its ID matches
            // the one deleted. Deleting any other character leaves it as it was.
            JoypleGameCharacter current = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
            if (result.isSuccess() && current != null && current.getCharacterId().equals(uniqueNumber)) {
                JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(null);
            }
            JoypleAccountAPI.done(callback).onResult(result);
        }, "character_id", uniqueNumber);
    }

    public void requestFriends(final IJoypleResultCallback<JoypleFriends> callback) {
        // On success the content's "friends" array becomes the friends model; a failure is passed
        // on as a fail result.
        JoypleAccountAPI.request(HttpMethod.GET, JoypleAccountAPI.FRIENDS_URI, result -> callback.onResult(result.isSuccess()
                ? JoypleResult.GetSuccessResult(new JoypleFriends(result.getContent().optJSONArray("friends")))
                : JoypleResult.<JoypleFriends>GetFailResult(result)));
    }

    /** Sends the user a friend request. */
    public void requestAddFriends(int userKey, IJoypleResultCallback<Void> callback) {
        JoypleAccountAPI.request(HttpMethod.POST, JoypleAccountAPI.FRIENDS_URI, JoypleAccountAPI.done(callback), "user_key", userKey);
    }

    /** Answers the user's friend request: JoypleFriends.STATUS_FRIEND accepts, 2 refuses. */
    public void requestUpdateFriendsStatus(int userKey, int statusCode, IJoypleResultCallback<Void> callback) {
        // statusCode is forwarded unchecked, so the server decides which values it accepts.
        JoypleAccountAPI.request(HttpMethod.POST, JoypleAccountAPI.FRIENDS_STATUS_URI, JoypleAccountAPI.done(callback),
                "user_key", userKey, "status", statusCode);
    }

    /** Users whose nickname holds the text. */
    public void requestSearchedUsers(String nickName, final IJoypleResultCallback<JoypleUsers> callback) {
        // The search text is sent as the "nickname" parameter, and the content's "users" array
        // becomes the users model.
        JoypleAccountAPI.request(HttpMethod.GET, JoypleAccountAPI.USER_SEARCH_URI, result -> callback.onResult(result.isSuccess()
                ? JoypleResult.GetSuccessResult(new JoypleUsers(result.getContent().optJSONArray("users")))
                : JoypleResult.<JoypleUsers>GetFailResult(result)), "nickname", nickName);
    }

    /** How many users the signed-in user has sent friend requests to: {"count": n}. */
    public void requestInvitedUserCount(IJoypleResultCallback<JSONObject> callback) {
        // The callback gets the response content as a raw JSON object, with no model around it.
        JoypleAccountAPI.request(HttpMethod.GET, JoypleAccountAPI.FRIENDS_INVITED_COUNT_URI, callback);
    }
}
