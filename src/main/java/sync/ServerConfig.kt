package sync

import com.google.gson.annotations.SerializedName

/**
 * One server that auto sync talks to, read with Gson from the auto-sync store (code "SERVERS", one
 * row per server). Missing fields read as empty strings.
 */
class ServerConfig(
    @SerializedName("server_id")
    val serverId: String = "",
    @SerializedName("url")
    val url: String = "",
    @SerializedName("credentials")
    val credentials: String = "",
    @SerializedName("project_code")
    val projectCode: String = "",
    @SerializedName("filial_id")
    val filialId: String = ""
)
