package com.dalrodor.mazika.android;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from its launcher with Robolectric as the host. Not run by the test command;
 * the README gives the command. -Dhandoff=FILE names the Vodafone IN hand-off (default
 * stubs/vodafone-in/mazikaDataInfo.json), kept by the Vodafone IN stand-in and given at launch; -Dsteps=FILE
 * a file of steps, one a line (see AppHost.step).
 */
@RunWith(RobolectricTestRunner.class)
public class MazikaStart {

	static {
		AppHost.startBackend();
	}

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost(System.out);
		String handOff = AppHost.readHandOff(System.getProperty("handoff", "stubs/vodafone-in/mazikaDataInfo.json"));
		host.installVodafoneIn(handOff);
		host.launchFromVodafoneIn(handOff);
		host.printScreen();
		String steps = System.getProperty("steps");
		if (steps != null && !steps.isEmpty()) {
			for (String line : Files.readAllLines(Paths.get(steps))) {
				if (line.trim().isEmpty() || line.trim().startsWith("#")) {
					continue;
				}
				System.out.println("> " + line.trim());
				try {
					host.step(line);
				} catch (RuntimeException e) {
					System.out.println("  (step failed: " + e.getMessage() + ")");
				}
				host.printScreen();
			}
		}
	}
}
