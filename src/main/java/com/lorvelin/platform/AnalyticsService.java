/*
 * Reports gameplay, purchase and ad-revenue events to the deltaDNA analytics SDK, and sends level
 * and purchase events to Crashlytics Answers as well. SetupService creates the singleton and
 * starts deltaDNA, and OnDestroy stops it. Every deltaDNA event goes through DDNALogEvent, which
 * drops events while the SDK is not running. Purchases and ads map a location code to fixed shop
 * fields: 1 before a level, 2 after a failed level, anything else the main screen shop. Several
 * Log methods only write to the Android log.
 */
package com.lorvelin.platform;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.LevelStartEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.EventBuilder;
import com.deltadna.android.sdk.ProductBuilder;
import com.deltadna.android.sdk.helpers.NotStartedException;
import com.lorvelin.services.InAppPurchaseDelegate;
import com.lorvelin.util.Purchase;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

public class AnalyticsService implements InAppPurchaseDelegate {
    private static final int CurrencyCode = 1;
    private static final String TAG = "AnalyticsService";

    /**
     * Set by SetupService; getInstance returns null before that.
     */
    private static AnalyticsService mInstance = null;

    private static Activity context = null;

    public static AnalyticsService getInstance () {
        return mInstance;
    }

    private static boolean m_isSetup = false;

    /**
     * deltaDNA's init must run before startSDK, which receives the environment key and the collect
     * and engage endpoints. savedInstanceState is not read.
     */
    public static void SetupService (Bundle savedInstanceState, Activity activity) {

        mInstance = new AnalyticsService();
        context = activity;

        DDNA.inst().init(context);
        String environmentKey = "YOUR_ENVIRONMENT_KEY";
        String collectorUrl = "http://collect.example/collect/api";
        String engageUrl = "http://engage.example";
        DDNA.inst().startSDK(environmentKey, collectorUrl, engageUrl, null);

    }


    public static void OnStart() {
    }

    public static void OnStop() {
    }

    /**
     * Stops the SDK. A NotStartedException is printed and swallowed, so calling this without a
     * started SDK does not throw.
     */
    public static void OnDestroy() {

        try {
            DDNA.inst().stopSDK();
        } catch (NotStartedException e) {
            e.printStackTrace();
        }
    }

    public static void OnPause() {
    }

    public static void OnResume() {
    }

    public static void MainMenuLoaded() {
    }

    /**
     * Only writes the level number to the debug log.
     */
    public static void LogStart(int level) {

        Log.d(TAG, "Analytics::_LogLevelStart: " + level);

    }

    /**
     * Sends "missionStarted" with the mission ids as strings and score, XP and level as numbers.
     * Answers gets a level start labelled "id. name", so levelID 3 with name "Cave" gives "3.
     * Cave".
     */
    public static void LogLevelStart(boolean isTut, int maxID, int levelID, String levelName, int userScore, int userXP, int userLevel) {
        Log.d(TAG, "Analytics::_LogLevelStart: " + levelID + ", player: " + userLevel);

        String eventName = "missionStarted";

        EventBuilder eventParams = new EventBuilder()
                .addParam("isTutorial", isTut)
                .addParam("missionMaxUnlockedID", String.valueOf(maxID))
                .addParam("missionName",  levelName)
                .addParam("missionID", String.valueOf(levelID))
                .addParam("userScore", userScore)
                .addParam("userXP", userXP)
                .addParam("userLevel", userLevel);

        DDNALogEvent(eventName, eventParams);

        Answers.getInstance().logLevelStart(new LevelStartEvent()
                .putLevelName(String.valueOf(levelID) + ". " + levelName));
    }

