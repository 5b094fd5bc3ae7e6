/*
 * Drives a uniMag card reader through the IDTech SDK and turns its callbacks into a Status and
 * Callbacks events. Callers use with, then onCreate to build the reader, load its XML config on a
 * background thread and attach the firmware tool. onResume and onPause register and unregister
 * listening, beginSwipe starts a swipe and onDestroy releases the reader. Reader messages update
 * mStatus through setStatus, and card bytes are converted into a Tender. When a connection fails
 * with index 2, a profile saved for the device model is used; if none exists, auto config runs and
 * its result is saved and connected with.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;
import IDTech.MSR.uniMag.UniMagTools.uniMagSDKTools;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.britebex.models.Tender;
import com.britebex.swiper.BritebexSwiper;
import com.britebex.swiper.UniMagSwiper;
import com.britebex.swiper.unimag.CardData;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class UniMagSwipe implements uniMagReaderMsg, uniMagReaderToolsMsg {

  // Statuses
  public enum Status {
    DISCONNECTED,
    DOWNLOAD,
    COMPLETED,
    CONNECTING,
    CONNECTED,
    READY_FOR_CARD,
    PROCESSING,
    ERROR,
  }

  public interface Callbacks {
    void onStatusChange(Status aStatus);

    void onCardData(Tender aCardData);

    void onDownloading(int aProgress);

    void onTimeOut(String error);
  }

  protected Status mStatus;
  protected Callbacks mCallbacks;

  private Context mContext;
  private uniMagReader mReader;
  private Handler mHandler = new Handler(Looper.getMainLooper());
  private static final String CONFIG_PATH = "idt_unimagcfg_default.xml";
  /**
   * Bound to the looper of the thread that creates this object, unlike mHandler. onPause and
   * onDestroy clear only mHandler, so a posted profile connect can still run later, and
   * doConnectUsingProfile checks mReader for null.
   */
  private Handler handler = new Handler();
  private StructConfigParameters profile;
  /**
   * Reads profile when it runs, so it uses whichever profile was stored most recently before the
   * delay ended.
   */
  private Runnable doConnectUsingProfile = new Runnable() {
    @Override
    public void run() {
      if (mReader != null) {
        mReader.connectWithProfile(profile);
      }
    }
  };

  UniMagSwipe(Context aContext) {
    mContext = aContext;
  }

  public static UniMagSwipe with(Context aContext) {
    return new UniMagSwipe(aContext);
  }

  /**
   * Must run before every method that uses mReader, since each one calls it without a null check.
   */
  public void onCreate() {
    //Reader setup
    mReader = new uniMagReader(this, mContext, uniMagReader.ReaderType.UM_II);
    loadConfig();

    //For firmware update
    uniMagSDKTools firmwareUpdateTool = new uniMagSDKTools(this, mContext);
    firmwareUpdateTool.setUniMagReader(mReader);
    mReader.setSDKToolProxy(firmwareUpdateTool.getSDKToolProxy());
  }

  public void onResume() {
    //Register listen
    mHandler.postDelayed(() -> mReader.registerListen(), 500);
  }

  public void onPause() {
    //Unregister listen
    mHandler.removeCallbacksAndMessages(null);
    mReader.unregisterListen();
  }

  protected void setStatus(Status aStatus) {
    mStatus = aStatus;
    if (mCallbacks != null)
      mCallbacks.onStatusChange(aStatus);
  }

  public void setCallbacks(Callbacks aCallbacks) {
    mCallbacks = aCallbacks;
  }

  public void onDestroy() {
    mHandler.removeCallbacksAndMessages(null);
    mReader.stopSwipeCard();
    mReader.release();
    mReader = null;
  }

  private void loadConfig() {
    String pathConfig = isFileExit();
    // Copied into a local so the thread keeps this reader even if onDestroy later sets mReader to
    // null.
    uniMagReader reader = mReader;
    try {
      // The try covers only starting the thread. Exceptions inside the thread are not caught here.
      new Thread(() -> {
        // pathConfig may be null when the config copy failed or the file cannot be found.
        reader.setXMLFileNameWithPath(pathConfig);
        reader.loadingConfigurationXMLFile(true);
      }).start();
    } catch (Exception aE) {
      aE.printStackTrace();
    }
  }

  /**
   * Copies the raw config resource into the app's private files directory and returns its absolute
   * path, or null on any failure.
   */
  private String isFileExit() {
    String configPath = CONFIG_PATH;
    try {
      InputStream e = mContext.getResources().openRawResource(R.raw.idt_unimagcfg_default);
      int size = e.available();
      byte[] buffer = new byte[size];
      e.read(buffer);
      e.close();
      // The old copy is deleted first, so the write below replaces it with the current resource.
      mContext.deleteFile(configPath);
      FileOutputStream fout = mContext.openFileOutput(configPath, Context.MODE_PRIVATE);
      fout.write(buffer);
      fout.close();

      File fileDir = mContext.getFilesDir();
      // The parent plus the name rebuild the files directory path, so the result is that directory
      // joined with CONFIG_PATH, where openFileOutput just wrote.
      configPath = fileDir.getParent() + File.separator + fileDir.getName();
      configPath += File.separator + CONFIG_PATH;
    } catch (Exception aE) {
      aE.printStackTrace();
      configPath = null;
    }
    if (!this.isFileExist(configPath)) {
      configPath = null;
    }
    return configPath;
  }

  private boolean isFileExist(String configPath) {
    boolean isExist;
    if (configPath == null) {
      isExist = false;
    } else {
      File file = new File(configPath);
      isExist = file.exists();
    }
    return isExist;
  }

  public BritebexSwiper.Type getType() {
    return BritebexSwiper.Type.UNI_MAG;
  }

  public void beginSwipe() {
    mReader.startSwipeCard();
  }

  @Override
  public void onReceiveMsgToConnect() {
    setStatus(Status.CONNECTING);
  }

  @Override
  public void onReceiveMsgConnected() {
    setStatus(Status.CONNECTED);
  }

  @Override
  public void onReceiveMsgToCalibrateReader() {

  }

  @Override
  public void onReceiveMsgDisconnected() {
    setStatus(Status.DISCONNECTED);
  }

  @Override
  public void onReceiveMsgTimeout(String strTimeoutMsg) {
    // Reports a timeout only if a card was being processed. In every case the status then returns
    // to CONNECTED.
    if (mCallbacks != null && mStatus != null && mStatus == Status.PROCESSING) {
      mCallbacks.onTimeOut(strTimeoutMsg);
    }
    setStatus(Status.CONNECTED);
  }

  @Override
  public void onReceiveMsgToSwipeCard() {
    setStatus(Status.READY_FOR_CARD);
  }

  @Override
  public void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn) {

  }

  @Override
  public void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData) {
    // Sets CONNECTED before delivering the card, so listeners see the reader as idle when they
    // handle the Tender.
    setStatus(Status.CONNECTED);
    if (mCallbacks != null)
      mCallbacks.onCardData(UniMagSwiper.from(new CardData(cardData)));
  }

  @Override
  public void onReceiveMsgProcessingCardData() {
    setStatus(Status.PROCESSING);
  }

  @Override
  public void onReceiveMsgSDCardDFailed(String strMSRData) {
    setStatus(Status.ERROR);
  }

  @Override
  public void onReceiveMsgFailureInfo(int index, String strMessage) {
    // Failure 2: connect with a stored profile for this model, or run auto config
    if (index == 2) {
      // Profiles are stored per device model (Build.MODEL), so phones of the same model share one
      // saved profile.
      StructConfigParameters profile = SqlPersistentStore.getInstance(mContext).geConfigParameters(Build.MODEL);
      if (profile == null) {
        if (mReader != null)
          mReader.startAutoConfig(isFileExit(), true);
      } else {
        this.profile = profile;
        // Connects after 500 ms through doConnectUsingProfile, which reads the profile field set
        // just above.
        handler.postDelayed(doConnectUsingProfile, 500);
      }
    } else {
      setStatus(Status.ERROR);
    }
  }

  @Override
  public void onReceiveMsgAutoConfigProgress(int progressValue) {
    if (mCallbacks != null) {
      AudioManager audioManager = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE));
      // Progress is forwarded only while a wired headset is reported as plugged in.
      if (audioManager.isWiredHeadsetOn())
        mCallbacks.onDownloading(progressValue);
    }
  }

  @Override
  public void onReceiveMsgAutoConfigProgress(int percent, double result, String profileName) {

  }

  @Override
  public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {
    // Saving under the model lets the next index-2 failure connect directly instead of running
    // auto config again.
    SqlPersistentStore.getInstance(mContext).addConfigParameter(Build.MODEL, profile);
    this.profile = profile;
    setStatus(Status.COMPLETED);
    handler.postDelayed(doConnectUsingProfile, 500);
  }

  // Grants the reader's requests of types 0, 1, 2 and 4
  @Override
  public boolean getUserGrant(int nType, String strMessage) {
    boolean getUserGranted;
    switch (nType) {
      case 0:
        getUserGranted = true;
        break;
      case 1:
        getUserGranted = true;
        break;
      case 2:
        getUserGranted = true;
        break;
      case 4:
        getUserGranted = true;
        break;
      // Any other request type is refused, for example type 3 returns false.
      default:
        getUserGranted = false;
        break;
    }

    return getUserGranted;
  }

  @Override
  public void onReceiveMsgUpdateFirmwareProgress(int progressValue) {

  }

  @Override
  public void onReceiveMsgUpdateFirmwareResult(int resultValue) {

  }

  @Override
  public void onReceiveMsgChallengeResult(int result, byte[] data) {

  }
}
