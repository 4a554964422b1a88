package piano.tiles.pop.music.game.beat.tunes.master;

/**
 * Ids of compiled XML resources, parsed through platform Resources.
 */
public final class R$xml {
  public static int gma_ad_services_config=0x7f160004;
  public static int network_security_config=0x7f160006;
  public static int remote_config_defaults=0x7f160007;
  private R$xml() {}
}
