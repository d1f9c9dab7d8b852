package ElnoBex;

/**
 * The area a log line belongs to; its name is written with the line.
 */
public class LogCategory {
  public static final LogCategory CONNECTION = new LogCategory("Connection");

  private final String name;

  private LogCategory(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
