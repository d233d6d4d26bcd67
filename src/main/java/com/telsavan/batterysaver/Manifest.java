/*
 * Holds the app's custom C2D_MESSAGE permission string as a constant.
 */
package com.telsavan.batterysaver;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.telsavan.batterysaver.permission.C2D_MESSAGE";
  }
}
