/*
 * Stand-in for the SDK server's page-resource update services: update.match.check (compares the
 * client's project and node versions with the project served here) and update.package.down (a
 * node's package as a raw zip). The served project is a working copy of the SDK's own pages in
 * src/main/assets/ucgamesdk/ui/<project>/ (one folder per node), at the versions listed in
 * stubs/rexproj/<project>/nodes.txt, a line "<nbr> <ver> <entry>" per node.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateServices {

    /** The SDK's own pages, one folder per project. */
    public static final String PAGES = "src/main/assets/ucgamesdk/ui";
    /** The served versions, one folder per project. */
    public static final String SOURCE = "stubs/rexproj";
    public static final String PROJECT = "sdkui";
    private static final String NODES_FILE = "nodes.txt";
    private static final Map<Stands, UpdateServices> BY_STANDS = new WeakHashMap<Stands, UpdateServices>();

    /** The working copy of the served project, under the temp folder. */
    public final File folder;
    /** nbr -> {ver, entry}, in the order of nodes.txt. */
    private final Map<String, String[]> nodes = new LinkedHashMap<String, String[]>();

    UpdateServices(File pages, File nodeList) throws IOException {
        folder = Files.createTempDirectory("rexproj").resolve(pages.getName()).toFile();
        copy(pages.toPath(), folder.toPath());
        for (String line : Files.readAllLines(nodeList.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 3 && !f[0].startsWith("#")) {
                nodes.put(f[0], new String[] { f[1], f[2] });
            }
        }
    }

    public static void register(Stands s) {
        final UpdateServices up;
        try {
            up = new UpdateServices(new File(PAGES, PROJECT), new File(new File(SOURCE, PROJECT), NODES_FILE));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the served page project", e);
        }
        synchronized (BY_STANDS) {
            BY_STANDS.put(s, up);
        }
        s.sdk.register("update.match.check", call -> up.check(call));
        s.sdk.register("update.package.down", call -> up.down(call));
    }

    /** The update stand-in of a Stands. */
    public static UpdateServices of(Stands s) {
        synchronized (BY_STANDS) {
            return BY_STANDS.get(s);
        }
    }

    /**
     * Writes a file into a node of the served project (a new node if unknown, entry index.html) and
     * bumps the node's version; returns the new version.
     */
    public synchronized String changeNode(String nbr, String fileName, String content) throws IOException {
        File f = new File(new File(folder, nbr), fileName);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        String[] node = nodes.get(nbr);
        String ver = node == null ? "1" : String.valueOf(Integer.parseInt(node[0]) + 1);
        nodes.put(nbr, new String[] { ver, node == null ? "index.html" : node[1] });
        return ver;
    }

    /**
     * Lists every served node. A node that the client already holds at the same version, in the same
     * project, gets no package (file ""); any other gets "<nbr>-<ver>.zip".
     */
    synchronized JSONObject check(SdkServer.Call call) throws SdkServer.Failure {
        try {
            Map<String, String> held = new LinkedHashMap<String, String>();
            JSONArray sent = call.data.optJSONArray("nodes");
            if (PROJECT.equals(call.data.optString("projectNbr")) && sent != null) {
                for (int i = 0; i < sent.length(); i++) {
                    JSONObject n = sent.getJSONObject(i);
                    held.put(n.optString("nbr"), n.optString("ver", null));
                }
            }
            JSONArray answer = new JSONArray();
            for (Map.Entry<String, String[]> e : nodes.entrySet()) {
                String ver = e.getValue()[0];
                String file = ver.equals(held.get(e.getKey())) ? "" : e.getKey() + "-" + ver + ".zip";
                answer.put(new JSONObject().put("nbr", e.getKey()).put("ver", ver)
                        .put("entry", e.getValue()[1]).put("file", file));
            }
            return new JSONObject().put("projectNbr", PROJECT).put("nodes", answer);
        } catch (Exception e) {
            throw new SdkServer.Failure(500, String.valueOf(e));
        }
    }

    /** The package "<nbr>-<ver>.zip" of a node at its current version: the node folder's files. */
    synchronized byte[] down(SdkServer.Call call) throws SdkServer.Failure {
        String file = call.data.optString("file");
        int dash = file.lastIndexOf('-');
        String nbr = dash > 0 ? file.substring(0, dash) : "";
        String[] node = nodes.get(nbr);
        if (node == null || !file.equals(nbr + "-" + node[0] + ".zip")) {
            throw new SdkServer.Failure(404, "no such package: " + file);
        }
        try {
            final Path dir = new File(folder, nbr).toPath();
            List<Path> files = new ArrayList<Path>();
            try (Stream<Path> walk = Files.walk(dir)) {
                walk.filter(Files::isRegularFile).sorted(Comparator.naturalOrder()).forEach(files::add);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Path p : files) {
                    zip.putNextEntry(new ZipEntry(dir.relativize(p).toString().replace(File.separatorChar, '/')));
                    zip.write(Files.readAllBytes(p));
                    zip.closeEntry();
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new SdkServer.Failure(500, String.valueOf(e));
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path dst = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dst);
                } else {
                    Files.copy(p, dst, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
