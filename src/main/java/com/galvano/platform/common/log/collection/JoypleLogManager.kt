/*
 * Collects app and device details into log records and passes them to a log repository that either
 * sends them over the network or keeps them locally. initialize must run first. It builds the
 * repository and a base builder that holds package data, and it may wrap the default uncaught
 * exception handler so that a crash is sent before the previous handler runs. startWithLogLevel
 * sets the level that each record is checked against in sendLogInfo, then resends cached records
 * one at a time on a background thread. Info, error and crash records all start from getBuilder,
 * which copies the base builder and adds game, user, device and stage fields.
 */
package com.galvano.platform.common.log.collection

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.galvano.platform.account.api.Profile
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleThreadManager
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.common.utils.JoypleUtil
import java.util.concurrent.CountDownLatch

/**
 * The private constructor means callers can only reach this class through instance, which creates
 * it lazily on first access.
 */
class JoypleLogManager private constructor() {

  companion object {

    private val TAG = JoypleUtil.GetClassTagName(JoypleLogManager::class.java)

    private val JOYPLE_CRASH_HANDLER_PACKAGE_NAME = "com.galvano.platform"
    private val DEFAULT_CRASH_HANDLER_PACKAGE_NAME = "com.android.internal.os"

    @JvmStatic
    val instance: JoypleLogManager by lazy { JoypleLogManager() }
  }

  private lateinit var mLogRepository: LogRepository
  /**
   * True while a cached-record resend pass is running, so a second call cannot start another pass.
   */
  private var mIsWorking: Boolean = false
  /**
   * LogInfo.enableSendLog compares each record against this value before it is sent, and every
   * startWithLogLevel call replaces it.
   */
  private var mLogLevel: Int = 1
  private lateinit var mBaseLogInfoBuilder: LogInfo.Builder

  //MEMO: 로그 일괄 전송 시 순차 전송을 위해 사용하는 Latch 변수
  private lateinit var latch: CountDownLatch

  fun initialize(context: Context) {

    mLogRepository = LogRepository.getInstance(
      LogNetworkDataSource.getInstance(),
      LogLocalDataSource.getInstance(context)
    )

    // Built once here and copied by getBuilder for each record, so the package fields are read
    // only once.
    mBaseLogInfoBuilder = getBaseLogInfoBuilder(context)

    // With no current handler, nothing is installed and crashes are not reported by this class.
    val curCrashHandler = Thread.getDefaultUncaughtExceptionHandler()
    if (curCrashHandler != null) {
      // A handler from com.galvano.platform counts as already installed, so no further wrapper is
      // added. The repository and builder above are still set.
      if (curCrashHandler.javaClass.name.startsWith(JOYPLE_CRASH_HANDLER_PACKAGE_NAME)) {
        JoypleLogger.d("$TAG UncaughtExceptionHandler was already installed, doing nothing!")
        return
      }

      // A handler from this package is still wrapped below; it only adds this warning.
      if (curCrashHandler.javaClass.name.startsWith(DEFAULT_CRASH_HANDLER_PACKAGE_NAME)) {
        JoypleLogger.d("IMPORTANT WARNING! You already have an UncaughtExceptionHandler, are you sure this is correct? If you use a custom UncaughtExceptionHandler, you must initialize it AFTER JoypleSDK Installing anyway, but your original handler will not be called!")
      }

      // The wrapper starts sending the crash record, then always passes the crash on to the
      // previous handler without waiting for the send to finish.
      Thread.setDefaultUncaughtExceptionHandler { _thread, _throwable ->
        JoypleLogger.e(TAG + "App has crashed: %s", _throwable)

        sendCrashLog(_throwable) {
          // Nothing.
        }

        curCrashHandler.uncaughtException(_thread, _throwable)
      }
    }
  }

