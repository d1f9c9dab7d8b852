package ElnoBex;

import java.util.Locale;

/**
 * The language of the driver's messages.
 */
public class Localization {
  private static Locale language = Locale.ENGLISH;

  public static void setLanguage(String language) {
    Localization.language = Locale.forLanguageTag(language);
  }
}
