package com.alnevan.aktwear;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts each LAUNCHER activity of the manifest with the real
 * Application, lets the splash delay pass and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        for (String name : AppRunner.launchers()) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
            Activity screen = AppRunner.launch(intent, 3);
            System.out.println("== launcher " + name);
            System.out.println("screen: " + screen.getClass().getName());
            System.out.println("title: " + screen.getTitle());
            for (String text : AppRunner.visibleTexts(screen)) {
                System.out.println("  " + text);
            }
        }
    }
}
