/*
 * Keeps the app's wallet state in one singleton: subscription info, user equity, credit balance
 * and the credit product list. Some of it is persisted in one MMKV store, and updates reach
 * LiveData on the main thread. Every server call goes through the blocking requestApi helper,
 * which returns failures as an ApiResult instead of throwing. Refreshes start from init (at
 * startup when logged in, and on each later login) and from EnabledFlag events on the EventBus.
 * The two purchase flows create a charge, hand it to PaymentService, poll the charge status up to
 * three times and track a payment_result event with the outcome.
 */
package wallet.action

import app.account.AccountManager
import app.common.util.MainHandler
import account.listener.AccountListener
import account.event.LoginFrom
import account.model.UserBean
import app.analytics.Event
import android.app.Activity
import androidx.lifecycle.MutableLiveData
import bean.ChargeStatusResp
import app.transactions.model.CreditCombo
import bean.CreditInfo
import app.transactions.model.CreditResp
import bean.PayChargeResp
import app.transactions.model.ProductBean
import app.transactions.model.ProductItem
import bean.PromotionResp
import app.transactions.model.ProductItem2
import bean.SubscribeListResp
import app.transactions.model.SubscriptionInfo
import app.transactions.model.TransactionsResp
import app.transactions.model.ItemSet
import recharge.ui.RechargeHistoryFragment.Tab
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.pelneren.moss.business.wallet.impl.ui.offer.SpecialOfferFragment as OfferPage
import com.pelneren.moss.business.wallet.impl.ui.recharge.RechargeItemBinder
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.isNotNullOrEmpty
import coroutine.AppDispatchers
import app.common.util.JsonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kv.JsonMmkvDelegate
import app.kv.MmkvPrimitiveDelegate
import network.manager.NetworkManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.subscribe.AliPaymentProduct
import app.subscribe.EnabledFlag
import app.subscribe.PaymentService
import app.subscribe.ProductLinkInfo
import app.subscribe.PurchaseRequest
import payment.SubscriptionChangedEvent
import api.ApiError
import network.result.ApiResult
import network.result.isSuccess
import network.result.requireData
import network.result.errorMessage
import service.ServiceLocator
import app.settings.SettingAction
import app.settings.AppSettingService
import kv.PrimitiveMmkvDelegate
import wallet.subscription.ui.SubscriptionCardBinder
import wallet.subscription.ui.SubscribePageItem

object WalletRepository {
    /**
     * All the delegated properties below read and write their keys in this one store.
     */
    val mmkv = MMKV.mmkvWithID("WalletRepository")

    var hasPurchased: Boolean by MmkvPrimitiveDelegate(Boolean::class, mmkv, "hasPurchased", false)

    /**
     * Kept only in memory; getCreditProductList replaces it only when it built a non-empty list,
     * so an empty or failed fetch leaves the previous list in place.
     */
    var creditProductList: List<RechargeItemBinder.Item> = emptyList()

    var promotionShowCount: Int by PrimitiveMmkvDelegate(Int::class, mmkv, "promotionShowCount", null)

    var promotionShowFromHome: Boolean by PrimitiveMmkvDelegate(Boolean::class, mmkv, "promotionShowFromHome", false)

    var lastRemindUserSubscribe: Long by PrimitiveMmkvDelegate(Long::class, mmkv, "lastRemindUserSubscribe", -1L)

    /**
     * Written only by fetchUserSubscription, with isLoaded set to true, and always assigned on the
     * main thread.
     */
    val subscribePageInfoFlow: MutableLiveData<SubscriptionInfo> = MutableLiveData()

    /**
     * Stored as JSON; fetchUserEquity writes every successful result here, so userEquityFlow below
     * starts from the last equity fetched in an earlier run.
     */
    var userEquityData: ItemSet? by JsonMmkvDelegate(ItemSet::class, mmkv, "userEquityData", ItemSet())

    /**
     * Seeded from the persisted equity, falling back to an empty ItemSet.
     */
    val userEquityFlow: MutableLiveData<ItemSet> = MutableLiveData(userEquityData ?: ItemSet())

    /**
     * Has no value until the first successful fetchBillingCredit.
     */
    val creditFlow: MutableLiveData<CreditInfo?> = MutableLiveData()

    var hasShownRechargeInfoDialog: Boolean by MmkvPrimitiveDelegate(Boolean::class, mmkv, "hasShownRechargeInfoDialog", false)

    init {
        // Runs once, on first access of the object, and from then on the object receives EventBus
        // events for the life of the process.
        EventBus.getDefault().register(this)
    }

