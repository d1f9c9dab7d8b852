/*
 * Groups three HashContext objects, each created fresh for every new holder.
 */
package ElnoBex;

class HashContexts
{
    public HashContext primary;
    public HashContext secondary;
    public HashContext tertiary;

    public HashContexts()
    {
	primary = new HashContext();
	secondary = new HashContext();
	tertiary = new HashContext();
    }
}
