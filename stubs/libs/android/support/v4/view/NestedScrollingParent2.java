// Stand-in for the Android support library's android.support.v4.view.NestedScrollingParent2 (the
// support library is not served here): SmartRefreshLayout's TwoLevelHeader 2.1.0, the last build of
// that header, declares that it implements it, so the type has to exist for javac and for the class
// loader. Nothing calls through it; the header's nested-scroll methods are those of ViewGroup.
package android.support.v4.view;

/**
 * Empty here, unlike the support library's interface, which declares the nested-scroll callbacks
 * that take a type argument.
 */
public interface NestedScrollingParent2 {
}
