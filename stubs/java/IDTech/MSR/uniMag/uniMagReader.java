// Stand-in for IDTech's uniMag SDK (IDTech.MSR.uniMag.uniMagReader): the audio-jack card reader.
// It reads its XML settings file, watches the headset jack (a reader is a plug with a microphone
// line), reports connect / ready / timeout states to its uniMagReaderMsg on the main thread, and
// hands on the card bytes that a run feeds it with swipe(byte[]).
package IDTech.MSR.uniMag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;

public class uniMagReader {

    public enum ReaderType { UM_II }

    /** Failure index: the settings file holds no profile for this phone; connect with one or auto config. */
    static final int FAILURE_NO_PROFILE = 2;
    /** Failure index: auto config found no profile that the reader answers to. */
    static final int FAILURE_AUTO_CONFIG = 3;

    static final long SWIPE_TIMEOUT_MS = 20000;

    /** The reader that waits for a swipe, if any. */
    private static volatile uniMagReader sWaiting;

    private final uniMagReaderMsg mListener;
    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mXmlPath;
    private final List<StructConfigParameters> mProfiles = new ArrayList<>();
    private StructConfigParameters mProfile;
    private uniMagReaderToolsMsg mToolProxy;
    private boolean mListening, mAttached, mConnected, mSwiping;

