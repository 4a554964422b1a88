// Stand-in for ironSource's ad activity (com.ironsource.sdk.controller.ControllerActivity); a plain screen.
package com.ironsource.sdk.controller;

public class ControllerActivity extends android.app.Activity {
}
