package ElnoBex;

import java.util.ArrayList;

/**
 * Headers of a response, as {name, value} pairs in order.
 */
public class ResponseHeaderList extends ArrayList<String[]> {
}
