/*
 * Singleton that exposes two fixed request codes, 101 and 102, which are set once in the static
 * initializer.
 */
package com.fenvolio.launcherlibrary.utils.permission;

public final class RequestCodes {
   private static int firstCode;
   private static int secondCode;
   public static final RequestCodes instance;

   public final int getFirstCode() {
      return firstCode;
   }

   private RequestCodes() {
   }

   public final int getSecondCode() {
      return secondCode;
   }

   static {
      instance = new RequestCodes();
      firstCode = 101;
      secondCode = 102;
   }
}
