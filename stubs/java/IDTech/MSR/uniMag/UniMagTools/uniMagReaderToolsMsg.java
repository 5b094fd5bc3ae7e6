// Stand-in for IDTech's uniMag SDK (IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg): what the
// reader's firmware tools report to the app.
package IDTech.MSR.uniMag.UniMagTools;

public interface uniMagReaderToolsMsg {

    void onReceiveMsgUpdateFirmwareProgress(int progressValue);

    void onReceiveMsgUpdateFirmwareResult(int resultValue);

    void onReceiveMsgChallengeResult(int result, byte[] data);
}
