/*
 * Connects the game's native code to Google Play Games. Static entry points submit scores and
 * achievements, open the leaderboard and achievement screens, and load achievement state and top
 * scores, then send results back through native callbacks. SetupService must run first: it stores
 * the activity, creates the shared singleton and loads the id map. SetupGoogleServices then
 * creates the GameHelper, and until it does, every action that checks the helper does nothing.
 * Each public action posts its work to the activity's UI thread and acts only when the helper
 * reports a signed-in player.
 */
package com.lorvelin.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.example.games.basegameutils.GameHelper;
import com.lorvelin.util.Common;

import java.util.Map;

public class AchievementsService {
    private static final String TAG = "AchievementsService";
    /**
     * Singleton created by SetupService. Every other static method dereferences it, so calling any
     * of them before setup throws NullPointerException.
     */
    private static AchievementsService mInstance = null;
    /**
     * Play Games id of the one leaderboard used here, read from achIds under
     * "leaderboard_survival_mode". It is null if the resource has no such key.
     */
    private static String LEADERBOARD_ID;

    /**
     * Activity used both to post work onto its UI thread and to launch the Play Games screens.
     */
    private static Activity context = null;
    /**
     * Stays null until SetupGoogleServices runs; the null checks below turn every action into a
     * no-op before then.
     */
    GameHelper mHelper = null;
    /**
     * Maps the game's local ids to Play Games ids, including the leaderboard entry. Loading
     * searches it by value to map Play Games ids back to local ones.
     */
    private static Map<String, String> achIds;

    /**
     * When true, SetupGoogleServices turns on the helper's debug logging; nothing in this class
     * sets it.
     */
    boolean DEBUG_BUILD = false;

    /**
     * Replaces any earlier singleton, so a helper made by an earlier SetupGoogleServices is
     * dropped and must be created again. savedInstanceState is not read.
     */
    public static void SetupService (Bundle savedInstanceState, Activity activity)
    {
        mInstance = new AchievementsService();
        context = activity;

        achIds = Common.getHashMapResource(context, com.prinenor.darklands.R.xml.games_ids);
        LEADERBOARD_ID = achIds.get("leaderboard_survival_mode");
    }

