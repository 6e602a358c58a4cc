package filesystem

import aj.x_2
import aj.z_2
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

interface FileSystem {
    @Throws(FileNotFoundException::class)
    fun openSource(file: File): z_2

    @Throws(FileNotFoundException::class)
    fun openSink(file: File): x_2

    @Throws(IOException::class)
    fun delete(file: File)

    fun exists(file: File): Boolean

    @Throws(IOException::class)
    fun move(from: File, to: File)

    @Throws(IOException::class)
    fun createDirectory(file: File)

    @Throws(FileNotFoundException::class)
    fun openAppendSink(file: File): x_2

    fun size(file: File): Long

    companion object {
        @JvmField
        val DEFAULT: FileSystem = DefaultFileSystem()
    }
}
