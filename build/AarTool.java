/*
 * Turns Android library archives into what a plain JVM build needs: classes, linked resources, a
 * merged manifest and generated R sources. main reads the archive lists and compares a stamp of
 * its inputs with the last one. It then unpacks each archive through unpack and unzipInto, patches
 * resource XML, merges manifests with mergeManifests, runs aapt as a child process and derives the
 * other packages' R classes from aapt's R.txt. Lib objects carry each archive's paths and manifest
 * text between these steps. The stamp is written last, so a run that throws is redone in full next
 * time.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by the pom (exec-maven-plugin) in generate-sources: the Android Gradle plugin's work
 * that Maven does not do.
 * 1. Unpacks every AAR dependency: classes.jar and libs/*.jar into target/classes (test-only AARs into
 *    target/test-classes), res/, assets/, AndroidManifest.xml and R.txt into target/aar/NAME.
 * 2. Rewrites the few aapt2-only resource forms that aapt v1 rejects (same meaning).
 * 3. Merges the AAR manifests into src/main/AndroidManifest.xml.
 * 4. Links all resources with Debian's aapt against framework-res.apk into target/aar/resources.ap_
 *    and writes com.alvefen.news.R, net.sydalor.sdk.R and each library's R from its own R.txt.
 * 5. Writes com/android/tools/test_config.properties for Robolectric.
 * Args: project dir, build dir. Skips itself when its inputs are unchanged.
 */
public class AarTool {
    /**
     * aapt's R.java is read from this package's directory, so the merged manifest's package must
     * match it; it also replaces ${applicationId} in the merged manifest.
     */
    static final String APP_PACKAGE = "com.alvefen.news";
    /**
     * Each of these packages gets the app's R.java with only its package line changed, so both
     * share one set of ids.
     */
    static final String[] EXTRA_R_PACKAGES = {"net.sydalor.sdk"};
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the project dir and args[1] the build dir; relative paths resolve against the
        // working directory.
        Path project = Paths.get(args[0]).toAbsolutePath(), target = Paths.get(args[1]).toAbsolutePath();
        Path work = target.resolve("aar");
        // Each list file holds archive paths joined by the platform path separator; a missing file
        // gives an empty list.
        List<Path> main = readList(work.resolve("main.txt"));
        List<Path> test = readList(work.resolve("test.txt"));
        // An archive on both lists is unpacked once, into the main classes dir.
        test.removeAll(main);
        Path appRes = project.resolve("src/main/res"), appAssets = project.resolve("src/main/assets");
        Path appManifest = project.resolve("src/main/AndroidManifest.xml");

