/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.cocos.game.fcm;

public abstract class FcmStubA {

}
