// Stand-in for IDTech's uniMag SDK (IDTech.MSR.uniMag.UniMagTools.uniMagSDKTools): the reader's
// firmware tools. The app only joins them to its reader; no firmware is ever updated here.
package IDTech.MSR.uniMag.UniMagTools;

import android.content.Context;

import IDTech.MSR.uniMag.uniMagReader;

public class uniMagSDKTools {

    private final uniMagReaderToolsMsg mListener;
    private uniMagReader mReader;

    public uniMagSDKTools(uniMagReaderToolsMsg listener, Context context) {
        mListener = listener;
    }

    public void setUniMagReader(uniMagReader reader) {
        mReader = reader;
    }

    /** The listener through which the joined reader passes on tool messages. */
    public uniMagReaderToolsMsg getSDKToolProxy() {
        return mListener;
    }
}