    private final BroadcastReceiver mPlugReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            onPlug(intent);
        }
    };

    private final Runnable mSwipeTimeout = new Runnable() {
        @Override public void run() {
            if (mSwiping) {
                stopSwipeCard();
                mListener.onReceiveMsgTimeout("Swipe card timeout");
            }
        }
    };

    public uniMagReader(uniMagReaderMsg listener, Context context) {
        this(listener, context, ReaderType.UM_II);
    }

    public uniMagReader(uniMagReaderMsg listener, Context context, ReaderType type) {
        mListener = listener;
        mContext = context.getApplicationContext();
    }

    public void setXMLFileNameWithPath(String path) {
        mXmlPath = path;
    }

    public void setSDKToolProxy(uniMagReaderToolsMsg proxy) {
        mToolProxy = proxy;
    }

    /** Reads the profiles of the settings file; true when it holds at least one. */
    public synchronized boolean loadingConfigurationXMLFile(boolean loadFromFile) {
        mProfiles.clear();
        if (loadFromFile) {
            mProfiles.addAll(readProfiles(mXmlPath));
        }
        return !mProfiles.isEmpty();
    }

    public void registerListen() {
        if (!mListening) {
            mListening = true;
            Intent sticky = mContext.registerReceiver(mPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            if (sticky != null) {
                onPlug(sticky);
            }
        }
    }

    public void unregisterListen() {
        if (mListening) {
            mListening = false;
            mContext.unregisterReceiver(mPlugReceiver);
        }
        stopSwipeCard();
        mAttached = false;
        mConnected = false;
    }

    public void release() {
        unregisterListen();
        mMain.removeCallbacksAndMessages(null);
    }

    public void connectWithProfile(StructConfigParameters profile) {
        if (profile != null) {
            mProfile = profile;
            if (mAttached && !mConnected) {
                connect();
            }
        }
    }

    /**
     * Tries the profiles of the settings file at xmlPath on the attached reader and reports the
     * first it answers to.
     */
    public void startAutoConfig(String xmlPath, boolean loadFromFile) {
        final List<StructConfigParameters> candidates = readProfiles(xmlPath);
        if (!mAttached || candidates.isEmpty()) {
            post(() -> mListener.onReceiveMsgFailureInfo(FAILURE_AUTO_CONFIG,
                    mAttached ? "No usable profile in " + xmlPath : "No reader attached"));
            return;
        }
        // The reader answers to any profile with a baud rate; each one tried moves the progress on.
        for (int i = 0; i < candidates.size(); i++) {
            final StructConfigParameters candidate = candidates.get(i);
            final int percent = (i + 1) * 100 / candidates.size();
            final boolean answers = candidate.getBaudRate() > 0;
            post(() -> {
                mListener.onReceiveMsgAutoConfigProgress(percent);
                mListener.onReceiveMsgAutoConfigProgress(percent, answers ? 1.0 : 0.0, candidate.getModelNumber());
            });
            if (answers) {
                post(() -> mListener.onReceiveMsgAutoConfigCompleted(candidate));
                return;
            }
        }
        post(() -> mListener.onReceiveMsgFailureInfo(FAILURE_AUTO_CONFIG, "The reader answers to no profile"));
    }

    /** Arms the reader for one swipe; false when no reader is connected. */
    public boolean startSwipeCard() {
        if (!mConnected) {
            return false;
        }
        mSwiping = true;
        sWaiting = this;
        post(mListener::onReceiveMsgToSwipeCard);
        mMain.removeCallbacks(mSwipeTimeout);
        mMain.postDelayed(mSwipeTimeout, SWIPE_TIMEOUT_MS);
        return true;
    }

    public void stopSwipeCard() {
        mSwiping = false;
        mMain.removeCallbacks(mSwipeTimeout);
        if (sWaiting == this) {
            sWaiting = null;
        }
    }

    /**
     * A card is swiped through the reader that waits for one: it hands on the bytes it read.
     * Returns false when no reader is waiting.
     */
    public static boolean swipe(final byte[] cardData) {
        final uniMagReader reader = sWaiting;
        if (reader == null || !reader.mSwiping) {
            return false;
        }
        reader.stopSwipeCard();
        reader.post(reader.mListener::onReceiveMsgProcessingCardData);
        reader.post(() -> reader.mListener.onReceiveMsgCardData((byte) 0, cardData.clone()));
        return true;
    }

    private void onPlug(Intent intent) {
        boolean attached = intent.getIntExtra("state", 0) == 1 && intent.getIntExtra("microphone", 0) == 1;
        if (attached && !mAttached) {
            mAttached = true;
            connect();
        } else if (!attached && mAttached) {
            stopSwipeCard();
            mAttached = false;
            mConnected = false;
            post(mListener::onReceiveMsgDisconnected);
        }
    }

    private synchronized void connect() {
        post(mListener::onReceiveMsgToConnect);
        if (mProfile == null) {
            mProfile = profileFor(Build.MODEL);
        }
        if (mProfile == null) {
            post(() -> mListener.onReceiveMsgFailureInfo(FAILURE_NO_PROFILE,
                    "No profile for " + Build.MODEL + " in the settings file"));
        } else {
            mConnected = true;
            post(mListener::onReceiveMsgConnected);
        }
    }

    /** The profile listed for this model, else the file's "default" one, which is for any other handset. */
    private StructConfigParameters profileFor(String model) {
        StructConfigParameters fallback = null;
        for (StructConfigParameters profile : mProfiles) {
            if (model.equalsIgnoreCase(profile.getModelNumber())) {
                return profile;
            }
            if ("default".equalsIgnoreCase(profile.getModelNumber())) {
                fallback = profile;
            }
        }
        return fallback;
    }

    private void post(Runnable r) {
        mMain.post(r);
    }

    /**
     * Every element that holds reader settings, as attributes, as leaf child elements or as
     * name/value children, is one profile; names are matched without case, '_' or '-'.
     */
    static List<StructConfigParameters> readProfiles(String path) {
        List<StructConfigParameters> profiles = new ArrayList<>();
        if (path == null || !new File(path).isFile()) {
            return profiles;
        }
        try {
            NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(path)).getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element element = (Element) all.item(i);
                StructConfigParameters profile = new StructConfigParameters();
                boolean found = false;
                NamedNodeMap attributes = element.getAttributes();
                for (int a = 0; a < attributes.getLength(); a++) {
                    found |= set(profile, attributes.item(a).getNodeName(), attributes.item(a).getNodeValue());
                }
                for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element) {
                        Element c = (Element) child;
                        if (c.hasAttribute("value")) {
                            String name = c.hasAttribute("name") ? c.getAttribute("name") : c.getAttribute("key");
                            found |= set(profile, name, c.getAttribute("value"));
                        } else if (c.getElementsByTagName("*").getLength() == 0) {
                            found |= set(profile, c.getTagName(), c.getTextContent());
                        }
                    }
                }
                if (found) {
                    profiles.add(profile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profiles;
    }

    private static boolean set(StructConfigParameters p, String name, String value) {
        String key = name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
        value = value.trim();
        if (key.equals("model") || key.equals("modelnumber") || key.equals("strmodel")) {
            p.setModelNumber(value);
            return true;
        }
        int v;
        try {
            v = value.equalsIgnoreCase("true") ? 1 : value.equalsIgnoreCase("false") ? 0 : Integer.decode(value);
        } catch (NumberFormatException e) {
            return false;
        }
        switch (key) {
            case "directionoutputwave": p.setDirectionOutputWave((short) v); break;
            case "frequenceinput": case "inputfrequency": p.setFrequenceInput(v); break;
            case "frequenceoutput": case "outputfrequency": p.setFrequenceOutput(v); break;
            case "recordbuffersize": p.setRecordBufferSize(v); break;
            case "recordreadbuffersize": case "readbuffersize": p.setRecordReadBufferSize(v); break;
            case "wavedirection": p.setWaveDirection(v); break;
            case "highthreshold": p.sethighThreshold((short) v); break;
            case "lowthreshold": p.setlowThreshold((short) v); break;
            case "min": p.setMin((short) v); break;
            case "max": p.setMax((short) v); break;
            case "baudrate": p.setBaudRate(v); break;
            case "preamblefactor": p.setPreAmbleFactor((short) v); break;
            case "shuttlechannel": p.setShuttleChannel((byte) v); break;
            case "forceheadsetplug": case "headsetforceplug": p.setForceHeadsetPlug((short) v); break;
            case "usevoicerecognition": case "usevoicerecognizition": p.setUseVoiceRecognition((short) v); break;
            case "volumeleveladjust": p.setVolumeLevelAdjust((short) v); break;
            default: return false;
        }
        return true;
    }
}
