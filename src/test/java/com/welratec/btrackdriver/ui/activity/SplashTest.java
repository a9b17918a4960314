package com.welratec.btrackdriver.ui.activity;

import android.content.Intent;

import com.welratec.btrackdriver.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SplashTest extends AppTestCase {

    @Test
    public void withoutSessionReachesActivation() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor("the next screen", () -> splash.isFinishing());
        Intent next = nextStarted();
        assertEquals(StartUpPage.class.getName(), next.getComponent().getClassName());
    }
}
