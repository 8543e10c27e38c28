/*
 * Exports recorded workouts (headers with their heart-rate points and summary) to CSV, TCX or
 * Simple XML files in a background task, while a progress dialog counts records. A caller sets the
 * activities, format and dialog mode, then calls startExport, which either asks for a path through
 * FileDialog or goes straight to the documents folder; both routes run ExportTask, whose
 * doInBackground reaches saveFile and then exportAll. exportAll writes one CSV or TCX file per
 * non-empty header, or gathers XML activities that saveFile then writes as one document. Progress
 * flows through exportedCount and reportProgress, TcxWriter's messages come back through
 * progressHandler, and the finished task shows a toast and notifies the ExportListener.
 */
package com.norvevan.hrmonitor.export;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.export2.TrainingActivity;
import com.norvevan.hrmonitor.export2.TrainingCenterDatabase;
import com.norvevan.hrmonitor.export2.TrainingPoint;
import com.norvevan.hrmonitor.tcx.TcxWriter;
import com.norvevan.hrmonitor.storage.Header;
import com.norvevan.hrmonitor.storage.HeaderDao;
import com.norvevan.hrmonitor.storage.HeartRateSummary;
import com.norvevan.hrmonitor.storage.HeartRateSummaryDao;
import com.norvevan.hrmonitor.storage.HeartRateValue;
import com.norvevan.hrmonitor.storage.HeartRateValueDao;
import com.norvevan.hrmonitor.utils.ActivityAsyncTask;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.utils.filebrowser.DialogMode;
import com.norvevan.hrmonitor.utils.filebrowser.FileDialog;
import com.norvevan.hrmonitor.utils.filebrowser.FileSelectListener;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * One controller serves one run at a time: exportTask, exportedCount, savedFiles and
 * progressDialog are instance fields shared by the UI thread and the task's background work.
 */
public class ExportController 
{	
	// export formats
	public static final int XML = 10;
	/**
	 * Format codes are read by startExport, exportAll, buildFileName and saveFile, and are also
	 * handed to FileDialog.
	 */
	public static final int CSV = 11;
	public static final int TCX = 13;

	// result codes of saveFile
	static final int EMPTY = 1;
	/**
	 * saveFile returns these codes: EMPTY when no header had points or the exception message was
	 * empty_collection, ERROR on any other exception, SUCCESS after an XML write and EXPORTED
	 * after CSV or TCX output.
	 */
	static final int ERROR = 2;
	static final int SUCCESS = 20;
	static final int EXPORTED = 21;

	/**
	 * When false, startExport skips the file picker and showResult shows no toast.
	 */
	boolean useFileDialog = true;
		
	/**
	 * Headers to export, set by setActivities; a null or empty list makes exportAll write nothing.
	 */
	List<Header> activities;
	Context context;
	Resources resources;
	
	/**
	 * Changed only through setResultCode and -1 until then; showProgressDialog uses it as the
	 * progress bar maximum.
	 */
	int resultCode = -1;
	
	/**
	 * Paths of the files written in the current run; addSavedFile needs startExport or
	 * setSavedFiles to have created the list first.
	 */
	List<String> savedFiles;
	
	private HeaderDao headerDao;	
	private HeartRateSummaryDao lapDao;
	private HeartRateValueDao trackPointDao;	
	
	/**
	 * The running task; onPreExecute stores itself here so that exportAll, buildActivity and
	 * progressHandler can report progress to it.
	 */
	ExportTask exportTask;

	/**
	 * First row of every CSV file; the column order matches the row built in exportAll.
	 */
	String[] csvHeaders = {"heart_rate",
			 	   "lat",
				   "lon",
				   "alt",
				   "time_gps",
				   "time"};
		
	ExportListener listener;
	
