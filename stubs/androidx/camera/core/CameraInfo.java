// Replacement for CameraX's CameraInfo (CameraX is not served): the information about a camera
// that an app sees.
package androidx.camera.core;

/**
 * Empty here; CameraX's CameraInfo declares many camera queries.
 */
public interface CameraInfo {
}
