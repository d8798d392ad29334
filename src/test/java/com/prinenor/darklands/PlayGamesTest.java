/*
 * Checks how AchievementsService reports Play Games leaderboards and achievements as
 * NativeGame.received messages. Each test launches the game, may seed scores or unlocks through
 * the Games API, clears the messages, then calls the service and idles the main looper so the
 * asynchronous load can report.
 */
package com.prinenor.darklands;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.lorvelin.platform.AchievementsService;

import nativegame.NativeGame;

import org.junit.Test;

public class PlayGamesTest extends GameHosts {
    /**
     * Leaderboard that the rival scores go to; the player's row ranks among them, so "survival"
     * must map to it.
     */
    private static final String LEADERBOARD = "CgkI0000000000EAIQAA";

    @Test
    public void submittedScoreComesBackAsTheCurrentRow() {
        launch();
        NativeGame.received.clear();

        AchievementsService.SubmitScore("survival", 500, "points");
        AchievementsService.LoadLeaderboards();
        idle();

        // Row format: rank, score, display name, and whether the row is the signed-in player's.
        assertEquals(asList("LeadeboardAdd 1 500 Player true", "LeadeboardComplete"), NativeGame.received);
    }

    @Test
    public void playerOutsideTheTopTwentyGetsTheOwnRowAfterThem() {
        DarkLands game = launch();
        // Scores 1001 to 1021 put the rivals at ranks 21 down to 1, so the player's 10 ranks 22nd.
        for (int i = 1; i <= 21; i++)
            Games.Leaderboards.submitScore(new GoogleApiClient(game, new Player("rival" + i, "Rival " + i)), LEADERBOARD, 1000 + i);
        NativeGame.received.clear();

        AchievementsService.SubmitScore("survival", 10, "points");
        AchievementsService.LoadLeaderboards();
        idle();

        // 20 top rows, the player's own row and the completion message make 22; Rival 1 at rank 21
        // is left out.
        assertEquals(22, NativeGame.received.size());
        assertEquals("LeadeboardAdd 1 1021 Rival 21 false", NativeGame.received.get(0));
        assertEquals(asList("LeadeboardAdd 20 1002 Rival 2 false", "LeadeboardAdd 22 10 Player true", "LeadeboardComplete"),
                NativeGame.received.subList(19, 22));
    }

    @Test
    public void loadingWhileSignedOutFails() {
        launch();
        // Stopping the activity signs the player out, so the load reports failure.
        controller.pause().stop();
        NativeGame.received.clear();

        AchievementsService.LoadLeaderboards();
        idle();

        assertEquals(asList("LeadeboardFailed"), NativeGame.received);
    }

    @Test
    public void submittedAchievementsComeBackUnderTheirLocalKeys() {
        DarkLands game = launch();
        // An achievement with no local key is unlocked first, and it must not appear in the
        // report.
        Games.Achievements.unlock(new GoogleApiClient(game, new Player("stand-in-player", "Player")), "CgkIunknown");
        NativeGame.received.clear();

        AchievementsService.SubmitAchievement("achievement_first_blood", 1);
        AchievementsService.SubmitAchievement("achievement_survivor", 5);
        // A local key with no Play Games id produces no message.
        AchievementsService.SubmitAchievement("achievement_not_in_games_ids", 1);
        DarkLands.sendOnMainMenuLoading();
        idle();

        // The unlocked achievement reports true with progress 0; the incremental one reports false
        // with its 5 steps.
        assertEquals(asList("AchievementSet achievement_first_blood true 0", "AchievementSet achievement_survivor false 5",
                "AchievementComplete"), NativeGame.received);
    }
}