        // The stamp changes when a list changes, when the newest mtime or the file count under res
        // or assets changes, or when the manifest or this tool is touched; adding an older file
        // still changes the count.
        String stamp = main + "|" + test + "|" + newest(appRes) + "|" + newest(appAssets) + "|"
                + Files.getLastModifiedTime(appManifest) + "|" + Files.getLastModifiedTime(project.resolve("build/AarTool.java"));
        Path stampFile = work.resolve("stamp");
        Path testConfig = target.resolve("test-classes/com/android/tools/test_config.properties");
        // Matching stamps are not enough: the test config and a compiled R class must also exist,
        // so a cleaned target is rebuilt.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp) && Files.exists(testConfig)
                && Files.exists(target.resolve("classes/androidx/core/R.class"))) {
            System.out.println("AarTool: resources up to date");
            return;
        }
        if (!Files.isExecutable(Paths.get("/usr/bin/aapt")) || !Files.exists(Paths.get(FRAMEWORK))) {
            throw new IllegalStateException("aapt or android-framework-res is missing: "
                    + "apt-get install -y aapt android-framework-res (see README)");
        }
        // Clearing the unpack area drops files an archive no longer has; the classes dirs are not
        // cleared.
        deleteTree(work.resolve("libs"));
        List<Lib> libs = new ArrayList<>();
        for (Path aar : main) libs.add(unpack(aar, work, target.resolve("classes")));
        for (Path aar : test) libs.add(unpack(aar, work, target.resolve("test-classes")));

        // aapt v1 does not know these aapt2 forms; the rewrites keep the meaning.
        Set<String> ids = new TreeSet<>();
        // The app's res comes first, then each library's in unpack order; this is also the -S
        // order given to aapt.
        List<Path> resDirs = new ArrayList<>();
        if (Files.isDirectory(appRes)) resDirs.add(appRes);
        for (Lib lib : libs) if (Files.isDirectory(lib.res)) resDirs.add(lib.res);
        // Collects the names of ids declared inline with @+id, from app and library XML alike.
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (Path dir : resDirs) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Paths are collected before any write, so no file is rewritten while the walk is
                // still open.
                for (Path f : files.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String s = Files.readString(f), o = s;
                    Matcher m = plusId.matcher(s);
                    while (m.find()) ids.add(m.group(1));
                    // App files only contribute ids; only library copies are rewritten.
                    if (dir == appRes) continue;
                    // For example, <id name="x"/> becomes <item type="id" name="x"/>.
                    s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    // Drops format from attr elements named android:..., whether format comes
                    // before or after the name, e.g. <attr format="boolean" name="android:foo"
                    // becomes <attr name="android:foo".
                    s = s.replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1")
                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                    // Unchanged files are not rewritten, which keeps their mtimes.
                    if (!s.equals(o)) Files.writeString(f, s);
                }
            }
        }
        // Every collected id is declared once in a generated values file, and its parent dir is
        // passed to aapt as the last resource dir; the TreeSet keeps the names sorted and unique.
        Path gen = work.resolve("ids/values");
        Files.createDirectories(gen);
        StringBuilder idXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) idXml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(gen.resolve("ids.xml"), idXml.append("</resources>\n").toString());

        Path merged = work.resolve("AndroidManifest.xml");
        Files.writeString(merged, mergeManifests(Files.readString(appManifest), libs));

        Path rDir = target.resolve("generated-sources/r");
        // Clearing the R output removes R.java files of packages that are no longer built.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // -m creates package directories under -J, --auto-add-overlay lets later -S dirs add new
        // resources, -F writes the resource package and --output-text-symbols writes R.txt into
        // the work dir.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", merged.toString(), "-I", FRAMEWORK, "-J", rDir.toString(),
                "-F", work.resolve("resources.ap_").toString(), "--output-text-symbols", work.toString()));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        cmd.add("-S"); cmd.add(work.resolve("ids").toString());
        if (Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
        for (Lib lib : libs) if (Files.isDirectory(lib.assets)) { cmd.add("-A"); cmd.add(lib.assets.toString()); }
        // inheritIO sends aapt's output to the build log; a non-zero exit stops the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Final ids, from aapt's R.txt, for every other package that reads an R.
        Map<String, String> values = new HashMap<>();
        // A line such as "int id foo 0x7f0a0001" maps "id/foo" to "0x7f0a0001"; the limit of 4
        // keeps a styleable array's "{ ... }" whole as the value.
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) values.put(parts[1] + "/" + parts[2], parts[3]);
        }
        Path appR = rDir.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        String appRText = Files.readString(appR);
        for (String pkg : EXTRA_R_PACKAGES) {
            Path out = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            // Only the package declaration is replaced; the body keeps the app's final values.
            Files.writeString(out, appRText.replace("package " + APP_PACKAGE + ";", "package " + pkg + ";"));
        }
        // add returns false for a package already written, so the app package, the extra packages
        // and any later library with the same package are skipped.
        Set<String> done = new HashSet<>(List.of(APP_PACKAGE));
        done.addAll(List.of(EXTRA_R_PACKAGES));
        for (Lib lib : libs) {
            // Archives without a manifest package or an R.txt get no R.
            if (lib.pkg == null || !done.add(lib.pkg) || !Files.exists(lib.rTxt)) continue;
            // TreeMap sorts the inner classes by type name.
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(lib.rTxt)) {
                String[] parts = line.split(" ", 4);
                if (parts.length < 3) continue;
                // Values come from the final linked table, not the library's own R.txt, so library
                // code sees the app's ids; names absent from the table are dropped.
                String value = values.get(parts[1] + "/" + parts[2]);
                if (value == null) continue;
                StringBuilder b = types.computeIfAbsent(parts[1], k -> new StringBuilder());
                // For example, "int id foo" becomes "public static final int foo = 0x7f0a0001;"
                // inside class id.
                b.append("    public static final ").append(parts[0]).append(' ').append(parts[2]).append(" = ")
                        .append(value).append(";\n");
            }
            StringBuilder r = new StringBuilder("package " + lib.pkg + ";\n\npublic final class R {\n");
            types.forEach((type, body) -> r.append("  public static final class ").append(type).append(" {\n")
                    .append(body).append("  }\n"));
            Path out = rDir.resolve(lib.pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, r.append("}\n").toString());
        }

        Files.createDirectories(testConfig.getParent());
        // Points Robolectric at the merged manifest and resource package built above.
        Files.writeString(testConfig, "android_merged_manifest=" + merged + "\nandroid_resource_apk="
                + work.resolve("resources.ap_") + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
        // Written only after every step succeeded.
        Files.writeString(stampFile, stamp);
        System.out.println("AarTool: linked " + libs.size() + " AARs");
    }

    /**
     * Paths lie under work/libs/NAME and may not exist; pkg and manifest stay null when the
     * archive has no manifest.
     */
    static class Lib {
        Path res, assets, rTxt;
        String pkg, manifest;
    }

    static Lib unpack(Path aar, Path work, Path classes) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = work.resolve("libs").resolve(name);
        Files.createDirectories(dir);
        Lib lib = new Lib();
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Jar contents go straight into the classes dir; a later jar overwrites files of
                // the same name.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unzipInto(in, classes); }
                } else if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("AndroidManifest.xml")
                        || n.equals("R.txt")) {
                    Path out = dir.resolve(n).normalize();
                    // Entries whose normalized path leaves the library dir, such as ones
                    // containing "..", are skipped.
                    if (!out.startsWith(dir)) continue;
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        // Set even when absent; callers check isDirectory or exists before use.
        lib.res = dir.resolve("res");
        lib.assets = dir.resolve("assets");
        lib.rTxt = dir.resolve("R.txt");
        Path manifest = dir.resolve("AndroidManifest.xml");
        if (Files.exists(manifest)) {
            lib.manifest = Files.readString(manifest);
            // Takes the first package attribute in the manifest text.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(lib.manifest);
            if (m.find()) lib.pkg = m.group(1);
        }
        return lib;
    }

    static void unzipInto(InputStream jar, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // && binds tighter than ||, so directories are skipped, and so is META-INF content
            // unless it is under META-INF/services/ or ends in .kotlin_module.
            if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")
                    && !n.endsWith(".kotlin_module")) continue;
            Path out = classes.resolve(n).normalize();
            if (!out.startsWith(classes)) continue;
            Files.createDirectories(out.getParent());
            // Copies only the current entry's bytes; the caller closes the underlying stream.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Adds each library's permissions and application components to the app's manifest. */
    static String mergeManifests(String app, List<Lib> libs) {
        StringBuilder permissions = new StringBuilder(), components = new StringBuilder();
        Set<String> seen = new HashSet<>();
        // Matches only self-closing uses-permission elements.
        Pattern permission = Pattern.compile("<uses-permission[^>]*/>", Pattern.DOTALL);
        // Group 2 is the application body, null for a self-closing application; the greedy .* runs
        // to the last closing tag.
        Pattern application = Pattern.compile("<application[^>]*?(/>|>(.*)</application>)", Pattern.DOTALL);
        for (Lib lib : libs) {
            if (lib.manifest == null) continue;
            // Comments are stripped so commented-out elements are not merged.
            String m = lib.manifest.replaceAll("<!--.*?-->", "");
            Matcher pm = permission.matcher(m);
            while (pm.find()) if (seen.add(pm.group()) && !app.contains(pm.group())) permissions.append("    ").append(pm.group()).append('\n');
            Matcher am = application.matcher(m);
            if (am.find() && am.group(2) != null) components.append(am.group(2)).append('\n');
        }
        // Library permissions go just before the app's first <application, indented to match.
        String merged = app.replaceFirst("(<application)", Matcher.quoteReplacement(permissions.toString()) + "    $1");
        // Components declared by several libraries (Firebase's ComponentDiscoveryService) become one,
        // with the children of all, as Android keeps only the first of a name.
        Pattern component = Pattern.compile("<(service|provider|receiver|activity)\\b[^>]*?android:name=\"([^\"]+)\"[^>]*?(?:/>|>(.*?)</\\1>)", Pattern.DOTALL);
        Map<String, StringBuilder> extra = new LinkedHashMap<>();
        StringBuilder kept = new StringBuilder();
        Matcher cm = component.matcher(components);
        int last = 0;
        while (cm.find()) {
            // Text between matched components is kept as it is.
            kept.append(components, last, cm.start());
            last = cm.end();
            String name = cm.group(2);
            // A later element with the same name is dropped and its children are saved for the
            // first one.
            if (extra.containsKey(name)) {
                if (cm.group(3) != null) extra.get(name).append(cm.group(3));
                continue;
            }
            extra.put(name, new StringBuilder());
            String whole = cm.group();
            int close = whole.lastIndexOf("</" + cm.group(1) + ">");
            // For example, <service android:name="S">A</service> becomes <service
            // android:name="S">A@@S@@</service>; a later S with children B turns the marker into
            // B.
            kept.append(close < 0 ? whole : whole.substring(0, close) + "@@" + name + "@@" + whole.substring(close));
        }
        kept.append(components.substring(last));
        String joined = kept.toString();
        for (Map.Entry<String, StringBuilder> e : extra.entrySet()) {
            // An empty builder simply removes the marker.
            joined = joined.replace("@@" + e.getKey() + "@@", e.getValue());
        }
        components = new StringBuilder(joined);
        // The library components go in before the app's first </application>.
        merged = merged.replaceFirst("</application>", Matcher.quoteReplacement(components.toString()) + "</application>");
        merged = merged.replace("${applicationId}", APP_PACKAGE);
        // Removes tools: attributes such as tools:replace="...", with their leading whitespace.
        merged = merged.replaceAll("\\s+tools:[A-Za-z]+=\"[^\"]*\"", "");
        return merged;
    }

    static List<Path> readList(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        // Trimming first drops a trailing newline, and blank parts are ignored.
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) if (!s.isBlank()) out.add(Paths.get(s));
        return out;
    }

    static String newest(Path dir) throws IOException {
        // Gives "MTIME:COUNT", e.g. the largest mtime in millis and 42 entries; "-" when the dir
        // is missing.
        if (!Files.isDirectory(dir)) return "-";
        try (Stream<Path> files = Files.walk(dir)) {
            return files.map(f -> f.toFile().lastModified()).max(Long::compare).orElse(0L) + ":"
                    + Files.walk(dir).count();
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order puts each path after its children, so files are deleted before their
            // directories.
            for (Path f : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
