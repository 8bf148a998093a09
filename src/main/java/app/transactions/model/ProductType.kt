package app.transactions.model

/** Plan types the server sends in [ProductBean.type]. */
enum class ProductType(val code: Long) {
    /** A plan that starts with a three-day free trial. */
    FREE_TRAIL3_DAYS(3L),
}