    /**
     * Posts the points to LEADERBOARD_ID on the UI thread. The score is skipped without any log
     * when the helper is missing or not signed in.
     */
    public static void SubmitScore(final String leaderboardId, final int points, final String units) {
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "Submiting score on " + LEADERBOARD_ID);
                if (mInstance.mHelper != null) {
                    if (mInstance.mHelper.isSignedIn()) {
                        Games.Leaderboards.submitScore(mInstance.mHelper.getApiClient(), LEADERBOARD_ID, points);
                    }
                }
            }
        });
    }

    /**
     * Opens the Play Games screen for LEADERBOARD_ID with request code 0. Its result returns
     * through the activity and can be handed to the helper with OnActivityResult.
     */
    public static void ShowLeaderboards() {
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "Showing leaderboards.");
                if (mInstance.mHelper != null) {
                    if (mInstance.mHelper.isSignedIn()) {
                        context.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mInstance.mHelper.getApiClient(), LEADERBOARD_ID), 0);
                    }
                }
            }
        });
    }

    /**
     * Looks the local id up in achIds and, when signed in, either sets progress or unlocks. A
     * value above 1 counts as incremental steps, so 5 calls setSteps(id, 5), while 1, 0 or a
     * negative value unlocks outright. Ids missing from the map only log a warning.
     */
    public static void SubmitAchievement(final String achievementId, final int value) {
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mInstance.mHelper != null) {
                    if (mInstance.mHelper.isSignedIn()) {
                        if (achIds.containsKey(achievementId)) {
                            String googleId = achIds.get(achievementId);
                            Log.i(TAG, "Submiting achievement " + achievementId + " Value: " + value);
                            if (value > 1)
                                Games.Achievements.setSteps(mInstance.mHelper.getApiClient(), googleId, value);
                            else
                                Games.Achievements.unlock(mInstance.mHelper.getApiClient(), googleId);
                        } else
                            Log.w(TAG, "Achievement id not found in resource file: " + achievementId);
                    }
                }
            }
        });
    }

    /**
     * Opens the Play Games achievements screen with request code 0, only when signed in.
     */
    public static void ShowAchievements() {
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "Showing achievements.");
                if (mInstance.mHelper != null) {
                    if (mInstance.mHelper.isSignedIn()) {
                        context.startActivityForResult(Games.Achievements.getAchievementsIntent(mInstance.mHelper.getApiClient()), 0);
                    }
                }
            }
        });
    }

    /**
     * Loads the player's achievements without forcing a server reload (false). Each known
     * achievement is pushed to native code, then completion is signalled.
     */
    public static void DownloadAchievements() {
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "Downloading achievements...");
                if (mInstance.mHelper != null) {
                    if (mInstance.mHelper.isSignedIn()) {
                        Games.Achievements.load(mInstance.mHelper.getApiClient(), false)
                                .setResultCallback(
                                        new ResultCallback<Achievements.LoadAchievementsResult>() {

                                            @Override
                                            public void onResult(Achievements.LoadAchievementsResult result) {

                                                // Only a STATUS_OK result is reported. On any other
                                                // status neither AchievementSet nor
                                                // AchievementComplete is called, so native code
                                                // hears nothing.
                                                if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {

                                                    int loadedCount = result.getAchievements().getCount();

                                                    for (int i = 0; i < loadedCount; i++) {
                                                        Achievement ach = result.getAchievements().get(i);

                                                        // Achievements whose Play Games id is not a value in
                                                        // achIds are skipped.
                                                        if (achIds.containsValue(ach.getAchievementId())) {
                                                            String localId = Common.getKeyByValue(achIds, ach.getAchievementId());
                                                            // Incremental achievements report their current
                                                            // steps; standard ones report 0, with their state
                                                            // carried by the unlocked flag. For example, an
                                                            // incremental achievement at 3 of 10 steps gives
                                                            // (id, false, 3).
                                                            AchievementSet(localId, ach.getState() == Achievement.STATE_UNLOCKED, ach.getType() == Achievement.TYPE_INCREMENTAL ? ach.getCurrentSteps() : 0);
                                                        }
                                                    }

                                                    AchievementComplete();
                                                }

                                                // The achievement buffer holds loaded data until
                                                // closed. It is closed whatever the status was.
                                                if (result != null && result.getAchievements() != null) {
                                                    result.getAchievements().close();
                                                }
                                            }
                                        });
                    }
                }
            }
        });
    }

    /**
     * Fetches up to 20 all-time public top scores and sends each to native code as a row, then
     * calls LeadeboardComplete once. If the signed-in player is not among them, a second request
     * fetches the player's own score and adds it as a last row flagged current. A missing helper,
     * no sign-in, or a failed first load each call LeadeboardFailed instead.
     */
    public static void LoadLeaderboards() {
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "Loading leaderboards.");
                if (mInstance.mHelper != null) {
                    if (mInstance.mHelper.isSignedIn()) {
                        // All-time public scores, top 20.
                        Games.Leaderboards
                                .loadTopScores(mInstance.mHelper.getApiClient(), LEADERBOARD_ID,
                                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                        LeaderboardVariant.COLLECTION_PUBLIC, 20)
                                .setResultCallback(
                                        new ResultCallback<Leaderboards.LoadScoresResult>() {
                                            @Override
                                            public void onResult(
                                                    Leaderboards.LoadScoresResult result) {
                                                if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {

                                                    Player currentPlayer = Games.Players.getCurrentPlayer(mInstance.mHelper.getApiClient());
                                                    boolean currentInTop = false;

                                                    for (int i = 0; i < result.getScores().getCount(); i++) {
                                                        LeaderboardScore score = result.getScores().get(i);
                                                        // Player ids are compared ignoring case. A match
                                                        // sets the current flag on that row so native code
                                                        // can tell which row is the player's.
                                                        boolean current = currentPlayer.getPlayerId().equalsIgnoreCase(score.getScoreHolder().getPlayerId());
                                                        if (current)
                                                            currentInTop = true;

                                                        LeadeboardAdd(score.getRank(), score.getRawScore(), score.getScoreHolderDisplayName(), current);
                                                    }

                                                    if (currentInTop) {
                                                        LeadeboardComplete();
                                                    } else {
                                                        // Completion waits for this second request, so
                                                        // LeadeboardComplete fires after the extra row. If
                                                        // that request fails or the player has no score,
                                                        // completion is still reported with only the top
                                                        // rows.
                                                        Games.Leaderboards
                                                                .loadCurrentPlayerLeaderboardScore(mInstance.mHelper.getApiClient(), LEADERBOARD_ID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                                                                .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                                                                    @Override
                                                                    public void onResult(Leaderboards.LoadPlayerScoreResult result) {
                                                                        if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                                                                            LeaderboardScore score = result.getScore();

                                                                            if (score != null) {
                                                                                LeadeboardAdd(score.getRank(), score.getRawScore(), score.getScoreHolderDisplayName(), true);
                                                                            }
                                                                        }

                                                                        LeadeboardComplete();
                                                                    }
                                                                });
                                                    }
                                                } else {
                                                    LeadeboardFailed();
                                                }

                                                // The nested callback reads only its own result,
                                                // never this buffer, so this buffer is closed as
                                                // soon as the rows are sent.
                                                if (result != null && result.getScores() != null) {
                                                    result.getScores().close();
                                                }
                                            }
                                        });
                    } else {
                        LeadeboardFailed();
                    }
                } else {
                    LeadeboardFailed();
                }
            }
        });
    }

    /**
     * Forwards the activity's onStart to the helper. Needs SetupService first, and does nothing
     * before SetupGoogleServices.
     */
    public static void OnStart () {
        if (mInstance.mHelper != null)
            mInstance.mHelper.onStart(context);
    }

    public static void OnStop () {
        if (mInstance.mHelper != null)
            mInstance.mHelper.onStop();
    }

    /**
     * Passes activity results, such as those of the request-code 0 screens, on to the helper.
     */
    public static void OnActivityResult(int requestCode, int responseCode, Intent intent) {
        if (mInstance.mHelper != null)
            mInstance.mHelper.onActivityResult(requestCode, responseCode, intent);
    }

    /**
     * Creates the GameHelper for the games client over the stored activity and registers a
     * listener; it must follow SetupService. The listener ignores both sign-in outcomes, so
     * sign-in state is seen only through the isSignedIn check in each action.
     */
    public static void SetupGoogleServices() {
        mInstance.mHelper = new GameHelper(context, GameHelper.CLIENT_GAMES);

        if (mInstance.DEBUG_BUILD)
            mInstance.mHelper.enableDebugLog(true);

        GameHelper.GameHelperListener gameHelperListener = new GameHelper.GameHelperListener() {
            @Override
            public void onSignInFailed() {

            }

            @Override
            public void onSignInSucceeded() {

            }
        };

        mInstance.mHelper.setup(gameHelperListener);
    }

    /**
     * Refreshes achievement state each time the main menu appears; this does nothing unless signed
     * in.
     */
    public static void MainMenuLoaded() {
        DownloadAchievements();
    }

    /**
     * Implemented in the game's native library through JNI. It is called once per matched
     * achievement, then AchievementComplete is called once.
     */
    private static native void AchievementSet(String id, boolean unlocked, int value);
    private static native void AchievementComplete();

    /**
     * Native leaderboard callbacks: one LeadeboardAdd per row, then either LeadeboardComplete or
     * LeadeboardFailed for each LoadLeaderboards call.
     */
    private static native void LeadeboardAdd(long rank, long score, String name, boolean current);
    private static native void LeadeboardComplete();
    private static native void LeadeboardFailed();
}
