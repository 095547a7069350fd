/*
 * Walks each folder argument for .aar and .jar files and passes each one, unless skipped by its
 * name or by an up-to-date marker file, through a single Jetifier processor that writes into a
 * fresh temp folder. The output replaces the original only when the processor reports a modified
 * library and the output file exists. Either way, the temp file and folder are then removed and a
 * marker is written. A later run compares that marker's time with the library's to skip files it
 * has already checked. The number of rewritten libraries is printed at the end.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TransformationResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build-time helper, run by the pom with the java launcher in source-file mode
 * (java -cp <jetifier-processor class path> tools/Jetify.java DIR...).
 * Does what android.enableJetifier=true does under Gradle: every .aar/.jar found under
 * the given folders that still refers to the old support library (android.support.*)
 * is rewritten in place to the androidx names (classes, layouts, manifest).
 * Libraries that already use androidx, or use neither, are left alone.
 */
public class Jetify {
    public static void main(String[] args) throws IOException {
        // Built once and reused for every library in every folder argument.
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(),
                /* reversedMode */ false,
                /* rewritingSupportLib */ false,
                /* useFallbackIfTypeIsMissing */ true,
                /* allowAmbiguousPackages */ false,
                /* stripSignatures */ true,
                /* dataBindingVersion */ null);
        int rewritten = 0;
        for (String dir : args) {
            Path root = Path.of(dir);
            // Missing paths and plain files are skipped without a message, so a wrong argument
            // only shows up as a low total.
            if (!Files.isDirectory(root)) continue;
            List<Path> libs;
            try (Stream<Path> s = Files.walk(root)) {
                // Sorted so that libraries are processed, and their lines printed, in a stable
                // order.
                libs = s.filter(p -> p.toString().endsWith(".aar") || p.toString().endsWith(".jar"))
                        .sorted().collect(Collectors.toList());
            }
            for (Path lib : libs) {
                String name = lib.getFileName().toString();
                if (name.startsWith("androidx.") || name.startsWith("com.google.android.material.")) {
                    // already AndroidX (androidx.core even keeps a few android.support.v4.* AIDL
                    // classes on purpose); Gradle's jetify transform skips these too
                    continue;
                }
                // For example, lib/foo.aar gets lib/foo.aar.jetifier-checked beside it.
                Path marker = lib.resolveSibling(lib.getFileName() + ".jetifier-checked");
                // A library replaced after its marker was written has a newer time and is checked
                // again; >= also accepts a marker with the same time.
                if (Files.exists(marker)
                        && Files.getLastModifiedTime(marker).compareTo(Files.getLastModifiedTime(lib)) >= 0) {
                    continue; // already looked at this exact file
                }
                // A separate temp folder per library keeps output names from colliding.
                Path tmpDir = Files.createTempDirectory("jetify");
                File out = tmpDir.resolve(lib.getFileName().toString()).toFile();
                TransformationResult result = processor.transform2(
                        Collections.singleton(new FileMapping(lib.toFile(), out)),
                        /* copyUnmodifiedLibsAlso */ false,
                        /* skipLibsWithAndroidXReferences */ true);
                if (result.getNumberOfLibsModified() > 0 && out.isFile()) {
                    Files.move(out.toPath(), lib, StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("[jetify] rewrote android.support -> androidx in " + root.relativize(lib));
                    rewritten++;
                }
                // After a move the output is already gone; these deletes clear unused output so
                // the now-empty folder can be removed.
                Files.deleteIfExists(out.toPath());
                Files.deleteIfExists(tmpDir);
                // Written last, so a library whose transform throws gets no marker and is retried
                // on the next run.
                Files.write(marker, new byte[0]);
            }
        }
        // One gives "library"; zero or more than one gives "libraries".
        System.out.println("[jetify] " + rewritten + " librar" + (rewritten == 1 ? "y" : "ies") + " rewritten");
    }
}
