/*
 * Drives the whole purchase path against the billing service registered by GameHosts: listing
 * products, buying with the purchase screen answered through onActivityResult, signature checks
 * against NativeGame.publicKey, consuming, and the delegate call. Each test asserts the messages
 * the native game receives, in order.
 */
package com.prinenor.darklands;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.lorvelin.services.InAppPurchaseDelegate;
import com.lorvelin.services.InAppPurchaseService;
import com.lorvelin.util.Purchase;

import nativegame.NativeGame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

public class PurchaseTest extends GameHosts {
    private DarkLands launchWithProducts() throws Exception {
        store.addProduct("crystals_100", "100 Crystals", "A bag of crystals", "0,99 €");
        store.addProduct("unlock_all", "Unlock all", "Every level", "4,99 €");
        DarkLands game = launch();
        // Messages from startup are cleared so that only the test's own calls are asserted.
        NativeGame.received.clear();
        return game;
    }

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Makes a fresh 1024-bit RSA pair on every call, so two calls give keys that do not match
        // each other.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static String encoded(KeyPair pair) {
        // X.509-encoded public key in Base64 with no line breaks, the form IabHelper reads back
        // through X509EncodedKeySpec.
        return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** The player leaves Google Play's purchase screen; its intent carries the store's answer. */
    private void answerPurchaseScreen(DarkLands game) {
        // The screen's answer is the next activity the application started; it is replayed under
        // the request code of the last intent-sender launch, the code IabHelper stored.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(game).callOnActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, answer);
        idle();
    }

    @Test
    public void getItemsAddsEachProductWithFirstAndLastFlags() throws Exception {
        store.addProduct("gems_10", "10 Gems", "Few gems", "1,99 €");
        launchWithProducts();

        InAppPurchaseService.GetItems(new String[] {"crystals_100", "gems_10", "unlock_all"});
        idle();

        // The flags are first, then last: items come in the requested order, only the first one is
        // marked first and only the last one is marked last.
        assertEquals(asList(
                "AddItem true false crystals_100 100 Crystals A bag of crystals 0,99 €",
                "AddItem false false gems_10 10 Gems Few gems 1,99 €",
                "AddItem false true unlock_all Unlock all Every level 4,99 €"), NativeGame.received);
    }

    @Test
    public void getItemsWithNoListedProductIsAnError() throws Exception {
        launchWithProducts();

        InAppPurchaseService.GetItems(new String[] {"not_in_store"});
        idle();

        // With no listed product there is a single QueryInventoryError and no AddItem.
        assertEquals(asList("QueryInventoryError"), NativeGame.received);
    }

    @Test
    public void buyingFromTheUnpaidStoreFails() throws Exception {
        // A key is set but the store is never told to sign, so the sale cannot verify and fails
        // with reason unknown.
        NativeGame.publicKey = encoded(keyPair());
        DarkLands game = launchWithProducts();

        InAppPurchaseService.BuyItem("unlock_all");
        answerPurchaseScreen(game);

        assertEquals(asList("PurchaseFailed unknown"), NativeGame.received);
    }

    @Test
    public void soldNonConsumableSucceedsReachesTheDelegateAndStaysOwned() throws Exception {
        KeyPair pair = keyPair();
        NativeGame.publicKey = encoded(pair);
        DarkLands game = launchWithProducts();
        final List<String> delegated = new ArrayList<>();
        InAppPurchaseService.SetDelegate(new InAppPurchaseDelegate() {
            public void OnPurchaseComplete(Purchase purchase) {
                delegated.add(purchase.getSku());
            }
        });
        // Sales are signed with the private half of the game's key, so verification passes.
        store.sellSignedWith(pair.getPrivate());

        InAppPurchaseService.BuyItem("unlock_all");
        answerPurchaseScreen(game);
        InAppPurchaseService.GetItems(new String[] {"unlock_all"});
        idle();

        // The single-item query marks unlock_all as both first and last and, since nothing
        // consumed it, reports it as owned through AddNonConsumable.
        assertEquals(asList("PurchaseSucceed unlock_all", "AddItem true true unlock_all Unlock all Every level 4,99 €",
                "AddNonConsumable unlock_all"), NativeGame.received);
        assertEquals(asList("unlock_all"), delegated);
    }

    @Test
    public void soldConsumableIsConsumedThenSucceeds() throws Exception {
        KeyPair pair = keyPair();
        NativeGame.publicKey = encoded(pair);
        // Listing crystals_100 as consumable makes the game consume it after the sale.
        NativeGame.consumables.add("crystals_100");
        DarkLands game = launchWithProducts();
        store.sellSignedWith(pair.getPrivate());

        InAppPurchaseService.BuyItem("crystals_100");
        answerPurchaseScreen(game);

        assertEquals(asList("PurchaseSucceed crystals_100"), NativeGame.received);
        // The store's owned list is empty after the consume.
        assertTrue(store.getPurchases(3, game.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void purchaseSignedWithAnotherKeyFails() throws Exception {
        NativeGame.publicKey = encoded(keyPair());
        DarkLands game = launchWithProducts();
        // Signed with a key from a second pair, so the sale fails against the game's public key.
        store.sellSignedWith(keyPair().getPrivate());

        InAppPurchaseService.BuyItem("unlock_all");
        answerPurchaseScreen(game);

        assertEquals(asList("PurchaseFailed unknown"), NativeGame.received);
    }
}
