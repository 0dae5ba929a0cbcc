/*
 * Runs a camera barcode scanner beside a list of products already counted for the current
 * stock-taking plan and participant. Each decoded barcode goes to the host CheckingModeActivity,
 * and scanning is re-armed one second later. Tapping a list row sends that product back to the
 * activity. The camera follows both the lifecycle and the user-visible hint, so it runs only while
 * the page is shown, and the list is re-queried each time the page becomes visible. When RamStatic
 * holds a driver that is not a HardwareScanner, view setup stops early and the lifecycle methods
 * skip the camera.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode

import android.database.Cursor
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.ProductCheckCursorAdapter
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.selfhelpH5.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.database.ProductCheckDao
import cn.valririo.www.hardware.scanner.HardwareScanner
import cn.valririo.www.log.AppLogger
import cn.valririo.www.anim.ViewUtils
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import kotlinx.android.synthetic.main.fragemnt_camera_check.*

class CameraCheckFragment : BaseFragment() {

    // Holds the torch state as set through this fragment; toggleTorch decides between on and off
    // from this flag, not from the camera.
    private var torchOn = false

    private var checkAdapter: ProductCheckCursorAdapter? = null
    private val dataService = ProductCheckDao.getInstance()
    private var beepManager: BeepManager? = null
    private var cursor: Cursor? = null
    // True when RamStatic holds a driver that is not a HardwareScanner; then the beeper, decoding,
    // list and cursor are never set up.
    private var usingHardwareScanner = false
    // Last value given to setUserVisibleHint; onResume and onPause touch the camera only while it
    // is true.
    private var visibleToUser = false
    private var handler: Handler? = null

    companion object {
        @JvmStatic
        fun newInstance() = CameraCheckFragment()
    }

    private val scanCallback = object : BarcodeCallback {
        override fun barcodeResult(barcodeResult: BarcodeResult) {
            // decodeSingle delivers one result per arming, so the preview is paused here and
            // re-armed by resumeScanDelayed, leaving a one-second gap before another code is read.
            barcode_v.pause()
            beepManager?.playBeepSoundAndVibrate()
            val result = barcodeResult.text
            (activity as CheckingModeActivity).searchBarcode(result)
            AppLogger.debug("chl", "keyCOde === $result")

            resumeScanDelayed(1000)
        }

        override fun possibleResultPoints(list: List<ResultPoint>) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater?.inflate(R.layout.fragemnt_camera_check, container, false)
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //外接扫码仪
        usingHardwareScanner = RamStatic.hardwareDriver != null && RamStatic.hardwareDriver !is HardwareScanner

        if (usingHardwareScanner) {
            return
        }

        beepManager = BeepManager(activity)

        barcode_v.decodeSingle(scanCallback)

        checked_ls.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The tapped row's adapter id is used as the record id, and the product of the
                // first match is opened in the activity.
                val productChecks = dataService.query("id=?", arrayOf("$id"))
                (activity as CheckingModeActivity).checkProduct(productChecks[0].sdkProduct, true)
            }
        }

        // 初始化 cursor
        if ((activity as CheckingModeActivity).checkType == 1) {
            // A checkType of 1 reads the alternate cursor and any other value reads the standard
            // one; both are filtered to the current plan and participant uids.
            cursor = dataService.queryAlternateCursor("planUid=? AND participantUid=?", arrayOf("${StockTakingSession.currentPlan.uid}", "${StockTakingSession.currentParticipant.uid}"))
        } else {
            cursor = dataService.queryCursor("planUid=? AND participantUid=?", arrayOf("${StockTakingSession.currentPlan.uid}", "${StockTakingSession.currentParticipant.uid}"))
        }
        checkAdapter = ProductCheckCursorAdapter(activity, cursor, false)
        checkAdapter?.setMode((activity as CheckingModeActivity).checkType)
        checked_ls.adapter = checkAdapter

        configureCamera()
    }

    override fun onResume() {
        if (!usingHardwareScanner && visibleToUser) {
            barcode_v?.resume()
        }

        super.onResume()
    }

    override fun onPause() {
        if (!usingHardwareScanner && visibleToUser) {
            barcode_v?.pause()
        }

        super.onPause()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        AppLogger.info("CameraCheckFragment setUserVisibleHint:$isVisibleToUser")

        visibleToUser = isVisibleToUser

        if (usingHardwareScanner) {
            return
        }

        // The hint can arrive before the view exists, when the synthetic lookup gives null, so the
        // camera is touched only once it does; visibleToUser is still recorded for onResume.
        if (barcode_v != null) {
            if (isVisibleToUser) {
                barcode_v?.resume()
                refreshCheckedList()
            } else {
                barcode_v?.pause()
                // Hiding the page also switches the torch off so the light does not stay on while
                // another page is shown.
                turnOffTorch()
            }
        }
    }

    override fun onDestroy() {
        handler?.removeCallbacksAndMessages(null)
        cursor?.close()

        super.onDestroy()
    }

    private fun configureCamera() {
        // With more than one camera, the back-facing one is requested. An active preview is paused
        // before the settings are assigned, so the camera is opened with them on the next resume.
        if (ViewUtils.getCameraCount() > 1) {
            val settings = barcode_v.barcodeView.cameraSettings
            if (settings.requestedCameraId != Camera.CameraInfo.CAMERA_FACING_BACK) {
                settings.requestedCameraId = Camera.CameraInfo.CAMERA_FACING_BACK
            }
            if (barcode_v.barcodeView.isPreviewActive) {
                barcode_v.pause()
            }
            barcode_v.barcodeView.cameraSettings = settings
        }
    }

    fun refreshCheckedList() {
        if ((activity as CheckingModeActivity).checkType == 1) {
            cursor = dataService.queryAlternateCursor("planUid=? AND participantUid=?", arrayOf("${StockTakingSession.currentPlan.uid}", "${StockTakingSession.currentParticipant.uid}"))
        } else {
            cursor = dataService.queryCursor("planUid=? AND participantUid=?", arrayOf("${StockTakingSession.currentPlan.uid}", "${StockTakingSession.currentParticipant.uid}"))
        }
        checkAdapter?.changeCursor(cursor)
        checked_ls.setSelection(0)
    }

    private fun resumeScanDelayed(delayMillis: Int) {
        barcode_v.postDelayed({
            // The delayed run may fire after the fragment is no longer active, so decoding is
            // re-armed only while isActive(), and the preview restarts only if isShowing.
            if (isActive()) {
                barcode_v.decodeSingle(scanCallback)
                if (isShowing) {
                    barcode_v.resume()
                }
            }
        }, delayMillis.toLong())
    }

    // Each call inverts torchOn and sends the matching on or off command to the scanner view.
    fun toggleTorch() {
        if (torchOn) {
            barcode_v.setTorchOff()
            torchOn = false
        } else {
            barcode_v.setTorchOn()
            torchOn = true
        }
    }

    private fun turnOffTorch() {
        if (torchOn) {
            barcode_v.setTorchOff()
            torchOn = false
        }
    }
}
