package com.taldavia.wot;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
		/**
		 * Permission name is this app's package name plus a fixed suffix.
		 */
		public static final String C2D_MESSAGE="com.taldavia.wot.permission.C2D_MESSAGE";
    }
}