    /**
     * Picks "missionCompleted" or "missionFailed" from success and sends the same base fields as
     * LogLevelStart plus six revive flags encoded as 1 or 0. Answers gets a level end with the
     * same "id. name" label and the success flag.
     */
    public static void LogLevelFinish(boolean isTut,  int maxID, int levelID, String levelName, int userScore, int userXP, int userLevel, boolean success,
                                      boolean reviveWithCrystalsAppeared, boolean reviveWithCrystalsUsed, boolean reviveWithCrystalsFinished,
                                      boolean reviveWithAdAppeared, boolean reviveWithAdUsed, boolean reviveWithAdFinished) {

        Log.d(TAG, "Analytics::LogLevelFinish: " + levelID);

        String eventName = "";
        if (success)
            eventName = "missionCompleted";
        else
            eventName = "missionFailed";

        EventBuilder eventParams = new EventBuilder()
                .addParam("isTutorial", isTut)
                .addParam("missionMaxUnlockedID", String.valueOf(maxID))
                .addParam("missionName", levelName)
                .addParam("missionID", String.valueOf(levelID))
                .addParam("userScore", userScore)
                .addParam("userXP", userXP)
                .addParam("userLevel", userLevel)
                .addParam("missionAdFinished", reviveWithAdFinished?1:0)
                .addParam("missionAdOffered", reviveWithAdAppeared?1:0)
                .addParam("missionAdUsed", reviveWithAdUsed?1:0)
                .addParam("missionHardCurrencyProlongFinished", reviveWithCrystalsFinished?1:0)
                .addParam("missionHardCurrencyProlongOffered", reviveWithCrystalsAppeared?1:0)
                .addParam("missionHardCurrencyProlongUsed", reviveWithCrystalsUsed?1:0);

        DDNALogEvent(eventName, eventParams);

        Answers.getInstance().logLevelEnd(new LevelEndEvent()
                .putLevelName(String.valueOf(levelID) + ". " + levelName)
                .putSuccess(success));
    }

