/*
 * Runs Google sign-in and Play Games features through a helper class that is loaded by name at run
 * time, so this class works only when that class is present in the build. init builds the helper
 * once. Callers that arrive while the helper's own init is still pending are queued and hear its
 * result. Each action wrapper calls init first and reaches the helper only on success. The plain
 * getters and reportScore skip init and return defaults until a helper exists. Key mapping for
 * Google Play Games on PC and the two sign-in queries at the end use the Google libraries directly
 * and do not need the helper.
 */
package com.galvano.platform.playgame;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.idp.google.IGoogleHelper;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JoypleGooglePlayGameService {
    /**
     * Loaded by reflection in getGoogleHelper. When the class cannot be found or built, init
     * reports -516.
     */
    private static final String GOOGLE_HELPER_PATH = "com.galvano.platform.idp.google.GoogleImpl";
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleGooglePlayGameService.class);
    /** The system feature that Google Play Games on PC declares. */
    static final String PC_FEATURE = "com.google.android.play.feature.HPE_EXPERIENCE";
    /**
     * Read only when init builds a new helper, so setting it after a helper exists has no effect
     * on that helper.
     */
    private boolean mIgnoreGoogleUpdate;
    private IGoogleHelper mGoogleHelper;
    /** Callers that came while the helper's init was pending; null when no init is pending. */
    private List<IJoypleResultCallback<Void>> mInitWaiting;

    /**
     * The holder class is initialized on first use, so the JVM builds the single instance then and
     * only once.
     */
    public static JoypleGooglePlayGameService GetInstance() {
        return JoypleGoogleHolder.instance;
    }

    private static final class JoypleGoogleHolder {
        public static final JoypleGooglePlayGameService instance = new JoypleGooglePlayGameService();
    }

    private JoypleGooglePlayGameService() {
        mIgnoreGoogleUpdate = false;
    }

    /**
     * True from the moment the helper object is built, even before its own init reports, and until
     * a failed init sets it back to null.
     */
    private boolean checkGoogleInit() {
        return mGoogleHelper != null;
    }

    /**
     * Needs a public no-argument constructor. A missing class, a missing constructor or a failed
     * cast throws, and init's catch turns that into -516.
     */
    private IGoogleHelper getGoogleHelper() throws Exception {
        Class<?> cls = Class.forName(GOOGLE_HELPER_PATH);
        return (IGoogleHelper) cls.getConstructor().newInstance();
    }

    /**
     * Initialization happens once. Calls made while it is pending get its result; once a helper
     * has initialized, later calls succeed at once.
     */
    public void init(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // A queued callback receives the pending init's result rather than starting an init of its
        // own.
        if (mInitWaiting != null) {
            mInitWaiting.add(callback);
            return;
        }
        if (checkGoogleInit() == true) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }
        try {
            // The field is set before the helper's own init reports; calls in that window wait in
            // mInitWaiting. On failure it is reset to null so the next call retries from scratch.
            mGoogleHelper = getGoogleHelper();
            mInitWaiting = new ArrayList<>();
            // The waiting list is created before the helper's init runs. If the helper reports
            // synchronously from inside init, the list is then empty rather than null.
            mGoogleHelper.init(activity, mIgnoreGoogleUpdate, new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    // The list is taken and cleared before anyone is called back. A callback that
                    // calls init again is then handled fresh instead of being added to a list that
                    // is no longer read.
                    List<IJoypleResultCallback<Void>> waiting = mInitWaiting;
                    mInitWaiting = null;
                    if (result.isSuccess() == false) {
                        // Cleared before the callbacks run, so they see no helper, and the next
                        // init builds a new one.
                        mGoogleHelper = null;
                        callback.onResult(result);
                        for (IJoypleResultCallback<Void> each : waiting) each.onResult(result);
                        return;
                    }
                    // The first caller hears first, then the queued callers in the order they
                    // arrived.
                    callback.onResult(JoypleResult.GetSuccessResult());
                    for (IJoypleResultCallback<Void> each : waiting) each.onResult(JoypleResult.GetSuccessResult());
                }
            });
        } catch (Exception e) {
            // Reached when loading fails or when the helper's init call throws synchronously. Both
            // fields are reset so the next call starts over.
            mGoogleHelper = null;
            mInitWaiting = null;
            JoypleLogger.d(TAG + "Not Found JoypleGoogle.jar!");
            // Reported as -516 whichever step threw.
            callback.onResult(JoypleResult.GetFailResult(-516, "Not Found JoypleGoogle.jar!"));
        }
    }

    /**
     * Same pattern as the other wrappers: an init failure goes to the caller unchanged, and on
     * success the helper reports to the caller itself.
     */
    public void googleAutoLogin(final Activity activity,final IJoypleResultCallback<Void> callback) {
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (result.isSuccess() == false) {
                    callback.onResult(result);
                    return;
                }
                // Init succeeded, so the helper is still set here.
                mGoogleHelper.googleAutoLogin(activity, callback);
            }
        });
    }

    public void goolgeLogin(final Activity activity, final IJoypleResultCallback<Void> callback) {
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (result.isSuccess() == false) {
                    callback.onResult(result);
                    return;
                }
                mGoogleHelper.goolgeLogIn(activity, callback);
            }
        });
    }

    /**
     * No init here: this does nothing until a helper exists.
     */
    public void expires() {
        if (checkGoogleInit()) mGoogleHelper.expires();
    }

    /**
     * Returns an empty string until a helper exists, even if a login happened in an earlier helper
     * that failed to init.
     */
    public String getUserId() {
        return this.checkGoogleInit() ? mGoogleHelper.getUserId() : "";
    }

    public String getIdToken() {
        return this.checkGoogleInit() ? mGoogleHelper.getIdToken() : "";
    }

    /**
     * False until a helper exists.
     */
    public boolean isLoginIn() {
        return this.checkGoogleInit() ? mGoogleHelper.isPlayGmaeLoginIn() : false;
    }

    public void playGameAutoLogin(final Activity activity, final IJoypleResultCallback<Void> callback) {
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // The two Play Games login wrappers and reportProgress accept a null callback. Here,
                // with null, the helper call is skipped entirely, even after init succeeds.
                if(callback == null) return;

                if (result.isSuccess() == false) {
                    callback.onResult(result);
                    return;
                }
                mGoogleHelper.playGameAutoLogin(activity, callback);
            }
        });
    }

    public void logIn(final Activity activity, final IJoypleResultCallback<Void> callback) {
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if(callback == null) return;

                if (result.isSuccess() == false) {
                    callback.onResult(result);
                    return;
                }
                mGoogleHelper.playGameLogIn(activity, callback);
            }
        });
    }

    /**
     * The helper's logout takes no activity, but init still needs one in case the helper must be
     * built.
     */
    public void logOut(final Activity activity, final IJoypleResultCallback<Void> callback) {
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (result.isSuccess() == false) {
                    callback.onResult(result);
                    return;
                }
                mGoogleHelper.playGameLogOut(callback);
            }
        });
    }

    public void showAchievementsByUI(final Activity activity, final IJoypleResultCallback<Void> callback) {
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (result.isSuccess() == false) {
                    callback.onResult(result);
                    return;
                }
                mGoogleHelper.showAchievements(activity, callback);
            }
        });
    }

    public void reportProgress(final Activity activity, final String achId, final double pValue, @Nullable IJoypleResultCallback<Void> nullableCallback) {
        // The callback may be null (Joyple.GooglePlayGame.ReportProgress); the result then goes
        // nowhere.
        final IJoypleResultCallback<Void> callback = nullableCallback != null ? nullableCallback : result -> { };
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (result.isSuccess() == false) {
                    callback.onResult(result);
                    return;
                }
                mGoogleHelper.reportProgress(activity, achId, pValue, callback);
            }
        });
    }

    /**
     * A failed init reaches the callback, and the board is never opened.
     */
    public void showLeaderboardByUI(final Activity activity, final String leaderBordId, final IJoypleResultCallback<Void> callback) {
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (result.isSuccess() == false) {
                    callback.onResult(result);
                    return;
                }
                mGoogleHelper.showLeaderBoardById(activity, leaderBordId, callback);
            }
        });
    }

    /**
     * Takes no callback and does not init: a score sent before a helper exists is dropped without
     * notice.
     */
    public void reportScore(Activity activity, long score, String leaderBoardId) {
        if (checkGoogleInit()) mGoogleHelper.submitScore(activity, score, leaderBoardId);
    }

    public void videoRecording(final Activity activity, final IJoypleResultCallback<Void> callback) {
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (result.isSuccess() == false) {
                    callback.onResult(result);
                    return;
                }
                mGoogleHelper.videoRecording(activity, callback);
            }
        });
    }

    /**
     * Call before the first init for the value to reach the helper.
     */
    public void setIgnoreGoogleUpdate(boolean ignoreGoogleUpdate) {
        mIgnoreGoogleUpdate = ignoreGoogleUpdate;
    }

    /** True when the game runs in Google Play Games on PC. */
    public boolean isGooglePC(Context context) {
        // The package manager is asked again at each call; the answer is not cached.
        return context.getPackageManager().hasSystemFeature(PC_FEATURE);
    }

    /**
     * On Google Play Games on PC, registers the game's key mapping with the input SDK: each action
     * gets an id unique in the map, in the game's order; null groups give an empty map. Elsewhere
     * it is only logged.
     */
    public void setInputKeyMapping(Activity activity, @Nullable List<GoogleInputGroup> inputGroups) {
        // The PC check runs here for the log and again on the next line.
        JoypleLogger.d(TAG + "setInputKeyMapping groups : %d, on PC : %b", inputGroups == null ? 0 : inputGroups.size(), isGooglePC(activity));
        if (isGooglePC(activity) == false) return;
        List<InputGroup> groups = new ArrayList<>();
        // The counter is shared by all groups and incremented before use, so ids start at 1 and
        // never repeat in the map. For example, group A with two actions and group B with one give
        // ids 1, 2 and 3.
        long uniqueId = 0;
        if (inputGroups != null) {
            for (GoogleInputGroup inputGroup : inputGroups) {
                List<InputAction> actions = new ArrayList<>();
                // Actions follow the map's iteration order. A LinkedHashMap keeps the game's
                // order; a HashMap does not.
                for (Map.Entry<String, List<Integer>> action : inputGroup.getActions().entrySet()) {
                    actions.add(new InputAction(action.getKey(), ++uniqueId, action.getValue()));
                }
                groups.add(new InputGroup(inputGroup.getGroupLabel(), actions));
            }
        }
        // Still built and registered when the groups list is null or empty.
        InputMap inputMap = new InputMap(groups);
        // The provider returns this same map object every time the input SDK asks for it.
        Input.getInputMappingClient(activity).setInputMappingProvider(() -> inputMap);
    }

    /** Whether a player is signed in to Play Games. */
    public void requestLoginStateByPGS(Activity activity, IJoypleResultCallback<Boolean> callback) {
        // The result is always a success. It holds false when silent sign-in fails for any reason,
        // including network errors, not only when no player is signed in.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).silentSignIn()
                .addOnCompleteListener(task -> callback.onResult(JoypleResult.GetSuccessResult(task.isSuccessful())));
    }

    /**
     * A one-time code by which the game server learns the signed-in player, for the server client
     * id the game registered for GOOGLE_PLAY; -500 when no player is signed in.
     */
    public void requestServerAuthCode(Activity activity, IJoypleResultCallback<String> callback) {
        // Built on the games sign-in defaults, adding the request for a code bound to that server
        // client id.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(JoypleGameInfoManager.GetInstance().getAuthProviderId(AuthType.GOOGLE_PLAY))
                .build();
        // Any failure of the silent sign-in is reported as -500, whatever its cause.
        GoogleSignIn.getClient(activity, options).silentSignIn().addOnCompleteListener(task -> callback.onResult(task.isSuccessful()
                ? JoypleResult.GetSuccessResult(task.getResult().getServerAuthCode())
                : JoypleResult.<String>GetFailResult(-500, "NOT_SIGNED_IN_GOOGLE_PLAY_GAME_SERVICE")));
    }
}
