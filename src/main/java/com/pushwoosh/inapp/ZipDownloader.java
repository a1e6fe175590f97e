/*
 * Downloads each in-app entry's zip archive over HTTP into the cache folder, then extracts it into
 * a subfolder of the html storage named after the entry's code, sending progress events along the
 * way. downloadAndDeploy drives the loop: for each entry it calls downloadZip and then unzip, and
 * sorts the entry into the success or failed list. On success, the entry's folder is set to the
 * extracted path. Every download is written to the same temp.zip, so entries must be handled one
 * at a time, with each unzip finishing before the next download overwrites that file.
 */
package com.pushwoosh.inapp;

import android.content.Context;

import com.pushwoosh.internal.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ZipDownloader {

	private static final String TAG = "ZipDownloader";
	/**
	 * Maximum attempts downloadZip makes per URL; only an IOException leads to another attempt.
	 */
	public static final int TRY_COUNT = 3;
	private final ArrayList<InAppDTO> mHtmls;
	private final File mCacheDir;
	private final File mHtmlsStorage;
	private Context mContext;

	public static class DownloadResult {

		public final ArrayList<InAppDTO> success;
		public final ArrayList<InAppDTO> failed;

		public DownloadResult(ArrayList<InAppDTO> success, ArrayList<InAppDTO> failed) {
			this.success = success;
			this.failed = failed;
		}
	}

	public ZipDownloader(Context context, ArrayList<InAppDTO> htmls) {
		mContext = context;
		mHtmls = htmls;
		mCacheDir = Storager.getCacheDir(context);
		mHtmlsStorage = Storager.getHtmlsFolder(context);
	}

	/**
	 * Deletes dir together with all files and subdirectories under it. Returns the result of deleting dir itself.
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir.exists() && dir.isDirectory()) {
			final File[] files = dir.listFiles();
			if (null != files) {
				for (int i = 0; i < files.length; i++) {
					// Subdirectories are emptied recursively first, since File.delete cannot
					// remove a non-empty directory.
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		// Also false when dir did not exist.
		return (dir.delete());
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignore) {
			}
		}
	}

	private File downloadZip(String zipUrl, File storage, String code) {
		File download = null;
		InputStream input = null;
		OutputStream output = null;

		// An IOException resets download to null so the loop runs again, giving at most three
		// attempts.
		for (int i = 0; download == null && i < TRY_COUNT; i++) {
			try {
				URL url = new URL(zipUrl);
				URLConnection connection = url.openConnection();
				HttpURLConnection httpConnection = (HttpURLConnection) connection;
				httpConnection.connect();

				// A non-200 reply ends at once without retrying: a 404 fails on the first try,
				// while a connection dropped mid-read is retried.
				if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.error(TAG, "fail download: " + code + "  responseCode: " + httpConnection.getResponseCode());
					httpConnection.disconnect();
					return null;
				}
				input = new BufferedInputStream(httpConnection.getInputStream());
				storage.mkdirs();
				// Fixed name shared by all entries; each attempt overwrites any partial file from
				// the previous one.
				download = new File(storage, "temp.zip");
				output = new BufferedOutputStream(new FileOutputStream(download));

				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}

				output.flush();
				return download;
			} catch (MalformedURLException e) {
				return null;
			} catch (IOException e) {
				// try again while attempts remain
				download = null;
			} finally {
				// Runs after every attempt, including the return paths, so streams from a failed
				// attempt are closed before the next one opens new ones.
				closeQuietly(input);
				closeQuietly(output);
			}
		}

		return null;
	}

	public DownloadResult downloadAndDeploy() {
		ArrayList<InAppDTO> success = new ArrayList<>(mHtmls.size());
		ArrayList<InAppDTO> failed = new ArrayList<>();

		for (InAppDTO html : mHtmls) {
			// Log start of downloading
			Log.warn(TAG, "Start download:" + html.getCode());
			Eventer.sendDeployEvent(mContext, new InAppDeployEvent(AbsInAppDeployEvent.DeployEventType.DOWNLOADING, html.getCode()));

			String url = html.getUrl();
			// Null when the URL is malformed, the reply is not 200 or all attempts failed.
			File zip = downloadZip(url, mCacheDir, html.getCode());
			Log.warn(TAG, html.getCode() + " downloaded");
			Eventer.sendDeployEvent(mContext, new InAppDeployEvent(AbsInAppDeployEvent.DeployEventType.FINISH_DOWNLOAD, html.getCode()));

			// Note that FINISH_DOWNLOAD above is sent even when zip is null, so listeners must not
			// read it as success.
			if (zip != null) {
				//Log deploy
				Log.warn(TAG, "Start deploy:" + html.getCode());
				Eventer.sendDeployEvent(mContext, new InAppDeployEvent(AbsInAppDeployEvent.DeployEventType.DEPLOYING, html.getCode()));
				File unzip = unzip(zip, mHtmlsStorage, html);
				if (unzip != null) {
					html.setFolder(unzip.getAbsolutePath());
					success.add(html);

					//Log finish deploy
					Log.warn(TAG, html.getCode() + " deployed");
					Eventer.sendDeployEvent(mContext, new InAppDeployEvent(AbsInAppDeployEvent.DeployEventType.FINISH_DEPLOY, html.getCode()));
				} else {
					failed.add(html);
				}
			} else {
				failed.add(html);
			}
		}
		// Cached downloads stay on disk until the VM exits; they are only marked here.
		for (File file : mCacheDir.listFiles()) {
			file.deleteOnExit();
		}
		return new DownloadResult(success, failed);
	}

	public File unzip(File zipFile, File storage, InAppDTO html) {
		File folder = new File(storage, html.getCode());
		// Clears any earlier extraction for this code so files that the new archive lacks do not
		// linger.
		deleteDirectory(folder);
		if (!folder.isDirectory()) {
			folder.mkdirs();
		}

		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), 8192));
			ZipEntry ze;
			byte[] buffer = new byte[8192];
			int count;

			while ((ze = zis.getNextEntry()) != null) {
				// With folder "abc", an entry "../abc2/x" resolves to a sibling path; appending
				// the separator makes it fail the prefix check, which a bare "abc" prefix would
				// pass.
				File file = new File(folder, ze.getName());
				// skip entries that would end up outside the target folder
				if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
					continue;
				}
				if (ze.isDirectory()) {
					// if the entry is a directory, create the directory
					file.mkdirs();
					continue;
				}
				// archives need not list the folders of their files
				file.getParentFile().mkdirs();
				OutputStream fout = null;
				try {
					fout = new BufferedOutputStream(new FileOutputStream(file), 8192);
					// Returns -1 at the end of the current entry, not the whole archive.
					while ((count = zis.read(buffer)) != -1) {
						fout.write(buffer, 0, count);
					}
					fout.flush();
				} catch (IOException e) {
					// The partial file is removed and the error rethrown, so unzip returns null;
					// files already extracted stay.
					file.delete();
					throw e;
				} finally {
					closeQuietly(fout);
				}
			}

			closeQuietly(zis);
		} catch (IOException e) {
			Log.error(TAG, e.getMessage(), e);
			return null;
		} finally {
			closeQuietly(zis);
		}


		// Returned even when the archive had no entries, leaving an empty folder.
		return folder;
	}
}
