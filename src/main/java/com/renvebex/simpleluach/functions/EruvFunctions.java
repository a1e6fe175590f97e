/*
 * Fetches eruv listings and KML boundary files from the remote eruv API and caches each KML file
 * on external storage. getISKml decides from the file's modification time and the item's update
 * time whether to download again. When it downloads, it copies the KML to a file named after the
 * item key, rewrites it without styleUrl lines through a temporary file, and then opens the cached
 * file for reading.
 */
package com.renvebex.simpleluach.functions;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.renvebex.simpleluach.common.tools.BasicNameValuePair;
import com.renvebex.simpleluach.common.tools.JSONParser;
import com.renvebex.simpleluach.db.Constants;

import common.constants.EruvItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EruvFunctions implements Constants {
	private JSONParser jsonParser;
	
	private static String getEruvKML = "https://luach-server.example/SimpleLuachServer/api/eruv/kml/";
	private static String getEruvs = "https://luach-server.example/SimpleLuachServer/api/eruv/get/all/";
	private static String getEruvSearch = "https://luach-server.example/SimpleLuachServer/api/eruv/search/";
	
	public EruvFunctions() {
        jsonParser = new JSONParser();
    }
	
	/**
	 * The context argument is not kept; this constructor behaves like the no-arg one.
	 */
	public EruvFunctions(Context context) {
        jsonParser = new JSONParser();
    }
	
	/**
	 * The city id is appended to the URL path, so city 12 requests ".../eruv/get/all/12".
	 */
	public JSONObject getEruvs(int cityID) {
        return jsonParser.getJSONFromUrl(getEruvs + cityID);
    }
	
	/**
	 * The search text goes as a "pattern" parameter, and the city id is appended to the search
	 * path.
	 */
	public JSONObject getEruvs(String search, int cityID) {
		List params = new ArrayList();
        params.add(new BasicNameValuePair("pattern", search));
        return jsonParser.getJSONFromUrl(getEruvSearch + cityID, params);
    }
	
	/**
	 * Returns the raw response stream for the KML addressed by key, sent with an empty parameter
	 * list.
	 */
	public InputStream getKml(String key) {
		List params = new ArrayList();
        return jsonParser.getJSONFromUrlInputStream(getEruvKML + key, params);
    }
	
	/**
	 * Returns a stream over the cached KML for the item, downloading it first when needed; returns
	 * null for a null item or when an IOException happens before the cached file has been opened.
	 */
	public InputStream getISKml(EruvItem item) {
        if (item != null) {
        	InputStream inputStream = null;
        	File file = null;
			try {
				File storageDir = Environment.getExternalStorageDirectory();
				// The cache file name comes from the item key, so a key containing "../" could
				// point outside storage; the next check rejects such paths.
				file = new File(storageDir + "/" + item.getKey() + ".kml");
				if (!isInsideDirectory(storageDir, file)) {
					throw new IOException("KML path outside storage directory: " + item.getKey());
				}
				Log.d("luachHelpers", "modified: " + file.lastModified() + " || " + item.getUpdated());
			    // File.lastModified returns 0 for a missing file, so a file that is not cached yet
			    // is downloaded whenever the item's update time is positive.
			    if (file.lastModified() < item.getUpdated()) {
					inputStream = getKml(item.getKey());
					if (inputStream == null) throw new IOException("KML not fetched: " + item.getKey());
				    DataInputStream stream;
					stream = new DataInputStream(inputStream);
					
				    byte[] buffer = new byte[1024];
				    int bytesRead = 0;
				    
				    // download the KML into the cached file
				    FileOutputStream fileOutStream = new FileOutputStream(file);
				    try {
				        // Copies the response in chunks of up to 1024 bytes until read returns -1
				        // at the end of the stream.
				        while ((bytesRead = stream.read(buffer)) > 0) {
				            fileOutStream.write(buffer, 0, bytesRead);
				        }
				    } finally {
				        fileOutStream.close();
				        stream.close();
				    }
				    
				    // The filtered copy is written to a fixed temporary name, so two downloads
				    // running at once would share this file.
				    File curFile = new File(Environment.getExternalStorageDirectory() + "/myTempFile.kml");
				    
				    // rewrite the cached file without its styleUrl lines
				    BufferedReader br = new BufferedReader(new FileReader(file));
				    BufferedWriter bw = new BufferedWriter(new FileWriter(curFile));
				    String line;

				    while ((line = br.readLine()) != null) {
				    	// Every line containing "styleUrl" anywhere is dropped; all other lines
				    	// are written back with the platform line separator.
				    	if (!line.trim().matches(".*styleUrl.*")) {
						     bw.write(line+ System.getProperty("line.separator"));
				    	}
				    }
				    bw.close();
				    br.close();
				    curFile.renameTo(file);
			    }
			    
				// Opens the cache whether or not it was just refreshed.
				inputStream  = new FileInputStream(file);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed download or rewrite leaves no cache file that would count as current.
				if (inputStream != null) {
					file.delete();
					inputStream = null;
				}
			}
		    
		    return inputStream;
		} else {
			return null;
		}
		
    }

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
	 * is appended to the base so that a sibling with the same prefix is not accepted: with base
	 * "/sdcard", the path "/sdcard2/a.kml" fails against "/sdcard/".
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
