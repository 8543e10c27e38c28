/*
 * Writes one workout as a Garmin TCX document: a single Activity whose Id comes from the header
 * date, one Lap built from the summary and the stored points, and optional Notes from the summary
 * comment. Construct it with the header, summary, points and a Handler, optionally call
 * setProgress, then call writeXml or writeDocument. writeDocument creates the XmlSerializer held
 * in xml, writeLap writes through it, and it is cleared afterwards. Each stored point sends one
 * progress message to the Handler, and all times are formatted in UTC.
 */
package com.norvevan.hrmonitor.tcx;

import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.util.Xml;

import com.norvevan.hrmonitor.activity.Sport;
import com.norvevan.hrmonitor.storage.Header;
import com.norvevan.hrmonitor.storage.HeartRateSummary;
import com.norvevan.hrmonitor.storage.HeartRateValue;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TcxWriter {

 	Header activity = null;
	List<HeartRateValue> trackPoints = null;
	HeartRateSummary lap = null;
	XmlSerializer xml = null;
	String notes = null;
	SimpleDateFormat dateFormat = null;
	Sport sport = Sport.OTHER;
	/**
	 * When set, a lap without any positioned points still gets a Track holding one Trackpoint with
	 * only a time.
	 */
	private boolean includeEmptyTrack = false;
	/**
	 * Running count sent as arg2 of each progress message; setProgress lets several writers share
	 * one total.
	 */
	int progress = 0;
	
	Handler progressHandler;	

	/**
	 * Writes nothing unless there is a summary and at least one point. StartTime comes from the
	 * first point's time and the totals from the summary: lap time and calories are divided by
	 * 1000, and a missing distance or calorie value becomes an empty element.
	 */
	private void writeLap(HeartRateSummary lap, long time) throws IOException 
	{
		boolean haveLap = lap != null;
		boolean haveData = trackPoints != null && trackPoints.size() > 0;

		if (haveLap && haveData) 
		{
			HeartRateValue first = trackPoints.get(0);

			xml.startTag("", "Lap"); 							//<Lap
			xml.attribute("", "StartTime", formatTime(first.getTime()));
			
			xml.startTag("", "TotalTimeSeconds"); 				//<TotalTimeSeconds> 		ИТОГОВОЕ ВРЕМЯ В СЕКУНДАХ
			xml.text("" + (lap.getTime()/1000));
			xml.endTag("", "TotalTimeSeconds");

			xml.startTag("", "DistanceMeters"); 				//<DistanceMeters>			ДИСТАНЦИЯ В МЕТРАХ
			xml.text("" + (lap.getDistance() == null ? "" : lap.getDistance())); 
			xml.endTag("", "DistanceMeters");

			xml.startTag("", "Calories"); 						//<Calories>				КАЛОРИИ
			xml.text("" + (lap.getCalories() == null ? "" : lap.getCalories() / 1000)); 
			xml.endTag("", "Calories");

			xml.startTag("", "Intensity");
			xml.text("Active");
			xml.endTag("", "Intensity");

			xml.startTag("", "TriggerMethod"); 					//<TriggerMethod>
			xml.text("Manual");
			xml.endTag("", "TriggerMethod");
			
			xml.startTag("", "Track"); 							//<Track>
			Double lat = 0.0;
			Double lon = 0.0;
			float distance = 0.0f;
			int trackPointCount = 0;
			
			// Every stored point advances the progress message, including points without
			// coordinates that are left out of the output.
			for (HeartRateValue value : trackPoints) 
			{
				this.progress++;
				Message progressMessage = new Message(); // отправляем сообщение с прогрессом
				progressMessage.arg1 = 0;
				progressMessage.arg2 = this.progress;
				this.progressHandler.sendMessage(progressMessage);
				
			 	Long gpsTime = value.getTimeGps();				
				Double mLat = value.getLat();
				Double mLon = value.getLon();							
				Double mAlt = value.getAlt();
				Integer mHr = value.getHeartRate();

				// Only points with both latitude and longitude become Trackpoints, and their Time
				// uses the GPS timestamp.
				if (mLat != null && mLon != null) 
				{
					trackPointCount++;
					
					xml.startTag("", "Trackpoint"); 			//<Trackpoint>
					
					xml.startTag("", "Time"); 					//<Time>					ВРЕМЯ ТОЧКИ
					xml.text(formatTime(gpsTime));
					xml.endTag("", "Time"); 					//<Time/>						
					
					xml.startTag("", "Position"); 				//<Position>				ОПИСАНИЕ МЕСТОПОЛОЖЕНИЯ
					xml.startTag("", "LatitudeDegrees"); 		//<LatitudeDegrees>			ШИРОТА
					xml.text("" + mLat);
					xml.endTag("", "LatitudeDegrees");
	
					xml.startTag("", "LongitudeDegrees");
					xml.text("" + mLon);
					xml.endTag("", "LongitudeDegrees");
					xml.endTag("", "Position"); 	
	
					if (mAlt != null) 
					{
						xml.startTag("", "AltitudeMeters");
						xml.text("" + mAlt);
						xml.endTag("", "AltitudeMeters");
					}         
				
					// The distance is cumulative: each step is measured from the previous written
					// point and stays 0 for the first, since lat and lon start at 0.0, e.g. gaps
					// of 100 m and 50 m give 0.0, 100.0, 150.0. A previous point exactly at 0,0 is
					// treated the same way.
					float[] results = new float[1];
					results[0] = 0f;

					if (lat != 0.0 || lon != 0.0) 
					{
						Location.distanceBetween(lat, lon, mLat, mLon, results);
					}
					
					distance += results[0];

					
					xml.startTag("", "DistanceMeters");
					xml.text("" + distance);
					xml.endTag("", "DistanceMeters");
	
					if (mHr != null) 
					{
						xml.startTag("", "HeartRateBpm");
						xml.startTag("", "Value");
						xml.text(Integer.toString(mHr));
						xml.endTag("", "Value");
						xml.endTag("", "HeartRateBpm");
					}
	
					xml.endTag("", "Trackpoint");					
				
					lat = mLat;
					lon = mLon;
				}
			}
						
			xml.endTag("", "Track");
			
			if (trackPointCount == 0 && includeEmptyTrack) 
			{
				xml.startTag("", "Track"); 
				xml.startTag("", "Trackpoint");
				xml.startTag("", "Time");
				xml.text(formatTime(time));
				xml.endTag("", "Time");
				xml.endTag("", "Trackpoint");
				xml.endTag("", "Track");
			}						
			
			// Average and maximum are written only when the average is above zero.
			int heartRateAvg = lap.getHrAvg();
			
			if (heartRateAvg > 0) 
			{
				xml.startTag("", "AverageHeartRateBpm");
				xml.startTag("", "Value");
				xml.text(Integer.toString(heartRateAvg));
				xml.endTag("", "Value");
				xml.endTag("", "AverageHeartRateBpm");

				xml.startTag("", "MaximumHeartRateBpm");
				xml.startTag("", "Value");
				xml.text(Integer.toString(lap.getHrMax()));
				xml.endTag("", "Value");
				xml.endTag("", "MaximumHeartRateBpm");
			}
			
			xml.endTag("", "Lap"); 

		}

	}

	String formatTime(long time) 
	{
		return dateFormat.format(new Date(time));
	}

	/**
	 * Returns the Id time string from writeDocument's result.
	 */
	public String writeXml(Writer out) throws IOException 
	{
		return writeDocument(out).first;
	}
	
	public void setProgress(int progress)
	{
		this.progress = progress;
	}

	/**
	 * Returns null and writes nothing if the header or summary is missing; otherwise it returns
	 * the formatted start time and the sport. On an IOException the serializer is dropped and the
	 * error is rethrown.
	 */
	public Pair<String, Sport> writeDocument(Writer out) throws IOException 
	{
		Pair<String, Sport> result = null;

		if (activity == null || lap == null ) 
		{
			return result;
		}

		try 
		{
			xml = Xml.newSerializer();
			xml.setOutput(out);
			xml.startDocument("UTF-8", true);
			
			xml.startTag("", "TrainingCenterDatabase");
			xml.attribute("", "xmlns:ext", "http://www.garmin.com/xmlschemas/ActivityExtension/v2");
			xml.attribute("", "xmlns", "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2");
			
			xml.startTag("", "Activities");
			xml.startTag("", "Activity"); 
			xml.attribute("", "Sport", "Other");
			xml.startTag("", "Id");

			long time = activity.getDate();
			String timeStr = formatTime(time);
			xml.text(timeStr);
			xml.endTag("", "Id");			

			writeLap(lap, time);

			notes = lap.getComment();
			
			if (notes != null) 
			{
				xml.startTag("", "Notes");
				xml.text(notes);
				xml.endTag("", "Notes");
			}						
			
			xml.endTag("", "Activity"); 
			xml.endTag("", "Activities");
			xml.endTag("", "TrainingCenterDatabase");
			xml.flush();
			xml.endDocument();
			xml = null;
			result = new Pair<String, Sport>(timeStr, sport);
		}
		catch (IOException e)
		{
			xml = null;
			throw e;
		}

		return result;
	}

	public TcxWriter(Header activity, HeartRateSummary lap, 
			List<HeartRateValue> trackPoints, Handler progressHandler)
	{
		this.activity = activity;
		this.lap = lap;
		this.trackPoints = trackPoints;
		this.progressHandler = progressHandler;		

		// The literal 'Z' is correct only because the zone is fixed to UTC on the next line, e.g.
		// a time 90 seconds past midnight UTC ends in T00:01:30Z.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
}
