package valreria.libs.imageloader.common;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk cache of downloaded files: each URL has one file in the cache folder, named by the MD5 of
 * the URL.
 */
public class CacheController {
    private final File cacheDir;

    public CacheController(String cacheDirPath) {
        cacheDir = new File(cacheDirPath);
        cacheDir.mkdirs();
    }

    public boolean isCached(String url) {
        return new File(getPath(url)).exists();
    }

    public String getPath(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
            return new File(cacheDir, String.format("%032x", new BigInteger(1, digest))).getPath();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
