/*
 * Static helpers that manage a live wallpaper's theme resources on disk. They download a zip of
 * custom resources over HTTP and extract it into a directory, zip a directory's files, and copy
 * bundled default resources into a working directory. They also merge per-folder resources.json
 * files, move and delete file trees, and wrap a few package-manager and store calls. For defaults,
 * readResFromAssets parses a JSON index into the Theme singleton first, and the move helpers then
 * read those lists back from Theme to decide what to copy. Most failures are printed and
 * swallowed, and only some methods report them through a boolean result.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.pelderen.livewallpaper.tb_wallpaper.MainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.UiUtils;
import com.pelderen.livewallpaper.tb_wallpaper.model.Theme;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BaseUtilities {

    /**
     * Private so the class is only used through its static methods.
     */
    private BaseUtilities() {
    }

    /**
     * Stores every direct child of source in target under its bare file name, so the archive is
     * flat. Returns true only when every child was copied; any exception gives false. If source is
     * not a directory, listFiles gives null and the loop throws, but target has already been
     * created by then. A subdirectory child also fails, because it cannot be opened as a file.
     */
    public static boolean zipFileAtPath(final String source, final String target) {
        final int BUFFER = 2048;
        try {
            File directory = new File(source);
            File[] files = directory.listFiles();

            FileOutputStream dest = new FileOutputStream(target);
            try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
                for (File file : files) {
                    // A fresh 2048-byte buffer is allocated for each file; reads are capped at
                    // BUFFER so they never overrun it.
                    byte data[] = new byte[BUFFER];

                    FileInputStream fi = new FileInputStream(file.getPath());
                    try (BufferedInputStream origin = new BufferedInputStream(fi, BUFFER)) {
                        // Only the name is used, not a relative path, so two children with the
                        // same name cannot occur and no folder structure is recorded.
                        ZipEntry entry = new ZipEntry(file.getName());
                        out.putNextEntry(entry);
                        int count;

                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                    }
                    // The source file is removed right after its data is copied, so on a later
                    // failure the files already processed exist only inside the zip.
                    file.delete();
                }
            }
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Returns false when the download or its extraction failed; a failed download is deleted, not
     * extracted.
     */
    public static boolean loadCustomResource(String urlString, String destpath) {
        // Downloads urlString into destpath/res.zip and then extracts it into destpath through
        // unzip, which removes the zip afterwards. destpath must already exist, or the output
        // stream cannot be opened and the result is false.
        HttpURLConnection urlConnection = null;
        URL url;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        boolean downloaded = false;
        try {
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            // For HTTP error statuses, HttpURLConnection throws here, so downloaded stays false
            // and the partial file is removed below.
            inputStream = urlConnection.getInputStream();
            outputStream = new FileOutputStream(destpath + "/res.zip");

            byte[] buffer = new byte[4096];
            int bytesRead;
            // Counts received bytes so they can be checked against Content-Length. A length of -1
            // (unknown) accepts any total; for example, a declared length of 5000 with 4096 bytes
            // received is rejected.
            int total = 0;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                total += bytesRead;
            }
            // A transfer cut off midway can end the stream early without an error.
            downloaded = urlConnection.getContentLength() < 0 || total == urlConnection.getContentLength();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Streams are closed before the length check below acts on the file, so the zip is
            // fully flushed before it is deleted or read.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {

            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Any exception, or a byte count that does not match, ends here with the partial res.zip
        // removed.
        if (!downloaded) {
            deleteRecursive(new File(destpath + "/res.zip"));
            return false;
        }
        return unzip(new File(destpath + "/res.zip"), destpath);
    }

    /**
     * Extracts each entry of zipfilePath into dirPath under the entry's own name and deletes the
     * zip in every case. No directories are created here, so an entry with a subfolder path or a
     * directory entry fails to open. That failure ends the loop and makes the result false, with
     * the files written so far left in place.
     */
    private static boolean unzip(File zipfilePath, String dirPath) {
        boolean unzipped = false;
        try (ZipInputStream zipinputstream = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(zipfilePath)))) {
            ZipEntry zipentry;
            byte[] buf = new byte[8192];
            // Resolved once so each entry's canonical target can be compared against it.
            String canonicalDir = new File(dirPath).getCanonicalPath();
            zipentry = zipinputstream.getNextEntry();
            while (zipentry != null) {
                String entryName = zipentry.getName();
                int n;

                // Canonicalising collapses ".." parts. For example, with dirPath /d/res the entry
                // "../x" resolves to /d/x, which lacks the "/d/res/" prefix and is skipped. The
                // added separator also stops a sibling such as /d/resx from passing the check.
                String targetPath = new File(dirPath + "/" + entryName).getCanonicalPath();
                if (!targetPath.startsWith(canonicalDir + File.separator)) {
                    // skip entries that would be written outside the target directory
                    zipinputstream.closeEntry();
                    // The skipped entry's data is never read; moving to the next entry passes over
                    // it.
                    zipentry = zipinputstream.getNextEntry();
                    continue;
                }

                try (FileOutputStream fileoutputstream = new FileOutputStream(
                        dirPath + "/"
                                + zipentry.getName())) {
                    // ZipInputStream.read returns -1 at the end of the current entry, not the
                    // whole archive, so each output file gets only its own entry's bytes.
                    while ((n = zipinputstream.read(buf)) != -1)
                        fileoutputstream.write(buf, 0, n);
                }

                zipinputstream.closeEntry();
                zipentry = zipinputstream.getNextEntry();

            }
            // Reached only when every entry was written or skipped without an exception.
            unzipped = true;

        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
        }
        // Runs after the try block, so the downloaded archive is deleted whether or not extraction
        // succeeded.
        deleteRecursive(zipfilePath);
        return unzipped;
    }

    /**
     * Parses the asset index filename into Theme first, because each move helper iterates the list
     * Theme now holds for resourceType. savePath must already contain a subfolder named after the
     * type.
     */
    public static void loadDefaultResource(Context context, String filename, String savePath, String resourceType) {
        readResFromAssets(context, filename, resourceType);
        // An unknown resourceType still parses the JSON but copies nothing.
        switch (resourceType) {
            case "keys":
                moveKeysResFromAssets(context, savePath);
                break;
            case "icons":
                moveIconsResFromAssets(context, savePath);
                break;
            case "backgrounds":
                moveBackgroundResFromAssets(context, savePath);
                break;
            case "fonts":
                moveFontsResFromAssets(context, savePath);
                break;
        }
    }

    /**
     * Reads a JSON array asset whose objects each carry string fields id, type and value, and
     * stores the resulting list in Theme for the given type. A missing field or bad JSON throws,
     * and the exception is caught, so Theme keeps its previous list for that type. An unknown type
     * builds the list and discards it.
     */
    public static void readResFromAssets(Context context, String filename, String type) {
        List<TmeResource> resources = new ArrayList<>();
        try {
            InputStream is = context.getAssets().open(filename);
            // The whole asset is read in one call into a buffer sized by available().
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            JSONArray jsonResources = new JSONArray(json);
            for (int i = 0; i < jsonResources.length(); i++) {
                JSONObject obj = jsonResources.getJSONObject(i);
                TmeResource r = new TmeResource(obj.getString("id"), obj.getString("type"), obj.getString("value"));
                resources.add(r);
            }

            switch (type) {
                case "keys":
                    Theme.getInstance().setKeyResources(resources);
                    break;
                case "icons":
                    Theme.getInstance().setIconResources(resources);
                    break;
                case "backgrounds":
                    Theme.getInstance().setBackgroundResources(resources);
                    break;
                case "fonts":
                    Theme.getInstance().setFontResources(resources);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each resource of type "file", id names a drawable in this package and value is the
     * output file name under destination/keys. Resources with any other type, and ids that
     * getIdentifier cannot find (it returns 0), are skipped. A failed copy is printed and the loop
     * continues. The keys index asset is then copied beside the files as resources.json.
     */
    private static void moveKeysResFromAssets(Context context, String destination) {
        for (TmeResource r : Theme.getInstance().getKeyResources()) {
            if (r.getType().equals("file")) {
                //Copy files from the Android resource directory to the working directory
                int id = context.getResources().getIdentifier(r.getId(), "drawable", context.getPackageName());
                if (id != 0) {
                    try {
                        InputStream inputStream = context.getResources().openRawResource(id);
                        // FileOutputStream does not create the keys folder, so it must already
                        // exist.
                        File outfile = new File(destination + "/" + "keys", r.getValue());
                        OutputStream out = new FileOutputStream(outfile);
                        writeFile(inputStream, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        moveJsonFromAssets(context, destination + "/keys", "keys_resources.json");
    }

    /**
     * Same flow as the key copy, but for the icon list, the icons subfolder and the icon index
     * asset.
     */
    private static void moveIconsResFromAssets(Context context, String destination) {
        for (TmeResource r : Theme.getInstance().getIconResources()) {
            if (r.getType().equals("file")) {
                //Copy files from the Android resource directory to the working directory
                int id = context.getResources().getIdentifier(r.getId(), "drawable", context.getPackageName());
                if (id != 0) {
                    try {
                        InputStream inputStream = context.getResources().openRawResource(id);
                        File outfile = new File(destination + "/" + "icons", r.getValue());
                        OutputStream out = new FileOutputStream(outfile);
                        writeFile(inputStream, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        moveJsonFromAssets(context, destination + "/icons", "icon_resources.json");
    }

    /**
     * Same flow as the key copy, but for the background list, the backgrounds subfolder and the
     * background index asset.
     */
    private static void moveBackgroundResFromAssets(Context context, String destination) {
        for (TmeResource r : Theme.getInstance().getBackgroundResources()) {
            if (r.getType().equals("file")) {
                //Copy files from the Android resource directory to the working directory
                int id = context.getResources().getIdentifier(r.getId(), "drawable", context.getPackageName());
                if (id != 0) {
                    try {
                        InputStream inputStream = context.getResources().openRawResource(id);
                        File outfile = new File(destination + "/" + "backgrounds", r.getValue());
                        OutputStream out = new FileOutputStream(outfile);
                        writeFile(inputStream, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        moveJsonFromAssets(context, destination + "/backgrounds", "background_resources.json");
    }

    /**
     * Unlike the other types, fonts are read from assets rather than drawables. value is used both
     * as the asset path and as the output file name, and id is not used.
     */
    private static void moveFontsResFromAssets(Context context, String destination) {
        for (TmeResource r: Theme.getInstance().getFontResources()) {
            if (r.getType().equals("file")) {
                try {
                    InputStream inputStream = context.getAssets().open(r.getValue());
                    File outfile = new File(destination + "/" + "fonts", r.getValue());
                    OutputStream out = new FileOutputStream(outfile);
                    writeFile(inputStream, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        moveJsonFromAssets(context, destination + "/fonts", "font_resources.json");
    }

    /**
     * Copies the whole input to the output in 4096-byte chunks and takes ownership of both
     * streams.
     */
    private static void writeFile(InputStream inputStream, OutputStream out) throws IOException {

        byte[] buf = new byte[4096];

        int l;
        // Stops on any non-positive read as well as on end of stream; both streams are closed
        // even when copying fails.
        try {
            while ((l = inputStream.read(buf)) > 0) {
                out.write(buf, 0, l);
            }
        } finally {
            inputStream.close();
            out.close();
        }
    }

    /**
     * Each index is renamed to resources.json in its folder, which is the per-folder name that
     * combineJsonRes reads.
     */
    private static void moveJsonFromAssets(Context context, String destination, String filename) {
        try {
            InputStream inputStream = context.getAssets().open(filename);
            File outfile = new File(destination + "/" + "resources.json");
            OutputStream out = new FileOutputStream(outfile);
            writeFile(inputStream, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates path, or path/name when name is given, including missing parents. Returns true if
     * something already exists there, even if it is a file, and otherwise returns the result of
     * mkdirs.
     */
    public static boolean createDirIfNotExists(String path, String name) {
        File f = null;
        if(name == null) {
            f = new File(path);
        } else {
            f = new File(path, name);
        }

        if (!f.exists()) {
            return f.mkdirs();
        }
        return true;
    }

    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory.
     * Delete failures are ignored, and a missing path does nothing.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();
        }
    }

    /**
     * Each listed subfolder's resources.json is appended in array order to one top-level
     * resources.json under path, and each source file is then deleted. A file that cannot be read or
     * parsed is kept, and its entries are left out.
     */
    public static void combineJsonRes(String path, String[] files) {
        // Holds the merged entries. For example, arrays [a,b] and [c] from two folders give
        // [a,b,c].
        JSONArray resArray = new JSONArray();
        String currentPath = null;
        for(String fileName : files) {
            try {
                currentPath = path + "/" + fileName + "/resources.json";
                InputStream inputStream = new FileInputStream(currentPath);
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                String json = new String(buffer, "UTF-8");

                JSONArray resources = new JSONArray(json);
                for (int i = 0; i < resources.length(); i++) {
                    resArray.put(resources.get(i));
                }
                // Deleted only after a successful parse, so an unreadable file stays in place for
                // another attempt.
                deleteRecursive(new File(currentPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Always written, and replaces any existing file; if no source could be read, the result
        // is the empty array "[]".
        File f = new File(path + "/" + "resources.json");
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(f));
            writer.write(resArray.toString());
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recreates each subdirectory under newPath and renames files into it. Source directories
     * remain afterwards, emptied only as far as the renames succeed. Rename results are ignored,
     * and a missing oldPath does nothing.
     */
    public static void moveRecursive(String oldPath, String newPath) {
        File f = new File(oldPath);
        if(f.exists()) {
            for (File child : f.listFiles()) {
                if (child.isDirectory()) {
                    // The target folder must exist before files are renamed into it, because
                    // renameTo does not create parents.
                    createDirIfNotExists(newPath, child.getName());
                    moveRecursive(child.getAbsolutePath(), newPath + "/" + child.getName());
                } else {
                    child.renameTo(new File(newPath + "/" + child.getName()));
                }
            }
        }
    }

    /**
     * Asks the Play Store app for the details page of packageName. If no activity handles that
     * intent, the same page is opened as a web URL instead. An exception from the fallback start
     * is not caught.
     */
    public static void openStore(String packageName, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + packageName));
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Keeps user-installed apps and system apps that have received updates, and leaves out system
     * apps that were never updated.
     */
    public static List<String> installedApps(Context context) {
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        List<String> installedApps = new ArrayList<>();
        for(ApplicationInfo app : apps) {
            if((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                installedApps.add(app.packageName);
            } else if((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                installedApps.add(app.packageName);
            }
        }
        return installedApps;
    }

    /**
     * Linear scan over the filtered list, so an unmodified system package is reported as not
     * installed.
     */
    public static boolean isPackageInstalled(String packageToCheck, Context context) {
        List<String> apps = installedApps(context);
        for(String app : apps) {
            if(app.equals(packageToCheck)) return true;
        }
        return false;
    }

    /**
     * Records that the wallpaper was applied. The rate service starts only when the caller is
     * MainActivity.
     */
    public static void setAppliedToPref(Activity ctx) {
        UiUtils.setApplyWallpaper(ctx);
        if(ctx instanceof MainActivity) {
            ((MainActivity)ctx).startRateService();
        }
    }

    /**
     * Returns the user-visible label of pkg, or null when the package manager cannot find it.
     */
    public static String getNameForPackage(Context context, String pkg) {
        PackageManager manager = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = manager.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null ? manager.getApplicationLabel(info).toString() : null;
    }
}
