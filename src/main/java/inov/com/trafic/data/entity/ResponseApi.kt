/*
 * Holds a server reply: status code, message, and a token.
 */
package inov.com.trafic.data.entity

data class ResponseApi(
    var code: Int,
    var message: String,
    var token: String
)
