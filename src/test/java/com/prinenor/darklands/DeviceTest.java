/*
 * Checks the device and environment queries that DarkLands exposes statically: device quality from
 * the model name, the bundle version, three-letter country and language codes from the default
 * locale, connectivity from ConnectivityManager, and opening a web page. The last test checks what
 * the activity lifecycle sends to the native game and what destroy tears down.
 */
package com.prinenor.darklands;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.deltadna.android.sdk.DDNA;
import com.lorvelin.platform.AnalyticsService;

import nativegame.NativeGame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

public class DeviceTest extends GameHosts {
    @Test
    public void deviceQualityFollowsTheHighEndModelList() {
        launch();

        // A model on the high-end list gives quality 1; any other model name gives 0.
        ShadowBuild.setModel("SM-G930F");
        assertEquals(1, DarkLands.getDeviceQuality());
        ShadowBuild.setModel("Unlisted phone");
        assertEquals(0, DarkLands.getDeviceQuality());
    }

    @Test
    public void versionCountryAndLanguageComeFromTheManifestAndLocale() {
        // Set before launch(), so the game starts with the French locale, which gives the
        // three-letter codes FRA and fra.
        Locale.setDefault(Locale.FRANCE);
        launch();

        assertEquals("1.2 rev. 5", DarkLands.getBundleVersion());
        assertEquals(asList("FRA", "fra"), asList(DarkLands.getEnvironmentCountry(), DarkLands.getEnvironmentLang()));
    }

    private static NetworkInfo network(int type, boolean connected) {
        // The type name is set by reflection to MOBILE or WIFI to match the requested type.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "WIFI");
        return info;
    }

    @Test
    public void internetFollowsTheFirstNetworkOfEachType() {
        DarkLands game = launch();
        ShadowConnectivityManager networks = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Starts with no networks, so only the ones registered below count.
        networks.clearAllNetworks();

        networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        assertTrue(DarkLands.isConnectedToInternet());

        networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        // The connected network is registered under TYPE_WIMAX but reports type WIFI; the expected
        // false shows it does not count while the mobile and wifi entries report disconnected.
        networks.setNetworkInfo(ConnectivityManager.TYPE_WIMAX, network(ConnectivityManager.TYPE_WIFI, true));
        assertFalse(DarkLands.isConnectedToInternet());
    }

    @Test
    public void openWebSiteStartsAViewIntent() {
        DarkLands game = launch();

        DarkLands.openWebSite("https://example.com/darklands");

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(asList(Intent.ACTION_VIEW, Uri.parse("https://example.com/darklands")), asList(started.getAction(), started.getData()));
    }

    @Test
    public void lifecycleResumesTheGameAndDestroyStopsAnalyticsAndBilling() {
        launch();
        // launch() already resumed once, so entries 3 and 4 are the OnResumeApp from launch and
        // the one from this resume.
        controller.pause().resume();
        assertEquals(asList("OnResumeApp", "OnResumeApp"), NativeGame.received.subList(3, 5));

        controller.pause().stop().destroy();
        // Logged after destroy; no DDNA event is expected, so destroy has stopped analytics
        // recording.
        AnalyticsService.LogAd(true, true, true, 5, "fyber", 12000, "USD", 0);

        assertEquals(0, DDNA.inst().events.size());
        // Destroy is expected to unbind one service connection, the billing one bound at launch.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
