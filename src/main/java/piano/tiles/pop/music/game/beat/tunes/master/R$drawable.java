package piano.tiles.pop.music.game.beat.tunes.master;

/**
 * Every id here has the 0x7f08 prefix, unlike color ids with 0x7f06. Pass one where a drawable is
 * expected, never a color.
 */
public final class R$drawable {
  public static int adc_ad_close=0x7f080095;
  public static int adc_ad_close_2=0x7f080096;
  public static int adc_ad_close_bg=0x7f080097;
  public static int adc_ad_close_bg_style2=0x7f080098;
  public static int adc_bg_native_ad_icon_style2=0x7f080099;
  public static int adc_bg_native_cta_style1=0x7f08009a;
  public static int adc_bg_native_cta_style2=0x7f08009b;
  public static int adc_bg_native_logo_style2=0x7f08009c;
  public static int adc_bg_native_media_style1=0x7f08009d;
  public static int adc_bg_native_style1=0x7f08009e;
  public static int adc_bg_native_style2=0x7f08009f;
  public static int adc_bg_native_title=0x7f0800a0;
  public static int adc_cover_native_cd_style2=0x7f0800a1;
  public static int adc_covermusic_native_style2=0x7f0800a2;
  public static int adc_cta_bg=0x7f0800a3;
  public static int adc_cta_bg_2=0x7f0800a4;
  public static int adc_cta_bg_banner=0x7f0800a5;
  public static int adc_icon_ad=0x7f0800a6;
  public static int adc_icon_ad_banner=0x7f0800a7;
  public static int adc_icon_native_cd1_style1=0x7f0800a8;
  public static int adc_icon_native_cd_flag1_style1=0x7f0800a9;
  public static int adc_icon_native_cd_flag_style1=0x7f0800aa;
  public static int adc_icon_native_cd_style1=0x7f0800ab;
  public static int adc_icon_native_cd_style2=0x7f0800ac;
  public static int adc_icon_native_media_style1=0x7f0800ad;
  public static int adc_icon_open_native_close=0x7f0800ae;
  public static int adc_native_ad_media_default=0x7f0800af;
  /**
   * Ids jump from 0x7f0800af to 0x7f0800e7, so a neighbour is never found by adding one.
   */
  public static int bg_333345_radius_10dp=0x7f0800e7;
  public static int bg_advertisement_tip=0x7f0800e8;
  public static int bg_btn_ad=0x7f0800e9;
  public static int bg_close_native_big_style=0x7f0800ea;
  public static int bg_fff500_radius_5dp=0x7f0800eb;
  public static int bg_native_big_ad_container=0x7f0800ec;
  public static int bg_notification_button=0x7f0800ed;
  public static int bg_open_native_ad_container=0x7f0800ee;
  public static int bg_open_native_adview_container=0x7f0800ef;
  public static int bg_open_native_continue=0x7f0800f0;
  public static int bg_white_circle=0x7f0800f1;
  public static int bg_white_radius_27dp=0x7f0800f2;
  /**
   * This id differs from the color of the same name, 0x7f0600f9. Use this one for drawable
   * lookups.
   */
  public static int ic_launcher_background=0x7f080261;
  public static int ic_stat_ic_notification=0x7f08026b;
  public static int icon_app_notification=0x7f08026c;
  public static int icon_notification_close=0x7f08026e;
  public static int icon_notification_cover_default=0x7f08026f;
  public static int icon_notification_h=0x7f080270;
  public static int iv_notification_large_img_default=0x7f08027d;
  public static int iv_notification_small_img_default=0x7f08027e;
  //开屏
  public static int splash=0x7f0803ed;
  public static int starup_avd=0x7f0803ee;
  /**
   * Private constructor, so only static reads are possible.
   */
  private R$drawable() {}
}
