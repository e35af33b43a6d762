package com.evritec.mallorder;

import android.content.Intent;

import com.evritec.mallorder.ui.InputLoginActivity;
import com.evritec.mallorder.ui.LoadingActivity;
import com.evritec.mallorder.ui.TabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README): starts the backend stand-in, launches LoadingActivity in Robolectric
 * and prints the screen that it reaches, first with no idToken stored, then after a login.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + Harness.backend().base());
        launch("no idToken stored");
        Harness.logIn();
        launch("store 1 logged in");
    }

    private static void launch(String state) {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = Harness.waitForStart(loading, InputLoginActivity.class, TabHostActivity.class);
        System.out.println(state + ": LoadingActivity opens " + next.getComponent().getShortClassName());
    }
}
