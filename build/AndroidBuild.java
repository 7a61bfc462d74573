// The part of the Android build that Maven lacks, run by exec-maven-plugin before compiling:
// unpacks the AARs (classes onto the class paths, resources fixed for aapt v1), runs Debian's
// aapt for R and the resource APK, copies R into each library package that reads its own R,
// generates the view binding classes from the layouts, and writes Robolectric's test config.
// Usage: java build/AndroidBuild.java <project dir> <framework-res.apk>

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * Runs its steps from main in a fixed order. AARs are unpacked first, then every @+id name is
 * collected into a generated ids.xml, and then aapt runs over all resource dirs. After that R.java
 * is copied into each library package, binding classes are written from the app's layouts, and
 * Robolectric's test config is written last. Each later step reads what an earlier one wrote.
 */
public class AndroidBuild {
    /**
     * The app's package. R.java is looked up under this path in the aapt output, and the bindings
     * are generated into its databinding subpackage.
     */
    static final String PACKAGE = "com.dornero.serviceportal";
    /**
     * collect reads android:id by namespace, which needs the namespace-aware parser built in
     * writeBindings.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Expects exactly the project dir and the framework resource APK as arguments; a missing
     * argument throws ArrayIndexOutOfBoundsException before anything is written.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path gen = target.resolve("generated-sources/android");
        Path resOut = target.resolve("aar-res");
        Path appRes = base.resolve("src/main/res");

        List<Path> resDirs = new ArrayList<>();
        resDirs.add(appRes);
        // A sorted set, so two AARs with the same package yield one R copy and the copies are
        // written in a stable order.
        Set<String> libraryPackages = new TreeSet<>();
        for (Path aar : list(target.resolve("aars"), ".aar")) {
            String pkg = unpack(aar, classes, resOut, resDirs);
            if (pkg != null) libraryPackages.add(pkg);
        }
        // Test AARs add their classes to test-classes and their res dirs to the aapt input, but
        // their packages get no R copy.
        for (Path aar : list(target.resolve("test-aars"), ".aar")) unpack(aar, testClasses, resOut, resDirs);

        // aapt v1 needs every @+id that any layout names declared before its first use.
        Set<String> ids = new TreeSet<>();
        // Walks the app res and every unpacked AAR res. The sorted set removes duplicates, so an
        // id such as btnLogin declared in two layouts becomes one item.
        for (Path dir : resDirs) {
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path f : files.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher m = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)").matcher(Files.readString(f));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        // A res dir of its own under aar-res. Its parent res folder is what gets passed to aapt,
        // which expects a directory holding values and other type folders.
        Path idsRes = resOut.resolve("_ids/res/values");
        Files.createDirectories(idsRes);
        StringBuilder idsXml = new StringBuilder("<resources>\n");
        for (String id : ids) idsXml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(idsRes.resolve("ids.xml"), idsXml.append("</resources>\n"));
        // Added after the scan, so the generated ids.xml is never scanned itself.
        resDirs.add(idsRes.getParent());

        Files.createDirectories(gen);
        Path rtxt = target.resolve("rtxt");
        Files.createDirectories(rtxt);
        // -m creates the package folders under -J for R.java, -f overwrites earlier output,
        // --output-text-symbols writes R.txt into rtxt, and -F writes the resource APK that
        // Robolectric loads.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-J", gen.toString(), "--output-text-symbols", rtxt.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // One -S per resource dir, in resDirs order: app, main AARs, test AARs, then the ids dir.
        for (Path dir : resDirs) { cmd.add("-S"); cmd.add(dir.toString()); }
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit throws, so no R copies, bindings or test config are written over a failed
        // resource build.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Library code reads its own R class: give each library package the app's final values.
        Path appR = gen.resolve(PACKAGE.replace('.', '/')).resolve("R.java");
        // aapt places R.java by the manifest's package. If that package differs from PACKAGE, this
        // read throws NoSuchFileException.
        String r = Files.readString(appR);
        for (String pkg : libraryPackages) {
            // The app's own package already has its R; copying onto it would overwrite aapt's file
            // with itself.
            if (pkg.equals(PACKAGE)) continue;
            Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            // Only the package line changes, so a library package gets a class with the same ids
            // as the app. Pattern.quote makes the dots in PACKAGE match literally.
            Files.writeString(out, r.replaceFirst("package " + Pattern.quote(PACKAGE) + ";", "package " + pkg + ";"));
        }

        // Only the app's own layouts get binding classes; AAR layouts are left alone.
        writeBindings(appRes.resolve("layout"), gen.resolve(PACKAGE.replace('.', '/')).resolve("databinding"));

        // Robolectric reads this file from the test class path to find the manifest, the resource
        // APK and the package that owns R.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + PACKAGE + "\n");
    }

    /** Unpacks one AAR; returns its package when it has resources of its own, else null. */
    static String unpack(Path aar, Path classes, Path resOut, List<Path> resDirs) throws IOException {
        // Each AAR's resources go under its file name without .aar, so AARs never share a res dir.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        String pkg = null;
        // An AAR is reported only when its R.txt has content. An AAR without resources ships a
        // blank R.txt and so gets no R copy.
        boolean hasR = false;
        Path res = resOut.resolve(name).resolve("res");
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            // pkg and hasR are set by separate entries, so the zip's entry order does not matter.
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // All jars go into the same class dir, so a class file met later overwrites one of
                // the same name.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    extractJar(zip.getInputStream(e), classes);
                } else if (n.equals("AndroidManifest.xml")) {
                    // Takes the first package attribute from the manifest text with a regex,
                    // without parsing the XML.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, e));
                    if (m.find()) pkg = m.group(1);
                } else if (n.equals("R.txt")) {
                    hasR = !read(zip, e).isBlank();
                } else if (n.startsWith("res/")) {
                    // Drops the "res/" prefix, so res/layout/a.xml lands at
                    // <name>/res/layout/a.xml.
                    Path out = res.resolve(n.substring(4));
                    Files.createDirectories(out.getParent());
                    // startsWith also matches qualified folders such as values-v21, so those are
                    // rewritten too.
                    if (n.startsWith("res/values") && n.endsWith(".xml")) {
                        // AAPT2-era syntax that aapt v1 rejects.
                        String xml = read(zip, e)
                                .replaceAll("<id name=", "<item type=\"id\" name=")
                                .replaceAll("(<attr name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1")
                                .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                        Files.writeString(out, xml);
                    } else {
                        try (InputStream in = zip.getInputStream(e)) {
                            // Other resources are copied byte for byte, and REPLACE_EXISTING lets
                            // a rerun overwrite the earlier unpack.
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
        // The res dir is added only when the AAR held at least one res file.
        if (Files.isDirectory(res)) resDirs.add(res);
        // Null when R.txt is blank or missing, and also when the manifest had no package
        // attribute.
        return hasR ? pkg : null;
    }

    static String read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) {
            // Decodes the whole entry as UTF-8 text.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void extractJar(InputStream jar, Path classes) throws IOException {
        // Reads the nested jar straight from the AAR's entry stream, with no temporary file.
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String n = e.getName();
            // Every jar carries a MANIFEST.MF, so it is skipped rather than overwritten by each
            // jar in turn.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF")) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            // readAllBytes stops at the end of the current entry, not the end of the jar.
            byte[] bytes = in.readAllBytes();
            // Several jars can register providers in the same service file, so their lists are
            // merged. For example, an existing "a.B" plus a new "c.D" gives "a.B\nc.D"; text
            // already present is not appended again.
            if (n.startsWith("META-INF/services/") && Files.exists(out)) {
                String old = Files.readString(out);
                if (!old.contains(new String(bytes, StandardCharsets.UTF_8).trim())) {
                    Files.writeString(out, old + "\n" + new String(bytes, StandardCharsets.UTF_8));
                }
            } else {
                Files.write(out, bytes);
            }
        }
    }

