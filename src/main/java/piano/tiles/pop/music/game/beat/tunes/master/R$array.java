package piano.tiles.pop.music.game.beat.tunes.master;

/**
 * Fields are not final, so they cannot be switch case labels.
 */
public final class R$array {
  public static int TDDisPresetProperties=0x7f030000;
  private R$array() {}
}
