// Stand-in for the game's native code (engine and game logic), as Robolectric shadows listed in
// robolectric.properties: each native method that the Java code reaches records what the game
// received in `received`, one line per call. GetPublicKey answers `publicKey`, which stays null
// unless a test sets it; IsConsumable answers from the SKUs put in `consumables`.
package nativegame;

import com.lorvelin.platform.AchievementsService;
import com.lorvelin.services.InAppPurchaseService;
import com.lorvelin.util.PackageName;
import com.prinenor.darklands.DarkLands;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NativeGame {
    public static final List<String> received = new ArrayList<>();
    public static final Set<String> consumables = new HashSet<>();
    public static String publicKey = null;

    public static void reset() {
        received.clear();
        consumables.clear();
        publicKey = null;
    }

    /**
     * Parts are joined with single spaces through their toString. For example,
     * receive("AchievementSet", "a1", true, 3) adds the line "AchievementSet a1 true 3", and a
     * null part shows as "null".
     */
    static void receive(Object... call) {
        StringBuilder line = new StringBuilder();
        for (Object part : call)
            line.append(line.length() == 0 ? "" : " ").append(part);
        received.add(line.toString());
    }

    @Implements(PackageName.class)
    public static class Packages {
        @Implementation
        protected static void SetPackageName(int packageId, String packageName) {
            receive("SetPackageName", packageId, packageName);
        }
    }

    @Implements(DarkLands.class)
    public static class Game extends ShadowActivity {
        @Implementation
        protected void OnResumeApp() {
            receive("OnResumeApp");
        }
    }

    @Implements(AchievementsService.class)
    public static class Achievements {
        @Implementation
        protected static void AchievementSet(String id, boolean unlocked, int value) {
            receive("AchievementSet", id, unlocked, value);
        }

        @Implementation
        protected static void AchievementComplete() {
            receive("AchievementComplete");
        }

        @Implementation
        protected static void LeadeboardAdd(long rank, long score, String name, boolean current) {
            receive("LeadeboardAdd", rank, score, name, current);
        }

        @Implementation
        protected static void LeadeboardComplete() {
            receive("LeadeboardComplete");
        }

        @Implementation
        protected static void LeadeboardFailed() {
            receive("LeadeboardFailed");
        }
    }

    @Implements(InAppPurchaseService.class)
    public static class Purchases {
        @Implementation
        protected static boolean IsConsumable(String productId) {
            return consumables.contains(productId);
        }

        @Implementation
        protected static void AddNonConsumable(String productId) {
            receive("AddNonConsumable", productId);
        }

        @Implementation
        protected static void AddItem(boolean first, boolean last, String productId, String itemTitle, String itemDesc, String itemPrice) {
            receive("AddItem", first, last, productId, itemTitle, itemDesc, itemPrice);
        }

        @Implementation
        protected static String GetPublicKey() {
            return publicKey;
        }

        @Implementation
        protected static void QueryInventoryError() {
            receive("QueryInventoryError");
        }

        @Implementation
        protected static void PurchaseSucceed(String productId) {
            receive("PurchaseSucceed", productId);
        }

        @Implementation
        protected static void PurchaseFailed(String message) {
            receive("PurchaseFailed", message);
        }
    }
}
