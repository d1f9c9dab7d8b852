/*
 * Plain holder of three public string fields with no behavior.
 */
package ElnoBex;

public class ValueTriple
{
   public String  first;
   public String  second;
   public String  third;
}
