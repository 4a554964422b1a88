package piano.tiles.pop.music.game.beat.tunes.master;

/**
 * These are ids, not sizes. The pixel value comes from platform Resources at run time.
 */
public final class R$dimen {
  public static int adc_max_banner_height=0x7f070051;
  public static int adc_max_mrec_height=0x7f070052;
  public static int adc_max_mrec_width=0x7f070053;
  public static int adc_native_style1_app_icon_size=0x7f070054;
  public static int adc_native_style1_cdflag2_margin=0x7f070055;
  public static int adc_native_style1_cdflag_margin=0x7f070056;
  public static int adc_native_style1_cta_margin=0x7f070057;
  private R$dimen() {}
}
