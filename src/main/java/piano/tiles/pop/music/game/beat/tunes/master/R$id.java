package piano.tiles.pop.music.game.beat.tunes.master;

/**
 * All values here are distinct and share the 0x7f0a prefix.
 */
public final class R$id {
  public static int adc_ad_flag=0x7f0a0051;
  public static int adc_ads_web_container=0x7f0a0052;
  public static int adc_banner_container=0x7f0a0053;
  public static int adc_btn_cta=0x7f0a0054;
  public static int adc_choices_container=0x7f0a0055;
  public static int adc_count_down=0x7f0a0056;
  public static int adc_icon_bg=0x7f0a0057;
  public static int adc_icon_img=0x7f0a0058;
  public static int adc_iv_close=0x7f0a0059;
  public static int adc_media_bg=0x7f0a005a;
  public static int adc_media_view=0x7f0a005b;
  public static int adc_star_rating_view=0x7f0a005c;
  public static int adc_store=0x7f0a005d;
  public static int adc_tv_advertiser=0x7f0a005e;
  public static int adc_tv_body=0x7f0a005f;
  public static int adc_tv_title=0x7f0a0060;
  public static int adc_video_voice=0x7f0a0061;
  public static int adc_view=0x7f0a0062;
  /**
   * Ids jump from 0x7f0a0062 to 0x7f0a010d, so never compute one id from another by offset.
   */
  public static int cl_close=0x7f0a010d;
  public static int cl_continue=0x7f0a010e;
  public static int cl_control=0x7f0a010f;
  public static int cl_title=0x7f0a0110;
  public static int fl_container=0x7f0a01ca;
  public static int fl_cover=0x7f0a01cb;
  public static int iv_ad_icon=0x7f0a030f;
  public static int iv_bg=0x7f0a0310;
  /**
   * 0x7f0a0311 and 0x7f0a0312 are absent, so gaps occur even inside one name group.
   */
  public static int iv_close=0x7f0a0313;
  public static int iv_cover=0x7f0a0314;
  public static int iv_icon_ad=0x7f0a0316;
  public static int iv_icon_tip=0x7f0a0317;
  public static int iv_media_ad_bg=0x7f0a0318;
  public static int tv_ad_title=0x7f0a0564;
  public static int tv_advertisement_tip=0x7f0a0565;
  public static int tv_content=0x7f0a0566;
  public static int tv_continue=0x7f0a0568;
  public static int tv_operation=0x7f0a056b;
  public static int tv_title=0x7f0a056c;
  public static int v_close_area=0x7f0a0574;
  private R$id() {}
}
