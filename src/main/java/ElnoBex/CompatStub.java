/*
 * Declares a package-private subclass of StubBase that adds no members.
 */
package ElnoBex;

class CompatStub extends StubBase {
}
