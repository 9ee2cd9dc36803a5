import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run by Maven in generate-sources (JDK only). Maven resolves the Android libraries
 * as AARs but puts none on a class path, so this unpacks each AAR listed in the two class path
 * files, copies its classes into target/classes (test-only AARs into target/test-classes), links
 * the app's resources with every library's through aapt, which also writes the R sources, and
 * tells Robolectric where the manifest and the linked resources are.
 *
 * Arguments: runtime AAR list, test AAR list (each ':'-joined, as dependency:build-classpath
 * writes them), the android.jar (or framework-res.apk) to link against.
 */
public class AarSetup {
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path target = Path.of("target");
        List<String> runtime = readList(Path.of(args[0]));
        List<String> test = readList(Path.of(args[1]));
        test.removeAll(runtime);

        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", args[2], "-S", "src/main/res"));
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : runtime) {
            Path dir = unpack(Path.of(aar), target.resolve("aars"));
            copyClasses(dir, target.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res"))) {
                aapt.add("-S");
                aapt.add(dir.resolve("res").toString());
                Matcher matcher = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (matcher.find()) packages.add(matcher.group(1));
            }
        }
        for (String aar : test) {
            copyClasses(unpack(Path.of(aar), target.resolve("aars")), target.resolve("test-classes"));
        }

        Path rSources = target.resolve("generated-sources/r");
        Files.createDirectories(rSources);
        Path resourceApk = target.resolve("app.ap_").toAbsolutePath();
        aapt.addAll(List.of("--extra-packages", String.join(":", packages), "-J", rSources.toString(),
                "-F", resourceApk.toString()));
        int exit = new ProcessBuilder(aapt).inheritIO().start().waitFor();
        if (exit != 0) throw new IllegalStateException("aapt failed with exit code " + exit);

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Path.of("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + resourceApk
                + "\nandroid_custom_package=net.jalvilio.incometaxcalculator\n");
    }

    private static List<String> readList(Path file) throws IOException {
        List<String> entries = new ArrayList<>();
        for (String entry : Files.readString(file).trim().split(":")) {
            if (entry.endsWith(".aar")) entries.add(entry);
        }
        return entries;
    }

    private static Path unpack(Path aar, Path into) throws IOException {
        Path dir = into.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
        extract(Files.newInputStream(aar), dir);
        return dir;
    }

    /** Copies the contents of classes.jar and of each jar under libs/ into the class folder. */
    private static void copyClasses(Path aarDir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>(List.of(aarDir.resolve("classes.jar")));
        if (Files.isDirectory(aarDir.resolve("libs"))) {
            try (var libs = Files.list(aarDir.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            if (Files.exists(jar)) extract(Files.newInputStream(jar), classes);
        }
    }

    private static void extract(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in, StandardCharsets.UTF_8)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.isDirectory()) continue;
                Path out = dir.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
