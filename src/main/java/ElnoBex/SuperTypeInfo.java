package ElnoBex;

/**
 * A user-defined type's super type. The data layer reports none of these; only the type is used.
 */
public class SuperTypeInfo
{
}
