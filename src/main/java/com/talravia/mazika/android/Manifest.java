/*
 * Holds the custom permission name for cloud-to-device messaging.
 */
package com.talravia.mazika.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.mazika.vodafone.android.permission.C2D_MESSAGE";
  }
}
