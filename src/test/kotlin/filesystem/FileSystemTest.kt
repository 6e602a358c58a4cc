/*
 * Runs the default `FileSystem` against a temporary folder: creating directories, writing,
 * appending, moving, reading and deleting files, and how each call behaves when its file is
 * missing.
 */
package filesystem

import okio.buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class FileSystemTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val fs = FileSystem.DEFAULT

    @Test
    fun filesAreWrittenAppendedMovedReadAndDeleted() {
        val dir = File(folder.root, "a/b")
        // One call creates the nested "a/b" path, parents included.
        fs.createDirectory(dir)
        val file = File(dir, "f.txt")
        fs.openSink(file).buffer().use { it.writeUtf8("hello") }
        fs.openAppendSink(file).buffer().use { it.writeUtf8(" world") }
        // "hello" is 5 bytes and " world" is 6, so the appended file is 11 bytes.
        assertEquals(11, fs.size(file))

        val moved = File(folder.root, "moved.txt").apply { writeText("old") }
        // The target already holds "old". The move replaces it with the source, and the source no
        // longer exists afterwards.
        fs.move(file, moved)
        assertFalse(fs.exists(file))
        assertEquals("hello world", fs.openSource(moved).buffer().use { it.readUtf8() })

        fs.delete(moved)
        // Deleting a file that is already gone does not throw. The deletes also leave the parent
        // directory in place.
        fs.delete(moved)
        assertFalse(fs.exists(moved))
        assertTrue(fs.exists(dir))
    }

    @Test
    fun aMissingFileCannotBeOpenedOrMoved() {
        val missing = File(folder.root, "missing.txt")
        assertThrows(FileNotFoundException::class.java) { fs.openSource(missing) }
        assertThrows(java.io.IOException::class.java) { fs.move(missing, File(folder.root, "to.txt")) }
        // The size of a missing file reads as 0 instead of throwing.
        assertEquals(0, fs.size(missing))
    }
}
