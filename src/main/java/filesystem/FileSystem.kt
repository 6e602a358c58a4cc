/*
 * Defines file operations (streams as okio Source and Sink, delete, exists, move, mkdir, size)
 * behind one interface so implementations can be swapped. DEFAULT holds one shared
 * DefaultFileSystem instance.
 */
package filesystem

import okio.Sink
import okio.Source
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

interface FileSystem {
    @Throws(FileNotFoundException::class)
    fun openSource(file: File): Source

    @Throws(FileNotFoundException::class)
    fun openSink(file: File): Sink

    @Throws(IOException::class)
    fun delete(file: File)

    fun exists(file: File): Boolean

    @Throws(IOException::class)
    fun move(from: File, to: File)

    @Throws(IOException::class)
    fun createDirectory(file: File)

    @Throws(FileNotFoundException::class)
    fun openAppendSink(file: File): Sink

    fun size(file: File): Long

    companion object {
        @JvmField
        val DEFAULT: FileSystem = DefaultFileSystem()
    }
}
