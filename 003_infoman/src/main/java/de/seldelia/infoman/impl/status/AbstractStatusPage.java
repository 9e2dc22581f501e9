package de.seldelia.infoman.impl.status;

import de.seldelia.infoman.Main;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A status page made from a map of values: the values fixed at init (the pre-build replacement
 * map) and those that {@link #fillMap} adds for each request. With a template, each
 * "${key}" in it is replaced by the value of the key; without one, the page lists all values.
 */
public abstract class AbstractStatusPage implements StatusPageFactory {

	private final Properties preBuildReplacementMap = new Properties();

	private String template;

	protected Properties configuration;

	public void init(Properties configuration) throws Exception {
		this.configuration = configuration;
	}

	public void addToPreBuildReplacementMap(Map values) {
		Iterator it = values.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			addToPreBuildReplacementMap(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
	}

	public void addToPreBuildReplacementMap(String key, String value) {
		preBuildReplacementMap.setProperty(key, String.valueOf(value));
	}

	public String getPage() {
		Properties values = new Properties();
		values.putAll(preBuildReplacementMap);
		fillMap(values);
		if (template == null) {
			StringBuffer page = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<page name=\"")
					.append(getClass().getSimpleName()).append("\">\n");
			Iterator it = new TreeMap(values).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				page.append("  <value key=\"").append(StringEscapeUtils.escapeXml((String) entry.getKey())).append("\">")
						.append(StringEscapeUtils.escapeXml((String) entry.getValue())).append("</value>\n");
			}
			return page.append("</page>\n").toString();
		}
		String page = template;
		Iterator it = values.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			page = page.replace("${" + entry.getKey() + "}", StringEscapeUtils.escapeXml((String) entry.getValue()));
		}
		return page;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * Adds the values of this request: the time.
	 */
	protected void fillMap(Properties properties) {
		properties.setProperty("time", new Date().toString());
	}

	/**
	 * Adds the blackboard items whose names start with the prefix.
	 */
	protected void putBlackboardItems(Properties properties, String prefix) {
		Iterator it = Main.blackboard.getItems().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (((String) entry.getKey()).startsWith(prefix)) {
				properties.setProperty((String) entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
	}
}
