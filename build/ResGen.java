// Build step (generate-sources): writes the compose resource accessors of package
// shikiapp.composeapp.generated.resources (Res, Res.string.x, Res.drawable.x) and the .cvr string
// files that they point at, from src/main/composeResources. Usage: java ResGen.java <res dir> <target dir>
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class ResGen {
    static final String PKG = "shikiapp.composeapp.generated.resources";
    /**
     * Prefix of both the output folder under classes/ and every path stored in a ResourceItem, so
     * each stored path names the file written there.
     */
    static final String DIR = "composeResources/" + PKG + "/";

    public static void main(String[] args) throws Exception {
        Path res = Paths.get(args[0]), target = Paths.get(args[1]);
        Path out = target.resolve("classes/" + DIR);
        // key -> list of ResourceItem expressions
        Map<String, List<String>> strings = new TreeMap<>();
        File[] dirs = res.toFile().listFiles((d, n) -> n.startsWith("values"));
        // Sorting puts values before every values-xx folder, so each key's item list starts with
        // the unqualified default.
        Arrays.sort(dirs);
        for (File dir : dirs) {
            // values-ru yields the language qualifier ru; the plain values folder yields null and
            // an empty qualifier set.
            String lang = dir.getName().startsWith("values-") ? dir.getName().substring(7) : null;
            String cvr = dir.getName() + "/strings.commonMain.cvr";
            StringBuilder text = new StringBuilder();
            int offset = 0;
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(dir, "strings.xml")).getElementsByTagName("string");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                // Unescapes only backslash-n, backslash-quote and backslash-double-quote; other
                // escapes stay as written.
                String value = e.getTextContent().replace("\\n", "\n").replace("\\'", "'").replace("\\\"", "\"");
                String line = "string|" + e.getAttribute("name") + "|"
                        + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
                // Counted in UTF-8 bytes because offset and size address bytes of the .cvr file:
                // name a with value b gives string|a|Yg==, which is 13 bytes.
                int size = line.getBytes(StandardCharsets.UTF_8).length;
                strings.computeIfAbsent(e.getAttribute("name"), k -> new ArrayList<>()).add(String.format(
                        "ResourceItem(setOf(%s), \"%s%s\", %d, %d)",
                        lang == null ? "" : "LanguageQualifier(\"" + lang + "\")", DIR, cvr, offset, size));
                text.append(line).append('\n');
                // Plus 1 for the newline, so after that example the next line starts at offset 14;
                // each folder's file restarts at 0.
                offset += size + 1;
            }
            Files.createDirectories(out.resolve(dir.getName()));
            Files.writeString(out.resolve(cvr), text);
        }
        StringBuilder kt = new StringBuilder("@file:OptIn(InternalResourceApi::class)\n\npackage " + PKG
                + "\n\nimport org.jetbrains.compose.resources.*\n\nobject Res {\n    object string\n    object drawable\n}\n\nprivate object Strings {\n");
        // strings is a TreeMap, so properties come out in key order and the output is the same on
        // every run.
        strings.forEach((k, items) -> kt.append(String.format("    val %s = StringResource(\"string:%s\", \"%s\", setOf(%s))\n",
                k, k, k, String.join(", ", items))));
        kt.append("}\n\nprivate object Drawables {\n");
        List<String> drawables = new ArrayList<>();
        File[] files = res.resolve("drawable").toFile().listFiles();
        Arrays.sort(files);
        Files.createDirectories(out.resolve("drawable"));
        for (File f : files) {
            // Drops only the last extension: icon.png becomes the key icon.
            String k = f.getName().replaceFirst("\\.[^.]+$", "");
            drawables.add(k);
            Files.copy(f.toPath(), out.resolve("drawable/" + f.getName()), StandardCopyOption.REPLACE_EXISTING);
            // Drawables carry no qualifier and use -1 for offset and size, where string items give
            // a byte range.
            kt.append(String.format("    val %s = DrawableResource(\"drawable:%s\", setOf(ResourceItem(setOf(), \"%sdrawable/%s\", -1, -1)))\n",
                    k, k, DIR, f.getName()));
        }
        kt.append("}\n\n");
        // The extension properties on the empty Res.string and Res.drawable objects are the public
        // accessors; they forward to the private objects.
        strings.keySet().forEach(k -> kt.append(String.format("val Res.string.%s: StringResource get() = Strings.%s\n", k, k)));
        drawables.forEach(k -> kt.append(String.format("val Res.drawable.%s: DrawableResource get() = Drawables.%s\n", k, k)));
        Path src = target.resolve("generated-sources/res/" + PKG.replace('.', '/'));
        Files.createDirectories(src);
        Files.writeString(src.resolve("Res.kt"), kt);
    }
}
