package com.garlemex.sdk;

/** 
 * Resource identifiers for {@code _dz_dialog_close} and {@code ssl_error_message}.
 */
public final class R {
  
  public static final class string {
    public static final int ssl_error_message = 0x7f0e0081;
  }
  
  public static final class drawable {
    public static final int _dz_dialog_close = 0x7f070006;
  }
}
