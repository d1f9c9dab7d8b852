/*
 * Declares an empty package-private abstract base type with no members.
 */
package ElnoBex;

abstract class AbstractBaseTask
{
}
