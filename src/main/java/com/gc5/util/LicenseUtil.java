package com.gc5.util;

import javax.baja.license.Feature;
import javax.baja.sys.Sys;

/**
 * Licence look-ups go to the host's licence manager.
 */
public class LicenseUtil
{
  /**
   * Hands back what the licence manager gives; a refusal is thrown on to the caller.
   */
  public static Feature getFeature(String vendor, String name)
  {
    return Sys.getLicenseManager().getFeature(vendor, name);
  }
}
