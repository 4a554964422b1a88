package piano.tiles.pop.music.game.beat.tunes.master;

/**
 * Launcher icon ids, read statically because there is no instance.
 */
public final class R$mipmap {
  public static int ic_launcher=0x7f100001;
  public static int ic_launcher_foreground=0x7f100002;
  private R$mipmap() {}
}