    /**
     * Records a purchase as a deltaDNA "transaction" with receipt, signature, spent real currency
     * and received products, and as an Answers purchase. The shop fields default to the main
     * screen shop, and where 1 or 2 overrides them.
     */
    public static void LogIAP(String iapID, int where, String type, String receipt, String sign, int quantity, String currencyGoogle, int valueMicro, int userScore, int userXP, int userLevel) {
        Log.d(TAG, "Analytics::LogIAP: " + type);

        String eventName = "transaction";

        String shopId = "11";
        String shopName = "MAINSCREEN_SHOP";
        String shopType = "GENERAL";

        if (where == 1) {
            shopId = "31";
            shopName = "BEFORE_LEVEL";
            shopType = "POPUP";
        }
        else if (where == 2) {
            shopId = "23";
            shopName = "LEVEL_FAILED";
            shopType = "REFILL_NOW";
        }

        // Integer division turns micro-units into hundredths. 990000 (0.99) becomes 99, and 995000
        // also becomes 99 because the remainder is dropped.
        int valueHundredths = valueMicro / 10000;

        EventBuilder eventParams = new EventBuilder()
                .addParam("transactionType", "PURCHASE")
                .addParam("productsSpent", new ProductBuilder().addRealCurrency(currencyGoogle, valueHundredths))
                .addParam("transactionReceipt", receipt)
                .addParam("transactionReceiptSignature", sign)
                .addParam("transactionServer", "GOOGLE")
                .addParam("transactionName", String.valueOf(quantity) + " " + type)
                .addParam("shopID", shopId)
                .addParam("shopName", shopName)
                .addParam("shopType", shopType)
                .addParam("userScore", userScore)
                .addParam("userXP", userXP)
                .addParam("productID", iapID)
                .addParam("userLevel", userLevel);

        // Only the exact type "CRYSTALS" is recorded as premium virtual currency; any other type
        // is a premium item with the bought quantity.
        if ("CRYSTALS".equals(type))
            eventParams.addParam("productsReceived", new ProductBuilder().addVirtualCurrency("CRYSTALS", "PREMIUM", quantity));
        else
            eventParams.addParam("productsReceived", new ProductBuilder().addItem(type, "PREMIUM", quantity));

        DDNALogEvent(eventName, eventParams);

        // Answers gets the price in whole units, so 990000 micro-units become 0.99.
        // Currency.getInstance throws IllegalArgumentException if currencyGoogle is not an ISO
        // 4217 code.
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemPrice(BigDecimal.valueOf((double) valueMicro/1000000))
                .putCurrency(Currency.getInstance(currencyGoogle))
                .putItemName(type + " " + String.valueOf(quantity))
                .putItemType(type)
                .putItemId(iapID)
                .putSuccess(true));

    }
    /**
     * Sends "adRevenue" for a rewarded video, with flags as 1 or 0 and the same shop mapping as
     * LogIAP. realCurrencyAmount is valueMicro/1000, in thousandths rather than LogIAP's
     * hundredths, so 990000 becomes 990.
     */
    public static void LogAd(boolean offered, boolean used, boolean success, int amount, String provider, int valueMicro, String currencyGoogle, int where) {

        Log.d(TAG, "Analytics::LogAd: " + provider + " success: " + success);

        String eventName = "adRevenue";

        String shopId = "11";
        String shopName = "MAINSCREEN_SHOP";
        String shopType = "GENERAL";

        if (where == 1) {
            shopId = "31";
            shopName = "BEFORE_LEVEL";
            shopType = "POPUP";
        }
        else if (where == 2) {
            shopId = "23";
            shopName = "LEVEL_FAILED";
            shopType = "REFILL_NOW";
        }

        String subProvider = "UNKNOWN";

        EventBuilder eventParams = new EventBuilder()
                .addParam("adOffered", offered?1:0)
                .addParam("adUsed", used?1:0)
                .addParam("adFinished", success?1:0)
                .addParam("adMoneyReceived", amount)
                .addParam("adProviderName", provider)
                .addParam("adProviderSubName", subProvider)
                .addParam("adTypeOffered", "REWARD_VIDEO")
                .addParam("realCurrencyAmount", valueMicro/1000)
                .addParam("realCurrencyType", currencyGoogle)
                .addParam("shopID", shopId)
                .addParam("shopName", shopName)
                .addParam("shopType", shopType);

        DDNALogEvent(eventName, eventParams);
    }

    @Override
    public void OnPurchaseComplete(Purchase purchase) {

    }

    /**
     * Writes only the event name and parameter to the Android debug log; no analytics SDK is
     * called.
     */
    public static void LogUpgrade(String type, int level, int userLevel, int crystals) {

        Log.d(TAG, "Analytics::LogUpgrade: " + type + " level: " + level);

        HashMap<String, Number> variables = new HashMap<>();
        variables.put("PLAYER_LEVEL", userLevel);
        variables.put("CRYSTALS_BALANCE", crystals);

        String eventName = "UPGRADE";
        String paramName = type;
        String paramVal = String.valueOf(level);

        Log.d(TAG, "Event: " + eventName + " Param: " + paramName + ":" + paramVal);
    }

    /**
     * Like LogUpgrade, only logs the event, with the inventory type as parameter name and the id
     * as value.
     */
    public static void LogInventory(String type, String id, int userLevel, int crystals) {

        Log.d(TAG, "Analytics::LogInventory: " + type + " : " + id);

        HashMap<String, Number> variables = new HashMap<>();
        variables.put("PLAYER_LEVEL", userLevel);
        variables.put("CRYSTALS_BALANCE", crystals);

        String eventName = "INVENTORY";
        String paramName = type;
        String paramVal = id;

        Log.d(TAG, "Event: " + eventName + " Param: " + paramName + ":" + paramVal);
    }

    /**
     * Only logs the revive count under REVIVE_USED.
     */
    public static void LogRevive(int count, int userLevel) {

        Log.d(TAG, "Analytics::LogRevive: " + count);

        HashMap<String, Number> variables = new HashMap<>();
        variables.put("PLAYER_LEVEL", userLevel);

        String eventName = "REVIVE_USED";
        String paramName = "REVIVE";
        String paramVal = String.valueOf(count);

        Log.d(TAG, "Event: " + eventName + " Param: " + paramName + ":" + paramVal);
    }

    /**
     * Only logs the achievement name under ACHIEVEMENT_COMPLETE; installLength is not read.
     */
    public static void LogAchievement(String type, int userLevel, int installLength) {

        Log.d(TAG, "Analytics::LogAchievement: " + type);

        HashMap<String, Number> variables = new HashMap<>();
        variables.put("PLAYER_LEVEL", userLevel);

        String eventName = "ACHIEVEMENT_COMPLETE";
        String paramName = "ACHIEVEMENT_NAME";
        String paramVal = type;

        Log.d(TAG, "Event: " + eventName + " Param: " + paramName + ":" + paramVal);
    }

    public static void LogException(String exception, String stacktrace, String logEntry, final int type) {
    }

    /**
     * Instance native methods bound through JNI to the game's native library.
     */
    private native void ConfirmAd();

    private native void ClearConfiguration();
    private native void AddConfiguration(String name, String value);
    private native void CommitConfiguration();

    /**
     * Shared by all deltaDNA events. A NotStartedException, raised before SetupService or after
     * OnDestroy, is printed and the event is dropped, so callers never see it.
     */
    public static void DDNALogEvent(String event, EventBuilder eventBuilder) {
        try {
            DDNA.inst().recordEvent(event, eventBuilder);
        } catch (NotStartedException e) {
            e.printStackTrace();
        }
    }

}
