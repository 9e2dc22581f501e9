/*
 * Runs a software and configuration update from a USB stick on the command infomanUSBUpdate, but
 * only when a doUpdate marker file exists on the mounted stick. It extracts the archive, reads
 * update instructions from /tmp, resolves the named files inside /tmp, and verifies the software
 * checksum. It then hands the files to InfomanUpdateTask as either merge or install. Progress
 * lines collect in a buffer that is appended to a log on the stick. LEDs blink during the run, and
 * the unit reboots afterwards unless a prevent-reboot marker exists.
 */
package de.seldelia.infoman.impl.io;

import de.seldelia.infoman.InfomanMain;
import de.seldelia.infoman.Main;
import de.seldelia.infoman.handler.wwt.WwtEventBuilder;
import de.seldelia.infoman.impl.update.InfomanUpdateTask;
import de.seldelia.infoman.impl.update.InfomanUpdateUtil;
import de.seldelia.infoman.io.InfomanIO;
import de.seldelia.infoman.io.PowerManagement;
import de.seldelia.infoman.io.UserLEDsMasterControl;
import de.seldelia.infoman.io.linux.file.ArchiveUtil;
import de.seldelia.infoman.io.util.InfomanIOUtil;
import de.seldelia.util.config.ConfigParserUtil;
import de.seldelia.util.control.CommandHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class USBMemoryStickHandler implements CommandHandler
{
	private static final Log log = LogFactory.getLog(USBMemoryStickHandler.class);
    
	private static final String USB_STICK_MOUNT_DIR = "/mnt/usb/";
	private static final String TMP_DIR = "/tmp/";
	
	/**
	 * Static, so both fields are shared by all instances and overwritten by each run; unitId also
	 * feeds every log line.
	 */
	private static Properties properties = null;
	private static long unitId;
	
	/**
	 * Kept in a field so the finally block in execute can still reach it after an exception.
	 */
	private UserLEDsMasterControl ledControl;
	
	/**
	 * @see de.seldelia.util.control.CommandHandler#execute(java.lang.String[], java.io.PrintWriter)
	 */
	public void execute(String[] parameters, PrintWriter out) throws Exception
	{		
		if (log.isTraceEnabled()){
			log.trace( StringUtils.join(parameters, ' ') );
		}
		// Any other first parameter is ignored; an empty array throws
		// ArrayIndexOutOfBoundsException here.
		if ( parameters[0].equalsIgnoreCase("infomanUSBUpdate") ) {
			File doUpdate=new File(USB_STICK_MOUNT_DIR+"doUpdate");
			// Without the marker, the command returns quietly and writes nothing to the stick's
			// log.
			if ( ! doUpdate.exists() ) {
				log.debug("doUpdate file doesnt exist, infoman usb update inactive");
				return; 
			}
			if (log.isDebugEnabled()){
				log.debug("start update: infoman-usb-update.tar.gz");
			}
			properties = InfomanMain.getConfiguration();
			unitId = ConfigParserUtil.getUnitId(properties, null);
			StringBuffer buffer = new StringBuffer();
			boolean reboot=false;
			boolean updateSuccessful=false;
			PowerManagement powerManagement=null;
			try {
				powerManagement = (PowerManagement) InfomanIOUtil.getSharedInstance().getServiceImpl("infoman.service.power");
				File infomanUpdate=new File(USB_STICK_MOUNT_DIR+"infoman-usb-update.tar.gz");
				buffer.append( getInfomanUSBCostumLogLine( "TRACE", "starting for: " + infomanUpdate.getAbsolutePath() ) );

				//setLEDBlink
				InfomanIO infomanIO=InfomanIOUtil.getSharedInstance().getInfomanIOImpl();
				ledControl=infomanIO.getLEDMasterControl(  );
				ledControl.setLEDBlink( 0, 10 );
				ledControl.setLEDBlink( 1, 10 );
				
				InfomanUpdateUtil.extractSoftwareArchive(infomanUpdate);
				//look for update-instructions.properties
				/*
					/tmp/update-instructions-<unitId>.properties
					/tmp/update-instructions.properties
				*/
				Properties updateProperties  = getUpdateInstructionsByUnitId( unitId );
				String updateConfig = updateProperties.getProperty("update.config");
				String updateSoftware = updateProperties.getProperty("update.software");
				String updateAction = updateProperties.getProperty("update.config.action"); //install = replace configuration; merge = append
				// check for files
				//set for null and set/check correct, if not "none" is set
				File updateConfigFile = null;
				File updateSoftwareFile = null;
				File updateSoftwareChecksumFile = null;
				// The literal none leaves the config file null, which later means no configuration
				// is applied.
				if ( !"none".equalsIgnoreCase( updateConfig ) ) {
					updateConfigFile = getTmpFile( updateConfig );
				}
				//set for null and set/check checksum, if not "none" is set
				if ( !"none".equalsIgnoreCase( updateSoftware ) ) {
					updateSoftwareFile = getTmpFile( updateSoftware );
					updateSoftwareChecksumFile = getTmpFile( updateSoftware + ".SHA" );
					// Verifies the software with SHA1 against its .SHA file, relative to /tmp; a
					// mismatch jumps to the catch block, so nothing is installed and no reboot
					// happens.
					if ( ! ArchiveUtil.compareChecksum( updateSoftwareChecksumFile, "SHA1", new File(TMP_DIR)  ) ) {
						throw new IOException("infoman usb sofware update, canceled checksum error");
					}
				}
				InfomanUpdateTask updateTask = new InfomanUpdateTask();
				updateTask.setSoftwareName(updateSoftware);
				updateTask.setId(System.currentTimeMillis());
				String updateResult="";
				if (log.isTraceEnabled()){
					log.trace("update action:"+updateAction);
				}
				buffer.append( getInfomanUSBCostumLogLine("TRACE", "update action: "+updateAction) );
				// merge appends the config text to /home/infoman/infoman.properties and then
				// passes only the software to the task; install passes both files. Any other
				// action runs no update and leaves updateResult empty, yet the run still counts as
				// successful.
				if ( "merge".equalsIgnoreCase( updateAction ) ) {
					if ( updateConfigFile != null ) {
						File infomanConfiguration = new File("/home/infoman/infoman.properties");
						// Opened in append mode, so the existing configuration is kept and the new
						// lines follow it.
						FileWriter writer = new FileWriter(infomanConfiguration, true);
						try {
							writer.write( FileUtils.readFileToString( updateConfigFile ) );
						} finally {
							writer.close();
						}
					}
					updateResult = updateTask.update( null, updateSoftwareFile );
				} else if ( "install".equalsIgnoreCase( updateAction ) ) {
					updateResult = updateTask.update( updateConfigFile, updateSoftwareFile );
				}
				// Reports the update result to the event queue as a message event built with code
				// 5.
				Properties event = WwtEventBuilder.getSharedInstance().createScanmanMsgEvent(5, new String[] { "infomanUSBUpdate:" + updateResult });
				Main.eventQueue.add(event);
				if (log.isDebugEnabled()){
					log.debug("infomanUSBUpdate done: "+updateResult);
				}
				buffer.append( getInfomanUSBCostumLogLine( "TRACE", "DONE: " + updateResult ) );
				//reboot if done
				if ( ! InfomanUpdateUtil.isPreventRebootExists() ) {
					// before reboot, switch persistence mode on
					Main.eventQueue.setPersistenceMode();
					// Only flags the reboot; the reboot itself waits until the finally block has
					// written the log and handled the LEDs.
					reboot=true;
				}
				updateSuccessful=true;
				
			} catch (Throwable ex) {
				log.error("infomanUSBUpdateruns into ",ex);
				updateSuccessful=false;
				buffer.append( getInfomanUSBCostumLogLine( "ERROR", "update-instructions, resource not found" ) );
				Properties event = WwtEventBuilder.getSharedInstance().createScanmanMsgEvent(5, new String[] { "error:infomanUSBUpdate", ex.getClass().getName() + ":" + ex.getMessage() });
				Main.eventQueue.add(event);
			} finally {
				// Written in every outcome, success or failure, so the stick keeps a trace of each
				// attempt.
				writeInfomanUpdateLog(buffer.toString());
				if (ledControl != null) {
					// Success turns LED 1 off, failure turns LED 0 off, so one LED keeps its
					// state; the 5 second pause keeps that pattern visible before close and any
					// reboot.
					if (updateSuccessful){
						ledControl.setLED( 1, false );
						Thread.sleep( 5000 );
					} else {
						ledControl.setLED( 0, false );
						Thread.sleep( 5000 );
					}
					ledControl.close();
				}
				// Reached only after a completed update with no prevent-reboot marker, because
				// reboot is set as the last step of the try block.
				if (reboot){
					powerManagement.reboot();
				}
			}
		}        
	}

	private String getInfomanUSBCostumLogLine(String level, String message) {
		StringBuffer buffer = new StringBuffer();
		// Produces, for unitId 42, a line such as "<date> :TRACE USB-Update for UnitId:42 DONE:
		// ok", ending in a newline.
		buffer.append(new Date()).append(" :").append(level).append(" USB-Update for UnitId:").append( unitId ).append(" ").append(message).append("\n");
		return buffer.toString();
	}

	/**
	 * Canonicalizes the path and rejects anything that falls outside /tmp. For example,
	 * "sw.tar.gz" gives /tmp/sw.tar.gz and passes, "../etc/x" gives /etc/x and throws, and
	 * "../tmpfoo" gives /tmpfoo, which the trailing separator also rejects. An empty name resolves
	 * to /tmp itself and throws as well.
	 */
	private static File getTmpFile(String name) throws IOException {
		File base = new File(TMP_DIR).getCanonicalFile();
		File file = new File(TMP_DIR + name);
		if ( ! file.getCanonicalFile().getPath().startsWith(base.getPath() + File.separator) ) {
			throw new IOException("update file not inside " + TMP_DIR + ": " + name);
		}
		return file;
	}

	/**
	 * Looks first for a unit-specific file, for example /tmp/update-instructions-42.properties,
	 * then for the generic /tmp/update-instructions.properties; if neither exists it throws
	 * FileNotFoundException.
	 */
	private Properties getUpdateInstructionsByUnitId(long unitId) throws IOException {
		File updateInstructions = new File( TMP_DIR + "update-instructions-" + unitId + ".properties");
		if ( ! updateInstructions.exists() ) {
			updateInstructions = new File( TMP_DIR +  "update-instructions.properties");
			if ( ! updateInstructions.exists() ) {
				log.trace("no update instructions found");
				throw new FileNotFoundException("no update instructions found");
			}
		}
		Properties updateProperties = new Properties();
        FileInputStream fis = new FileInputStream(updateInstructions);
		if (fis == null)
		{
			throw new FileNotFoundException("update-instructions, resource not found");
		}
		try {
			updateProperties.load(fis);
		} finally {
			fis.close();
		}
		return updateProperties;
	}

	/**
	 * Appends to infomanUSBUpdate.log on the stick, so entries from earlier runs are kept; write
	 * errors are logged, not rethrown.
	 */
	private static void writeInfomanUpdateLog(String line) throws IOException {
		File infomanUpdateLog=new File(USB_STICK_MOUNT_DIR+"infomanUSBUpdate.log");
		FileWriter writer = new FileWriter(infomanUpdateLog, true);
		try {
			FileUtils.touch(infomanUpdateLog);
			writer.write(line);
		} catch (IOException ex) {
			log.error("writeInfomanUpdateLog runs into",ex);
		} finally {
			writer.close();
		}
	}
}
