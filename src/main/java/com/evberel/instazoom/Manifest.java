/*
 * Defines the C2D_MESSAGE permission name as a nested string constant.
 */
package com.evberel.instazoom;

public final class Manifest{

 public static final class permission{
  public static final String C2D_MESSAGE="com.example.instazoom.permission.C2D_MESSAGE";

};


};
