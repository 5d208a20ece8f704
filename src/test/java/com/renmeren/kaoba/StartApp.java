/*
 * Launches the app through AppDriver, lets it settle, prints the class of the screen on top and
 * saves a picture named after its simple class name. main runs the same test through JUnit outside
 * Maven, exiting with 0 on success and 1 on failure.
 */
package com.renmeren.kaoba;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start: the server stand-in, then the app from its launcher activity. Prints the
 * activity on screen and saves a picture of it under target/screens/.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver d = AppDriver.launch();
        // A second settle after launch's own, giving the first screen another 3 s before the
        // picture is taken.
        d.settle();
        Activity shown = d.top();
        File png = d.screenshot(shown, shown.getClass().getSimpleName());
        System.out.println("On screen: " + shown.getClass().getName());
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }
}
