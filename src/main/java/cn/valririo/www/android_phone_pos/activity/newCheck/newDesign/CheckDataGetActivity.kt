/*
 * Before stock taking starts, downloads stock and product data when no sync has been recorded,
 * then looks up an unfinished stock-taking plan and sends the cashier to the matching screen.
 * Requests go out through sendRequest under tags built from the activity tag, and replies arrive
 * in the Otto-subscribed onHttpRespond, which dispatches on the tag suffix. Stock pages are saved
 * on a worker thread and paged with lastStockId, and product pages are followed while
 * PlanSyncSender reports more; lastSyncTime is stamped only after the last product page. The plan
 * reply stores the chosen plan in StockTakingSession and opens the check, select or no-plan
 * screen.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.valririo.www.anim.ListUtils
import cn.valririo.www.app.RamStatic
import cn.valririo.www.android_phone_pos.util.ActivityNavigator
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.DialogCallbacks.DialogCallback
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import cn.valririo.www.database.DbHelper
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.StockRepository
import cn.valririo.www.util.NetworkUtil
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.AppLogger
import cn.valririo.www.mo.ProductStock
import cn.valririo.www.order.PlanSyncSender
import cn.valririo.www.vo.SdkProduct

class CheckDataGetActivity : BaseActivity() {
    /**
     * Starts at 0 and is set to the id of the last row of each full stock page; it is passed to
     * PlanSyncSender.saveQuery before each update-stock request.
     */
    private var lastStockId: Int = 0
    private var stockManager: StockRepository = StockRepository.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
    }

    /**
     * If DbHelper reports unuploaded tickets, a non-cancelable warning is shown: confirm starts
     * the sync, while cancel or dismiss ends through finishCheck, and returning true consumes the
     * back press. With nothing pending, the sync starts and the base result is returned.
     */
    override fun handleBack(): Boolean {
        if (DbHelper.getUnuploadedCount() > 0) {//有未上传的小票
            val confirmDialog = ConfirmDialog2.newInstance(R.string.ticket_not_upload_warning)
            confirmDialog.setCancelable(false)
            confirmDialog.setCallback(object : DialogCallback {
                override fun onConfirm(result: Intent?) {
                    //开始同步
                    startStockSync()
                }

                override fun onCancel() {
                    finishCheck()
                }

                override fun onDismiss() {
                    finishCheck()
                }
            })
            confirmDialog.show(this)
            return true
        }

        startStockSync()
        return super.handleBack()
    }

    private fun startStockSync() {
        // Without a network connection the retry dialog opens, and every button on it ends the
        // check.
        if (NetworkUtil.isNetworkAvailable()) {
            // A lastSyncTime of 0 means no finished product sync is recorded, so local stock is
            // reset and the download starts from lastStockId; otherwise the data download is
            // skipped and only the plan query is sent.
            if (PlanSyncSender.lastSyncTime == 0L) {
                //首次进入请求商品库存数据
                PlanSyncSender.resetSyncState()
                stockManager.reset()
                persistStockQuery()
                // onHttpRespond matches this suffix with contains, not with an exact comparison.
                val tag = tag + "update-stock"
                sendRequest(tag)
                AppLogger.info("onHttpRespond 00 data = $tag")
                showLoading(R.string.get_stock_taking)
            } else {
                //查询是否有未完成盘点任务
                requestUncompletePlan()
                showLoading(R.string.get_stock_taking)
            }
        } else {
            showRetryDialog()
        }
    }

    private fun showRetryDialog() {
        val accountDialog = AccountDialogHelper.create()
        // All three callbacks lead to finishCheck, so whichever button is pressed, this dialog
        // closes the check.
        accountDialog.setCallback(object : DialogCallback {
            override fun onConfirm(result: Intent?) {
                finishCheck()
            }

            override fun onCancel() {
                finishCheck()
            }

            override fun onDismiss() {
                finishCheck()
            }
        })
        accountDialog.show(this)
    }

    private fun persistStockQuery() {
        PlanSyncSender.saveQuery(tag, lastStockId)
    }

    @com.squareup.otto.Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        val tag = data.tag
        // Replies whose tags this activity did not register are dropped, because Otto delivers
        // each posted ApiRespondData to every registered subscriber.
        if (!requestTags.contains(tag)) {
            return
        }
        when {
            tag == this.tag + "queryUnCompletePlan" -> {
                hideLoading()
                if (data.isSuccess) {
                    val plans = data.result as Array<SyncStockTakingPlan>
                    if (plans.isNotEmpty()) {
                        // Only the first plan returned is used.
                        StockTakingSession.currentPlan = plans[0]
                        StockTakingSession.loadCategories(StockTakingSession.currentPlan.planType)
                        // For type 1, the cashier counts only if a participant has a status other
                        // than 0 or -1, participantType 1, and the logged-in cashier's uid; the
                        // last such match becomes currentParticipant. A match opens the check and
                        // closes with RESULT_OK; otherwise the select screen opens and this one
                        // stays open.
                        if (StockTakingSession.currentPlan.planType == 1) {
                            //当前收银员是否为有效参与者
                            var isTaskUser = false
                            val subParticipants = StockTakingSession.currentPlan.participants
                            if (subParticipants != null && subParticipants.isNotEmpty()) {
                                val validSubParticipants = subParticipants.filter {
                                    it.status != 0 && it.status != -1
                                }
                                for (subPlan in validSubParticipants) {
                                    if (subPlan.participantType == 1
                                            && subPlan.participantUid == RamStatic.cashierData.loginCashier.uid) {
                                        isTaskUser = true
                                        StockTakingSession.currentParticipant = subPlan
                                    }
                                }
                            }
                            if (isTaskUser) {
                                ActivityNavigator.startPlanCheck(this, StockTakingSession.currentPlan)
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                ActivityNavigator.startPlanSelect(this, StockTakingSession.currentPlan)
                            }
                        } else if (StockTakingSession.currentPlan.planType == 2) {
                            var loginUser = RamStatic.getLoginCashierUid()
                            // For a type 2 plan with no creator or another creator, children are
                            // scanned in order. A status 1 child made by someone else opens its
                            // check only if the cashier is an active participant; otherwise the
                            // scan goes on. A status 1 child made by the cashier always ends the
                            // scan, opening its check or else its select screen. If no child
                            // decides, the no-available-plan screen opens.
                            if (StockTakingSession.currentPlan.createCashierUid == null || StockTakingSession.currentPlan.createCashierUid != loginUser) {
                                //先从一级任务列表开始查找是否有可“被盘点”的子任务
                                if (ListUtils.hasItems(StockTakingSession.currentPlan.childrenPlans)) {
                                    for (subPlan in StockTakingSession.currentPlan.childrenPlans) {
                                        if (subPlan.status == 1) {
                                            if (subPlan.createCashierUid == null || subPlan.createCashierUid != loginUser) {
                                                if (subPlan.participants != null && subPlan.participants.isNotEmpty()) {
                                                    val subParticipants = subPlan.participants.filter {
                                                        it.status != 0 && it.status != -1
                                                    }
                                                    for (subParticipant in subParticipants) {
                                                        if (subParticipant.participantUid == loginUser) {
                                                            ActivityNavigator.startPlanCheck(this, subPlan)
                                                            setResult(Activity.RESULT_OK)
                                                            finish()
                                                            return
                                                        }
                                                    }
                                                }
                                            } else {
                                                // orEmpty makes a null participant list skip the
                                                // loop and fall through to the select screen.
                                                val subParticipants = subPlan.participants.orEmpty().filter {
                                                    it.status != 0 && it.status != -1
                                                }
                                                for (subParticipant in subParticipants) {
                                                    if (subParticipant.participantUid == loginUser) {
                                                        //为参与者直接跳转到子任务盘点
                                                        ActivityNavigator.startPlanCheck(this, subPlan)
                                                        setResult(Activity.RESULT_OK)
                                                        finish()
                                                        return
                                                    }
                                                }

                                                //自己创建的任务且未领取， select sub task
                                                ActivityNavigator.startPlanSelect(this, subPlan)
                                                return
                                            }
                                        }
                                    }
                                }

                                //不能被盘点，直接返回
                                ActivityNavigator.startWithoutAvailablePlan(this)
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                // The logged-in cashier created this plan, so the top-level plan
                                // is checked directly.
                                ActivityNavigator.startPlanCheck(this, StockTakingSession.currentPlan)
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        }
                    } else {
                        // No unfinished plan was returned: the no-plan screen opens and this one
                        // closes with RESULT_OK.
                        ActivityNavigator.startWithoutPlan(this)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                } else {
                    // A failed plan query shows the server message and ends the check.
                    showErrorMessage(data.allErrorMessage)
                    finishCheck()
                }
            }
            tag.contains("update-stock") -> {
                if (data.isSuccess) {
                    // Saving runs off the main thread, and the follow-up requests are also sent
                    // from this worker thread.
                    Thread {
                        val productStocks = data.result as Array<ProductStock>
                        //批量保存商品库存
                        AppLogger.info("productStocks.size = ${productStocks.size}")
                        stockManager.saveStocks(productStocks)
                        // A page of exactly 1000 rows counts as full, so its last id is saved and
                        // the next page is requested; for example, 1000 rows ending at id 5230 set
                        // lastStockId to 5230, while a page of 999 rows ends the stock download.
                        if (productStocks.size == 1000) {
                            lastStockId = productStocks[productStocks.size - 1].id
                            persistStockQuery()
                            sendRequest(this@CheckDataGetActivity.tag + "update-stock")
                        } else {
                            //保存完成，请求商品库存详细信息
                            stockManager.finishSave()
                            // Once stocks are done, product pages are requested if more remain;
                            // otherwise paging resets and the plan query follows without stamping
                            // lastSyncTime.
                            if (PlanSyncSender.hasMore(this@CheckDataGetActivity.tag)) {
                                //查询更多商品信息
                                sendRequest(this@CheckDataGetActivity.tag + "queryProductsByUids")
                            } else {
                                PlanSyncSender.resetPaging()
                                //开始查询盘点任务
                                requestUncompletePlan()
                            }
                        }
                    }.start()
                } else {
                    handleRequestFailure(data)
                }
            }
            tag.endsWith("queryProductsByUids") -> {
                // A failed product page goes to handleRequestFailure and stops paging.
                if (!data.isSuccess) {
                    handleRequestFailure(data)
                    return
                }
                val sdkProducts = data.result as Array<SdkProduct>
                ProductDao.getInstance().saveProducts(sdkProducts, 0, false)
                // Products are saved for every page. Only the last page resets paging and stamps
                // lastSyncTime.
                if (PlanSyncSender.hasMore(this.tag)) {
                    sendRequest(this.tag + "queryProductsByUids")
                } else {
                    PlanSyncSender.resetPaging()
                    //记录本次同步时间
                    PlanSyncSender.lastSyncTime = System.currentTimeMillis()
                    //开始查询盘点任务
                    requestUncompletePlan()
                }
            }
        }
    }

    private fun requestUncompletePlan() {
        // The query is recorded in PlanSyncSender under the activity tag before the request is
        // sent.
        PlanSyncSender.recordQuery(tag)
        sendRequest(tag + "queryUnCompletePlan")
    }

    private fun handleRequestFailure(data: ApiRespondData<*>?) {
        // A reply without a volleyError is treated as a server-side failure: its message is shown
        // and the check ends. A network error shows the retry dialog when retryOnNetError is set,
        // and otherwise a toast before ending. A null argument throws at the !! operator.
        if (data!!.volleyError == null) {
            showErrorMessage(data.allErrorMessage)
            finishCheck()
        } else if (retryOnNetError) {
            showRetryDialog()
        } else {
            showToast(R.string.net_error_warning)
            finishCheck()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For request code 189, a RESULT_OK reply opens the check for the "plan" extra through
        // startSelectedPlanCheck, and this screen finishes whatever the result.
        if (requestCode == 189) {
            if (resultCode == Activity.RESULT_OK) {
                val plan = data?.getSerializableExtra("plan") as SyncStockTakingPlan
                ActivityNavigator.startSelectedPlanCheck(this, plan, true)
            }
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
    }
}
