package googlepay

/**
 * 支付相关异常
 */
class BillingException(val code: Int, val msg: String) : IllegalStateException(msg)