    /**
     * Each call adds another login listener, so calling it more than once makes every login
     * trigger several refreshes.
     */
    fun init() {
        val accountManager = AccountManager
        if (accountManager.isLoggedIn()) {
            refreshUserSubInfo()
        }
        // The listener covers only later logins; the isLoggedIn check above handles a user already
        // signed in at startup.
        accountManager.addListener(object : AccountListener {
            override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
                refreshUserSubInfo()
            }
        })
    }

    /**
     * Runs the three fetches one after another on an IO coroutine in a new scope tied to no
     * lifecycle; a failed request comes back as a failed result rather than a throw, so a failed
     * subscription fetch does not stop the equity and credit fetches.
     */
    fun refreshUserSubInfo() {
        CoroutineScope(AppDispatchers.io()).launch {
            fetchUserSubscription()
            fetchUserEquity()
            fetchBillingCredit()
        }
    }

    /**
     * The event's content is not read, and unlike refreshUserSubInfo this skips the credit fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserSubInfoEvent(event: EnabledFlag) {
        CoroutineScope(AppDispatchers.io()).launch {
            fetchUserSubscription()
            fetchUserEquity()
        }
    }

    /**
     * Blocking: call.execute() runs on the calling thread, so callers must already be off the main
     * thread. Being reified lets the TypeToken capture ApiResult with T's real type for the
     * parser.
     */
    private inline fun <reified T> requestApi(
        path: String,
        params: Map<String, Any>? = emptyMap(),
        body: JsonObject? = null,
        headers: Map<String, String> = emptyMap()
    ): ApiResult<T>? {
        val network = NetworkManager
        return try {
            val httpInterface = network.httpService
            // Each query value is sent as its toString(); a null params map becomes an empty map
            // below.
            val queryParams = params?.mapValues { it.value.toString() }
            // The body alone picks the method: null sends a GET, anything else a JSON POST.
            val call = if (body == null) {
                httpInterface.get(path, queryParams ?: emptyMap(), headers, null)
            } else {
                httpInterface.postJson(path, queryParams ?: emptyMap(), body, headers, null)
            }
            val parser = network.responseParser
            val response = call.execute()
            // Falls back to the error body, so an error payload on a non-2xx response still parses
            // into an ApiResult with its error field.
            val text = response.body() ?: response.errorBody()?.string()
            val type = object : TypeToken<ApiResult<T>>() {}.type
            // Empty or unparseable text yields a default-constructed ApiResult rather than null.
            val result: ApiResult<T> = parser.getObject(text, type) ?: ApiResult()
            if (!result.isSuccess) {
                val errorMessage = result.error?.message ?: ""
                // GET requests leave the logger's last argument at its default
                if (body == null) {
                    NetworkManager.config.reportError(path, errorMessage)
                } else {
                    NetworkManager.config.reportError(path, errorMessage, null)
                }
            }
            result
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any Exception, whether from the network or from parsing, becomes a failed result
            // with error code -9528 and the exception attached.
            network.handleError(ex, path, null)
            val failed = ApiResult<T>(ApiError(-9528), null)
            failed.exception = ex
            failed
        }
    }

    /**
     * Returns null when the request fails. Otherwise it returns the page items paired with the
     * server title; a null groups list gives an empty list with that title.
     */
    suspend fun getSubscribePageInfoList(): Pair<List<SubscribePageItem>, String?>? {
        val resp = requestApi<SubscribeListResp>("/v2/api/charge/combo/app/privilege")
        if (!resp.isSuccess()) {
            return null
        }
        val result: MutableList<SubscribePageItem> = ArrayList()
        val durations = resp!!.requireData().groups ?: return result to resp!!.requireData().title
        for (subscriptionDuration in durations) {
            val subscribePageItem = SubscribePageItem(subscriptionDuration)
            val productItems = subscriptionDuration.items.map { bean ->
                ProductItem(
                    bean.productId ?: "",
                    bean.comboId ?: 0L,
                    bean.offerId ?: "",
                    bean.price ?: 0L,
                    bean.extraInfo ?: ""
                )
            }
            val products = ServiceLocator.get(PaymentService::class.java).fillSubscribeProductDetails(productItems)
            subscribePageItem.subscribeButtons = withContext(AppDispatchers.main()) {
                // Built on the main thread. Each detail is matched back to its source bean by
                // comboId using first, which throws if no item in the group has that comboId.
                products.map { detail -> SubscriptionCardBinder.Item(subscriptionDuration.items.first { it.comboId == detail.productItem.comboId }, detail) }
            }
            // Preselect the button of type 7, otherwise the first one
            val defaultItem = subscribePageItem.subscribeButtons.firstOrNull { it.bean.type == 7L }
            if (defaultItem != null) {
                defaultItem.selectedLiveData.postValue(true)
            } else {
                subscribePageItem.subscribeButtons.firstOrNull()?.selectedLiveData?.postValue(true)
            }
            // Groups that ended up with no buttons are left out of the result.
            if (subscribePageItem.subscribeButtons.isNotEmpty()) {
                result.add(subscribePageItem)
            }
        }
        return result to resp!!.requireData().title
    }

    /**
     * Outcomes: Success when the charge is confirmed, Timeout when polling ends with no final
     * status, Cancel for a coded error marked retryable, Failed for other coded errors. The
     * tracked status is then 0, 4, 2 or 1 in the same order.
     */
    suspend fun subscribe(activity: Activity, request: PurchaseRequest, product: ProductBean, preChargeId: String?): StatusMessage {
        val payEvent = Event(
            "payment_result",
            mutableMapOf(
                "status" to 1,
                "product_type" to "subscription",
                "product_id" to (product.productId ?: ""),
                "channel" to request.channel
            )
        )
        try {
            var payResp: ApiResult<PayChargeResp>? = null
            var chargeID: String? = null
            // A non-blank pre-created charge id skips creating a new charge
            if (preChargeId == null || preChargeId.isBlank()) {
                // A missing or non-positive payAmount falls back to price; for example, payAmount
                // 0 with price 1999 charges 1999.
                val payAmount = product.payAmount?.takeIf { it > 0L } ?: product.price
                val privilegeCombo = JsonUtils.toJsonObject(
                    "comboID" to product.comboId,
                    "payAmount" to payAmount,
                    "refundAmount" to product.refundAmount,
                    "offerID" to product.offerId
                )
                payResp = requestApi<PayChargeResp>(
                    "/v1/api/charge/pay_privilege_combo",
                    body = JsonUtils.toJsonObject("privilegeCombo" to privilegeCombo)
                )
                if (!payResp.isSuccess()) {
                    throw CodedStateException(
                        (payResp?.error?.code ?: -1),
                        "pay_privilege_combo failed:" + payResp?.errorMessage() + "--exception:" + payResp?.exception?.message +
                            "--network status:" + ColorUtils.isNetworkAvailable()
                    )
                }
                chargeID = payResp!!.requireData().chargeId
                payEvent.putString("charge_id", chargeID)
            }
            val paymentService = ServiceLocator.get(PaymentService::class.java)
            // A non-blank preChargeId leaves chargeID null, and a blank one leads to a new charge,
            // so at most one of the two carries a usable id.
            val productLinkInfo = ProductLinkInfo(
                product.productId ?: "",
                product.offerId,
                preChargeId,
                chargeID,
                payResp?.data?.orderInfo ?: ""
            )
            val payResult = paymentService.subscribe(activity, request, productLinkInfo)
            if (!payResult.success) {
                // Payment error code 1000 marks the exception retryable, which the catch below
                // reports as Cancel.
                throw CodedStateException(payResult.errorCode, payResult.errorMsg, payResult.errorCode == 1000)
            }
            // When a pre-created charge was used, or the new charge came back without an id,
            // chargeID is still empty here. Then no status polling happens: success is tracked
            // and, after a fixed five-second wait, Success is returned with that empty id.
            if (!chargeID.isNotNullOrEmpty()) {
                payEvent.putLong("status", 0L).trackWithoutPage()
                delay(5000L)
                return StatusMessage(Status.Success, chargeID)
            }
            // Polling waits 1 s, then makes up to three status requests with a 2 s pause after
            // each one that is not final, about 7 s plus request time in the worst case. Status 2
            // ends in success, status 3 throws into the catch, and anything else, including a
            // failed request, uses up one attempt.
            delay(1000L)
            var retryCount = 3
            var isSuccess = false
            while (retryCount > 0) {
                val statusResp = requestApi<ChargeStatusResp>(
                    "/v1/api/charge/get_charge_status",
                    mapOf("chargeID" to (chargeID ?: ""))
                )
                if (statusResp?.data?.status == 2) {
                    isSuccess = true
                    break
                }
                if (statusResp?.data?.status == 3) {
                    throw CodedStateException(
                        (statusResp?.error?.code ?: -1),
                        "get_charge_status failed:" + statusResp?.errorMessage() + "--exception:" + statusResp?.exception?.message +
                            "--network status:" + ColorUtils.isNetworkAvailable()
                    )
                }
                retryCount--
                delay(2000L)
            }
            if (isSuccess) {
                // Only a confirmed charge registers the Purchase action.
                ServiceLocator.get(AppSettingService::class.java).registerAction(SettingAction.Purchase)
            }
            payEvent.putLong("status", if (isSuccess) 0L else 4L).trackWithoutPage()
            return StatusMessage(if (isSuccess) Status.Success else Status.Timeout, chargeID)
        } catch (e: CodedStateException) {
            // Only CodedStateException is caught; any other exception propagates to the caller
            // without an analytics event.
            payEvent.putInt("error_code", e.code).putString("error_msg", e.detail).putLong("status", if (e.retryable) 2L else 1L).trackWithoutPage()
            return StatusMessage(if (e.retryable) Status.Cancel else Status.Failed)
        }
    }

    /**
     * Promotion items without a productBean are skipped. Returns null when no offer item could be
     * built; the show count defaults to 0 when the response is missing.
     */
    suspend fun fetchPromotionArgs(): OfferPage.SpecialOfferArgs? {
        val resp = fetchPromotionResp()
        val productItems = resp?.promotionItems?.mapNotNull { item ->
            val bean = item.productBean ?: return@mapNotNull null
            ProductItem(
                bean.productId ?: "",
                bean.comboId ?: 0L,
                bean.offerId ?: "",
                bean.price ?: 0L,
                bean.extraInfo ?: ""
            )
        } ?: emptyList()
        val products = ServiceLocator.get(PaymentService::class.java).fillSubscribeProductDetails(productItems)
        val offerItems = withContext(AppDispatchers.main()) {
            // Details are matched back to promotion items by comboId using first, which throws if
            // none match.
            products.map { detail -> resp!!.promotionItems!!.first { it.productBean?.comboId == detail.productItem.comboId }.let { OfferPage.ViewModel.SubItem(it, ProductItem2(detail, it.productBean?.name)) } }
        }
        if (offerItems.isEmpty()) {
            return null
        }
        return OfferPage.SpecialOfferArgs(offerItems, resp?.count ?: 0)
    }

    suspend fun fetchPromotionResp(): PromotionResp? {
        // The only fetch here that switches to IO itself, so it can be called from the main thread
        // without blocking it.
        val result = withContext(AppDispatchers.io()) {
            requestApi<PromotionResp>("/v1/api/charge/promotion_combos")
        }
        // Only the payload is returned; error codes and exceptions from the result are dropped.
        return result?.data
    }

    /**
     * Returns null on request failure; on success it returns the list, which may be empty. The
     * combo name serves as the product id.
     */
    suspend fun getCreditProductList(): List<RechargeItemBinder.Item>? {
        val resp = requestApi<CreditResp>("/v2/api/charge/credit_combo")
        if (!resp.isSuccess()) {
            return null
        }
        val productItems = resp!!.requireData().creditComboList?.map { combo ->
            ProductItem(
                combo.name ?: "",
                combo.comboId ?: 0L,
                price = combo.price ?: 0L,
                extraInfo = combo.extraInfo ?: ""
            )
        } ?: emptyList()
        val products = ServiceLocator.get(PaymentService::class.java).fillProductDetails(productItems)
        // Pair every product detail with the credit combo of the same combo id
        val items = products.map { detail ->
            resp!!.requireData().creditComboList?.firstOrNull { it.comboId == detail.productItem.comboId } to detail
        }.filter { it.first != null }.map { RechargeItemBinder.Item(it.first!!, it.second) }
        if (items.isNotEmpty()) {
            creditProductList = items
        }
        return items
    }

    fun fetchBillingCredit(): CreditInfo? {
        val result = requestApi<CreditInfo>("/v1/api/billing/credit")
        if (result.isSuccess()) {
            // The LiveData is set through the main handler because this runs on an IO thread; the
            // function returns before that update lands.
            result!!.requireData().let { MainHandler.post { creditFlow.value = it } }
        }
        return result?.data
    }

    fun fetchTransactions(tab: Tab, page: Int): ApiResult<TransactionsResp>? {
        // Maps each tab to the server's transaction_type code; pages are fixed at 20 entries.
        val transactionType = when (tab) {
            Tab.All -> 0
            Tab.Consumed -> 1
            Tab.Purchased -> 2
            Tab.Obtained -> 3
        }
        return requestApi<TransactionsResp>(
            "/v1/api/billing/transactions",
            mapOf("page" to page, "page_size" to 20, "transaction_type" to transactionType)
        )
    }

    /**
     * On success it persists first, then posts the flow update to the main thread, then posts
     * SubscriptionChangedEvent, so a subscriber may read userEquityFlow before the new value
     * arrives.
     */
    fun fetchUserEquity(): ItemSet? {
        val result = requestApi<ItemSet>("/v1/api/user/equity")
        if (result.isSuccess()) {
            userEquityData = result!!.requireData()
            result!!.requireData().let { MainHandler.post { userEquityFlow.value = it } }
            EventBus.getDefault().post(SubscriptionChangedEvent())
        }
        return result?.data
    }

    fun fetchUserSubscription(): SubscriptionInfo? {
        val result = requestApi<SubscriptionInfo>("/v1/api/user/subscription")
        if (result.isSuccess()) {
            // Set through the main handler rather than postValue: a postValue whose delivery is
            // dropped (the main queue cleared) would hold every later value back.
            result!!.requireData().also { it.isLoaded = true }.let { MainHandler.post { subscribePageInfoFlow.value = it } }
        }
        return result?.data
    }

    /**
     * Follows the same outcome and analytics mapping as subscribe, but it always creates a new
     * charge and always polls its status.
     */
    suspend fun purchaseCredits(activity: Activity, request: PurchaseRequest, combo: CreditCombo): StatusMessage {
        val payEvent = Event(
            "payment_result",
            mutableMapOf(
                "status" to 1,
                "product_type" to "credit",
                "product_id" to (combo.name ?: ""),
                "channel" to request.channel
            )
        )
        try {
            val creditCombo = JsonUtils.toJsonObject(
                "comboID" to combo.comboId,
                "credit" to combo.credit,
                "amount" to combo.price,
                "bonusID" to combo.bonusId,
                "additionalCredit" to combo.additionalCredit
            )
            val payResp = requestApi<PayChargeResp>(
                "/v1/api/charge/pay_combo",
                body = JsonUtils.toJsonObject("creditCombo" to creditCombo)
            )
            if (!payResp.isSuccess()) {
                throw CodedStateException(
                    (payResp?.error?.code ?: -1),
                    "pay_combo failed:" + payResp?.errorMessage() + "--exception:" + payResp?.exception?.message +
                        "--network status:" + ColorUtils.isNetworkAvailable()
                )
            }
            val chargeID = payResp!!.requireData().chargeId
            payEvent.putString("charge_id", chargeID)
            val paymentService = ServiceLocator.get(PaymentService::class.java)
            // The combo name is passed as the product id, along with the new charge id and the
            // order info from the pay response.
            val aliPaymentProduct = AliPaymentProduct(combo.name ?: "", chargeID, payResp!!.requireData().orderInfo ?: "")
            val payResult = paymentService.purchase(activity, request, aliPaymentProduct)
            if (!payResult.success) {
                throw CodedStateException(payResult.errorCode, payResult.errorMsg, payResult.errorCode == 1000)
            }
            delay(1000L)
            var retryCount = 3
            var isSuccess = false
            while (retryCount > 0) {
                val statusResp = requestApi<ChargeStatusResp>(
                    "/v1/api/charge/get_charge_status",
                    mapOf("chargeID" to (chargeID ?: ""))
                )
                if (statusResp?.data?.status == 2) {
                    isSuccess = true
                    break
                }
                if (statusResp?.data?.status == 3) {
                    throw CodedStateException(
                        (statusResp?.error?.code ?: -1),
                        "get_charge_status failed:" + statusResp?.errorMessage() + "--exception:" + statusResp?.exception?.message +
                            "--network status:" + ColorUtils.isNetworkAvailable()
                    )
                }
                retryCount--
                delay(2000L)
            }
            payEvent.putLong("status", if (isSuccess) 0L else 4L).trackWithoutPage()
            if (isSuccess) {
                ServiceLocator.get(AppSettingService::class.java).registerAction(SettingAction.Purchase)
            }
            return StatusMessage(if (isSuccess) Status.Success else Status.Timeout, chargeID)
        } catch (e: CodedStateException) {
            // Retryable errors (payment code 1000) map to Cancel with tracked status 2; all other
            // coded errors map to Failed with status 1.
            payEvent.putInt("error_code", e.code).putString("error_msg", e.detail).putLong("status", if (e.retryable) 2L else 1L).trackWithoutPage()
            return StatusMessage(if (e.retryable) Status.Cancel else Status.Failed)
        }
    }
}
