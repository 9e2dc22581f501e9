package de.seldelia.infoman.impl.status;

import java.io.File;
import java.util.Properties;

/**
 * Lists the documents, the files of the directory "infoman.documents", with their sizes.
 */
public class DocumentsPage extends AbstractStatusPage {

	protected void fillMap(Properties properties) {
		super.fillMap(properties);
		File[] files = new File(configuration.getProperty("infoman.documents", ".").trim()).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile()) {
				properties.setProperty("document." + files[i].getName(), Long.toString(files[i].length()));
			}
		}
	}
}
