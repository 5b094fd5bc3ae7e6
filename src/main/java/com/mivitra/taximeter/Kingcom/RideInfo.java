/*
 * Holds a trip record decoded from a hardware line that starts with DATA_PREFIX: start time and
 * position, end time and position, distance, waiting time and fare, and amount. updateData fills
 * these from the comma-separated fields. isFinish and getId derive the trip's state and identity
 * from the parsed times. The four-argument constructor builds a record without any times.
 */
package com.mivitra.taximeter.Kingcom;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RideInfo implements Serializable {
	/**
	 * Raw line last passed to updateData, kept even when parsing fails.
	 */
	protected String _hwData;
	protected Date _startTime;
	protected double _startLongitude;
	protected double _startLatitude;
	protected Date _endTime;
	protected double _endLongitude;
	protected double _endLatitude;
	protected double _distance;
	protected int _waitingTime;
	protected double _waitingFare;
	protected double _amount;

	public String get_hwData() {
		return _hwData;
	}

	public void set_hwData(String _hwData) {
		this._hwData = _hwData;
	}
	public Date getStartTime() {
		return _startTime;
	}

	public double getStartLongitude() {
		return _startLongitude;
	}

	public double getStartLatitude() {
		return _startLatitude;
	}

	public Date getEndTime() {
		return _endTime;
	}

	public double getEndLongitude() {
		return _endLongitude;
	}

	public double getEndLatitude() {
		return _endLatitude;
	}

	public double getDistance() {
		return _distance;
	}

	public int getWaitingTime() {
		return _waitingTime;
	}

	public double getWaitingFare() {
		return _waitingFare;
	}

	public double getAmount() {
		return _amount;
	}

	public boolean isFinish()
	{
		// A ride counts as finished once a real end time has been parsed; the placeholder end time
		// leaves this null.
		return _endTime != null;
	}
	
	public long getId()
	{
		// Uses the start time in milliseconds, so it needs a successful updateData first; two
		// rides starting in the same second share an id.
		return _startTime.getTime();
	}

	public RideInfo(){}

	public RideInfo(double distance, double amount, double endLongitude, double endLatitude) {
		this._distance = distance;
		this._amount = amount;
		this._endLatitude = endLatitude;
		this._endLongitude = endLongitude;
	}
	
	
	protected static final String DATA_PREFIX = "$DTXG,2,";
	public String getDataPrefix() {
		return DATA_PREFIX;
	}
	
	public boolean updateData(final String data)
	{		
		boolean isUpdated = true;
		_hwData = data;
		String subData = data.substring(DATA_PREFIX.length());
		
		String[] array = subData.split(",");
		StringBuilder dataStrings = new StringBuilder();
		SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		
		try{
			// At least 13 fields are needed; index 0 is skipped, and indices 1 to 10 are read.
			if(array.length > 12){
				int i=1;
				dataStrings.append(array[i]).append(',');
				_startTime = parserSDF.parse(array[i++]);
				
				dataStrings.append(array[i]).append(',');
				_startLongitude = Double.parseDouble(array[i++]);
				
				dataStrings.append(array[i]).append(',');
				_startLatitude = Double.parseDouble(array[i++]);
				
				dataStrings.append(array[i]).append(',');
				// The all-zero placeholder marks a ride with no end yet: _endTime becomes null,
				// and the index still moves past the field so later fields stay aligned.
				if(!"2000/00/00 00:00:00".equals(array[i]))
				{
					_endTime = parserSDF.parse(array[i++]);
				}
				else
				{
					_endTime = null;
					i++;
				}
				
				dataStrings.append(array[i]).append(',');
				_endLongitude = Double.parseDouble(array[i++]);
				
				dataStrings.append(array[i]).append(',');
				_endLatitude = Double.parseDouble(array[i++]);
				
				dataStrings.append(array[i]).append(',');
				// For example, 4.5 becomes 4500, while 1200 is kept as is.
				_distance = checkDistance(Double.parseDouble(array[i++]));
				
				dataStrings.append(array[i]).append(',');
				_waitingTime = Integer.parseInt(array[i++]);
				
				dataStrings.append(array[i]).append(',');
				_waitingFare = Double.parseDouble(array[i++]);
				
				dataStrings.append(array[i]);
				_amount = Double.parseDouble(array[i++]);
			}
			else
			{
				isUpdated = false;
			}
		}
		catch(Exception ex)
		{
			// Failures are not printed here, and fields parsed before the failing one keep their
			// new values.
			isUpdated = false;
		}
		
		return isUpdated;
	}

    /**
     * When the distance is lower than 500, it is multiplied by 1000
     *
     * @param distance
     * @return correct distance
     */
    private double checkDistance(double distance){
        if(distance < 500){
            distance = distance * 1000;
        }
        return distance;
    }

	@Override
	public String toString() {
		return "RideInfo:* Amount " + _amount + ", Distance " + _distance;
	}
}
