/*
 * Carries a server id together with its URL and token as immutable strings.
 */
package app.gps.model

class ServerConfig(val serverId: String, val url: String, val token: String) {

    companion object
}
