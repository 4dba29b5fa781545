package com.zendenia.geolocatetracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

import standin.CloudServer;

/**
 * The app's start in its host here (see README): the cloud stand-in up with the sample tenant,
 * the launcher activity started from the manifest's MAIN/LAUNCHER intent as Android would, and
 * its screen written to target/start-sign-in.png. With -Demployee=ID it signs in as that employee
 * on this new device, which the licence check refuses as the tenant has no free licence, and
 * writes that refusal to target/start-licence.png. Surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		CloudServer cloud = AppHost.startCloud();
		try {
			Application app = AppHost.prepareDevice();
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			ResolveInfo launcherActivity = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
			launcher.setClassName(app, launcherActivity.activityInfo.name);
			Activity signIn = Robolectric.buildActivity(Class.forName(launcherActivity.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
			writeScreen(signIn.getWindow(), "target/start-sign-in.png");

			String employee = System.getProperty("employee");
			if (employee != null) {
				((EditText) signIn.findViewById(R.id.empId)).setText(employee);
				signIn.findViewById(R.id.btn_login).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				AppHost.saveConnection(AppHost.URL, AppHost.KEY);
				AppHost.waitFor(AppHost::licenceExceeded);
				writeScreen(ShadowAlertDialog.getLatestAlertDialog().getWindow(), "target/start-licence.png");
			}
		} finally {
			cloud.stop();
		}
	}

	private static void writeScreen(Window window, String file) throws Exception {
		View screen = window.getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + file);
	}
}
