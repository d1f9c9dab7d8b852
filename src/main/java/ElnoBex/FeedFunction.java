package ElnoBex;

/**
 * Marks a class as a function that feed templates can call by name.
 */
public interface FeedFunction {
}
