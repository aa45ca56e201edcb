package pse.pt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Lays out a Packet Tracer home whose bin/PacketTracer5 runs the stand-in from target/classes and
 * target/stubs-classes, for tests that run before the jars exist.
 */
public class StandInHome {

	public static File create(File dir) throws IOException {
		File bin = new File(dir, "bin");
		bin.mkdirs();
		File executable = new File(bin, "PacketTracer5");
		String java = new File(System.getProperty("java.home"), "bin/java").getAbsolutePath();
		String classPath = new File("target/classes").getAbsolutePath() + File.pathSeparator
			+ new File("target/stubs-classes").getAbsolutePath();
		Files.writeString(executable.toPath(),
			"#!/bin/sh\nexec '" + java + "' -cp '" + classPath + "' stubs.PacketTracerStandIn \"$@\"\n");
		executable.setExecutable(true);
		return dir;
	}
}