  fun startWithLogLevel(logLevel: Int) {
    mLogLevel = logLevel

    // The new level is already stored above, so later sends use it even when this call returns
    // early.
    if (mIsWorking) {
      JoypleLogger.d("JoypleLogManager is already started!")
      return
    }

    mIsWorking = true
    JoypleLogger.d("JoypleLogManager Start to Send Cached LogInfo!")
    JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.DEFAULT) {
      // If the lookup fails or returns no records, the loop is skipped and mIsWorking is still
      // reset, so a later call can start a new pass.
      mLogRepository.getLogInfos { _result ->
        if (_result.isSuccess && _result.content.isNullOrEmpty() == false) {

          JoypleLogger.d("JoypleLogManager Cached LogInfo Size : ${_result.content!!.size}")
          for (logInfo: LogInfo in _result.content!!) {
            try{
              // Each record gets a fresh latch. The callback below counts it down after the delete
              // when the send succeeds, or at once when it fails, so one record finishes before
              // the next is sent.
              latch = CountDownLatch(1)
                // A record without local_date passes an empty id to deleteLogInfo.
                var localDate = logInfo.infoJson?.getString("local_date") ?: ""

                mLogRepository.sendLogInfo(logInfo) { _sendResult ->
                  JoypleLogger.d("JoypleLogManager : $_sendResult")
                  if (_sendResult.isSuccess) {
                    mLogRepository.deleteLogInfo(localDate, logInfo) {
                      latch.countDown()
                    }
                  } else {
                    latch.countDown()
                  }
                }

                // 호출된 네트워크는 응답이 된 경우에만 다음 요청을 하도록 함.
                latch.await()
                // Adds a fixed 1.5-second gap after each record, so ten cached records take at
                // least fifteen seconds.
                Thread.sleep(1500)
              }catch (_e: Exception) {
              // 전송에 실패한 로그는 건너뜀
          }
          }
        }
        mIsWorking = false
        JoypleLogger.d("JoypleLogManager Finish to Send Cached LogInfo!")
      }
    }
  }

  fun sendInfoLog(subType: LogInfo.LogSubType, logCode: Int, dataStr: String?) {
    val builder = getBuilder(subType, logCode)
    builder.setInfo(dataStr).build().let {
      sendLogInfo(it) {}
    }
  }

  fun sendErrorLog(subType: LogInfo.LogSubType, logCode: Int, joypleResult: JoypleResult<*>, vararg extras: ExtraLogInfo) {
    sendErrorLog(subType, logCode, joypleResult.getErrorCode(), joypleResult.getErrorMessage(), *extras)
  }

  fun sendErrorLog(subType: LogInfo.LogSubType, logCode: Int, errorCode: Int, errorMessage: String?, vararg extras: ExtraLogInfo) {
    // Results with either of these error codes are dropped before any record is built.
    if (errorCode == -3422 || errorCode == 1) {
        return
    }
    val builder = getBuilder(subType, logCode)
    builder.setError(errorCode, errorMessage, *extras).build().let {
      sendLogInfo(it) {}
    }
  }

  private fun sendCrashLog(_exception: Throwable, callback: (JoypleResult<Void?>) -> Unit) {
    // Crash records use log code 99999 and get no sub type.
    val crashBuilder = getBuilder(99999)
    crashBuilder.setCrash(_exception)
    val logInfo = crashBuilder.build()
    sendLogInfo(logInfo) { _result ->
      callback(_result)
    }
  }

  private fun sendLogInfo(logInfo: LogInfo, callback: (JoypleResult<Void?>) -> Unit) {
    // A record that the current level filters out is not sent, but the callback still reports
    // success.
    if (!logInfo.enableSendLog(mLogLevel)) {
      JoypleResult.onSuccess(callback)
      return
    }
    // On failure the callback gets the repository's result; on success it gets an empty success.
    mLogRepository.sendLogInfo(logInfo) {
      if (!it.isSuccess) {
        JoypleResult.onError(callback, it)
        return@sendLogInfo
      }

      JoypleResult.onSuccess(callback)
    }
  }

  private fun getBuilder(logCode: Int): LogInfo.Builder {
    // Copying mBaseLogInfoBuilder keeps the package fields, while game, user, device and stage
    // values are read fresh for every record.
    return LogInfo.Builder(mBaseLogInfoBuilder).apply {
      setLogCode(logCode)
      setJoypleGameCode(JoypleGameInfoManager.GetInstance().gameCode)
      setJoypleSdkVersion("2.53.0")
      setJoypleUserKey(Profile.getLocalUser())
      setMarketType(JoypleGameInfoManager.GetInstance().market)

      setDeviceUDID(DeviceUtilsManager.GetInstance().deviceId)
      setDeviceCarrier(DeviceUtilsManager.GetInstance().vendor)
      setDeviceMCC(DeviceUtilsManager.GetInstance().mcc)
      setDeviceMNC(DeviceUtilsManager.GetInstance().mnc)
      setDeviceModelName(Build.MODEL)
      setDeviceOsVersion(Build.VERSION.SDK)
      setDeviceCodeName(Build.DEVICE)
      setDeviceManufacturer(Build.MANUFACTURER)
      setDeviceBrand(Build.BRAND)
      setDeviceApHardware(Build.HARDWARE)
      setDeviceApBoard(Build.BOARD)
      setDeviceFingerPrint(Build.FINGERPRINT)
      setDeviceRooting(DeviceUtilsManager.GetInstance().isRooted)
      setDeviceADID(JoypleGameInfoManager.GetInstance().googleAdid)

      setStageType(
        LogInfo.StageType.getStageTypeByBranchUrl(
          JoypleServer.getInstance().branchUrl
        )
      )
    }
  }

  private fun getBuilder(subType: LogInfo.LogSubType, logCode: Int): LogInfo.Builder {
    return getBuilder(logCode).apply {
      setLogSubType(subType)
    }
  }

  /**
   * If the package lookup throws NameNotFoundException, the builder is returned without the
   * package name or version fields.
   */
  private fun getBaseLogInfoBuilder(context: Context): LogInfo.Builder {
    return LogInfo.Builder().apply {
      try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        setAppPackageName(context.packageName)
        setAppVersionCode(packageInfo.versionCode)
        setAppVersionName(packageInfo.versionName ?: "")
      } catch (e: PackageManager.NameNotFoundException) {
      }
    }
  }

}
