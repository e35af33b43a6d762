/*
 * Reads the integer ids that R.java declares and uses them in one of two modes. In the first mode
 * it writes a public.xml that makes aapt give the resources under a res directory those same ids.
 * In the second it runs aapt on a built apk and reports each resource whose id differs. readR
 * turns R.java into a type/name map that both modes share. pin scans RES for the resources that
 * exist and pins only those, adding item declarations for ids no file defines. check compares each
 * spec line of aapt's dump with the map and exits with status 1 on any mismatch or aapt failure.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: keeps the resource apk's ids equal to R.java's.
 *   PinResourceIds R.java RES OUT    writes OUT/values/public.xml pinning every resource of RES that
 *                                    R.java names (and declares each R.id) so that aapt gives R's ids
 *   PinResourceIds R.java --check APK fails when `aapt dump resources APK` differs from R.java
 */
public class PinResourceIds {
    /**
     * Captures the nested class name; it becomes the type part of every key read until the next
     * class line.
     */
    private static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
    /**
     * Only eight-digit hex ints match, so array and decimal fields are skipped; `public static
     * final int app_name = 0x7f0b0001;` yields name app_name and id 0x7f0b0001.
     */
    private static final Pattern FIELD = Pattern.compile("public static final int (\\w+) = (0x[0-9a-fA-F]{8});");
    /**
     * Captures the element kind, its name attribute and the rest of the start tag; the lazy [^>]*?
     * lets other attributes come before name.
     */
    private static final Pattern VALUE = Pattern.compile(
            "<(color|dimen|string|style|attr|string-array|integer-array|array|bool|integer|item)\\b[^>]*?name=\"([^\"]+)\"([^>]*)>");
    /**
     * Reads an item's type attribute, so that an item with type="id" is keyed as id.
     */
    private static final Pattern ITEM_TYPE = Pattern.compile("type=\"(\\w+)\"");

    public static void main(String[] args) throws Exception {
        Map<String, String> ids = readR(new File(args[0]));
        if (args[1].equals("--check")) {
            check(ids, args[2]);
        } else {
            pin(ids, new File(args[1]), new File(args[2]));
        }
    }

    /** type/name -> id, from R.java (styleables are R.java's own and left out) */
    static Map<String, String> readR(File r) throws Exception {
        Map<String, String> ids = new LinkedHashMap<>();
        // Stays null until the first class line is seen.
        String type = null;
        for (String line : Files.readAllLines(r.toPath(), StandardCharsets.UTF_8)) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = FIELD.matcher(line);
            if (f.find() && !"styleable".equals(type)) {
                // Lowercasing the hex makes the ids equal aapt's lowercase output in check.
                ids.put(type + "/" + f.group(1), f.group(2).toLowerCase());
            }
        }
        return ids;
    }

    static void pin(Map<String, String> ids, File res, File out) throws Exception {
        TreeSet<String> present = new TreeSet<>();
        // listFiles gives null when RES is missing or is not a directory; the loop then sees no
        // directories and only ids get pinned.
        File[] dirs = res.listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            // Qualifiers after the first dash are dropped, so drawable-hdpi and drawable-xhdpi
            // both count as drawable and values-v21 counts as values.
            String type = dir.getName().split("-")[0];
            for (File file : dir.listFiles()) {
                if (type.equals("values")) {
                    Matcher m = VALUE.matcher(Files.readString(file.toPath()));
                    while (m.find()) {
                        String kind = m.group(1);
                        // An item counts only with a type attribute; one without it is skipped.
                        if (kind.equals("item")) {
                            Matcher t = ITEM_TYPE.matcher(m.group(0));
                            if (!t.find()) continue;
                            kind = t.group(1);
                        }
                        if (kind.endsWith("array")) kind = "array";
                        // Dots become underscores as in R's field names: style Theme.App is keyed
                        // style/Theme_App.
                        present.add(kind + "/" + m.group(2).replace('.', '_'));
                    }
                } else {
                    // Cuts the name at its first dot, so icon.9.png gives drawable/icon.
                    present.add(type + "/" + file.getName().replaceAll("\\..*$", ""));
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, String> e : ids.entrySet()) {
            String[] tn = e.getKey().split("/");
            // An id that no values file declares gets an item declaration first, so that the
            // public line names a resource aapt knows.
            if (tn[0].equals("id") && !present.contains(e.getKey())) {
                xml.append("  <item type=\"id\" name=\"").append(tn[1]).append("\"/>\n");
            }
            // Resources that R.java lists but RES lacks are left out; ids always pass because the
            // step above declares them when needed.
            if (tn[0].equals("id") || present.contains(e.getKey())) {
                xml.append("  <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1])
                        .append("\" id=\"").append(e.getValue()).append("\"/>\n");
            }
        }
        xml.append("</resources>\n");
        File values = new File(out, "values");
        values.mkdirs();
        Files.writeString(new File(values, "public.xml").toPath(), xml.toString());
    }

    static void check(Map<String, String> ids, String apk) throws Exception {
        // Merging stderr into stdout lets one loop drain all of aapt's output.
        Process p = new ProcessBuilder("aapt", "dump", "resources", apk).redirectErrorStream(true).start();
        // For a line such as "spec resource 0x7f020000 com.example:drawable/icon: ..." this yields
        // the id, the type and the name.
        Pattern spec = Pattern.compile("spec resource (0x[0-9a-f]{8}) [\\w.]+:(\\w+)/(\\w+):");
        int wrong = 0;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                if (!m.find()) continue;
                String key = m.group(2) + "/" + m.group(3);
                String want = ids.get(key);
                // A resource missing from the map gives want null, so it is reported as differing
                // too.
                if (!m.group(1).equals(want)) {
                    System.err.println("resource " + key + " has id " + m.group(1) + ", R.java says " + want);
                    wrong++;
                }
            }
        }
        // A nonzero aapt exit fails the check even when no mismatch was printed.
        if (p.waitFor() != 0 || wrong > 0) {
            System.err.println(wrong + " resource ids differ from R.java");
            System.exit(1);
        }
    }
}
