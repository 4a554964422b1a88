package piano.tiles.pop.music.game.beat.tunes.master;

/**
 * Each field is a color resource id, not a color value. Resolve it through platform Resources
 * before use.
 */
public final class R$color {
  //黑色
  public static int black=0x7f060036;
  public static int color_062f8b=0x7f060052;
  public static int color_080882=0x7f060053;
  public static int color_10_black=0x7f060054;
  public static int color_10_white=0x7f060055;
  public static int color_12a7df=0x7f060056;
  public static int color_202e46=0x7f060057;
  public static int color_20_black=0x7f060058;
  public static int color_20_white=0x7f060059;
  public static int color_262626=0x7f06005a;
  public static int color_30_black=0x7f06005b;
  public static int color_30_white=0x7f06005c;
  public static int color_313131=0x7f06005d;
  public static int color_333333=0x7f06005e;
  public static int color_3b312c=0x7f06005f;
  public static int color_40_black=0x7f060060;
  public static int color_40_white=0x7f060061;
  public static int color_50_black=0x7f060062;
  public static int color_50_white=0x7f060063;
  public static int color_5_black=0x7f060064;
  public static int color_60_black=0x7f060065;
  public static int color_60_white=0x7f060066;
  public static int color_666666=0x7f060067;
  public static int color_672600=0x7f060068;
  public static int color_70_black=0x7f060069;
  public static int color_70_white=0x7f06006a;
  public static int color_7289d8=0x7f06006b;
  public static int color_759ed4=0x7f06006c;
  public static int color_80000000=0x7f06006d;
  public static int color_80_black=0x7f06006e;
  public static int color_80_white=0x7f06006f;
  public static int color_90_black=0x7f060070;
  public static int color_90_white=0x7f060071;
  public static int color_999999=0x7f060072;
  public static int color_a7a7a7=0x7f060073;
  public static int color_b7533b=0x7f060074;
  public static int color_bdbdbd=0x7f060075;
  public static int color_d3cfe7=0x7f060076;
  public static int color_fcff57=0x7f060077;
  /**
   * Not interchangeable with the drawable of the same name, whose id is 0x7f080261. Ids also jump
   * here from 0x7f060077.
   */
  public static int ic_launcher_background=0x7f0600f9;
  public static int splashScreenBackground=0x7f060401;
  //白色
  public static int white=0x7f06041d;
  /**
   * Private constructor, so this class is only read statically.
   */
  private R$color() {}
}
