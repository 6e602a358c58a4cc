/*
 * Implements the file-system interface directly on java.io.File. okio supplies sources and sinks
 * for reading, overwriting and appending. File's boolean failures are turned into IOExceptions.
 */
package filesystem

import okio.Sink
import okio.Source
import okio.appendingSink
import okio.sink
import okio.source
import java.io.File
import java.io.IOException

/** The device's own files, through java.io.File and okio. */
internal class DefaultFileSystem : FileSystem {
    override fun openSource(file: File): Source = file.source()

    override fun openSink(file: File): Sink = file.sink()

    override fun openAppendSink(file: File): Sink = file.appendingSink()

    override fun delete(file: File) {
        // A file that is already gone counts as deleted.
        if (!file.delete() && file.exists()) throw IOException("failed to delete $file")
    }

    override fun exists(file: File): Boolean = file.exists()

    override fun move(from: File, to: File) {
        // The target is removed first because File.renameTo gives no promise to replace an
        // existing file.
        delete(to)
        if (!from.renameTo(to)) throw IOException("failed to move $from to $to")
    }

    override fun createDirectory(file: File) {
        // An existing directory is left as is; mkdirs also creates any missing parents.
        if (!file.isDirectory && !file.mkdirs()) throw IOException("failed to create directory $file")
    }

    override fun size(file: File): Long = file.length()
}
