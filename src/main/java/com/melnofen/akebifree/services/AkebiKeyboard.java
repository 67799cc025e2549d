package com.melnofen.akebifree.services;

/**
 * The input-method keyboard's shared layout values; option strips size themselves to its panel.
 */
public class AkebiKeyboard
{
   /**
    * Longest strip length, in pixels, the keyboard panel has room for.
    */
   public static int maxDimension;
}
