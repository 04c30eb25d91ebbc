package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.content.Context;

import com.pelderen.livewallpaper.tb_wallpaper.AppTest;
import com.pelderen.livewallpaper.tb_wallpaper.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BaseUtilitiesTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File root = context.getFilesDir();

    /** A zipped folder, served with an entry that climbs out of it, unzips back into the folder only. */
    @Test
    public void zipThenDownloadedUnzipRoundTrip() throws IOException {
        File source = new File(root, "source");
        assertTrue(BaseUtilities.createDirIfNotExists(source.getPath(), null));
        Files.write(new File(source, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(source, "b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
        File zip = new File(root, "made.zip");
        assertTrue(BaseUtilities.zipFileAtPath(source.getPath(), zip.getPath()));
        assertEquals(0, source.list().length); // the files moved into the archive

        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // Copies every entry unchanged, then appends one whose name climbs out of the target
        // folder.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
             ZipOutputStream out = new ZipOutputStream(served)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                // readAllBytes stops at the end of the current entry, not at the end of the
                // archive.
                out.write(in.readAllBytes());
            }
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write("escaped".getBytes(StandardCharsets.UTF_8));
        }
        // Every path gets the same archive, whatever the URL.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(served.toByteArray()));
            }
        });
        File dest = new File(root, "dest");
        assertTrue(dest.mkdirs());
        assertTrue(BaseUtilities.loadCustomResource(server.url("/res.zip").toString(), dest.getPath()));

        assertEquals("alpha", new String(Files.readAllBytes(new File(dest, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("beta", new String(Files.readAllBytes(new File(dest, "b.txt").toPath()), StandardCharsets.UTF_8));
        // The climbing entry would land in root, the parent of dest; it must not be written there.
        assertFalse(new File(root, "outside.txt").exists());
        // The downloaded archive itself is not left in the folder after extraction.
        assertFalse(new File(dest, "res.zip").exists());
    }

    /** A download cut off halfway is reported as failed, and nothing of it is extracted or left. */
    @Test
    public void cutDownloadFailsAndExtractsNothing() throws IOException {
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(served)) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("alpha".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("noise.bin"));
            // 64 KiB of random bytes barely compress, so the body is long enough for the cut to
            // fall mid-stream; seed 1 keeps the bytes the same on every run.
            byte[] noise = new byte[64 * 1024];
            new Random(1).nextBytes(noise);
            out.write(noise);
        }
        answer("/res.zip", new MockResponse().setBody(new Buffer().write(served.toByteArray()))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        File dest = new File(root, "cut");
        assertTrue(dest.mkdirs());
        assertFalse(BaseUtilities.loadCustomResource(server.url("/res.zip").toString(), dest.getPath()));
        // Not even a.txt, which arrives whole before the cut, and no partial archive is left
        // behind.
        assertEquals(0, dest.list().length);
    }

    /** The "file" resources each descriptor lists are copied from the drawables, then the descriptor. */
    @Test
    public void loadDefaultResourceCopiesTheListedDrawablesAndTheDescriptor() throws IOException {
        // Each row holds the folder, the descriptor asset, and the name the listed file is copied
        // to.
        String[][] types = {{"keys", "keys_resources.json", "key.png"}, {"icons", "icon_resources.json", "icon.png"}};
        for (String[] type : types) {
            assertTrue(BaseUtilities.createDirIfNotExists(root.getPath(), type[0]));
            BaseUtilities.loadDefaultResource(context, type[1], root.getPath(), type[0]);

            File copied = new File(root, type[0]);
            // Both descriptors list a file that comes from this same drawable.
            try (InputStream drawable = context.getResources().openRawResource(R.drawable.auto_res_star_1_file);
                 InputStream descriptor = context.getAssets().open(type[1])) {
                assertArrayEquals(drawable.readAllBytes(), Files.readAllBytes(new File(copied, type[2]).toPath()));
                assertArrayEquals(descriptor.readAllBytes(), Files.readAllBytes(new File(copied, "resources.json").toPath()));
            }
            // Exactly two files: the listed one and resources.json.
            assertEquals(type[0], 2, copied.list().length);
        }
    }
}
