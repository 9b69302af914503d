/*
 * Manages a Google Play Games sign-in and the game features that need it: achievements,
 * leaderboards, scores and the capture overlay. Silent and interactive sign-in both end in
 * handleGoogleSignInAccount. That method caches the account, fetches the player asynchronously and
 * stores a preference that lets later silent sign-in attempts run. Each feature method checks
 * isSignedIn, which depends only on the cached account. Each feature method builds its Games
 * client from that account. Screens launched through ActivityResultHelper use their own request
 * code and map result codes to -500, -501 for a cancel, or -520 for a required reconnect, which
 * also logs out.
 */
package com.galvano.platform.idp.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.VideosClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.ActivityResultHelper.ActivityResultListener;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayGameService {
	
	private static String TAG = JoypleUtil.GetClassTagName(GooglePlayGameService.class);
	
	/**
	 * Each flow has its own request code so ActivityResultHelper can route each result back to the
	 * right listener.
	 */
	private final static int REQUEST_CODE_GOOGLE_PLAYGAME_ID_TOKEN = 9002;
	private final static int REQUEST_CODE_GOOGLE_PLAYGAME_ACHIEVEMENT = 9003;
	private final static int REQUEST_CODE_GOOGLE_PLAYGAME_LEADERBOARD = 9004;
	private final static int REQUEST_CODE_GOOGLE_PLAYGAME_RECORDING = 9005;
	
	/**
	 * Created once in init; autoLogin and logIn use it without a null check, so init must run
	 * before them.
	 */
	private GoogleSignInClient mPlayGameSignInClient;
	/**
	 * A non-null value is the single signal of being signed in. It is set on successful sign-in
	 * and cleared by init and logOut.
	 */
	private GoogleSignInAccount mGoogleAccount;
	/**
	 * Filled asynchronously after sign-in, so it can still be null when the success callback has
	 * already fired.
	 */
	private Player mPlayer;
	
	public void init(Activity activity) {
		if (mPlayGameSignInClient == null) {
			mPlayGameSignInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		}
		
		// The cached account and player are reset on every init, even when the client already
		// exists.
		mGoogleAccount =null;
		mPlayer =null;
	}
	
	public void autoLogin(final Activity activity, final IJoypleResultCallback<Void> callback) {
		// Silent sign-in is attempted only after an earlier successful sign-in has set this
		// preference; logOut clears it again.
		if (JoypleSharedPreferenceManager.getAllowedPlayGames(activity) == false) {
			callback.onResult(JoypleResult.GetFailResult(-500 , "Google Play Game service does not allow automatic login! "));
			return;
		}
		
		// Completes asynchronously, and its result is handled exactly like an interactive sign-in
		// result.
		mPlayGameSignInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
			
			@Override
			public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
				handleGoogleSignInAccount(activity, task, callback);
			}
		});
	}

	public void logIn(final Activity activity, final IJoypleResultCallback<Void> callback) {
		Intent intent = mPlayGameSignInClient.getSignInIntent();
		
		ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GOOGLE_PLAYGAME_ID_TOKEN, intent, new ActivityResultListener() {
			
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				// The activity resultCode is ignored; success or failure is read from the returned
				// intent instead.
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				handleGoogleSignInAccount(activity, task, callback);
			}
		});
	}

	private void handleGoogleSignInAccount(Activity activity, Task<GoogleSignInAccount> task, final IJoypleResultCallback<Void> callback) {
		try {
			JoypleLogger.d(TAG + "Google Play Game SignIn Success!!");
			// getResult throws ApiException when sign-in failed, which sends control to the catch
			// block before any state changes.
			mGoogleAccount = task.getResult(ApiException.class);
			//Set view for Google Play Game pop ups
			Games.getGamesClient(activity, mGoogleAccount).setViewForPopups(activity.getWindow().getDecorView());
			PlayersClient playerClient = Games.getPlayersClient(activity, mGoogleAccount);
			
			// The success callback below does not wait for this player lookup; if the lookup
			// fails, mPlayer keeps its previous value.
			playerClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
				
				@Override
				public void onSuccess(Player player) {
					mPlayer = player;
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
				}
			});
			
			// Recording the consent here lets later autoLogin calls try silent sign-in.
			JoypleSharedPreferenceManager.setAllowedPlayGames(activity, true);
			
			if (callback != null) {
				callback.onResult(JoypleResult.GetSuccessResult());
			}
		}catch (ApiException e) {
			JoypleLogger.d(TAG + "Google Play Game SignInResult : failed code = " + e.getStatusCode());
			int errorCode = -500;
			String errorMsg = "Google Play Game Auth Error (" + e.getStatusCode() + ")" ;
			
			// A cancel maps to -501 with a fixed message. Any other status stays -500 with the
			// code in the text; for example, status 8 gives "Google Play Game Auth Error (8)".
			if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
				errorCode = -501;
				errorMsg = "User canceled log in.";
			}
			callback.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
		}
	}
	

	public void logOut(final IJoypleResultCallback<Void> callback) {
		// No Activity is passed in, so the main context from JoypleGameInfoManager is used. The
		// preference is cleared first so autoLogin will not reconnect silently.
		JoypleSharedPreferenceManager.setAllowedPlayGames(JoypleGameInfoManager.GetInstance().getMainContext(), false);
		
		if(mPlayGameSignInClient != null) {
			mPlayGameSignInClient.signOut();
		}
		// Clearing the account makes isSignedIn false for every feature method; mPlayer is left as
		// it was.
		mGoogleAccount =null;
		
		if (callback != null) {
			callback.onResult(JoypleResult.GetSuccessResult());
		}
	}

	public boolean isSignedIn(){
        return mGoogleAccount != null;
    }
	

	public void showAchievements(final Activity activity, final IJoypleResultCallback<Void> callback) {
		JoypleLogger.d(TAG +"showAchievements()" );
		
		// Fails with -500 before any Games client is built.
		if (!isSignedIn()) {
			callback.onResult(JoypleResult.GetFailResult(-500, "NOT_SIGNED_IN_GOOGLE_PLAY_GAME_SERVICE"));
			return;
		}
		
		try {
			final AchievementsClient client = Games.getAchievementsClient(activity, mGoogleAccount);
			final Task<Intent> achTask = client.getAchievementsIntent();
			// The achievements screen is launched only after the intent task succeeds; if that
			// task fails, the callback gets -500 with the exception message.
			achTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GOOGLE_PLAYGAME_ACHIEVEMENT, intent, new ActivityResultListener() {
						@Override
						public void onActivityResult(int resultCode, Intent data) {
							if (resultCode == Activity.RESULT_OK) {
								callback.onResult(JoypleResult.GetSuccessResult());
							} else {
								int errorCode = -500;
								String errorMsg = "Google Play Game showAchievements Error (" + resultCode + ")";
								
								// RESULT_CANCELED is reported as a user cancel (-501).
								// RESULT_RECONNECT_REQUIRED signs out locally and reports -520, so
								// the caller has to sign in again.
								if(resultCode == Activity.RESULT_CANCELED) {
									errorCode = -501;
								}
								
								if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
									errorCode = -520;
									logOut(null);
								}
								
								callback.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
							}
						}
					});
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					JoypleLogger.d(TAG + "Failed : " + e.getMessage());
					callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));					
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void reportProgress(final Activity activity, final String achId, final double pValue, final IJoypleResultCallback<Void> callback) {
		JoypleLogger.d(TAG + "reportProgress() achId = %s, pValue = %.2f", achId, pValue);
		
		if (!isSignedIn()) {
			callback.onResult(JoypleResult.GetFailResult(-500, "NOT_SIGNED_IN_GOOGLE_PLAY_GAME_SERVICE"));
			return;
		}
		
		
		final AchievementsClient client =  Games.getAchievementsClient(activity, mGoogleAccount);
		// Passing false to load lets it return cached achievement data instead of forcing a server
		// reload.
		Task<AnnotatedData<AchievementBuffer>> achTask = client.load(false);
		achTask.addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
			@Override
			public void onSuccess(AnnotatedData<AchievementBuffer> achievementBufferAnnotatedData) {
				// Indexes achievements by ID so setAchievementValue can look up achId directly.
				Map<String, Achievement> map = new HashMap<String, Achievement>();
				final AchievementBuffer buffer = achievementBufferAnnotatedData.get();
				for (final Achievement achievement : buffer) {
					map.put(achievement.getAchievementId(), achievement);
				}
				
				if (setAchievementValue(activity, achId, pValue, map)) {
					callback.onResult(JoypleResult.GetSuccessResult());
				}else {
					callback.onResult(JoypleResult.GetFailResult(-500, "reportProgress error"));
				}
				// Released only after setAchievementValue has read the Achievement objects that
				// came from this buffer.
				buffer.release();
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				JoypleLogger.d(TAG + " Failed : " + e.getMessage());
				callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));					
			}
		});
	}
	

	public void showLeaderBoardById(final Activity activity, String leaderboardId, final IJoypleResultCallback<Void> callback) {
		JoypleLogger.d(TAG +"showLeaderBoardById()  leaderboard ID : %s", leaderboardId);
		
		if (!isSignedIn()) {
			callback.onResult(JoypleResult.GetFailResult(-500, "NOT_SIGNED_IN_GOOGLE_PLAY_GAME_SERVICE"));
			return;
		}
		
		
		final Task<Intent> leaderBoardTask;
		// A null or empty ID opens the list of all leaderboards; any other value opens that one
		// leaderboard.
		if (TextUtils.isEmpty(leaderboardId)) {
			leaderBoardTask = Games.getLeaderboardsClient(activity, mGoogleAccount).getAllLeaderboardsIntent();
		}else {
			leaderBoardTask = Games.getLeaderboardsClient(activity, mGoogleAccount).getLeaderboardIntent(leaderboardId);
		}
		
		
		leaderBoardTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
					ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GOOGLE_PLAYGAME_LEADERBOARD, intent, new ActivityResultListener() {
						@Override
						public void onActivityResult(int resultCode, Intent data) {
							if (resultCode == Activity.RESULT_OK) {
								callback.onResult(JoypleResult.GetSuccessResult());
							}else {
								int errorCode = -500;
								String errorMsg = "Google Play Game showLeaderBoardById Error (" + resultCode + ")";
								
								// Same result-code mapping as showAchievements: a cancel is -501,
								// and RESULT_RECONNECT_REQUIRED forces a local logout (-520).
								if(resultCode == Activity.RESULT_CANCELED) {
									errorCode = -501;
									// A cancel gets the fixed message "User canceled"; other
									// failures keep the result code in the message.
									errorMsg = "User canceled";
								}
								
								if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
									errorCode = -520;
									logOut(null);
								}

								callback.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
							}
						}
					});
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				JoypleLogger.d(TAG + " Failed : " + e.getMessage());
				callback.onResult(JoypleResult.GetFailResult(-500,  e.getMessage()));					
			}
		});
	}
	
	
	public void submitScore(Activity activity, long score, String leaderBoardID) {
		JoypleLogger.d(TAG + "submitScore()  score : %d, leaderBoardID : %s", score, leaderBoardID);
		
		if (!isSignedIn()) {
			JoypleLogger.e(TAG + "submitScore() :  NOT SIGNED IN GOOGLE PLAY GAME SERVICE");
			return;
		}
		
		// Fire-and-forget: there is no callback, and the outcome of the submission is not
		// observed.
		Games.getLeaderboardsClient(activity, mGoogleAccount).submitScore(leaderBoardID, score);
	}
	
	/**
	 * Play 게임 화면 녹화 오버레이를 띄운다.
	 */
	public void videoRecording(final Activity activity, final IJoypleResultCallback<Void> callback) {
		JoypleLogger.d(TAG +"videoRecording()" );
		
		if (!isSignedIn()) {
			callback.onResult(JoypleResult.GetFailResult(-500, "NOT_SIGNED_IN_GOOGLE_PLAY_GAME_SERVICE_SERVICE"));
			return;
		}
		
		final VideosClient client = Games.getVideosClient(activity, mGoogleAccount);
		Task<Intent> videoTask = client.getCaptureOverlayIntent();
		videoTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GOOGLE_PLAYGAME_RECORDING, intent, new ActivityResultListener() {
					@Override
					public void onActivityResult(int resultCode, Intent data) {
						if (resultCode == Activity.RESULT_OK) {
							callback.onResult(JoypleResult.GetSuccessResult());
						} else {
							int errorCode = -500;
							// Uses the same result-code mapping as the other overlay screens: a
							// cancel is -501, and a required reconnect logs out and reports -520.
							String errorMsg = "Google Play Game showAchievements Error (" + resultCode + ")";
							
							if(resultCode == Activity.RESULT_CANCELED) {
								errorCode = -501;
								errorMsg = "User canceled";
							}
							
							if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
								errorCode = -520;
								logOut(null);
							}
							
							callback.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
						}
					}
				});
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				JoypleLogger.d(TAG + " Failed : " + e.getMessage());
				callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));					
			}
		});
	}
	
	/**
	 * Returns true once an unlock or setSteps call has been issued, without waiting for it to
	 * finish. Returns false when not signed in, when achId is not in the map, or when a
	 * non-incremental achievement gets less than 100. An exception also returns false.
	 */
	private boolean setAchievementValue(Activity activity, String achId, double progress, Map<String, Achievement> achMap) {
		JoypleLogger.d(TAG + "Achievement id = %s, progress = %.2f", achId, progress);
		
		if (!isSignedIn()) {
			JoypleLogger.e(TAG + "setAchievementValue() :  NOT SIGNED IN GOOGLE PLAY GAME SERVICE");
			return false;
		}
		
		Achievement achievement = achMap.get(achId);
		if (achievement != null) {
			JoypleLogger.d(TAG +"Achievement state "+ achievement.getState());
			try {
				final AchievementsClient client = Games.getAchievementsClient(activity, mGoogleAccount);
				
				// For a standard achievement, progress is read as a percentage, and only 100 or
				// more unlocks it.
				if (achievement.getType() != Achievement.TYPE_INCREMENTAL) {
					if (progress >= 100) {
						JoypleLogger.d(TAG + "progress " + progress + "interpreted as UNLOCK");
						client.unlock(achId);
						return true;
					}else {
						JoypleLogger.d(TAG +"Progress "+ progress + "not enough to unlock");
					}
				}else {
					int curSteps = achievement.getCurrentSteps();
					int totalSteps = achievement.getTotalSteps();

			        // progress(%) 를 단계 수로 환산
			        int result = (int)Math.round((progress / 100.0d) * totalSteps);

			        // 100% 가 되기 전에는 achievement 가 완성되지 않도록 한 단계를 뺀다.
			        if (progress < 100 && totalSteps == result) {
			            // Example: with progress 97 and totalSteps 10, the rounded result is 10,
			            // which equals the total, so it drops to 9 and the achievement stays
			            // incomplete until 100 is reported.
			            JoypleLogger.d(TAG + "Achievement progress = %.2f, totalSteps = %d, result = %d", progress, totalSteps, result);
			            result -= 1;
			        }

			        JoypleLogger.d(TAG + "Achievement curSteps = %d, totalSteps = %d, result = %d", curSteps, totalSteps, result);

			        // Sets an absolute step count rather than adding steps. For example, progress
			        // 45 with totalSteps 10 rounds 4.5 up to 5 steps.
			        client.setSteps(achId, result);
			        return true;
				}
			}catch (Exception e) {
			}
		}else {
			return false;
		}
        // Reached when a non-incremental achievement is below 100 or when an exception was caught
        // above.
        return false;
	 }
	
	
	public String getUserId() {
		String userId= "";
		// Returns an empty string, not null, while no account is cached.
		if (mGoogleAccount !=null) {
			userId = mGoogleAccount.getId();
		}
		return userId;
	}
	
	public String getIdToken() {
		String idToken= "";
		if (mGoogleAccount !=null) {
			idToken = mGoogleAccount.getIdToken();
		}
		return idToken;
	}
}
