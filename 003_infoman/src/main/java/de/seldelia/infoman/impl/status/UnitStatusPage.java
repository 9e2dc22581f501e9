/*
 * Builds the unit status page from an XML template. init loads the template and fills the
 * pre-build replacement map with values fixed at start: power management and software versions,
 * CPU info, kernel version, eth0 address and environment. fillMap adds runtime values each time it
 * is called. setNetUtil must be called before init, because init reads the eth0 address through
 * netUtil, and fillMap relies on the env info service fetched in init.
 */
package de.seldelia.infoman.impl.status;

import de.seldelia.infoman.InfomanMain;
import de.seldelia.infoman.Main;
import de.seldelia.infoman.io.InfomanEnvInformation;
import de.seldelia.infoman.io.PowerManagement;
import de.seldelia.infoman.io.RuntimeInformation;
import de.seldelia.infoman.io.linux.kernel.NetUtil;
import de.seldelia.infoman.io.util.InfomanIOUtil;
import de.seldelia.util.text.DurationFormat;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation for the unit status page
 *
 */
public class UnitStatusPage extends AbstractStatusPage implements StatusPageFactory {

  /** logging */
  private static final Log log = LogFactory.getLog( UnitStatusPage.class );


  /** environment information service implementation */
  private InfomanEnvInformation envInfo;
  /** network utility, used to get the eth0 address */
  private NetUtil   netUtil;


  // ---- initializer --------------------------------------------------------


  public void init(Properties configuration) throws Exception {
    super.init( configuration );
    envInfo = (InfomanEnvInformation)InfomanIOUtil.getSharedInstance().getServiceImpl("infoman.service.envinfo");
    setTemplate(IOUtils.toString(UnitStatusPage.class.getResource("/statusPage/xmlTemplates/unitData/unitStatusPageTemplate.xml"), Charset.defaultCharset()));

    PowerManagement powerService = (PowerManagement)InfomanIOUtil.getSharedInstance().getServiceImpl("infoman.service.power");
    addToPreBuildReplacementMap( "pmVersion", powerService.getVersion() );
    addToPreBuildReplacementMap("swVersion",InfomanMain.getVersionStr());
    addToPreBuildReplacementMap( envInfo.getCPUinfo() );
    addToPreBuildReplacementMap( "kernel", envInfo.getOSVersion() );
    // netUtil is only set by setNetUtil; without that call it is null here and init fails.
    addToPreBuildReplacementMap( "net.eth0.address", netUtil.getAddress("eth0") );
    addToPreBuildReplacementMap( envInfo.getEnv() );
  }


  public void setNetUtil( final NetUtil netUtil ) {
    this.netUtil = netUtil;
  }

  protected void fillMap( final Properties properties) {
    super.fillMap(properties);

    try {
      RuntimeInformation runtime = envInfo.getRuntimeInformation();
      Date infomanBootTime = (Date) Main.blackboard.get("InfomanBootTime");
      // Application uptime is now minus the boot time, which must be stored as a Date under
      // "InfomanBootTime" on the blackboard.
      properties.setProperty( "runtime.uptimeApp", DurationFormat.formatDuration(System.currentTimeMillis() - infomanBootTime.getTime()) );
      String uptime = runtime.getUptime();
      // Keeps only the text before the first comma, so "a, b" becomes "a"; the uptime string must
      // contain a comma.
      properties.setProperty( "runtime.uptimeOS", uptime.substring(0, uptime.indexOf(",")) );
      properties.setProperty( "runtime.cpuLoad", String.valueOf(runtime.getCpuLoad()) );

      int loadAvg[] = runtime.getLoadAverage();
      properties.setProperty("runtime.loadAverage", convertLoadAverageToString(loadAvg));

      properties.setProperty( "runtime.memoryFree", Long.toString(runtime.getFreeMemory()) );
      properties.setProperty( "runtime.memoryTotal", Long.toString(runtime.getMaxMemory()) );
      properties.setProperty( "runtime.cpuLoadLastSecond", Integer.toString(runtime.getCpuLoadLastSecond()) );
      properties.setProperty("runtime.systemBootTime", new Date(runtime.getSystemBootTime()).toString());
    }
    catch( IOException ex ) {
      log.error( "runs into", ex );
    }
  }


  /**
   * Values are in hundredths: {150, 75, 5} gives "1.5, 0.75, 0.05 ". More than three values logs
   * an error but still uses the first three; fewer than three returns an empty string.
   */
  private String convertLoadAverageToString(int[] loadValues)
  {
	  if (loadValues.length != 3)
	  {
		  log.error("incorrect number of load average values: " + loadValues.length);
		  if (loadValues.length < 3)
			  return "";
	  }

	  return (loadValues[0] / 100.0) + ", " + (loadValues[1] / 100.0) + ", " + (loadValues[2] / 100.0) + " ";
  }

}
