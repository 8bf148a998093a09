package bean

/** A relink (deferred deep link) that a handler may prepare before it opens; the handlers read nothing from it yet. */
class RelinkBean
