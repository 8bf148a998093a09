/*
 * Marker subtype of SelectClause for clauses taking a parameter P and yielding Q.
 */
package select;

public interface SelectClauseMapped<P, Q> extends SelectClause {
}
