/*
 * Holds the latest live status snapshot decoded from a comma-separated hardware line that begins
 * with DATA_PREFIX. updateData strips the prefix, splits the rest and fills in time, status,
 * engine flag, position, speeds, money, distance and waiting values in that field order. Callers
 * compare getCarStatus against the status constants declared below.
 */
package com.mivitra.taximeter.Kingcom;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CarInfo implements Serializable
{
	/**
	 * Raw line last passed to updateData; it is stored before parsing, so it is kept even when
	 * parsing fails.
	 */
	protected String _hwData;
	protected Date _datetime;
	protected int _carStatus;
	protected boolean _isEngineOn;
	protected double _longitude;
	protected double _latitude;
	protected int _gpsSpeed;
	protected int _speedometer;
	protected double _money;
	protected double _distance;
	protected int _waitingTime;
	protected double _waitingFare;
	protected double _extra;
	public String get_hwData() {
		return _hwData;
	}
	public void set_hwData(String _hwData) {
		this._hwData = _hwData;
	}
	public Date getDatetime()
	{
		return _datetime;
	}
	public int getCarStatus()
	{
		return _carStatus;
	}
	public boolean isEngineOn()
	{
		return _isEngineOn;
	}
	public double getLongitude()
	{
		return _longitude;
	}
	public double getLatitude()
	{
		return _latitude;
	}
	public int getGpsSpeedValue()
	{
		return _gpsSpeed;
	}
	public int getSpeedometerValue()
	{
		return _speedometer;
	}
	public double getDistance()
	{
		return _distance;
	}
	public double getMoney()
	{
		return _money;
	}
	public int getWaitingTime()
	{
		return _waitingTime;
	}
	public double getWaitingFare()
	{
		return _waitingFare;
	}
	public void setMoney(double _money)
	{
		this._money = _money;
	}
	public void setDistance(double _distance)
	{
		this._distance = _distance;
	}
	public void setCarStatus(int _carStatus)
	{
		this._carStatus = _carStatus;
	}
	/**
	 * Status codes matched against the second data field; KingcomDevice treats STOP_TRIP and
	 * END_TRIP as the signal to request ride data.
	 */
	public static final int AVALABLE = 1;
	public static final int STAT_TRIP = 2;
	public static final int IN_TRIP = 3;
	public static final int STOP_TRIP = 4;
	public static final int END_TRIP = 5;

	public double getExtra() {
		return _extra;
	}
	public void setExtra(double extra) {
		this._extra = extra;
	}
	
	/**
	 * updateData assumes its input starts with this prefix and cuts off exactly its length without
	 * checking it.
	 */
	protected static final String DATA_PREFIX = "$DTXG,1,";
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
		// The time field must match yyyy/MM/dd HH:mm:ss and is read in the device's default time
		// zone.
		SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		
		try
		{
			//TXGTime, Status, ACC, Longitude, Latitude, Speed, Speedometer, Money, Distance, Waiting_Time, Waiting_Fare, Reserve1, Reserve2, Reserve3 
			if(array.length > 11){
				int i=0;
				
				//0
				_datetime = parserSDF.parse(array[i]);
				dataStrings.append(array[i++]).append(',');
				
				//1 : Status
				_carStatus = Integer.parseInt(array[i]);
				dataStrings.append(array[i++]).append(',');
				
				//2 : ACC
				_isEngineOn = array[i].equals("1") ? true : false;
				dataStrings.append(array[i++]).append(',');
	
				//3
				_longitude = Double.parseDouble(array[i]);
				dataStrings.append(array[i++]).append(',');
				
				//4
				_latitude = Double.parseDouble(array[i]);
				dataStrings.append(array[i++]).append(',');
				
				//5
				_gpsSpeed = Integer.parseInt(array[i]);
				dataStrings.append(array[i++]).append(',');
				
				//6
				_speedometer = Integer.parseInt(array[i]);
				dataStrings.append(array[i++]).append(',');
						
				//7 : Money
				_money = Double.parseDouble(array[i]);
				dataStrings.append(array[i++]).append(',');
				
				//8 : Distance
				_distance = checkDistance(Double.parseDouble(array[i]));
				dataStrings.append(array[i++]).append(',');

				//9 : Waiting_Time
				_waitingTime = Integer.parseInt(array[i]);
				dataStrings.append(array[i++]).append(',');

				//10 : Waiting_Fare
				_waitingFare = Double.parseDouble(array[i]);
				dataStrings.append(array[i++]);

			}
			else
			{
				isUpdated = false;
			}
		}
		catch(Exception ex)
		{
			isUpdated = false;
			ex.printStackTrace();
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
		return "CarInfo: Amount " + _money + ", Distance " + _distance + ", status " + _carStatus + ", time " + _datetime.toGMTString();
	}
}
