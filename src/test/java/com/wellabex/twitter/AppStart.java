package com.wellabex.twitter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host, Android under Robolectric, against the Twitter API
 * stand-in, prints what the screen shows and writes it to target/screen.png. With -Duser and
 * -Dpassword it signs in on Entry first and shows the home timeline.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost host = AppHost.launch();
		if (System.getProperty("user") != null) {
			host.signIn(System.getProperty("user"), System.getProperty("password"));
			// The wait's result is ignored, so after 15 seconds the screen is printed as it
			// stands.
			host.settle(() -> AppHost.textOf(host.top().getWindow().getDecorView()).contains("@"));
		}
		View screen = host.top().getWindow().getDecorView();
		System.out.println("=== " + host.top().getClass().getSimpleName() + " shows:\n" + AppHost.textOf(screen));
		// Each side is at least 1 pixel because Bitmap.createBitmap rejects a width or height of
		// zero, which a view that was never laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("=== screenshot: target/screen.png");
		host.stop();
	}
}
