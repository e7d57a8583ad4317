/*
 * Singleton permission helper. A static initializer fills two maps from permission name to string
 * resource ids, one for a display name and one for a description. The other methods wrap
 * support-library and Settings calls: they find denied permissions, request them, check for a
 * rationale, and open the app-details or overlay-permission screens. Results of the requests come
 * back to the caller's activity through the given request code.
 */
package com.fenvolio.launcherlibrary.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PermissionHelper {
   /**
    * Filled once in the static block with only two permissions; the lookups below read it and
    * never write to it.
    */
   private static final HashMap<String, Integer> nameResMap;
   private static final HashMap<String, Integer> infoResMap;
   public static final PermissionHelper instance;

   /**
    * A permission missing from the map, for example "android.permission.CAMERA", returns
    * R.string.auth_name_null instead of failing.
    */
   public final int getNameRes(@NotNull String permission) {
      int nameRes;
      if(nameResMap.containsKey(permission)) {
         nameRes = nameResMap.get(permission).intValue();
      } else {
         nameRes = R.string.auth_name_null;
      }

      return nameRes;
   }

   /**
    * Works like getNameRes, with R.string.auth_info_null as the fallback for unmapped permissions.
    */
   public final int getInfoRes(@NotNull String permission) {
      int infoRes;
      if(infoResMap.containsKey(permission)) {
         infoRes = infoResMap.get(permission).intValue();
      } else {
         infoRes = R.string.auth_info_null;
      }

      return infoRes;
   }

   /**
    * Returns the given permissions that are not granted yet.
    */
   @NotNull
   public final List<String> getDeniedPermissions(@NotNull Context context, @NotNull String... permissions) {
      // The result keeps the input order and is never null; empty varargs give an empty list.
      List<String> deniedList = new ArrayList<>();

      for(String permission : permissions) {
         if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            deniedList.add(permission);
         }
      }

      return deniedList;
   }

   public final void requestPermissions(@NotNull Activity activity, @NotNull String[] permissions, int requestCode) {
      // The user's answer arrives in the activity's onRequestPermissionsResult with this
      // requestCode.
      ActivityCompat.requestPermissions(activity, permissions, requestCode);
   }

   public final boolean shouldShowRationale(@NotNull Activity activity, @NotNull String permission) {
      return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

   }

   public final void openAppSettings(@NotNull Activity activity) {
      // A finishing activity is skipped so settings are not launched from a screen that is
      // closing.
      if(activity.isFinishing()) {
         return;
      }

      Uri uri = Uri.parse("package:" + activity.getPackageName());
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);

      // Any exception from launching, such as no activity handling the intent, becomes a toast
      // instead of a crash.
      try {
         activity.startActivity(intent);
      } catch (Exception e) {
         ToastUtils.showResLong(activity, R.string.go_open_error);
      }

   }

   public final boolean canDrawOverlays(@NotNull Context context) {
      // Before Android M there is no runtime overlay check, so the method reports true.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?Settings.canDrawOverlays(context):true;
   }

   public final void requestOverlayPermission(@NotNull Activity activity, int requestCode) {
      // Below Android M nothing is launched, so the caller receives no activity result.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         // On BZT-W09 the overlay settings are opened without package data and without a result
         if("BZT-W09".equals(Build.MODEL)) {
            Intent detailIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            activity.startActivity(detailIntent);
         } else {
            Intent detailIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            detailIntent.setData(Uri.parse("package:" + activity.getPackageName()));
            // The result comes back in onActivityResult with requestCode; the caller can then call
            // canDrawOverlays again to see the outcome.
            activity.startActivityForResult(detailIntent, requestCode);
         }
      }

   }

   /**
    * Private so the static instance is the only object.
    */
   private PermissionHelper() {
   }

   static {
      // The instance is created before the maps are filled, but the methods only read the maps
      // when called, by which time the static block has finished.
      instance = new PermissionHelper();
      nameResMap = new HashMap<>();
      infoResMap = new HashMap<>();
      nameResMap.put("android.permission.READ_PHONE_STATE", Integer.valueOf(R.string.auth_name_phone));
      infoResMap.put("android.permission.READ_PHONE_STATE", Integer.valueOf(R.string.auth_info_phone));
      nameResMap.put("android.permission.WRITE_EXTERNAL_STORAGE", Integer.valueOf(R.string.auth_name_write));
      infoResMap.put("android.permission.WRITE_EXTERNAL_STORAGE", Integer.valueOf(R.string.auth_info_write));
   }
}
