package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the launcher routes after its 2 s pause. */
public class SplashScreenTest extends AppTest {
    @Test
    public void withNobodySignedInSignInOpensAfterThePause() throws Exception {
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        final Intent[] next = {null};
        waitFor(() -> (next[0] = nextStarted(splash)) != null);
        assertEquals(SignIn.class.getName(), next[0].getComponent().getClassName());
    }
}
