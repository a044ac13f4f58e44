/*
 * Holds a token reply with its status code and message.
 */
package inov.com.trafic.data.entity

data class ResponseToken(
        var token: String,
        var code: Int,
        var message: String
)
