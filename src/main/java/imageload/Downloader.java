package imageload;

import java.io.IOException;

import ni.b0_2;
import ni.z_2;

/**
 * Failures while loading reach the caller as IOException.
 */
public interface Downloader {
    b0_2 load(z_2 request) throws IOException;
}
