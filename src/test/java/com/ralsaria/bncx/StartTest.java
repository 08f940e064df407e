package com.ralsaria.bncx;

import android.content.Intent;

import com.ralsaria.bncx.activity.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class StartTest extends AppTestBase {
    @Test
    public void startFetchesConfigAndOpensLogin() {
        launch();
        final Intent[] login = new Intent[1];
        waitFor("LoginActivity", () -> (login[0] = nextStarted(LoginActivity.class)) != null);
        assertNotNull(App.configs);
    }
}
