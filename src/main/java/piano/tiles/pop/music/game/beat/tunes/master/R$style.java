package piano.tiles.pop.music.game.beat.tunes.master;

/**
 * Style and theme ids, all sharing the 0x7f14 prefix.
 */
public final class R$style {
  public static int SplashTheme=0x7f140213;
  public static int Theme_App_Starting=0x7f140291;
  public static int Theme_NoTitleBar_Fullscreen=0x7f1402fe;
  private R$style() {}
}
