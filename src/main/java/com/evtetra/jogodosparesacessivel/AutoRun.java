/*
 * A launcher activity that prepares internal storage and then passes a bundled program to the Run
 * activity. At startup it compares the installed version code with the one saved in version.dat.
 * It creates a base directory under the app's files directory, copies the raw data archive there
 * on first run or after an upgrade, and reads the raw program resource into lines. Each result
 * goes into a Bundle that is passed as an intent extra, and Run starts only when every step
 * succeeds. The static resources field is set in onCreate, and the archive copy and the error
 * dialog both depend on it.
 */
package com.evtetra.jogodosparesacessivel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.mintoris.basiccore.Run;
import com.mintoris.basiccore.BasicFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AutoRun extends Activity {
	/**
	 * When non-null, names a subdirectory under the base directory that receives data.zip and is
	 * reported as data_dir_name.
	 */
	private static final String dataDirName = null;
	private static Resources resources;
	private boolean upgraded = false;
	
	/**
	 * Returns 0 when the package lookup fails, so a failed lookup never counts as an upgrade.
	 */
	private int getVersionCode() {
	    int ver = 0;
	    try {
	        ver = getPackageManager().getPackageInfo("com.evtetra.jogodosparesacessivel", 0).versionCode;
	    } catch (Exception e) {
	    }
	    return ver;
	}

	private static boolean isDirectory(String path) {
		try {
			File f = new File(path);
			if (f.isDirectory()) return true;
		} catch (Exception e) {
		}
		return false;
	}

	private String getVersionFilePath() {
		File filesDir = getFilesDir();
		return filesDir.getAbsolutePath() + "/" + "version.dat";
	}

	/**
	 * Creates only the last path element. An existing directory counts as success, and any failure
	 * shows the blocking storage dialog before returning false.
	 */
	private boolean createDirectory(String path) {
		try {
			File f = new File(path);
			if (f.isDirectory() == false) {
				if (f.mkdir() == false) {
					showStorageError();
					return false;
				}
			}
		} catch (Exception e) {
			showStorageError();
			return false;
		}
		return true;
	}

	/**
	 * A missing or unparsable version.dat yields 0, so a fresh install with version code 5
	 * compares 0 < 5 and is treated as upgraded.
	 */
	private int readStoredVersion() {
		String path = getVersionFilePath();
		if (BasicFile.exists(path) == false) {
			return 0;
		} else {
			BasicFile file = new BasicFile();
			file.open(path, "r");
			String data = file.readLine();
			file.close();
			try {
				return Integer.parseInt(data);
			} catch (Exception e) {
			}
		}
		return 0;
	}

	// Replaces any existing destination; returns false when the copy fails.
	private static boolean copyRawDataZip(String path) {
		File dest = new File(path);
		try (InputStream is = resources.openRawResource(R.raw.data);
				FileOutputStream fos = new FileOutputStream(dest)) {
			int b;
			byte[] buf = new byte[1024];
			// read returns -1 at the end of the stream, which ends the loop.
			while ((b = is.read(buf)) > 0) {
				fos.write(buf, 0, b);
			}
			fos.flush();
			// Forces the archive to disk before Run is started.
			fos.getFD().sync();
			fos.close();
			is.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null both for an empty resource and on any read error, and onCreate treats either as
	 * failure.
	 */
	private String[] readProgramLines() {
		ArrayList<String> arr = new ArrayList<String>();
		String line;
		try (InputStream fis = getBaseContext().getResources().openRawResource(R.raw.program)) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis), 8192);
			while ((line = reader.readLine()) != null) {
				arr.add(line);
			}
			fis.close();
			if (arr.size() > 0) {
				return arr.toArray(new String[arr.size()]);
			} else {
				return null;
			}
		} catch (Exception e) {
		}
		return null;
	}

	private void showStorageError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(resources.getString(R.string.storage_problem));
		builder.setMessage(resources.getString(R.string.error_create_directory));
		builder.setPositiveButton(resources.getString(R.string.ok),
 new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Pressing OK also ends this activity, because onCreate does not finish it after a
				// directory failure.
				finish();
			}
		});
		builder.create().show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean ok = true;
		resources = getResources();
		int ver = getVersionCode();
		int ver_old = readStoredVersion();

		upgraded = false;
		// Example: stored 3 and installed 4 rewrites version.dat with 4 and sets upgraded. An
		// equal or higher stored value leaves the file untouched.
		if (ver_old < ver) {
			BasicFile file = new BasicFile();
			file.open(getVersionFilePath(), "w");
			file.writeLine(Integer.toString(ver));
			file.close();
			upgraded = true;
		}
		Bundle data = new Bundle();
		File filesDir = getFilesDir();
		String baseDirName = "JogodosparesAcessivel";
		String path = filesDir.getAbsolutePath() + "/" + baseDirName;
		// Must be tested before createDirectory, which would otherwise make the directory exist
		// and hide a first run.
		boolean first_run = (isDirectory(path) == false);
		ok = createDirectory(path);
		if (ok) {
			data.putString("base_dir_name", baseDirName);
			if (dataDirName != null) {
				path += "/" + dataDirName;
				ok = createDirectory(path);
				if (ok) {
					data.putString("data_dir_name", dataDirName);
				}
			}
			if (ok) {
				if (first_run || upgraded) {
					// path is the data subdirectory when one was made, otherwise the base
					// directory.
					ok = copyRawDataZip(path + "/data.zip");
					if (ok) {
						data.putString("data_zip_name", "data.zip");
					}
				}
			}
		}
		if (ok) {
			String[] code = readProgramLines();
			if (code == null) {
				ok = false;
			} else {
				data.putStringArray("icode", code);
				data.putBoolean("confirm_exit", false);
				data.putBoolean("use_internal_storage", true);
			}
		}
		if (ok) {
			Run.reset();
			Intent intent = new Intent(this, Run.class);
			intent.putExtra("com.mintoris.basic.EXECUTABLE", data);
			startActivity(intent);
		}
		// On any failure the activity is not finished here, and directory errors end it through
		// the dialog instead.
		if (ok == false) {
			return;
		}
		finish();
	}

}
