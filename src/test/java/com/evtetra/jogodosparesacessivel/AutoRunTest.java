/*
 * Runs AutoRun under Robolectric against the app's files directory and checks what a launch leaves
 * behind. A good launch copies data.zip from the raw resources into the JogodosparesAcessivel
 * folder, writes the version code to version.dat, starts Run and finishes. launchStartsRun asserts
 * those effects and returns the handed-over bundle for each test to inspect. Tests prepare the
 * directory first to drive the upgrade and storage-failure paths.
 */
package com.evtetra.jogodosparesacessivel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import com.mintoris.basiccore.Run;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AutoRunTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final File dir = new File(context.getFilesDir(), "JogodosparesAcessivel");
	private final File version = new File(context.getFilesDir(), "version.dat");

	/**
	 * Paths are relative to the working directory, so these comparisons need the tests run from
	 * the project root.
	 */
	private Bundle launchStartsRun() throws Exception {
		AutoRun activity = Robolectric.buildActivity(AutoRun.class).setup().get();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Run.class.getName(), intent.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/data.zip")),
				Files.readAllBytes(new File(dir, "data.zip").toPath()));
		// For a version code of 5 the file must read "5\n".
		assertEquals(versionCode() + "\n", new String(Files.readAllBytes(version.toPath())));
		return intent.getBundleExtra("com.mintoris.basic.EXECUTABLE");
	}

	private int versionCode() throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	@Test
	public void firstLaunchHandsTheProgramToRunAndARepeatCopiesNoDataZip() throws Exception {
		Bundle data = launchStartsRun();
		assertEquals("JogodosparesAcessivel", data.getString("base_dir_name"));
		assertEquals("data.zip", data.getString("data_zip_name"));
		assertArrayEquals(Files.readAllLines(Paths.get("src/main/res/raw/program")).toArray(), data.getStringArray("icode"));
		assertFalse(data.getBoolean("confirm_exit", true));
		assertTrue(data.getBoolean("use_internal_storage"));
		// The second launch finds zip and version current, so data_zip_name is left out, yet the
		// copied zip must still match.
		assertFalse(launchStartsRun().containsKey("data_zip_name"));
	}

	@Test
	public void upgradeReplacesTheOldDataZip() throws Exception {
		dir.mkdir();
		Files.write(new File(dir, "data.zip").toPath(), "old".getBytes());
		// Storing one less than the current code, such as 4 against 5, forces the copy that
		// overwrites "old".
		Files.write(version.toPath(), (versionCode() - 1 + "\n").getBytes());
		assertEquals("data.zip", launchStartsRun().getString("data_zip_name"));
	}

	@Test
	public void storageProblemShowsTheDialogAndItsOkFinishes() throws Exception {
		// A plain file occupying the folder's name makes directory creation fail.
		assertTrue(dir.createNewFile());
		AutoRun activity = Robolectric.buildActivity(AutoRun.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(context.getString(R.string.storage_problem), shadowOf(dialog).getTitle().toString());
		assertEquals(context.getString(R.string.error_create_directory), shadowOf(dialog).getMessage().toString());
		assertEquals(context.getString(R.string.ok), ok.getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		ok.performClick();
		// The click's effect only shows once the main looper runs its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
