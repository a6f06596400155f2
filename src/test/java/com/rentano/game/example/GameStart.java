package com.rentano.game.example;

import com.rentano.game.SdkTestBase;

import org.junit.Test;

/**
 * The README's start: runs the example game under Robolectric against the stand-in servers. The
 * game initialises the SDK and asks for a login; the player picks Guest on the login screen.
 */
public class GameStart extends SdkTestBase {
    @Test
    public void start() {
        loginAsGuest();
    }
}