	/**
	 * Runs when FileDialog returns a path; the context must be an Activity because ExportTask
	 * takes one.
	 */
	FileSelectListener saveFileListener = new FileSelectListener() 
	{
		
		@Override
		public void onFileChosen(String filePath) 
		{
			Log.e(ExportController.class.getSimpleName(), "Start Task " + "mSaveFileListener");
			exportTask = (ExportTask) new ExportTask((Activity) context).execute(new String[] {filePath, String.valueOf(exportFormat)});
		}
		
	};
	
	public static interface ExportListener
	{
		public void onExportFinished();
	}
		
	private ProgressDialog progressDialog;  
	int exportedCount = 0;
	/**
	 * Created on the thread that builds the controller, so TcxWriter's messages from the
	 * background thread are handled there; arg1 and arg2 become the same two-value progress array
	 * that update reads.
	 */
	Handler progressHandler = new Handler()
	{
		
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(exportTask!= null)
			{
				exportTask.reportProgress(new Integer[] {msg.arg1, msg.arg2});
			}
		}
		
	};

	/**
	 * If the context does not implement ExportListener, the cast fails and listener stays null, so
	 * no finish callback is made.
	 */
	public ExportController(Context context)
	{
		this.context = context;
		lapDao = new HeartRateSummaryDao();
		headerDao = new HeaderDao();
		trackPointDao = new HeartRateValueDao();
		resources = this.context.getResources();
		try
		{
			listener = (ExportListener) context;
		}
		catch(Exception e)
		{
			listener = null;
		}
	}

	/**
	 * Runs on the background thread. Each header's points and summary are loaded by header id, and
	 * headers with no points are skipped and not counted. Returns the passed-in count plus one per
	 * non-empty header, and for XML only adds activities to activityList instead of writing them.
	 */
	private int exportAll(String filePath, int exportedNotEmpty, List<TrainingActivity> activityList) throws Exception
	{
		
		try 
		{
			String exportFileName = "";
			
			if(activities != null)
			{
				for(Header header : activities)
				{
					ArrayList<HeartRateValue> trackPoints =
							trackPointDao.getValuesByHeaderId(header.getId());

					HeartRateSummary lap = lapDao.getSummaryByHeaderId(header.getId());
					
					// A skipped header produces no file and does not raise the count, so a run
					// where every header is empty ends as EMPTY for CSV and TCX.
					if( trackPoints == null || trackPoints.size() <= 0 )
					{
						continue;
					}
					
					exportedNotEmpty++;
					
					switch(exportFormat)
					{
					case CSV:
						// Each header gets its own file name with its date inserted; the path is
						// recorded before the write, so it is listed even if writing then fails.
						exportFileName = buildFileName(exportFormat, filePath, header.getDate());
						addSavedFile(exportFileName);
						com.opencsv.CSVWriter csvWriter = new com.opencsv.CSVWriter(new FileWriter(exportFileName));
						List<String[]> csvData = new ArrayList<String[]>();
						csvData.add(csvHeaders);
						for (HeartRateValue trackPoint : trackPoints) 
						{
							// The pattern joins the FORMAT_DATE and FORMAT_TIME preferences with a
							// space; the defaults give dd.MM.yyyy H:mm:ss.
							StringBuilder timeFormat = new StringBuilder(AppPrefs.getString("FORMAT_DATE", "dd.MM.yyyy"))
								.append(" ")
								.append(AppPrefs.getString("FORMAT_TIME", "H:mm:ss"));							
							
							// Null coordinates, altitude or times become empty cells; altitude
							// goes through getDistanceWithUnit and only its value entry is kept.
							String[] row = {
							 String.valueOf(trackPoint.getHeartRate()), 
							 String.valueOf(trackPoint.getLat() == null ? "" : trackPoint.getLat()), 
							 String.valueOf(trackPoint.getLon() == null ? "" : trackPoint.getLon()), 
							 trackPoint.getAlt() == null ? "" :  
							 HrMonitorUtils.getDistanceWithUnit(trackPoint.getAlt(), false).get("value").toString(), 
							 trackPoint.getTimeGps() == null ? "" : HrMonitorUtils.formatTimestamp(trackPoint.getTimeGps()),
							 trackPoint.getTime() == null ? "" : HrMonitorUtils.formatTime(trackPoint.getTime(), timeFormat.toString() , false)};
							csvData.add(row);
							exportedCount++;
							// Each CSV row adds one to the count that runs across all headers, and
							// it is sent as determinate progress (first element 0).
							exportTask.reportProgress(new Integer[] {0, exportedCount});
							
						}
						csvWriter.writeAll(csvData);
						
						csvWriter.close();
						File file = new File(exportFileName);
						HrMonitorUtils.notifyMediaScanner(file, context);
						break;
					case TCX:
						exportFileName = buildFileName(exportFormat, filePath, header.getDate());
						addSavedFile(exportFileName);
						TcxWriter tcxWriter = new TcxWriter(header, lap, trackPoints, progressHandler);
						// The writer counts on from exportedCount and sends one Handler message
						// per stored point, so the dialog keeps rising across headers.
						tcxWriter.setProgress(exportedCount);
						// The whole document is built in memory and then copied to the file in one
						// write; try-with-resources closes the FileWriter even if that write
						// fails.
						StringWriter stringWriter = new StringWriter();
						tcxWriter.writeXml(stringWriter);															
						try (FileWriter tcxFile = new FileWriter(exportFileName))
						{
							tcxFile.write(stringWriter.toString());
						}

						file = new File(exportFileName);
						HrMonitorUtils.notifyMediaScanner(file, context);

						// Keeps the total in step with the writer's per-point messages, e.g. a
						// count of 40 and a 25-point header leave 65 for the next header.
						exportedCount += trackPoints.size();
						
						break;
					case XML:
						// XML output is deferred: each non-empty header becomes a
						// TrainingActivity, and saveFile writes the whole list as one file.
						activityList.add(buildActivity(header, lap, trackPoints));
						break;
					}					
				}
			}
		}
		catch(Exception ex)
		{
			// saveFile reports the failure
			throw ex;
		}
		
		return exportedNotEmpty;
	}

	/**
	 * Copies each stored value field by field into a TrainingPoint and counts it toward progress.
	 * Any exception while copying is printed, and the activity is returned without points set, so
	 * the export carries on.
	 */
	private TrainingActivity buildActivity(Header header, HeartRateSummary lap,
			ArrayList<HeartRateValue> trackPoints) 
	{
		TrainingActivity activity = new TrainingActivity(header, lap);
		try
		{
			List<TrainingPoint> points= new ArrayList<TrainingPoint>();
			 
			for(int k = 0; k < trackPoints.size(); k++ )
			{
				HeartRateValue heartRateValue = trackPoints.get(k);
				TrainingPoint point = new TrainingPoint();
				
				point.setHeartRate(heartRateValue.getHeartRate());
				point.setLat(heartRateValue.getLat());
				point.setLon(heartRateValue.getLon());
				point.setAlt(heartRateValue.getAlt());
				point.setTime(heartRateValue.getTime());
				point.setTimeGps(heartRateValue.getTimeGps());
				points.add(point);
				exportedCount++;
				exportTask.reportProgress(new Integer[] {0, exportedCount});
			}
			
			activity.setPoints(points);
 
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return activity;
	}
	
	/**
	 * Inserts '-' plus the formatted date before the first '.csv' or '.tcx' in the path, e.g.
	 * /docs/export.csv becomes /docs/export-<date>.csv. If the extension is absent or found at
	 * index 0, the extension is appended with no date; any other format returns the path
	 * unchanged.
	 */
	private String buildFileName(int exportFormat, String filePath, long date)
	{
		String fileName = filePath;
		
		int insertIndex = -1;
		
		switch(exportFormat)
		{
			case CSV:				
				insertIndex = filePath.indexOf(".csv");				
				break;
			case TCX:
				insertIndex = filePath.indexOf(".tcx");
				break;
		}
		
		String dateStr = HrMonitorUtils.formatTimestamp(date);
		
		if(insertIndex > 0)
		{
			StringBuilder strBuilder = new StringBuilder(filePath);
			strBuilder.insert(insertIndex, "-" + dateStr);
			fileName = strBuilder.toString();
		}
		else
		{
			switch(exportFormat)
			{
				case CSV:									
					fileName = String.format("%s.csv", filePath);
					break;
				case TCX:
					fileName = String.format("%s.tcx", filePath);
					break;
			}
		}
		
		return fileName;
	}

	/**
	 * Defaults to XML. The background task reads this field rather than the format passed in its
	 * parameters.
	 */
	int exportFormat = XML;
	
	/**
	 * Called from the task's background thread. It runs exportAll, then either writes the
	 * collected XML document or turns the non-empty count into EMPTY or EXPORTED. The local
	 * resultCode shadows the field, which keeps whatever setResultCode stored.
	 */
	private int saveFile(String filePath)
	{
		Format format = new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");// добавляем заголовок
		int resultCode = EXPORTED;

		Serializer serializer = new Persister(format);
		ArrayList<TrainingActivity> activityList = new ArrayList<TrainingActivity>();
		int exportedNotEmpty = 0;
		try 
		{
			exportedNotEmpty = exportAll(filePath, exportedNotEmpty, activityList);
			
			switch(exportFormat)
			{
				case XML:
				{
					// With at least one header, the XML name gets the first header's date, e.g.
					// /docs/export.xml becomes /docs/export-<date>.xml; replace removes every
					// '.xml' in the path before the suffix is added.
					if(activities != null && activities.size() > 0)
					{
						String dateStr = HrMonitorUtils.formatTimestamp(activities.get(0).getDate()); 
						filePath = filePath.replace(".xml", ""); // удаляем .xml 
						filePath = filePath + "-" + dateStr + ".xml"; // добавляем в название файла дату
					}
					addSavedFile(filePath);
					// The array {1, 1} switches the dialog to its indeterminate saving state while
					// the serializer writes.
					exportTask.reportProgress(new Integer[] {1, 1});
					Log.e(ExportController.class.getSimpleName(), "start save file");
					TrainingCenterDatabase doc = new TrainingCenterDatabase();
					doc.setRecords(activityList);
					File result = new File(filePath);
					serializer.write(doc, result);
					HrMonitorUtils.notifyMediaScanner(result, context);
					Log.e(ExportController.class.getSimpleName(), "stop save file");
					// XML reports SUCCESS even when every header was empty, since exportedNotEmpty
					// is not checked on this path.
					resultCode = SUCCESS;
					
				}; break;
				case CSV:
				case TCX:
				default:
				{
					if(exportedNotEmpty < 1)
					{
						resultCode = EMPTY;
					}
					else
					{
						resultCode = EXPORTED;
					}
				};break;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();			
			// An exception whose message is exactly empty_collection maps to EMPTY; any other
			// failure, including one with a null message, maps to ERROR.
			resultCode = e.getMessage() != null && e.getMessage().equals("empty_collection") ? EMPTY : ERROR;
		}
		
		return resultCode;
	}
	
	public int getResultCode()
	{
		return resultCode;
	}	
	
	public void setActivities(List<Header> activities) 
	{
		this.activities = activities;
	}
	
	/**
	 * Null paths are ignored.
	 */
	public void addSavedFile(String filePath)
	{
		if(filePath != null)
		{
			savedFiles.add(filePath);
		}
	}
	
	public void setUseFileDialog(boolean use)
	{
		useFileDialog = use;
	}
	
	public void setExportFormat(int format)
	{
		this.exportFormat  = format;
	}
	
	public List<String> getSavedFiles()
	{
		return savedFiles;
	}
	
	public void setSavedFiles(List<String> savedFiles)
	{
		this.savedFiles = savedFiles;
	}
	
	public void setResultCode(int code)
	{
		resultCode = code;
	}
	
	public boolean getUseFileDialog()
	{
		return useFileDialog;
		
	}
	
	/**
	 * Starts a new run: clears the saved-file list and builds the default name from the asr_export
	 * string plus the format's extension. It then either opens a save dialog whose listener starts
	 * the task, or starts the task at once under the documents path. Any other format value starts
	 * nothing.
	 */
	public void startExport()
	{
		savedFiles = new ArrayList<String>();
		
		Resources res = context.getResources();
		
		String defaultFileName = res.getString(R.string.asr_export);
		
		switch (exportFormat) 
		{
			case CSV:
				defaultFileName += ".csv";
				if(getUseFileDialog())
				{
					new FileDialog(context, DialogMode.SAVE, 
							saveFileListener, null, defaultFileName, exportFormat).show();
				}
				else
				{
					exportTask = (ExportTask) new ExportTask((Activity) context).execute(new String[] {HrMonitorUtils.getDocumentsPath() + defaultFileName, String.valueOf(exportFormat)});
				}								
				
				break;
			case TCX: 
				defaultFileName += ".tcx";
				if(getUseFileDialog())
				{
					new FileDialog(context, DialogMode.SAVE, 
							saveFileListener, null, defaultFileName, exportFormat).show();
				}	
				else
				{
					exportTask = (ExportTask) new ExportTask((Activity)context).execute(new String[] {HrMonitorUtils.getDocumentsPath() + defaultFileName, String.valueOf(exportFormat)});
				}
				break;
			case XML: 
				{
					defaultFileName += ".xml";
					if(getUseFileDialog())
					{
						new FileDialog(context, DialogMode.SAVE, 
								saveFileListener, null, defaultFileName, exportFormat).show();
					}
					else
					{
						exportTask = (ExportTask) new ExportTask((Activity)context).execute(new String[] {HrMonitorUtils.getDocumentsPath() + defaultFileName, String.valueOf(exportFormat)});
					}
				};
			break;		
		}		
	}	
	
	/**
	 * Progress arrives as two-element Integer arrays: a first element of 0 sets the count to the
	 * second element, and any other first element switches the dialog to indeterminate saving.
	 */
	public class ExportTask extends ActivityAsyncTask 
	{
		String filePath;
        /**
         * progressMode decides how showProgressDialog builds a recreated dialog, and progressValue
         * keeps the last count so it can be restored.
         */
        boolean progressMode = true;
        int progressValue = 0;
        
        @Override
        protected void onProgressUpdate(Object[] values) {
                update((Integer[]) values);
        }
        
        public ExportTask(Activity activity) 
        {
        	super(activity); 	
        }
        
        /**
         * Registers this task as exportTask before doInBackground starts, so progress calls from
         * exportAll reach it, and restarts the count at zero.
         */
        @Override
        protected void onPreExecute() 
        {        			
			super.onPreExecute();			
			exportTask = this;
			progressMode = true;
			exportedCount = 0;
			showProgressDialog();
		}       
        
        /**
         * Can be called from the background thread, because publishProgress hands the values to
         * onProgressUpdate on the UI thread.
         */
        public void reportProgress(Integer[] values)
        {
        	progressMode = true;
        	publishProgress(values);
        }
        
        /**
         * Builds a new dialog each time. In counting mode it shows current/max records, with the
         * maximum from getResultCode, and restores progressValue; otherwise it shows an
         * indeterminate saving message.
         */
        private void showProgressDialog()
        {
        	progressDialog = new ProgressDialog(context);
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	progressDialog.setCancelable(false);
        	if(progressMode)
        	{
        		Log.e(ExportController.class.getSimpleName(), "Start Task");
        		progressDialog.setProgressNumberFormat("%1d/%2d " + context.getResources().getString(R.string.records_small));
        		progressDialog.setMax(getResultCode());
        		progressDialog.setProgress(progressValue);
        		
				try 
				{
					if (progressDialog != null) 
					{
						progressDialog.setTitle(resources.getString(R.string.start_export_data_message));
						progressDialog.setMessage(context.getResources().getString(R.string.preparation_of_data_for_writing));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        	else
        	{
        		progressDialog.setProgressNumberFormat(null);
        		progressDialog.setProgressPercentFormat(null);
        		progressDialog.setMessage(context.getResources().getString(R.string.save_to_file));
        		progressDialog.setIndeterminate(true);        		
        		progressDialog.setTitle(resources.getString(R.string.start_export_data_message));
        	}
			progressDialog.show();
        }
        
        /**
         * Does nothing while no activity is attached. When values[0] is 0 it sets the count; any
         * other value switches the existing dialog to indeterminate mode for the file write.
         */
        private void update(Integer[] values)
        {
        	super.onProgressUpdate(values);
        	if (activity != null) 
			{
				if (values[0] == 0)	
				{
					progressMode = true;
					progressValue = values[1];
					progressDialog.setProgress(progressValue);
				}
				else	
				{
					progressMode = false;
					progressDialog.setProgressNumberFormat(null);
					progressDialog.setProgressPercentFormat(null);
					progressDialog.setMessage(context.getResources().getString(R.string.save_to_file));
					progressDialog.setIndeterminate(true);
					progressDialog.show();
				}
			}
        }
       
		@Override
		protected Object doInBackground(Object... params) 
		{
			return runExport((String[])params);
		}
                
        @Override
		protected void onActivityReady() 
		{
        	// Builds a fresh dialog from the stored progressMode and progressValue.
        	showProgressDialog();
		}

		@Override
        protected void onPostExecute(Object result) 
		{
                showResult((Integer) result);
        }
		
		/**
		 * Dismisses the dialog, shows a toast only when the file dialog was used, then calls the
		 * listener. Both success codes show the folder part of the task's path, e.g.
		 * /docs/export.csv gives /docs. Exceptions here are printed and go no further.
		 */
		protected void showResult(Integer result) 
		{
	            super.onPostExecute(result);
	
	            if (activity != null) 
	            {           	
	                    try 
	                    {
	                            if (progressDialog != null &&  progressDialog.isShowing()) 
	                            {
	                                    progressDialog.dismiss();			                                   
	                            }	
	                            
	                            if(getUseFileDialog())
	                            {
		                            switch (result) 
		            				{
		            					case EMPTY:			            		
		            						HrMonitorUtils.showToast(resources.getString(R.string.empty_collection), Toast.LENGTH_LONG);
		            					break;
		            					case ERROR:
		            						HrMonitorUtils.showToast(resources.getString(R.string.error_save_data_to_file), Toast.LENGTH_LONG);
		            					break;
		            					case SUCCESS:
		            						HrMonitorUtils.showToast(resources.getString(R.string.data_export_csv_ok) + " - " + (filePath.substring(0, filePath.lastIndexOf(File.separator)) ), Toast.LENGTH_LONG);
		            						break;
		            					case EXPORTED:
		            						HrMonitorUtils.showToast(resources.getString(R.string.data_export_csv_ok) + " - " + (filePath.substring(0, filePath.lastIndexOf(File.separator)) ), Toast.LENGTH_LONG);
		            						break;
		            				}
	                            }
	                            
	                            if(listener != null)
	                            {
	                            	listener.onExportFinished();
	                            }
	                    		
	                    } catch (Exception e) 
	                    {
	                            e.printStackTrace();
	                    }
	
	            } else 
	            {
	                    Log.d("ExportTask", "AsyncTask finished while no Activity was attached.");
	            }
		}		
		
		/**
		 * Only the first parameter, the path, is used; the format comes from the exportFormat
		 * field.
		 */
		protected Integer runExport(String... params)
		{
			filePath = params[0].toString();
			return saveFile(filePath);			
		}
		
		@Override
        protected void onActivityMissing() 
		{
            if (progressDialog != null) 
            {
                    progressDialog.dismiss();
                    progressDialog = null;
            }
		}      		
    }

}
