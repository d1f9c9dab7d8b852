package ElnoBex;

/**
 * STAND-IN for the licence server, which can't be had here. It ALWAYS REFUSES: check never
 * returns 0 (0 would mean a valid key) and getKey finds no key. It makes no key and nothing can
 * pass it.
 */
public class LicenseManager {
  /** check result: no key was given. */
  public static final int NO_KEY = 1;
  /** check result: the key was refused. */
  public static final int REFUSED = 2;

  /**
   * Looks for an installed key for the product; none is ever found. status[0] gets NO_KEY.
   */
  public static String getKey(int product, Class<?> caller, int[] status) {
    if (status != null && status.length > 0) {
      status[0] = NO_KEY;
    }
    return null;
  }

  /**
   * Checks a runtime key for the product: NO_KEY for a missing one, REFUSED for any other.
   */
  public static int check(int product, Object context, String key) {
    return key == null || key.isEmpty() ? NO_KEY : REFUSED;
  }
}
