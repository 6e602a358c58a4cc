/*
 * Maps a server id and filial id to a text file in a "data" folder under the app's private files
 * directory.
 */
package app.net

import android.content.Context
import java.io.File

class AvailableIdsFiles {

    companion object FileNames {
        fun getAvailableIdsFile(appContext: Context, serverId: String, filialId: Int): File {
            val dir = File(appContext.filesDir, "data")
            // Creates the folder before the File is returned. For example, server "s1" and filial
            // 3 give s1_3_available_ids.txt.
            if (!dir.exists()) dir.mkdirs()

            return File(dir, "${serverId}_${filialId}_available_ids.txt")
        }

        fun getAvailableIdsPath(appContext: Context, serverId: String, filialId: Int): String {
            return getAvailableIdsFile(appContext, serverId, filialId).path
        }
    }

}
