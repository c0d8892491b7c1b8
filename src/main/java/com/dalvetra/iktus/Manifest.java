package com.dalvetra.iktus;

/**
 * The permission string must equal the package name followed by ".permission.C2D_MESSAGE".
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission required to receive Google Cloud Messaging message
     */
    public static final String C2D_MESSAGE = "com.dalvetra.iktus.permission.C2D_MESSAGE";
  }
}
