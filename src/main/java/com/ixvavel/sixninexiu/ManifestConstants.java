/*
 * Holds the permission name string used for the GeTui push service, nested under PushPermissions.
 */
package com.ixvavel.sixninexiu;

public final class ManifestConstants {

  /**
   * GeTui Push
   */
  public final static class PushPermissions {
    /** 个推服务权限 */
    public final static String getuiServicePermission = "getui.permission.GetuiService.com.example.app";
  }
}
