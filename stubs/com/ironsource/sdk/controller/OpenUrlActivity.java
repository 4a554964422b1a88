// Stand-in for ironSource's ad activity (com.ironsource.sdk.controller.OpenUrlActivity); a plain screen.
package com.ironsource.sdk.controller;

public class OpenUrlActivity extends android.app.Activity {
}
