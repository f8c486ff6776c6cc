/*
 * The build's Android resource step (run by exec-maven-plugin as `java build-tools/AndroidResources.java`):
 * puts the classes of the AARs that Maven copied to target/aars onto the class paths, makes the libraries'
 * resources readable for Debian's aapt (API 29), links them with the app's src/main/res, writes the app's R,
 * one R class per library package, and the config Robolectric reads from the test class path.
 *
 * Arguments: project dir, target dir, framework-res.apk.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {
    static Path project, target;

    public static void main(String[] args) throws Exception {
        project = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        String framework = args[2];
        Path unpacked = target.resolve("aars/unpacked");
        Path libRes = target.resolve("aars/res");
        // The rewritten library resources are rebuilt from scratch on every run, so a dropped AAR
        // leaves nothing behind. The unpacked folder is not cleared and is reused.
        deleteTree(libRes);

        List<Path> resDirs = new ArrayList<>();
        // Keyed by library package and sorted, so R classes are written in a stable order. A
        // second AAR with the same package replaces the first one's R.txt.
        Map<String, Path> libraryRTxt = new TreeMap<>();
        for (String scope : new String[] {"main", "test"}) {
            Path dir = target.resolve("aars/" + scope);
            if (!Files.isDirectory(dir)) continue;
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            List<Path> aars;
            try (Stream<Path> s = Files.list(dir)) {
                // Sorted so the copy order is stable: when two jars hold the same entry, the later
                // one overwrites it.
                aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
            }
            for (Path aar : aars) {
                // An AAR that Maven copied to both scopes is handled only as main, since its
                // classes already go to target/classes.
                if (scope.equals("test") && Files.exists(target.resolve("aars/main").resolve(aar.getFileName()))) continue;
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path out = unpacked.resolve(name);
                // An AAR is unpacked only once; an existing folder is reused as it is, even if the
                // AAR has changed since.
                if (!Files.isDirectory(out)) unzip(aar, out);
                copyClasses(out.resolve("classes.jar"), classes);
                Path libs = out.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (Stream<Path> s = Files.list(libs)) {
                        for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList()))
                            copyClasses(jar, classes);
                    }
                }
                // Test AARs add classes only; resources and R classes come from main AARs alone.
                if (!scope.equals("main")) continue;
                Path res = out.resolve("res");
                if (Files.isDirectory(res)) {
                    Path copy = libRes.resolve(name);
                    copyRes(res, copy);
                    resDirs.add(copy);
                }
                // An R class is made only for a library whose manifest names a package and whose
                // R.txt is not empty.
                String pkg = manifestPackage(out.resolve("AndroidManifest.xml"));
                if (pkg != null && Files.exists(out.resolve("R.txt")) && Files.size(out.resolve("R.txt")) > 0)
                    libraryRTxt.put(pkg, out.resolve("R.txt"));
            }
        }

        Path appRes = project.resolve("src/main/res");
        List<Path> all = new ArrayList<>();
        // The app's folder comes first. With several -S folders, aapt lets the leftmost match win,
        // so app resources override library ones, and --auto-add-overlay lets later folders add
        // resources the app lacks.
        if (Files.isDirectory(appRes)) all.add(appRes);
        all.addAll(resDirs);
        Path ids = target.resolve("aars/ids");
        writeIdDeclarations(all, ids.resolve("values/ids.xml"));

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path symbols = target.resolve("aars/symbols");
        Files.createDirectories(symbols);
        Path apk = target.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", framework, "-J", gen.toString(), "-F", apk.toString(),
                "--output-text-symbols", symbols.toString()));
        for (Path d : all) { cmd.add("-S"); cmd.add(d.toString()); }
        // Passed last, so its ids only add names that no earlier folder defines.
        cmd.add("-S"); cmd.add(ids.toString());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's messages to the build log. Any nonzero exit stops the step before
        // the R classes or the config are written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            // An R.txt line reads "int id title 0x7f080042" and is stored under the key "id
            // title". The limit of 4 keeps an int[] value such as "{ 0x7f030001, 0x7f030002 }"
            // whole in the last field.
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], line);
        }
        String appPkg = manifestPackage(project.resolve("src/main/AndroidManifest.xml"));
        for (Map.Entry<String, Path> e : libraryRTxt.entrySet()) {
            // aapt has already written the app package's R into gen, so a library sharing that
            // package would duplicate the class.
            if (e.getKey().equals(appPkg)) continue;
            writeLibraryR(e.getKey(), e.getValue(), values, gen);
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + appPkg + "\n");
    }

    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Each entry name is resolved against out and normalized; a name such as "../x"
                // that lands outside out is skipped.
                Path f = out.resolve(e.getName()).normalize();
                if (!f.startsWith(out)) continue;
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyClasses(Path jar, Path classes) throws IOException {
        if (!Files.exists(jar)) return;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // From META-INF, only Kotlin module files and ServiceLoader registrations are
                // kept; manifests, signatures and everything else there are skipped.
                if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module") && !n.startsWith("META-INF/services/"))
                    continue;
                Path f = classes.resolve(n).normalize();
                if (!f.startsWith(classes)) continue;
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package="..." in the raw text, with no XML parsing;
        // package="com.example.lib" gives "com.example.lib". A missing file or no match gives
        // null.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /**
     * Reads the API level of a folder's -vN qualifier, which must end the name or come before
     * another qualifier. "values-v31" gives 31, and "drawable-night-v29" gives 29.
     */
    static final Pattern VERSION = Pattern.compile("-v(\\d+)(?=$|-)");

    /** Copies a library's res folder, rewritten where aapt 1 (API 29) can't read it. */
    static void copyRes(Path res, Path copy) throws IOException {
        List<Path> folders;
        try (Stream<Path> s = Files.list(res)) { folders = s.filter(Files::isDirectory).collect(Collectors.toList()); }
        for (Path folder : folders) {
            String name = folder.getFileName().toString();
            Matcher v = VERSION.matcher(name);
            // Folders for APIs above 29, such as values-v31, are left out, while unqualified and
            // older folders are copied. Loose files directly in res are ignored.
            if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
            Path dest = copy.resolve(name);
            Files.createDirectories(dest);
            List<Path> files;
            try (Stream<Path> s = Files.list(folder)) { files = s.collect(Collectors.toList()); }
            for (Path f : files) {
                if (name.startsWith("values") && f.toString().endsWith(".xml")) {
                    Files.writeString(dest.resolve(f.getFileName()), rewriteValues(Files.readString(f)));
                } else {
                    Files.copy(f, dest.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static String rewriteValues(String xml) {
        // Both forms of an id element become an item: <id name="x"/> and <id name="x"></id> each
        // give <item type="id" name="x"/>. An id with content is left as it is.
        xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // Attr tags naming an android: attribute lose their format attribute, so <attr
        // name="android:textColor" format="color"/> becomes <attr name="android:textColor"/>.
        Matcher f = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>").matcher(xml);
        StringBuilder attrs = new StringBuilder();
        while (f.find()) f.appendReplacement(attrs, Matcher.quoteReplacement(f.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
        xml = f.appendTail(attrs).toString();
        // A dimen whose text ends in % becomes a fraction item: <dimen name="w">50%</dimen> gives
        // <item name="w" type="dimen" format="fraction">50%</item>.
        xml = xml.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>",
                "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        Matcher m = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String block = m.group();
            Set<String> seen = new HashSet<>();
            // Within one styleable, only the first self-closing attr of each name is kept, and
            // later repeats are replaced by nothing. An attr with children, such as enum values,
            // does not match and is never removed.
            Matcher a = Pattern.compile("<attr\\s+name=\"([^\"]+)\"[^>]*/>").matcher(block);
            StringBuilder b = new StringBuilder();
            while (a.find()) a.appendReplacement(b, Matcher.quoteReplacement(seen.add(a.group(1)) ? a.group() : ""));
            a.appendTail(b);
            // quoteReplacement keeps any $ or \ in the XML from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(b.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Declares every id that an XML file names as @id/x, so that its use may come before its @+id/x. */
    static void writeIdDeclarations(List<Path> resDirs, Path out) throws IOException {
        Set<String> ids = new TreeSet<>();
        // Matches @id/name unless the @ follows ':', '+' or a word character;
        // layout_below="@id/title" adds "title". Every XML file is scanned, values files included.
        Pattern ref = Pattern.compile("(?<![:+\\w])@id/([A-Za-z0-9_.]+)");
        for (Path dir : resDirs) {
            try (Stream<Path> s = Files.walk(dir)) {
                for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher m = ref.matcher(Files.readString(f, StandardCharsets.UTF_8));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        Files.createDirectories(out.getParent());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        // Written even when no ids were found, as an empty resources element, because main always
        // passes this folder to aapt.
        Files.writeString(out, sb.append("</resources>\n").toString());
    }

    /** A library's R: its own R.txt names with the values the app's link gave them. */
    static void writeLibraryR(String pkg, Path rTxt, Map<String, String> values, Path gen) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String app = values.get(f[1] + " " + f[2]);
            if (app == null) continue;
            String[] a = app.split(" ", 4);
            // A library line "int id title 0x7f0b0001" with the app line "int id title 0x7f080042"
            // gives "int title = 0x7f080042" in class id. An int[] value becomes an array
            // initializer. Library lines with no app entry were skipped above.
            String decl = a[0].equals("int[]") ? "int[] " + a[2] + " = " + a[3] : "int " + a[2] + " = " + a[3];
            types.computeIfAbsent(a[1], k -> new StringBuilder())
                    .append("    public static ").append(decl).append(";\n");
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        sb.append("}\n");
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, sb.toString());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts every entry before its parent folder, so each folder is
            // already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
