package piano.tiles.pop.music.game.beat.tunes.master;

/**
 * Layout ids with the 0x7f0d prefix. They are not interchangeable with view ids from R$id.
 */
public final class R$layout {
  public static int activity_adc_native_ad=0x7f0d001c;
  public static int activity_adc_open_native_ad=0x7f0d001d;
  public static int adc_ad_content_container=0x7f0d0021;
  public static int adc_native_banner_go_custom=0x7f0d0022;
  //自定义banner广告模板
  public static int adc_native_banner_go_custom_2=0x7f0d0023;
  //自定义banner广告模板
  public static int adc_native_banner_max_custom=0x7f0d0024;
  public static int adc_native_banner_max_custom_2=0x7f0d0025;
  public static int adc_native_go_custom=0x7f0d0026;
  public static int adc_native_go_custom_big=0x7f0d0027;
  public static int adc_native_max_custom=0x7f0d0028;
  public static int adc_native_max_custom_1=0x7f0d0029;
  public static int adc_native_max_custom_2=0x7f0d002a;
  public static int adc_native_max_custom_big=0x7f0d002b;
  public static int adc_native_open_go_custom=0x7f0d002c;
  public static int adc_native_open_max_custom=0x7f0d002d;
  /**
   * Ids jump here from 0x7f0d002d to 0x7f0d01e2.
   */
  public static int view_fcm_content=0x7f0d01e2;
  public static int view_fcm_content_large_img=0x7f0d01e3;
  public static int view_notification=0x7f0d01e4;
  private R$layout() {}
}
