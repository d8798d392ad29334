/*
 * Launches DarkLands, then checks NativeGame's log: three package names and then a resume, in
 * exactly that order. It then opens the leaderboards and reads the id from the activity started
 * for a result.
 */
package com.prinenor.darklands;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.lorvelin.platform.AchievementsService;

import nativegame.NativeGame;

import org.junit.Test;

public class StartTest extends GameHosts {
    @Test
    public void launchGivesTheNativeGameItsPathsResumesItAndReadsTheLeaderboardId() {
        DarkLands game = launch();

        assertEquals(asList(
                "SetPackageName 0 com/prinenor/darklands/DarkLands",
                "SetPackageName 1 com/lorvelin/services/classname",
                "SetPackageName 2 com/lorvelin/util/classname",
                "OnResumeApp"), NativeGame.received);

        AchievementsService.ShowLeaderboards();
        // The id comes back as the leaderboardId extra, which the intent from
        // Leaderboards.getLeaderboardIntent sets.
        assertEquals("CgkI0000000000EAIQAA",
                shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
    }
}
