/*
 * Bridges a Flutter method channel to a hardware barcode reader driven through ReaderManager. Dart
 * first calls initScanner, which creates the manager only when a scanner model is reported,
 * configures it and registers a broadcast receiver. The other channel methods then act on that
 * manager and return false when it is missing or throws. Decoded barcodes arrive as broadcasts,
 * and the receiver passes their data extra through forwardDecode to emitDecode, which stops
 * scanning and sends onDecode to Dart. The broadcast action is held in a companion field shared by
 * every instance, and release tears down the manager and receiver so a later initScanner builds
 * them again.
 */
package scanner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import reader.ReaderManager

/** ScannerPlugin */
class ScannerPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
  companion object {
    /**
     * Shared by all plugin instances and kept across detach and re-attach; null means broadcasts
     * are matched against the default action com.scanner.broadcast.
     */
    private var actionCode: String? = null
    @JvmStatic fun getActionCode(): String? =  Companion.actionCode

    /**
     * Lets any code holding a plugin reference push a decode result through the same path the
     * receiver uses.
     */
    @JvmStatic fun forwardDecode(plugin: ScannerPlugin, data: String?) {
      plugin.emitDecode(data)
    }

  }
// instance
  private var readerManager: ReaderManager? = null
  /**
   * These fields hold the reader state read just before this plugin changed it; endCharMode is
   * never read from the manager, so it stays 0.
   */
  private var scannerActive: Boolean = false
  private var endCharMode: Int = 0
  private var outPutMode: Int = -1
  private var beepEnabled: Boolean = false
  private var scanKeyEnabled: Boolean = false

  // channel method
  private fun beginScanAndDecode():Boolean{
    Log.d("ScannerFlutterPlugin","[beginScanAndDecode]")
    var result  :Boolean =false;
    try {
      // A null manager yields false without throwing, unlike the methods below, which use !!.
      result  = readerManager?.beginScanAndDecode() ?: false

    }catch (t: Throwable){
      Log.d("ScannerFlutterPlugin","[beginScanAndDecode] Failed to beginScanAndDecode")
      t.printStackTrace()
    }
    return result

  }

  private fun disableBeep():Boolean {
    Log.d("ScannerFlutterPlugin","[disableBeep]")
    var result = false
    try {
      // With no manager the !! throws and the call returns false; otherwise it returns true
      // whether or not the sound had to be switched.
      beepEnabled = readerManager!!.isSoundOn
      if (beepEnabled) {
        readerManager?.turnOnorOffSound(false)
        Log.d("ScannerFlutterPlugin","[disableBeep] readerManager.turnOnorOffSound(false)")
      }
      result = true
    }catch (t:Throwable){
      Log.d("ScannerFlutterPlugin","[disableBeep] Failed to disableBeep")
      t.printStackTrace()
    }

    return result

  }
  private fun disableScanner():Boolean {
    Log.d("ScannerFlutterPlugin","[disableScanner]")
    var result = false
    try {
      // Works like disableBeep: it deactivates only when the reader is active, and reports true
      // even if it was already off.
      scannerActive = readerManager!!.active
      if (scannerActive){
        readerManager?.setActive(false)
        Log.d("ScannerFlutterPlugin","[disableScanner] readerManager.SetActive(false)")
      }
      result = true
    }catch (t:Throwable){
      Log.d("ScannerFlutterPlugin","[disableScanner] Failed to SetActive(false)")
      t.printStackTrace()
    }

    return result
  }

  private fun enableBeep(): Boolean{
    Log.d("ScannerFlutterPlugin","[enableBeep]")
    var result = false
    try {
      beepEnabled = readerManager!!.isSoundOn
      if (!beepEnabled) {
        readerManager?.turnOnorOffSound(true)
        Log.d("ScannerFlutterPlugin","[enableBeep] readerManager.turnOnorOffSound(true)")
      }
      result = true

    }catch (t:Throwable){
      Log.d("ScannerFlutterPlugin","[enableBeep] Failed to enableBeep")
      t.printStackTrace()
    }

    return result

  }

  private fun enableScanner(): Boolean{
    Log.d("ScannerFlutterPlugin","[enableScanner]")
    var result = false
    try {
      if (!readerManager!!.active) {
        Log.d("ScannerFlutterPlugin","[enableScanner] readerManager.SetActive(true)")
        // Returns false when the reader refuses activation; a reader that is already active counts
        // as success without calling setActive.
        if (readerManager?.setActive(true) != true) return result  //false

      }
      result = true
    }catch (t:Throwable){
      Log.d("ScannerFlutterPlugin","[enableScanner] Failed to initialise Scanner")
      t.printStackTrace()
    }

    return result
  }
  inner class ScanResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      Log.d("ScannerFlutterPlugin","[onReceive]")
      val action = intent.action
      // Compares against the action in force when the broadcast arrives, so a change made through
      // setBroadCastActionCode applies at once.
      if (action == (actionCode ?: "com.scanner.broadcast")) {
        try {
          // A broadcast without a data extra forwards null to Dart.
          val result = intent.getStringExtra("data")
          Log.d("ScanTest", "-------ScannerService----------message = $result")

          forwardDecode(this@ScannerPlugin,result)
        } catch (e: Exception) {
          e.printStackTrace()
          Log.e("ScannerService", e.toString())
        }
      }
    }
  }

  private fun initScanner(): Boolean {
    Log.d("ScannerFlutterPlugin","[_initScanner]")
    var result = false
    try {
      val model: String? = ReaderManager.getScannerModel()
      // For example, a null, empty or "unknown" model leaves available false, so no manager is
      // made and the call returns false.
      val available = model != null && model.isNotEmpty() && model != "unknown"

      // An existing manager is kept as it is, so repeated calls only log the model again and
      // return true.
      if (readerManager == null && available)
      {
        readerManager = ReaderManager.createManager()
        Log.d("ScannerFlutterPlugin","[_initScanner] ReaderManager.getInstance()")

        scanKeyEnabled = readerManager?.isEnableScankey ?: false
        if (!scanKeyEnabled) {
          readerManager?.isEnableScankey = true
          Log.d("ScannerFlutterPlugin","[_initScanner] readerManager.isEnableScankey = true")
        }
        readerManager?.setScanMode(0);
        Log.d("ScannerFlutterPlugin","[_initScanner] readerManager.scanMode=0")
        // Output mode is written only when it differs from 2; because endCharMode stays 0, end
        // char mode 3 is set on every new manager.
        outPutMode = readerManager?.outPutMode ?: -1
        if (outPutMode != 2) {
          readerManager?.outPutMode = 2
          Log.d("ScannerFlutterPlugin","[_initScanner] readerManager.outPutMode = 2")
        }
        if (endCharMode != 3) {
          readerManager?.setEndCharMode(3)
          Log.d("ScannerFlutterPlugin","[_initScanner] readerManager.endCharMode = 3")
        }

        scanResultReceiver = ScanResultReceiver()
        val inf = IntentFilter(actionCode ?: "com.scanner.broadcast")
        try {
          // Registration uses the application context and the current action; a null context makes
          // the !! throw into the catch below.
          Log.d("ScannerFlutterPlugin","[_initScanner] ScanResultReceiver is registered. Result=${(context!!.registerReceiver(scanResultReceiver, inf  ))}")

        }catch(e:java.lang.Exception ){
          val msg  =(e.message ?: e.localizedMessage) ?:""
          Log.e("ScannerFlutterPlugin",msg )
          // No scan could reach Dart, so init fails and a later call sets the scanner up again.
          scanResultReceiver = null
          readerManager = null
          return false
        }


      }
      Log.d("ScannerFlutterPlugin","[_initScanner] ScannerModel="+ ReaderManager.getScannerModel())
      Log.d("ScannerFlutterPlugin","[_initScanner] Scannertype="+ ReaderManager.getScannerType())
      result = available
    }catch (t:Throwable){
      Log.d("ScannerFlutterPlugin","[_initScanner] Failed to initialise Scanner")
      t.printStackTrace()
    }

    return result

  }

  /**
   * Stopping comes first so the scan session ends before Dart sees the result; any exception, such
   * as one from a missing manager, is sent as onError with its message instead.
   */
  private fun emitDecode(data:String?){
    try {
      readerManager!!.stopScanAndDecode()
      channel.invokeMethod("onDecode",data)

    }catch (ex:java.lang.Exception){
      channel.invokeMethod("onError",ex.message ?: ex.toString())

    }
  }

  private fun release(){
    Log.d("ScannerFlutterPlugin","[release]")
    try {
      readerManager!!.release()
      // A later initScanner makes a new manager and registers a new receiver.
      readerManager = null
      // Runs only after the manager's release succeeds, because a throw above skips straight to
      // the catch.
      scanResultReceiver?.let { context?.unregisterReceiver(it) }
      scanResultReceiver = null

    }catch (t:Throwable){
      Log.d("ScannerFlutterPlugin","[release] Failed to "+ t.message)
      t.printStackTrace()
    }
  }

  private fun stopScanAndDecode():Boolean{
    Log.d("ScannerFlutterPlugin","[stopScanAndDecode]")
    try {
      // Returns the reader's own answer; a missing manager or any throw gives false.
      return readerManager!!.stopScanAndDecode()
    }catch (t:Throwable){
      Log.d("ScannerFlutterPlugin","[stopScanAndDecode] Failed to stopScanAndDecode")
      t.printStackTrace()
    }
    return false

  }

  private var scanResultReceiver:ScanResultReceiver? = null
  private lateinit var channel : MethodChannel
  /** Application context, used to register the scan result receiver */
  private var context: Context? = null

  // region FlutterPlugin Interface

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    Log.d("ScannerFlutterPlugin","[onAttachedToEngine]")

    context = binding.applicationContext;
    // The channel must exist before any decode is emitted, since emitDecode reads this lateinit
    // field.
    channel = MethodChannel(binding.binaryMessenger, "protonmobile_scanner")
    channel.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    try {

      // Unregister failures are only logged, so the handler is still cleared below.
      scanResultReceiver?.let { context?.unregisterReceiver(it) }
    }catch(e:java.lang.Exception ){
      val msg  =(e.message ?: e.localizedMessage) ?:""
      Log.e("ScannerFlutterPlugin",msg )
    }
    channel.setMethodCallHandler(null)
  }
  // endregion

  // region MethodChannel.MethodCallHandler Interface
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {


      "enableScanner" -> {
        result.success(enableScanner())
      }
      "initScanner" -> {
        result.success(initScanner())

      }
      "setBroadCastActionCode"->{

        val code: Any? = call.arguments
        // A non-String or empty argument leaves the action unchanged and answers false.
        if (code is String   && code.isNotEmpty()  ){
          actionCode = code
          // A receiver that initScanner registered listens for the new action from now on.
          scanResultReceiver?.let { context!!.unregisterReceiver(it); context!!.registerReceiver(it, IntentFilter(code)) }
          result.success(true)
        }
        else result.success(false)

      }
      "disableScanner" -> {
        result.success(disableScanner())
      }
      "beginScanAndDeocde" -> {
        result.success(beginScanAndDecode())

      }
      "release" -> {
        release()
        // Dart always receives null here, even when release logged a failure.
        result.success(null)

      }
      "disableBeep"  ->{
        result.success(disableBeep( ))

      }
      "stopScanAndDecode" ->  {
        result.success(stopScanAndDecode())
      }
      "enableBeep" -> {
        result.success(enableBeep( ))
      }

      else -> {
        // Unknown method names answer notImplemented, which Dart sees as a MissingPluginException.
        result.notImplemented()
      }
    }
  }

  // endregion
}
