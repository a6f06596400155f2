/*
 * Drives the SDK's login flows in Robolectric. A test clicks a button on SelectLoginActivity,
 * answers the activity it started with a prepared Intent, then waits for the game's result string,
 * such as "1 0 {json}" for Login or "6 0 " for LogOut. Firebase's current user and the stored
 * LoginType show whether the SDK signed in, signed out or cleaned up.
 */
package com.lantetia.tirisfirebasesdk;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.lantetia.tirisfirebasesdk.module.login.activity.SelectLoginActivity;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.rentano.game.SdkTestBase;
import com.rentano.game.easycommon.ChannelHelper;
import com.rentano.game.easycommon.UserInfo;
import com.rentano.game.easysdk.EasySDKHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class XckLoginTest extends SdkTestBase {
    /**
     * Carries an email, a Google idToken and a Facebook access_token together, so the same answer
     * serves either button.
     */
    private static final Intent ANSWER = new Intent().putExtra("email", "ann@mail.example")
            .putExtra("idToken", "google-token").putExtra("access_token", "fb-token");

    private static void choose(SelectLoginActivity screen, int button, Intent answer) {
        screen.findViewById(button).performClick();
        // Replies RESULT_OK with answer to the activity the click started for a result; the click
        // must have started one, or there is nothing to answer.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, RESULT_OK, answer);
    }

    /**
     * Skips the 4-character prefix: "1 0 {"uid":"xck_a"}" becomes {"uid":"xck_a"}, whose uid is
     * xck_a.
     */
    private static String uid(String result) {
        return JSON.parseObject(result.substring(4)).getString("uid");
    }

    private static FirebaseUser user() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /** A Google or a Facebook choice ends in Login 0 with the game server's uid for the Firebase user. */
    @Test
    public void googleOrFacebookChoiceLogsInWithGameServerUid() {
        for (int button : new int[]{R.id.btn_google, R.id.btn_facebook}) {
            // Signing out first makes each round reach the login screen rather than a cached user.
            FirebaseAuth.getInstance().signOut();
            startGame();
            choose(loginScreen(), button, ANSWER);
            // The game server's uid is "xck_" followed by the Firebase uid.
            assertEquals("xck_" + user().getUid(), uid(awaitResult("1 0")));
        }
    }

    /** With a cached Firebase user the next Login ends in Login 0 for the same uid without the login screen;
     * two at once leave no loading dialog behind. */
    @Test
    public void cachedUserLogsInWithoutScreen() {
        String first = loginAsGuest();
        startGame();
        assertEquals(uid(first), uid(awaitResult("1 0")));
        // No started activity shows that the login screen was skipped.
        assertNull(shadowOf(game).getNextStartedActivity());
        game.results.clear();
        EasySDKHelper.getInstance().Login();
        EasySDKHelper.getInstance().Login();
        // Both calls must each end in Login 0 before the check that no shown dialog is still
        // showing.
        await(() -> game.results.stream().filter(r -> r.startsWith("1 0 ")).count() == 2);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** A cancelled or a refused Google sign-in ends in Login -1, signs Firebase out and clears the LoginType. */
    @Test
    public void failedSignInEndsInLoginErrorAndCleansUp() {
        startGame();
        awaitResult("0 0");
        // A null data Intent stands for a cancelled sign-in, and an email without an idToken for a
        // refused one.
        Intent[] answers = {null, new Intent().putExtra("email", "ann@mail.example")};
        for (int i = 0; i < 2; i++) {
            SelectLoginActivity screen = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
            // Signing in and setting LoginType beforehand give the cleanup something to undo.
            FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("old", null));
            SharedPreferencesUtil.putString("LoginType", "GOOGLE", screen);
            choose(screen, R.id.btn_google, answers[i]);
            // n copies i because the lambda needs an effectively final value; each round adds one
            // "1 -1 " result.
            int n = i + 1;
            await(() -> Collections.frequency(game.results, "1 -1 ") == n && screen.isFinishing());
            assertNull(user());
            assertEquals("", SharedPreferencesUtil.getString("LoginType", null, screen));
        }
    }

    /** Google or Facebook sign-in while a guest is signed in links the guest's uid, then signs out. */
    @Test
    public void signInWhileGuestBindsGuestAndSignsOut() {
        loginAsGuest();
        for (int button : new int[]{R.id.btn_google, R.id.btn_facebook}) {
            FirebaseUser guest = user();
            choose(Robolectric.buildActivity(SelectLoginActivity.class).setup().get(), button,
                    new Intent().putExtra("idToken", guest.getUid()).putExtra("access_token", guest.getUid()));
            await(() -> user() == null);
            assertFalse(guest.isAnonymous());
            // A new anonymous user serves as the guest for the next round.
            FirebaseAuth.getInstance().signInAnonymously();
        }
    }

    /** Logout ends in LogOut 0 alone, no Login, with the user data cleared, and Pay is refused afterwards. */
    @Test
    public void logoutClearsUserAndRefusesPay() {
        loginAsGuest();
        EasySDKHelper sdk = EasySDKHelper.getInstance();
        sdk.SetUserData("{\"uid\":\"p1\",\"playerName\":\"Ann\"}");
        // This object is held from before Logout, so the later checks show that this same object
        // is emptied, not just replaced.
        UserInfo info = ChannelHelper.getInstance().GetUserInfo();
        assertNotNull(info.getPlayerName());
        game.results.clear();
        sdk.Logout();
        awaitResult("6 0");
        // The half-second wait lets any stray Login result arrive before the list is compared.
        idleFor(500);
        assertEquals(Collections.singletonList("6 0 "), game.results);
        assertNull(info.getUID());
        assertNull(info.getPlayerName());
        int dialogs = ShadowDialog.getShownDialogs().size();
        sdk.Pay("{\"productID\":\"gem_small\"}");
        // An unchanged count means Pay showed no loading dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
