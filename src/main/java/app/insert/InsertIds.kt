/*
 * Wraps a read-only list of string identifiers in one class.
 */
package app.insert

class InsertIds(val insertIds: List<String>)
