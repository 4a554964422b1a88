package piano.tiles.pop.music.game.beat.tunes.master;

/**
 * These fields hold string resource ids, not the strings themselves. The text is read through
 * platform Resources at run time.
 */
public final class R$string {
  public static int PASSWORD_CRYPT_KEY_ANDROID=0x7f130001;
  public static int VECTOR_CRYPT_KEY_ANDROID=0x7f130002;
  public static int app_name=0x7f130024;
  public static int com_google_firebase_crashlytics_mapping_file_id=0x7f130083;
  public static int com_google_firebase_crashlytics_version_control_info=0x7f130084;
  public static int default_web_client_id=0x7f1300b6;
  public static int facebook_app_id=0x7f130109;
  public static int facebook_client_token=0x7f13010a;
  public static int fb_login_protocol_scheme=0x7f13010e;
  public static int gcm_defaultSenderId=0x7f130112;
  public static int google_api_key=0x7f130114;
  public static int google_app_id=0x7f130115;
  public static int google_crash_reporting_api_key=0x7f130116;
  public static int google_storage_bucket=0x7f130117;
  public static int magnet_app_name=0x7f130149;
  public static int project_id=0x7f13020e;
  private R$string() {}
}
