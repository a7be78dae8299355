package com.dorteno.phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.dorteno.phone.utils.MyOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric: the stub server behind the JVM's proxy, the flag that lets
 * MainActivity embed its tabs on SDK 35, and a fresh database helper for each test.
 */
public final class Host {

	public static void start() throws Exception {
		if (System.getProperty("http.proxyPort") == null) {
			Process server = new ProcessBuilder("python3", "stubs/server.py")
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
		}
		final FeatureFlags flags = new FeatureFlagsImpl();
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(
				FeatureFlags.class.getClassLoader(), new Class<?>[] {FeatureFlags.class},
				(proxy, method, args) -> method.getName().equals("sandboxActivitySdkBasedContext")
						? false : method.invoke(flags, args)));
		ReflectionHelpers.setStaticField(MyOpenHelper.class, "helper", null);
	}

	/**
	 * Runs the main looper until done holds, while background work runs on its own threads.
	 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
