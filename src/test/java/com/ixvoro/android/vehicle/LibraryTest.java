package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvoro.android.encrypt.Kits;
import com.ixvoro.android.kit.core.BestKit;
import com.ixvoro.android.kit.core.CipherKit;
import com.ixvoro.android.kit.core.FileKit;
import com.ixvoro.android.vehicle.common.CommonKt;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J21: the kit's cipher and file calls, the encrypt Kits codings and Common.kt's text rules. */
public class LibraryTest extends AppTestBase {
    private static final String TEXT = "封签 BJ01-1402";

    @Test
    public void cipherKitRoundTripsAndDigests() {
        CipherKit cipher = BestKit.get().cipher();
        String aes = cipher.aes(TEXT, "key-1", true);
        assertTrue(aes.matches("[0-9a-f]{64}"));
        assertEquals(TEXT, cipher.aes(aes, "key-1", false));
        assertNotEquals(aes, cipher.aes(TEXT, "key-2", true));
        String withIv = cipher.aes(TEXT, "key-1", "0123456789abcdef", true);
        assertNotEquals(aes, withIv);
        assertEquals(TEXT, cipher.aes(withIv, "key-1", "0123456789abcdef", false));
        assertEquals(TEXT, cipher.aes(cipher.aes(TEXT, true), false));
        assertNull(cipher.aes("", "key-1", true));

        String des = cipher.des(TEXT, "key-1", true);
        assertEquals(TEXT, cipher.des(des, "key-1", false));
        assertNotEquals(des, cipher.des(TEXT, "key-2", true));
        assertEquals(TEXT, cipher.des(cipher.des(TEXT, true), false));

        assertEquals("900150983cd24fb0d6963f7d28e17f72", cipher.md5("abc"));
        assertEquals("", cipher.md5(""));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", cipher.sha("abc", null));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", cipher.sha("abc", "SHA-1"));
    }

    @Test
    public void fileKitCopiesSizesHashesAndDeletes() throws Exception {
        FileKit files = BestKit.get().file();
        File dir = new File(app.getCacheDir(), "kit");
        File source = new File(app.getCacheDir(), "source.txt");
        Files.write(source.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        File copy = new File(dir, "a/b/copy.txt");
        assertTrue(files.copyFile(source.getPath(), copy.getPath()));
        assertEquals("abc", files.readFile(copy.getPath()));
        assertFalse(files.copyFile(source.getPath(), copy.getPath()));
        String folder = new File(dir, "out").getPath() + "/";
        assertTrue(files.copyFile(source.getPath(), folder));
        assertEquals("abc", files.readFile(folder + "source.txt"));
        assertFalse(files.copyFile(source.getPath(), folder));
        assertFalse(files.copyFile(new File(dir, "missing").getPath(), new File(dir, "c.txt").getPath()));
        assertTrue(files.write(new File(dir, "a/d.txt").getPath(), new byte[5]));
        assertEquals(3, files.getFileSize(copy));
        assertEquals(11, files.getFileSize(dir.getPath()));
        assertEquals(0, files.getFileSize(new File(dir, "missing")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", files.md5(copy));
        assertTrue(files.delete(dir.getPath()));
        assertFalse(dir.exists());
        assertFalse(files.delete(dir.getPath()));
    }

    @Test
    public void encryptKitsBase64AndHexRoundTrips() {
        byte[] bytes = {0, -1, 16, 127, -128, 42};
        String base64 = Kits.base64Encode(bytes);
        assertEquals("AP8Qf4Aq", base64);
        assertArrayEquals(bytes, Kits.base64Decode(base64));
        String text = Kits.base64EncodeUTF8(TEXT);
        assertTrue(text.endsWith("\n"));
        assertEquals(TEXT, Kits.base64DecodeUTF8(text));
        assertEquals("00FF107F802A", Kits.bytesToHex(bytes));
        assertArrayEquals(bytes, Kits.hexToBytes("00ff107f802a"));
        assertNull(Kits.bytesToHex(new byte[0]));
        assertNull(Kits.hexToBytes(""));
    }

    @Test
    public void commonTextRules() {
        assertTrue(CommonKt.isOrder("1234"));
        assertTrue(CommonKt.isOrder("dcba"));
        assertTrue(CommonKt.isOrder("9123456"));
        assertFalse(CommonKt.isOrder("12321"));
        assertFalse(CommonKt.isOrder("1235"));
        assertFalse(CommonKt.isOrder("7"));
        assertTrue(CommonKt.isOrderByLetter("Zs123456"));
        assertTrue(CommonKt.isOrderByLetter("ab9x-wxyz"));
        assertFalse(CommonKt.isOrderByLetter("abc123d"));
        assertFalse(CommonKt.isOrderByLetter("abcx12"));
        assertTrue(CommonKt.isRepeat("x1111y"));
        assertFalse(CommonKt.isRepeat("aAaa"));
        assertFalse(CommonKt.isRepeat("111"));
        assertTrue(CommonKt.isLegalChar(""));
        assertTrue(CommonKt.isLegalChar("封签\t\r\n\uE000"));
        assertFalse(CommonKt.isLegalChar("a\u0001"));
        assertFalse(CommonKt.isLegalChar("\uFFFE"));
        assertTrue(CommonKt.isLegalChar("京A12345\uD83D\uDE9A"));
        assertFalse(CommonKt.isLegalChar("京A12345\uD83D"));
    }
}
