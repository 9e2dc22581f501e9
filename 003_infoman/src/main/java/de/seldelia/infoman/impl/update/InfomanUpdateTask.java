package de.seldelia.infoman.impl.update;

import de.seldelia.infoman.InfomanMain;
import de.seldelia.infoman.Main;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Installs an update into the directory "infoman.home": the configuration file as
 * infoman.properties, the software file under its own name. The result is kept on the blackboard
 * as "update.lastResult".
 */
public class InfomanUpdateTask {

	private String softwareName;

	private long id;

	public void setId(long id) {
		this.id = id;
	}

	public void setSoftwareName(String softwareName) {
		this.softwareName = softwareName;
	}

	/**
	 * @param configuration
	 *            the configuration to install, or null
	 * @param software
	 *            the software to install, or null
	 * @return the result text
	 */
	public String update(File configuration, File software) throws IOException {
		File home = new File(InfomanMain.getConfiguration().getProperty("infoman.home", "/home/infoman"));
		StringBuffer result = new StringBuffer("update ").append(id);
		if (configuration != null) {
			FileUtils.copyFile(configuration, new File(home, "infoman.properties"));
			result.append(" configuration installed");
		}
		if (software != null) {
			FileUtils.copyFileToDirectory(software, home);
			result.append(" software ").append(softwareName).append(" installed");
		}
		Main.blackboard.put("update.lastResult", result.toString());
		return result.toString();
	}
}
