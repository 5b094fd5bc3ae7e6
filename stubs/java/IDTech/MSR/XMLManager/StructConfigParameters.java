// Stand-in for IDTech's uniMag SDK (IDTech.MSR.XMLManager.StructConfigParameters): the audio
// settings of one reader profile, as read from the reader's XML settings file or found by auto config.
package IDTech.MSR.XMLManager;

/**
 * Keeps each setting in a private field behind a plain getter and setter pair, with no check,
 * conversion or default beyond Java's zero and null, so what a setter stores the matching getter
 * returns unchanged, and an unset model number reads as null.
 */
public class StructConfigParameters {

    private short directionOutputWave;
    private int frequenceInput;
    private int frequenceOutput;
    private int recordBufferSize;
    private int recordReadBufferSize;
    private int waveDirection;
    private short highThreshold;
    private short lowThreshold;
    private short min;
    private short max;
    private int baudRate;
    private short preAmbleFactor;
    private byte shuttleChannel;
    private short forceHeadsetPlug;
    private short useVoiceRecognition;
    private short volumeLevelAdjust;
    private String modelNumber;

    public short getDirectionOutputWave() { return directionOutputWave; }
    public void setDirectionOutputWave(short value) { directionOutputWave = value; }

    public int getFrequenceInput() { return frequenceInput; }
    public void setFrequenceInput(int value) { frequenceInput = value; }

    public int getFrequenceOutput() { return frequenceOutput; }
    public void setFrequenceOutput(int value) { frequenceOutput = value; }

    public int getRecordBufferSize() { return recordBufferSize; }
    public void setRecordBufferSize(int value) { recordBufferSize = value; }

    public int getRecordReadBufferSize() { return recordReadBufferSize; }
    public void setRecordReadBufferSize(int value) { recordReadBufferSize = value; }

    public int getWaveDirection() { return waveDirection; }
    public void setWaveDirection(int value) { waveDirection = value; }

    public short gethighThreshold() { return highThreshold; }
    public void sethighThreshold(short value) { highThreshold = value; }

    public short getlowThreshold() { return lowThreshold; }
    public void setlowThreshold(short value) { lowThreshold = value; }

    public short getMin() { return min; }
    public void setMin(short value) { min = value; }

    public short getMax() { return max; }
    public void setMax(short value) { max = value; }

    public int getBaudRate() { return baudRate; }
    public void setBaudRate(int value) { baudRate = value; }

    public short getPreAmbleFactor() { return preAmbleFactor; }
    public void setPreAmbleFactor(short value) { preAmbleFactor = value; }

    public byte getShuttleChannel() { return shuttleChannel; }
    public void setShuttleChannel(byte value) { shuttleChannel = value; }

    public short getForceHeadsetPlug() { return forceHeadsetPlug; }
    public void setForceHeadsetPlug(short value) { forceHeadsetPlug = value; }

    public short getUseVoiceRecognition() { return useVoiceRecognition; }
    public void setUseVoiceRecognition(short value) { useVoiceRecognition = value; }

    public short getVolumeLevelAdjust() { return volumeLevelAdjust; }
    public void setVolumeLevelAdjust(short value) { volumeLevelAdjust = value; }

    public String getModelNumber() { return modelNumber; }
    public void setModelNumber(String value) { modelNumber = value; }
}
