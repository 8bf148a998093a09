/*
 * Stand-in for the scope base class of the in-house mini-program (Kama/mmp) bridge SDK, which cannot
 * be had here. The app's ExecutorScope extends it; no member of it is called, so it has none.
 */
package scope

abstract class ScopeBase
