package com.renmeren.kaoba.activities;

/**
 * Base of the screens that run after SplashActivity has started the app.
 */
public class NonSplashBaseActivity extends KBBaseActivity {
}
