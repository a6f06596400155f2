/*
 * Tests the Facebook image share and invite flows of XCKShare as the example game drives them.
 * share grants storage, clears FileProvider's static path cache, writes a 2x2 PNG and sends a
 * ShareImage command through EasySDKHelper.Execute. It returns the activity the game then started,
 * or null when none was started. answer hands a result back to the game, whose onActivityResult
 * forwards it to the SDK, so the outcome shows up as a "5 code message" line in game.results. The
 * invite test skips the game's result lines and listens on XCKShare directly.
 */
package com.lantetia.tirisfirebasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.facebook.share.widget.ShareDialog;
import com.lantetia.tirisfirebasesdk.module.share.XCKShare;
import com.rentano.game.SdkTestBase;
import com.rentano.game.easysdk.EasySDKHelper;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XckShareTest extends SdkTestBase {

    private Intent share(String path) throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The static map sCache holds FileProvider's parsed path setup; clearing it keeps setup
        // cached under an earlier test's application from being reused.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The file is always shot.png whatever path is asked for, so share("none.png") names a
        // file that does not exist.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "shot.png"))) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EasySDKHelper.getInstance().Execute("{\"MethodName\":\"ShareImage\",\"path\":\"" + path + "\"}");
        // Null when the SDK started nothing, which missingImageEndsQuietly relies on.
        return shadowOf(game).getNextStartedActivity();
    }

    private void answer(Intent started, int resultCode, Intent data) {
        // The result goes to the game's onActivityResult with the request code the started intent
        // was launched with.
        shadowOf(game).receiveResult(started, resultCode, data);
    }

    /** A shared image ends in Execute 0 once the share activity returns through the game, also after the
     * game's Activity is created again and logs in anew. */
    @Test
    public void shareImageSucceedsThroughGameActivityResult() throws Exception {
        loginAsGuest();
        // A second startGame builds a new GameActivity with an empty results list, so the "1 0"
        // awaited next comes from the fresh login, not the earlier one.
        startGame();
        awaitResult("1 0");
        Intent started = share("shot.png");
        assertEquals(ShareDialog.ACTION, started.getAction());
        assertNotNull(started.getParcelableArrayListExtra("photos").get(0));
        // A postId extra marks a finished post; the other test sends an error extra or a cancel
        // instead.
        answer(started, Activity.RESULT_OK, new Intent().putExtra("postId", "p1"));
        assertEquals("5 0 Share Image Successfully", awaitResult("5 0"));
    }

    /** A cancelled share ends in Execute 1, a failed one in Execute -1. */
    @Test
    public void shareImageCancelAndErrorEndIn1AndMinus1() throws Exception {
        loginAsGuest();
        answer(share("shot.png"), Activity.RESULT_CANCELED, null);
        assertEquals("5 1 Share Image Canceled", awaitResult("5 1"));
        // RESULT_OK alone does not mean success: the error extra turns it into Execute -1 with the
        // error text appended.
        answer(share("shot.png"), Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("5 -1 Share Image Error: denied", awaitResult("5 -1"));
    }

    /** A path that does not exist starts nothing and reports nothing. */
    @Test
    public void missingImageEndsQuietly() throws Exception {
        loginAsGuest();
        assertNull(share("none.png"));
        assertFalse(game.results.stream().anyMatch(r -> r.startsWith("5 ")));
    }

    /** An invite reports the recipients, a cancel or an error to the invite listener. */
    @Test
    public void inviteReportsRecipientsCancelOrError() {
        startGame();
        List<String> heard = new ArrayList<>();
        XCKShare.getInstance().setXckFacebookInviteCallBack(new XCKShare.onXCKFacebookInviteCallBack() {
            public void onSuccess(List<String> fbIds) {
                heard.add("ok " + fbIds);
            }

            public void onCancel() {
                heard.add("cancel");
            }

            public void onError(String error) {
                heard.add("error " + error);
            }
        });
        // A null entry stands for the user backing out, and is answered below as RESULT_CANCELED
        // with no data.
        Intent[] answers = {new Intent().putExtra("to", new String[]{"f1", "f2"}), null, new Intent().putExtra("error", "denied")};
        for (Intent data : answers) {
            XCKShare.getInstance().xckInvite(game);
            answer(shadowOf(game).getNextStartedActivity(), data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        }
        // One listener call per answer, in the order sent.
        assertEquals("[ok [f1, f2], cancel, error denied]", heard.toString());
    }
}