    /** One binding class per layout, with a field per view id, as the Android build makes them. */
    static void writeBindings(Path layouts, Path out) throws Exception {
        Files.createDirectories(out);
        for (Path layout : list(layouts, ".xml")) {
            // For example, activity_location becomes ActivityLocationBinding through camel with
            // its first letter raised.
            String layoutName = layout.getFileName().toString().replace(".xml", "");
            String cls = camel(layoutName, true) + "Binding";
            Element root = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                    .parse(layout.toFile()).getDocumentElement();
            // Keeps document order for fields and constructor lines. A repeated id keeps its first
            // position but takes the class of its last tag.
            Map<String, String> views = new LinkedHashMap<>();
            collect(root, views);
            String rootType = viewClass(root.getTagName());
            StringBuilder s = new StringBuilder("// Generated from res/layout/" + layoutName + ".xml by build/AndroidBuild.java.\n")
                    .append("package ").append(PACKAGE).append(".databinding;\n\n")
                    .append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n")
                    .append("import ").append(PACKAGE).append(".R;\n\n")
                    .append("public final class ").append(cls).append(" implements androidx.viewbinding.ViewBinding {\n")
                    .append("  private final ").append(rootType).append(" rootView;\n");
            for (Map.Entry<String, String> v : views.entrySet()) {
                // Field names are the camel-cased ids: tv_lat_lng gives tvLatLng, and btnSave
                // stays btnSave.
                s.append("  public final ").append(v.getValue()).append(" ").append(camel(v.getKey(), false)).append(";\n");
            }
            s.append("\n  private ").append(cls).append("(View root) {\n")
                    .append("    this.rootView = (").append(rootType).append(") root;\n");
            for (String id : views.keySet()) {
                s.append("    this.").append(camel(id, false)).append(" = root.findViewById(R.id.").append(id).append(");\n");
            }
            // The layout is always inflated with attachToParent false and added by hand, so
            // getRoot returns the layout's root and not the parent.
            s.append("  }\n\n  @Override\n  public ").append(rootType).append(" getRoot() { return rootView; }\n\n")
                    .append("  public static ").append(cls).append(" inflate(LayoutInflater inflater) {\n")
                    .append("    return inflate(inflater, null, false);\n  }\n\n")
                    .append("  public static ").append(cls).append(" inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n")
                    .append("    View root = inflater.inflate(R.layout.").append(layoutName).append(", parent, false);\n")
                    .append("    if (attachToParent) parent.addView(root);\n")
                    .append("    return bind(root);\n  }\n\n")
                    .append("  public static ").append(cls).append(" bind(View root) { return new ").append(cls).append("(root); }\n}\n");
            Files.writeString(out.resolve(cls + ".java"), s.toString());
        }
    }

