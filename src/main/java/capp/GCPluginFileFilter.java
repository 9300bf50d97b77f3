/*
 * Accepts only names ending in the case-sensitive suffix .gcp, so directory listings return plugin
 * files alone.
 */
package capp;

import java.io.File;
import java.io.FilenameFilter;

public class GCPluginFileFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".gcp");
	}

}
