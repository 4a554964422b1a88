/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.cocos.game.util;

public abstract class UtilBaseGamma {
}