    static List<Path> list(Path dir, String suffix) throws IOException {
        // A missing directory yields an empty list. Sorting keeps the order of AARs and layouts
        // stable between runs.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    static void collect(Element e, Map<String, String> views) {
        // DOM returns an empty string for an absent attribute, which neither prefix matches.
        String id = e.getAttributeNS(ANDROID_NS, "id");
        if (id.startsWith("@+id/") || id.startsWith("@id/")) {
            // Both @+id/x and @id/x give the key x; ids in other forms, such as @android:id, get
            // no field.
            views.put(id.substring(id.indexOf('/') + 1), viewClass(e.getTagName()));
        }
        // Recurses depth first over element children only, so text and comment nodes are skipped.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) collect((Element) n, views);
        }
    }

    /**
     * A tag containing a dot is already a full class name, as with
     * androidx.recyclerview.widget.RecyclerView. The five listed names belong to android.view and
     * WebView to android.webkit; any other tag is taken from android.widget, so TextView becomes
     * android.widget.TextView.
     */
    static String viewClass(String tag) {
        if (tag.contains(".")) return tag;
        if (Set.of("View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView").contains(tag)) return "android.view." + tag;
        if (tag.equals("WebView")) return "android.webkit.WebView";
        return "android.widget." + tag;
    }

    /**
     * Each underscore is dropped and raises the next letter: ("activity_main", true) gives
     * ActivityMain. A run of underscores raises only one letter.
     */
    static String camel(String name, boolean upperFirst) {
        StringBuilder s = new StringBuilder();
        boolean up = upperFirst;
        for (char c : name.toCharArray()) {
            if (c == '_') { up = true; continue; }
            s.append(up ? Character.toUpperCase(c) : c);
            up = false;
        }
        return s.toString();
    }
}
