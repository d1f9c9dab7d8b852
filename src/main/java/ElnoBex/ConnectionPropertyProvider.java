package ElnoBex;

/**
 * A connection property table: one flat array with 19 strings per property (name, display name,
 * type, default, choices, description, required, category, visible, ...).
 */
public interface ConnectionPropertyProvider {
  String[] getProperties();
}
