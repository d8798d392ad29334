/*
 * Connects the game's native code to Google Play Games achievements and leaderboards. SetupService
 * must run first, since it stores the activity, creates the shared instance and loads the id map;
 * SetupGoogleServices then creates the GameHelper, and the activity's lifecycle is forwarded
 * through OnStart, OnStop and OnActivityResult. Each Games call runs on the UI thread and only
 * when the helper exists and is signed in. Loaded data goes back to native code through the native
 * callbacks: AchievementSet then AchievementComplete for achievements, and LeadeboardAdd then
 * LeadeboardComplete or LeadeboardFailed for leaderboards.
 */
package com.lorvelin.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prinenor.darklands.R;
import com.google.android.gms.common.api.PendingResult;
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
     * Holds the helper for every static method. Every method except SetupService dereferences it,
     * so SetupService has to run before any of them.
     */
    static AchievementsService mInstance = null;
    /**
     * The activity used to reach the UI thread and to start the achievement and leaderboard
     * screens.
     */
    private static Activity context = null;

    /**
     * Stays null until SetupGoogleServices runs. Until then the null checks make every call a
     * no-op, except LoadLeaderboards, which reports LeadeboardFailed.
     */
    GameHelper mHelper = null;
    /**
     * Only when this is true does SetupGoogleServices turn on the helper's debug log.
     */
    boolean DEBUG_BUILD = false;

    /**
     * The one leaderboard that SubmitScore, ShowLeaderboards and LoadLeaderboards use, read in
     * SetupService from the map entry "leaderboard_survival_mode".
     */
    static String LEADERBOARD_ID;
    /**
     * Maps the game's local achievement keys to service ids. SubmitAchievement looks up forward,
     * and DownloadAchievements looks up in reverse by value.
     */
    static Map<String, String> achIds;

    /**
     * Called once for each downloaded achievement that has a local key; steps is 0 for
     * achievements that are not incremental.
     */
    native static void AchievementSet(String achievementId, boolean unlocked, int steps);
    native static void AchievementComplete();

    /**
     * With LeadeboardAdd and LeadeboardComplete, this reports a leaderboard load: zero or more Add
     * calls, then either Complete or Failed.
     */
    native static void LeadeboardFailed();
    native static void LeadeboardAdd(long rank, long raw_score, String name, boolean current);
    native static void LeadeboardComplete();

    /**
     * Must run before every other method here, because it sets the shared instance, the activity
     * and the id map.
     */
    public static void SetupService(Bundle savedInstanceState, Activity context)
    {
        mInstance = new AchievementsService();
        AchievementsService.context = context;

        achIds = Common.getHashMapResource(context, R.xml.games_ids);
        LEADERBOARD_ID = achIds.get("leaderboard_survival_mode");
    }

    /**
     * Posts to the UI thread, then sends points to LEADERBOARD_ID. When not signed in, nothing is
     * sent and nothing is reported.
     */
    public static void SubmitScore(String leaderboard, final int points, final String units){
        context.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "Submiting score on " + LEADERBOARD_ID);

                if(mInstance.mHelper != null && mInstance.mHelper.isSignedIn()){
                    Games.Leaderboards.submitScore(mInstance.mHelper.getApiClient(), LEADERBOARD_ID, points);
                }
            }
        });
    }

    public static void ShowLeaderboards(){
        context.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "Showing leaderboards.");

                if(mInstance.mHelper != null && mInstance.mHelper.isSignedIn()){
                    context.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mInstance.mHelper.getApiClient(), LEADERBOARD_ID), 0);
                }
            }
        });
    }

    /**
     * A value above 1 sets the absolute step count of an incremental achievement. Any other value,
     * including 0 or a negative one, unlocks it. For example, value 5 calls setSteps with 5 and
     * value 1 calls unlock. Ids missing from the map are logged and dropped.
     */
    public static void SubmitAchievement(final String id, final int value){
        context.runOnUiThread(new Runnable() {
            public void run() {
                if(mInstance.mHelper != null && mInstance.mHelper.isSignedIn()){
                    if(achIds.containsKey(id)){
                        String googleId = achIds.get(id);
                        Log.i(TAG, "Submiting achievement " + id + " Value: " + value);

                        if(value > 1) {
                            Games.Achievements.setSteps(mInstance.mHelper.getApiClient(), googleId, value);
                        } else {
                            Games.Achievements.unlock(mInstance.mHelper.getApiClient(), googleId);
                        }
                    } else {
                        Log.w(TAG, "Achievement id not found in resource file: " + id);
                    }
                }
            }
        });
    }

    public static void ShowAchievements(){
        context.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "Showing achievements.");

                if(mInstance.mHelper != null && mInstance.mHelper.isSignedIn()){
                    context.startActivityForResult(Games.Achievements.getAchievementsIntent(mInstance.mHelper.getApiClient()), 0);
                }
            }
        });
    }

    public static void DownloadAchievements(){
        context.runOnUiThread(new Runnable() {
            public void run() {

                Log.i(TAG, "Downloading achievements...");

                if(mInstance.mHelper != null && mInstance.mHelper.isSignedIn()){
                    // Passing false lets the service answer from cached data instead of forcing a
                    // reload.
                    PendingResult<Achievements.LoadAchievementsResult> pr = Games.Achievements.load(mInstance.mHelper.getApiClient(), false);
                    pr.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                        @Override
                        public void onResult(Achievements.LoadAchievementsResult result) {
                            // AchievementComplete is called only on an OK status, so on a failed
                            // load native code gets no completion call at all.
                            if(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                                for(int i = 0; i < result.getAchievements().getCount(); i++){
                                    Achievement ach = result.getAchievements().get(i);
                                    // Achievements the map does not know are skipped; the rest are
                                    // turned back into their local key before the call.
                                    if(achIds.containsValue(ach.getAchievementId())){
                                        String localId = Common.getKeyByValue(achIds, ach.getAchievementId());
                                        // An incremental achievement at 3 steps and still locked
                                        // gives (key, false, 3). An unlocked standard achievement
                                        // gives (key, true, 0).
                                        AchievementSet(localId, ach.getState() == Achievement.STATE_UNLOCKED, (ach.getType() == Achievement.TYPE_INCREMENTAL)? ach.getCurrentSteps() : 0);
                                    }
                                }
                                AchievementComplete();
                            }

                            if(result != null && result.getAchievements() != null){
                                // The achievement buffer holds service data and has to be closed
                                // once the loop has read it.
                                result.getAchievements().close();
                            }
                        }
                    });
                }
            }
        });
    }

    public static void LoadLeaderboards(){
        context.runOnUiThread(new Runnable() {
            public void run() {

                Log.i(TAG, "Loading leaderboards.");

                if(mInstance.mHelper != null && mInstance.mHelper.isSignedIn()){
                    // Asks for up to 20 of the all-time public top scores.
                    PendingResult<Leaderboards.LoadScoresResult> res = Games.Leaderboards.loadTopScores(mInstance.mHelper.getApiClient(), LEADERBOARD_ID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 20);
                    res.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                        @Override
                        public void onResult(Leaderboards.LoadScoresResult result) {

                            if(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)  {

                                // Each top entry is matched to the signed-in player by player id,
                                // ignoring case, and the match is flagged as current.
                                Player currentPlayer = Games.Players.getCurrentPlayer(mInstance.mHelper.getApiClient());
                                boolean currentInTop = false;

                                for(int i = 0; i < result.getScores().getCount(); i++){

                                    LeaderboardScore ls = result.getScores().get(i);

                                    boolean current = false;

                                    if(currentPlayer.getPlayerId().equalsIgnoreCase(ls.getScoreHolder().getPlayerId())){
                                        current = true;
                                        currentInTop = true;
                                    }

                                    LeadeboardAdd(ls.getRank(), ls.getRawScore(), ls.getScoreHolderDisplayName(), current);
                                }

                                if(currentInTop){
                                    LeadeboardComplete();
                                } else {
                                    // Current player is not among the top scores: fetch their own entry
                                    PendingResult<Leaderboards.LoadPlayerScoreResult> playerRes = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mInstance.mHelper.getApiClient(), LEADERBOARD_ID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC);
                                    // Adds the player's own entry, flagged current, after the top
                                    // list when a score comes back. Complete is reported in every
                                    // case, even when the status is not OK or no score exists.
                                    playerRes.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                                        @Override
                                        public void onResult(Leaderboards.LoadPlayerScoreResult result) {

                                            if(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)  {
                                                LeaderboardScore ls = result.getScore();
                                                if(ls != null){
                                                    LeadeboardAdd(ls.getRank(), ls.getRawScore(), ls.getScoreHolderDisplayName(), true);
                                                }
                                            }

                                            LeadeboardComplete();
                                        }
                                    });
                                }
                            } else {
                                LeadeboardFailed();
                            }

                            // Closes the top-scores buffer once the loop has copied it; the nested
                            // player request reads its own result.
                            if(result != null && result.getScores() != null){
                                result.getScores().close();
                            }
                        }
                    });
                } else {
                    LeadeboardFailed();
                }

            }
        });
    }

    /**
     * Forwards the activity's start to the helper. Before SetupGoogleServices this does nothing.
     */
    public static void OnStart()
    {
        if(mInstance.mHelper != null)
        {
            mInstance.mHelper.onStart(context);
        }
    }

    public static void OnStop()
    {
        if(mInstance.mHelper != null)
        {
            mInstance.mHelper.onStop();
        }
    }

    /**
     * Lets the helper handle results of the activities it started; it is skipped while no helper
     * exists.
     */
    public static void OnActivityResult(int requestCode, int responseCode, Intent intent)
    {
        if(mInstance.mHelper != null)
        {
            mInstance.mHelper.onActivityResult(requestCode, responseCode, intent);
        }
    }

    /**
     * Depends on SetupService for the shared instance and the activity. The listener ignores
     * sign-in results, so other methods learn the state only from isSignedIn.
     */
    public static void SetupGoogleServices(){

        mInstance.mHelper = new GameHelper(context, GameHelper.CLIENT_GAMES);
        if(mInstance.DEBUG_BUILD)
        {
            mInstance.mHelper.enableDebugLog(true);
        }

        GameHelper.GameHelperListener gameHelperListener = new GameHelper.GameHelperListener() {
            @Override
            public void onSignInSucceeded() { }

            @Override
            public void onSignInFailed() { }
        };

        mInstance.mHelper.setup(gameHelperListener);
    }

    /**
     * Syncs achievement state to native code each time the main menu loads.
     */
    public static void MainMenuLoaded(){
        DownloadAchievements();
    }
}
