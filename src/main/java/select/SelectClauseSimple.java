package select;

/**
 * Marker subtype of SelectClause for clauses whose block receives no value.
 */
public interface SelectClauseSimple extends SelectClause {
}
