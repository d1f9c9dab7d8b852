package ElnoBex;

/**
 * Marker of the record and text writers.
 */
public interface WriterBase {
}
