package piano.tiles.pop.music.game.beat.tunes.master;

/**
 * Raw resource ids. Open the bytes through platform Resources, not by file path.
 */
public final class R$raw {
  public static int keep=0x7f120006;
  public static int magnet_config=0x7f120008;
  private R$raw() {}
}
