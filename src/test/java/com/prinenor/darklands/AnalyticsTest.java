/*
 * Checks what AnalyticsService sends to the two analytics recorders after the game is launched.
 * DDNA events are read by index as a name with params, and Answers events by index as attributes.
 * The helpers pull out the shop triple and the product strings that the assertions compare.
 */
package com.prinenor.darklands;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.crashlytics.android.answers.Answers;
import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.ProductBuilder;
import com.lorvelin.platform.AnalyticsService;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public class AnalyticsTest extends GameHosts {
    private static String name(int index) {
        return DDNA.inst().events.get(index).getKey();
    }

    private static Map<String, Object> params(int index) {
        return DDNA.inst().events.get(index).getValue().params;
    }

    private static List<Object> shop(int index) {
        return asList(params(index).get("shopID"), params(index).get("shopName"), params(index).get("shopType"));
    }

    private static List<String> products(Object builder) {
        return ((ProductBuilder) builder).products;
    }

    private static Map<String, Object> answers(int index) {
        return Answers.getInstance().events.get(index).attributes;
    }

    @Test
    public void levelFinishIsNamedBySuccessAndCarriesTheReviveFlags() {
        launch();

        // The two calls differ only in the trailing boolean flags; the first is expected as
        // missionFailed, the second as missionCompleted.
        AnalyticsService.LogLevelFinish(false, 3, 2, "Cave", 100, 20, 4, false, true, false, true, false, true, false);
        AnalyticsService.LogLevelFinish(false, 3, 2, "Cave", 100, 20, 4, true, false, false, false, false, false, false);

        Map<String, Object> failed = params(0);
        assertEquals("missionFailed", name(0));
        // Flags are recorded as the integers 0 or 1, not as booleans.
        assertEquals(asList(0, 0, 1, 1, 1, 0), asList(failed.get("missionAdFinished"), failed.get("missionAdOffered"),
                failed.get("missionAdUsed"), failed.get("missionHardCurrencyProlongFinished"),
                failed.get("missionHardCurrencyProlongOffered"), failed.get("missionHardCurrencyProlongUsed")));
        assertEquals("missionCompleted", name(1));
        // The level name joins 2 and Cave as "2. Cave".
        assertEquals("2. Cave", answers(0).get("levelName"));
        assertEquals(asList(false, true), asList(answers(0).get("success"), answers(1).get("success")));
    }

    @Test
    public void purchasesAndAdsMapTheShopAndRecordWhatWasBought() {
        launch();

        // Prices are in micros: 1990000 is expected as 199 in productsSpent and as 1.99 in
        // itemPrice, while 4999999 becomes 499, so leftover fractions are dropped.
        AnalyticsService.LogIAP("crystals_100", 1, "CRYSTALS", "receipt", "signature", 100, "EUR", 1990000, 10, 20, 4);
        AnalyticsService.LogIAP("unlock_all", 2, "UNLOCK", "receipt", "signature", 1, "EUR", 4999999, 10, 20, 4);
        AnalyticsService.LogIAP("gems_10", 0, "GEMS", "receipt", "signature", 10, "EUR", 990000, 10, 20, 4);
        AnalyticsService.LogAd(true, true, true, 5, "fyber", 12000, "USD", 2);

        // LogIAP's second argument picks the shop: 1 maps to 31/BEFORE_LEVEL/POPUP, 2 to
        // 23/LEVEL_FAILED/REFILL_NOW and 0 to 11/MAINSCREEN_SHOP/GENERAL.
        assertEquals(asList("31", "BEFORE_LEVEL", "POPUP"), shop(0));
        assertEquals(asList("realCurrency EUR 199"), products(params(0).get("productsSpent")));
        // A CRYSTALS purchase is received as virtual currency and an UNLOCK purchase as an item;
        // both are tagged PREMIUM with the quantity argument.
        assertEquals(asList("virtualCurrency CRYSTALS PREMIUM 100"), products(params(0).get("productsReceived")));
        assertEquals(asList("23", "LEVEL_FAILED", "REFILL_NOW"), shop(1));
        assertEquals(asList("realCurrency EUR 499"), products(params(1).get("productsSpent")));
        assertEquals(asList("item UNLOCK PREMIUM 1"), products(params(1).get("productsReceived")));
        assertEquals(asList("11", "MAINSCREEN_SHOP", "GENERAL"), shop(2));

        assertEquals(1.99, ((BigDecimal) answers(0).get("itemPrice")).doubleValue(), 1e-6);
        assertEquals(asList(Currency.getInstance("EUR"), "CRYSTALS 100", "crystals_100"),
                asList(answers(0).get("currency"), answers(0).get("itemName"), answers(0).get("itemId")));

        // The event is at index 3 because the three purchases came first; LogAd's last argument 2
        // picks the same shop as LogIAP's 2, and 12000 is expected as 12.
        assertEquals("adRevenue", name(3));
        assertEquals(asList("23", "LEVEL_FAILED", "REFILL_NOW"), shop(3));
        assertEquals(asList(12, 1), asList(params(3).get("realCurrencyAmount"), params(3).get("adFinished")));
    }
}
