package select;

/**
 * Marker subtype of SelectClause for clauses yielding a value of type Q.
 */
public interface SelectClauseResult<Q> extends SelectClause {
}
