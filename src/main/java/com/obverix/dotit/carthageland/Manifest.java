package com.obverix.dotit.carthageland;

/**
 * Holds the permission name strings declared for this app package.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to register and receive messages for C2DM
     */
    public static final String C2D_MESSAGE="com.obverix.dotit.carthageland.permission.C2D_MESSAGE";
  }
}
