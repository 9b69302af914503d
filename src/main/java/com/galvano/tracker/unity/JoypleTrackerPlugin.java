/*
 * Exposes the tracker library to a Unity game as static methods that take only ints, doubles,
 * booleans and Strings. Every method writes a debug line through LocalLog under TAG and then
 * forwards its arguments to the shared JoypleTrackerLib singleton. trackerEvent first turns its
 * two strings into maps, and setLogServer turns a number into a server constant. initialize reads
 * the application and activity from UnityPlayer.currentActivity, so a current Unity activity must
 * exist when it runs.
 */
package com.galvano.tracker.unity;

import com.galvano.common.log.utils.LocalLog;
import com.galvano.tracker.JoypleTrackerLib;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class JoypleTrackerPlugin {
  /**
   * Log prefix built from the class's simple name, so it reads "[JoypleTrackerPlugin]" and follows
   * the class if it is renamed.
   */
  private static String TAG = "[" + JoypleTrackerPlugin.class.getSimpleName() + "]";

  /*
  * Tracker 인스턴스 생성
  *
  * @param gameID 게임 ID
  * @param marketID 마켓 ID */
  public static void initialize(int gameID, int marketID, int authTypeID, int gCode) {
    LocalLog.d(TAG, "initialize : gameID = %d, marketID = %d, authTypeID = %d, gCode = %d", gameID, marketID, authTypeID, gCode);
    // Dereferences UnityPlayer.currentActivity twice, passing both its Application and the
    // Activity itself; if no activity is current, this throws a NullPointerException before the
    // library is reached.
    JoypleTrackerLib.getInstance().initialize(gameID, marketID, authTypeID, gCode, UnityPlayer.currentActivity.getApplication(), UnityPlayer.currentActivity);
  }

  public static void trackerEventGamePlayStart() {
    LocalLog.d(TAG, "trackerEventGamePlayStart");
    JoypleTrackerLib.getInstance().trackerEventGamePlayStart();
  }

  public static void trackerEventGamePlayEnd() {
    LocalLog.d(TAG, "trackerEventGamePlayEnd");
    JoypleTrackerLib.getInstance().trackerEventGamePlayEnd();
  }

  public static void trackerEvent(int logID, int logSubID, String info, String extend) {
    LocalLog.d(TAG, "trackerEvent : logID = %d, logSubID = %d,\n info = %s,\n extend = %s", logID, logSubID, info, extend);
    // The library's trackerEvent takes maps, so info and extend arrive as strings and each goes
    // through Utils.StringToMap; logID and logSubID pass through as raw ints, and
    // JoypleTrackerDWLogSubID holds named values for the sub ID, such as PAYMENT = 3.
    Map<Object, Object> infoMap = Utils.StringToMap(info);
    Map<Object, Object> extendMap = Utils.StringToMap(extend);
    JoypleTrackerLib.getInstance().trackerEvent(logID, logSubID, infoMap, extendMap);
  }

  public static void setIsDebug(boolean debug) {
    LocalLog.d(TAG, "setIsDebug : debug = %s", debug);
    // One flag drives two switches: the library's debug mode and LocalLog.isVisibleLog. Because
    // that field is static, it changes log visibility for every LocalLog user in the process, not
    // only this class.
    JoypleTrackerLib.getInstance().setIsDebug(debug);
    LocalLog.isVisibleLog = debug;
  }

  public static void setIsLive(boolean isLive) {
    LocalLog.d(TAG, "setIsLive : isLive = %s", isLive);
    JoypleTrackerLib.getInstance().setIsLive(isLive);
  }

  public static void setLogServer(int serverID) {
    LocalLog.d(TAG, "setLogServer : serverID = %d", serverID);
    // Maps the number to a server: 1 gives QA, 2 gives REVIEW, and any other value, including 0, 3
    // or a negative number, falls through to LIVE, so an unknown ID selects LIVE rather than
    // failing.
    if (serverID == 1)
      JoypleTrackerLib.getInstance().setLogServer(JoypleTrackerLib.JOYPLE_TRACKER_LOG_SERVER.QA);
    else if (serverID == 2)
      JoypleTrackerLib.getInstance().setLogServer(JoypleTrackerLib.JOYPLE_TRACKER_LOG_SERVER.REVIEW);
    else
      JoypleTrackerLib.getInstance().setLogServer(JoypleTrackerLib.JOYPLE_TRACKER_LOG_SERVER.LIVE);
  }

  public static void setGameBulidVersion(String gameBulidVersion) {
    LocalLog.d(TAG, "setGameBulidVersion : gameBulidVersion = %s", gameBulidVersion);
    JoypleTrackerLib.getInstance().setGameBuildVersion(gameBulidVersion);
  }

  public static void setTrackerID(String trackerID) {
    LocalLog.d(TAG, "setTrackerID : trackerID = %s", trackerID);
    JoypleTrackerLib.getInstance().setTrackerID(trackerID);
  }

  public static void trackerEventChangeUserInfo(int worldID, String gameServerID, int gameUserLevel, String authUserKey, String gameUserKey, String gameSubUserKey) {
    LocalLog.d(TAG, "trackerEventChangeUserInfo : worldID = %d, gameServerID = %s, gameUserLevel = %d, authUserKey = %s, gameUserKey = %s, gameSubUserKey = %s",
        worldID, gameServerID, gameUserLevel, authUserKey, gameUserKey, gameSubUserKey);
    // All six identity values go to the library in one call, in parameter order; three of the keys
    // are adjacent Strings, so a swap would still compile, and the order must stay aligned with
    // the library signature.
    JoypleTrackerLib.getInstance().trackerEventChangeUserInfo(worldID, gameServerID, gameUserLevel, authUserKey, gameUserKey, gameSubUserKey);
  }

  /**
   * Each funnel wrapper below takes no arguments and forwards to the library method of the same
   * name in whatever order the game calls it; this class keeps no state between calls that could
   * enforce an order.
   */
  public static void trackerEventFunnelInstallGame() {
    LocalLog.d(TAG, "trackerEventFunnelInstallGame");
    JoypleTrackerLib.getInstance().trackerEventFunnelInstallGame();
  }

  public static void trackerEventFunnelInitializeStart() {
    LocalLog.d(TAG, "trackerEventFunnelInitializeStart");
    JoypleTrackerLib.getInstance().trackerEventFunnelInitializeStart();
  }

  public static void trackerEventFunnelDownloadStart() {
    LocalLog.d(TAG, "trackerEventFunnelDownloadStart");
    JoypleTrackerLib.getInstance().trackerEventFunnelDownloadStart();
  }

  public static void trackerEventFunnelDownloadEnd() {
    LocalLog.d(TAG, "trackerEventFunnelDownloadEnd");
    JoypleTrackerLib.getInstance().trackerEventFunnelDownloadEnd();
  }

  public static void trackerEventFunnelInitializeEnd() {
    LocalLog.d(TAG, "trackerEventFunnelInitializeEnd");
    JoypleTrackerLib.getInstance().trackerEventFunnelInitializeEnd();
  }

  public static void trackerEventFunnelPolicyStart() {
    LocalLog.d(TAG, "trackerEventFunnelPolicyStart");
    JoypleTrackerLib.getInstance().trackerEventFunnelPolicyStart();
  }

  public static void trackerEventFunnelPolicyEnd() {
    LocalLog.d(TAG, "trackerEventFunnelPolicyEnd");
    JoypleTrackerLib.getInstance().trackerEventFunnelPolicyEnd();
  }

  public static void trackerEventFunnelAuthStart() {
    LocalLog.d(TAG, "trackerEventFunnelAuthStart");
    JoypleTrackerLib.getInstance().trackerEventFunnelAuthStart();
  }

  public static void trackerEventFunnelAuthEnd() {
    LocalLog.d(TAG, "trackerEventFunnelAuthEnd");
    JoypleTrackerLib.getInstance().trackerEventFunnelAuthEnd();
  }

  public static void trackerEventFunnelInGame() {
    LocalLog.d(TAG, "trackerEventFunnelInGame");
    JoypleTrackerLib.getInstance().trackerEventFunnelInGame();
  }

  public static void trackerEventFunnelTutorialStart() {
    LocalLog.d(TAG, "trackerEventFunnelTutorialStart");
    JoypleTrackerLib.getInstance().trackerEventFunnelTutorialStart();
  }

  public static void trackerEventFunnelTutorialEnd() {
    LocalLog.d(TAG, "trackerEventFunnelTutorialEnd");
    JoypleTrackerLib.getInstance().trackerEventFunnelTutorialEnd();
  }

  /**
   * Unlike the fixed funnel steps, the game supplies its own event ID and name here.
   */
  public static void trackerEventFunnelKpi(int eventID, String eventName) {
    LocalLog.d(TAG, "trackerEventFunnelKpi: event_id = %s, event_name = %s", eventID, eventName);
    JoypleTrackerLib.getInstance().trackerEventFunnelKpi(eventID, eventName);
  }

  public static void trackerEventPay(int pgID, String currencyCode, String productCode, String productName, double price, String orderID, String productMainCategoryName,
      String productSubCategoryName) {
    LocalLog.d(TAG, "trackerEventPay: pgID = %d, currencyCode = %s, productCode = %s, productName = %s,price = %f, orderID = %s, productMainCategoryName = %s, productSubCategoryName = %s",
        pgID, currencyCode, productCode, productName, price, orderID, productMainCategoryName, productSubCategoryName);
    // The eight values go through positionally, several of them adjacent Strings, so their order
    // must match the library's trackerEventPay exactly.
    JoypleTrackerLib.getInstance()
        .trackerEventPay(pgID, currencyCode, productCode, productName, price, orderID, productMainCategoryName, productSubCategoryName);
  }

  public static void trackerEventGoods(int actionID, String actionName, int gameMoneyId, String gameMoneyName, int gameMoneyChangeValue, String gameMoneyCategory,
      String actionMainCategoryName, String actionSubCategoryName) {
    LocalLog.d(TAG,
        "trackerEventGoods: actionID = %d, actionName = %s, gameMoneyId = %d, gameMoneyName = %s,gameMoneyChangeValue = %d, gameMoneyCategory = %s, actionMainCategoryName = %s, actionSubCategoryName = %s",
        actionID, actionName, gameMoneyId, gameMoneyName, gameMoneyChangeValue, gameMoneyCategory, actionMainCategoryName, actionSubCategoryName);
    // As with trackerEventPay, the eight values pass positionally, with Strings and ints
    // interleaved.
    JoypleTrackerLib.getInstance().trackerEventGoods(actionID, actionName, gameMoneyId, gameMoneyName, gameMoneyChangeValue, gameMoneyCategory, actionMainCategoryName,
        actionSubCategoryName);
  }

  public static void trackerEventContents(int contentID, String contentName, int contentSuccess, int contentScore, int contentPlayTime, String contentMainCategoryName,
      String contentSubCategoryName) {
    LocalLog.d(TAG,
        "trackerEventContents: contentID = %d, contentName = %s, contentSuccess = %d, contentScore = %d,contentPlayTime = %d, contentMainCategoryName = %s, contentSubCategoryName = %s",
        contentID, contentName, contentSuccess, contentScore, contentPlayTime, contentMainCategoryName, contentSubCategoryName);
    // contentSuccess, contentScore and contentPlayTime are ints passed as given; this layer checks
    // no ranges, so whatever the game sends reaches the library.
    JoypleTrackerLib.getInstance().trackerEventContents(contentID, contentName, contentSuccess, contentScore, contentPlayTime, contentMainCategoryName, contentSubCategoryName);
  }

  public static void trackerEventLevelUp(int gameLevel) {
    LocalLog.d(TAG, "trackerEventLevelUp: gameLevel = %d", gameLevel);
    JoypleTrackerLib.getInstance().trackerEventLevelUp(gameLevel);
  }

  public static void trackerEventItem(int actionID, String actionName, int itemID, String itemName, int itemChangeValue, String actionMainCategoryName, String actionSubCategoryName,
      String itemMainCategoryName, String itemSubCategoryName) {
    LocalLog.d(TAG,
        "trackerEventItem: actionID = %d, actionName = %s, itemID = %d, itemName = %s, itemChangeValue = %d, actionMainCategoryName = %s, actionSubCategoryName = %s, itemMainCategoryName = %s, itemSubCategoryName = %s",
        actionID, actionName, itemID, itemName, itemChangeValue, actionMainCategoryName, actionSubCategoryName, itemMainCategoryName, itemSubCategoryName);
    // Nine positional values, seven of them Strings; the action and item main/sub category pairs
    // would still compile if swapped, so keep them aligned with the library signature.
    JoypleTrackerLib.getInstance().trackerEventItem(actionID, actionName, itemID, itemName, itemChangeValue, actionMainCategoryName, actionSubCategoryName, itemMainCategoryName,
        itemSubCategoryName);
  }

  public static void trackerEventInGame() {
    LocalLog.d(TAG, "trackerEventInGame");
    // This is a separate library call from trackerEventFunnelInGame above, and each is forwarded
    // on its own.
    JoypleTrackerLib.getInstance().trackerEventInGame();
  }

  public static void trackerEventLogout() {
    LocalLog.d(TAG, "trackerEventLogout");
    JoypleTrackerLib.getInstance().trackerEventLogout();
  }

  /**
   * This getter and the three below return the library's String unchanged; this layer neither
   * caches nor checks it.
   */
  public static String getDeviceOsVersion() {
    LocalLog.d(TAG, "getDeviceOsVersion");
    return JoypleTrackerLib.getInstance().getDeviceOsVersion();
  }
  
  public static String getDeviceModel() {
    LocalLog.d(TAG, "getDeviceModel");
    return JoypleTrackerLib.getInstance().getDeviceModel();
  }
    
  public static String getDeviceUDID() {
    LocalLog.d(TAG, "getDeviceUDID");
    return JoypleTrackerLib.getInstance().getDeviceUDID();
  }
    
  public static String getDeviceADID() {
    LocalLog.d(TAG, "getDeviceADID");
    return JoypleTrackerLib.getInstance().getDeviceADID();
  }
  
}
