package com.taldavia.wot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the app under Robolectric and plays the hosts' lines of the file named by the
 * system property "hosts" (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowFileChooserParams.class)
public class Start {

    @Test
    public void run() throws Exception {
        new Host(System.out).run(Files.readAllLines(Paths.get(System.getProperty("hosts"))));
    }
}
